/*
 * Shows only the items of a source observable collection whose contains(filterString) is true.
 * getFilteredCollection builds a new ArrayListObservable by scanning the source in order, keeps it
 * in filteredCollection and returns it. The constructor installs that list as the adapter's
 * collection. When a source is given, an observer rebuilds the list on each source change, swaps
 * it in with a notify and passes the event on to the new list. filterString is set only by the
 * constructor, so the filter never changes.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.collections.autocomplete.IFilterable;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.CollectionChangedEventArg;
import co.selrania.android.collections.collections.observable.CollectionObserver;
import co.selrania.android.collections.collections.observable.IObservableCollection;

import java.util.Collection;

public class FilterableBindableViewAdapter<T extends IFilterable> extends BindableViewAdapter{

    private IObservableCollection<T> originalCollection;
    private ArrayListObservable<T> filteredCollection;
    private String filterString;

    /**
     * This constructor leaves the original collection unset, so getFilteredCollection returns an empty list.
     */
    public FilterableBindableViewAdapter(@NonNull Context context, @NonNull int layoutId) {
        super(context, layoutId);
    }

    public FilterableBindableViewAdapter(@NonNull Context context, @NonNull int layoutId, @Nullable IObservableCollection collection, String filterString) {
        super(context, layoutId);
        this.originalCollection = collection;
        this.filterString = filterString;
        // This overload does not notify, which is fine because no view has asked for rows yet.
        this.setCollection(getFilteredCollection());
        if (this.originalCollection != null)
        this.originalCollection.subscribe(new CollectionObserver() {
            @Override
            public void onCollectionChanged(IObservableCollection<?> sender, CollectionChangedEventArg e, Collection<Object> oldList) {
                // The flag calls notifyDataSetChanged, so an attached list view sees the new rows.
                setCollection(getFilteredCollection(), true);
                filteredCollection.notifyCollectionChanged(e);
            }
        });
    }

    public IObservableCollection<T> getFilteredCollection() {
        filteredCollection = new ArrayListObservable<T>();
        // The null check sits in the loop condition, so a missing source gives an empty list, not
        // an exception.
        for (int i = 0; originalCollection != null && i < originalCollection.size(); i++){
            T item = originalCollection.getItem(i);
            // Source order is kept, and a duplicate in the source appears once per occurrence.
            if (item.contains(filterString))
                filteredCollection.add(item);
        }
        return filteredCollection;
    }

}
