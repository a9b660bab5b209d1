package com.velnodex.android.hls.analytic;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VastPoller;
import com.velnodex.hls.TimedMetadata;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * The live stream Session class. Session is similar to a media player, it gives access to the
 * live stream, and however, it will be intermixed with adverts.
 * </p>
 *
 */
public class SessionLive extends Session {
    /**
     * Ends the advert, or the whole break when no advert is given, if metadata stops arriving
     */
    public class MetadataWatchdog implements Runnable {
        private final Advert mAdvert;

        /**
         * Watchdog with an advert, meaning the advert should be signalled to be finished.
         * With no advert (null), the entire break should be signalled to be finished.
         *
         * @param advert the advert to signal is finished, or null for the break
         */
        public MetadataWatchdog(Advert advert) {
            mAdvert = advert;
        }

        @Override
        public void run() {
            if(mAdvert == null) {
                onAdvertBreakEnd();
            } else {
                onAdvertEnd(false);
            }
        }
    }

    /**
     * Passing this type makes the session use the given analytics URL instead of contacting CSM.
     */
    public static class InitProxySessionLiveProperties extends SessionLiveProperties {
        private final String mAnalyticsUrl;
        public InitProxySessionLiveProperties(SessionLiveProperties properties, String analyticsUrl) {
            super(properties);
            mAnalyticsUrl = analyticsUrl;
        }

        public String getAnalyticsUrl() {
            return mAnalyticsUrl;
        }
    }

    public static class SessionLiveProperties extends SessionProperties<SessionLiveProperties> {
        private String mHost;
        private String mPrimaryUrl;
        private String mQueryString;
        private String mSecondaryUrl;
        private Integer mStreamId;
        /**
         * The target duration defaults to 11000. It is used as the per-segment step of the filler
         * countdown.
         */
        private int mTargetDuration = 11000;

        public SessionLiveProperties() {}

        /**
         * Copies every field, so a subclass built from these properties keeps all settings.
         */
        public SessionLiveProperties(SessionLiveProperties properties)
        {
            super(properties);
            mHost = properties.mHost;
            mPrimaryUrl = properties.mPrimaryUrl;
            mQueryString = properties.mQueryString;
            mSecondaryUrl = properties.mSecondaryUrl;
            mStreamId = properties.mStreamId;
            mTargetDuration = properties.mTargetDuration;
        }

        String getHost() {
            return mHost;
        }

        public String getPrimaryUrl() {
            return mPrimaryUrl;
        }

        String getQueryString() {
            return mQueryString;
        }

        String getSecondaryUrl() {
            return mSecondaryUrl;
        }

        Integer getStreamId() {
            return mStreamId;
        }

        Integer getTargetDuration() {
            return mTargetDuration;
        }

        public SessionLiveProperties host(String host) {
            mHost = host;
            return this;
        }

        public SessionLiveProperties primaryUrl(String primaryUrl) {
            mPrimaryUrl = primaryUrl;
            return this;
        }

        public SessionLiveProperties queryString(String queryString) {
            mQueryString = queryString;
            return this;
        }

        public SessionLiveProperties secondaryUrl(String secondaryUrl) {
            mSecondaryUrl = secondaryUrl;
            return this;
        }

        @Deprecated
        public SessionLiveProperties streamId(Integer streamId) {
            mStreamId = streamId;
            return this;
        }

        public SessionLiveProperties targetDuration(int targetDuration) {
            mTargetDuration = targetDuration;
            return this;
        }
    }

    /**
     * Build a SessionLive asynchronously from the properties specified
     *
     * @param callback callback called when the Session has been built
     * @param properties properties to use when building the SessionLive
     */
    public static void create(final EventListener<Session> callback, final SessionLiveProperties properties) {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final SessionLive session = new SessionLive(properties);
                // The poller is built before the caller gets the session, so starting playback
                // from the callback also starts VAST polling.
                session.initialisePoller(properties);
                callback.handle(new Event<Session>(session));
            }
        });
    }

    /**
     * Constructs the analytics Url
     *
     * @param scheme the scheme used by the player/client Url i.e. http, https
     * @param node the media node
     * @param sessionid  the velnodex cookie-less session id
     * @return the analytics Url as text
     */
    private static String getAnalyticsUrl(String scheme, String node, String sessionid) {
        // No separator is added between scheme and node, so the scheme value must already end
        // where the node begins.
        return scheme + node + "/csm/analytics" + ";jsessionid=" + sessionid;
    }

    /**
     * Build the CSM url given the parameters and stream type
     *
     * @param host the host i.e. example.com
     * @param streamId the stream id for the example .com/csm/live/07.m3u8 this will be 7
     * @param session the optional session id, null means no session id
     * @param queryString the optional query string to append to the end
     * @return the fully formed CSM Url
     */
    private static String getVideoUrl(String host, Integer streamId, String session, String queryString) {
        // Always do a live initialisation.
        String strType = "live";
        String strSession = (session ==  null ? "" : ";jsessionid=" + session);
        String strYoAc = "?yo.ac=true";

        String playerUrl =
            "http://" + host + "/csm/" +
                strType + "/" + String.valueOf(streamId) +
                ".m3u8" + strSession +
                strYoAc;

        if(queryString != null) {
            playerUrl += "&" + queryString;
        }

        return playerUrl;
    }

    /*
     * Regular expressions used to extract component parts from player Url
     */
    private static Pattern mPatternNode = Pattern.compile("://(.+?)/");
    /**
     * Captures the session id up to the next "?" or to the end of the string.
     */
    private static Pattern mPatternSession = Pattern.compile(";jsessionid=([^?]+)");

    /**
     * The time, in milliseconds, before we fire a watchdog to remove the currently playing Advert.
     * i.e. if we don't get a time metadata update for 7s that means the AD is dead and the
     * watchdog should be fired to remove the current advert.
     */
    private static final long WATCHDOG_TIMEOUT_ADVERT = 7000;

    /**
     * The time, in milliseconds, before we fire a watchdog to remove the currently playing advert
     * break. i.e. if we don't get a time metadata update for 8s that means the AD is dead and the
     * watchdog should be fired to remove the current advert break.
     */
    private static final long WATCHDOG_TIMEOUT_BREAK = 8000;

    private Future<?> mAdvertEndWatchdog;
    private Future<?> mAdBreakEndWatchdog;

    private String mAnalyticsUrl;

    private EventSource<TimedMetadata> mTimedMetadataEventSource;
    private EventListener<TimedMetadata> mTimedMetadataEventListener;

    private VastPoller mVastPoller;
    private TimedMetadata mLastTimedMetadata;
    private TimedMetadata mPendingTimedMetadata;
    /* remaining filler duration */
    private int mFillerCountdown;

    private int mTargetDuration;

    /*
     * Construct and initialise the session from the properties
     */
    private SessionLive(SessionLiveProperties properties) {
        super(properties);
        initialiseSession(properties);
    }

    private synchronized void cancelAdvertBreakEnd() {
        if(mAdBreakEndWatchdog != null) {
            // False lets a watchdog that is already running finish rather than interrupting it.
            mAdBreakEndWatchdog.cancel(false);
            mAdBreakEndWatchdog = null;
        }
    }

    private synchronized void cancelAdvertEnd() {
        if(mAdvertEndWatchdog != null) {
            mAdvertEndWatchdog.cancel(false);
            mAdvertEndWatchdog = null;
        }
    }

    /**
     * Only the first break is searched, because breaks are consumed from index 0. Returns -1 when
     * there are no breaks or the id is not in that break.
     */
    private synchronized int getFirstAdvertIndex(String inVelnodexId) {
        if(mAdBreaks.size() == 0) {
            return -1;
        }

        int count = 0;
        List<AdBreak> adBreaks = mAdBreaks;

        List<Advert> adverts = adBreaks.get(0).getAdverts();
        for(Advert advert : adverts) {
            if(advert.getVelnodexId().equals(inVelnodexId)) {
                return count;
            }

            count++;
        }

        return -1;
    }

    private boolean hasFillerExpired() {
        // This changes state: each call uses up one target duration. Call it only once per END
        // segment. mTargetDuration comes from the properties; if it is 0 the countdown never
        // falls.
        mFillerCountdown -= mTargetDuration;
        YoLog.d(512, Constant.getLogTag(),
            "SessionLive.hasFillerExpired" + " - ("
                + mTargetDuration + ") countdown: "
                + mFillerCountdown);
        return mFillerCountdown <= 0;
    }

    private void initialiseFromAnalyticsUrl(String url) {
        mAnalyticsUrl = url;

        // Parse required parameters from Analytics Url
        Matcher match = mPatternScheme.matcher(mAnalyticsUrl);
        if(match.find()) {
            setScheme(match.group(1));
        }

        match = mPatternNode.matcher(mAnalyticsUrl);
        if(match.find()) {
            setNode(match.group(1));
        }

        match = mPatternSession.matcher(mAnalyticsUrl);
        if(match.find()) {
            setSessionId(match.group(1));
        }

        // The state becomes INITIALISED even when none of the patterns match.
        setState(State.INITIALISED);
    }

    private boolean initialiseFromVideoUrl(String url, SessionLiveProperties properties) {
        final URL youUrl = HttpUtils.getUrl(url);
        if(youUrl == null) {
            return false;
        } else if(!isCsmUrl(url)) {
            setPlayerUrl(url);
            setState(State.NO_ANALYTICS);
            YoLog.d(
                1, Constant.getLogTag(), "Complete, non CSM url: "
                    + url);

            return true;
        }

        setScheme(youUrl.getProtocol());

        // Send request to CSM, get the response back and use the response to create the analytics
        // Url
        if(!initialise(url, properties.getUserAgent(), properties.getConnectTimeout(), properties.getReadTimeout())) {
            YoLog.d(1, Constant.getLogTag(), "Failed, url: " + url);
            return false;
        }

        mAnalyticsUrl = getAnalyticsUrl(getScheme(), getNode(), getSessionId());

        setState(State.INITIALISED);
        YoLog.d(1, Constant.getLogTag(), "Successful, url: " + getPlayerUrl());

        return true;
    }

    private synchronized void initialisePoller(SessionProperties properties) {
        // The poller is built only after a successful analytics setup. It is started later, in
        // onPlaybackStart.
        if((mAnalyticsUrl == null) || (getState() != State.INITIALISED)) {
            return;
        }

        // With no policy handler, the defaults are non-linear true, iframe false and interactive
        // true.
        boolean shouldPrefetchNonLinearStaticResources = (mPolicyHandler != null
            ? mPolicyHandler.shouldPrefetchNonLinearStaticResources()
            : true);

        boolean shouldPrefetchIFrameResources = (mPolicyHandler != null
            ? mPolicyHandler.shouldPrefetchIFrameResources()
            : false);

        boolean shouldPrefetchInteractiveUnits = (mPolicyHandler != null
            ? mPolicyHandler.shouldPrefetchInteractiveUnits()
            : true);

        mVastPoller = new VastPoller(mAnalyticsUrl,
                shouldPrefetchNonLinearStaticResources,
                shouldPrefetchIFrameResources,
                shouldPrefetchInteractiveUnits, properties);

        mVastPoller.addListener(new EventListener<VastPayload>() {
            @Override
            public void handle(Event<VastPayload> event) {
                onSessionStateChanged(event.getPayload());
            }
        });
    }

    private void initialiseSession(SessionLiveProperties properties) {
        // Default state. The paths below only move it forward on success.
        setState(State.NO_ANALYTICS);

        mTargetDuration = properties.getTargetDuration();

        if (properties instanceof InitProxySessionLiveProperties) {
            String analyticsUrl = ((InitProxySessionLiveProperties) properties).getAnalyticsUrl();
            if (analyticsUrl != null && !analyticsUrl.isEmpty()) {
                initialiseFromAnalyticsUrl(analyticsUrl);
            } else {
                YoLog.e(Constant.getLogTag(), "Analytics URL not found");
            }
        } else {
            String url = properties.getPrimaryUrl();
            if (url != null && !url.isEmpty()) {
                // The secondary URL is tried only when the primary returns false. Once a primary
                // URL is given, host and stream id are ignored even if both URLs fail.
                if (!initialiseFromVideoUrl(url, properties)) {
                    url = properties.getSecondaryUrl();
                    if (url != null && !url.isEmpty()) {
                        initialiseFromVideoUrl(url, properties);
                    }
                }

                return;
            }

            String host = properties.getHost();
            Integer streamId = properties.getStreamId();
            if ((host == null || host.isEmpty()) || streamId == null) {
                YoLog.e(Constant.getLogTag(), "Failed to interpret SessionLiveProperties");
                return;
            }

            url = getVideoUrl(properties.getHost(), streamId, null, properties.getQueryString());

            initialiseFromVideoUrl(url, properties);
        }
    }

    private boolean isMetadataInSequence(TimedMetadata lastTimedMetadata, TimedMetadata timedMetadata) {
        // While metadata is pending, everything counts as out of sequence. So a replayed pending
        // tag takes the out-of-sequence path, which can start the advert.
        if (mPendingTimedMetadata != null) {
            YoLog.d(
                    32,
                    Constant.getLogTag(),
                    "Pending metatdata");
            return false;
        }

        return timedMetadata.isInSequence(lastTimedMetadata);
    }

    /**
     * Signal the start of the first ad break in the list, if not already in a break
     */
    private synchronized void onAdvertBreakStart() {
        // Idempotent: a break already in progress is not signalled again.
        if (isInAdBreak()) {
            return;
        }

        setInAdBreak(true);

        // May be null when metadata arrives before any VAST break. Listeners then receive null.
        mCurrentAdBreak = (mAdBreaks.size() > 0 ? mAdBreaks.get(0) : null);

        // Inform all listeners
        for (AnalyticEventListener listener : getListeners("breakstart")) {
            listener.onAdvertBreakStart(mCurrentAdBreak);
        }
    }

    /**
     * Remove the first ad break from the list and do the AdvertBreakEnd
     * processing
     */
    private synchronized void onAdvertBreakEnd() {

        cancelAdvertBreakEnd();

        // Inform all listeners
        for (final AnalyticEventListener listener : getListeners("breakend")) {
            // Listeners are told before the break is removed, so they receive the break that is
            // ending.
            listener.onAdvertBreakEnd(mCurrentAdBreak);
        }

        // finally remove from list
        if (!mAdBreaks.isEmpty()) {
            mAdBreaks.remove(0);
        }
        YoLog.d(256, Constant.getLogTag(), "Removed AdBreak (number of breaks:"
                + mAdBreaks.size() + ")");

        // Clear sequence state so the next break starts with no last or pending metadata.
        mLastTimedMetadata = null;
        mPendingTimedMetadata = null;
        mCurrentAdBreak = null;

        setInAdBreak(false);
    }

    /**
     * Start an advert.
     *
     * @param advert the Advert Object that will be tracked
     * @param atMillis the time at which the advert started
     */
    private synchronized void onAdvertStart(Advert advert, long atMillis) {
        /*
         * End previous Advert
         */
        onAdvertEnd(false);

        /*
         * Ensure the Advert Break is signalled started
         */
        onAdvertBreakStart();

        // Re-read because onAdvertBreakStart returns early when a break is already open, and the
        // first break may have changed.
        mCurrentAdBreak = (mAdBreaks.size() > 0 ? mAdBreaks.get(0) : null);

        if (advert != null) {
            advert.setStartMillis(atMillis);
        }

        mCurrentAdvert = advert;

        if ((advert != null) && advert.isFiller()) {
            mFillerCountdown = advert.getDuration();
            YoLog.d(
                512,
                Constant.getLogTag(), "filler countdown set to "
                    + mFillerCountdown);
        }

        String strdebugBlock = ((mCurrentAdBreak == null) ? "NULL" : "VALID");
        String strdebugAdvert = ((mCurrentAdvert == null) ? "NULL" : "VALID");
        YoLog.d(
                256, Constant.getLogTag(), "*** AdBreak("
                + strdebugBlock + ") Advert(" + strdebugAdvert
                + ") adbreak count:" + mAdBreaks.size());
        if (mCurrentAdBreak != null) {
            YoLog.d(
                    256, Constant.getLogTag(), "****Number of adverts in AdBreak:"
                    + mCurrentAdBreak.getAdverts().size());
        }

        // Inform all listeners
        for (AnalyticEventListener listener : getListeners("advertstart")) {
            listener.onAdvertStart(advert);
        }

        // Fillers never fire impressions or tracking reports.
        if ((advert != null) && !advert.isFiller()) {
            // Process impressions , and any pending tracking events for this start time
            fireImpressionReport();
            fireAllDueTrackingReports(0L);
        }
    }

    /**
     * Signals end of tracking an advert. This method will cancel any outstanding scheduled
     * watchdogs for ending the current advert. Subsequently, if there are no more adverts, this
     * method will end the current advert break.
     *
     * @param useTrackingEventPayload if true, we check for any tracking reports due right away.
     *  Otherwise, due reports will be fired upon timeline advancement.
     */
    private synchronized void onAdvertEnd(boolean useTrackingEventPayload) {
        cancelAdvertEnd();

        if(mCurrentAdvert == null) {
            return;
        }

        // reset filler tracking
        mFillerCountdown = 0;

        if (useTrackingEventPayload) {
            // Check for any pending tracking reports
            // Calculate duration from impression time
            long playHead = mCurrentAdvert.getStartMillis() + mCurrentAdvert.getDuration();
            fireAllDueTrackingReports(playHead);
        }

        /*
         * Inform all listeners
         */
        for (AnalyticEventListener listener : getListeners("advertend")) {
            // Listeners see the advert before it is removed from its break and cleared.
            listener.onAdvertEnd(mCurrentAdvert);
        }

        if (mCurrentAdBreak != null) {
            mCurrentAdBreak.removeAdvert(mCurrentAdvert);
        }

        mCurrentAdvert = null;

        if (mCurrentAdBreak == null) {
            return;
        }

        YoLog.d(
                256,
                Constant.getLogTag(),
                "adverts remaining in this break: "
                        + mCurrentAdBreak.getAdverts().size());
        // Removing the last advert ends the break, which also removes it from mAdBreaks.
        if (mCurrentAdBreak.getAdverts().isEmpty()) {
            onAdvertBreakEnd();
        }
    }

    @Override
    public synchronized void onPlaybackBufferingEnd() {
        super.onPlaybackBufferingEnd();
        // Resume and re-arm only when actually playing. A pause during buffering keeps the advert
        // paused.
        if (getPlaybackState() == PlaybackState.PLAYING) {
            if (mCurrentAdvert != null) {
                mCurrentAdvert.ResumedAt(System.currentTimeMillis());
                scheduleAdvertEnd();
            }
            if (mCurrentAdBreak != null
                    && mCurrentAdBreak.getAdverts().size() > 0) {
                scheduleAdvertBreakEnd();
            }
        }
    }

    @Override
    public synchronized void onPlaybackBufferingStart() {
        super.onPlaybackBufferingStart();
        /*
         * Pause current advert
         */
        if (getPlaybackState() != PlaybackState.PAUSED) {
            cancelAdvertEnd();
            cancelAdvertBreakEnd();
            if (mCurrentAdvert != null) {
                mCurrentAdvert.PausedAt(System.currentTimeMillis());
            }
        }
    }

    @Override
    public synchronized void onPlaybackFinished() {
        // Guards against repeated finish calls.
        if(getPlaybackState() != PlaybackState.FINISHED) {
            super.onPlaybackFinished();

            if ((mVastPoller != null) && mVastPoller.isRunning()) {
                mVastPoller.shutdown();
                mVastPoller = null;
            }
        }
    }

    @Override
    public synchronized void onPlaybackPause() {
        if(getPlaybackState() != PlaybackState.PAUSED) {
            super.onPlaybackPause();

            /*
             * Pause current advert
             */
            cancelAdvertEnd();
            cancelAdvertBreakEnd();

            // Buffering has already recorded PausedAt, so it is not recorded twice.
            if (mCurrentAdvert != null && !isPlaybackBuffering()) {
                mCurrentAdvert.PausedAt(System.currentTimeMillis());
            }
        }
    }

    @Override
    public synchronized void onPlaybackStart() {
        // Read the state before super.onPlaybackStart changes it.
        PlaybackState currentState = getPlaybackState();

        /*
         * Unpause current advert if applicable.
         */
        if(currentState == PlaybackState.PAUSED) {
            // A buffering resume is handled by onPlaybackBufferingEnd instead.
            if(mCurrentAdvert != null && !isPlaybackBuffering()) {
                mCurrentAdvert.ResumedAt(System.currentTimeMillis());
                scheduleAdvertEnd();
            }
        }

        /*
         * Do playback processing following tracking current advert
         * if playback is not currently started
         */
        if(currentState != PlaybackState.PLAYING) {
            super.onPlaybackStart();
            if((mVastPoller != null) && !mVastPoller.isRunning()) {
                mVastPoller.start();
            }
        }
    }

    @Override
    public synchronized void onPlaybackStop() {
        super.onPlaybackStop();
        // Stopping ends the advert without firing due tracking reports.
        onAdvertEnd(false);
    }

    synchronized void onSessionStateChanged(VastPayload vast) {
        List<Advert> adverts = vast.getAdverts();
        YoLog.d(
                4, Constant.getLogTag(),
                "Received: " + adverts.size() + " adverts");

        // An empty VAST adds no break and does not notify vast listeners.
        if (adverts.isEmpty()) {
            return;
        }

        // get the overall duration for entire break
        int totalDuration = 0;
        for (Advert a : adverts) {
            totalDuration += a.getDuration();
        }

        // get the start of the break i.e. the first adverts start time
        long startTime = adverts.get(0).getStartMillis();
        // create the break
        AdBreak adBreak = new AdBreak(startTime, totalDuration);
        // Set list of adverts for this break
        adBreak.setAdverts(adverts);

        // Add the break to the session list
        mAdBreaks.add(adBreak);
        YoLog.d(
                256,
                Constant.getLogTag(),
                "Parsed VAST, added new AdBreak (number of breaks:"
                        + mAdBreaks.size()
                        + ")");

        if (mPendingTimedMetadata != null) {
            YoLog.d(
                    32,
                    Constant.getLogTag(),
                    "Process pending metadata: "
                            + mPendingTimedMetadata);
            // Replay the held tag now that its break exists. Pending is cleared only afterwards,
            // so the replay goes through the out-of-sequence path.
            onTimedMetadataImpl(mPendingTimedMetadata);
            mPendingTimedMetadata = null;
        }

        for (AnalyticEventListener listener : getListeners("vast")) {
            listener.onVastReceived(vast);
        }
    }

    public synchronized void onTimedMetadata(TimedMetadata timedMetadata) {
        YoLog.d(
                32,
                Constant.getLogTag(),
                "(Session:"
                        + Integer.toHexString(System.identityHashCode(this))
                        + ") Received metadata: "
                        + timedMetadata
                        + ", timestamp: " + timedMetadata.getTimestamp());

        onTimedMetadataImpl(timedMetadata);
    }

    private synchronized void onTimedMetadataImpl(TimedMetadata timedMetadata) {
        if (isPlaybackBuffering()) {
            YoLog.w(Constant.getLogTag(), "Playback buffering - should not be receiving timed metadata");
        }

        if ((timedMetadata == null) || !timedMetadata.isAdvert()) {
            YoLog.d(
                32,
                Constant.getLogTag(),
                "Non-advert metadata: "
                    + timedMetadata);
            return;
        }

        /*
         * Advert metadata is still arriving, so restart the watchdogs
         */
        scheduleAdvertEnd();

        if (timedMetadata.isDuplicate(mLastTimedMetadata)) {
            YoLog.d(
                    32,
                    Constant.getLogTag(),
                    "Duplicate metadata: " + timedMetadata);

            return;
        }

        String velnodexId = timedMetadata.getMediaId();
        int firstIndex = getFirstAdvertIndex(velnodexId);

        // The advert is not in the first break yet, for example because its VAST has not arrived.
        // A first-in-sequence tag is kept so it can be replayed once the break is added. The break
        // is still signalled as started.
        if(firstIndex == -1) {
            if(timedMetadata.isFirstInSequence()) {
                YoLog.d(
                        32,
                        Constant.getLogTag(),
                        "Pending metadata for advert: " + velnodexId);

                mPendingTimedMetadata = timedMetadata;
                mLastTimedMetadata = null;
            }

            onAdvertBreakStart();
            return;
        }

        Advert advertToProcess = mAdBreaks.get(0).getAdverts().get(firstIndex);

        if (isMetadataInSequence(mLastTimedMetadata, timedMetadata)) {
            if (timedMetadata.isFirstInSequence()) {
                onAdvertStart(advertToProcess, System.currentTimeMillis());
            } else if(timedMetadata.isLastInSequence()) {
                onAdvertEnd(true);
            } else if (mCurrentAdvert != null) {
                if (timedMetadata.getTypeWithinSegment() == TimedMetadata.TypeWithinSegment.END &&
                    mCurrentAdvert.isFiller() &&
                    hasFillerExpired()
                ) {
                    YoLog.d(1, Constant.getLogTag(), "Filler expired, ending advert and break");
                    onAdvertEnd(true);
                } else {
                    // Check for any pending tracking reports
                    // Calculate duration from impression time
                    long playHead = Math.max(
                        timedMetadata.getTimestamp() - mCurrentAdvert.getStartMillis(),
                        0L
                    );
                    fireAllDueTrackingReports(playHead);
                }
            }

            // record the current metadata reference for future
            mLastTimedMetadata = timedMetadata;
            return;
        }

        YoLog.d(
                32,
                Constant.getLogTag(),
                "Metadata out of sequence");

        /*
         * Discard any pending metadata as the sequence is broken
         */
        mPendingTimedMetadata = null;

        if((mCurrentAdvert == null) && timedMetadata.isFirstInSequence()) {
            /* Not in advert, and received start advert out of sequence */
            onAdvertStart(advertToProcess, System.currentTimeMillis());
        } else if(mCurrentAdvert != null) {
            // A different advert in the same stream means the current one was missed at its end.
            // It is ended without firing due reports. A new one starts only if this tag opens a
            // sequence.
            if (!mCurrentAdvert.getVelnodexId().equals(
                    advertToProcess.getVelnodexId())) {
                /*
                 * Advert already started, but with different Advert would
                 * suggest we need to finish it
                 */
                onAdvertEnd(false);

                if(timedMetadata.isFirstInSequence()) {
                    /*
                     * The metadata we received was for a new advert, and it was an
                     * out of sequence start, so begin the advert
                     */
                    onAdvertStart(advertToProcess, System.currentTimeMillis());
                }
            }
        }

        // record the current metadata reference for future
        mLastTimedMetadata = timedMetadata;
    }

    /**
     * Ping a tracking Url for the advert, after substituting the asset Uri, cache busting and
     * content playhead macros.
     *
     * @param advert the advert associated with the report
     * @param type the event type (breakstart, firstquartile etc.)
     * @param trackingUrl the Url to ping
     * @param requestMethod the method used to request
     * @param connectTimeout the connection timeout
     * @param readTimeout the read timeout
     */
    @Override
    void pingUrl(Advert advert, String type, String trackingUrl, String requestMethod,
        Integer connectTimeout, Integer readTimeout) {
        if ((advert == null) || TextUtils.isEmpty(type) ||
            TextUtils.isEmpty(trackingUrl)) {
            return;
        }

        String assetUri = advert.getLinearCreative().getAssetUri();
        // The content playhead is always reported as zero. Encoded, it becomes "00%3A00%3A00".
        String absoluteContentPlayhead = "00:00:00";
        try {
            assetUri = URLEncoder.encode(assetUri, "UTF-8");
            absoluteContentPlayhead = URLEncoder.encode(absoluteContentPlayhead, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Random random = new Random();
        // Gives a value from 10000000 to 109999999, so 8 or 9 digits.
        String cacheBusting = Integer.toString(10000000 + random.nextInt(100000000));

        // String.replace substitutes every occurrence of each macro.
        String trackingReportUrl = trackingUrl.replace("[ASSETURI]", assetUri)
                .replace("[CACHEBUSTING]", cacheBusting)
                .replace("[CONTENTPLAYHEAD]", absoluteContentPlayhead);

        YoLog.d(16, Constant.getLogTag(), "Ping report url: " + trackingReportUrl);

        YoHttpRequest request = new YoHttpRequest(trackingReportUrl, requestMethod, connectTimeout, readTimeout);
        HttpUtils.getAll(request);

        // fire onTrackingUrlCalled for the advert corresponding to the tracking event
        for (AnalyticEventListener listener : getListeners(type)) {
            listener.onTrackingUrlCalled(advert, type, trackingReportUrl);
        }
    }

    private synchronized void scheduleAdvertBreakEnd() {
        cancelAdvertBreakEnd();

        if(mExecutor != null) {
            mAdBreakEndWatchdog = mExecutor.schedule(
                new MetadataWatchdog(null), WATCHDOG_TIMEOUT_BREAK, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void scheduleAdvertEnd() {
        cancelAdvertEnd();

        if(mExecutor != null) {
            // The watchdog keeps the advert that is current now. If that is null, it ends the
            // break instead of an advert.
            mAdvertEndWatchdog = mExecutor.schedule(new MetadataWatchdog(mCurrentAdvert),
                WATCHDOG_TIMEOUT_ADVERT, TimeUnit.MILLISECONDS);
        }

        // Every advert re-arm also re-arms the break watchdog. The break timeout (8s) is longer
        // than the advert one (7s), so after a stall the advert ends first and the break second.
        scheduleAdvertBreakEnd();
    }

    /**
     * Provide the stream timed metadata that contain the analytics information
     *
     * @param source the source for data
     */
    public void setTimedMetadataSource(EventSource<TimedMetadata> source) {
        mTimedMetadataEventSource = source;
        mTimedMetadataEventListener = new EventListener<TimedMetadata>() {
            @Override
            public void handle(Event<TimedMetadata> event) {
                onTimedMetadata(event.getPayload());
            }
        };

        // Only the latest source is kept, so shutdown removes the listener from that source alone.
        mTimedMetadataEventSource.addListener(mTimedMetadataEventListener);
    }

    @Override
    public synchronized void shutdown() {
        super.shutdown();

        if(mTimedMetadataEventSource != null) {
            mTimedMetadataEventSource.removeListener(mTimedMetadataEventListener);
        }

        mTimedMetadataEventListener = null;

        if(mVastPoller != null) {
            mVastPoller.shutdown();
            mVastPoller = null;
        }

        YoLog.d(256, Constant.getLogTag(), "resources released");
    }

    /**
     * The policy checks below always pass 0 as the playhead. With no policy handler, everything is
     * allowed.
     */
    @Override
    public boolean canStart() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canStart(0L, mAdBreaks)
            : true);
    }

    @Override
    public boolean canStop() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canStop(0L, mAdBreaks)
            : true);
    }

    @Override
    public boolean canPause() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canPause(0L, mAdBreaks)
            : true);
    }

    @Override
    public boolean canRewind() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canRewind(0L, mAdBreaks)
            : true);
    }

    @Override
    public int canSkip() {
        // With no policy handler, the skip value is 0.
        return (mPolicyHandler != null
            ? mPolicyHandler.canSkip(0L, mAdBreaks)
            : 0);
    }

    @Override
    public boolean canSeek() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canSeek(0L, mAdBreaks)
            : true);
    }

    @Override
    public long willSeekTo(long time) {
        // With no policy handler, the seek target is unchanged.
        return (mPolicyHandler != null
            ? mPolicyHandler.willSeekTo(time, mAdBreaks)
            : time);
    }

    @Override
    public boolean canMute() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canMute(0L, mAdBreaks)
            : true);
    }

    @Override
    public boolean canChangeFullScreenMode(boolean fullScreenMode) {
        // True asks about entering full screen, false about leaving it.
        return fullScreenMode
            ? (mPolicyHandler != null ? mPolicyHandler.canGoFullScreen(0L, mAdBreaks) : true)
            : (mPolicyHandler != null ? mPolicyHandler.canExitFullScreen(0L, mAdBreaks) : true);
    }

    @Override
    public boolean canExpandCreative() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canExpandCreative(0L, mAdBreaks)
            : true);
    }

    @Override
    public boolean canCollapseCreative() {
        return (mPolicyHandler != null
            ? mPolicyHandler.canCollapseCreative(0L, mAdBreaks)
            : true);
    }

    @Override
    public boolean canClickThrough(String url) {
        return (mPolicyHandler != null
            ? mPolicyHandler.canClickThrough(url, 0L, mAdBreaks)
            : true);
    }
}
