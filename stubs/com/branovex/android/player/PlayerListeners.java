// Stand-in for com.branovex.android.player.PlayerListeners (the player SDK's listener registry): only the members that the first-commit files call.
package com.branovex.android.player;

import android.os.Handler;
import android.os.Looper;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a controller by kind and calls them on the handler's thread (at once when
 * called there, else posted).
 */
public final class PlayerListeners {
    private final Handler handler;
    private final List<PlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    private final List<StreamingEventListener> streamingEventListeners = new CopyOnWriteArrayList<>();
    private final List<DrmEventListener> drmEventListeners = new CopyOnWriteArrayList<>();
    private final List<MetadataListener> metadataListeners = new CopyOnWriteArrayList<>();
    private final List<PlayerControllerListener> playerControllerListeners = new CopyOnWriteArrayList<>();
    private final List<AdInterface.Listener> adsListeners = new CopyOnWriteArrayList<>();
    private final List<TrackSelectionListener> trackSelectionListeners = new CopyOnWriteArrayList<>();
    private final List<FormatChangeListener> formatChangeListeners = new CopyOnWriteArrayList<>();
    private final List<TransferListener> transferListeners = new CopyOnWriteArrayList<>();
    private final List<BranovexBandwidthMeter.EventListener> bandwidthListeners = new CopyOnWriteArrayList<>();
    private final List<VideoRendererListener> videoRendererListeners = new CopyOnWriteArrayList<>();

    public PlayerListeners(Handler handler) {
        this.handler = handler;
    }

    private void run(Runnable action) {
        if (Looper.myLooper() == handler.getLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    private static <T> void add(List<T> list, T listener) {
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public void addListener(PlayerListener l) { add(playerListeners, l); }
    public void removeListener(PlayerListener l) { playerListeners.remove(l); }
    public Iterable<PlayerListener> getPlayerListeners() { return playerListeners; }

    public void addListener(StreamingEventListener l) { add(streamingEventListeners, l); }
    public void removeListener(StreamingEventListener l) { streamingEventListeners.remove(l); }
    public Iterable<StreamingEventListener> getStreamingEventListeners() { return streamingEventListeners; }

    public void addListener(DrmEventListener l) { add(drmEventListeners, l); }
    public void removeListener(DrmEventListener l) { drmEventListeners.remove(l); }
    public Iterable<DrmEventListener> getDrmEventListeners() { return drmEventListeners; }

    public void addListener(MetadataListener l) { add(metadataListeners, l); }
    public void removeListener(MetadataListener l) { metadataListeners.remove(l); }
    public Iterable<MetadataListener> getMetadataListeners() { return metadataListeners; }

    public void addListener(PlayerControllerListener l) { add(playerControllerListeners, l); }
    public void removeListener(PlayerControllerListener l) { playerControllerListeners.remove(l); }
    public Iterable<PlayerControllerListener> getPlayerControllerListeners() { return playerControllerListeners; }

    public void addListener(AdInterface.Listener l) { add(adsListeners, l); }
    public void removeListener(AdInterface.Listener l) { adsListeners.remove(l); }
    public Iterable<AdInterface.Listener> getAdsListeners() { return adsListeners; }

    public void addListener(TrackSelectionListener l) { add(trackSelectionListeners, l); }
    public void removeListener(TrackSelectionListener l) { trackSelectionListeners.remove(l); }
    public Iterable<TrackSelectionListener> getTrackSelectionListeners() { return trackSelectionListeners; }

    public void addListener(FormatChangeListener l) { add(formatChangeListeners, l); }
    public void removeListener(FormatChangeListener l) { formatChangeListeners.remove(l); }
    public Iterable<FormatChangeListener> getFormatChangeListeners() { return formatChangeListeners; }

    public void addListener(TransferListener l) { add(transferListeners, l); }
    public void removeListener(TransferListener l) { transferListeners.remove(l); }
    public Iterable<TransferListener> getTransferListeners() { return transferListeners; }

    public void addListener(BranovexBandwidthMeter.EventListener l) { add(bandwidthListeners, l); }
    public void removeListener(BranovexBandwidthMeter.EventListener l) { bandwidthListeners.remove(l); }
    public Iterable<BranovexBandwidthMeter.EventListener> getBandwidthListeners() { return bandwidthListeners; }

    /** The meter hears the transfers and is kept with the transfer listeners. */
    public void addListener(BranovexBandwidthMeter meter) { add(transferListeners, meter); }

    public void addListener(VideoRendererListener l) { add(videoRendererListeners, l); }
    public void removeListener(VideoRendererListener l) { videoRendererListeners.remove(l); }
    public Iterable<VideoRendererListener> getVideoRendererListeners() { return videoRendererListeners; }

    public void clear() {
        playerListeners.clear();
        streamingEventListeners.clear();
        drmEventListeners.clear();
        metadataListeners.clear();
        playerControllerListeners.clear();
        adsListeners.clear();
        trackSelectionListeners.clear();
        formatChangeListeners.clear();
        transferListeners.clear();
        bandwidthListeners.clear();
        videoRendererListeners.clear();
    }

    public void fireStateChanged(final PlayerController.State state) {
        run(() -> { for (PlayerListener l : playerListeners) l.onStateChanged(state); });
    }

    public void fireError(final BranovexPlayerException error) {
        run(() -> { for (PlayerListener l : playerListeners) l.onError(error); });
    }

    public void firePlaybackPositionChanged(final long positionMs) {
        run(() -> { for (PlayerListener l : playerListeners) l.onPlaybackPositionChanged(positionMs); });
    }

    public void fireDurationChanged(final long duration) {
        run(() -> { for (PlayerListener l : playerListeners) l.onDurationChanged(duration); });
    }

    public void fireSeekRangeChanged(final long start, final long end) {
        run(() -> { for (PlayerListener l : playerListeners) l.onSeekRangeChanged(start, end); });
    }

    public void fireSeekTo(final long positionUs) {
        run(() -> { for (PlayerListener l : playerListeners) l.onSeekTo(positionUs); });
    }

    public void fireOnFullyBuffered() {
        run(() -> { for (PlayerListener l : playerListeners) l.onFullyBuffered(); });
    }

    public void fireDisplayChanged(final DisplayInfo info, final boolean open) {
        run(() -> { for (PlayerListener l : playerListeners) l.onDisplayChanged(info, open); });
    }

    public void firePlayerModelChanged() {
        run(() -> { for (PlayerListener l : playerListeners) l.onPlayerModelChanged(); });
    }

    public void fireLicenseKeysLoaded() {
        run(() -> { for (DrmEventListener l : drmEventListeners) l.onLicenseKeysLoaded(); });
    }

    public void fireVideoQualityChanged(final PlayerController controller, final int index) {
        run(() -> { for (TrackSelectionListener l : trackSelectionListeners) l.onVideoQualityChanged(controller, index); });
    }

    public void fireOnRelease(final PlayerController controller) {
        run(() -> { for (PlayerControllerListener l : playerControllerListeners) l.onRelease(controller); });
    }

    public void fireOnDestroy(final PlayerController controller) {
        run(() -> { for (PlayerControllerListener l : playerControllerListeners) l.onDestroy(controller); });
    }

    public void fireVideoFormatChanged(final Format format, final int reason, final long mediaTimeMs, final VideoTrackQuality quality) {
        run(() -> { for (FormatChangeListener l : formatChangeListeners) l.onVideoFormatChanged(format, reason, mediaTimeMs, quality); });
    }

    public void fireAudioFormatChanged(final Format format, final int reason, final long mediaTimeMs) {
        run(() -> { for (FormatChangeListener l : formatChangeListeners) l.onAudioFormatChanged(format, reason, mediaTimeMs); });
    }

    public void fireOnBandwidthSample(final int elapsedMs, final long bytes, final long bitrate, final long estimate) {
        run(() -> { for (BranovexBandwidthMeter.EventListener l : bandwidthListeners) l.onBandwidthSample(elapsedMs, bytes, bitrate, estimate); });
    }

    /** Transfer callbacks run on the loading thread, as the data source makes them. */
    public void fireOnTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        for (TransferListener l : transferListeners) l.onTransferStart(source, dataSpec, isNetwork);
    }

    public void fireOnBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
        for (TransferListener l : transferListeners) l.onBytesTransferred(source, dataSpec, isNetwork, bytes);
    }

    public void fireOnTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        for (TransferListener l : transferListeners) l.onTransferEnd(source, dataSpec, isNetwork);
    }

    public void fireOnAdStarted(final Ad ad) {
        run(() -> { for (AdInterface.Listener l : adsListeners) l.onAdStarted(ad); });
    }

    public void fireOnAdCompleted() {
        run(() -> { for (AdInterface.Listener l : adsListeners) l.onAdCompleted(); });
    }

    public void fireOnAdSetPlaybackPosition(final long positionMs) {
        run(() -> { for (AdInterface.Listener l : adsListeners) l.onAdSetPlaybackPosition(positionMs); });
    }
}
