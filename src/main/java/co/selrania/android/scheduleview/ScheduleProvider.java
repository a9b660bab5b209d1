/*
 * Abstract source of everything the schedule layout reads: the time window, pixels per hour,
 * orientation, the items, the collection count, each collection's size and the collection that
 * holds each item.
 */
package co.selrania.android.scheduleview;

import android.support.annotation.NonNull;

import java.util.List;

public abstract class ScheduleProvider {
    abstract public long getWindowStartMillis();
    abstract public long getWindowEndMillis();
    abstract public int getHourScalePx();
    abstract @Orientation
    public int getOrientation();
    abstract public List<? extends ScheduleItem> getCollection();
    abstract public int getCollectionsCount();
    abstract public int getSizeForCollection(int index);
    abstract public int getCollectionIndexForScheduleItem(@NonNull ScheduleItem scheduleItem);
}
