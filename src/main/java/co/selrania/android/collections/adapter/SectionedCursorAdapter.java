/*
 * Remembers, per cursor row, whether that row starts a new section. An int array sized to the
 * cursor's row count holds one state per position, all starting as unknown. The array is rebuilt
 * whenever the cursor is swapped. hasSectionHeader reads the state at the cursor's current
 * position and fills an unknown state once, treating row 0 as a header and asking
 * testSectionHeader for other rows.
 */
package co.selrania.android.collections.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

/**
 * CursorAdapter for section header-sticky ListViews.
 */
public abstract class SectionedCursorAdapter extends CursorAdapter {

    /**
     * Unknown must be 0, because that is the default of a new int array, so every row starts
     * uncomputed.
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_SECTIONED_CELL = 1;
    private static final int STATE_REGULAR_CELL = 2;
    private int[] mCellStates;

    public SectionedCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mCellStates = c == null ? null : new int[c.getCount()];
    }

    public SectionedCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mCellStates = c == null ? null : new int[c.getCount()];
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The array is rebuilt before delegating, so stored states never carry over from the old
        // cursor's rows. A null cursor leaves the array null.
        mCellStates = newCursor == null ? null : new int[newCursor.getCount()];
        return super.swapCursor(newCursor);
    }

    /**
     * Requires the cursor to be on a valid row of the adapter's current cursor, so the position
     * indexes the state array.
     */
    protected boolean hasSectionHeader(Cursor cursor) {
        final int position = cursor.getPosition();
        boolean result = true;
        // Cases 1 and 2 are the sectioned and regular states. A sectioned row keeps the initial
        // true.
        switch (mCellStates[position]) {
            case 1: {
                break;
            }
            case 2: {
                result = false;
                break;
            }
            default: {
                // State not yet known: compute it once and remember it
                result = position == 0 || testSectionHeader(cursor);
                mCellStates[position] = result ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
            }
        }
        return result;
    }

    protected abstract boolean testSectionHeader(Cursor cursor);
}
