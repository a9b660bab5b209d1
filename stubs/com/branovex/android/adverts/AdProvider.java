// Stand-in for com.branovex.android.adverts.AdProvider (an ad plugin): only the members that the first-commit files call.
package com.branovex.android.adverts;

public interface AdProvider {
    AdLoader createAdLoader(AdRequest request);
}
