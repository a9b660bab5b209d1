/*
 * Shows the current breaking-news state in a list row, choosing content from the phase reported by
 * BreakingManager and from phone versus tablet. bindBreaking stops any running ticker, empties the
 * FrameLayout container, inflates a phase layout and injects its views into the optional fields.
 * On a phone, phase one shows a title, phase two an article item, and phase three an article item
 * plus a ticker. A tablet shows only phases two and three, as a NowListItem. In phase three a
 * Handler reposts a runnable every ten seconds that slides the current ticker line out and the
 * next one in.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.data.breaking.Breaking;
import be.zentevan.vtm.hetnieuws.core.data.breaking.BreakingManager;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.now.NowListItem;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import javax.inject.Inject;

public class BreakingViewHolder extends RecyclerView.ViewHolder {

    @InjectView(R.id.breaking_title)
    @Optional
    TextView mTxtTitle;

    @InjectView(R.id.news_listitem)
    @Optional
    NewsListItem mNewsListItem;

    @InjectView(R.id.now_listitem)
    @Optional
    NowListItem mNowListItem;

    @InjectView(R.id.breaking_ticker_text)
    @Optional
    TextView mTxtTicker;

    @InjectView(R.id.breaking_ticker_text_2)
    @Optional
    TextView mTxtTicker2;

    @Inject
    ArticleRepository mArticleRepository;

    /**
     * The FrameLayout made by newInstance; it is the item view itself, and its children are
     * replaced on every bind.
     */
    ViewGroup mContainer;
    private final Activity mContext;
    private final BreakingManager mBreakingManager;
    /**
     * Milliseconds between ticker steps; each step's slide lasts TICKER_ANIMATION_DURATION, far
     * shorter than this gap.
     */
    private static final long TICKER_DELAY = 10000;

    private Handler mTicketHandler = new Handler();
    /**
     * Advances the ticker by one line. Line i goes in mTxtTicker and line i+1, wrapping, goes in
     * mTxtTicker2; the first then slides left by its own width while the second slides in from the
     * right. With three lines the pairs run 0/1, 1/2, 2/0. The runnable reschedules itself only
     * while the ticker is non-empty, so an emptied ticker ends the loop.
     */
    private Runnable mTicketRunnable = new Runnable() {
        @Override
        public void run() {
            Breaking breaking = mBreakingManager.getBreaking();
            String[] ticker = breaking.getTicker();

            if (ticker != null && ticker.length > 0) {
                // Resets before reading in case the ticker got shorter since the last step.
                if (mCurrentTickerIndex >= ticker.length) {
                    mCurrentTickerIndex = 0;
                }
                String txt = ticker[mCurrentTickerIndex++];
                // Wraps after the increment so the peeked next line never indexes past the end.
                if (mCurrentTickerIndex >= ticker.length) {
                    mCurrentTickerIndex = 0;
                }
                String nextText = ticker[mCurrentTickerIndex];
                mTxtTicker.setText(txt);
                mTxtTicker2.setText(nextText);
                mTxtTicker.setTranslationX(0);
                mTxtTicker2.setTranslationX(mTxtTicker2.getWidth());
                mTxtTicker.animate().translationX(-mTxtTicker.getWidth()).setDuration
                        (TICKER_ANIMATION_DURATION).start();
                mTxtTicker2.animate().translationX(0).setDuration(TICKER_ANIMATION_DURATION)
                        .start();
                mTicketHandler.postDelayed(this, TICKER_DELAY);
            }
        }
    };

    /**
     * Injection runs first so mArticleRepository is set before any bind; the view fields stay null
     * until a phase layout is inflated and injected.
     */
    private BreakingViewHolder(Activity context, ViewGroup container) {
        super(container);
        ApplicationController.from(context).inject(this);
        mContext = context;
        mContainer = container;
        mBreakingManager = BreakingManager.getInstance();
    }

    /**
     * parent is not used; the container spans the full width and wraps its content height.
     */
    public static BreakingViewHolder newInstance(Activity context, ViewGroup parent) {
        ViewGroup container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BreakingViewHolder(context, container);
    }

    public View getContainer() {
        return mContainer;
    }

    private static final long TICKER_ANIMATION_DURATION = 200;
    private int mCurrentTickerIndex;

    /**
     * Removing pending callbacks first keeps at most one ticker loop alive across rebinds.
     * Clearing the container drops the previous phase layout before the new one is added.
     */
    public void bindBreaking(boolean asPhone) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mTicketHandler.removeCallbacks(mTicketRunnable);
        mContainer.removeAllViews();

        Breaking breaking = mBreakingManager.getBreaking();
        if (asPhone) {
            bindPhone(inflater, breaking);
        } else {
            bindTablet(inflater, breaking);
        }
    }

    /**
     * Phase one inflates nothing on a tablet, so the row stays empty; an unknown phase returns
     * with the container already cleared. The second switch reads the phase from the manager again
     * rather than from the breaking argument.
     */
    public void bindTablet(LayoutInflater inflater, Breaking breaking) {
        View breakingItemLayout = null;
        switch (breaking.getPhase()) {
            case Breaking.PHASE_ONE:
                break;
            case Breaking.PHASE_TWO:
            case Breaking.PHASE_THREE:
                breakingItemLayout = inflater.inflate(R.layout.now_listitem, mContainer, false);
                break;
            default:
                return;
        }
        if (breakingItemLayout != null) {
            mContainer.addView(breakingItemLayout);
            // Injection runs after addView so ids in the new layout resolve against the container;
            // views absent from it leave their fields null.
            ButterKnife.inject(this, mContainer);

            switch (mBreakingManager.getBreaking().getPhase()) {
                case Breaking.PHASE_ONE:
                    break;
                case Breaking.PHASE_TWO:
                case Breaking.PHASE_THREE:
                    bindTabletPhaseTwo(breaking);
                    break;
            }
        }
    }

    /**
     * Each of the three phases has its own layout; any other phase returns with the container left
     * empty.
     */
    public void bindPhone(LayoutInflater inflater, Breaking breaking) {
        View breakingItemLayout = null;
        switch (breaking.getPhase()) {
            case Breaking.PHASE_ONE:
                breakingItemLayout = inflater.inflate(R.layout.breaking_item_phase_1, mContainer, false);
                break;
            case Breaking.PHASE_TWO:
                breakingItemLayout = inflater.inflate(R.layout.breaking_item_phase_2, mContainer, false);
                break;
            case Breaking.PHASE_THREE:
                breakingItemLayout = inflater.inflate(R.layout.breaking_item_phase_3, mContainer, false);
                break;
            default:
                return;
        }
        if (breakingItemLayout != null) {
            mContainer.addView(breakingItemLayout);
            // Rebinding all optional fields here means only the views of the current phase layout
            // are non-null afterwards.
            ButterKnife.inject(this, mContainer);

            switch (mBreakingManager.getBreaking().getPhase()) {
                case Breaking.PHASE_ONE:
                    bindPhaseOne(breaking);
                    break;
                case Breaking.PHASE_TWO:
                    bindPhaseTwo(breaking);
                    break;
                case Breaking.PHASE_THREE:
                    bindPhaseThree(breaking);
                    break;
            }
        }
    }

    public void bindPhaseThree(Breaking breaking) {
        bindPhaseTwo(breaking);

        mCurrentTickerIndex = 0;
        mTicketHandler.removeCallbacks(mTicketRunnable);
        mTicketHandler.postDelayed(mTicketRunnable, TICKER_DELAY);

        String[] ticker = mBreakingManager.getBreaking().getTicker();

        if (ticker != null && ticker.length > 0) {
            mTxtTicker.setTranslationX(0);
            mTxtTicker.setText(ticker[0]);
            mTxtTicker2.setText("");
        }
    }

    /**
     * Looks up the article when the breaking has an id. If it is found, the item shows the full
     * article with a centred play icon and a breaking title. Otherwise the item falls back to the
     * breaking's own title and image. Both paths force full width, content height, a wide
     * thumbnail and zero padding.
     */
    public void bindPhaseTwo(Breaking breaking) {
        Article article;

        String articleId = breaking.getArticleId();
        if (articleId == null) {
            article = null;
        } else {
            // Load the article
            article = mArticleRepository.findById(articleId);
        }

        if (article != null) {
            ViewGroup.LayoutParams layoutParams = mNewsListItem.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNewsListItem.setLayoutParams(layoutParams);
            mNewsListItem.setPlayIcon(Gravity.CENTER, true);
            mNewsListItem.setWideThumb(true);
            mNewsListItem.bind(mContext, article);
            mNewsListItem.setBreakingTitle();
            mNewsListItem.setPadding(0, 0, 0, 0);
        } else {
            ViewGroup.LayoutParams layoutParams = mNewsListItem.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNewsListItem.setLayoutParams(layoutParams);
            mNewsListItem.setWideThumb(true);
            mNewsListItem.setBreakingTitle(mContext, breaking.getTitle(), breaking.getImageUrl());
            mNewsListItem.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * A found article goes through bindInitial while the item has not been laid out yet, so its
     * height is 0. Once laid out, it goes through bind with the item's current x and right edge.
     * Without an article the breaking's title and image are shown instead.
     */
    public void bindTabletPhaseTwo(Breaking breaking) {
        Article article;

        String articleId = breaking.getArticleId();
        if (articleId == null) {
            article = null;
        } else {
            // Load the article
            article = mArticleRepository.findById(articleId);
        }

        if (article != null) {
            mNowListItem.setOrientation(LinearLayout.HORIZONTAL);
            if (mNowListItem.getHeight() == 0) {
                mNowListItem.bindInitial(mContext, article, 0);
            } else {
                mNowListItem.bind(mContext, article, 0, mNowListItem.getX(),
                        mNowListItem.getRight());
            }
            mNowListItem.setBreakingTitle();
        } else {
            mNowListItem.setOrientation(LinearLayout.HORIZONTAL);
            mNowListItem.setBreakingTitle(mContext, breaking.getTitle(), breaking.getImageUrl());
            mNowListItem.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Only the phase-one layout has the title view, so this must be called after that layout has
     * been injected.
     */
    public void bindPhaseOne(Breaking breaking) {
        mTxtTitle.setText(breaking.getTitle());
    }

}
