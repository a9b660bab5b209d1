/*
 * Fetches a DASH manifest and extracts DRM init data for the first video and first audio
 * representation of period 0, returning both in a DrmInitDataContainer. loadDrmInitData drives the
 * flow: loadManifest parses the MPD, and loadManifestDrmInitData reads any drmInitData declared in
 * the manifest. Only when neither track yields data does loadChunkDrmInitData download each init
 * segment and read the format the extractor reports. One DataSource instance is reused for the
 * manifest and both segment loads, so these steps run strictly one after another. Either entry of
 * the returned container may be null.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer2.source.chunk.InitializationChunk;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

class DashDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {

    /**
     * Fixed at 0, so only the first period is inspected and later periods of a multi-period
     * manifest are never read.
     */
    private final int periodIndex = 0;

    DashDrmInitDataProvider() {

    }

    /* * * * * * * * * * * *
     * PlayerPlugin.DrmInitDataProvider implementation
     * * * * * * * * * * * */

    @Override
    @NonNull
    public DrmInitDataContainer loadDrmInitData(@NonNull String url, boolean allowCrossProtocolRedirects, @NonNull DataSourceFactory dataSourceFactory) throws Exception {
        DrmInitData videoDrmInitData;
        DrmInitData audioDrmInitData;

        // This single data source serves the manifest request and any init-segment downloads
        // below.
        final DataSource dataSource = dataSourceFactory.createDataSource();
        final DashManifest manifest = loadManifest(url, allowCrossProtocolRedirects, dataSource);

        // A manifest with no periods yields a container with both entries null rather than an
        // exception.
        if(manifest.getPeriodCount() > 0) {
            final Period period = manifest.getPeriod(periodIndex);

            // Try find drm init data in manifest first
            videoDrmInitData = loadManifestDrmInitData(period, C.TRACK_TYPE_VIDEO);
            audioDrmInitData = loadManifestDrmInitData(period, C.TRACK_TYPE_AUDIO);

            // If not found in manifest then download init segment and parse format containing drm init data
            if(videoDrmInitData == null && audioDrmInitData == null) {
                videoDrmInitData = loadChunkDrmInitData(dataSource, period, C.TRACK_TYPE_VIDEO);
                audioDrmInitData = loadChunkDrmInitData(dataSource, period, C.TRACK_TYPE_AUDIO);
            }
        } else {
            videoDrmInitData = null;
            audioDrmInitData = null;
        }

        return new DrmInitDataContainer(
                videoDrmInitData,
                audioDrmInitData
        );
    }

    /* * * * * * * * * * * *
     * Internal implementation
     * * * * * * * * * * * */

    @Nullable
    private DrmInitData loadManifestDrmInitData(@NonNull Period period, int trackType) {
        DrmInitData drmInitData = null;
        // getAdaptationSetIndex returns -1 when the period has no adaptation set of this track
        // type, in which case null is returned.
        final int mainAdaptationsSetIndex = period.getAdaptationSetIndex(trackType);

        if (mainAdaptationsSetIndex != -1) {
            final AdaptationSet mainAdaptationSet = period.adaptationSets.get(mainAdaptationsSetIndex);
            if (!mainAdaptationSet.representations.isEmpty()) {
                // Only the first representation of the set is consulted; the others are not
                // examined.
                Representation representations = mainAdaptationSet.representations.get(0);
                drmInitData = representations.format.drmInitData;
            }
        }

        return drmInitData;
    }
    
    @Nullable
    private DrmInitData loadChunkDrmInitData(@NonNull DataSource dataSource,
                                             @NonNull Period period,
                                             int trackType) throws IOException, InterruptedException {
        DrmInitData drmInitData = null;
        // Same lookup as the manifest variant, but the format comes from downloading and parsing
        // the representation's init segment.
        final int mainAdaptationsSetIndex = period.getAdaptationSetIndex(trackType);

        if (mainAdaptationsSetIndex != -1) {
            final AdaptationSet mainAdaptationSet = period.adaptationSets.get(mainAdaptationsSetIndex);
            if (!mainAdaptationSet.representations.isEmpty()) {
                Representation representations = mainAdaptationSet.representations.get(0);
                // May return null when the representation has no initialization URI or the
                // extractor reports no sample formats.
                Format format = loadFormatFromInitSegment(dataSource, trackType, representations);
                if (format != null) {
                    drmInitData = format.drmInitData;
                }
            }
        }

        return drmInitData;
    }

    @NonNull
    private DashManifest loadManifest(@NonNull String url,
                                      boolean allowCrossProtocolRedirects,
                                      @NonNull DataSource dataSource) throws IOException {
        DashManifest manifest;

        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(url)));
        try {
            inputStream.open();
            // The parser receives dataSource.getUri() after open, which is the URI the source
            // actually read from, for example after a redirect, rather than the requested url.
            manifest = new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, allowCrossProtocolRedirects).parse(dataSource.getUri(), inputStream);
        } finally {
            // Closing in finally releases the data source even if parsing throws, leaving it ready
            // for the init-segment loads that reuse it.
            inputStream.close();
        }

        return manifest;
    }

    @Nullable
    private Format loadFormatFromInitSegment(@NonNull DataSource dataSource,
                                             int trackType,
                                             @NonNull Representation representation) throws IOException, InterruptedException {
        Format format = null;

        // A representation without an initialization URI yields a null format and no request.
        RangedUri rangedUri = representation.getInitializationUri();
        if (rangedUri != null) {
            // The start and length of the RangedUri turn this into a byte-range request, and the
            // representation's cache key is attached.
            DataSpec dataSpec = new DataSpec(rangedUri.resolveUri(representation.baseUrl), rangedUri.start, rangedUri.length, representation.getCacheKey());
            ChunkExtractorWrapper extractorWrapper = newWrappedExtractor(trackType, representation.format);

            // load() blocks the calling thread while the segment is fed through the wrapped
            // extractor, which records the sample formats it sees.
            new InitializationChunk(
                    dataSource,
                    dataSpec,
                    representation.format,
                    C.SELECTION_REASON_UNKNOWN,
                    null,
                    extractorWrapper
            ).load();

            // A null or empty format array leaves the result null; otherwise only the first sample
            // format is used.
            if (extractorWrapper.getSampleFormats() != null && extractorWrapper.getSampleFormats().length > 0) {
                format = extractorWrapper.getSampleFormats()[0];
            }
        }

        return format;
    }

    @NonNull
    private ChunkExtractorWrapper newWrappedExtractor(int trackType,
                                                      @NonNull Format format) {
        Extractor extractor;

        String containerMimeType = format.containerMimeType;

        // A WebM container MIME prefix for video or audio selects the Matroska extractor; every
        // other container type gets FragmentedMp4Extractor.
        boolean isWebM = containerMimeType.startsWith(MimeTypes.VIDEO_WEBM) || containerMimeType.startsWith(MimeTypes.AUDIO_WEBM);
        if (isWebM) {
            extractor = new MatroskaExtractor();
        } else {
            extractor = new FragmentedMp4Extractor();
        }

        return new ChunkExtractorWrapper(extractor, trackType, format);
    }
}
