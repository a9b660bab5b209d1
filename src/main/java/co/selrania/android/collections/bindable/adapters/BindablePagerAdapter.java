/*
 * Turns a list into ViewPager pages, with one inflated view per page bound to the item at that
 * position. instantiateItem inflates through onCreateView using getLayoutIdForPosition. It then
 * adds the view to the container and binds it in onBindView. The view itself is the page key, so
 * isViewFromObject compares identity and destroyItem removes that view. A null list gives zero
 * pages.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;

import java.util.List;

public class BindablePagerAdapter<DataType>  extends PagerAdapter {
    protected Context mContext;
    protected @Nullable List<DataType> mCollection;
    /**
     * Stays 0 with the context-only constructor, so subclasses then need to override
     * getLayoutIdForPosition or onCreateView.
     */
    protected int mDefaultLayoutId;
    private LayoutInflater mInflater;

    public BindablePagerAdapter(@NonNull Context context) {
        mContext = context;
        init();
    }

    public BindablePagerAdapter(@NonNull Context context, @LayoutRes int viewId) {
        mContext = context;
        mDefaultLayoutId = viewId;
        init();
    }

    public BindablePagerAdapter(@NonNull Context context, @LayoutRes int viewId, @Nullable List<DataType> collection) {
        mContext = context;
        mDefaultLayoutId = viewId;
        mCollection = collection;
        init();
    }

    /**
     * One inflater from the context serves every page.
     */
    private void init() {
        this.mInflater = LayoutInflater.from(mContext);
    }

    protected int getLayoutIdForPosition(int position) {
        return mDefaultLayoutId;
    }

    @NonNull
    protected View onCreateView(int position, @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because instantiateItem adds the view itself. With true, inflate
        // would return the container instead of the new view.
        return inflater.inflate(getLayoutIdForPosition(position), parent, false);
    }

    /**
     * Does not notify the pager. Callers must call notifyDataSetChanged after changing the list.
     */
    public void setCollection(@Nullable List<DataType> collection) {
        mCollection = collection;
    }

    @Nullable
    public List<DataType> getCollection() {
        return mCollection;
    }

    @Nullable
    protected DataType getItem(int position) {
        if (mCollection == null) {
            return null;
        }
        // The position isn't range-checked, so an index outside the list throws
        // IndexOutOfBoundsException.
        return mCollection.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = onCreateView(position, mInflater, container);
        container.addView(view);
        // Binding runs after the view is already in the container.
        onBindView(view, position);
        return view;
    }

    protected void onBindView(@NonNull View view, int position) {
        DataType item = getItem(position);
        // Null entries, and every page when the list is null, keep the layout as inflated.
        if (item == null) {
            return;
        }
        // IBindableView is checked first, so a view implementing both interfaces gets only
        // bind(item). Views implementing neither stay unbound.
        if (view instanceof IBindableView) {
            ((IBindableView)view).bind(item);
        } else if (view instanceof IBindableListViewItem) {
            ((IBindableListViewItem)view).bind(item, position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        if (mCollection != null) {
            return mCollection.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
