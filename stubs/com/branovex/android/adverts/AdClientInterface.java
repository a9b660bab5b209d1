// Stand-in for com.branovex.android.adverts.AdClientInterface (the ad plugin's client side): only the members that the first-commit files implement.
package com.branovex.android.adverts;

public interface AdClientInterface {
    interface Listener extends AdInterface.Listener {
    }

    void setClientListener(Listener listener);

    Listener getClientListener();
}
