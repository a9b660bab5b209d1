// Stand-in for com.branovex.android.drm.DrmEventListener (the player SDK's licence event listener): only the members that the first-commit files call.
package com.branovex.android.drm;

public interface DrmEventListener {
    void onLicenseKeysLoaded();
}
