/*
 * Shows the horizontal "now" list inside one news row, with a red gradient underline that follows
 * scrolling. The constructor gives the list a horizontal LinearLayoutManager and a NowAdapter.
 * After the first layout it adds end padding so the last item can scroll to the start. A scroll
 * listener converts the position of the first child starting on screen into underline progress.
 * updateData asks the adapter to load.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.ui.news.view.RedUnderlineView;
import be.zentevan.vtm.hetnieuws.ui.now.util.NowAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.selrania.android.application.util.ScreenUtils;

/**
 * ViewHolder for the horizontal "now" list. Keeps a RedUnderlineView to indicate progress within horizontal list.
 */
public class NowViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.redUnderlineView)
    RedUnderlineView mRedUnderlineView;

    @InjectView(R.id.now_recyclerview)
    RecyclerView mRecyclerView;

    private final Activity mActivity;
    private final NowAdapter mAdapter;

    /**
     * Private; instances come from newInstance, which inflates news_now first.
     */
    private NowViewHolder(View itemView, Activity activity) {
        super(itemView);

        mActivity = activity;
        ButterKnife.inject(this, itemView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new NowAdapter(mRecyclerView, mActivity);
        mAdapter.disableInitialAnimation();
        mRecyclerView.setAdapter(mAdapter);

        // Add end padding to recyclerview for the last video to snap into position
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so on older versions this
                // listener stays and re-pads and notifies on every global layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Items are assumed 16:9 at the list's height, rounded to the nearest pixel: a
                // height of 180 gives 180 * 16 / 9 + 0.5 = 320.5, truncated to 320.
                int imageWidth = (int) ((mRecyclerView.getHeight() * 16f / 9f) + 0.5f);
                // Pads by 1.2 times the space not covered by one item. With a width of 1080 and an
                // item width of 320 this is (1080 - 320) * 1.2 = 912.
                int padding = (int) ((mRecyclerView.getWidth() - imageWidth) * 1.2f);

                mRecyclerView.setPadding(0, 0, padding, 0);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        Context context = itemView.getContext();

        // The gradient runs from global_01 at x 0 to red_line_right_alpha at 80% of the screen
        // width, e.g. x 864 on a 1080 px screen. CLAMP keeps the end colour beyond that point.
        mRedUnderlineView.getPaint().
                setShader(new LinearGradient(0, 0, ScreenUtils.getWidthPx(context) / 1.25f, 0,
                        ContextCompat.getColor(context, R.color.global_01),
                        ContextCompat.getColor(context, R.color.red_line_right_alpha),
                        Shader.TileMode.CLAMP));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Same 16:9 width as the padding step, but left unrounded for a fractional
                // progress.
                float imageWidth = mRecyclerView.getHeight() * (16f / 9f);

                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    View view = mRecyclerView.getChildAt(i);

                    // The first child starting on screen determines the progress

                    if (view.getX() >= 0) {
                        // Progress falls as the child moves right. With an imageWidth of 320, x 0
                        // gives 1, x 80 gives 0.75 and x 320 gives 0; a child further right gives
                        // a negative value. If no child has x >= 0, progress keeps its last value.
                        float v = 1 - (view.getX() / imageWidth);
                        mRedUnderlineView.setProgress(v);
                        break;
                    }
                }
            }
        });
    }

    public void updateData() {
        mAdapter.loadData();
    }

    public static RecyclerView.ViewHolder newInstance(Activity activity, ViewGroup container) {
        View view = LayoutInflater.from(activity).inflate(R.layout.news_now, container, false);
        return new NowViewHolder(view, activity);
    }
}
