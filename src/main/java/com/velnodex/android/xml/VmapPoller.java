package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.event.EventSourceImpl;
import com.velnodex.util.net.YoHttpResponse;
import com.velnodex.util.poller.UrlPoller;

import java.util.Collection;
import java.util.Map;

/**
 * Polls a VMAP URL and notifies listeners only when the parsed raw text differs from the last
 * payload delivered. While running, it keeps rescheduling itself after every response.
 */
public class VmapPoller implements EventSource<VmapPayload> {

	// CONSTANTS

	private static double POLL_SECS = 10;

	// VARIABLES

	private EventSourceImpl<VmapPayload> mEventSourceDelegate = new EventSourceImpl<VmapPayload>();
	private UrlPoller mUrlPoller;
	/**
	 * The last payload pushed to listeners. It is cleared when a poll yields no payload, so the
	 * next valid response is announced again.
	 */
	private VmapPayload mLastVmapResponse;

	/**
	 * Flag to indicate whether Vmap poller is started or stopped
	 */
	private boolean mRunning;

	// CONSTRUCTORS

	/**
	 * {@link VmapPoller} Construct.
	 * 
	 * @param vmap
	 *            - url location of the VMAP
	 */
	public VmapPoller(final String vmap) {
		initialiseUrlPoller(vmap);
	}

	// INTERFACES AND OVERRIDES

	/**
	 * Register for a collection of listeners to receive {@link Event} instances
	 * from me, the subject.
	 * 
	 * @param listeners
	 *            The collection of listeners
	 */
	@Override
	public void addAllListeners(Collection<EventListener<VmapPayload>> listeners) {
		this.mEventSourceDelegate.addAllListeners(listeners);
	}

	/**
	 * Register a listener to receive {@link Event} instances from me, the
	 * subject.
	 * 
	 * @param listener
	 *            The listener to receive events
	 */
	@Override
	public void addListener(EventListener<VmapPayload> listener) {
		this.mEventSourceDelegate.addListener(listener);
	}

	/**
	 * Unregister all listeners.
	 */
	@Override
	public void removeAllListeners() {
		this.mEventSourceDelegate.removeAllListeners();
	}

	/**
	 * Unregister the given listener.
	 */
	@Override
	public void removeListener(EventListener<VmapPayload> listener) {
		this.mEventSourceDelegate.removeListener(listener);
	}

	// GETTERS & SETTERS

	/**
	 * Provides a facility for the poller to indicate whether polling has been
	 * turned on.
	 * 
	 * @return True if polling is running, otherwise false.
	 */
	public boolean isRunning() {
		return this.mRunning;
	}

	private void initialiseUrlPoller(final String location) {
		this.mUrlPoller = new UrlPoller(location, true);
		YoLog.d(256,
				Constant.getLogTag(),
				"VmapPoller.initialiseUrlPoller - url: " + location);

		// Register for poll responses
		final EventListener<YoHttpResponse> listener = new EventListener<YoHttpResponse>() {

			@Override
			public void handle(Event<YoHttpResponse> event) {
				VmapPoller.this.onSessionStateChange(event.getPayload());
			}

		};
		this.mUrlPoller.addListener(listener);

	}

	/**
	 * Protected listener method invoked by the response to a poll.
	 * This parses the response and pushes a changed payload to the collection
	 * of {@link EventSource} listeners.
	 * 
	 * @param response
	 *            HTTP response from the poller.
	 */
	protected void onSessionStateChange(final YoHttpResponse response) {

		Long now = System.currentTimeMillis() / 1000;
		YoLog.d(4, Constant.getLogTag(),
				"VMAP content returned at: " + now.toString());

		String timeOfPoll = "";
		// Schedule the next poll, using poll secs as default
		synchronized (this) {
		if (isRunning()) {
			double pollSecs = POLL_SECS;

			// On a non-200 status the content is never parsed, and mLastVmapResponse is left
			// unchanged.
			if (response.getStatus() != 200) {
				YoLog.d(4,
						Constant.getLogTag(),
						"Poll failed, poll again in: "
								+ POLL_SECS
								+ " secs");
				this.mUrlPoller.pollDelayed((int) (POLL_SECS * 1000));
				return;
			} else {
				final Map<String, String> headers = response.getHeaders();
				final String retryAfter = (headers == null) ? null : headers
						.get("Retry-After");
				// Retry-After is read as numeric seconds and overrides the 10-second default. For
				// example, "2.5" schedules the next poll in 2500 ms.
				try {
					pollSecs = (retryAfter == null) ? POLL_SECS : Double
							.valueOf(retryAfter);
				} catch (NumberFormatException e) {
					pollSecs = POLL_SECS;
				}
				// The cast truncates toward zero. For example, 0.0019 s becomes 1 ms.
				this.mUrlPoller.pollDelayed((int) (pollSecs * 1000));
				timeOfPoll = ", poll again in: " + pollSecs + " secs";
			}
		}
		}

		YoLog.d(8, Constant.getLogTag(),
				"VMAP data: " + new String(response.getContent()));

		// Parse the response
		final VmapPayload payload = VmapParser
				.parse(response.getContent());

		// Poller connection resulted in non-playable content
		if (payload == null) {
			YoLog.d(4,
					Constant.getLogTag(),
					"Poll complete, no VMAP data" + timeOfPoll);
			this.mLastVmapResponse = null;
			return;
		}

		// VMAP content unchanged
		if (payload.equals(this.mLastVmapResponse)) {
			YoLog.d(4, Constant.getLogTag(),
					"Poll complete, VMAP content unchanged" + timeOfPoll);
			return;
		}

		// VMAP content has changed
		YoLog.d(4, Constant.getLogTag(),
				"Poll complete, new VMAP data " + timeOfPoll);
		this.mLastVmapResponse = payload;
		// Delivery happens after mLastVmapResponse is updated.
		this.mEventSourceDelegate.notify(payload);
	}

	// METHODS

	/**
	 * Stops polling and shuts down the underlying poller.
	 */
	public void shutdown() {
		// Polling is stopped first, so no poll is left scheduled when the underlying poller shuts
		// down.
		this.stop();
		this.mUrlPoller.shutdown();
		YoLog.d(256, Constant.getLogTag(), "Poller shutdown");
	}

	/**
	 * Starts polling the VMAP location.
	 */
	public synchronized void start() {
		// Synchronized and guarded, so repeated start calls issue only one immediate poll.
		if (!this.mRunning) {
			this.mRunning = true;
			this.mUrlPoller.poll();
			YoLog.d(256, Constant.getLogTag(), "Poller started");
		}
	}

	/**
	 * Stops the polling thread by stopping all requests being sent
	 */
	public synchronized void stop() {
		if (this.mRunning) {
			this.mUrlPoller.cancelAllPolls();
			this.mRunning = false;
			YoLog.d(256, Constant.getLogTag(), "Poller stopped");
		}
	}

}
