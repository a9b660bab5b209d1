/*
 * Navigation drawer built as a RecyclerView with one header row and rows that each open an
 * activity. onCreate reads every row position and the row count from integer resources.
 * onCreateView then creates the adapter, which maps each position to a title, an icon and a target
 * activity. The host activity marks its own row through setSelectedItem and receives the intent
 * for a tapped row through DrawerListener. setSelectedItem and onDrawerOpened both use mAdapter,
 * which is only set in onCreateView, so they must be called after the view exists.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntegerRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.data.settings.PreferenceManager;
import be.zentevan.vtm.hetnieuws.ui.bookmark.BookmarksActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.news.util.HeaderViewHolder;
import be.zentevan.vtm.hetnieuws.ui.now.NowActivity;
import be.zentevan.vtm.hetnieuws.ui.send4040.Form4040Activity;
import be.zentevan.vtm.hetnieuws.ui.video.EpisodesActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class DrawerFragment extends BaseFragment {

  /**
   * View type codes: getItemViewType returns them and onCreateViewHolder checks them.
   */
  private static final int TYPE_HEADER = 0;
  private static final int TYPE_ITEM = 1;
  /**
   * Row indices come from resources, and the adapter tests a position against them in a fixed
   * order. If two resources hold the same value, the earlier branch wins.
   */
  public int mPosHeader;
  public int mPosNews;
  public int mPosNow;
  public int mPosEpisodes;
  public int mPosReadlist;
  public int mPos4040;
  /**
   * Row count the adapter reports, also read from resources.
   */
  public int mCount;
  private DrawerListener mDrawerListener;
  public DrawerRecyclerAdapter mAdapter;
  @InjectView(R.id.core_drawer_recyclerview)
  RecyclerView mRecyclerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These are read before the view exists, so the positions are ready by the time the adapter
    // first binds.
    mPosHeader = getInt(R.integer.pos_header);
    mPosNews = getInt(R.integer.pos_news);
    mPosNow = getInt(R.integer.pos_now);
    mPosReadlist = getInt(R.integer.pos_readlist);
    mPosEpisodes = getInt(R.integer.pos_episodes);
    mPos4040 = getInt(R.integer.pos_4040);
    mCount = getInt(R.integer.drawer_count);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.core_drawer, container, false);
    ButterKnife.inject(this, view);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mAdapter = new DrawerRecyclerAdapter();
    mRecyclerView.setAdapter(mAdapter);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public int getInt(@IntegerRes int id) {
    return getResources().getInteger(id);
  }

  public void setDrawerListener(DrawerListener drawerListener) {
    mDrawerListener = drawerListener;
  }

  /**
   * isInstance also matches subclasses. An activity of none of these classes leaves the current
   * selection as it is.
   */
  public void setSelectedItem(BaseDrawerActivity activity) {
    if (NewsActivity.class.isInstance(activity)) {
      mAdapter.selectItem(mPosNews);
    } else if(BookmarksActivity.class.isInstance(activity)) {
      mAdapter.selectItem(mPosReadlist);
    } else if(EpisodesActivity.class.isInstance(activity)) {
      mAdapter.selectItem(mPosEpisodes);
    } else if(Form4040Activity.class.isInstance(activity)) {
      mAdapter.selectItem(mPos4040);
    } else if(NowActivity.class.isInstance(activity)) {
      mAdapter.selectItem(mPosNow);
    }
  }

  public void onDrawerOpened() {
    // Rebinding the episodes row re-reads the live flag, so each opening of the drawer shows
    // either the live icon or the plain TV icon.
    mAdapter.notifyItemChanged(mPosEpisodes);
  }

  public void onDrawerClosed() {

  }

  class DrawerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * -1 means no row is selected yet, so selectItem has no previous row to refresh.
     */
    private int mSelectedItem = -1;

    public DrawerRecyclerAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Only the header position gets a HeaderViewHolder; every other position inflates a list
      // row.
      if (viewType == TYPE_HEADER) {
        return HeaderViewHolder.newInstance(getActivity(), parent);
      }

      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_drawer_listitem, parent, false);
      return new DrawerItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof DrawerItemViewHolder) {
        DrawerItemViewHolder itemHolder = (DrawerItemViewHolder) holder;
        if (position == mPosNews) {
          itemHolder.title.setText(R.string.menu_news);
          itemHolder.icon.setImageResource(R.drawable.ico_vandaag_selector);
        } else if (position == mPosReadlist) {
          itemHolder.title.setText(R.string.menu_bookmarks);
          itemHolder.icon.setImageResource(R.drawable.ico_readlist_selector);
        } else if (position == mPosEpisodes) {
          itemHolder.title.setText(R.string.menu_episodes);
          if (PreferenceManager.getInstance(getActivity()).isNewsLive()) {
            itemHolder.icon.setImageResource(R.drawable.ico_tv_live_selector);
          } else {
            itemHolder.icon.setImageResource(R.drawable.ico_tv_selector);
          }
        } else if (position == mPos4040) {
          itemHolder.title.setText(R.string.menu_4040);
          itemHolder.icon.setImageResource(R.drawable.ico_4040_selector);
        } else if (position == mPosNow) {
          itemHolder.title.setText(R.string.menu_now);
          itemHolder.icon.setImageResource(R.drawable.ico_nu_selector);
        }
        // Selection is recomputed on every bind, so a row changes its look only when it is rebound
        // through notifyItemChanged.
        itemHolder.title.setSelected(mSelectedItem == position);
        itemHolder.icon.setSelected(mSelectedItem == position);

      } else {
        // The header's height is set from a dimension resource each time it is bound.
        if (position == mPosHeader) {
          View container = ((HeaderViewHolder) holder).getContainer();
          ViewGroup.LayoutParams mParams = container.getLayoutParams();
          mParams.height = getResources().getDimensionPixelSize(R.dimen.drawer_header_height);
          container.setLayoutParams(mParams);
        }
      }

    }

    @Override
    public int getItemViewType(int position) {

      if (position == mPosHeader) {
        return TYPE_HEADER;
      }

      return TYPE_ITEM;
    }

    /**
     * Returns null for the selected row, so tapping the current screen opens nothing. For example,
     * with mSelectedItem 1 and mPosNews 1, getIntent(ctx, 1) gives null, while the read-list
     * position gives a BookmarksActivity intent. The header and any unmatched position also give
     * null.
     */
    public Intent getIntent(Context context, int position) {
      Intent i = null;
      if (mSelectedItem != position) {
        if (position == mPosNews) {
          i = new Intent(context, NewsActivity.class);
        } else if (position == mPosReadlist) {
          i = new Intent(context, BookmarksActivity.class);
        } else if (position == mPosEpisodes) {
          i = new Intent(context, EpisodesActivity.class);
        } else if (position == mPos4040) {
          i = new Intent(context, Form4040Activity.class);
        } else if (position == mPosNow) {
          i = new Intent(context, NowActivity.class);
        }
      }
      return i;
    }

    @Override
    public int getItemCount() {
      return mCount;
    }

    public void selectItem(int position) {
      if (mSelectedItem != -1) {
        // refresh the previously selected item so it loses its selected state
        notifyItemChanged(mSelectedItem);
      }

      // The field is updated before the notify so that the rebind of the new row sees it as
      // selected.
      mSelectedItem = position;
      notifyItemChanged(position);

    }

    class DrawerItemViewHolder extends RecyclerView.ViewHolder {
      @InjectView(R.id.core_drawer_item_icon)
      ImageView icon;
      @InjectView(R.id.core_drawer_item_title)
      TextView title;

      public DrawerItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            FragmentActivity activity = getActivity();
            // getPosition is read at click time, so a recycled holder routes by the row it
            // currently shows.
            Intent intent = getIntent(activity, getPosition());
            // The click is ignored unless an activity is attached, a listener is set and the row
            // has an intent.
            if (activity != null && mDrawerListener != null && intent != null) {
              mDrawerListener.onDrawerItemSelected(intent);
            }
          }
        });
      }
    }
  }

  /**
   * Callback that receives the intent for a tapped row; the host decides how to start it.
   */
  interface DrawerListener {
    void onDrawerItemSelected(Intent intent);
  }
}
