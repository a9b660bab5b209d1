/*
 * Opens a stream through PlayerController with the bundle keys it reads, then runs the main looper
 * until an error is reported. A listener records every state change and error, so the test can
 * check the order of states and the fields of the refused-licence error.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.branovex.SimpleLicenseLoader;
import com.branovex.android.PlayerSDK;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener as the main looper runs its queued callbacks.
     */
    private final List<PlayerController.State> states = new ArrayList<>();
    private final List<BranovexPlayerException> errors = new ArrayList<>();
    private PlayerController controller;

    @Before
    public void setUp() {
        // As MedialaanPlayer sets the SDK up: the licence string of the resources
        PlayerSDK.init(context, new SimpleLicenseLoader(context.getString(R.string.branovex_license)));
        // A fresh controller for each test, so states and errors start empty.
        controller = new PlayerController(context);
        controller.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onStateChanged(PlayerController.State state) {
                states.add(state);
            }

            @Override
            public void onError(BranovexPlayerException error) {
                errors.add(error);
            }
        });
    }

    // The bundle that MedialaanPlayer hands over (asBranovexBundle)
    private void open(String videoId) throws Exception {
        // The stream URL on the local server, a start position of 0 and autoplay, under the keys
        // the controller reads.
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", server.url() + "media/" + videoId + "/manifest.mpd");
        bundle.putLong("INTENT_POSITION_TO_PLAY", 0);
        bundle.putBoolean("INTENT_START_PLAYING", true);
        controller.open(bundle);
    }

    /**
     * Polls the condition and runs the queued main-looper tasks each round. The 10 ms sleep lets
     * the network threads make progress, and the test fails after 10 s.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void opensAStreamAndPassesItsStatesUpToTheRefusedLicence() throws Exception {
        // Before open the controller reports Idle.
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());

        open("v501");
        // Waits for the first error, then idles once more so callbacks posted after it are
        // delivered before the checks.
        await(() -> !errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // The registration starts on buffering
        assertEquals(Arrays.asList(PlayerController.State.Preparing, PlayerController.State.Buffering), states.subList(0, 2));
        // Its 403: error type 2, code 23, the server's answer kept; controller destroyed
        BranovexPlayerException error = errors.get(0);
        assertEquals(2, error.type);
        assertEquals(23, error.code);
        assertTrue(error.causeMessage, error.causeMessage.startsWith("Acme Player License invalid: "));
        assertNull(controller.getPlayer());
        assertNull(controller.getPlayerConfig());
    }
}
