/*
 * Adds drag-to-reorder and swipe-to-remove to the bindable recycler adapter through an
 * ItemTouchHelper attached to the given RecyclerView at construction. Dragging up or down is
 * allowed only while a drag listener is set, and swiping to start or end only while a swipe
 * listener is set. A move takes the item out of the collection, puts it back at the target,
 * notifies the RecyclerView and then the drag listener. A swipe removes the item, notifies and
 * then calls the swipe listener.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import co.selrania.android.collections.collections.observable.IObservableCollection;

public class MovableBindableRecyclerViewAdapter<T> extends BindableRecycleViewAdapter<T> {
    private ItemTouchHelper mTouchHelper;
    private @Nullable SwipeListener<T> mSwipeListener;
    private @Nullable ItemDragListener<T> mItemDraglistener;
    private RecyclerView recyclerView;

    public MovableBindableRecyclerViewAdapter(@NonNull Context context, @LayoutRes int layoutId, @Nullable IObservableCollection<T> collection, @NonNull RecyclerView recyclerView) {
        super(context, layoutId, collection);
        this.recyclerView = recyclerView;

        // init must run after the field is set, because it attaches the helper to
        // this.recyclerView.
        init();
    }

    private void init() {
        mTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Flags are computed for every gesture, so listeners set after construction take
                // effect at once and clearing one disables that gesture.
                return makeMovementFlags((isDragEnabled() ? ItemTouchHelper.DOWN | ItemTouchHelper.UP : 0),
                        (isSwipeEnabled() ? ItemTouchHelper.START | ItemTouchHelper.END : 0));
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The item is read before onItemMoved changes the collection.
                T item = getItem(viewHolder.getAdapterPosition());
                MovableBindableRecyclerViewAdapter.this.onItemMoved(item, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // Returning true tells ItemTouchHelper the move happened, so the drag continues
                // from the new position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                T item = getItem(viewHolder.getAdapterPosition());
                MovableBindableRecyclerViewAdapter.this.onItemSwiped(item, viewHolder.getAdapterPosition(), direction);
            }
        });
        mTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    public void setSwipeListener(@Nullable SwipeListener<T> listener) {
        this.mSwipeListener = listener;
    }

    public void setItemDraglistener(@Nullable ItemDragListener<T> listener) {
        this.mItemDraglistener = listener;
    }

    /**
     * Starts a drag by hand, for example from a drag handle. The helper still applies the flags
     * from getMovementFlags.
     */
    public void startDrag(@NonNull RecyclerView.ViewHolder viewHolder) {
        this.mTouchHelper.startDrag(viewHolder);
    }

    /**
     * Protected so subclasses can enable dragging on other conditions. The default ties it to a
     * listener being set.
     */
    protected boolean isDragEnabled() {
        return mItemDraglistener != null;
    }

    protected boolean isSwipeEnabled() {
        return mSwipeListener != null;
    }

    private void onItemMoved(T item, int fromPosition, int toPosition) {
        if (getCollection() != null) {
            getCollection().remove(fromPosition);
            // The removal shrinks the collection by one, so the target is clamped to the new size.
            // With 3 items moving 0 to 2, 2 items remain, 2 is not above 2, and the item goes back
            // at index 2, the end.
            toPosition = toPosition > getCollection().size() ? getCollection().size() : toPosition;
            getCollection().add(item, toPosition);
            // The notify and the listener both get the clamped target, so they agree with the
            // collection.
            notifyItemMoved(fromPosition, toPosition);
            fireItemDragged(item, fromPosition, toPosition);
        }
    }

    private void onItemSwiped(T item, int adapterPosition, int direction) {
        if (getCollection() != null) {
            // The collection is changed before notifyItemRemoved, so the RecyclerView sees a count
            // that is already one lower. The listener then gets the removed item.
            getCollection().remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            fireItemSwiped(item, adapterPosition, direction);
        }
    }

    private void fireItemSwiped(T item, int adapterPosition, int direction) {
        if (mSwipeListener != null) {
            mSwipeListener.onSwiped(item, adapterPosition, direction);
        }
    }

    private void fireItemDragged(T item, int fromPosition, int toPosition) {
        if (mItemDraglistener != null) {
            mItemDraglistener.onItemDragged(item, fromPosition, toPosition);
        }
    }


    public interface SwipeListener<T> {
        void onSwiped(T item, int adapterPosition, int direction);
    }

    public interface ItemDragListener<T> {
        void onItemDragged(T item, int fromPosition, int toPosition);
    }
}
