// Stand-in for com.branovex.android.drm.Drm (the player SDK's DRM systems): only the members that the first-commit files call.
package com.branovex.android.drm;

public enum Drm {
    BestAvailable, Widevine, Playready, Oma
}
