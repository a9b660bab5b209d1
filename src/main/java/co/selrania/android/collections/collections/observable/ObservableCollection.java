package co.selrania.android.collections.collections.observable;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the observable collections: keeps the observers and raises the change events.
 */
public abstract class ObservableCollection<T> implements IObservableCollection<T> {

    private final List<CollectionObserver> mObservers = new ArrayList<>();

    /**
     * Called before the item at the position is shown, for collections that load lazily.
     */
    public abstract void onLoad(int position);

    public abstract boolean isNull();

    /**
     * A hint of how many items the originator shows at once; collections that cache may size
     * their cache from it.
     */
    public void setVisibleChildrenCount(Object originator, int visibleChildCount) {
    }

    @Override
    public void subscribe(@NonNull CollectionObserver observer) {
        mObservers.add(observer);
    }

    public void notifyCollectionChanged(CollectionChangedEventArg e) {
        notifyCollectionChanged(e, null);
    }

    protected void notifyCollectionChanged(CollectionChangedEventArg e, @Nullable Collection<Object> oldList) {
        // A copy, so an observer may subscribe another one while being told
        for (CollectionObserver observer : new ArrayList<>(mObservers)) {
            observer.onCollectionChanged(this, e, oldList);
        }
    }
}
