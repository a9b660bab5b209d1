// Stand-in for the audience-measurement SDK (com.gemius.sdk.stream, not served by any registry):
// the stream tracker; writes each programme and event it is sent to the Android log.
package com.gemius.sdk.stream;

import android.util.Log;

public class Player {
    public enum EventType { PLAY, PAUSE, STOP, BREAK, BUFFER, COMPLETE, SEEK }

    private static final String TAG = "GemiusStream";

    public Player(String playerId, String host, String gemiusId, PlayerData data) {
        Log.i(TAG, "player " + playerId + " for " + gemiusId + " at " + host + " " + data);
    }

    public void newProgram(String id, ProgramData data) {
        Log.i(TAG, "program " + id + " " + data);
    }

    public void programEvent(String id, Integer offsetSeconds, EventType type, EventProgramData data) {
        Log.i(TAG, "event " + id + " at " + offsetSeconds + " " + type + " " + data);
    }
}
