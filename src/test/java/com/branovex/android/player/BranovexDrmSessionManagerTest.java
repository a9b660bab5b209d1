package com.branovex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.branovex.SimpleLicenseLoader;
import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.MemoryKeyStore;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.sdk.R;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class BranovexDrmSessionManagerTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> keysLoaded = new ArrayList<>();
    private final List<BranovexDrmSessionManager> managers = new ArrayList<>();
    private PlayerController controller;

    @Before
    public void setUp() {
        // As MedialaanPlayer sets the SDK up: the licence string of the resources, a key store in memory
        PlayerSDK.init(context, new SimpleLicenseLoader(context.getString(R.string.branovex_license)));
        PlayerSDK.DEFAULT_KEY_STORE = new MemoryKeyStore();
        controller = new PlayerController(context);
        controller.addDrmEventListener(() -> keysLoaded.add("loaded"));
    }

    @After
    public void tearDown() {
        for (BranovexDrmSessionManager manager : managers) {
            manager.close();
        }
    }

    // A Widevine session for the video's manifest, with a DRMtoday configuration (as DrmTodayProvider
    // makes it) whose offline id is the video id, left to run until its licence request is answered
    private DrmSession<FrameworkMediaCrypto> acquire(String videoId) throws Exception {
        DrmTodayConfiguration configuration = new DrmTodayConfiguration.Builder(server.url(), "u1", "token-u1",
                "YOUR_MERCHANT_ID", videoId, Drm.Widevine).offlineId(videoId).get();
        BranovexDrmSessionManager manager = BranovexDrmSessionManager.newWidevineInstance(controller, configuration,
                TrackRendererPlugin.Type.Video);
        managers.add(manager);
        DrmInitData initData = new DashDrmInitDataProvider().loadDrmInitData(server.url() + "media/" + videoId + "/manifest.mpd",
                true, new DefaultDataSourceFactory(context, null, null)).videoDrmInitData;
        DrmSession<FrameworkMediaCrypto> session = manager.acquireSession(Looper.getMainLooper(), initData, true);
        long end = System.currentTimeMillis() + 10_000;
        while (session.getState() == DrmSession.STATE_OPENED) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return session;
    }

    @Test
    public void licenceKeysAreLoadedWithTheirStatusesAndStoredForOffline() throws Exception {
        long before = System.currentTimeMillis();
        DrmSession<FrameworkMediaCrypto> session = acquire("v501");
        long after = System.currentTimeMillis();

        // The key statuses of v501's licence (stubs/server/data/licences.json), the listeners told
        assertEquals(DrmSession.STATE_OPENED_WITH_KEYS, session.getState());
        Map<String, String> status = session.queryKeyStatus();
        assertEquals("True", status.get("PersistAllowed"));
        assertEquals("86400", status.get("LicenseDurationRemaining"));
        assertEquals(1, keysLoaded.size());
        assertNull(session.getError());

        // Persisting allowed: the key set stored under the offline id, expiring at the server's date
        // (whole seconds) plus the licence duration remaining
        DrmKeyStorage stored = PlayerSDK.DEFAULT_KEY_STORE.get("v501");
        assertEquals(stored.keySetId, session.getOfflineLicenseKeySetId());
        assertTrue(stored.expiresAtMs >= before - 1000 + 86_400_000L && stored.expiresAtMs <= after + 86_400_000L);
    }

    @Test
    public void licenceNotPersistableOrNotFound() throws Exception {
        // v502's licence forbids persisting: keys loaded, nothing stored
        DrmSession<FrameworkMediaCrypto> streaming = acquire("v502");
        assertEquals(DrmSession.STATE_OPENED_WITH_KEYS, streaming.getState());
        assertEquals("False", streaming.queryKeyStatus().get("PersistAllowed"));
        assertNull(PlayerSDK.DEFAULT_KEY_STORE.get("v502"));
        assertNull(streaming.getOfflineLicenseKeySetId());
        assertEquals(1, keysLoaded.size());

        // v503 has no licence: the request fails (404), the session errs with its cause, no keys loaded
        DrmSession<FrameworkMediaCrypto> none = acquire("v503");
        assertEquals(DrmSession.STATE_ERROR, none.getState());
        assertTrue(none.getError().getCause() instanceof FileNotFoundException);
        assertEquals(1, keysLoaded.size());
    }
}
