/*
 * Holds one date header row of the news list. newInstance inflates news_title_row using the
 * container's layout parameters without attaching it, and the constructor injects the title
 * TextView that callers fill in directly.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

/**
 * Viewholder for date title headers in news list.
 */
public class TitleViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.title)
    public TextView title;

    private TitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }


    public static RecyclerView.ViewHolder newInstance(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.news_title_row, container, false);
        return new TitleViewHolder(view);
    }
}
