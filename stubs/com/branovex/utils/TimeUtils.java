// Stand-in for com.branovex.utils.TimeUtils (the player SDK's time helpers): only the members that the first-commit files call.
package com.branovex.utils;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static long us2ms(long us) {
        return us / 1000;
    }

    public static long ms2us(long ms) {
        return ms * 1000;
    }
}
