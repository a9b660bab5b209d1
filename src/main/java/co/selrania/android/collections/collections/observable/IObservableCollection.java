package co.selrania.android.collections.collections.observable;

import android.support.annotation.NonNull;

/**
 * An indexed collection that tells its observers when it changes.
 */
public interface IObservableCollection<T> {

    T getItem(int index);

    int size();

    T remove(int index);

    void add(T item, int index);

    /**
     * The observer is told of every later change, on the thread that makes it.
     */
    void subscribe(@NonNull CollectionObserver observer);
}
