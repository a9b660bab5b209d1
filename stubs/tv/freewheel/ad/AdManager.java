// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): the ad manager,
// one per process, holding the network id and making ad contexts.
package tv.freewheel.ad;

import android.content.Context;
import android.util.Log;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    static final String TAG = "FreeWheel";
    private static AdManager sInstance;
    private int mNetworkId;

    public static synchronized IAdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    @Override
    public void setNetwork(int networkId) {
        Log.i(TAG, "network " + networkId);
        mNetworkId = networkId;
    }

    int getNetwork() {
        return mNetworkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext(this);
    }
}
