// Stand-in for com.google.android.exoplayer2.PlayerMessage (ExoPlayer 2 player message): only the members that the first-commit files call.
package com.google.android.exoplayer2;

public final class PlayerMessage {

    public interface Target {
        void handleMessage(int messageType, Object payload) throws ExoPlaybackException;
    }

    private final Target target;
    private int type;
    private Object payload;
    private boolean delivered;

    public PlayerMessage(Target target) {
        this.target = target;
    }

    public PlayerMessage setType(int messageType) {
        this.type = messageType;
        return this;
    }

    public PlayerMessage setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    /** The stand-in player delivers a message at once, on the calling thread. */
    public PlayerMessage send() {
        try {
            target.handleMessage(type, payload);
        } catch (ExoPlaybackException e) {
            throw new IllegalStateException(e);
        }
        delivered = true;
        return this;
    }

    public synchronized boolean blockUntilDelivered() throws InterruptedException {
        return delivered;
    }
}
