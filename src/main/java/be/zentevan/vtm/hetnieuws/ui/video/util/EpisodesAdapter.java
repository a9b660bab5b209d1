/*
 * Builds the episodes list. loadData fetches long-form articles, and parseData turns them into
 * rows: a wide lede row, rows of VTM NIEUWS articles, then a header and article rows for each
 * other program. Each section is capped unless expanded, and a load-more row follows when articles
 * remain. Tapping load-more records that section's title and reloads everything, so the rebuilt
 * list shows that section in full. Binding also rewrites the titles of two programs to include the
 * date and the nearest broadcast slot.
 */
package be.zentevan.vtm.hetnieuws.ui.video.util;

import android.app.Activity;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;
import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.news.util.ItemRowViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.LoadMoreViewHolder;

import co.selrania.android.medi.tv.model.article.ArticleRequest;
import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@SuppressWarnings("UnusedDeclaration")
public class EpisodesAdapter extends BaseListAdapter {

  public static final String VTM_NIEUWS = "VTM NIEUWS";
  @Inject ArticleService mArticleService;

  /**
   * Section titles the user expanded through load-more; the list is never cleared, so expansions
   * last as long as this adapter.
   */
  private List<String> mShowAllPrograms = new ArrayList<>();

  public EpisodesAdapter(Activity context) {
    super(context);
    mDetailType = NavigationHelper.TYPE_VIDEO;

    // loadData runs from the constructor, so mArticleService must already be injected by the time
    // super(context) returns.
    loadData();
  }

  @Override public void loadData() {
    NewsRequest request = new NewsRequest();
    request.type = ArticleRequest.Type.LONGFORM;
    request.withApi = true;

    // Results arrive on the main thread, where parseData changes the adapter; errors are only
    // logged and reported, and the current rows stay in place.
    mArticleService.getArticlesList(request)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<List<Article>>() {
        @Override public void onCompleted() {
        }

        @Override public void onError(Throwable e) {
          e.printStackTrace();
          ServiceProvider.get(CrashLoggingService.class).logException(e);
        }

        @Override public void onNext(List<Article> articles) {
          parseData(articles);
        }
      });
  }

  @Override public void parseData(@NonNull Vector vector) {
    //do nothing for now
  }

  private void parseData(@NonNull List<Article> model) {

    // get new broadcasty and make sure it is also added to the view
    NewsRequest localRequest = new NewsRequest();
    localRequest.properties = new String[] { "live", "broadcasting" };
    localRequest.limit = 1;
    // A stored article marked live and broadcasting becomes the lede ahead of any VTM NIEUWS
    // article; only the first row of the cursor is read.
    Cursor cursor = mArticleRepository.getItems(localRequest);
    Article ledeItem = null;
    if (cursor.moveToFirst()) {
      ledeItem = mArticleRepository.getObjectFromCursor(cursor);
    }
    cursor.close();

    // group by program
    Map<String, List<Article>> groupedAndSorted = new HashMap<>();
    for (Article article : model) {
      if (article.program.get() == null) {
        continue;
      }
      String program = article.program.get().title;

      List<Article> list = groupedAndSorted.get(program);
      if (list == null) {
        list = new ArrayList<>();
      }
      list.add(article);
      groupedAndSorted.put(program, list);
    }

    //sort VTM NIEWS to top and add lede item
    List<Article> vtmNieuwsArticles = groupedAndSorted.remove(VTM_NIEUWS);

    // Without a live item, the first VTM NIEUWS article is taken out and used as the lede.
    if (ledeItem == null && vtmNieuwsArticles != null && vtmNieuwsArticles.size() > 0) {
      ledeItem = vtmNieuwsArticles.remove(0);
    }

    int mColumnCount = mActivity.getResources().getInteger(R.integer.news_column_count);

    mNewItemInfos = new ArrayList<>();

    // add hightlighted lede items
    if (ledeItem != null) {
      List<Article> subItems = new ArrayList<>();
      subItems.add(ledeItem);

      // The lede row takes at most column count minus 2 extra VTM NIEUWS articles, so with 3
      // columns it holds the lede plus one more.
      for (int i = 0; i < mColumnCount - 2 && vtmNieuwsArticles != null
        && vtmNieuwsArticles.size() > 0; i++) {
        Article item = vtmNieuwsArticles.remove(0);
        subItems.add(item);
      }

      ItemInfo itemInfo = new ItemInfo(0, subItems);
      itemInfo.setWideItemRow(true);
      itemInfo.setShowPadding(mActivity.getResources().getBoolean(R.bool.isTablet));
      mNewItemInfos.add(itemInfo);
    }
    // add vtm nieuws

    for (int i = 0; vtmNieuwsArticles != null
      && vtmNieuwsArticles.size() > 0 && (i < 1
      || mShowAllPrograms.contains(VTM_NIEUWS)); i++) {
      // While collapsed, VTM NIEUWS gets one row of up to column count articles; once expanded,
      // rows continue until the list is empty.
      List<Article> subItems = new ArrayList<>();
      for (int j = 0; j < mColumnCount && vtmNieuwsArticles.size() > 0; j++) {
        Article item = vtmNieuwsArticles.remove(0);
        subItems.add(item);
      }
      mNewItemInfos.add(new ItemInfo(mNewItemInfos.size(), subItems));
    }

    // With 3 columns and six VTM NIEUWS articles, none of them live, article 1 is the lede and
    // shares its row with article 2. One collapsed row holds articles 3 to 5, and article 6 is
    // left over, so this load-more row is added.
    if (vtmNieuwsArticles != null && vtmNieuwsArticles.size() > 0) {

      ItemInfo itemInfo =
        new ItemInfo(mNewItemInfos.size(), TYPE_LOAD_MORE, VTM_NIEUWS);
      mNewItemInfos.add(itemInfo);
    }

    for (String key : groupedAndSorted.keySet()) {
      List<Article> items = groupedAndSorted.get(key);
      if (items.size() > 0) {
        // Header row that carries the program title; load-more rows carry the same title, which is
        // how a click finds the section to expand.
        ItemInfo programItemInfo = new ItemInfo(mNewItemInfos.size(), key);
        mNewItemInfos.add(programItemInfo);
        // Two rows per program while collapsed: 7 articles in 3 columns give rows of 3 and 3 plus
        // a load-more row. Once expanded, a third row holds the last article and no load-more row
        // follows.
        for (int i = 0; items.size() > 0 && (i < 2 || mShowAllPrograms.contains(key)); i++) {
          List<Article> subItems = new ArrayList<>();
          for (int j = 0; j < mColumnCount && items.size() > 0; j++) {
            Article item = items.remove(0);
            subItems.add(item);
          }
          mNewItemInfos.add(new ItemInfo(mNewItemInfos.size(), subItems));
        }
        if (items.size() > 0) {
          ItemInfo loadItemInfo =
            new ItemInfo(mNewItemInfos.size(), TYPE_LOAD_MORE, key);
          mNewItemInfos.add(loadItemInfo);
        }
      }
    }

    mItemInfos = mNewItemInfos;

    //SET META LIST
    setRawListdata(Collections.singletonList(model));

    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
    super.onBindViewHolder(holder, i);

    if (holder instanceof LoadMoreViewHolder) {
      ((LoadMoreViewHolder) holder).mBtnLoadMore.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            // The position is read when the click happens, so the row's title names the section to
            // expand even if rows have moved.
            ItemInfo itemInfo = mItemInfos.get(holder.getAdapterPosition());
            mShowAllPrograms.add(itemInfo.title);
            loadData();
          }
        });
    } else if (holder instanceof ItemRowViewHolder) {
      ViewGroup articlesContainer =
        (ViewGroup) ((ItemRowViewHolder) holder).itemView.findViewById(R.id.news_listitem_container);
      for (int index = 0; index < articlesContainer.getChildCount(); index++) {
        NewsListItem listItem = (NewsListItem) articlesContainer.getChildAt(index);
        Article item = listItem.getItem();

        // Only these two program ids get their titles rewritten; other rows keep the text set by
        // the base binding.
        if (TextUtils.equals(item.program_id, "183513") || TextUtils.equals(
          item.program_id, "221282")) {
          // find best fitting slot

          Calendar cal = Calendar.getInstance();
          // airdate_timestamp is in seconds, and the hour of day uses the device's default time
          // zone.
          cal.setTimeInMillis(item.airdate_timestamp * 1000L);
          float hours = (float) cal.get(Calendar.HOUR_OF_DAY) + ((float) cal
            .get(Calendar.MINUTE) / 60F);
          float diff13u = Math.abs(13F - hours);
          float diff17u45 = Math.abs(17F + 3F / 4F - hours);
          float diff19u = Math.abs(19F - hours);

          String time;
          // Picks the slot nearest the air time. A broadcast at 18:20 gives 18.33 hours, which is
          // 0.58 from 17.75, 0.67 from 19 and 5.33 from 13, so the slot is 17u45.
          if (diff13u < diff17u45 && diff13u < diff19u) {
            time = "13u";
          } else if (diff17u45 < diff13u && diff17u45 < diff19u) {
            time = "17u45";
          } else {
            time = "19u";
          }

          // combine program with day of week
          SimpleDateFormat sdf = new SimpleDateFormat(" EE. dd/MM ", new Locale("nl"));
          // The title becomes the program title, then the abbreviated Dutch weekday with a period
          // and the day/month in upper case, then the slot label.
          String episodeName = item.program.get().title + sdf.format(cal.getTime()).toUpperCase() + time;

          listItem.mTxtTitle.setText(episodeName);
          listItem.mTxtGlassboxTitle.setText(episodeName);
        }
      }
    }
  }
}
