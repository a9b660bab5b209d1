/*
 * Holds every item in memory, so reads go straight to the list, the lazy-load hook has nothing to
 * do and the collection is never the null variant.
 */
package co.selrania.android.collections.collections.observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An observable collection held in an ArrayList. Each add and remove raises an event with the
 * items before the change as the old list.
 */
public class ArrayListObservable<T> extends ObservableCollection<T> {

    private final ArrayList<T> mList = new ArrayList<>();

    public void add(T item) {
        // Appends by inserting at the current size; with 3 items the new one lands at index 3.
        add(item, mList.size());
    }

    @Override
    public void add(T item, int index) {
        // The snapshot must come before the insert, because taken afterwards it would already
        // contain the new item.
        List<Object> oldList = new ArrayList<Object>(mList);
        mList.add(index, item);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Add, Collections.singletonList(item)), oldList);
    }

    @Override
    public T remove(int index) {
        List<Object> oldList = new ArrayList<Object>(mList);
        // A bad index throws IndexOutOfBoundsException here, before any observer is told.
        T item = mList.remove(index);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Remove, Collections.singletonList(item)), oldList);
        return item;
    }

    @Override
    public T getItem(int index) {
        return mList.get(index);
    }

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public void onLoad(int position) {
    }

    @Override
    public boolean isNull() {
        return false;
    }
}
