/*
 * Turns titled sections of articles into RecyclerView rows: a title row, then rows of up to
 * mColumnCount articles, with an optional full-width first row on phones. Subclasses load data,
 * fill mNewItemInfos, and call setData. setData flattens the sections into mRawDataList, builds
 * ItemInfo rows, and swaps them in on the handler thread through the inherited update path. View
 * types choose the holder to create and how to bind it. getElements maps a position in the flat
 * article list back to the row holding that article, and to that row's on-screen view, and returns
 * its shared elements.
 */
package be.zentevan.vtm.hetnieuws.core.data.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.news.RelatedArticlesFragment;
import be.zentevan.vtm.hetnieuws.ui.news.util.BreakingViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.HeaderViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.ItemRowViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.LoadMoreViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.NowViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.TabletBreakingViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.TitleViewHolder;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.base.BaseEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

public abstract class BaseListAdapter extends SyncedBaseAdapter implements NewsListItem.SourceListListener {

    /**
     * View type codes stored in ItemInfo.viewType and switched on in onCreateViewHolder.
     */
    protected static final int TYPE_NOW = 1;
    protected static final int TYPE_HEADER = 2;
    protected static final int TYPE_TITLE = 3;
    protected static final int TYPE_VIDEO_ITEMS = 4;
    protected static final int TYPE_BREAKING = 10;
    protected static final int TYPE_BREAKING_TABLET = 11;
    protected static final int TYPE_LOAD_MORE = 20;

    /**
     * Copied into each new ItemInfo by its constructors, so changing it affects only rows built
     * afterwards.
     */
    @NavigationHelper.DetailType
    protected int mDetailType;
    protected final Activity mActivity;
    protected final boolean mIsTablet;
    private final int mColumnCount;
    protected List<ItemInfo> mItemInfos;
    /**
     * Row list being built by setData. Numbering starts from its current size, so it must be
     * assigned, possibly with leading rows, before setData runs; the constructor leaves it null.
     */
    protected List<ItemInfo> mNewItemInfos;
    protected boolean mShowFirstItemWide;
    /**
     * All articles of all sections in order; a raw data position is an index into this list.
     */
    private Vector<Article> mRawDataList;
    @Inject
    protected ArticleRepository mArticleRepository;

    public BaseListAdapter(Activity activity) {
        // Injection runs first, so mArticleRepository is set before the rest of construction.
        ApplicationController.from(activity)
                .inject(this);
        this.mActivity = activity;
        this.mIsTablet = mActivity.getResources().getBoolean(R.bool.isTablet);
        // Read from resources, so it can differ per device configuration. setData divides by it,
        // so it must be at least 1.
        this.mColumnCount = mActivity.getResources().getInteger(R.integer.news_column_count);
        this.mItemInfos = new ArrayList<>();
    }

    /**
     * Takes effect on the next setData call and is ignored on tablets and for sections without a
     * title.
     */
    public void setShowFirstItemWide(boolean showFirstItemWide) {
        mShowFirstItemWide = showFirstItemWide;
    }

    // Abstract functions
    @Override
    public abstract void loadData();

    /**
     * Redeclared abstract, so each subclass must supply its own parsing instead of inheriting the
     * base version that replaces items directly.
     */
    @Override
    public abstract void parseData(@NonNull Vector articles);


    /**
     * Counts calendar days by stepping the midnight-truncated day1 forward one day at a time, so
     * 23:00 Monday to 01:00 Wednesday gives 2. If date1 falls on or after date2's day, the result
     * is 0, never negative. Run time grows with the gap.
     */
    protected int daysBetween(Date date1, Date date2) {
        Calendar day1 = getDatePart(date1);
        Calendar day2 = getDatePart(date2);
        int count = 0;
        while (day1.before(day2)) {
            day1.add(Calendar.DATE, 1);
            count++;
        }
        return count;
    }

    /**
     * Returns a new Calendar at midnight of d's day in the default time zone.
     */
    protected Calendar getDatePart(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Replaces rather than appends, so only the sections from the latest setData call are
     * reachable by raw position.
     */
    protected void setRawListdata(List<List<Article>> vodSections) {
        mRawDataList = new Vector<>();
        for (List<Article> section : vodSections) {
            for (Article article : section) {
                mRawDataList.add(article);
            }
        }
    }

    protected void setData(List<String> titles, List<List<Article>> listOfSections) {
        //Re-set raw data for favorite service
        setRawListdata(listOfSections);

        // Continues numbering after any rows the subclass already placed in mNewItemInfos.
        int recyclerPosition = mNewItemInfos.size();
        //iterate over categories
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            // A null title adds no title row and also turns off the wide first row for that
            // section.
            if (title != null) {
                mNewItemInfos.add(new ItemInfo(recyclerPosition, title));
                recyclerPosition++;
            }

            // listOfSections is indexed in step with titles, so it needs at least as many entries.
            List<Article> videos = listOfSections.get(i);
            boolean shouldWide = !mIsTablet && mShowFirstItemWide && title != null;
            int rowCount;
            // Rounds up. With 2 columns, 5 videos give 3 rows and the last row holds one article;
            // with a wide first row they give the wide row plus 2 full rows.
            if (shouldWide) {
                // With no articles this still gives 1 row, which stays empty and is dropped below.
                rowCount = (videos.size() - 1 + mColumnCount - 1) / mColumnCount + 1;
            } else if (videos.size() % mColumnCount != 0) {
                rowCount = videos.size() / mColumnCount + 1;
            } else {
                rowCount = videos.size() / mColumnCount;
            }

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                boolean isWideRow = rowIndex == 0 && shouldWide;
                List<Article> columns = new ArrayList<>();
                for (int j = 0; j < mColumnCount; j++) {
                    // A wide row holds only the first article.
                    if (isWideRow && j != 0) {
                        break;
                    }
                    // After a wide row every index shifts by one; with 2 columns, row 2 takes
                    // indices 2*(2-1)+0+1 = 3 and 4.
                    int index = shouldWide && rowIndex > 0
                            ? (mColumnCount * (rowIndex - 1)) + j + 1
                            : (mColumnCount * rowIndex) + j;
                    // Slots past the end are skipped, which leaves the last row short.
                    if (videos.size() > index) {
                        columns.add(videos.get(index));
                    }
                }

                // Empty rows are not added, so recyclerPosition counts only the rows that are
                // kept.
                if (columns.size() > 0) {
                    ItemInfo itemInfo = new ItemInfo(recyclerPosition, columns);
                    itemInfo.setWideItemRow(isWideRow);
                    mNewItemInfos.add(itemInfo);
                    recyclerPosition++;
                }
            }
        }

        // With at most one current row the new list is swapped in at once; the other branch posts
        // the same setItems and notifyDataSetChanged through handleDataUpdate.
        if (mItemInfos.size() <= 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (UPDATE_LOCK) {
                        setItems(mNewItemInfos);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            handleDataUpdate(mItemInfos, mNewItemInfos);
        }
    }

    /**
     * Keeps mItemInfos pointing at the same list as the inherited mItems, so counting, view types
     * and binding all read the list that was set last.
     */
    @Override
    public void setItems(List items) {
        super.setItems(items);
        mItemInfos = items;
    }

    @Override
    public int getItemViewType(int position) {
        ItemInfo itemInfo = mItemInfos.get(position);
        // A null entry is shown as a title row.
        return itemInfo != null ? itemInfo.viewType : TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NOW:
                return NowViewHolder.newInstance(mActivity, parent);
            case TYPE_BREAKING:
                return BreakingViewHolder.newInstance(mActivity, parent);
            case TYPE_BREAKING_TABLET:
                return TabletBreakingViewHolder.newInstance(mActivity, parent);
            case TYPE_HEADER:
                return HeaderViewHolder.newInstance(mActivity, parent);
            case TYPE_TITLE:
                return TitleViewHolder.newInstance(mActivity, parent);
            case TYPE_LOAD_MORE:
                return LoadMoreViewHolder.newInstance(parent);
            case TYPE_VIDEO_ITEMS:
                return ItemRowViewHolder.newInstance(mActivity, parent, this);
        }
        // View types with no case here get no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemInfo itemInfo = mItemInfos.get(position);
        // Dispatch is by holder class, not by view type; a load-more row's title fills the
        // placeholder in the button text.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(itemInfo.title);
        } else if (holder instanceof ItemRowViewHolder) {
            ((ItemRowViewHolder) holder).bind(itemInfo);
        } else if (holder instanceof NowViewHolder) {
            ((NowViewHolder) holder).updateData();
        } else if (holder instanceof BreakingViewHolder) {
            ((BreakingViewHolder) holder).bindBreaking(true);
        } else if (holder instanceof TabletBreakingViewHolder) {
            ((TabletBreakingViewHolder) holder).bindBreaking();
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).mBtnLoadMore.setText(mActivity.getString(R.string.vod_loadmore, itemInfo.title));
        }
    }

    @Override
    public int getItemCount() {
        return mItemInfos.size();
    }

    /**
     * Get the video list items
     */
    @Override
    public List<Article> getListItems() {
        // Null until setData has run.
        return mRawDataList;
    }

    /**
     * Returns null when the position is past the list, when the article is in no row, or when the
     * row is not laid out, because findViewByPosition then returns null.
     */
    public HashMap<String, View> getElements(int rawDataPosition, RecyclerView.LayoutManager layoutManager) {
        if (mRawDataList == null || rawDataPosition >= mRawDataList.size()) {
            return null;
        }

        Article article = mRawDataList.get(rawDataPosition);

        int recyclerPosition = getListIndexForRawDataPos(rawDataPosition);
        if (recyclerPosition == -1) return null;

        View row = layoutManager.findViewByPosition(recyclerPosition);
        // A row is either a single list item or a LinearLayout of items; in the second case, the
        // child showing this article is found with equals.
        if (row instanceof NewsListItem) {
            return ((NewsListItem) row).getSharedElements();
        } else if (row instanceof LinearLayout) {
            LinearLayout rowLayout = (LinearLayout) row;
            for (int i = 0; i < rowLayout.getChildCount(); i++) {
                View child = rowLayout.getChildAt(i);
                if (child instanceof NewsListItem) {
                    NewsListItem listItem = (NewsListItem) child;
                    if (article.equals(listItem.getItem())) {
                        return listItem.getSharedElements();
                    }
                }
            }
        }

        return null;
    }

    /**
     * The item in the list with this rawDataPosition corresponds to an item that is in a row in the recyclerview.
     *
     * @param rawDataPosition The position of the item in the data-list
     * @return The position in the recyclerview of the row that contains the item
     */
    public int getListIndexForRawDataPos(int rawDataPosition) {
        // Linear scan over all rows that returns the first row holding an equal article; setData
        // must have run first.
        Article article = mRawDataList.get(rawDataPosition);
        if (article != null) {
            for (int i = 0; i < mItemInfos.size(); i++) {
                ItemInfo itemInfo = mItemInfos.get(i);
                if (itemInfo.getItems() != null) {
                    for (Article itemInfoArticle : itemInfo.getItems()) {
                        if (article.equals(itemInfoArticle)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Inner class, so each row captures the adapter's mDetailType when it is created. getId and
     * equals identify rows by their content.
     */
    public class ItemInfo implements BaseEntity {
        int viewType;
        @NavigationHelper.DetailType
        int detailType;
        public String title;
        List<Article> items;
        int recyclerPosition;
        boolean wideItemRow;
        private boolean mShowPadding = true;

        @RelatedArticlesFragment.Theme
        private int mTheme = 0;

        public ItemInfo(int recyclerPosition, int viewType) {
            this.recyclerPosition = recyclerPosition;
            this.viewType = viewType;
            this.detailType = mDetailType;
        }

        public ItemInfo(int recyclerPosition, int viewType, String title) {
            this.recyclerPosition = recyclerPosition;
            this.viewType = viewType;
            this.title = title;
            this.detailType = mDetailType;
        }


        public ItemInfo(int recyclerPosition, String title) {
            this.recyclerPosition = recyclerPosition;
            this.title = title;
            this.viewType = TYPE_TITLE;
            this.detailType = mDetailType;
        }

        public ItemInfo(int recyclerPosition, List<Article> items) {
            this.recyclerPosition = recyclerPosition;
            this.items = items;
            this.viewType = TYPE_VIDEO_ITEMS;
            this.detailType = mDetailType;
        }

        public void setDetailType(int detailType) {
            this.detailType = detailType;
        }

        public void setWideItemRow(boolean wideItemRow) {
            this.wideItemRow = wideItemRow;
        }

        public boolean isWideItemRow() {
            return wideItemRow;
        }

        /**
         * A video row's id is its article ids joined with no separator, so rows with the same
         * articles in the same order share an id. A load-more id joins the view type and the
         * title.
         */
        @Override
        public String getId() {
            switch (viewType) {
                case TYPE_HEADER:
                    return "header";
                case TYPE_NOW:
                    return "now";
                case TYPE_VIDEO_ITEMS:
                    StringBuilder id = new StringBuilder();
                    for (Article item : items) {
                        id.append(item.getId());
                    }
                    return id.toString();
                case TYPE_LOAD_MORE:
                    return String.valueOf(viewType) + title;
                case TYPE_TITLE:
                    return title;
                default:
                    return String.valueOf(viewType);
            }
        }

        @Override
        public boolean equals(Object o) {
            // Matching depends only on this row's type: header rows equal any ItemInfo, now rows
            // equal none, title rows compare titles, and video rows compare articles in order.
            // Other types fall back to identity.
            if (o instanceof ItemInfo) {
                ItemInfo that = (ItemInfo) o;
                switch (viewType) {
                    case TYPE_HEADER:
                        return true;
                    case TYPE_NOW:
                        return false;
                    case TYPE_TITLE:
                        return title.equals(that.title);
                    case TYPE_VIDEO_ITEMS:
                        // A missing list or a size mismatch means unequal.
                        if (that.items == null || items == null || that.items.size() != items.size()) {
                            return false;
                        }

                        for (int i = 0; i < items.size(); i++) {
                            Article item = items.get(i);
                            if (!item.equals(that.items.get(i))) {
                                return false;
                            }
                        }
                        return true;
                }
            }
            return super.equals(o);
        }

        public void setShowPadding(boolean showPadding) {
            mShowPadding = showPadding;
        }

        public boolean showPadding() {
            return mShowPadding;
        }

        public List<Article> getItems() {
            return items;
        }

        @NavigationHelper.DetailType
        public int getDetailType() {
            return detailType;
        }

        public void setTheme(@RelatedArticlesFragment.Theme int theme) {
            this.mTheme = theme;
        }

        @RelatedArticlesFragment.Theme
        public int getTheme() {
            return mTheme;
        }
    }
}
