/*
 * Robolectric test of doOnNetworkChange on a started FragmentActivity: it registers a callback
 * that records each connectivity flag, sends one CONNECTIVITY_ACTION broadcast, idles the main
 * looper so the receiver runs, and expects exactly one recorded value, true.
 */
package co.selrania.android.application.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void aStartedScreenHearsEachConnectivityChangeOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> changes = new ArrayList<>();

        ActivityUtilsKt.doOnNetworkChange(activity, connected -> {
            changes.add(connected);
            // The callback is a Kotlin function returning Unit, so Java must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // A single entry shows the one broadcast reached the callback exactly once.
        assertEquals(Collections.singletonList(true), changes);
    }
}
