// Stand-in for com.branovex.android.player.PlayerView (the player SDK's video view): only the members that the first-commit files and the player wrapper call.
package com.branovex.android.player;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A frame holding a surface view; hands the surface to the controller it is given. */
public class PlayerView extends FrameLayout implements IPlayerView {
    private final SurfaceView surfaceView;
    private PlayerController playerController;
    private int scalingMode;
    private float aspectRatio;

    public PlayerView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getRootView() {
        return this;
    }

    @Override
    public void prepareSurface() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeSurface() {
        surfaceView.setVisibility(View.GONE);
    }

    public void setSurfaceVisibility(boolean visible) {
        surfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setScalingMode(int scalingMode) {
        this.scalingMode = scalingMode;
    }

    private void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    @Override
    public void setPlayerController(PlayerController controller) {
        if (playerController == controller) {
            return;
        }
        this.playerController = controller;
        if (controller != null) {
            controller.setPlayerView(this);
        }
    }

    @Override
    public PlayerController tryPlayerController() {
        return playerController;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
