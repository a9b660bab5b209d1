// Stand-in for com.branovex.android.adverts.AdRequest (an ad request in a player config): only the members that the first-commit files call.
package com.branovex.android.adverts;

public final class AdRequest {
    public final String url;

    public AdRequest(String url) {
        this.url = url;
    }
}
