/*
 * Inflates the today header layout for a RecyclerView and exposes its root through getContainer.
 * newInstance inflates against parent without attaching it, leaving RecyclerView to add the view,
 * and ButterKnife injection runs on that root in the constructor.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private View mContainer;


    private HeaderViewHolder(View container) {
        super(container);
        ButterKnife.inject(this, container);
        mContainer = container;
    }

    public static HeaderViewHolder newInstance(Context context, ViewGroup parent) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.news_today_header, parent, false);
        return new HeaderViewHolder(headerView);
    }

    public View getContainer() {
        return mContainer;
    }
}
