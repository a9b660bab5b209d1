/*
 * Manages MediaDrm sessions for one DRM scheme and hands ExoPlayer renderers DrmSession wrappers
 * whose state is derived from every session opened so far. acquireSession reuses a session whose
 * keys already cover the new init data, or registers a new one and calls openInternal.
 * openInternal opens the primary session, which owns the MediaCrypto, or a secondary one when key
 * rotation is on, and then posts a key request. Key requests run on a dedicated HandlerThread, and
 * their results, provisioning replies and MediaDrm events come back to the playback looper through
 * handler messages. Failures in this path are stored in lastException, while load and remove fetch
 * offline licenses synchronously on the caller's thread and throw.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.BranovexMediaDrm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.ProvisioningManager;
import com.branovex.android.drm.SimpleMediaDrmCallback;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A {@link DrmLicenseManager} that manages DRM sessions using {@link BranovexMediaDrm}.
 */
@TargetApi(18)
class BranovexDrmSessionManager implements DrmLicenseManager<FrameworkMediaCrypto> {

    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    private static final String TAG = "DrmSessionManager";

    /**
     * Message codes shared by the request and response handlers. MSG_KEYS travels both ways: first
     * to the request thread with a prepared key request, then back to the playback looper carrying
     * the response.
     */
    private static final int MSG_KEYS = 1;
    private static final int MSG_PROVISION = 0;
    private static final int MSG_CLOSE_SESSION = 2;

    /**
     * Scheme UUID. It selects the init data entry, the callback class for a DrmTodayConfiguration,
     * and which header conversion prepareInitData applies.
     */
    final UUID uuid;
    private final BranovexMediaDrm mediaDrm;
    /**
     * Latest failure, read and written only under the manager's monitor. Every DrmSessionWrapper
     * reports this one value, and closeInternal clears it.
     */
    private DrmSession.DrmSessionException lastException;
    private final HashMap<String, String> optionalKeyRequestParameters;
    @NonNull
    private final Map<DrmInitData, DrmSessionWrapper> sessions;
    @Nullable
    final MediaDrmCallback callback;
    /**
     * Both handlers are created on the first acquireSession and bound to the playback looper;
     * closeInternal only empties their queues, so they live as long as the manager.
     */
    MediaDrmHandler mediaDrmHandler;
    PostResponseHandler postResponseHandler;
    private final PlayerController playerController;
    private final TrackRendererPlugin.Type type;
    /**
     * Starts true and is only overwritten from the configuration below API 23. While true,
     * openInternal opens secondary sessions beside the primary instead of replacing it.
     */
    private boolean keyRotationEnabled = true;
    /**
     * Fixed by the first acquireSession; later calls must pass the same looper or the state check
     * there fails.
     */
    private Looper playbackLooper;
    /**
     * Request handler and its thread are nulled by closeInternal and rebuilt by the next first
     * acquisition.
     */
    private Handler postRequestHandler;
    private HandlerThread requestHandlerThread;
    private FrameworkMediaCrypto mediaCrypto;

    /**
     * Outstanding acquisitions counted by acquireSession and releaseSession. While it is zero,
     * MediaDrmHandler ignores every MediaDrm event.
     */
    private int openCount;

    /**
     * Set when the last acquisition is released. Sessions stay open so the next first acquisition
     * can reuse them; close or a non-matching acquisition tears them down.
     */
    private boolean pendingRelease;
    /**
     * Offline id whose keys were already restored, so later sessions skip restoreKeys;
     * closeInternal resets it.
     */
    private String restoredOfflineId;

    /**
     * Session used for key status queries, offline restore and synchronous loading. It is the
     * primary, or the newest secondary once keys arrive and the player requires a single session.
     */
    private byte[] sessionId;
    /**
     * Session the MediaCrypto was created from.
     */
    private byte[] primarySessionId;
    /**
     * Most recent secondary session that received keys; onKeyResponse closes the previous one when
     * a single session is required.
     */
    private byte[] additionalSessionId;

    private DrmTodayConfiguration drmTodayConfiguration;
    private DrmConfiguration drmConfiguration;

    /**
     * @param uuid The UUID of the drm scheme.
     * @throws UnsupportedDrmException if the specified DRM scheme is not supported.
     */
    public BranovexDrmSessionManager(@NonNull UUID uuid, PlayerController playerController, DrmConfiguration drmConfiguration, HashMap<String, String> optionalKeyRequestParameters, TrackRendererPlugin.Type type) throws UnsupportedDrmException {

        // The uuid and type are stored before anything can fail, and the session map exists before
        // the controller sees this instance through registerDrmSession.
        this.uuid = uuid;
        this.playerController = playerController;
        this.drmConfiguration = drmConfiguration;
        this.type = type;

        this.sessions = new HashMap<>();

        if (this.playerController != null) {
            this.playerController.registerDrmSession(this);
        }

        // Callback choice: a DrmTodayConfiguration gets the Widevine callback for the Widevine
        // UUID and the PlayReady callback for any other UUID; any other configuration gets
        // SimpleMediaDrmCallback; a null configuration leaves the callback null. Request and
        // response modifiers come from the controller when one is present.
        if (drmConfiguration != null) {
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                    callback = new WidevineDrmTodayCallback(drmTodayConfiguration, playerController != null ? playerController.getRequestModifiers() : null, playerController != null ? playerController.getResponseModifiers() : null);
                } else {
                    callback = new PlayreadyDrmTodayCallback(drmTodayConfiguration, playerController != null ? playerController.getRequestModifiers() : null, playerController != null ? playerController.getResponseModifiers() : null);
                }
            } else {
                callback = new SimpleMediaDrmCallback(drmConfiguration, playerController != null ? playerController.getRequestModifiers() : null, playerController != null ? playerController.getResponseModifiers() : null);
            }
        } else {
            callback = null;
        }

        this.optionalKeyRequestParameters = optionalKeyRequestParameters;

        try {
            // Any failure creating or configuring MediaDrm is wrapped below: an unsupported scheme
            // becomes REASON_UNSUPPORTED_SCHEME and everything else REASON_INSTANTIATION_ERROR.
            mediaDrm = DrmUtils.createMediaDrm(uuid);
            // Key-Rotation requires two concurrent sessions. Before API 23 this is enabled
            // through the 'sessionSharing' property, which is only available from API 19.
            if (Build.VERSION.SDK_INT < 23) {
                // Below API 23 the configuration is read here, so it must be non-null on those
                // devices; an exception from this block also ends as an instantiation error.
                keyRotationEnabled = this.drmConfiguration.keyRotation;
                if (keyRotationEnabled) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        mediaDrm.setPropertyString("sessionSharing", "enable");
                        Log.i(TAG, "Enabled Key-Rotation via session sharing");
                    } else {
                        Log.w(TAG, "Unable to enable session sharing on API < 19! Key-Rotation is not supported on this device!");
                    }
                } else {
                    Log.i(TAG, "Key-Rotation support not enabled");
                }
            }
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
        // Events reach the manager only through this listener, which routes them to
        // MediaDrmHandler on the playback looper.
        mediaDrm.setOnEventListener(new MediaDrmEventListener());

        // Components are initialized last, after MediaDrm exists, with the same configuration and
        // controller; an exception here propagates out of the constructor.
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            component.init(this, this.drmConfiguration, playerController);
        }
    }

    /**
     * Aggregate state: no sessions yet counts as opening, otherwise the smallest state constant
     * among all sessions wins. Example: one session OPENED_WITH_KEYS and one OPENING gives
     * OPENING, so a renderer waits until every session has keys.
     */
    private int getState() {
        if (sessions.size() == 0) {
            return DrmSession.STATE_OPENING;
        }
        int state = DrmSession.STATE_OPENED_WITH_KEYS;
        for (DrmSessionWrapper session : sessions.values()) {
            state = Math.min(session.drmData.state, state);
        }
        return state;
    }

    /**
     * The bytes are turned into a UUID and matched against each session's supportedKids. A session
     * with keys that lists it answers OPENED_WITH_KEYS even while other sessions are pending; null
     * bytes or no match fall back to the aggregate.
     */
    private int getState(byte[] sessionID) {
        if (sessionID != null) {
            UUID uuid = DrmUtils.createUuid(sessionID);
            for (DrmSessionWrapper session : sessions.values()) {
                if (session.drmData.state == DrmSession.STATE_OPENED_WITH_KEYS && session.drmData.supports(uuid)) {
                    return DrmSession.STATE_OPENED_WITH_KEYS;
                }
            }
        }
        return getState();
    }

    private FrameworkMediaCrypto getMediaCrypto() {
        return mediaCrypto;
    }

    public DrmSession.DrmSessionException getError() {
        synchronized (this) {
            return lastException;
        }
    }

    public TrackRendererPlugin.Type getTrackType() {
        return type;
    }

    /**
     * Precondition: a session must have been opened through openInternal or load; before that this
     * throws IllegalStateException.
     */
    private Map<String, String> queryKeyStatus() {
        if (this.sessionId == null) {
            throw new IllegalStateException();
        }
        return mediaDrm.queryKeyStatus(this.sessionId);
    }

    /**
     * Null when the key store is absent, no offline id is configured, or nothing is stored under
     * that id.
     */
    private byte[] getOfflineLicenseKeySetId() {
        KeyStore keyStore = getKeyStore();
        if (keyStore != null && drmConfiguration.offlineId != null) {
            DrmKeyStorage drmKeyStorage = keyStore.get(drmConfiguration.offlineId);
            if (drmKeyStorage != null) {
                return drmKeyStorage.keySetId;
            }
        }
        return null;
    }

    /**
     * Data lacking this scheme is still accepted when prepareInitData can derive it from the other
     * scheme's header. A null or cenc scheme type is always accepted, cbc1, cbcs and cens need API
     * 24, and any other scheme type is accepted.
     */
    @Override
    public boolean canAcquireSession(@NonNull DrmInitData data) {
        if (data.get(uuid) == null) {
            if (prepareInitData(data) == null) {
                return false;
            }
        }
        String schemeType = data.schemeType;
        if (schemeType != null && !C.CENC_TYPE_cenc.equals(schemeType)) {
            if (C.CENC_TYPE_cbc1.equals(schemeType) || C.CENC_TYPE_cbcs.equals(schemeType) || C.CENC_TYPE_cens.equals(schemeType)) {
                // Encryption schemes other than cenc require API level 24
                return Util.SDK_INT >= 24;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public DrmSession<FrameworkMediaCrypto> acquireSession(Looper playbackLooper, DrmInitData drmInitData, boolean allowProvisioning) {
        // A playback looper differing from the first one fails this assertion.
        Assertions.checkState((this.playbackLooper == null) || (this.playbackLooper == playbackLooper));

        // Reuse happens before the counter moves, so a reused session leaves openCount unchanged.
        DrmSession<FrameworkMediaCrypto> reused = maybeReuseSession(drmInitData, allowProvisioning);
        if (reused != null) {
            Log.d(TAG, "Reuse session");

            return reused;
        }
        Log.d(TAG, "Acquire session, open count is " + (openCount + 1));
        openCount++;
        // Second and later acquisitions never reach the handler and thread setup below; they rely
        // on what the first acquisition created.
        if (openCount != 1) {
            // In single-session mode, or for the Other track type, every later acquisition gets
            // the first session in the map's iteration order; with no session at all the increment
            // is undone and an error wrapper returned.
            if (PlayerSDK.FORCE_SINGLE_DRM_SESSION || type == TrackRendererPlugin.Type.Other) {
                DrmSession<FrameworkMediaCrypto> session = null;
                if (sessions.size() != 0) {
                    session = sessions.entrySet().iterator().next().getValue();
                } else {
                    openCount--;
                    Log.e(TAG, "Error acquiring session, open count is " + openCount);
                    session = new ErrorStateDrmSessionWrapper(new IllegalStateException("Forced single drm session which is null"));
                }
                return session;
            }
            // There is already an open session. Try to reuse it for the given tracks or create a new one for it.
            DrmSession<FrameworkMediaCrypto> session = maybeAddSession(drmInitData, allowProvisioning);
            // An error wrapper does not count as an acquisition, so the increment is undone.
            if (session instanceof ErrorStateDrmSessionWrapper) {
                openCount--;
                Log.e(TAG, "Error acquiring session, open count is " + openCount);
            }
            return session;
        }
        // First acquisition after every session was released. If no kept session fits the new
        // data, closeInternal closes them all and quits the request thread, which is rebuilt just
        // below.
        if (pendingRelease) {
            // Reuse session if the mode matches, rebuild and re-get keys otherwise.
            pendingRelease = false;

            DrmSession<FrameworkMediaCrypto> session = maybeReuseSession(drmInitData, allowProvisioning);
            if (session != null) {
                Log.d(TAG, "Reuse session with pending release");
                return session;
            }
            Log.d(TAG, "Release pending session");
            closeInternal();
        }

        if (this.playbackLooper == null) {
            this.playbackLooper = playbackLooper;
            this.mediaDrmHandler = new MediaDrmHandler(playbackLooper);
            this.postResponseHandler = new PostResponseHandler(playbackLooper);
        }

        if (postRequestHandler == null) {
            requestHandlerThread = new HandlerThread("DrmRequestHandler");
            requestHandlerThread.start();
            postRequestHandler = new PostKeyRequestHandler(requestHandlerThread.getLooper());
        }

        // Init data lacking this scheme, with no convertible header, records the error, undoes the
        // increment and returns a wrapper that always reports STATE_ERROR.
        DrmInitData.SchemeData initData = prepareInitData(drmInitData);
        if (initData == null) {
            IllegalStateException exception = new IllegalStateException("Media does not support uuid: " + uuid);
            onError(exception);
            openCount--;
            Log.e(TAG, "Error acquiring session, open count is " + openCount);
            return new ErrorStateDrmSessionWrapper(exception);
        }

        // The session is registered before openInternal, so getState reports it as opening while
        // its key request is in flight. Provisioning is allowed only on this first-session path.
        DrmSessionWrapper drmSessionWrapper = new DrmSessionWrapper(new DrmData(initData));
        this.sessions.put(drmInitData, drmSessionWrapper);

        Log.i(TAG, "Acquiring DRM session for initial init data");
        openInternal(true, drmSessionWrapper.drmData);

        // Components hear of acquisitions only here; reused and added sessions do not notify them.
        sessionAcquired(drmInitData);

        return drmSessionWrapper;
    }


    /**
     * The counter never goes below zero. Reaching zero closes nothing; it only marks the sessions
     * as pending release for close or the next acquisition to settle.
     */
    @Override
    public void releaseSession(DrmSession<FrameworkMediaCrypto> session) {
        if (openCount > 0) {
            openCount--;
            Log.d(TAG, "Release session, open count is " + openCount);
            if (openCount == 0) {
                Log.d(TAG, "Set session to pending release");
                pendingRelease = true;
            }
        }

        sessionReleased(session);
    }

    /**
     * Teardown runs only when something is open or pending, but components are told of the close
     * on every call.
     */
    @Override
    public void close() {
        if (openCount > 0 || pendingRelease) {
            openCount = 0;
            pendingRelease = false;
            closeInternal();
        }

        sessionClosed();
    }

    /**
     * Each component's exception is logged and swallowed so one failing component does not keep
     * the rest from being notified; sessionClosed and sessionReleased work the same way.
     */
    private void sessionAcquired(DrmInitData initData) {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionAcquired(initData);
            } catch (Exception e) {
                Log.w(TAG, "sessionAcquired exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }

    private void sessionClosed() {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionClosed();
            } catch (Exception e) {
                Log.w(TAG, "sessionClosed exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }


    private void sessionReleased(DrmSession<FrameworkMediaCrypto> session) {
        for (DrmLicenseManagerComponent component : PlayerSDK.getDrmLicenseManagerComponents()) {
            try {
                component.sessionReleased(session);
            } catch (Exception e) {
                Log.w(TAG, "sessionReleased exception for " + component.getClass().getName() + ": " + e);
            }
        }
    }


    /**
     * Marking every session ERROR makes the aggregate state report an error and stops
     * maybeReuseSession from handing any of them out again.
     */
    @Override
    public void onComponentError(@NonNull DrmLicenseManagerComponent component, @NonNull Exception exception) {
        for (DrmSessionWrapper wrapper : sessions.values()) {
            wrapper.drmData.state = DrmSession.STATE_ERROR;
        }

        onError(exception);
    }

    @NonNull
    private DrmSession<FrameworkMediaCrypto> maybeAddSession(@NonNull DrmInitData initData, boolean allowProvisioning) {
        DrmSession<FrameworkMediaCrypto> session = maybeReuseSession(initData, allowProvisioning);
        if (session == null) {
            DrmInitData.SchemeData initDataForUuid = prepareInitData(initData);
            if (initDataForUuid == null) {
                IllegalStateException exception = new IllegalStateException("Media does not support uuid: " + uuid);
                onError(exception);
                return new ErrorStateDrmSessionWrapper(exception);
            }
            DrmSessionWrapper drmSessionWrapper = new DrmSessionWrapper(new DrmData(initDataForUuid));
            this.sessions.put(initData, drmSessionWrapper);
            openInternal(false, drmSessionWrapper.drmData);
            session = drmSessionWrapper;
        }
        return session;
    }

    @Nullable
    private DrmSession<FrameworkMediaCrypto> maybeReuseSession(@NonNull DrmInitData initData, boolean allowProvisioning) {
        DrmSessionWrapper drmSessionWrapper = getDrmSessionWrapper(initData);
        if (drmSessionWrapper != null && drmSessionWrapper.drmData.state != DrmSession.STATE_ERROR && drmSessionWrapper.drmData.state != DrmSession.STATE_CLOSED && allowProvisioning) {
            if (drmSessionWrapper.drmData.state == DrmSession.STATE_OPENED_WITH_KEYS && drmSessionWrapper.drmData.sessionId != null && Build.VERSION.SDK_INT >= 23) {
                try {
                    mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(drmSessionWrapper.drmData.sessionId);
                } catch (MediaCryptoException e) {
                    onKeysError(e, drmSessionWrapper.drmData);
                }
            }

            Log.d(TAG, "Reuse existing session");
            return drmSessionWrapper;
        }
        for (DrmSessionWrapper wrapper : this.sessions.values()) {
            if (wrapper.drmData.state != DrmSession.STATE_ERROR && wrapper.drmData.state != DrmSession.STATE_CLOSED && wrapper.drmData.supports(initData)) {
                Log.d(TAG, "Reuse supported session");
                return wrapper;
            }
        }
        Log.d(TAG, "No session to reuse");
        return null;
    }

    /**
     * Exact lookup by init data first. The fallback compares each session id with
     * additionalSessionId by reference, so only the array instance stored in onKeyResponse
     * matches.
     */
    private DrmSessionWrapper getDrmSessionWrapper(@NonNull DrmInitData initData) {
        DrmSessionWrapper drmSessionWrapper = sessions.get(initData);
        if (drmSessionWrapper == null) {
            for (Map.Entry<DrmInitData, DrmSessionWrapper> p : sessions.entrySet()) {
                // Try to find the matching session based on the additionalSessionId
                if (additionalSessionId != null && p.getValue().drmData.sessionId == additionalSessionId) {
                    drmSessionWrapper = p.getValue();
                    break;
                }
            }
        }
        return drmSessionWrapper;
    }

    @Override
    public void load(DrmInitData videoInitData, DrmInitData audioInitData) throws Exception {

        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return;
        }
        if (sessionId == null) {
            try {
                // Do this at least once but only once
                if (openCount == 0) {
                    ++openCount;
                }
                sessionId = mediaDrm.openSession();
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            } catch (NotProvisionedException e) {
                ExoMediaDrm.ProvisionRequest provisionRequest = mediaDrm.getProvisionRequest();
                byte[] provisionResponse = callback.executeProvisionRequest(uuid, provisionRequest);

                mediaDrm.provideProvisionResponse(provisionResponse);
                // Repeat the request
                sessionId = mediaDrm.openSession();
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            }
        }
        boolean success = false;
        int keyType = isOfflineSupported() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;

        Log.d(TAG, "License request key type: " + (keyType == ExoMediaDrm.KEY_TYPE_OFFLINE ? "offline" : "streaming"));

        // Track type picks the data: Video loads only video, Audio only audio, a null type both.
        // Example: type Video with video and audio data loads only the video license.
        if (videoInitData != null && (type == null || type != TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with video init data");
            success |= load(videoInitData, keyType);
        }
        if (audioInitData != null && (type == null || type == TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with audio init data");
            success |= load(audioInitData, keyType);
        }
        // Audio-only fallback. Example: type Video, no video data, audio data present; both
        // branches above are skipped, so the audio license is loaded here.
        if (!success && (videoInitData == null && audioInitData != null)) {
            Log.i(TAG, "Load license with audio-only init data");
            success = load(audioInitData, keyType);
        }
        if (success) {
            Log.i(TAG, "License data loaded");
        }
    }

    @Override
    public void remove() throws Exception {

        if (drmConfiguration == null || drmConfiguration.offlineId == null) {
            throw new IllegalStateException("DrmConfiguration must be set and contain a non-null offline id in order to remove a license.");
        }

        DrmKeyStorage drmKeyStorage = getFromKeyStore();
        if (drmKeyStorage != null && drmKeyStorage.keySetId != null) {
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(drmKeyStorage.keySetId, null, ExoMediaDrm.KEY_TYPE_RELEASE, optionalKeyRequestParameters);
            byte[] releaseResponse = callback.executeKeyRequest(uuid, keyRequest);

            byte[] result = mediaDrm.provideKeyResponse(drmKeyStorage.keySetId, releaseResponse);
            if (result.length == 0) {
                PlayerSDK.DEFAULT_KEY_STORE.delete(drmConfiguration.offlineId);
            }
        } else {
            throw new IllegalStateException("Cannot find the key for offlineId " + drmConfiguration.offlineId + " in the KeyStore");
        }
    }

    /**
     * Only callbacks that report a server date with a positive value produce timing data;
     * otherwise nothing is stored. An entry is added only when the CDM reports a numeric
     * LicenseDurationRemaining.
     */
    private void storeKeyTimingInfo(byte[] keySetId) {
        if (callback instanceof ExtendedMediaDrmCallback) {

            // Record locally estimated license acquisition times, so key status information
            // can be exposed when the offline key is restored.
            ExtendedMediaDrmCallback extendedMediaDrmCallback = (ExtendedMediaDrmCallback) callback;
            long serverDate = extendedMediaDrmCallback.getServerDateForLastRequest();
            if (serverDate > 0) {
                long now = System.currentTimeMillis();

                long licenseAcquisitionUtc = now;
                long licenseAcquisitionRealTime = SystemClock.elapsedRealtime();

                // Local clock minus server clock. Example: local 1,000,500 ms and server date
                // 1,000,000 ms give an offset of 500 ms.
                long serverToLocalOffset = now - serverDate;
                Log.i(TAG, "serverToLocalOffset: " + serverToLocalOffset);
                Map<String, String> keyStatus = queryKeyStatus();

                // Parse the LicenseDurationRemaining from the CDM and convert it to a UNIX timestamp
                String licenseDurationRemaining = keyStatus.get("LicenseDurationRemaining");
                if (licenseDurationRemaining != null) {
                    try {

                        long licenseDurationRemainingL = Long.parseLong(licenseDurationRemaining);

                        // Remaining seconds become an absolute time in milliseconds from the
                        // server date. Example: server date 1,000,000 and 3600 seconds remaining
                        // give 4,600,000. When the remaining value fails the bound check,
                        // expiresAt stays Long.MAX_VALUE.
                        long expiresAt = Long.MAX_VALUE;
                        if (licenseDurationRemainingL < (Long.MAX_VALUE / 1000 + serverDate)) {
                            // Since LicenseDurationRemaining is in seconds we multiply by 1000 to get a millisecond duration
                            expiresAt = serverDate + licenseDurationRemainingL * 1000;
                        }
                        // Store an offline key entry with the currently available information.
                        DrmKeyStorage keyStorage = new DrmKeyStorage(keySetId, serverToLocalOffset, expiresAt, licenseAcquisitionUtc, licenseAcquisitionRealTime, (byte) 0);
                        addToKeyStore(keyStorage);
                    } catch (NumberFormatException nfe) {
                        // Ignore non-numbers
                        Log.w(TAG, "Could not parse LicenseDurationRemaining, " + nfe);
                    }

                }
            }
        }
    }

    /**
     * Builds a key request for the current sessionId, sends it through the callback and installs
     * the response; exceptions from any step propagate. It returns true even when storing the
     * license fails, and false only for a missing callback or missing init data.
     */
    private boolean load(DrmInitData initData, int keyType) throws Exception {
        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return false;
        }
        DrmInitData.SchemeData schemeData = prepareInitData(initData);
        if (schemeData == null) {
            Log.e(TAG, "Unable to store offline key: no init data found!");
            return false;
        }
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        schemeDatas.add(schemeData);
        ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(sessionId, schemeDatas, keyType, optionalKeyRequestParameters);
        byte[] data = callback.executeKeyRequest(uuid, keyRequest);

        byte[] keySetId = mediaDrm.provideKeyResponse(sessionId, data);
        playerController.getPlayerListeners().fireLicenseKeysLoaded();
        if (!storeOfflineKey(keySetId)) {
            Log.e(TAG, "Failed to store license");
        }
        return true;
    }

    /**
     * Returns the scheme data for this UUID, deriving it from the other scheme's header when
     * missing, or null when neither exists. The result is then adjusted for the platform and
     * device before use.
     */
    private DrmInitData.SchemeData prepareInitData(DrmInitData drmInitData) {

        DrmInitData.SchemeData initData = drmInitData.get(uuid);
        // Widevine data is built from the key ID in the PlayReady header and the merchant of a
        // DrmTodayConfiguration, or a fixed default merchant without one, then wrapped in a
        // Widevine PSSH box.
        if (initData == null && uuid.equals(SdkConsts.WIDEVINE_UUID)) {
            // Widevine init data can be generated from a Playready header.
            DrmInitData.SchemeData prSchemeData = drmInitData.get(SdkConsts.PLAYREADY_UUID);
            if (prSchemeData != null) {
                byte[] prHeaderData = prSchemeData.data;
                byte[] prSchemeSpecificData = PsshAtomUtil.parseSchemeSpecificData(prHeaderData, SdkConsts.PLAYREADY_UUID);
                if (prSchemeSpecificData != null) {
                    prHeaderData = prSchemeSpecificData;
                }
                // Read KID from header
                UUID kid = DrmUtils.getKIDFromPlayreadySchemeData(prHeaderData);
                Log.i(TAG, "Generating Widevine Header for KID: " + kid);
                byte[] wvHeaderData = DrmUtils.generateWidvineCencHeader(kid, drmTodayConfiguration == null ? "branovex" : drmTodayConfiguration.merchant);
                byte[] psshData = PsshAtomUtil.buildPsshAtom(SdkConsts.WIDEVINE_UUID, wvHeaderData);
                initData = new DrmInitData.SchemeData(uuid, prSchemeData.mimeType, psshData);
            }
        } else if (initData == null && uuid.equals(SdkConsts.PLAYREADY_UUID)) {
            // Try to generate a Playready header with La-URL from Widevine header
            DrmInitData.SchemeData wvSchemeData = drmInitData.get(SdkConsts.WIDEVINE_UUID);
            if (wvSchemeData != null) {
                Log.i(TAG, "Generating Playready header");
                byte[] wvHeaderData = wvSchemeData.data;
                byte[] wvSchemeSpecificData = PsshAtomUtil.parseSchemeSpecificData(wvHeaderData, SdkConsts.WIDEVINE_UUID);
                if (wvSchemeSpecificData != null) {
                    wvHeaderData = wvSchemeSpecificData;
                }

                byte[] header = DrmUtils.generatePlayreadyHeader(wvHeaderData, drmConfiguration.url);
                if (header == null) {
                    Log.w(TAG, "Unable to create Playready header from Widevine data!");
                } else {
                    byte[] psshData = PsshAtomUtil.buildPsshAtom(SdkConsts.PLAYREADY_UUID, header);
                    initData = new DrmInitData.SchemeData(uuid, wvSchemeData.mimeType, psshData);
                }
            }
        }

        if (initData == null) {
            return null;
        } else {
            // For Widevine we need to pass the header data to the CDM.
            if (Util.SDK_INT < 21 && SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                byte[] schemeSpecificData = PsshAtomUtil.parseSchemeSpecificData(initData.data, SdkConsts.WIDEVINE_UUID);
                if (schemeSpecificData != null) {
                    initData = new DrmInitData.SchemeData(uuid, initData.mimeType, schemeSpecificData);
                }
            }

            // Fix broken DRM initdata
            if (SdkConsts.PLAYREADY_UUID.equals(uuid) && Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
                byte[] schemeSpecificData = PsshAtomUtil.parseSchemeSpecificData(initData.data, SdkConsts.PLAYREADY_UUID);
                if (schemeSpecificData != null) {
                    initData = new DrmInitData.SchemeData(uuid, initData.mimeType, schemeSpecificData);
                }
            }

            // Print out KID
            if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                byte[] schemeSpecificData = PsshAtomUtil.parseSchemeSpecificData(initData.data, SdkConsts.WIDEVINE_UUID);
                byte[] wvHeaderData = schemeSpecificData == null ? initData.data : schemeSpecificData;
                try {
                    UUID kid = DrmUtils.getKIDFromWidevineHeader(wvHeaderData);
                    if (kid == null) {
                        Log.w(TAG, "Unable to extract KID from Widevine header!");
                    } else {
                        Log.i(TAG, "Widevine KID: " + kid.toString());
                    }
                } catch (Exception x) {
                    Log.w(TAG, "Unable to read Widevine KID: " + x.getMessage());
                }
            }

            return initData;
        }
    }

    /**
     * Opens a MediaDrm session for one session record and posts its key request. With key rotation
     * on and a primary present, a secondary is opened; otherwise the old primary is closed and
     * replaced, with a new MediaCrypto. Example: rotation on, first call opens primary P, second
     * opens secondary S marked isSecondary; rotation off, the second call closes P and opens a new
     * primary.
     */
    private void openInternal(boolean allowProvisioning, DrmData drmData) {
        Log.d(TAG, "Open session");
        try {
            byte[] pSession;

            if (primarySessionId != null && keyRotationEnabled) {
                // This is a secondary session
                pSession = mediaDrm.openSession();
                drmData.isSecondary = true;
            } else {
                // This is the primary session

                if (primarySessionId != null) {
                    // Close the old primary session
                    mediaDrm.closeSessionSync(primarySessionId);
                }

                primarySessionId = mediaDrm.openSession();
                mediaCrypto = mediaDrm.createMediaCrypto(primarySessionId);

                pSession = primarySessionId;

                // Since we are the primary session
                // the 'global' sessionId is this session, too.
                this.sessionId = pSession;
            }

            drmData.sessionId = pSession;
            drmData.state = DrmSession.STATE_OPENED;
            postKeyRequest(drmData, optionalKeyRequestParameters);

        } catch (NotProvisionedException e) {
            if (allowProvisioning) {
                drmData.state = DrmSession.STATE_OPENING;
                postProvisionRequest();
            } else {
                drmData.state = DrmSession.STATE_ERROR;
                onError(e);
            }
        } catch (Exception e) {
            drmData.state = DrmSession.STATE_ERROR;
            onError(e);
        }
    }

    /**
     * Queues are emptied first so no pending event, request or response acts on sessions being
     * torn down. The request thread is quit, records and MediaCrypto dropped, and the additional
     * and primary sessions closed. Clearing restoredOfflineId makes the next session restore
     * offline keys again.
     */
    private void closeInternal() {
        Log.d(TAG, "Close sessions");
        if (mediaDrmHandler != null) {
            mediaDrmHandler.removeCallbacksAndMessages(null);
        }
        if (postResponseHandler != null) {
            postResponseHandler.removeCallbacksAndMessages(null);
        }
        if (postRequestHandler != null) {
            postRequestHandler.removeCallbacksAndMessages(null);
            postRequestHandler = null;
        }
        if (requestHandlerThread != null) {
            requestHandlerThread.quit();
            requestHandlerThread = null;
        }

        sessions.clear();
        mediaCrypto = null;

        lastException = null;

        if (this.additionalSessionId != null) {
            mediaDrm.closeSession(this.additionalSessionId);
            this.additionalSessionId = null;
        }
        if (this.primarySessionId != null) {
            mediaDrm.closeSession(this.primarySessionId);
            this.primarySessionId = null;
        }
        if (callback != null && callback instanceof ExtendedMediaDrmCallback) {
            ((ExtendedMediaDrmCallback) callback).reset();
        }

        this.restoredOfflineId = null;
    }

    /**
     * The outcome comes back as MSG_PROVISION on the playback looper: a success carries the
     * response data and a failure its exception. Both are dropped when the playback thread is no
     * longer alive.
     */
    private void postProvisionRequest() {
        ProvisioningManager.sendProvisionRequest(uuid, mediaDrm, callback, new ProvisioningManager.ProvisionedCallback() {
            @Override
            public void onError(Exception e) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, e).sendToTarget();
                }
            }

            @Override
            public void onSuccess(Object responseData) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, responseData).sendToTarget();
                }

            }
        });
    }

    /**
     * A null response means provisioning needs no further step; a byte array is handed to MediaDrm
     * first. Either way every waiting session then gets its key request.
     */
    private void onProvisionResponse(Object response) {

        if (response == null) {
            // The provisioning was successful and we are ready
            // to continue our DRM work
            postKeyRequest();
        } else if (response instanceof Exception) {
            onError((Exception) response);
        } else {
            try {
                mediaDrm.provideProvisionResponse((byte[]) response);
                postKeyRequest();
            } catch (DeniedByServerException e) {
                onError(e);
            }
        }
    }

    /**
     * Offline restore is tried first. Otherwise the key request is built on the current thread, so
     * NotProvisionedException surfaces here and starts provisioning, and only the network call
     * runs on the request thread.
     */
    private void postKeyRequest(DrmData drmData, HashMap<String, String> optionalKeyRequestParameters) {
        try {
            if (maybeRestoreOfflineKey(drmData)) {
                return;
            }
            // This local type shadows the track-type field.
            int type = isOfflineSupported() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;
            RequestWrapper wrapper = RequestWrapper.createKeyRequest(mediaDrm, drmData, type, optionalKeyRequestParameters);

            postRequestHandler.obtainMessage(MSG_KEYS, wrapper).sendToTarget();
        } catch (NotProvisionedException e) {
            onKeysError(e, drmData);
        }
    }

    /**
     * Re-issues key requests for sessions still opening, after provisioning, and for sessions that
     * already have keys, on a key-required event. A session without an id is opened first, with
     * provisioning disallowed.
     */
    private void postKeyRequest() {

        for (DrmSessionWrapper wrapper : sessions.values()) {
            if (wrapper.drmData.state == DrmSession.STATE_OPENING) {
                if (wrapper.drmData.sessionId != null) {
                    postKeyRequest(wrapper.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, wrapper.drmData);
                }
            } else if (wrapper.drmData.state == DrmSession.STATE_OPENED_WITH_KEYS) {
                Log.i(TAG, "Requesting license after license renewal");
                // Clearing the key IDs keeps the session from matching its own renewal request in
                // PostKeyRequestHandler, which would otherwise treat it as fulfilled and skip it.
                if (wrapper.drmData.supportedKids != null) {
                    Log.d(TAG, "Clear supported KIDs for existing session");
                    wrapper.drmData.supportedKids.clear();
                }
                if (wrapper.drmData.sessionId != null) {
                    postKeyRequest(wrapper.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, wrapper.drmData);
                }
            }
        }
    }

    /**
     * Returns true when the session needs no network request. If this offline id was already
     * restored, the session is marked as having keys and, when secondary, its MediaDrm session is
     * closed. Otherwise stored keys are restored into the manager's sessionId, not the record's
     * own session.
     */
    private boolean maybeRestoreOfflineKey(DrmData drmData) {
        // If we have a offline id set, we will restore the session to the
        // stored keys.
        boolean offlineSupported = isOfflineSupported();

        if (offlineSupported) {
            if (restoredOfflineId != null && restoredOfflineId.equals(drmConfiguration.offlineId)) {
                // Keys already restored. Nothing to do here
                drmData.state = DrmSession.STATE_OPENED_WITH_KEYS;

                if (drmData.isSecondary) {
                    // Close all secondary sessions
                    mediaDrm.closeSession(drmData.sessionId);
                }

                return true;
            }

            DrmKeyStorage drmKeyStorage = getKeyStore().get(drmConfiguration.offlineId);

            if (drmKeyStorage != null) {
                try {
                    // Notify the CDM that we have a stored keyId/key set
                    mediaDrm.restoreKeys(this.sessionId, drmKeyStorage.keySetId);

                    drmData.state = DrmSession.STATE_OPENED_WITH_KEYS;
                    this.restoredOfflineId = drmConfiguration.offlineId;
                    Log.d(TAG, "Restored keys for " + drmConfiguration.offlineId);
                    final Map<String, String> keyStatus = queryKeyStatus();
                    for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
                        Log.i(TAG, "License Key Status for restored Offline License: " + entry.getKey() + " -> " + entry.getValue());
                    }
                    playerController.getPlayerListeners().fireLicenseKeysLoaded();
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "Error while restoring Keys. Trying to send a new key request!", e);
                }
            }
        }

        return false;
    }


    /**
     * Requires a non-empty offline id and an available key store; an empty id counts as
     * unsupported.
     */
    private boolean isOfflineSupported() {
        return drmConfiguration != null && drmConfiguration.offlineId != null && !drmConfiguration.offlineId.isEmpty() && getKeyStore() != null;
    }

    /**
     * Runs on the playback looper. An exception response goes to onKeysError; otherwise the
     * license is installed, stored when offline is configured, the session marked as having keys
     * and listeners notified. Any exception along the way is also routed to onKeysError.
     */
    private void onKeyResponse(RequestWrapper wrapper) {
        if (mediaDrm == null) {
            return;
        }
        if (wrapper.responseData instanceof Exception) {
            onKeysError((Exception) wrapper.responseData, wrapper.drmData);
        } else {
            try {
                byte[] keySetId = mediaDrm.provideKeyResponse(wrapper.drmData.sessionId, (byte[]) wrapper.responseData);
                if (isOfflineSupported()) {
                    Log.i(TAG, "Offline storage requested. Trying to store license.");
                    if (!storeOfflineKey(keySetId)) {
                        Log.e(TAG, "Failed to store license");
                    }
                }
                wrapper.drmData.state = DrmSession.STATE_OPENED_WITH_KEYS;

                // Secondary sessions always become the additional session. Example: primary P,
                // then S1 gets keys and becomes additional; when S2 gets keys and the player
                // requires one session, S1 is marked CLOSED and closed, S2 becomes sessionId and,
                // on API 23+, the MediaCrypto target.
                if (wrapper.drmData.isSecondary) {
                    // When the player requires a single session, the previous additional session
                    // is closed and this session becomes the 'global' session.
                    boolean singleSession = playerController.requiredConcurrentSessions() == 1;

                    if (singleSession && this.additionalSessionId != null) {
                        for (DrmSessionWrapper wrapper2 : sessions.values()) {
                            if (Arrays.equals(wrapper2.drmData.sessionId, additionalSessionId)) {
                                wrapper2.drmData.state = DrmSession.STATE_CLOSED;
                                break;
                            }
                        }

                        mediaDrm.closeSession(this.additionalSessionId);
                    }

                    this.additionalSessionId = wrapper.drmData.sessionId;
                    if (singleSession) {
                        this.sessionId = this.additionalSessionId;
                        if (Build.VERSION.SDK_INT >= 23) {
                            // Switch cipher operations to the new session.
                            mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(this.additionalSessionId);
                        }
                    }
                }

                final Map<String, String> keyStatus = queryKeyStatus();
                for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
                    Log.i(TAG, "License Key Status: " + entry.getKey() + " -> " + entry.getValue());
                }

                playerController.getPlayerListeners().fireLicenseKeysLoaded();
            } catch (Exception e) {
                onKeysError(e, wrapper.drmData);
            }
        }
    }

    /**
     * Returns false for a null key set id or when offline storage is unsupported. For Widevine, a
     * PersistAllowed value other than "true", ignoring case, blocks storage, while a missing entry
     * allows it. Timing data is then written through storeKeyTimingInfo.
     */
    private boolean storeOfflineKey(byte[] keySetId) {
        if (keySetId == null) {
            Log.e(TAG, "Unable to store offline key: no keySetID");
            return false;
        }
        if (!isOfflineSupported()) {
            Log.e(TAG, "Unable to store offline key: no offline storage supported! Offline ID: " + (this.drmConfiguration != null && this.drmConfiguration.offlineId != null ? this.drmConfiguration.offlineId : "<not-specified>") + " KeyStore: " + (getKeyStore() != null ? "yes" : "no"));
            return false;
        }
        boolean okToPersist = true;
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            // For Widevine we check the PersistAllowed parameter
            final Map<String, String> widevineKeyStatus = mediaDrm.queryKeyStatus(sessionId);
            if (widevineKeyStatus.containsKey("PersistAllowed") && !widevineKeyStatus.get("PersistAllowed").equalsIgnoreCase("True")) {
                okToPersist = false;
            }
        }
        if (!okToPersist) {
            Log.e(TAG, "Unable to store offline key: Widevine license does not permit storage!");
            return false;
        }
        storeKeyTimingInfo(keySetId);
        final Map<String, String> keyStatus = queryKeyStatus();
        for (Map.Entry<String, String> entry : keyStatus.entrySet()) {
            Log.i(TAG, "License Key Status for stored License: " + entry.getKey() + " -> " + entry.getValue());
        }
        return true;
    }

    /**
     * SDK-wide default store; it can be null, which isOfflineSupported and
     * getOfflineLicenseKeySetId check for.
     */
    private KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    /**
     * Stores the entry under the current configuration's offline id.
     */
    private void addToKeyStore(DrmKeyStorage drmKeyStorage) {
        Log.d(TAG, "Storing key set ID for " + this.drmTodayConfiguration.offlineId);
        getKeyStore().add(drmConfiguration.offlineId, drmKeyStorage);
    }

    private DrmKeyStorage getFromKeyStore() {
        return getKeyStore().get(drmConfiguration.offlineId);
    }

    /**
     * Playback-looper side of MediaDrm events; nothing is done while openCount is zero.
     * Provisioning and key-required events restart the matching asynchronous step, and key expiry
     * records an error.
     */
    @SuppressLint("HandlerLeak")
    private class MediaDrmHandler extends Handler {

        public MediaDrmHandler(Looper playbackLooper) {
            super(playbackLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (openCount == 0) {
                return;
            }
            switch (msg.what) {
                case MediaDrm.EVENT_PROVISION_REQUIRED:
                    postProvisionRequest();
                    break;
                case MediaDrm.EVENT_KEY_REQUIRED:
                    postKeyRequest();
                    break;
                case MediaDrm.EVENT_KEY_EXPIRED:
                    onError(new KeysExpiredException());
                    break;
            }
        }

    }

    /**
     * Runs on the request thread and performs the blocking network call through the callback.
     * Exceptions are not thrown but carried back as the response, so the playback looper decides
     * how to handle them.
     */
    @SuppressLint("HandlerLeak")
    private class PostKeyRequestHandler extends Handler {

        public PostKeyRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            RequestWrapper wrapper = (RequestWrapper) msg.obj;

            // Check whether this request has already been fulfilled by another session
            DrmInitData.SchemeData sessionSchemeData = wrapper.drmData.schemeData;
            for (DrmSessionWrapper sessionWrapper : sessions.values()) {
                if (sessionWrapper.drmData.state != DrmSession.STATE_CLOSED && sessionWrapper.drmData.state != DrmSession.STATE_ERROR && sessionWrapper.drmData.supports(sessionSchemeData)) {
                    // Already fulfilled!
                    postResponseHandler.obtainMessage(MSG_CLOSE_SESSION, sessionWrapper.drmData).sendToTarget();
                    return;
                }
            }

            // We need to get the key
            Object responseData;
            try {
                byte[] response;
                switch (msg.what) {
                    case MSG_KEYS:
                        response = callback.executeKeyRequest(uuid, wrapper.keyRequest);
                        break;
                    // Only key requests are expected here; any other code becomes a
                    // RuntimeException that is delivered as the response.
                    default:
                        throw new RuntimeException();
                }
                responseData = response;
            } catch (Exception e) {
                responseData = e;
            }
            // A dead playback thread drops the result. Key IDs covered by the last request are set
            // on the record here, before posting, so supports checks see them once the response is
            // handled.
            if (playbackLooper.getThread().isAlive()) {
                wrapper.responseData = responseData;
                // Inject session support information
                if (callback instanceof ExtendedMediaDrmCallback) {
                    wrapper.drmData.supportedKids = ((ExtendedMediaDrmCallback) callback).getSupportedKeyIdsForLastRequest();
                }

                postResponseHandler.obtainMessage(msg.what, wrapper).sendToTarget();
            }
        }

    }

    /**
     * Dispatches request-thread and provisioning results on the playback looper, where session
     * state is changed.
     */
    @SuppressLint("HandlerLeak")
    private class PostResponseHandler extends Handler {

        public PostResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROVISION:
                    onProvisionResponse(msg.obj);
                    break;
                case MSG_KEYS:
                    onKeyResponse((RequestWrapper) msg.obj);
                    break;
                case MSG_CLOSE_SESSION:
                    DrmData drmData = (DrmData) msg.obj;
                    // Only secondary sessions with an id are closed; the primary is kept because
                    // the MediaCrypto was created from it.
                    if (mediaDrm != null && drmData.sessionId != null && drmData.isSecondary) {
                        Log.d(TAG, "Closing stale DRM session");
                        mediaDrm.closeSession(drmData.sessionId);
                    }
                    break;
            }
        }

    }

    /**
     * An unprovisioned device sends the session back to OPENING and starts provisioning, after
     * which postKeyRequest retries it; any other failure marks it ERROR and records the exception.
     */
    private void onKeysError(Exception e, DrmData drmData) {
        if (e instanceof NotProvisionedException) {
            drmData.state = DrmSession.STATE_OPENING;
            postProvisionRequest();
        } else {
            drmData.state = DrmSession.STATE_ERROR;
            onError(e);
        }
    }

    /**
     * Records the failure without touching session states; the monitor matches getError, which
     * renderers may call from other threads.
     */
    private void onError(final Exception e) {
        synchronized (this) {
            lastException = new DrmSession.DrmSessionException(e);
        }
    }

    /**
     * Called on the MediaDrm event thread. Key expiry is recorded directly; other events go to
     * MediaDrmHandler only when the playback looper exists and is alive, and otherwise are logged
     * and dropped.
     */
    @SuppressLint("InlinedApi")
    private class MediaDrmEventListener implements ExoMediaDrm.OnEventListener<FrameworkMediaCrypto> {

        @Override
        public void onEvent(ExoMediaDrm<? extends FrameworkMediaCrypto> mediaDrm, byte[] sessionId,
                            int event, int extra, byte[] data) {

            if (event == MediaDrm.EVENT_KEY_EXPIRED) {
                onError(new KeysExpiredException());
            } else if (playbackLooper != null && mediaDrmHandler != null && playbackLooper.getThread().isAlive()) {
                mediaDrmHandler.sendEmptyMessage(event);
            } else {
                if (event == MediaDrm.EVENT_PROVISION_REQUIRED) {
                    Log.i(TAG, "Ignoring " + "EVENT_PROVISION_REQUIRED" + " event in " + MediaDrmEventListener.class.getSimpleName());
                } else {
                    Log.w(TAG, "Unexpected event in " + MediaDrmEventListener.class.getSimpleName() + ": " + event);
                }
            }
        }
    }

    /**
     * Carries one key request from the playback looper to the request thread and its response, a
     * byte array or an exception, back again in responseData.
     */
    private static class RequestWrapper {

        final ExoMediaDrm.KeyRequest keyRequest;
        final DrmData drmData;
        final HashMap<String, String> optionalKeyRequestParameters;
        final int keyType;

        Object responseData;

        private RequestWrapper(ExoMediaDrm.KeyRequest request, DrmData drmData, HashMap<String, String> optionalKeyRequestParameters, int keyType) {
            keyRequest = request;
            this.drmData = drmData;
            this.optionalKeyRequestParameters = optionalKeyRequestParameters;
            this.keyType = keyType;
        }

        /**
         * Builds the request synchronously from the record's session and scheme data; an
         * unprovisioned device throws here, before anything is posted.
         */
        static RequestWrapper createKeyRequest(BranovexMediaDrm mediaDrm, DrmData drmData, int request, HashMap<String, String> data) throws NotProvisionedException {
            List<DrmInitData.SchemeData> initData = new ArrayList<>();
            initData.add(drmData.schemeData);
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(drmData.sessionId, initData, request, data);
            return new RequestWrapper(keyRequest, drmData, data, request);
        }


    }

    /**
     * Returned when a session cannot be created. It always reports STATE_ERROR and its own error,
     * returns null for key status, key set id and MediaCrypto, and is never stored in the session
     * map.
     */
    final class ErrorStateDrmSessionWrapper implements DrmSession<FrameworkMediaCrypto> {

        @NonNull
        final DrmSessionException error;

        ErrorStateDrmSessionWrapper(@NonNull Exception exception) {
            this.error = new DrmSessionException(exception);
        }

        @Override
        public int getState() {
            return DrmSession.STATE_ERROR;
        }

        @Override
        public int getState(byte[] sessionID) {
            return getState();
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return null;
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return null;
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }

        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return null;
        }

    }

    /**
     * Every method delegates to the manager, so all wrappers report the same aggregate state, last
     * error, key status and MediaCrypto; only drmData is per session.
     */
    final class DrmSessionWrapper implements DrmSession<FrameworkMediaCrypto> {

        @NonNull
        final DrmData drmData;

        DrmSessionWrapper(@NonNull DrmData drmData) {
            this.drmData = drmData;
        }

        @Override
        public int getState() {
            return BranovexDrmSessionManager.this.getState();
        }

        @Override
        public int getState(byte[] sessionID) {
            return BranovexDrmSessionManager.this.getState(sessionID);
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return BranovexDrmSessionManager.this.queryKeyStatus();
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return BranovexDrmSessionManager.this.getOfflineLicenseKeySetId();
        }

        @Override
        public DrmSessionException getError() {
            return BranovexDrmSessionManager.this.getError();
        }

        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return BranovexDrmSessionManager.this.getMediaCrypto();
        }

    }

    /**
     * Per-session record: scheme data to request keys for, state, MediaDrm session id, key IDs the
     * last license covered, and whether it is a secondary session.
     */
    class DrmData {
        @NonNull
        DrmInitData.SchemeData schemeData;
        int state;
        @Nullable
        byte[] sessionId;
        @Nullable
        List<UUID> supportedKids;
        boolean isSecondary;

        DrmData(@NonNull DrmInitData.SchemeData schemeData) {
            this.schemeData = schemeData;
            state = DrmSession.STATE_OPENING;
        }

        /**
         * False for a null key ID or when no key ID list has been received yet.
         */
        public boolean supports(UUID kid) {
            if (kid != null && supportedKids != null) {
                for (UUID supportedKid : supportedKids) {
                    if (kid.equals(supportedKid)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        /**
         * Looks up only this scheme's data, without the conversions prepareInitData applies, so
         * data carrying only the other scheme never matches.
         */
        public boolean supports(DrmInitData initData) {
            final DrmInitData.SchemeData schemeData = initData.get(uuid);
            return supports(schemeData);
        }

        /**
         * The key ID is read from the PSSH box for Widevine or PlayReady; any other scheme, or an
         * unreadable box, leaves it null and the check fails.
         */
        public boolean supports(DrmInitData.SchemeData schemeData) {
            if (schemeData != null && supportedKids != null) {
                UUID kid = null;
                if (uuid.equals(SdkConsts.WIDEVINE_UUID)) {
                    byte[] widevineData = DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, schemeData.data);
                    if (widevineData != null) {
                        kid = DrmUtils.getKIDFromWidevineHeader(widevineData);
                    }
                } else if (uuid.equals(SdkConsts.PLAYREADY_UUID)) {
                    byte[] playreadyData = DrmUtils.extractPsshData(SdkConsts.PLAYREADY_UUID, schemeData.data);
                    if (playreadyData != null) {
                        kid = DrmUtils.getKIDFromPlayreadySchemeData(playreadyData);
                    }
                }
                return supports(kid);
            }
            return false;
        }

    }

    /**
     * Replaces the configuration used for offline ids and PlayReady header URLs and forwards it to
     * callbacks that accept updates. The callback class and keyRotationEnabled chosen in the
     * constructor are not revisited.
     */
    void updateConfig(DrmConfiguration config) {
        this.drmConfiguration = config;
        if (this.callback instanceof DrmConfigurationCallback) {
            ((DrmConfigurationCallback) this.callback).updateDrmConfiguration(this.drmConfiguration);
        }
    }

    /**
     * Both factories pass no optional key request parameters.
     */
    public static BranovexDrmSessionManager newWidevineInstance(PlayerController controller, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws UnsupportedDrmException {
        return new BranovexDrmSessionManager(SdkConsts.WIDEVINE_UUID, controller, drmConfiguration, null, type);
    }

    public static BranovexDrmSessionManager newPlayreadyInstance(PlayerController controller, DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws UnsupportedDrmException {
        return new BranovexDrmSessionManager(SdkConsts.PLAYREADY_UUID, controller, drmConfiguration, null, type);
    }

}
