/*
 * Drives the article detail screen under Robolectric against the server that ApiServerRule starts
 * once for the class. openFromList builds NowActivity, waits for its tiles, taps the last one and
 * builds DetailActivity from the intent that tap started, keeping TransitionHelper's item list in
 * sListed so each test can compare a pager index with the article at that index. page picks the
 * visible DetailFragment, idle gives background threads and the main looper time to settle, and
 * texts and all walk a view tree for shown text and NewsListItem rows. Stored bookmarks or usage
 * entries are wiped before the steps that count them.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.TransitionHelper;
import be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment;
import be.zentevan.vtm.hetnieuws.components.core.WebviewActivity;
import be.zentevan.vtm.hetnieuws.core.entity.BookmarkItem;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;
import be.zentevan.vtm.hetnieuws.ui.bookmark.BookmarksActivity;
import be.zentevan.vtm.hetnieuws.ui.now.NowActivity;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.UsageEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Article detail opened from a list (the Now section's tiles), Bookmarks, and the analytics and usage
 * counts that reading an article leaves, with the server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    /**
     * Shared by every test in the class; sServer.url() is its base URL, which detailFromTheList
     * uses to build an in-text link.
     */
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();
    /** The list that the last {@link #openFromList()} handed over. */
    static List<Article> sListed;

    /** Opens the Now list (a drawer section) and taps its last tile: DetailActivity on that list. */
    public static DetailActivity openFromList() throws Exception {
        // setup() runs the activity through create, start and resume, so its list starts loading
        // at once.
        NowActivity now = Robolectric.buildActivity(NowActivity.class).setup().get();
        RecyclerView list = now.findViewById(R.id.now_recyclerview);
        // Polls up to 80 times at 250 ms, about 20 s: the sleep gives the loading threads real
        // time and idle runs what they posted to the main thread.
        for (int i = 0; i < 80 && list.getChildCount() == 0; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no tile ever appears, getChildAt(-1) gives null and the click throws, so the test
        // fails here.
        list.getChildAt(list.getChildCount() - 1).performClick();
        // Read right after the tap, which hands the tapped list to the TransitionHelper singleton
        // before anything else can replace it.
        sListed = TransitionHelper.getInstance().getItems();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // here and built by hand below.
        Intent intent = shadowOf(now).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Lets the pager build its pages and their content before callers look for the visible
        // one.
        idle();
        return detail;
    }

    @Test
    public void detailFromTheList() throws Exception {
        DetailActivity detail = openFromList();
        List<Article> items = sListed;
        // More than one item, so the swipe to the next index lands on a different article.
        assertTrue(items.size() > 1);
        assertEquals(View.GONE, detail.findViewById(R.id.loader).getVisibility());
        // The pager shows the handed-over list, so the article at the same index in sListed must
        // be the one on this page.
        int start = detail.mViewPager.getCurrentItem();
        DetailFragment page = page(detail);
        assertEquals(items.get(start).getId(), page.getItemId());
        // Titles show upper-cased, hence the comparison with toUpperCase.
        assertTrue(texts(page.getView()).toString().contains(items.get(start).title.toUpperCase()));
        // related articles, below the text
        List<NewsListItem> related = all(page.getView().findViewById(R.id.detail_related), new ArrayList<NewsListItem>());
        assertTrue(related.size() > 0);
        related.get(0).performClick();
        // Tapping a related article starts DetailActivity with that article's id in EXTRA_ITEMS.
        assertEquals(related.get(0).getItem().getId(), shadowOf(detail).getNextStartedActivity().getStringExtra(DetailActivity.EXTRA_ITEMS));

        // swipe to the next article
        int next = (start + 1) % items.size();
        // next wraps around: with 5 items and start 4, (4 + 1) % 5 gives 0, the first article.
        detail.mViewPager.setCurrentItem(next);
        idle();
        page = page(detail);
        assertEquals(items.get(next).getId(), page.getItemId());

        // bookmark: stored, shown in Bookmarks
        DatabaseManager.getInstance(detail).getRepository(BookmarkItem.class).deleteAll();
        // Triggers the toolbar's bookmark item as a tap would; the table was emptied just before,
        // so this is the only bookmark.
        page.mToolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        // A new BookmarksActivity reads the stored bookmark, so its title must appear in the list.
        Activity bookmarks = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        idle();
        assertTrue(texts(bookmarks.findViewById(R.id.recyclerview)).contains(items.get(next).title.toUpperCase()));

        // share
        page.mToolbar.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(items.get(next).url));

        // a link in the text opens WebviewActivity on it
        String link = sServer.url() + "nieuws/link";
        // Calls the page's WebViewClient as if the text navigated to the link; the page starts
        // WebviewActivity instead of loading it in place.
        shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, link);
        Intent web = shadowOf(detail).getNextStartedActivity();
        Activity webview = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        // The shadow WebView records the last URL loaded into it, so it must equal the link.
        assertEquals(link, shadowOf((WebView) webview.findViewById(R.id.webview)).getLastLoadedUrl());

        // the inline video: the play button puts the player into the header
        int video = 0;
        // Scans for the first article with a non-empty video_url_default; the list needs at least
        // one, or get runs past its end and throws.
        while (items.get(video).video_url_default == null || items.get(video).video_url_default.isEmpty()) {
            video++;
        }
        detail.mViewPager.setCurrentItem(video);
        idle();
        page = page(detail);
        page.mBtnPlay.performClick();
        idle();
        // The play button puts VTMVideoPlayerFragment into detail_header through the page's child
        // fragment manager.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.detail_header) instanceof VTMVideoPlayerFragment);
    }

    @Test
    public void bookmarksListOpenAndRemove() throws Exception {
        // Opens one article, bookmarks it, and expects exactly that article as the only row in
        // Bookmarks.
        DetailActivity detail = openFromList();
        DatabaseManager.getInstance(detail).getRepository(BookmarkItem.class).deleteAll();
        String id = page(detail).getItemId();
        page(detail).mToolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);

        // The controller is kept so the screen can be paused and resumed later, after the bookmark
        // is removed.
        ActivityController<BookmarksActivity> controller = Robolectric.buildActivity(BookmarksActivity.class).setup();
        BookmarksActivity bookmarks = controller.get();
        idle();
        List<NewsListItem> rows = all(bookmarks.findViewById(R.id.recyclerview), new ArrayList<NewsListItem>());
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).getItem().getId());
        // With one row present, the empty placeholder stays hidden.
        assertEquals(View.GONE, bookmarks.findViewById(R.id.bookmarks_empty_container).getVisibility());

        // open it, take the bookmark off, come back: the list is empty
        rows.get(0).performClick();
        // The Tracker tag's log lines, captured by ShadowLog, must hold a bookmarks read event and
        // no related-article event for this tap.
        String tracker = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(tracker, tracker.contains("&ec=bookmarks") && tracker.contains("&ea=read") && !tracker.contains("&ea=related-article"));
        // Builds the detail screen from the intent the bookmark row started.
        DetailActivity opened = Robolectric.buildActivity(DetailActivity.class, shadowOf(bookmarks).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(id, page(opened).getItemId());
        // The same menu action on an already bookmarked article takes the bookmark off.
        page(opened).mToolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        // The test expects the resume to reload the list, so the removed bookmark disappears.
        controller.pause().resume();
        idle();
        assertTrue(all(bookmarks.findViewById(R.id.recyclerview), new ArrayList<NewsListItem>()).isEmpty());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.bookmarks_empty_container).getVisibility());
    }

    @Test
    public void readingCountsAndAnalyticsReceiveScreensAndEvents() throws Exception {
        // Usage entries live in the library's default database, a different DatabaseManager than
        // the app's bookmarks, and are cleared so counts start at zero.
        co.selrania.android.core.data.DatabaseManager.getDefaultDB(RuntimeEnvironment.getApplication()).getRepository(UsageEntry.class).deleteAll();
        DetailActivity detail = openFromList();
        DetailFragment page = page(detail);
        // The article at the current index is the one the visible page shows.
        Article article = sListed.get(detail.mViewPager.getCurrentItem());
        idle();
        // the pages beside it are built too and may count as well
        assertTrue(page.mUsageService.getEntry(article).hitCount >= 1);

        // the page swiped to is a screen view; sharing it an event
        detail.mViewPager.setCurrentItem(detail.mViewPager.getCurrentItem() + 1);
        // Gives the swipe's screen view time to be logged.
        idle();
        page = page(detail);
        article = sListed.get(detail.mViewPager.getCurrentItem());
        page.mToolbar.getMenu().performIdentifierAction(R.id.share, 0);
        // Hits are logged as parameter strings: the screen view carries &t=screenview and
        // &cd=detail/ plus the lower-cased title, the share &ec=share and &el with that title.
        String tracker = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(tracker, tracker.contains("&t=screenview, &cd=detail/" + article.title.toLowerCase()));
        assertTrue(tracker, tracker.contains("&ec=share") && tracker.contains("&el=" + article.title.toLowerCase()));
        // The screen name also goes to the Crashlytics log tag.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").toString().contains("screen: detail/" + article.title.toLowerCase()));
    }

    /** The page that shows. */
    public static DetailFragment page(DetailActivity detail) {
        // Pages beside the current one are built too; getUserVisibleHint marks the page that
        // shows, and null comes back if none has it.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DetailFragment && fragment.getUserVisibleHint()) {
                return (DetailFragment) fragment;
            }
        }
        return null;
    }

    static void idle() throws Exception {
        // Eight rounds of a 250 ms sleep and 250 ms of looper clock, about 2 s each: the sleep
        // lets real threads finish, and idleFor runs delayed posts.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static List<NewsListItem> all(View view, List<NewsListItem> found) {
        // A view that isn't shown is skipped, but the walk still descends into its children; those
        // are not shown either, so nothing under it is collected.
        if (view.isShown() && view instanceof NewsListItem) {
            found.add((NewsListItem) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Collects the non-empty text of every shown TextView in depth-first order, building a new
     * list per call and merging the children's lists.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
