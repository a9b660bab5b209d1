/*
 * Robolectric test of the Episodes screen against the shared test server. rows() measures and lays
 * out the list at 480 by 20000 pixels and polls until a given number of the coast programme's
 * three titles show, collecting the text of every shown TextView. The test expects two coast
 * broadcasts at first and three after each load-more button is clicked. It then clicks the first
 * NewsListItem and expects VideoPlayerActivity to be started with that item's id as the video id.
 */
package be.zentevan.vtm.hetnieuws.ui.video;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.news.util.LoadMoreViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Episodes: the server's broadcasts by programme, a programme's load more, an episode played.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodesJobsTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void broadcastsByProgrammeLoadMoreAndPlay() throws Exception {
        EpisodesActivity activity = Robolectric.buildActivity(EpisodesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The coast programme's three broadcast titles; how many of them show tracks the effect of
        // load more.
        List<String> coastTitles = Arrays.asList("HET LAATSTE DUIN", "VISSERS VAN OOSTDUINKERKE", "DE DIJK IN DE STORM");

        // the server's published broadcasts, grouped under their programme, two rows each
        List<String> texts = rows(list, 1);
        // The programme names and both broadcasts of the other programme must appear among the
        // shown texts.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Kustverhalen", "De Keukenploeg", "SOEP VOOR TWINTIG", "HET DESSERTENDUEL")));
        assertEquals(texts.toString(), 2, count(texts, coastTitles));

        // load more shows the programme's third broadcast
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks each load-more button among the laid-out rows, since more than one programme
            // may have one.
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof LoadMoreViewHolder) {
                ((LoadMoreViewHolder) holder).mBtnLoadMore.performClick();
            }
        }
        texts = rows(list, 3);
        assertEquals(texts.toString(), 3, count(texts, coastTitles));

        // an episode plays in the video player
        NewsListItem episode = episode(list);
        episode.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The video id extra must be the clicked item's own id.
        assertEquals(episode.getItem().getId(), started.getStringExtra(VTMVideoPlayerFragment.Companion.getARGUMENTS_VIDEO_ID()));
    }

    /** Waits for the rows until {@code coastBroadcasts} broadcasts of the coast programme show, lays the list out tall. */
    public static List<String> rows(RecyclerView list, int coastBroadcasts) throws Exception {
        List<String> texts = new ArrayList<>();
        // With coastBroadcasts 0 the loop never runs and an empty list comes back; after 80 rounds
        // it returns whatever it has, and the caller's assertions decide.
        for (int i = 0; i < 80 && count(texts, Arrays.asList("HET LAATSTE DUIN", "VISSERS VAN OOSTDUINKERKE", "DE DIJK IN DE STORM")) < coastBroadcasts; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            // A 20000 pixel exact height makes RecyclerView lay out every row; rows that do not
            // fit on screen would otherwise have no views to read.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 20000);
            texts = texts(list);
        }
        return texts;
    }

    /**
     * Returns the view itself when it is a NewsListItem, otherwise searches children depth-first
     * and returns null when none is found.
     */
    public static NewsListItem episode(View view) {
        if (view instanceof NewsListItem) {
            return (NewsListItem) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NewsListItem item = episode(((ViewGroup) view).getChildAt(i));
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts how many titles appear at least once, so a title shown twice still adds 1.
     */
    private static int count(List<String> texts, List<String> titles) {
        int count = 0;
        for (String title : titles) {
            count += texts.contains(title) ? 1 : 0;
        }
        return count;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown requires the view and all its ancestors to be visible, so hidden rows add
        // nothing, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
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
