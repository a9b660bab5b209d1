// Stand-in for com.branovex.android.player.CatchupConfiguration (the player SDK's live catch-up settings): only the members that the first-commit files call.
package com.branovex.android.player;

public final class CatchupConfiguration {
    public enum Type {
        NONE, SEEK, SPEED
    }

    public Type type = Type.NONE;
    public long upperTimeThresholdMs = 10_000;
    public long lowerTimeThresholdMs = 2_000;
    public float speedCoefficient = 1.1f;
}
