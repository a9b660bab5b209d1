// Stand-in for the ad-insertion SDK's util constants (com.velnodex.util, not served by any
// registry): the log tag only.
package com.velnodex.util;

public final class Constant {
    private Constant() {
    }

    public static String getLogTag() {
        return "Velnodex";
    }
}
