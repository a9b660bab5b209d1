// Stand-in for the ad-tracking analytics extension (com.ixdenor...FWTrackerManager, not in the tree
// and not served by any registry): the FreeWheel extension that the provider registers and loads;
// it logs that it was loaded.
package com.ixdenor.analytics.mobile.mlaan;

import android.util.Log;

public class FWTrackerManager {
    public FWTrackerManager() {
        Log.i("FWTrackerManager", "loaded");
    }
}
