// Stand-in for com.branovex.android.player.DisplayInfo (a secondary display's description): only the members that the first-commit files call.
package com.branovex.android.player;

public final class DisplayInfo {
    public final String name;
    public final boolean secure;

    public DisplayInfo(String name, boolean secure) {
        this.name = name;
        this.secure = secure;
    }

    @Override
    public String toString() {
        return "DisplayInfo{" + name + (secure ? ", secure" : "") + "}";
    }
}
