package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.selrania.android.medi.tv.model.database.entity.Article;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Viewholder for a row of news items. Based on number of columns and size rows in ItemInfo object, the ViewHolder will
 * either recycle the previously bound views or create new ones (e.g. full row item versus tiles row)
 */
public class ItemRowViewHolder extends RecyclerView.ViewHolder
{
  /**
   * Views are looked up once in the constructor and reused for every later bind.
   */
  @InjectView(R.id.news_listitem_container)
  LinearLayout mLayout;

  private final Activity mActivity;
  private final int mColumnCount;
  private WeakReference<NewsListItem.SourceListListener> mListener;
  @NavigationHelper.DetailType
  private int mDetailType;


  public static ItemRowViewHolder newInstance(Activity activity, ViewGroup parent, NewsListItem.SourceListListener listener)
  {
    View view = LayoutInflater.from(activity).inflate(R.layout.news_item_row, parent, false);
    return new ItemRowViewHolder(view, activity, listener);
  }


  public ItemRowViewHolder(View itemView, Activity activity, NewsListItem.SourceListListener listener)
  {
    super(itemView);

    // The listener is held weakly so a recycled row does not keep it alive. The same reference is
    // handed to every child item.
    mListener = new WeakReference<>(listener);

    mActivity = activity;
    ButterKnife.inject(this, itemView);

    // The column count comes from resources, so it can differ per configuration. Because the
    // weight sum equals the column count, a child with weight 1 fills exactly one column.
    mColumnCount = mActivity.getResources().getInteger(R.integer.news_column_count);
    mLayout.setWeightSum(mColumnCount);
  }


  /**
   * - Bind info from the ItemInfo object to the NewsListItem
   * - Determine if the row should be modeled as a wide item (= article list item)
   * - Based on the number of columns defined for the row and its kind (wide item or tiled item), the LinearLayout will
   * either be fully recycled, will remove children and recreate the right number, or will create the views in the first place
   */
  public void bind(BaseListAdapter.ItemInfo info)
  {
    mDetailType = info.getDetailType();

    List<Article> items = info.getItems();
    LayoutInflater inflater = LayoutInflater.from(mActivity);

    int childCount = mLayout.getChildCount();
    // A wide item takes two columns, so a wide row needs one child fewer. With 3 columns, a wide
    // row has 2 children (weights 2 + 1 = 3) and a tile row has 3; with one column it holds one.
    int expectedChildCount = info.isWideItemRow() ? Math.max(1, mColumnCount - 1) : mColumnCount;

    // Children are reused only when the count already matches. Any child whose index is past the
    // article list is hidden in configureListItem.
    if(childCount == expectedChildCount)
    {
      // Recycle views
      for(int i = 0; i < childCount; i++)
      {
        NewsListItem listItem = (NewsListItem) mLayout.getChildAt(i);
        configureListItem(info, items, i, listItem);
      }
    }
    else
    {
      // Remove previous children + recreate
      mLayout.removeAllViews();

      // This path creates one child per article rather than expectedChildCount. An empty list
      // leaves the row with no children.
      int itemCount = items.size();

      for(int i = 0; i < itemCount; i++)
      {
        // Create new view
        NewsListItem listItem = (NewsListItem) inflater.inflate(R.layout.news_listitem, mLayout, false);
        configureListItem(info, items, i, listItem);
        mLayout.addView(listItem);
      }
    }
  }


  public void configureListItem(BaseListAdapter.ItemInfo info, List<Article> items, int i, NewsListItem listItem)
  {
    // Only the first child of a wide row is drawn wide.
    boolean isWideItem = info.isWideItemRow() && i == 0;

    listItem.setDetailType(mDetailType);
    listItem.setWideThumb(isWideItem);
    listItem.setTheme(info.getTheme());
    listItem.setSourceListListener(mListener);

    if(isWideItem)
    {
      // Large item
      listItem.setPlayIcon(Gravity.CENTER, true);
    }
    else
    {
      // Small item
      listItem.setPlayIcon(Gravity.END | Gravity.TOP, false);
    }

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listItem.getLayoutParams();
    // Width 0 lets the weight alone decide each child's width.
    layoutParams.width = 0;

    if(isWideItem)
    {
      // 2 times wider item
      layoutParams.weight = 2;
    }
    else
    {
      // Evenly distribute remaining items
      layoutParams.weight = 1;
    }

    listItem.setLayoutParams(layoutParams);

    // Children past the article list become GONE. The weight sum stays fixed, so their share of
    // the row is left empty.
    if(i < items.size())
    {
      listItem.setVisibility(View.VISIBLE);
      listItem.bind(mActivity, items.get(i));
    }
    else
    {
      // Hide item
      listItem.setVisibility(View.GONE);
    }

    // The row padding is set again for every child, always to the same value.
    if(info.showPadding())
    {
      int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.news_listitem_padding);
      listItem.setPadding(padding, 0, padding, 0);
      mLayout.setPadding(padding, padding, padding, padding);
    }
    else
    {
      // No padding, items reach the edge of the row
      listItem.setPadding(0, 0, 0, 0);
      mLayout.setPadding(0, 0, 0, 0);
    }
  }
}
