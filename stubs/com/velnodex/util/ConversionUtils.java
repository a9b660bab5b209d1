// Stand-in for the ad-insertion SDK's time conversions (com.velnodex.util, not served by any
// registry): VAST/VMAP clock times "hh:mm:ss[.mmm]" to and from milliseconds.
package com.velnodex.util;

import java.util.Locale;

public final class ConversionUtils {
    private ConversionUtils() {
    }

    /**
     * "01:02:03.500" gives 3723500; an empty, missing or non-clock value (VMAP's "start", a
     * percentage) gives 0.
     */
    public static int timeStringtoMillis(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            long millis = Long.parseLong(parts[0]) * 3600000L + Long.parseLong(parts[1]) * 60000L
                    + Math.round(Double.parseDouble(parts[2]) * 1000);
            return (int) millis;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 3723500 gives "01:02:03.500". */
    public static String millisToTimeString(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, (millis / 60000) % 60,
                (millis / 1000) % 60, millis % 1000);
    }
}
