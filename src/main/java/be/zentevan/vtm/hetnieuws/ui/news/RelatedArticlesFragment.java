/*
 * Shows up to mMaxItems articles that share tags with one given article, laid out as rows of
 * mColumnCount cells. onAttach reads the options and starts a background thread that waits
 * briefly, loads the article and queries the repository by its tag ids. That thread ranks and
 * trims the matches, then posts them back through mHandler. onFetchCompleted stores the list and
 * posts updateUI, which draws only once the views are bound. onCreateView also calls updateUI, so
 * whichever of view creation and fetch completes last draws the data.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseFragment;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Tag;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

/**
 * Fragment showing a row of news items, related to a certain news item
 */
public class RelatedArticlesFragment extends BaseFragment implements NewsListItem.SourceListListener {

    public static final String EXTRA_THEME = "RelatedArticlesFragment.Theme";
    public static final String EXTRA_NEWS_ID = "RelatedArticlesFragment.NewsID";
    public static final String EXTRA_COLUMN_COUNT = "RelatedArticlesFragment.ColumnCount";
    public static final String EXTRA_MAX_ITEMS = "RelatedArticlesFragment.MaxItems";

    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    public static final int DEFAULT_COLUMN_COUNT = 2;
    public static final int DEFAULT_MAX_ITEMS = 6;

    /**
     * Filled by the injection call in onAttach, which runs before the fetch thread starts, so
     * fetchRelated always sees it set.
     */
    @Inject
    ArticleRepository mArticleRepository;

    @IntDef(value = {THEME_LIGHT, THEME_DARK})
    public @interface Theme {
    }

    @InjectView(R.id.related_title)
    TextView mTxtTitle;

    @InjectView(R.id.related_container)
    ViewGroup mViewGroup;

    @InjectView(R.id.container)
    ViewGroup mRootContainer;

    @Theme
    private int mTheme;

    private Vector<Article> mRelatedItems;

    private Article mItem;

    private int mColumnCount;
    private int mMaxItems;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * fetch thread uses it to hand results back.
     */
    private Handler mHandler = new Handler();

    /*
     * Lifecycle
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ApplicationController.from(activity).inject(this);
        // getArguments must be non-null here. Missing keys fall back to the light theme, 2 columns
        // and 6 items.
        mTheme = getArguments().getInt(EXTRA_THEME, THEME_LIGHT);
        mColumnCount = getArguments().getInt(EXTRA_COLUMN_COUNT, DEFAULT_COLUMN_COUNT);
        mMaxItems = getArguments().getInt(EXTRA_MAX_ITEMS, DEFAULT_MAX_ITEMS);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Short delay before fetching the related articles
                SystemClock.sleep(750);
                fetchRelated();
            }
        }).start();
    }

    private void fetchRelated() {

        mItem = mArticleRepository.select(getArguments().getString(EXTRA_NEWS_ID));
        // When the repository finds no article, nothing is posted, so mRelatedItems stays null and
        // updateUI keeps the grid empty and the title hidden.
        if (mItem == null) {
            return;
        }

        NewsRequest req = new NewsRequest();
        List<String> sectionIds = new ArrayList<>();
        if (mItem.tags != null)
            for (Tag tag : mItem.tags) {
                // A stored tag may have no id; it has nothing to match on.
                if (tag.id != null) {
                    sectionIds.add(tag.id);
                }
            }

        // With no tag ids there is nothing to query on, so the fragment stays empty. Returning
        // here also guarantees that mItem.tags is non-null in the comparator below.
        if (sectionIds.isEmpty())
            return;

        req.tags = sectionIds.toArray(new String[sectionIds.size()]);

        final Vector<Article> articles = mArticleRepository.getObjectListFromCursor(mArticleRepository.getItems(req), true);
        // Vector.remove(Object) drops the first element equal to mItem, by Article's equals, so
        // the source article does not list itself.
        articles.remove(mItem); // remove current item from list

        // Sort articles so those with the most similarities get shown first
        Collections.sort(articles, new Comparator<Article>() {
            @Override
            public int compare(Article lhs, Article rhs) {
                // Counts how many of each side's tags are also in mItem.tags, using contains, and
                // puts the higher count first. If lhs shares 1 tag and rhs shares 3, the result is
                // 3 - 1 = 2, so rhs comes first. Collections.sort is stable, so ties keep the
                // repository's order.
                int lhsSharedTags = 0, rhsSharedTags = 0;
                if (lhs.tags != null)
                    for (Tag tag : lhs.tags) {
                        if (mItem.tags.contains(tag)) {
                            lhsSharedTags++;
                        }
                    }
                if (rhs.tags != null)
                    for (Tag tag : rhs.tags) {
                        if (mItem.tags.contains(tag)) {
                            rhsSharedTags++;
                        }
                    }
                return rhsSharedTags - lhsSharedTags;
            }
        });

        // Remove unwanted elements
        while (articles.size() > mMaxItems) {
            // Removes from the end, so the least similar articles go first: 10 matches with
            // mMaxItems 6 lose the last 4.
            articles.remove(articles.size() - 1);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onFetchCompleted(articles);
            }
        });

    }

    public void onFetchCompleted(@NonNull final Vector<Article> relatedItems) {
        mRelatedItems = relatedItems;

        // Without an attached activity the list is stored but not drawn; onCreateView draws it
        // once a view exists.
        final Activity activity = getActivity();
        if (activity != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateUI(LayoutInflater.from(activity));
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.news_related, container, false);
        ButterKnife.inject(this, v);

        // Draws any list that arrived before the view existed. With none yet, it clears the
        // container and hides the title.
        updateUI(inflater);

        switch (mTheme) {
            case THEME_DARK:
                mTxtTitle.setTextColor(Color.WHITE);
                break;
            case THEME_LIGHT:
                mTxtTitle.setTextColor(Color.BLACK);
                break;
        }

        return v;
    }

    public void updateUI(LayoutInflater inflater) {

        // Number of cells to fill: the smaller of mMaxItems and the list size, or 0 while no list
        // is set.
        int maxItems = Math.min(mMaxItems, mRelatedItems == null ? 0 : mRelatedItems.size());

        // Before onCreateView binds the views this does nothing, which is what lets
        // onFetchCompleted call it early.
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
            if (mRelatedItems != null && mRelatedItems.size() > 0) {
                // Ceiling of maxItems / mColumnCount, so mColumnCount must be positive. For
                // example, 5 items in 2 columns give 2 + 1 = 3 rows and 6 cells.
                final int rowCount = maxItems / mColumnCount + (maxItems % mColumnCount != 0 ? 1 : 0);
                for (int i = 0; i < rowCount; i++) {
                    LinearLayout row = (LinearLayout) inflater.inflate(R.layout.news_item_row, mViewGroup, false);
                    for (int j = 0; j < mColumnCount; j++) {
                        int index = i * mColumnCount + j;

                        NewsListItem layout = (NewsListItem) inflater.inflate(R.layout.news_listitem, row, false);

                        // Cells past the end of the list are made INVISIBLE rather than GONE, so
                        // they still take up their space in the row.
                        if (mRelatedItems.size() > index) {
                            layout.setDetailType(NavigationHelper.TYPE_RELATED);
                            layout.setTheme(mTheme);
                            // Passed as a WeakReference, so the item's reference alone does not
                            // keep this fragment reachable; getListItems answers its calls.
                            layout.setSourceListListener(new WeakReference<NewsListItem.SourceListListener>(this));
                            layout.bind(getActivity(), mRelatedItems.get(index));
                        } else {
                            layout.setVisibility(View.INVISIBLE);
                            layout.setOnClickListener(null);
                        }

                        row.addView(layout);
                    }
                    mViewGroup.addView(row);
                }
            }

            // Hide or show title
            if (maxItems == 0) {
                mTxtTitle.setVisibility(View.GONE);
            } else {
                mTxtTitle.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public List<Article> getListItems() {
        return mRelatedItems;
    }
}
