package co.selrania.android.scheduleview;

/**
 * A wrapper to indicate that an object holds information about schedule events.
 */
public interface ScheduleItem {
    /**
     * Both times are epoch milliseconds, on the same base as the provider's window bounds.
     */
    long getStartMillis();
    long getEndMillis();
}
