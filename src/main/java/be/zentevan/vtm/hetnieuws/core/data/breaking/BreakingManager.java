/*
 * Keeps the current breaking-news message in one eagerly created instance and publishes it on the
 * Otto bus. It posts the message when it is set, and the producer also hands it to each newly
 * registered subscriber.
 */
package be.zentevan.vtm.hetnieuws.core.data.breaking;

import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.core.BusProvider;

import com.squareup.otto.Produce;

public class BreakingManager {

    private static BreakingManager ourInstance = new BreakingManager();
    private Breaking mBreaking;

    public static BreakingManager getInstance() {
        return ourInstance;
    }

    private BreakingManager() {
        BusProvider.getInstance().register(this);
    }

    @Produce
    @NonNull
    public Breaking getBreaking() {
        // Never returns null: after setBreaking(null), a fresh empty Breaking with phase UNKNOWN
        // is created and posted.
        if (mBreaking == null) {
            mBreaking = new Breaking();
        }
        return mBreaking;
    }

    public void setBreaking(Breaking breaking) {
        mBreaking = breaking;
        BusProvider.getInstance().post(getBreaking());
    }
}
