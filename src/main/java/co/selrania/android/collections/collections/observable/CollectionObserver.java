package co.selrania.android.collections.collections.observable;

import java.util.Collection;

public interface CollectionObserver {

    /**
     * @param oldList the items before the change, or null when they are not known (a reset of a
     *                cursor, an event raised again by another collection)
     */
    void onCollectionChanged(IObservableCollection<?> sender, CollectionChangedEventArg e, Collection<Object> oldList);
}
