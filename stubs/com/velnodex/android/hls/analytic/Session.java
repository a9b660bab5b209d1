// Stand-in for the ad-insertion SDK's session base class (com.velnodex.android.hls.analytic, not
// served by any registry): the state, URLs and ad breaks of one session, its analytic listeners,
// the player's state fed to it, and the impression/tracking pings of the current advert (sent
// through pingUrl, which each session type implements).
package com.velnodex.android.hls.analytic;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.policy.PolicyHandler;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one ad-insertion session: initialise requests the stream URL and keeps the URL that
 * answered 200 as the player URL, its host (with any port) as the node and any ";jsessionid="
 * value as the session id. Impression and tracking URLs of the current advert go out through the
 * abstract pingUrl, with the user agent and timeouts from the session properties; each tracking
 * type is pinged once per advert instance, once its offset is at or below the given offset into
 * the advert. A player-state source, once set, feeds onPlayerStateChange, which turns playing,
 * paused and finished reports into the playback state, while buffering is kept as a separate flag.
 * Shutdown detaches that listener and stops the session's scheduled executor; the policy queries
 * are left to each session type.
 */
public abstract class Session {

    /** Connection settings shared by every session type; setters chain. */
    public static class SessionProperties<T extends SessionProperties<T>> {
        private Integer mConnectTimeout;
        private Integer mReadTimeout;
        private String mUserAgent;

        public SessionProperties() {
        }

        public SessionProperties(SessionProperties<?> properties) {
            mConnectTimeout = properties.mConnectTimeout;
            mReadTimeout = properties.mReadTimeout;
            mUserAgent = properties.mUserAgent;
        }

        @SuppressWarnings("unchecked")
        public T connectTimeout(Integer millis) {
            mConnectTimeout = millis;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T readTimeout(Integer millis) {
            mReadTimeout = millis;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T userAgent(String userAgent) {
            mUserAgent = userAgent;
            return (T) this;
        }

        public Integer getConnectTimeout() {
            return mConnectTimeout;
        }

        public Integer getReadTimeout() {
            return mReadTimeout;
        }

        public String getUserAgent() {
            return mUserAgent;
        }
    }

    public enum State {
        INITIALISED, NOT_INITIALISED, NO_ANALYTICS
    }

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "VelnodexSession");
            thread.setDaemon(true);
            return thread;
        }
    };

    /** Runs the blocking creation of sessions. */
    protected static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(DAEMON);

    /** The scheme of a URL with its "://". */
    protected static final Pattern mPatternScheme = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://)");
    private static final Pattern PATTERN_SESSION = Pattern.compile(";jsessionid=([^?]+)");

    protected List<AdBreak> mAdBreaks = Collections.synchronizedList(new ArrayList<AdBreak>());
    protected AdBreak mCurrentAdBreak;
    protected Advert mCurrentAdvert;
    protected PolicyHandler mPolicyHandler;
    protected final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(DAEMON);

    private final SessionProperties<?> mProperties;
    private final List<AnalyticEventListener> mListeners = new CopyOnWriteArrayList<AnalyticEventListener>();
    private final Map<Advert, Set<String>> mFiredReports = new IdentityHashMap<Advert, Set<String>>();
    private volatile State mState = State.NOT_INITIALISED;
    private String mPlayerUrl;
    private String mScheme;
    private String mNode;
    private String mSessionId;
    private boolean mInAdBreak;
    private PlaybackState mPlaybackState;
    private boolean mBuffering;
    private EventSource<PlayerState> mPlayerStateSource;
    private EventListener<PlayerState> mPlayerStateListener;

    public Session(SessionProperties<?> properties) {
        mProperties = properties;
    }

    // State and URLs

    public State getState() {
        return mState;
    }

    protected void setState(State state) {
        mState = state;
    }

    public String getPlayerUrl() {
        return mPlayerUrl;
    }

    protected void setPlayerUrl(String playerUrl) {
        mPlayerUrl = playerUrl;
    }

    public String getScheme() {
        return mScheme;
    }

    protected void setScheme(String scheme) {
        mScheme = scheme;
    }

    public String getNode() {
        return mNode;
    }

    protected void setNode(String node) {
        mNode = node;
    }

    public String getSessionId() {
        return mSessionId;
    }

    protected void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    /** A URL of the ad-insertion server: one whose path has a "/csm/" part. */
    protected boolean isCsmUrl(String url) {
        URL parsed = HttpUtils.getUrl(url);
        return parsed != null && parsed.getPath().contains("/csm/");
    }

    /**
     * Asks the server for the stream: the URL that answers 200 (after redirects) is the player URL,
     * its host the node and its ";jsessionid=" the session id.
     */
    protected boolean initialise(String url, String userAgent, Integer connectTimeout, Integer readTimeout) {
        YoHttpResponse response = HttpUtils.getAll(new YoHttpRequest(url, userAgent, connectTimeout, readTimeout));
        if (response.getStatus() != 200) {
            return false;
        }
        URL answered = HttpUtils.getUrl(response.getUrl());
        setPlayerUrl(response.getUrl());
        setNode(answered.getPort() == -1 ? answered.getHost() : answered.getHost() + ":" + answered.getPort());
        Matcher sessionMatcher = PATTERN_SESSION.matcher(response.getUrl());
        if (sessionMatcher.find()) {
            setSessionId(sessionMatcher.group(1));
        }
        return true;
    }

    // Listeners

    public void addAnalyticListener(AnalyticEventListener listener) {
        mListeners.add(listener);
    }

    /** The listeners told of an event type (every listener hears every type). */
    protected Iterable<AnalyticEventListener> getListeners(String eventType) {
        return mListeners;
    }

    // Ad state

    public boolean isInAdBreak() {
        return mInAdBreak;
    }

    protected void setInAdBreak(boolean inAdBreak) {
        mInAdBreak = inAdBreak;
    }

    /** Pings the impressions of the current advert. */
    protected void fireImpressionReport() {
        Advert advert = mCurrentAdvert;
        if (advert == null || advert.getImpressions() == null) {
            return;
        }
        for (String url : advert.getImpressions().getTrackingUrls()) {
            pingUrl(advert, "impression", url, mProperties.getUserAgent(), mProperties.getConnectTimeout(),
                    mProperties.getReadTimeout());
        }
    }

    /** Pings, once each, the current advert's tracking events due at the offset into it. */
    protected void fireAllDueTrackingReports(long offsetMillis) {
        Advert advert = mCurrentAdvert;
        if (advert == null) {
            return;
        }
        Set<String> fired;
        synchronized (mFiredReports) {
            fired = mFiredReports.get(advert);
            if (fired == null) {
                fired = new HashSet<String>();
                mFiredReports.put(advert, fired);
            }
        }
        for (String type : advert.getTrackingSchedule().values()) {
            Long offset = advert.getTrackingOffset(type);
            if (offset == null || offset > offsetMillis || !fired.add(type)) {
                continue;
            }
            for (com.velnodex.android.hls.analytic.advert.TrackingReport report : advert.getTrackingReports(type)) {
                for (String url : report.getTrackingUrls()) {
                    pingUrl(advert, type, url, mProperties.getUserAgent(), mProperties.getConnectTimeout(),
                            mProperties.getReadTimeout());
                }
            }
        }
    }

    abstract void pingUrl(Advert advert, String eventName, String urlTemplate, String userAgent,
                          Integer connectTimeout, Integer readTimeout);

    // Player state

    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    public boolean isPlaybackBuffering() {
        return mBuffering;
    }

    public void onPlaybackStart() {
        mPlaybackState = PlaybackState.PLAYING;
    }

    public void onPlaybackPause() {
        mPlaybackState = PlaybackState.PAUSED;
    }

    public void onPlaybackStop() {
        mBuffering = false;
    }

    public void onPlaybackFinished() {
        mPlaybackState = PlaybackState.FINISHED;
    }

    public void onPlaybackBufferingStart() {
        mBuffering = true;
    }

    public void onPlaybackBufferingEnd() {
        mBuffering = false;
    }

    /** Playing, paused and finished reports move the session; playhead updates are for subclasses. */
    protected void onPlayerStateChange(PlayerState state) {
        switch (state.getPlaybackState()) {
            case PLAYING:
                onPlaybackStart();
                break;
            case PAUSED:
                onPlaybackPause();
                break;
            case FINISHED:
                onPlaybackFinished();
                break;
            default:
                break;
        }
    }

    /** The player's reports reach onPlayerStateChange from now on. */
    public void setPlayerStateSource(EventSource<PlayerState> source) {
        if (mPlayerStateSource != null) {
            mPlayerStateSource.removeListener(mPlayerStateListener);
        }
        mPlayerStateSource = source;
        mPlayerStateListener = new EventListener<PlayerState>() {
            @Override
            public void handle(Event<PlayerState> event) {
                onPlayerStateChange(event.getPayload());
            }
        };
        source.addListener(mPlayerStateListener);
    }

    public void shutdown() {
        if (mPlayerStateSource != null) {
            mPlayerStateSource.removeListener(mPlayerStateListener);
        }
        mExecutor.shutdownNow();
    }

    // Policy

    public abstract boolean canStart();

    public abstract boolean canStop();

    public abstract boolean canPause();

    public abstract boolean canRewind();

    public abstract int canSkip();

    public abstract boolean canSeek();

    public abstract long willSeekTo(long positionMillis);

    public abstract boolean canMute();

    public abstract boolean canChangeFullScreenMode(boolean fullscreen);

    public abstract boolean canExpandCreative();

    public abstract boolean canCollapseCreative();

    public abstract boolean canClickThrough(String clickUrl);
}
