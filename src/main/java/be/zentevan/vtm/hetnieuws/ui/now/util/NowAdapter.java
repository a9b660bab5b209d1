/*
 * Feeds a RecyclerView of article items, optionally preceded by a breaking-news item in slot 0,
 * and drives its snapping, entry animation and per-item position binding. The constructor injects
 * services, registers on the event bus, routes the view's scroll callbacks into onScrolled and
 * onScrollStateChanged, and starts loadData. loadData fetches up to 15 articles on phones, or
 * carousel items from the local repository otherwise, and passes them to parseData on the main
 * thread. parseData swaps or merges the list and opens a short window in which newly bound items
 * slide in and touches are swallowed. Bus events switch the breaking slot on and off, and recycle
 * unregisters from the bus.
 */
package be.zentevan.vtm.hetnieuws.ui.now.util;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;
import be.zentevan.vtm.hetnieuws.core.data.adapter.SyncedBaseAdapter;
import be.zentevan.vtm.hetnieuws.core.data.breaking.Breaking;
import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;
import be.zentevan.vtm.hetnieuws.core.repository.TodayBlockItemRepository;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.news.util.BreakingViewHolder;
import be.zentevan.vtm.hetnieuws.ui.now.NowListItem;

import co.selrania.android.medi.tv.model.article.ArticleRequest;
import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.service.UsageService;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NowAdapter extends SyncedBaseAdapter implements NewsListItem.SourceListListener
{
	public static final int TYPE_NOW = 1;
	public static final int TYPE_BREAKING = 2;
	/**
	 * Serves both as the length of the entry-animation window opened by parseData and as how long
	 * touches stay blocked, in milliseconds.
	 */
	public static final int MAX_ANIMATION_START_DELAY = 750;

	@Inject
	ArticleService mArticleService;

	@Inject
	UsageService mUsageService;

	/**
	 * Read once from resources; it picks the data source in the constructor and decides which
	 * breaking phases are shown.
	 */
	private final boolean mIsPhone;
	private final RecyclerView mRecyclerView;
	private final Activity mActivity;
	private final LinearLayoutManager mLinearLayoutManager;
	private final int mOrientation;
	private final TodayBlockItemRepository mTodayBlockItemRepository;
	private Breaking mBreaking;
	/**
	 * Starts true so the first breaking holder is bound; cleared after each bind and set again by
	 * every bus event.
	 */
	private boolean mBreakingChanged = true;
	/**
	 * Starts at -1 so the first vertical onScrolled counts a hit for whatever item is on top.
	 */
	private int mPreviousFirstVisibileItem = -1;
	private boolean mScrollingDown;
	/**
	 * Makes a snap run once per SETTLING phase; reset on DRAGGING and IDLE.
	 */
	private boolean mStartedSettling = false;
	private int mScrollOfset;
	/**
	 * 0 means no window opened yet, -1 means disabled by disableInitialAnimation, and any other
	 * value is the time in ms until which bound items animate in.
	 */
	private long mAnimationEndTime;

	/**
	 * recyclerView must already have a LinearLayoutManager, since it is cast and its orientation
	 * read once here; a later change of manager or orientation is not picked up.
	 */
	public NowAdapter(RecyclerView recyclerView, Activity activity)
	{
		// Injection has to come first because loadData, called at the end, uses mArticleService.
		ApplicationController.from(activity).inject(this);
		this.mRecyclerView = recyclerView;
		mActivity = activity;
		mIsPhone = activity.getResources().getBoolean(R.bool.isPhone);
		mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		mOrientation = mLinearLayoutManager.getOrientation();
		mTodayBlockItemRepository = (TodayBlockItemRepository) DatabaseManager.getInstance(activity).getRepository(TodayBlockItem.class);
		BusProvider.getInstance().register(this);
		// Replaces any scroll listener the view had and forwards both callbacks to this adapter.
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				NowAdapter.this.onScrolled(recyclerView, dx, dy);
			}

			@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				NowAdapter.this.onScrollStateChanged(recyclerView, newState);
			}
		});
		loadData();
	}

	@Override
	public void loadData()
	{
		// Phones fetch from the article service; other devices read carousel items from the local
		// repository off the main thread.
		if (mActivity.getResources().getBoolean(R.bool.isPhone))
		{
			ArticleRequest request = new NewsRequest();
			request.limit = 15;
			mArticleService
					.getArticlesList(request)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<List<Article>>()
					{
						@Override
						public void onError(Throwable e)
						{
							ServiceProvider.get(CrashLoggingService.class).logException(e);
						}

						@Override
						public void onNext(List<Article> now)
						{
							// parseData takes a Vector, so the service's list is cast to one.
							parseData((Vector)now);
						}

						@Override
						public void onCompleted()
						{
							//not implemented
						}
					});
		}
		else
		{
			// The emitted value is unused; it only starts the chain so the repository query runs
			// on the io scheduler.
			Observable.just("")
					.observeOn(Schedulers.io())
					.map(new Func1<String, Vector<Article>>()
					{
						@Override
						public Vector<Article> call(String s)
						{
							return mTodayBlockItemRepository.findCarouselItems();
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Vector<Article>>()
					{
						@Override
						public void onNext(Vector<Article> news)
						{
							parseData(news);
						}

						@Override
						public void onCompleted()
						{
							//not implemented
						}

						@Override
						public void onError(Throwable e)
						{
							//not implemented
						}
					});
		}
	}

	@Override
	public void parseData(@NonNull final Vector newItems)
	{
		// An empty list is replaced wholesale in a runnable posted to mHandler, under UPDATE_LOCK,
		// so the swap and notifyDataSetChanged happen together; a non-empty list goes through the
		// superclass's handleDataUpdate with the old and new items.
		if (mItems.size() == 0)
		{
			mHandler.post(new Runnable()
			{
				@Override public void run()
				{
					synchronized (UPDATE_LOCK)
					{
						mItems = newItems;
						notifyDataSetChanged();
					}
				}
			});
		}
		else
		{
			handleDataUpdate((Vector<Article>) mItems, newItems);
		}
		// The window opens only on the first load: later loads keep the old deadline, and -1 from
		// disableInitialAnimation stays. E.g. a first load at time T lets items animate until T +
		// 750.
		if (mAnimationEndTime == 0)
		{
			mAnimationEndTime = System.currentTimeMillis() + MAX_ANIMATION_START_DELAY;
		}
		// Swallowing every touch until the listener is removed 750 ms later keeps the user from
		// scrolling while items slide in; each call posts its own pair, so a reload blocks touches
		// again.
		mHandler.post(new Runnable()
		{
			@Override public void run()
			{
				mRecyclerView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override public boolean onTouch(View v, MotionEvent event)
					{
						return true;
					}
				});
			}
		});
		mHandler.postDelayed(new Runnable()
		{
			@Override public void run()
			{
				mRecyclerView.setOnTouchListener(null);
			}
		}, MAX_ANIMATION_START_DELAY);
	}

	@Override
	public int getItemViewType(int position)
	{
		if (hasBreaking() && position == 0)
		{
			return TYPE_BREAKING;
		}
		else
		{
			return TYPE_NOW;
		}
	}

	/**
	 * On phones any non-null breaking shows; elsewhere only phases two and three do.
	 * getItemViewType, getItem and getItemCount all use this, so slot 0 stays consistent across
	 * them.
	 */
	private boolean hasBreaking()
	{
		return mIsPhone ? mBreaking != null : (mBreaking != null && (mBreaking.getPhase() == Breaking.PHASE_TWO || mBreaking.getPhase() == Breaking.PHASE_THREE));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == TYPE_NOW)
		{
			NowListItem nowListItem = (NowListItem) LayoutInflater.from(mActivity).inflate(R.layout.now_listitem, parent, false);
			nowListItem.setOrientation(mOrientation);
			nowListItem.setSourceListListener(new WeakReference<NewsListItem.SourceListListener>(this));
			return new NowViewHolder(nowListItem);
		}
		else if (viewType == TYPE_BREAKING)
		{
			return BreakingViewHolder.newInstance(mActivity, parent);
		}
		// Any other view type yields no holder.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof NowViewHolder)
		{
			onBindViewHolder((NowViewHolder) holder, position);
		}
		else if (holder instanceof BreakingViewHolder)
		{
			BreakingViewHolder breakingHolder = (BreakingViewHolder) holder;
			// Bound once per breaking event; a later rebind of the same slot keeps the earlier
			// content until onBreakingEvent sets the flag again.
			if (mBreakingChanged)
			{
				breakingHolder.bindBreaking(mIsPhone);
				mBreakingChanged = false;
			}
		}
	}

	public void onBindViewHolder(final NowViewHolder holder, final int position)
	{
		Article data = getItem(position);
		// Width 0 means the item has not been laid out and has no real coordinates, so bindInitial
		// is used instead of bind with the item's start and end edges along the scroll axis.
		boolean initialized = holder.nowListItem.getWidth() != 0;
		if (initialized)
		{
			float startPosition;
			float endPosition;
			if (mOrientation == LinearLayoutManager.VERTICAL)
			{
				startPosition = holder.nowListItem.getY();
				endPosition = holder.nowListItem.getBottom();
			}
			else
			{
				startPosition = holder.nowListItem.getX();
				endPosition = holder.nowListItem.getRight();
			}
			holder.nowListItem.bind(mActivity, data, position, startPosition, endPosition);
		}
		else
		{
			holder.nowListItem.bindInitial(mActivity, data, position);
		}
		// Each holder animates in once, and only while the window from parseData is open. It
		// starts one screen height (vertical) or width (horizontal) away and slides to 0 over 500
		// ms, staggered by position: position 0 waits 100 ms, position 3 waits 400 ms.
		if (holder.initialLoad && mAnimationEndTime > System.currentTimeMillis())
		{
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			if (mOrientation == LinearLayoutManager.VERTICAL)
			{
				holder.nowListItem.setTranslationY(size.y);
			}
			else
			{
				holder.nowListItem.setTranslationX(size.x);
			}
			// animate() starts on its own once configured; both translations go to 0 whichever
			// axis was offset.
			holder.nowListItem.animate()
					.translationY(0)
					.translationX(0)
					.setDuration(500)
					.setStartDelay(100 + 100 * position)
					.setInterpolator(new DecelerateInterpolator());
			holder.initialLoad = false;
		}
	}

	public Article getItem(int position)
	{
		// While breaking occupies slot 0, positions above 0 shift back by one and slot 0 gives
		// null. Without breaking, positions are range-checked and give null outside the list.
		return hasBreaking() ? (position > 0 ? (Article) mItems.get(position - 1) : null)
				: (mItems != null && mItems.size() > position && position >= 0) ? (Article) mItems.get(position) : null;
	}

	@Override
	public int getItemCount()
	{
		// One extra row for the breaking slot; mItems must be non-null here, as it is counted
		// directly.
		return hasBreaking() ? mItems.size() + 1 : mItems.size();
	}

	/**
	 * Snaps the list after a scroll so an item lines up with the start edge, stopping any fling at
	 * once and choosing the target itself.
	 */
	private void onScrollStateChanged(RecyclerView view, int newState)
	{
		if ((newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE))
		{
			mStartedSettling = false;
		}
		// Only the first SETTLING acts: the smoothScrollBy below brings its own SETTLING, which is
		// ignored, and its IDLE runs this check again.
		if (newState == RecyclerView.SCROLL_STATE_IDLE || (mStartedSettling == false && newState == RecyclerView.SCROLL_STATE_SETTLING))
		{
			mStartedSettling = true;
			mRecyclerView.stopScroll();

			int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();

			final int itemCount = getItemCount();
			// Comparing with a neighbour needs an item after the first visible one; otherwise the
			// first visible item is simply aligned.
			if (itemCount > firstVisibleItemPosition + 1)
			{
				View firstVisibleview = mLinearLayoutManager.findViewByPosition(firstVisibleItemPosition);
				View secondVisibleview = mLinearLayoutManager.findViewByPosition(firstVisibleItemPosition + 1);
				float threshhold = 0.5f;
				if (firstVisibleview != null)
				{
					float scrolledPercentage;
					if (mOrientation == LinearLayoutManager.VERTICAL)
					{
						// Fraction of the first item still on screen: bottom 260 of height 400
						// gives 0.65.
						scrolledPercentage = firstVisibleview.getBottom() / (float) firstVisibleview.getHeight();
					}
					else
					{
						scrolledPercentage = firstVisibleview.getRight() / (float) firstVisibleview.getWidth();
					}
					// The bar is 0.6 while scrolling forward and 0.4 backward, so a small move is
					// undone. With 0.65 going forward, 0.65 > 0.6 and the list scrolls by getY(),
					// here -140, showing the first item whole.
					if (scrolledPercentage > threshhold + (mScrollingDown ? 0.1f : -0.1f))
					{
						if (mOrientation == LinearLayoutManager.VERTICAL)
						{
							mRecyclerView.smoothScrollBy(0, Math.round(firstVisibleview.getY()));
						}
						else
						{
							mRecyclerView.smoothScrollBy(Math.round(firstVisibleview.getX()), 0);
						}
					}
					else
					{
						if (mOrientation == LinearLayoutManager.VERTICAL)
						{
							// Moves toward the second item by half of its current offset.
							mRecyclerView.smoothScrollBy(0, Math.round(secondVisibleview.getY() / 2));
						}
						else
						{
							// The horizontal target keeps part of the first item in view, with an
							// offset from a 16:9 width based on the list height. E.g. height 360
							// gives ratioWidth 640 and topOffset 256; with a first width of 640
							// the offset is 384, and a second item at x 300 gives a scroll of -84.
							float ratioWidth = (mRecyclerView.getHeight() * 16) / 9f;
							float topOffset = ratioWidth / 2.5f;
							int offset = (int) (firstVisibleview.getWidth() - topOffset);
							mRecyclerView.smoothScrollBy((int) (secondVisibleview.getX() - offset), 0);
						}
					}
				}
			}
			else
			{
				// Only one item remains after the first visible position, so it is aligned to the
				// start edge.
				View firstVisibleview = mLinearLayoutManager.findViewByPosition(firstVisibleItemPosition);
				if (firstVisibleview != null)
				{
					if (mOrientation == LinearLayoutManager.VERTICAL)
					{
						mRecyclerView.smoothScrollBy(0, Math.round(firstVisibleview.getY()));
					}
					else
					{
						mRecyclerView.smoothScrollBy(Math.round(firstVisibleview.getX()), 0);
					}
				}
			}
			// After 50 ms, rebinding with zero deltas refreshes the visible items' bound
			// positions; it also sets mScrollingDown to false.
			mHandler.postDelayed(new Runnable()
			{
				@Override public void run()
				{
					onScrolled(mRecyclerView, 0, 0);
				}
			}, 50);
		}
	}

	/**
	 * Tracks direction and offset along the list axis, rebinds visible items with their current
	 * edges, and in vertical mode counts a hit when a new item reaches the top.
	 */
	private void onScrolled(RecyclerView view, int dx, int dy)
	{
		if (mOrientation == LinearLayoutManager.VERTICAL)
		{
			this.mScrollingDown = dy > 0;
			// dy is copied into dx so the offset below always follows the scrolling axis.
			dx = dy;
		}
		else
		{
			this.mScrollingDown = dx > 0;
		}
		mScrollOfset += dx;
		int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
		// Up to 7 positions from the first visible are checked; positions with no view, or holding
		// the breaking view, fail the instanceof test and are skipped.
		int visibleItemCount = 6;
		for (int i = firstVisibleItem; i <= firstVisibleItem + visibleItemCount; i++)
		{
			View viewAt = mLinearLayoutManager.findViewByPosition(i);
			if (viewAt instanceof NowListItem)
			{
				NowListItem nowListItem = (NowListItem) viewAt;
				Article data = getItem(i);
				float startPosition;
				float endPosition;
				if (mOrientation == LinearLayoutManager.VERTICAL)
				{
					startPosition = nowListItem.getY();
					endPosition = nowListItem.getBottom();
				}
				else
				{
					startPosition = nowListItem.getX();
					endPosition = nowListItem.getRight();
				}
				nowListItem.bind(mActivity, data, i, startPosition, endPosition);
			}
		}
		// Counted once per change of top item, vertical only; getItem gives null for the breaking
		// slot and for -1 when nothing is visible, so no hit is sent then.
		if (firstVisibleItem != mPreviousFirstVisibileItem && mOrientation == LinearLayoutManager.VERTICAL)
		{
			mPreviousFirstVisibileItem = firstVisibleItem;
			Article data = getItem(mPreviousFirstVisibileItem);
			if (data != null)
			{
				mUsageService.incrementHitCount(data);
			}
		}
	}

	/**
	 * Delivered by the bus this adapter registered with in the constructor. PHASE_UNKNOWN clears
	 * the slot; any other phase is stored, though on tablets only phases two and three make it
	 * visible.
	 */
	@Subscribe
	public void onBreakingEvent(Breaking breaking)
	{
		mBreaking = breaking.getPhase() == Breaking.PHASE_UNKNOWN ? null : breaking;
		mBreakingChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * Until this runs the bus keeps delivering events to the adapter; any exception from
	 * unregistering, such as on a second call, is ignored.
	 */
	public void recycle()
	{
		try
		{
			BusProvider.getInstance().unregister(this);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * -1 is in the past, so no holder animates, and being non-zero it stops parseData from opening
	 * a window later. The touch blocking in parseData still happens.
	 */
	public void disableInitialAnimation()
	{
		mAnimationEndTime = -1;
	}

	@Override
	public List<Article> getListItems()
	{
		// Returns the adapter's own list rather than a copy; it holds articles only, without the
		// breaking slot.
		return (List<Article>) mItems;
	}

	class NowViewHolder extends RecyclerView.ViewHolder
	{
		NowListItem nowListItem;
		/**
		 * Kept per holder, so a recycled holder never repeats the entry animation.
		 */
		private boolean initialLoad = true;

		public NowViewHolder(NowListItem nowListItem)
		{
			super(nowListItem);
			this.nowListItem = nowListItem;
		}
	}
}
