/*
 * Loads the articles of one category and groups them into day sections for the news list. loadData
 * sends a NewsRequest carrying the category id through the injected ArticleService and observes
 * the result on the main thread. Each emitted list goes to parseData(List). That method splits
 * runs of articles with the same day offset into sections, titles each one, and hands titles and
 * sections to BaseListAdapter.setData.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;
import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;

import co.selrania.android.medi.tv.model.article.ArticleRequest;
import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.database.entity.Article;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class NewsAdapter extends BaseListAdapter
{
  @Inject
  ArticleService mArticleService;

  private final String mCategoryId;

  public NewsAdapter(Activity activity, String categoryId)
  {
    super(activity);

    // Injection fills mArticleService, which loadData dereferences, so it has to happen here
    // before any load.
    ApplicationController.from(activity).inject(this);
    mCategoryId = categoryId;
  }


  /**
   * Overrides the Vector hook with an empty body; article data arrives through the List overload
   * below instead.
   */
  @Override
  public void parseData(@NonNull Vector vector)
  {
    //empty
  }

  @Override
  public void loadData()
  {
    final ArticleRequest request = new NewsRequest();
    request.category = mCategoryId;

    mArticleService.getArticlesList(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<Article>>()
            {
              @Override
              public void onCompleted()
              {

              }

              @Override
              public void onError(Throwable e)
              {

              }

              @Override
              public void onNext(List<Article> articles)
              {
                // The argument's static type is List<Article>, so this call resolves to
                // parseData(List), not to the empty Vector overload.
                parseData(articles);
              }
            });
  }


  public void parseData(@NonNull List<Article> articles)
  {
    ArrayList<String> sectionTitles = new ArrayList<>();
    ArrayList<List<Article>> sectionData = new ArrayList<>();

    List<Article> sectionItems = new ArrayList<>();
    Locale dutch = new Locale("nl");
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd LLLL", dutch);

    // Holds the day offset of the current section. Starting at -1 makes the first article open a
    // section unless its own offset is also -1.
    int days = -1;

    for(int i = 0, l = articles.size(); i < l; i++)
    {
      Article article = articles.get(i);

      // Treats created_timestamp as seconds; the long literal 1000l keeps the product in long
      // range, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms.
      long timestamp = article.created_timestamp * 1000l;

      int tDays = daysBetween(new Date(timestamp), new Date(System.currentTimeMillis()));

      // Only neighbouring articles share a section, so an unsorted list can yield several sections
      // with the same day.
      if(days == tDays)
      {
        sectionItems.add(article);
      }
      else
      {
        sectionItems = new ArrayList<>();
        sectionItems.add(article);

        String title;

        // An offset of 0 gets the localized "today" string; any other day is formatted as Dutch
        // weekday, day number and month name.
        if(tDays == 0)
        {
          title = mActivity.getString(R.string.news_section_today);
        }
        else
        {
          title = sdf.format(new Date(timestamp));
        }

        // The new list is added before the following articles of that day are appended, which then
        // fill it in place through sectionItems.
        sectionData.add(sectionItems);
        sectionTitles.add(title);

        days = tDays;
      }
    }

    mNewItemInfos = new ArrayList<>();
    setData(sectionTitles, sectionData);
  }


  @Override
  protected void setData(List<String> titles, List<List<Article>> data)
  {
    super.setData(titles, data);
  }
}
