// Stand-in for com.branovex.utils.StringUtils (the player SDK's string helpers): only the members that the first-commit files call.
package com.branovex.utils;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class StringUtils {
    private StringUtils() {
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String stringForBitrate(long bitsPerSecond) {
        if (bitsPerSecond >= 1000000) {
            return String.format(Locale.US, "%.2f Mbps", bitsPerSecond / 1000000.0);
        }
        return String.format(Locale.US, "%.1f kbps", bitsPerSecond / 1000.0);
    }

    public static String stringForComputerSize(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0));
        }
        return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
    }

    public static String stringForTime(long time, TimeUnit unit) {
        return TimeUnit.MILLISECONDS.convert(time, unit) + " ms";
    }
}
