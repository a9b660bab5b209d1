package be.zentevan.vtm.hetnieuws.components.core.popupmenu;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.annotation.StyleRes;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of the visible items of a menu resource, anchored to a view. Each row is built by
 * a {@link ListitemBuilder}, which a caller can replace to give some rows a layout of their own;
 * a row click goes to the {@link OnMenuItemClickListener} and closes the popup.
 */
public class PopupMenu {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    /**
     * Builds the row view of a position; the default shows the item's title.
     */
    public static class ListitemBuilder {
        private List<MenuItem> mItems;

        void setItems(List<MenuItem> items) {
            mItems = items;
        }

        public View inflateView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.popup_menu_item, parent, false);
            ((TextView) view.findViewById(R.id.popup_menu_item_title)).setText(mItems.get(position).getTitle());
            return view;
        }
    }

    private final Context mContext;
    private final View mAnchor;
    private final MenuBuilder mMenu;
    private final ListPopupWindow mPopup;
    private final List<MenuItem> mItems = new ArrayList<>();
    private ListitemBuilder mListitemBuilder = new ListitemBuilder();
    private OnMenuItemClickListener mListener;

    /**
     * @param gravity        gravity of the popup against the anchor
     * @param popupStyleAttr theme attribute of the popup style, or 0
     * @param popupStyleRes  style of the popup, or 0
     */
    public PopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, @StyleRes int popupStyleRes) {
        mContext = context;
        mAnchor = anchor;
        mMenu = new MenuBuilder(context);
        mPopup = new ListPopupWindow(context, null, popupStyleAttr, popupStyleRes);
        mPopup.setDropDownGravity(gravity);
        mPopup.setModal(true);
    }

    public void inflate(@MenuRes int menuRes) {
        new MenuInflater(mContext).inflate(menuRes, mMenu);
    }

    public void setListitemBuilder(ListitemBuilder listitemBuilder) {
        mListitemBuilder = listitemBuilder;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mItems.clear();
        for (int i = 0; i < mMenu.size(); i++) {
            if (mMenu.getItem(i).isVisible()) {
                mItems.add(mMenu.getItem(i));
            }
        }
        mListitemBuilder.setItems(mItems);

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        mPopup.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public MenuItem getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mItems.get(position).getItemId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return mListitemBuilder.inflateView(inflater, position, convertView, parent);
            }
        });
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onMenuItemClick(mItems.get(position));
                }
                mPopup.dismiss();
            }
        });
        mPopup.setContentWidth(mContext.getResources().getDimensionPixelSize(R.dimen.popup_menu_width));
        mPopup.setAnchorView(mAnchor);
        mPopup.show();
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
