/*
 * register() adds three track renderer plugins, a subtitle renderer plugin, a subtitle view
 * plugin, a subtitle preview builder and four streaming plugins to PlayerSDK. The nested view
 * plugin creates a component that builds an ExoPlayer SubtitleView and attaches it to the player
 * view's root view. The component reports zero elevation and does not apply margins.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.subtitles.ExoSubtitlesPreviewBuilder;
import com.branovex.android.views.SubtitlesViewComponent;
import com.branovex.sdk.R;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Registers the default renderer, subtitle and streaming plugins with the SDK.
 */
public final class DefaultPlayerPlugin extends Plugin {
    /**
     * View id returned by getViewId for the subtitle view component.
     */
    public static final int EXO_SUBTITLE_VIEW_ID = R.id.presto_exo_subtitle_view;

    @Override
    protected void register() {
        PlayerSDK.register(new ClearTrackRendererPlugin());
        PlayerSDK.register(new WidevineTrackRendererPlugin());
        PlayerSDK.register(new PlayreadyTrackRendererPlugin());

        PlayerSDK.register(new ExoSubtitlesRendererPlugin());
        PlayerSDK.register(new ExoSubtitlesPlayerViewPlugin());
        // Assigned to a static field, replacing any preview builder set before.
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new ExoSubtitlesPreviewBuilder();

        PlayerSDK.register(new DashPlayerPlugin());
        PlayerSDK.register(new HlsPlayerPlugin());
        PlayerSDK.register(new SmoothStreamingPlayerPlugin());
        PlayerSDK.register(new ExtractorPlayerPlugin());
    }

    private static class ExoSubtitlesPlayerViewPlugin implements PlayerViewPlugin {
        @Nullable
        @Override
        public PlayerViewComponent create() {
            // Each call creates a new component instance.
            return new ExoSubtitlesViewComponentImpl();
        }

        @Override
        public String toString() {
            return "DefaultSubtitlesViewComponent";
        }
    }

    private static class ExoSubtitlesViewComponentImpl extends SubtitlesViewComponent<SubtitleView> {
        private static final String TAG = "SubtitlesPlugin";

        @Nullable
        @Override
        public Class id() {
            // Returns the base SubtitlesViewComponent class rather than this subclass.
            return SubtitlesViewComponent.class;
        }

        @Override
        protected int getViewId() {
            return EXO_SUBTITLE_VIEW_ID;
        }

        @Nullable
        @Override
        protected SubtitleView createView(@NonNull PlayerView playerView) {
            // A new SubtitleView is built from the player view's context on each call.
            return new SubtitleView(playerView.getContext());
        }

        @Override
        protected void attachView(@NonNull PlayerView playerView, @NonNull SubtitleView view) {
            // The view is added to whatever getRootView returns, without explicit layout
            // parameters.
            playerView.getRootView().addView(view);
        }

        @Override
        public int getViewElevation() {
            return 0;
        }

        @Override
        public void setSubtitlesMargins(int left, int top, int right, int bottom) {
            // Margin requests are ignored; only a warning is logged.
            Log.w(TAG, "Subtitles margins are not implemented");
        }
    }
}
