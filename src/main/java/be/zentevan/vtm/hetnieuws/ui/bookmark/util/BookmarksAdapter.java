/*
 * Loads bookmarks and groups their articles into day sections for the bookmarks list. loadData
 * reads all bookmarks newest first on a new thread. It looks up each article and builds parallel
 * title and article lists, which it passes to setData. setItems tags every item with the bookmarks
 * detail type, refreshes the list and tells BookmarksActivity to update its empty message.
 */
package be.zentevan.vtm.hetnieuws.ui.bookmark.util;

import android.app.Activity;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;
import be.zentevan.vtm.hetnieuws.core.entity.BookmarkItem;
import be.zentevan.vtm.hetnieuws.core.repository.BookmarkItemRepository;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;
import be.zentevan.vtm.hetnieuws.ui.bookmark.BookmarksActivity;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class BookmarksAdapter extends BaseListAdapter {

    private final BookmarkItemRepository mBookmarksRepository;

    public BookmarksAdapter(Activity activity) {
        super(activity);
        mBookmarksRepository = (BookmarkItemRepository) DatabaseManager.getInstance(activity).getRepository(BookmarkItem.class);
    }

    @Override
    public void parseData(@NonNull Vector data) {
        // Not implemented.
    }

    @Override
    public void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sorting newest first keeps bookmarks of the same day next to each other, which
                // the single lastDate comparison below depends on.
                Vector<BookmarkItem> bookmarks = mBookmarksRepository.findAll(OrderBy.create("bookmarkedDate", Order.DESC));
                List<List<Article>> newsList = new ArrayList<>();
                List<String> titleList = new ArrayList<>();
                List<Article> subList = new ArrayList<>();

                // lastDate begins at -1 so the first article opens a new section.
                int date, lastDate = -1;
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd LLLL", new Locale("nl"));

                for (int i = 0; i < bookmarks.size(); i++) {
                    BookmarkItem bookmarkItem = bookmarks.get(i);
                    Article article = mArticleRepository.findById(bookmarkItem.getItemId());
                    // Bookmarks whose article is no longer in the repository are skipped.
                    if (article != null) {
                        long timestamp = bookmarkItem.getBookmarkedDate().getValue();
                        date = daysBetween(new Date(timestamp), new Date(System.currentTimeMillis()));
                        // An example: bookmarks at day counts 0, 0 and 2 give titles [today
                        // string, formatted date] and lists [[a, b], [c]]. subList is already held
                        // in newsList, so appending to it extends the current section.
                        if (lastDate == date) {
                            subList.add(article);
                        } else {
                            lastDate = date;
                            subList = new ArrayList<>();
                            subList.add(article);
                            String dateTitle;
                            // A day count of 0 gets the localized "today" label. Any other count
                            // gets a Dutch weekday, day and month.
                            if (date == 0) {
                                dateTitle = mActivity.getString(R.string.news_section_today);
                            } else {
                                dateTitle = sdf.format(new Date(timestamp));
                            }
                            titleList.add(dateTitle);
                            newsList.add(subList);
                        }
                    }
                }
                // Clear the "new items" container as we get fresh data.
                mNewItemInfos = new ArrayList<>();

                setData(titleList, newsList);
            }
        }).start();
    }

    @Override
    public void setItems(List newsItemsList) {
        // Every item gets the bookmarks detail type before the base class stores it.
        for (Object obj : newsItemsList) {
            ((ItemInfo) obj).setDetailType(NavigationHelper.TYPE_BOOKMARKS);
        }
        super.setItems(newsItemsList);
        notifyDataSetChanged();

        // Notify activity the list has been updated, so it can check if a message has to be displayed.
        if(mActivity instanceof BookmarksActivity){
            ((BookmarksActivity)mActivity).onListUpdated();
        }
    }
}
