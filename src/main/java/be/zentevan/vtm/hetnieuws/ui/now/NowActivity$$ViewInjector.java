/*
 * Wires NowActivity's views: the base drawer activity's fields first, then the RecyclerView found
 * under now_recyclerview; reset clears them in the same order.
 */
package be.zentevan.vtm.hetnieuws.ui.now;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity$$ViewInjector;

import butterknife.ButterKnife;

public class NowActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, NowActivity target, Object source) {
        BaseDrawerActivity$$ViewInjector.inject(finder, target, source);

        View view;
        // No null check here, so a missing view just leaves the field null.
        view = finder.findById(source, R.id.now_recyclerview);
        target.mRecyclerView = (RecyclerView) view;
    }

    public static void reset(NowActivity target) {
        BaseDrawerActivity$$ViewInjector.reset(target);

        target.mRecyclerView = null;
    }
}
