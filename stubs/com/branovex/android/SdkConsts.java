// Stand-in for com.branovex.android.SdkConsts (the player SDK's constants and defaults): only the members that the first-commit files call.
package com.branovex.android;

import android.graphics.Point;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.BufferConfiguration;
import com.branovex.android.player.LiveConfiguration;

import java.util.UUID;

public final class SdkConsts {
    private SdkConsts() {
    }

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    public static final BufferConfiguration DEFAULT_BUFFER_CONFIGURATION = new BufferConfiguration();
    public static final LiveConfiguration DEFAULT_LIVE_CONFIGURATION = new LiveConfiguration();
    public static final NetworkConfiguration DEFAULT_PLAYER_NETWORK_CONFIGURATION = new NetworkConfiguration(
            new NetworkConfiguration.RetryConfiguration(3), new NetworkConfiguration.RetryConfiguration(3));

    /** The video size filter that stands for "the physical display size". */
    public static final Point VIDEO_SIZE_FILTER_AUTO = new Point(-1, -1);

    public static String filterReasonToString(int reason) {
        switch (reason) {
            case 0:
                return "Unsupported codec";
            case 1:
                return "Unsupported resolution";
            case 2:
                return "Unsupported DRM";
            default:
                return "Unknown filter reason " + reason;
        }
    }

    public static String mediaTypeToString(int type) {
        switch (type) {
            case 1:
                return "audio";
            case 2:
                return "video";
            case 3:
                return "text";
            case 4:
                return "metadata";
            default:
                return "unknown(" + type + ")";
        }
    }

    public static String selectionReasonToString(int reason) {
        switch (reason) {
            case 1:
                return "Initial";
            case 2:
                return "Manual";
            case 3:
                return "Adaptive";
            case 4:
                return "Trickplay";
            default:
                return "Unknown";
        }
    }
}
