/*
 * Loads a DASH manifest from the local ApiServerRule server and checks the Widevine scheme data
 * found for the video and audio. The expected key id is rebuilt here the same way the server makes
 * it, from the video id. The audio data must match the video data byte for byte.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.google.android.exoplayer2.drm.DrmInitData;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class DashDrmInitDataProviderTest {
    /**
     * Serves the stub manifests; url() is the base that the media paths are appended to.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void drmInitDataComesFromTheManifestsFirstVideoAndAudioRepresentations() throws Exception {
        DrmInitDataContainer container = new DashDrmInitDataProvider().loadDrmInitData(
                server.url() + "media/v501/manifest.mpd", true,
                new DefaultDataSourceFactory(RuntimeEnvironment.getApplication(), null, null));

        // The manifest's Widevine PSSH, whose key id the server made from the video id
        DrmInitData.SchemeData video = container.videoDrmInitData.get(SdkConsts.WIDEVINE_UUID);
        assertNotNull(video);
        // nameUUIDFromBytes gives the name-based (MD5) UUID of the id's UTF-8 bytes. The PSSH
        // payload is unwrapped first, and the key id is then read from the Widevine header inside
        // it.
        assertEquals(UUID.nameUUIDFromBytes("v501".getBytes(StandardCharsets.UTF_8)),
                DrmUtils.getKIDFromWidevineHeader(DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, video.data)));
        // Compares the bytes and not the objects, so this holds only if audio and video carry the
        // same PSSH.
        assertArrayEquals(video.data, container.audioDrmInitData.get(SdkConsts.WIDEVINE_UUID).data);
    }
}
