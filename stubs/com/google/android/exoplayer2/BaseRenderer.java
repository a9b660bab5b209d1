// Stand-in for com.google.android.exoplayer2.BaseRenderer (ExoPlayer 2 base renderer): only the members that the first-commit files call.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.SampleStream;

import java.util.HashMap;
import java.util.Map;

/** Keeps the last payload of each message type that the player hands it. */
public abstract class BaseRenderer implements Renderer, RendererCapabilities {
    private final int trackType;
    private final Map<Integer, Object> messages = new HashMap<>();
    private SampleStream stream;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }

    @Override
    public final SampleStream getStream() {
        return stream;
    }

    @Override
    public void handleMessage(int messageType, Object payload) throws ExoPlaybackException {
        messages.put(messageType, payload);
    }

    /** The last payload handed with the given message type, or null. */
    public Object getMessagePayload(int messageType) {
        return messages.get(messageType);
    }
}
