package com.velnodex.android.hls.analytic;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastParser;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapParser;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Session whose advert events come from player playhead updates, matched against ad breaks read
 * from a VMAP document.
 */
public class SessionNonLinear extends Session
	{
	/** 
	 * Class for configuring and creating SessionNonLinear objects.
	 */
	static public class SessionNonLinearProperties extends SessionProperties<SessionNonLinearProperties> {	
		private String mHost;
		private String mSuffix;
		private String mSource;
		private Integer mStreamId;
		
		public SessionNonLinearProperties() {
			super();
		}
		
		/**
		 * Copies the connect and read timeouts and user agent through the base setters, then the
		 * four fields of this class.
		 */
		public SessionNonLinearProperties(SessionNonLinearProperties props) {
			super();
			super.connectTimeout(props.getConnectTimeout());
			super.readTimeout(props.getReadTimeout());
			super.userAgent(props.getUserAgent());
			mHost = props.mHost;
			mSuffix = props.mSuffix;
			mSource = props.mSource;
			mStreamId = props.mStreamId;
		}
		
		String getHost() {
			return mHost;
		}
		
		String getSource() {
			return mSource;
		}
		
		Integer getStreamId() {
			return mStreamId;
		}
		
		String getSuffix() {
			return mSuffix;
		}

		public SessionNonLinearProperties host(String val) {
			mHost = val;
			return this;
		}
		
		public SessionNonLinearProperties sourceUrl(String val) {
			mSource = val;
			return this;
		}
		
		public SessionNonLinearProperties streamId(Integer val) {
			mStreamId = val;
			return this;
		}
		
		public SessionNonLinearProperties suffix(String val) {
			mSuffix = val;
			return this;
		}
	}

	/**
	 * Non-greedy, so it captures only the text between "://" and the first following "/".
	 */
	private static Pattern mPatternNode = Pattern.compile("://(.+?)/");

	/**
	 * Captures the jsessionid value up to the first "?" or the end of the string.
	 */
	private static Pattern mPatternSession = Pattern.compile(";jsessionid=([^?]+)");

	String mHostNode;
	
	/**
	 * Playhead in milliseconds from the last heartbeat. It feeds the policy checks and the
	 * [CONTENTPLAYHEAD] macro.
	 */
	long mPlayhead = 0L;
	private int mDuration; // Overall content duration

	/**
	 * Create and fill the fields of this session.
	 * <p>
	 * Please check that {@link #getState() getState()} is equal to
	 * {@link Session.State#INITIALISED INITIALISED} before proceeding with further queries on
	 * the Session object.
	 * @param properties session creation properties
	 * 
	 * @see SessionNonLinearProperties
	 */
	public SessionNonLinear(SessionNonLinearProperties properties)
		{	
		super(properties);
		initialiseSession(properties);
		}

	/**
	 * Create a session in a new thread.
	 * @param properties session creation properties
	 * 
	 * @see SessionNonLinearProperties
	 */
	public static void create(final EventListener<Session> callback, final SessionNonLinearProperties properties)
		{
		// The constructor makes blocking HTTP requests, so it runs on EXECUTOR. The callback
		// receives the session whatever its state, so callers check getState().
		EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				SessionNonLinear session = new SessionNonLinear(properties);
				callback.handle(new Event<Session>(session));
			}
		});
		}
	
	private AdBreak currentBreak(long playhead)
		{
		synchronized (mAdBreaks)
			{
			for (AdBreak adBreak : mAdBreaks)
				{
				// Half-open interval: a break starting at 30000 with duration 15000 covers 30000
				// to 44999 ms. The first match in list order wins.
				if (adBreak.getStartMillis() <= playhead && playhead < adBreak.getStartMillis() + adBreak.getDuration())
					{
					return adBreak;
					}
				}
			return null;
			}
		}

	public List<AdBreak> getAdBreaks()
		{
		return Collections.unmodifiableList(mAdBreaks);
		}

	/**
	 * Get the duration of the content (VOD) stream.
	 * @return length of the stream.
	 */
	public int getDuration()
		{
		return mDuration;
		}

	// Simulate a status update from the HLS player to drive advert events
	private void handleHeartbeat(long playhead)
		{
		mPlayhead = playhead;
		AdBreak adBreak = currentBreak(playhead);
		if (mCurrentAdBreak == null)
			{
			if (adBreak != null)
				{
				YoLog.d(128, Constant.getLogTag(), "CONTENT -> BREAK (playhead:" + playhead + ")");
				onAdvertBreakStart(adBreak);
				// A new break opens with its first advert.
				onAdvertStart(adBreak.getAdverts().get(0));
				}
			}
		else
			{
			if (adBreak != mCurrentAdBreak)
				{
				YoLog.d(128, Constant.getLogTag(), "BREAK -> CONTENT");
				// Leaving a break ends its current advert before ending the break itself.
				onAdvertEnd(mCurrentAdvert);
				onAdvertBreakEnd(mCurrentAdBreak);
				}
			else
				{
				Advert advert = mCurrentAdBreak.getCurrentAdvert((int) playhead);
				// A playhead inside the break that maps to no advert changes nothing.
				if (advert != null)
					{
					if (advert != mCurrentAdvert)
						{
						YoLog.d(128, Constant.getLogTag(), "ADVERT -> ADVERT");
						onAdvertEnd(mCurrentAdvert);
						onAdvertStart(advert);
						}
					else
						{
						// Offset into the advert, floored at 0. Playhead 32500 in an advert
						// starting at 30000 gives 2500.
						fireAllDueTrackingReports(Math.max(playhead - mCurrentAdvert.getStartMillis(), 0L));
						}
					}
				}
			}
		}

	/**
	 * Initializes the session: validate CSM URL, obtain metadata and set internal properties.
	 */
	void initialiseSession(SessionNonLinearProperties properties)
		{
		// A non-CSM URL ends in NO_ANALYTICS, and so does a VAST parse failure below. Request or
		// VMAP failures give NOT_INITIALISED. Only a full pass reaches INITIALISED.
		setState(State.NO_ANALYTICS);
		// Get the source URL
		String source = properties.getSource();

		// Check the URL for the CSM - if it does not contain it, just return the 
		// plain URL.
		if (!isCsmUrl(source))
			{
			setPlayerUrl(source);
			YoLog.d(1, Constant.getLogTag(), "Complete, non CSM url: " + source);
			return;
			}

		// Analytics enabled
		// Retrieve the scheme http or https from the source URL and save it to the "scheme" variable
		Matcher matcher = mPatternScheme.matcher(source);
		if (matcher.find())
			{
			setScheme(matcher.group(1));
			}

		// Get the VMAP
		YoHttpResponse response = HttpUtils.getAll(new YoHttpRequest(source,  properties.getUserAgent(), properties.getConnectTimeout(), properties.getReadTimeout()));
		int status = response.getStatus();
		// Any status other than 200, including other 2xx codes, counts as failure.
		if (status != 200)
			{
			YoLog.e(Constant.getLogTag(), "VMAP request failed, url: " + source + ", status: " + status);
			setState(State.NOT_INITIALISED);
			return;
			}
		
		VmapPayload vmapPayload = VmapParser.parse(response.getContent());
		if (vmapPayload == null)
			{
			YoLog.d(1, Constant.getLogTag(), "unable to parse VMAP data");
			setState(State.NOT_INITIALISED);
			return; // termination : unable to parse XML
			}
		
		// A synchronized list. Every iteration over it in this class holds its lock, as such lists
		// require.
		mAdBreaks = Collections.synchronizedList(new ArrayList<AdBreak>(vmapPayload.getAdBreaks()));
		setHostNode(vmapPayload.getHostNode());
		setPlayerUrl(getScheme() + mHostNode + vmapPayload.getHostSuffix());
		setSessionId(vmapPayload.getSessionIdentifier());
		setDuration(vmapPayload.getStreamDuration());
		
		// With no policy handler, static resources and interactive units are prefetched, iframe
		// resources are not.
		boolean shouldPrefetchStaticResources = mPolicyHandler != null ? mPolicyHandler.shouldPrefetchNonLinearStaticResources() : true;
		boolean shouldPrefetchIFrameResources = mPolicyHandler != null ? mPolicyHandler.shouldPrefetchIFrameResources() : false;
		boolean shouldPrefetchInteractiveUnits = mPolicyHandler != null ? mPolicyHandler.shouldPrefetchInteractiveUnits(): true;

		// Parse all adBreak data we have so far
		synchronized (mAdBreaks)
			{
			for (AdBreak adBreak : mAdBreaks)
				{
				VastPayload vastPayload = VastParser.parse(adBreak.getVastBytes(), shouldPrefetchStaticResources, shouldPrefetchIFrameResources, shouldPrefetchInteractiveUnits, properties);
				if (vastPayload == null)
					{
					YoLog.e(Constant.getLogTag(), "unable to parse VAST data for adbreak, start:" + adBreak.getStartMillis());
					// The first break whose VAST fails to parse stops the loop. Earlier breaks
					// keep their adverts, later ones get none, and the state is not raised to
					// INITIALISED.
					return;
					}
				else
					{
					adBreak.setAdverts(vastPayload.getAdverts());
					}
				}
			}

		setState(State.INITIALISED);
		}
	
	private boolean isPlayheadCloseToActiveBreak(long playhead)
		{
		synchronized (mAdBreaks)
			{
			// The window reaches one second either side of the break: start 30000 with duration
			// 15000 gives 29000 to 45999 ms. The tail lets a heartbeat just after the break reach
			// handleHeartbeat, which then finds no current break and ends it.
			for (AdBreak adBreak : mAdBreaks)
				{
				// Check playhead is within AdBreak or within 1s before or after
				if (playhead >= adBreak.getStartMillis() - 1000
						&& playhead < adBreak.getStartMillis() + adBreak.getDuration() + 1000)
					{
					if (adBreak.isActive())
						{
						return true;
						}
					}
				}
			return false;
			}
		}

	private synchronized void onAdvertBreakEnd(AdBreak adBreak)
		{
		for (AnalyticEventListener listener : getListeners("breakend"))
			{
			listener.onAdvertBreakEnd(adBreak);
			}
		// Cleared after the listeners run, so a later heartbeat inside a break can open a break
		// again.
		mCurrentAdBreak = null;
		}

	private void onAdvertBreakStart(AdBreak adBreak)
		{
		// A second start while a break is already open is ignored.
		if (mCurrentAdBreak == null)
			{
			mCurrentAdBreak = adBreak;
			for (AnalyticEventListener listener : getListeners("breakstart"))
				{
				listener.onAdvertBreakStart(adBreak);
				}
			}
		}

	private synchronized void onAdvertEnd(Advert advert)
		{
		// Must run while mCurrentAdvert is still set, because it finds the next advert by the
		// current one's index.
		endInteractiveUnit();
		// flush any outstanding tracking events
		fireAllDueTrackingReports(mCurrentAdvert.getStartMillis() + mCurrentAdvert.getDuration());
		for (AnalyticEventListener listener : getListeners("advertend"))
			{
			listener.onAdvertEnd(advert);
			}
		// We need to remember that we have seen this advert
		advert.setActive(false);
		// Cleared last, so a following onAdvertStart, which acts only when no advert is current,
		// can proceed.
		mCurrentAdvert = null;
		}

	private void onAdvertStart(Advert advert)
		{
		if (mCurrentAdvert == null)
			{
			mCurrentAdvert = advert;
			for (AnalyticEventListener listener : getListeners("advertstart"))
				{
				listener.onAdvertStart(advert);
				}
			// Ping impressions...
			fireImpressionReport();
			// and ping anything interesting that happens right from the start
			fireAllDueTrackingReports(0);
			}
		}
	
	// Intercept Events from the Player
	@Override
	protected synchronized void onPlayerStateChange(PlayerState state)
		{
		if (state.getPlaybackState() == PlaybackState.PLAYHEAD_UPDATE)
			{
			// Heartbeats are processed only near an active break or while a break is open; the
			// superclass is always notified.
			long playhead = state.getPlaybackPosition().intValue();
			if (mCurrentAdBreak != null || isPlayheadCloseToActiveBreak(playhead))
				{
				// This drives all of our period events for this NL Session
				handleHeartbeat(playhead);
				}
			}
		super.onPlayerStateChange(state);
		}

	/**
	 * Internal method, used to ping uri (when caller specific playhead is
	 * Reached).
	 * 
	 * @param advert
	 *            The Advert invoking the ping
	 * @param eventName
	 *            The event name
	 * @param urlTemplate
	 *            The template to be used for the ping(s)
	 * @param userAgent
	 *            userAgent of the Class invoking it
	 */
	@Override
	void pingUrl(Advert advert, String eventName, String urlTemplate, String userAgent, Integer connectTimeout, Integer readTimeout)
		{
		// A missing advert, event name or template means no request and no listener call.
		if (advert == null || TextUtils.isEmpty(eventName) || TextUtils.isEmpty(urlTemplate))
			{
			return;
			}
		String assetUri = advert.getLinearCreative().getAssetUri();
		// The playhead is the time in MS cast in hh:mm:ss
		String localPlayheadString = ConversionUtils.millisToTimeString(mPlayhead);
		try
			{
			// UTF-8 is always supported, so the catch should not run. If it did, the unencoded
			// values would be used.
			assetUri = URLEncoder.encode(assetUri, "UTF-8");
			localPlayheadString = URLEncoder.encode(localPlayheadString, "UTF-8");
			}
		catch (UnsupportedEncodingException e)
			{
			e.printStackTrace();
			}
		// cache buster can be any random number
		String cacheBuster = Integer.toString((new Random()).nextInt(100000000) + 10000000);
		// we are NonLinear so use the [CONTENTPLAYHEAD] macro replacement (it's based on our mPlayhead)
		String url = urlTemplate.replace("[ASSETURI]", assetUri).replace("[CACHEBUSTING]", cacheBuster).replace("[CONTENTPLAYHEAD]", localPlayheadString);
		// The cache buster lies in 10000000 to 109999999. Only the three macros above are
		// replaced; any other macro stays as written.
		YoLog.d(16, Constant.getLogTag(), "PingUrl: " + url);
		// Synchronous. The response is not inspected, and listeners for eventName are told of the
		// URL whatever the outcome.
		HttpUtils.getAll(new YoHttpRequest(url, userAgent, connectTimeout, readTimeout));
		for (AnalyticEventListener listener : getListeners(eventName))
			{
			listener.onTrackingUrlCalled(advert, eventName, url);
			}
		}

	// Disable any subsequent interactive units, so another one isn't created
	private void endInteractiveUnit()
		{
		// Find out if next advert was VPAID
		if (mCurrentAdBreak != null)
			{
			List<Advert> adverts = mCurrentAdBreak.getAdverts();
			int index = adverts.indexOf(mCurrentAdvert);
			// Only the advert directly after the current one is checked.
			if (adverts.size() > index + 1)
				{
				Advert nextAdvert = mCurrentAdBreak.getAdverts().get(index + 1);
				if (nextAdvert.hasLinearInteractiveUnit())
					{
					YoLog.d(128, Constant.getLogTag(), "disable upcoming VPAID");
					// Stop the next VPAID running too
					nextAdvert.setActive(false);
					}
				}
			}
		}

	/**
	 * Set the duration of the entire HLS stream.
	 */
	public void setDuration(int duration)
		{
		mDuration = duration;
		}

	/**
	 * Set the hostname.
	 */
	public void setHostNode(String hostNode)
		{
		mHostNode = hostNode;
		}
	
	@Override
	public boolean canStart() {
		// Without a policy handler every check allows the action, and canSkip returns 0.
		return (mPolicyHandler != null) ? mPolicyHandler.canStart(mPlayhead, mAdBreaks) : true;
	}
	
	@Override
	public boolean canStop() {
		return (mPolicyHandler != null) ? mPolicyHandler.canStop(mPlayhead, mAdBreaks) : true;
	}
	
	@Override
	public boolean canPause() {
		return (mPolicyHandler != null) ? mPolicyHandler.canPause(mPlayhead, mAdBreaks) : true;
	}
	
	@Override
	public boolean canRewind() {
		// NB: not passing in the real playhead position
		return (mPolicyHandler != null) ? mPolicyHandler.canRewind(0L, mAdBreaks) : true;
	}
	
	@Override
	public int canSkip() {
		// NB: not passing in the real playhead position
		return (mPolicyHandler != null) ? mPolicyHandler.canSkip(0L, mAdBreaks) : 0;
	}
	
	@Override
	public boolean canSeek() {
		return (mPolicyHandler != null) ? mPolicyHandler.canSeek(mPlayhead, mAdBreaks) : true;
	}
	
	@Override
	public long willSeekTo(long positionMillis) {
		// Without a policy handler the requested seek position is returned unchanged.
		return (mPolicyHandler != null) ? mPolicyHandler.willSeekTo(positionMillis, mAdBreaks) : positionMillis;
	}
	
	@Override 
	public boolean canMute() {
		return (mPolicyHandler != null) ? mPolicyHandler.canMute(mPlayhead, mAdBreaks) : true;
	}
	
	@Override
	public boolean canChangeFullScreenMode(boolean fullscreen) {
		if(fullscreen) {
			// Like canRewind and canSkip, both fullscreen checks pass 0 instead of the playhead.
			return (mPolicyHandler != null) ? mPolicyHandler.canGoFullScreen(0L, mAdBreaks) : true;
		} 
		else {
			return (mPolicyHandler != null) ? mPolicyHandler.canExitFullScreen(0L, mAdBreaks) : true;
		}
	}
	
	@Override
	public boolean canExpandCreative() {
		return (mPolicyHandler != null) ? mPolicyHandler.canExpandCreative(mPlayhead, mAdBreaks) : true;
	}
	
	@Override
	public boolean canCollapseCreative() {
		return (mPolicyHandler != null) ? mPolicyHandler.canCollapseCreative(mPlayhead, mAdBreaks) : true;
	}
	
	@Override
	public boolean canClickThrough(String clickUrl) {
		return (mPolicyHandler != null) ? mPolicyHandler.canClickThrough(clickUrl, mPlayhead, mAdBreaks) : true;
	}
	}
