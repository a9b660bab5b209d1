/*
 * Supplies the toolbar spinner with a fixed "today" entry first, then one entry per category name.
 * Position 0 is the today label and position n shows category n-1. When the pager settles on a
 * page, the spinner selection moves to that same index. The caller stores the selected index
 * through setSelectedItem, and it is used only to colour that dropdown entry red. Observer
 * registration is a no-op, so updateCategories swaps the list and spinner without notifying
 * anyone.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.entity.MenuItem;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;

import co.selrania.android.ui.widget.NoveViewPager;

import java.util.Vector;

public class CategorySpinnerAdapter implements SpinnerAdapter,
        ViewPager.OnPageChangeListener {

    private final Context mContext;
    private Vector<MenuItem> mCategories;
    private int mSelectedItem;
    private NoveViewPager mViewPager;
    private Spinner mSpinner;


    public CategorySpinnerAdapter(NewsActivity context, Spinner spinner, Vector<MenuItem> categories) {
        // Keeps the application context, not the activity passed in.
        mContext = context.getApplicationContext();
        mSpinner = spinner;
        mCategories = categories;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when given one and inflates only when there is none.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.spinner_item_title);
        textView.setText(getItem(position));

        // Rows are recycled, so both colours are set explicitly; otherwise a reused row could keep
        // the red of an earlier selection.
        if (mSelectedItem == position) {
            textView.setTextColor(mContext.getResources().getColor(R.color.text_red));
        } else {
            textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.toolbar_spinner_item, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.spinner_item_title);

        textView.setText(getItem(position));
        return view;
    }

    @Override
    public int getCount() {
        if (mCategories != null) {
            // One extra row for the today entry; with no category list the count is 1.
            return mCategories.size() + 1;
        }
        return 1;
    }

    @Override
    public String getItem(int position) {
        if (position == 0) {
            return mContext.getString(R.string.category_today);
        }
        // Positions past the list return an empty label instead of throwing. With 2 categories,
        // position 2 gives category 1 and position 3 falls through.
        if (mCategories.size() > position - 1) {
            return mCategories.get(position - 1).getName();
        }
        return "";
    }

    @Override
    public long getItemId(int index) {
        // Ids are the positions themselves, which is what lets hasStableIds report true.
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Never empty, because the today row is always present.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    public void setSelectedItem(int index) {
        mSelectedItem = index;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setViewPager(NoveViewPager viewPager) {
        mViewPager = viewPager;
        // Adds this adapter as a listener, so each pager it is given will drive the spinner.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // The page index is passed straight through as the spinner position, with animation.
        mSpinner.setSelection(position, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void updateCategories(Vector<MenuItem> categories, Spinner spinner) {
        mCategories = categories;
        mSpinner = spinner;
    }
}
