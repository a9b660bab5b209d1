// Stand-in for com.branovex.android.views.SubtitlesViewComponent (a player view component holding the subtitle view): only the members that the first-commit files call or implement.
package com.branovex.android.views;

import android.view.View;

import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerViewComponent;

public abstract class SubtitlesViewComponent<V extends View> implements PlayerViewComponent {
    private V view;

    public abstract Class id();

    protected abstract int getViewId();

    protected abstract V createView(PlayerView playerView);

    protected abstract void attachView(PlayerView playerView, V view);

    public abstract int getViewElevation();

    public abstract void setSubtitlesMargins(int left, int top, int right, int bottom);

    /** Makes the view under its id and attaches it to the player view. */
    public V install(PlayerView playerView) {
        view = createView(playerView);
        if (view != null) {
            view.setId(getViewId());
            attachView(playerView, view);
        }
        return view;
    }
}
