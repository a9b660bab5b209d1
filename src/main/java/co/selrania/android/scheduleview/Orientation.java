/*
 * Source-retained int constants, checked through IntDef, that choose whether the schedule's
 * timeline runs horizontally or vertically.
 */
package co.selrania.android.scheduleview;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({
        Orientation.HORIZONTAL,
        Orientation.VERTICAL
})
public @interface Orientation {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
}
