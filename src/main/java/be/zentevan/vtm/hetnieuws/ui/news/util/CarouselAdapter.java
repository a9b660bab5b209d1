/*
 * Feeds the carousel pager with carousel articles from TodayBlockItemRepository. The list is
 * loaded in the constructor and fetched again whenever notifyDataSetChanged is called. Each page
 * is a freshly inflated full-size NewsListItem bound to one article and added to the container.
 * The item itself is the page key, which is why isViewFromObject compares by identity. The adapter
 * also acts as each item's source-list listener, handing back the same article list.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;
import be.zentevan.vtm.hetnieuws.core.repository.TodayBlockItemRepository;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;

import co.selrania.android.medi.tv.model.database.entity.Article;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class CarouselAdapter extends PagerAdapter implements NewsListItem.SourceListListener {

    private Vector<Article> mCarouselItems;
    private final Activity mActivity;
    private final TodayBlockItemRepository mRepository;

    public CarouselAdapter(Activity activity) {
        mActivity = activity;
        mRepository = (TodayBlockItemRepository) DatabaseManager.getInstance(activity)
                .getRepository(TodayBlockItem.class);
        mCarouselItems = mRepository.findCarouselItems();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public int getCount() {
        // A null list from the repository counts as zero pages.
        return mCarouselItems == null ? 0 : mCarouselItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NewsListItem item = (NewsListItem) LayoutInflater.from(mActivity)
                .inflate(R.layout.news_listitem, container, false);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        item.setPlayIcon(Gravity.CENTER, true);
        // Passed as a weak reference, so the item's hold on the adapter does not by itself keep
        // the adapter reachable.
        item.setSourceListListener(new WeakReference<NewsListItem.SourceListListener>(this));
        item.setPadding(0, 0, 0, 0);
        item.setWideThumb(true);
        Article article = mCarouselItems.get(position);
        item.bind(mActivity, article);
        // Each page hides its own underline; the carousel layout adds a single shared underline
        // view instead.
        item.mRedUnderlineView.setVisibility(View.GONE);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is fetched before the superclass notifies, so getCount already returns the new
        // size when the pager asks for it.
        mCarouselItems = mRepository.findCarouselItems();
        super.notifyDataSetChanged();
    }

    @Override
    public List<Article> getListItems() {
        return mCarouselItems;
    }
}
