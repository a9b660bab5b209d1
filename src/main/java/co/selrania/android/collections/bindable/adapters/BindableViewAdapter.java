/*
 * Backs a ListView-style AdapterView with an observable collection. getView inflates rows from a
 * layout id and binds each row's item through the bindable interface the row implements. A
 * recycled convertView is reused only when the layout id tagged on it equals the id getLayoutId
 * picks for the current item. Item ids are plain positions. Null items are logged through the
 * LoggingService obtained from ServiceProvider and are not bound.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.selrania.android.collections.R;
import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

public class BindableViewAdapter<T> extends BaseAdapter {
    /**
     * The tag uses a resource id key, so it doesn't clash with the view's own setTag(Object) tag.
     */
    private static final int KEY_TAG_LAYOUT_ID = R.id.TAG_KEY_BINDABLE_VIEW_LAYOUT_ID;
    protected IObservableCollection<T> collection;
    protected int viewId;
    @NonNull
    protected Context context;
    protected LayoutInflater layoutInflater;

    public BindableViewAdapter(@NonNull Context context, @NonNull int layoutId) {
        this(context, layoutId, null);
    }

    public BindableViewAdapter(@NonNull Context context, @NonNull int layoutId, @Nullable IObservableCollection<T> collection) {
        this.context = context;
        this.collection = collection;
        this.viewId = layoutId;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return collection != null ? collection.size() : 0;
    }

    @Nullable
    public T getItem(int position) {
        // Out-of-range positions and a null collection give null instead of throwing.
        if (collection == null || position < 0 || position >= collection.size()) {
            return null;
        }
        return collection.getItem(position);
    }

    public IObservableCollection<T> getCollection() {
        return collection;
    }

    public void setCollection(IObservableCollection<T> collection, boolean notify) {
        this.collection = collection;
        if (notify) {
             notifyDataSetChanged();
        }
    }

    /**
     * Unlike the two-argument overload, this never calls notifyDataSetChanged.
     */
    public void setCollection(IObservableCollection<T> collection) {
        this.collection = collection;
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(getLayoutId(item), parent, false);
        } else {
            // Only reuse the view if it was inflated from the same layout
            Object layoutIdTagValue = convertView.getTag(KEY_TAG_LAYOUT_ID);
            if (layoutIdTagValue != null) {
                // The tag holds the boxed Integer stored below, so equals compares values. A tag
                // of 7 with a current id of 7 keeps the view.
                if (!getLayoutId(item).equals(layoutIdTagValue)) {
                    convertView = layoutInflater.inflate(getLayoutId(item), parent, false);
                }
            } else {
                // A view with no tag did not come from this adapter and is replaced.
                convertView = layoutInflater.inflate(getLayoutId(item), parent, false);
            }
        }
        // The tag is written on every call, so new and reused views both carry the layout id for
        // the next reuse check.
        convertView.setTag(KEY_TAG_LAYOUT_ID, getLayoutId(item));
        if (item != null) {
            bind(convertView, item, position);
        } else {
            ServiceProvider.get(LoggingService.class).log(this, "Can't bind null to view " + convertView.getClass().getSimpleName());
        }
        return convertView;
    }

    /**
     * A per-item hook for subclasses that use several layouts. getView calls it to decide whether
     * a recycled view can be reused.
     */
    public Integer getLayoutId(@Nullable T item) {
        return viewId;
    }

    protected void bind(View view, @NonNull T item, int position) {
        // IBindableView wins when a view implements both interfaces. Other views are returned
        // unbound.
        if (view instanceof IBindableView) {
            ((IBindableView) view).bind(item);
        } else if (view instanceof IBindableListViewItem) {
            ((IBindableListViewItem) view).bind(item, position);
        }
    }

    public @NonNull Context getContext() {
        return context;
    }

}
