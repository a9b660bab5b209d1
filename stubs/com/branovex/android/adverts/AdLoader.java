// Stand-in for com.branovex.android.adverts.AdLoader (an ad plugin's loader of ads for a stream): only the members that the first-commit files call.
package com.branovex.android.adverts;

public interface AdLoader {
    Ad getCurrentAd();
}
