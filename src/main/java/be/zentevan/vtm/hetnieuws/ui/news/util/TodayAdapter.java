/*
 * Builds the today list by reading ordered block items on a background thread. Runs of consecutive
 * items that share a header are merged into one article list, and the parallel header and article
 * lists go to setData. setData plans the extra rows (now or header, breaking, carousel) from the
 * current breaking state, then lets the parent adapter build the full list. The constructor starts
 * the thread and registers on the bus. Breaking events replace the stored state and trigger a full
 * reload, and recycle stops the thread and unregisters.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;
import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;
import be.zentevan.vtm.hetnieuws.core.data.breaking.Breaking;
import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;
import be.zentevan.vtm.hetnieuws.core.repository.TodayBlockItemRepository;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;

import co.selrania.android.medi.tv.model.database.entity.Article;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the today overview, grouping the articles of consecutive blocks with the same title.
 */
public class TodayAdapter extends NewsAdapter {

    // another VIEW TYPE for carousels
    private static final int TYPE_CAROUSEL = 100;

    /**
     * Current breaking state, or null when none was received or its phase is unknown; setData
     * reads it to choose the breaking and carousel rows.
     */
    private Breaking mBreaking;

    private Handler mBgHandler;
    /**
     * Runs every loadData query; started in the constructor and quit only by recycle.
     */
    private HandlerThread mBgHandlerThread = new HandlerThread("bg_handerthread");

    public TodayAdapter(final Activity activity) {
        super(activity, null);

        // getLooper returns null for a thread that isn't alive, so start must come before the
        // handler is built.
        mBgHandlerThread.start();
        mBgHandler = new Handler(mBgHandlerThread.getLooper());

        BusProvider.getInstance().register(this);
    }


    @Override
    public void loadData() {
        // The whole query and grouping runs on the background thread, so setData is called from
        // that thread as well.
        mBgHandler.post(new Runnable() {

            @Override
            public void run() {
                // Grouping only merges neighbours, so the repository's order decides which items
                // end up in one group.
                List<TodayBlockItem> blockItems = ((TodayBlockItemRepository) DatabaseManager.getInstance(mActivity).getRepository(TodayBlockItem.class)).findOrdered();

                List<String> headers = new ArrayList<String>();
                List<List<Article>> blockData = new ArrayList<List<Article>>();

                List<String> currentIdList = new ArrayList<String>();
                String currentHeader = null;
                for (TodayBlockItem blockItem : blockItems) {

                    // Top stories blocks get a null header whatever their title, so adjacent top
                    // stories merge. Example: topstories A, topstories B, Sport x, Sport y,
                    // Politics z gives null [A,B], Sport [x,y], Politics [z].
                    String currentItemHeader = (blockItem.getBlockType().equals("topstories")) ? null : blockItem.getTitle();
                    if (!isStringEqual(currentItemHeader, currentHeader)) {
                        // The size check skips the flush on the first item, when no ids have been
                        // collected yet.
                        if (currentIdList.size() > 0) {
                            NewsRequest nr = new NewsRequest();
                            nr.ids = currentIdList.toArray(new String[currentIdList.size()]);
                            Cursor cursor = mArticleRepository.getItems(nr);
                            List<Article> articles = mArticleRepository.getObjectListFromCursor(cursor, true);

                            blockData.add(articles);
                            headers.add(currentHeader);
                        }

                        currentIdList = new ArrayList<String>();
                        currentHeader = currentItemHeader;
                    }
                    currentIdList.add(blockItem.getArticleId());

                }

                // The loop only flushes on a header change, so the last group is flushed here; an
                // empty repository result adds nothing.
                if (currentIdList.size() > 0) {
                    NewsRequest nr = new NewsRequest();
                    nr.ids = currentIdList.toArray(new String[currentIdList.size()]);
                    Cursor cursor = mArticleRepository.getItems(nr);
                    List<Article> articles = mArticleRepository.getObjectListFromCursor(cursor, true);

                    blockData.add(articles);
                    headers.add(currentHeader);
                }

                setData(headers, blockData);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // supply a new viewholder CarouselHolder for carousels
        if (viewType == TYPE_CAROUSEL)
            return CarouselHolder.newInstance(mActivity, parent);

        // otherwise handle everything as usual
        return super.onCreateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        super.onBindViewHolder(vh, position);

        if (vh instanceof HeaderViewHolder && mActivity instanceof NewsActivity) {
            mActivity.getSharedPreferences("app_defaults", 0);

            // carousel, reload its content
        } else if (vh instanceof CarouselHolder)
            ((CarouselHolder) vh).reload();

            // title, open its category on click
        else if (vh instanceof TitleViewHolder) {
            // The click listener is only attached when hosted by a NewsActivity, and the clicked
            // text itself is passed to moveToCategory.
            if (mActivity instanceof NewsActivity) {
                final NewsActivity a = (NewsActivity) mActivity;
                ((TitleViewHolder) vh).title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a.moveToCategory(((TextView) v).getText().toString());
                    }
                });
            }
        }
    }


    /**
     * Fills mNewItemInfos with (position, type) entries before the parent's setData runs. Tablet:
     * now at 0, plus tablet breaking at 1 only in phase one or three. Phone: header at 0, then
     * breaking at 1 with a carousel at 2 only in phase one, or a carousel at 1 without breaking;
     * phase three on a phone shows header and breaking but no carousel.
     */
    @Override
    protected void setData(List<String> headers, List<List<Article>> articleList) {
        // important, keep an original copy of what we received
        setRawListdata(articleList);

        // compute where to inject carousels
        mNewItemInfos = new ArrayList<BaseListAdapter.ItemInfo>();

        if (mIsTablet) {
            mNewItemInfos.add(new BaseListAdapter.ItemInfo(0, TYPE_NOW));

            if (mBreaking != null && (mBreaking.getPhase() == Breaking.PHASE_ONE || mBreaking.getPhase() == Breaking.PHASE_THREE)) {
                mNewItemInfos.add(new BaseListAdapter.ItemInfo(1, TYPE_BREAKING_TABLET));
            }

        } else {
            mNewItemInfos.add(new BaseListAdapter.ItemInfo(0, TYPE_HEADER));
            if (mBreaking != null) {
                mNewItemInfos.add(new BaseListAdapter.ItemInfo(1, TYPE_BREAKING));
                if (mBreaking.getPhase() == Breaking.PHASE_ONE) {
                    mNewItemInfos.add(new BaseListAdapter.ItemInfo(2, TYPE_CAROUSEL));
                }
            } else {
                mNewItemInfos.add(new BaseListAdapter.ItemInfo(1, TYPE_CAROUSEL));
            }
        }

        // set the full list
        super.setData(headers, articleList);
    }

    /**
     * Null-safe equality: two nulls match, a single null never does.
     */
    private boolean isStringEqual(String a, String b) {
        return ((a != null && b != null && a.equals(b)) || (a == null && b == null));
    }

    @Subscribe
    public void onBreakingEvent(Breaking breaking) {
        // Every event reloads all data, even when only the breaking state changed.
        mBreaking = breaking.getPhase() == Breaking.PHASE_UNKNOWN ? null : breaking;
        loadData();
    }

    public void recycle() {
        // quitSafely lets messages already due finish before the loop stops; the unregister
        // exception is swallowed, so a repeat call doesn't throw here.
        mBgHandlerThread.quitSafely();
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {

        }
    }
}
