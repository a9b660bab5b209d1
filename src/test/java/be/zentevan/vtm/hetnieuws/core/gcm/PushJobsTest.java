/*
 * Runs the application under Robolectric against one test API server for the class and checks push
 * handling end to end. The first test polls the server until the Application's token registration
 * arrives. It then opens an article and an episode video, picks a home-layout article that differs
 * from the one opened, and broadcasts a GCM receive intent for it. The posted notification's
 * content intent is followed into the detail screen. The other tests check how push links map to
 * notifications and intents, and that the detail screen finishes for an article id the server does
 * not serve.
 */
package be.zentevan.vtm.hetnieuws.core.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.components.core.TransitionHelper;
import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity;
import be.zentevan.vtm.hetnieuws.ui.news.DetailJobsTest;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.video.EpisodesActivity;
import be.zentevan.vtm.hetnieuws.ui.video.EpisodesJobsTest;
import be.zentevan.vtm.hetnieuws.ui.video.VideoPlayerActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the Application registers its push token with the server; a GCM message shows a
 * notification whose intent opens the article it names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void tokenIsRegisteredAndAMessageOpensItsArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polls up to 100 times at 100 ms, about 10 seconds, because the registration reaches the
        // server asynchronously.
        for (int i = 0; i < 100 && sServer.server().pushTokens().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Map<String, JsonObject> tokens = sServer.server().pushTokens();
        assertTrue(!tokens.isEmpty());
        for (JsonObject registration : tokens.values()) {
            assertEquals("android", registration.get("type").getAsString());
            // Each registered token must begin with the app's package name followed by a colon.
            assertTrue(registration.get("token").getAsString().startsWith(app.getPackageName() + ":"));
        }

        // An article opened from a list first, and left, then a video from a list: the push for another opens that other
        DetailActivity listed = DetailJobsTest.openFromList();
        // Remembers which article was opened, so the push below can name a different one.
        String opened = DetailJobsTest.page(listed).getItemId();
        listed.finish();
        // then an episode played from the episodes list through its row, and left
        EpisodesActivity episodes = Robolectric.buildActivity(EpisodesActivity.class).setup().get();
        RecyclerView list = episodes.findViewById(be.zentevan.vtm.hetnieuws.R.id.recyclerview);
        EpisodesJobsTest.rows(list, 1);
        EpisodesJobsTest.episode(list).performClick();
        // The player is built from the intent that the row click started, then taken down through
        // pause, stop and destroy, so no player is left running when the push arrives.
        Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(episodes).getNextStartedActivity()).setup().pause().stop().destroy();
        episodes.finish();
        // Reads the home layout straight from the test server to find article ids that exist
        // there.
        JsonObject home = get("feed/page-layout/home");
        JsonArray ids = home.getAsJsonObject("response").getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("articles");
        // Takes the first article of the first block unless it equals the one opened from the
        // list, in which case the second is used; for example, with ids [1006, 1001] and 1006
        // opened, the push names 1001.
        String id = ids.get(0).getAsString().equals(opened) ? ids.get(1).getAsString() : ids.get(0).getAsString();
        // The title is fetched so that the detail screen can be checked by its text.
        String title = get("feed/articles?ids=" + id).getAsJsonObject("response").getAsJsonArray("items")
                .get(0).getAsJsonObject().get("title").getAsString();

        // The message becomes the notification's content text, which is checked below.
        push(app, "Breaking news", "vtmnieuws://article/" + id);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one push has been sent in this test, so exactly one notification is expected.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Breaking news", shadowOf(notification).getContentText().toString());
        // The saved intent of the PendingIntent is the intent the notification will fire, so it
        // can be inspected without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The extra marks the detail screen as opened from a push.
        assertTrue(open.getBooleanExtra(DetailActivity.EXTRA_FROM_PUSH, false));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        String shown = "";
        // Polls up to 80 times at 100 ms for the title to appear, comparing lowercased text so
        // that the case of the rendered title does not matter.
        for (int i = 0; i < 80 && !shown.toLowerCase().contains(title.toLowerCase()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = texts(detail.getWindow().getDecorView());
        }
        assertTrue(shown, shown.toLowerCase().contains(title.toLowerCase()));
        // The page shown is the pushed article, not the one opened earlier from the list.
        assertEquals(id, DetailJobsTest.page(detail).getItemId());
    }

    @Test
    public void aLinkWithoutSchemeStillOpensTheArticleAnotherPushOfItReplacesItAndAnUnknownLinkOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A link with no scheme is still expected to open article 123.
        push(app, "First", "article/123");
        push(app, "Second", "vtm://article/123");
        // The second push for the same article replaces the first: one notification remains, under
        // id 123 taken from the link, and it carries the second message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification article = shadowOf(manager).getNotification(123);
        assertEquals("Second", shadowOf(article).getContentText().toString());
        // The article id reaches DetailActivity as the EXTRA_ITEMS string.
        assertEquals("123", shadowOf(article.contentIntent).getSavedIntent().getStringExtra(DetailActivity.EXTRA_ITEMS));

        // An empty message with a link that is not an article link gives a second notification; it
        // opens NewsActivity and shows the app name as its text.
        push(app, "", "https://www.example.org/");
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The list order is not relied on; whichever entry is not the article notification is
        // taken as the home one.
        Notification home = all.get(all.get(0) == article ? 1 : 0);
        assertEquals(app.getString(be.zentevan.vtm.hetnieuws.R.string.app_name), shadowOf(home).getContentText().toString());
        assertEquals(NewsActivity.class.getName(), shadowOf(home.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushForAnArticleTheServerDoesNotKnowClosesItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        push(app, "Gone", "vtmnieuws://article/123");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getNotification(123).contentIntent).getSavedIntent();

        // Empties the shared list handed from list screens to the detail screen, so the detail
        // screen has only the pushed id to work from.
        TransitionHelper.getInstance().setListItems(null, 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        // Waits up to about 8 seconds for the screen to finish after it looks up id 123 on the
        // test server.
        for (int i = 0; i < 80 && !detail.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(detail.isFinishing());
    }

    private static void push(Application app, String message, String uri) {
        // The GCM receive action, with the app's package as its category, is broadcast; the extras
        // carry the message text and the link.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("uri", uri));
        // Idling the main looper lets the broadcast be handled and the notification be posted
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject get(String path) throws Exception {
        // A plain OkHttp GET against the test server; try-with-resources closes the response after
        // the body has been read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(sServer.url() + path).build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Only shown TextViews contribute, each followed by a newline, so text in hidden views cannot
     * satisfy the title check; hidden groups are still walked, but their TextViews are hidden too
     * and add nothing.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
