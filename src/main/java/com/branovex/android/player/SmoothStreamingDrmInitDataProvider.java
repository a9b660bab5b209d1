/*
 * Loads a Smooth Streaming manifest through a freshly created data source and turns its protection
 * element into DRM init data. The same scheme UUID and payload are wrapped twice, tagged as MP4
 * video and as MP4 audio. A manifest without a protection element yields a container whose video
 * and audio entries are both null.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

class SmoothStreamingDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {
    /**
     * isAd is not used, so ads and main content are handled alike.
     */
    @Override
    @NonNull
    public DrmInitDataContainer loadDrmInitData(@NonNull final String contentUrl, boolean isAd, @NonNull final DataSourceFactory dataSourceFactory) throws Exception {
        SsManifest manifest = loadManifest(contentUrl, dataSourceFactory.createDataSource());
        DrmInitData videoDrmInitData = null;
        DrmInitData audioDrmInitData = null;
        if (manifest.protectionElement != null) {
            DrmInitData.SchemeData[] schemeData = new DrmInitData.SchemeData[]{
                    new DrmInitData.SchemeData(manifest.protectionElement.uuid,
                            MimeTypes.VIDEO_MP4, manifest.protectionElement.data)};
            videoDrmInitData =
                    new DrmInitData(schemeData);

            schemeData = new DrmInitData.SchemeData[]{
                    new DrmInitData.SchemeData(manifest.protectionElement.uuid,
                            MimeTypes.AUDIO_MP4, manifest.protectionElement.data)};
            audioDrmInitData =
                    new DrmInitData(schemeData);
        }
        return new DrmInitDataContainer(videoDrmInitData, audioDrmInitData);
    }

    /**
     * Parses against the URI the data source reports once opened, which can differ from
     * manifestUri after a redirect. The finally block closes the stream even if parsing throws.
     */
    @NonNull
    private SsManifest loadManifest(@NonNull String manifestUri, @NonNull DataSource dataSource) throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(manifestUri)));
        try {
            // Opened explicitly because dataSource.getUri() is evaluated as the parse argument
            // before parse reads anything, and it is only meaningful once the source is open.
            inputStream.open();
            return new SsManifestParser().parse(dataSource.getUri(), inputStream);
        } finally {
            inputStream.close();
        }
    }
}
