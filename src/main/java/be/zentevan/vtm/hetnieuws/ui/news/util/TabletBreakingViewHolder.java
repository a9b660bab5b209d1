/*
 * Shows the breaking-news header of the tablet news overview in a bare FrameLayout that is
 * refilled on each bind. bindBreaking reads the current Breaking from BreakingManager and empties
 * the container. Only phases one and three get a layout. That layout is added, views are
 * re-injected from it, and then filled: the title for phase one, a marquee ticker for phase three.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.data.breaking.Breaking;
import be.zentevan.vtm.hetnieuws.core.data.breaking.BreakingManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

/**
 * Header on top of tablet news overview, the only item in an adapter with one ViewType
 */
public class TabletBreakingViewHolder extends RecyclerView.ViewHolder
{
  @Optional
  @InjectView(R.id.breaking_title)
  TextView mTxtTitle;

  @Optional
  @InjectView(R.id.breaking_ticker_text)
  TextView mTxtTicker;

  @Optional
  @InjectView(R.id.breaking_ticker_text_2)
  TextView mTxtTicker2;

  private final Activity mContext;

  ViewGroup mContainer;

  /**
   * Taken from the manager's shared instance when the holder is built; every bind reads the
   * current Breaking through it.
   */
  private final BreakingManager mBreakingManager = BreakingManager.getInstance();


  private TabletBreakingViewHolder(Activity context, ViewGroup itemView)
  {
    super(itemView);
    mContext = context;
    mContainer = itemView;
  }

  public static TabletBreakingViewHolder newInstance(Activity activity, ViewGroup container)
  {
    // The holder's root is a FrameLayout built in code, matching the parent's width and wrapping
    // its content, so each bind can swap the phase layout inside it.
    ViewGroup view = new FrameLayout(activity);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    return new TabletBreakingViewHolder(activity, view);
  }


  /**
   * Unlike other holders, ViewHolder keeps the ViewGroup. As the views in the different phases are quite different, each time
   * a breaking call is made, the ViewHolder will remove all views, and inflate the needed view for the active phase
   */
  public View getContainer()
  {
    return mContainer;
  }


  public void bindBreaking()
  {
    LayoutInflater inflater = LayoutInflater.from(mContext);

    View view = null;
    // Clearing happens before the phase switch, so for phase two, 4, 5 or any unlisted phase the
    // header ends up empty.
    mContainer.removeAllViews();

    Breaking breaking = mBreakingManager.getBreaking();

    switch(breaking.getPhase())
    {
      case Breaking.PHASE_ONE:
        view = inflater.inflate(R.layout.breaking_item_phase_1, mContainer, false);
        break;
      case Breaking.PHASE_TWO:
        break;
      case Breaking.PHASE_THREE:
        view = inflater.inflate(R.layout.breaking_item_ticker, mContainer, false);
        break;
      case 4:
        break;
      case 5:
        break;
    }

    if(view != null)
    {
      mContainer.addView(view);
      // Injecting again after each inflate points the fields at views of the new layout. Since all
      // three are @Optional, fields whose ids are absent from this layout become null.
      ButterKnife.inject(this, mContainer);

      switch(mBreakingManager.getBreaking().getPhase())
      {
        case Breaking.PHASE_ONE:
          bindPhaseOne(breaking);
          break;
        case Breaking.PHASE_TWO:
          break;
        case Breaking.PHASE_THREE:
          bindPhaseThree(breaking);
          break;
        case 4:
          break;
        case 5:
          break;
      }
    }
  }


  private void bindPhaseThree(Breaking breaking)
  {
    String[] ticker = breaking.getTicker();

    // Joins the ticker entries ten times over with a spaced dash separator. For {"A","B"} this
    // gives "A - B - A - B ..." with 20 entries, and an empty array gives "". The separator is
    // skipped while the string is still empty.
    String tickerString = "";
    int repeat = 10;
    for(int r = 0; r < repeat; r++)
    {
      for(String s : ticker)
      {
        if(tickerString.length() > 0)
        {
          tickerString += "     -     ";
        }

        tickerString += s;
      }
    }

    mTxtTicker.setText(tickerString);
    // A TextView marquee only scrolls while the view is selected or focused, so selecting it
    // starts the ticker if the layout sets marquee ellipsizing.
    mTxtTicker.setSelected(true);
  }


  public void bindPhaseOne(Breaking breaking)
  {
    // Needs mTxtTitle injected from the phase one layout first; bindBreaking ensures this before
    // calling it.
    mTxtTitle.setText(breaking.getTitle());
  }
}
