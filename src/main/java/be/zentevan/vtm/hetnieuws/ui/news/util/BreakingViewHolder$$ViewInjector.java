/*
 * Looks up the breaking-news views inside source by resource id and stores them in the holder's
 * five fields; reset clears the same fields. An id absent from the current phase layout leaves its
 * field null, which matches the holder marking every view field optional.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.now.NowListItem;

import butterknife.ButterKnife;

public class BreakingViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, BreakingViewHolder target, Object source) {
        target.mTxtTitle = (TextView) finder.findById(source, R.id.breaking_title);
        target.mNewsListItem = (NewsListItem) finder.findById(source, R.id.news_listitem);
        target.mNowListItem = (NowListItem) finder.findById(source, R.id.now_listitem);
        target.mTxtTicker = (TextView) finder.findById(source, R.id.breaking_ticker_text);
        target.mTxtTicker2 = (TextView) finder.findById(source, R.id.breaking_ticker_text_2);
    }

    /**
     * Drops the view references so the holder keeps nothing from a layout that has been removed.
     */
    public static void reset(BreakingViewHolder target) {
        target.mTxtTitle = null;
        target.mNewsListItem = null;
        target.mNowListItem = null;
        target.mTxtTicker = null;
        target.mTxtTicker2 = null;
    }
}
