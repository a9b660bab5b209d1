/*
 * Picks a renderer builder for a playback type and optional DRM configuration from the builders
 * made by the plugins PlayerSDK returns. It then uses that builder either to report renderer
 * capabilities or to create a renderer container. The builder list is built once per instance, on
 * first lookup, and cached, so plugins added to PlayerSDK afterwards are not seen by that
 * instance. Capabilities and creation both go through getTrackRendererBuilder, so they agree on
 * which builder is chosen.
 */
package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.RendererCapabilities;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerModelBuilder {

    private static final String TAG = "BasePlayerModelBuilder";

    /**
     * Null until getTrackRendererBuilders first runs; read it only through that method.
     */
    @Nullable
    private List<TrackRendererPlugin.TrackRendererBuilder> trackRendererBuilders;


    @Nullable
    public RendererCapabilities getRendererCapabilities(@NonNull Context context, TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        // Stays null when no builder supports the type and DRM combination, so callers must handle
        // a null result.
        RendererCapabilities rendererCapabilities = null;
        final TrackRendererPlugin.TrackRendererBuilder builder = getTrackRendererBuilder(type, drmConfiguration);
        if (builder != null) {
            rendererCapabilities = builder.getRendererCapabilities(context, type, drmConfiguration);
        }
        return rendererCapabilities;
    }

    @NonNull
    protected TrackRendererPlugin.TrackRendererContainer createRenderer(@NonNull final PlayerController playerController, @Nullable final DrmConfiguration drmConfiguration, TrackRendererPlugin.Type playbackType) throws BranovexPlayerException {
        TrackRendererPlugin.TrackRendererContainer trackRendererContainer = null;
        final TrackRendererPlugin.TrackRendererBuilder builder = getTrackRendererBuilder(playbackType, drmConfiguration);
        if (builder != null) {
            // A failure inside the builder is logged with its cause and then treated the same as
            // having no builder, so the caller sees one exception type for both cases.
            try {
                trackRendererContainer = builder.createRenderer(playbackType, playerController, drmConfiguration);
            } catch (BranovexPlayerException e) {
                Log.w(TAG, "Unable to create track renderer for builder " + builder + " with drm configuration " + drmConfiguration + ": " + e.getMessage(), e);
            }
        }


        if (trackRendererContainer == null) {
            String msg;
            // The message names the DRM configuration only when one was given.
            if (drmConfiguration == null) {
                msg = "No builder to playback type " + playbackType;
            } else {
                msg = "No builder to playback type " + playbackType + " with DRM configuration " + drmConfiguration;
            }
            msg += " was found!";
            throw new BranovexPlayerException(2, 9, msg, null);
        }
        return trackRendererContainer;
    }

    @Nullable
    protected TrackRendererPlugin.TrackRendererBuilder getTrackRendererBuilder(final TrackRendererPlugin.Type playbackType, @Nullable final DrmConfiguration drmConfiguration) {
        TrackRendererPlugin.TrackRendererBuilder defaultBuilder = null;
        TrackRendererPlugin.TrackRendererBuilder localBuilder = null;
        // check if there is a default or local one
        for (TrackRendererPlugin.TrackRendererBuilder builder : getTrackRendererBuilders()) {
            if (builder.isTypeSupported(playbackType, drmConfiguration)) {
                if (builder.isDefault()) {
                    defaultBuilder = builder;
                } else {
                    localBuilder = builder;
                }
            }
        }

        return defaultBuilder != null ? defaultBuilder : localBuilder;
    }

    @NonNull
    protected List<TrackRendererPlugin.TrackRendererBuilder> getTrackRendererBuilders() {
        if (trackRendererBuilders == null) {
            trackRendererBuilders = new ArrayList<>();
            // One builder per plugin, in the order PlayerSDK returns them; this order decides ties
            // in getTrackRendererBuilder.
            for (final TrackRendererPlugin trackRendererPlugin : PlayerSDK.getTrackRendererPlugins()) {
                trackRendererBuilders.add(trackRendererPlugin.create());
            }
        }
        return trackRendererBuilders;
    }


}
