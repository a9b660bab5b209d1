/*
 * Turns flings and finished drags into scrolls to a whole position when the layout manager
 * implements ISnappyLayoutManager; other managers keep the stock behaviour.
 */
package be.zentevan.vtm.hetnieuws.ui.now.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class SnappyRecyclerView extends RecyclerView
{
	public SnappyRecyclerView(Context context)
	{
		super(context);
	}

	public SnappyRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The manager maps the velocity to a target position; returning true reports the fling as
	 * handled, so no free fling runs.
	 */
	@Override
	public boolean fling(int velocityX, int velocityY)
	{
		final LayoutManager layout = getLayoutManager();
		if (layout instanceof ISnappyLayoutManager)
		{
			super.smoothScrollToPosition(((ISnappyLayoutManager) layout).getPositionForVelocity(velocityX, velocityY));
			return true;
		}
		return super.fling(velocityX, velocityY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// super runs first so the drag is processed; a release or cancel that leaves the view
		// idle, with no fling started, then snaps to the manager's fix position.
		final boolean ret = super.onTouchEvent(ev);
		final LayoutManager layout = getLayoutManager();
		if (layout instanceof ISnappyLayoutManager && (ev.getAction() == MotionEvent.ACTION_UP ||
				ev.getAction() == MotionEvent.ACTION_CANCEL)
				&& getScrollState() == SCROLL_STATE_IDLE) {
			smoothScrollToPosition(((ISnappyLayoutManager) layout).getFixScrollPos());
		}
		return ret;
	}
}
