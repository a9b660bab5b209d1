/*
 * Binds items from an observable collection into RecyclerView rows. onCreateViewHolder inflates
 * the layout from getLayoutIdForViewType and wraps it in a plain holder. onBindViewHolder passes
 * the item to the row if the row implements a bindable interface, and attaches click and
 * long-press handlers while those listeners are set. Handlers report holder.getAdapterPosition()
 * at event time, not the position bound earlier, so a row that has moved reports its current
 * place. Setting either listener calls notifyDataSetChanged, which rebinds visible rows so they
 * pick up the handler.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

/***
 * Bindable view adapter for recycleview
 *
 * @param <Type>
 */
public class BindableRecycleViewAdapter<Type> extends RecyclerView.Adapter {
    protected @NonNull Context mContext;
    private LayoutInflater mInflater;
    protected @Nullable IObservableCollection<Type> mCollection;
    protected int mDefaultLayoutId;

    private @Nullable ItemClickListener mItemClickListener;
    private @Nullable ItemLongPressListener longPressListener;

    public BindableRecycleViewAdapter(@NonNull Context context) {
        // The layout id is 0 here, so a subclass must override getLayoutIdForViewType or
        // onCreateView.
        this(context, 0, null);
    }

    public BindableRecycleViewAdapter(@NonNull Context context, @LayoutRes int layoutId) {
        this(context, layoutId, null);
    }


    public BindableRecycleViewAdapter(@NonNull Context context, @LayoutRes int layoutId, @Nullable IObservableCollection<Type> collection) {
        this.mContext = context;
        this.mCollection = collection;
        this.mDefaultLayoutId = layoutId;

        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType isn't overridden here, so viewType is RecyclerView's default 0 unless a
        // subclass changes it.
        View view = onCreateView(viewType, mInflater, parent);
        return new BindableViewHolder(view);
    }

    protected int getLayoutIdForViewType(int viewType) {
        return mDefaultLayoutId;
    }

    @NonNull
    protected View onCreateView(int viewType, @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(getLayoutIdForViewType(viewType), parent, false);
    }

    private void fireItemClickListener(@NonNull View view, int position) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClicked(view, position);
        }
    }

    @Nullable
    protected Type getItem(int position) {
        if (mCollection == null) {
            return null;
        }
        // Range is left to the collection. RecyclerView only asks for positions below
        // getItemCount.
        return mCollection.getItem(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Type item = getItem(position);
        // Unlike the pager adapter, a null item from the collection is still passed to bind.
        if (holder.itemView instanceof IBindableView) {
            ((IBindableView) holder.itemView).bind(item);
        } else if (holder.itemView instanceof IBindableListViewItem) {
            ((IBindableListViewItem) holder.itemView).bind(item, position);
        }
        // Handlers set by earlier binds stay on recycled views. They go through
        // fireItemClickListener, which checks the field, so clearing the listener silences them.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or a layout is pending, and it is passed on as is.
                    BindableRecycleViewAdapter.this.fireItemClickListener(v, holder.getAdapterPosition());
                }
            });
        }
        if (longPressListener != null)
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The field is read at press time. Returning false when no listener is set
                    // leaves the long press unconsumed.
                    ItemLongPressListener listener = longPressListener;
                    return listener != null && listener.onItemLongPressed(v, holder.getAdapterPosition());
                }
            });
    }

    public static class BindableViewHolder extends RecyclerView.ViewHolder {
        public BindableViewHolder(View v) {
            super(v);
        }
    }

    public void setItemClickListener(@Nullable ItemClickListener listener) {
        mItemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setLongPressListener(@Nullable ItemLongPressListener listener) {
        longPressListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mCollection != null) {
            return mCollection.size();
        }
        return 0;
    }

    /**
     * Pass true to rebind rows at once. The single-argument overload never notifies.
     */
    public void setCollection(@Nullable IObservableCollection<Type> collection, boolean notify) {
        this.mCollection = collection;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Nullable
    public IObservableCollection<Type> getCollection() {
        return this.mCollection;
    }

    public void setCollection(@Nullable IObservableCollection<Type> collection) {
        setCollection(collection, false);
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    public int getDefaultLayoutId() {
        return mDefaultLayoutId;
    }

    public interface ItemClickListener {
        /**
         * The clicked view arrives typed as Object, while the long-press callback receives a View.
         */
        void onItemClicked(@NonNull Object view, int position);
    }

    public interface ItemLongPressListener {
        boolean onItemLongPressed(@NonNull View view, int position);
    }
}
