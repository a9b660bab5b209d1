// Stand-in for com.branovex.android.player.CustomUtcTimingElement (a UTC timing element set by the app): only the members that the first-commit files call.
package com.branovex.android.player;

public final class CustomUtcTimingElement {
    public final String schemeIdUri;
    public final String value;
    public final boolean force;

    public CustomUtcTimingElement(String schemeIdUri, String value, boolean force) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.force = force;
    }
}
