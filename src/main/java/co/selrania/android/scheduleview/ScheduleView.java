/*
 * Positions schedule items absolutely inside a RecyclerView: each item's start and end times
 * become pixel offsets along a timeline axis, and its collection index picks a band across the
 * other axis. setScheduleProvider builds a LayoutProvider over the ScheduleProvider and installs
 * an AbsoluteLayoutManager that uses it. prepareLayout must run before the rect queries, because
 * it builds the attribute list they read. It also sets the orientation flag that decides which
 * scroll extent is the timeline.
 */
package co.selrania.android.scheduleview;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseIntArray;

import java.util.List;
import java.util.Vector;

import net.ypresto.recyclerview.absolutelayoutmanager.AbsoluteLayoutManager;

/**
 * The main View class. An AbsoluteLayoutManager-based RecyclerView that is capable of providing positioning for
 * schedule items.
 */
public class ScheduleView extends RecyclerView {


    /**
     * The layout provider reads this field on each call instead of the setter's argument, so all
     * geometry comes from the provider set last.
     */
    private ScheduleProvider mScheduleProvider;

    private AbsoluteLayoutManager.LayoutProvider mLayoutProvider;
    private AbsoluteLayoutManager mLayoutManager;

    public ScheduleView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ScheduleView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScheduleView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {

    }

    public void setScheduleProvider(@Nullable final ScheduleProvider provider) {
        mScheduleProvider = provider;
        mLayoutProvider = new AbsoluteLayoutManager.LayoutProvider() {
            // Stays false until prepareLayout runs, so scroll extents asked for before then are
            // computed as vertical.
            public boolean mIsHorizontal = false;
            // Indexed by adapter position: entry i holds the rect of the provider's item i, which
            // getLayoutAttributeForItemAtPosition depends on.
            private List<AbsoluteLayoutManager.LayoutProvider.LayoutAttribute> mAttributes;

            @Override
            public void prepareLayout() {
                @Orientation int orientation = mScheduleProvider.getOrientation();

                mIsHorizontal = (orientation == co.selrania.android.scheduleview.Orientation.HORIZONTAL);

                // Caches collection sizes for this pass only, with -1 meaning not yet fetched;
                // each prepareLayout asks the provider again.
                SparseIntArray collectionSizes = new SparseIntArray();
                int scale = mScheduleProvider.getHourScalePx();
                long startSec = mScheduleProvider.getWindowStartMillis();
                long endSec = mScheduleProvider.getWindowEndMillis();

                List<? extends ScheduleItem> list = mScheduleProvider.getCollection();
                mAttributes = new Vector<>(list.size());
                for (int i = 0, listSize = list.size(); i < listSize; i++) {
                    ScheduleItem item = list.get(i);

                    int currentCollectionIdx = mScheduleProvider.getCollectionIndexForScheduleItem(item);
                    // Convert millis relative to the window start into hours, then into pixels
                    int start = (int) ((item.getStartMillis() - startSec) / 1000.0F / 60.0F / 60.0F * scale);
                    // Example: an item ending 90 minutes after the window start at 120 px per hour
                    // gives 1.5 h × 120 = 180 px. The cast truncates toward zero, and times before
                    // the window start give negative coordinates.
                    int end = (int) ((item.getEndMillis() - startSec) / 1000.0F / 60.0F / 60.0F * scale);
                    int dimension = collectionSizes.get(currentCollectionIdx, -1);
                    if (dimension == -1) {
                        dimension = mScheduleProvider.getSizeForCollection(currentCollectionIdx);
                        collectionSizes.put(currentCollectionIdx, dimension);
                    }
                    // The band offset is the sum of the sizes of all earlier collections, which
                    // lines up with getCollectionsSize().
                    int offset = 0;
                    // Example: for collection index 2, with sizes 100 and 80 for indexes 0 and 1,
                    // the offset is 180 and the band spans 180 to 180 plus its own size.
                    for (int j = 0; j < currentCollectionIdx; j++) {
                        int size = collectionSizes.get(j, -1);
                        if (size == -1) {
                            size = mScheduleProvider.getSizeForCollection(j);
                            collectionSizes.put(j, size);
                        }
                        offset += size;
                    }
                    // Rect takes left, top, right, bottom: horizontal puts time on x and the band
                    // on y, and vertical swaps them.
                    if (mIsHorizontal) {
                        mAttributes.add(new LayoutAttribute(i, new Rect(
                                start,
                                offset,
                                end,
                                offset + dimension
                        )));
                    } else {
                        mAttributes.add(new LayoutAttribute(i, new Rect(
                                offset,
                                start,
                                offset + dimension,
                                end
                        )));
                    }

                }
            }

            // Width is the timeline for horizontal layouts and the summed band sizes otherwise;
            // height below is the mirror image.
            @Override
            public int getScrollContentWidth() {
                if (mIsHorizontal) {
                    return getTimelineSize();
                } else {
                    return getCollectionsSize();
                }
            }

            @Override
            public int getScrollContentHeight() {
                if (mIsHorizontal) {
                    return getCollectionsSize();
                } else {
                    return getTimelineSize();
                }
            }

            private int getTimelineSize() {
                // The window length is converted to fractional hours before scaling. For example,
                // 90 minutes at 100 px per hour gives 150 px.
                return (int) ((mScheduleProvider.getWindowEndMillis() - mScheduleProvider.getWindowStartMillis()) / 1000.0F / 60.0F / 60.0F * mScheduleProvider.getHourScalePx());
            }

            // Asks the provider for every size on each call without the prepareLayout cache, and
            // counts up to getCollectionsCount, while prepareLayout reaches only the indexes up to
            // each item's collection.
            private int getCollectionsSize() {
                int collectionsSize = 0;
                int collectionsCount = mScheduleProvider.getCollectionsCount();
                for (int i = 0; i < collectionsCount; i++) {
                    collectionsSize += mScheduleProvider.getSizeForCollection(i);
                }
                return collectionsSize;
            }

            // Scans every attribute on each call and returns the matches in position order, or an
            // empty list when none intersect.
            @Override
            public List<LayoutAttribute> getLayoutAttributesInRect(Rect rect) {
                List<AbsoluteLayoutManager.LayoutProvider.LayoutAttribute> result = new Vector<>();
                for (AbsoluteLayoutManager.LayoutProvider.LayoutAttribute attribute : mAttributes) {
                    if (attribute.isIntersectWithRect(rect)) {
                        result.add(attribute);
                    }
                }
                return result;
            }

            @Override
            public LayoutAttribute getLayoutAttributeForItemAtPosition(int position) {
                return mAttributes.get(position);
            }
        };

        // Each call builds and installs a fresh layout manager, replacing any earlier one.
        mLayoutManager = new AbsoluteLayoutManager(mLayoutProvider);
        setLayoutManager(mLayoutManager);
    }
}
