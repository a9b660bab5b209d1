/*
 * Builds the RecyclerView row that holds a single load-more button. newInstance inflates the row
 * layout, and the private constructor looks up the button for the adapter to configure.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

/**
 * Row with a single "load more" button; the adapter sets its text and click.
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public TextView mBtnLoadMore;

    private LoadMoreViewHolder(View itemView) {
        super(itemView);
        mBtnLoadMore = (TextView) itemView.findViewById(R.id.btn_load_more);
    }

    public static LoadMoreViewHolder newInstance(ViewGroup parent) {
        // Passing false keeps the view detached so RecyclerView can add the row itself, while the
        // parent still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_load_more_row, parent, false);
        return new LoadMoreViewHolder(view);
    }
}
