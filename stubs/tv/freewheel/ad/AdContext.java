// Stand-in for the FreeWheel ad SDK (tv.freewheel, not served by any registry): one ad context.
// submitRequestWithConfiguration sends the request (profile, network, site section, asset, mode,
// visitor, key-values and the slots asked for) as a GET to the request's server URL and answers
// with the slots that the request asked for, each holding the ads that the server gave for it
// ({"slots":[{"customId","ads":[{"adId","duration","creativeId","baseUnit","clickThrough"}]}]});
// events go to the listeners on the main looper. A failed request completes with success false.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.slot.TemporalSlot;
import tv.freewheel.extension.ExtensionManager;

public class AdContext implements IAdContext, TemporalSlot.Events {
    private static final IConstants CONSTANTS = new IConstants() {
        public String PARAMETER_CLICK_DETECTION() { return "clickDetection"; }
        public String ADUNIT_PREROLL() { return "preroll"; }
        public String ADUNIT_MIDROLL() { return "midroll"; }
        public String ADUNIT_POSTROLL() { return "postroll"; }
        public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
        public String EVENT_AD_IMPRESSION() { return "adImpression"; }
        public String EVENT_AD_IMPRESSION_END() { return "adImpressionEnd"; }
        public String EVENT_SLOT_PRELOADED() { return "slotPreloaded"; }
        public String EVENT_SLOT_STARTED() { return "slotStarted"; }
        public String EVENT_SLOT_ENDED() { return "slotEnded"; }
        public String EVENT_AD_CLICK() { return "defaultClick"; }
        public String EVENT_TYPE_CLICK() { return "CLICK"; }
        public String INFO_KEY_AD_ID() { return "adId"; }
        public String INFO_KEY_SUCCESS() { return "success"; }
        public String INFO_KEY_SLOT_CUSTOM_ID() { return "slotCustomId"; }
    };

    private final AdManager mManager;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> mListeners = new HashMap<String, List<IEventListener>>();
    private final Map<String, String> mParameters = new HashMap<String, String>();
    private final List<ISlot> mSlots = new CopyOnWriteArrayList<ISlot>();
    private final List<Object> mExtensions = new ArrayList<Object>();
    private volatile Activity mActivity;
    private ViewGroup mDisplayBase;

    AdContext(AdManager manager) {
        mManager = manager;
    }

    @Override
    public IConstants getConstants() {
        return CONSTANTS;
    }

    @Override
    public void loadExtension(String name) {
        Class<?> extension = ExtensionManager.getExtension(name);
        try {
            if (extension != null) {
                mExtensions.add(extension.newInstance());
            }
        } catch (Exception e) {
            Log.w(AdManager.TAG, "extension " + name + " not loaded", e);
        }
    }

    @Override
    public void setParameter(String name, String value, IConstants.ParameterLevel level) {
        // The level argument is ignored and every parameter goes into one map, so a later call
        // with the same name simply replaces the value. The FreeWheel SDK keeps global and
        // override levels apart.
        mParameters.put(name, value);
    }

    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void registerVideoDisplayBase(ViewGroup base) {
        // The base is only stored, and this stub draws nothing into it. The FreeWheel SDK renders
        // ad playback inside the registered view group.
        mDisplayBase = base;
    }

    @Override
    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> listeners = mListeners.get(eventType);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<IEventListener>();
            mListeners.put(eventType, listeners);
        }
        listeners.add(listener);
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration request, double timeoutSeconds) {
        boolean success = false;
        try {
            JSONObject answer = new JSONObject(get(url(request), (int) (timeoutSeconds * 1000)));
            JSONArray answered = answer.optJSONArray("slots");
            mSlots.clear();
            for (TemporalSlotConfiguration asked : request.slots) {
                TemporalSlot slot = new TemporalSlot(asked.customId, positionClass(asked.adUnit), asked.timePosition,
                        CONSTANTS, this);
                for (int i = 0; answered != null && i < answered.length(); i++) {
                    JSONObject given = answered.getJSONObject(i);
                    if (!asked.customId.equals(given.optString("customId"))) {
                        continue;
                    }
                    JSONArray ads = given.optJSONArray("ads");
                    for (int j = 0; ads != null && j < ads.length(); j++) {
                        JSONObject ad = ads.getJSONObject(j);
                        AdInstance instance = new AdInstance(this, ad.getInt("adId"), ad.getDouble("duration"),
                                ad.optInt("creativeId"), ad.optString("baseUnit", null), ad.optString("clickThrough", null));
                        instance.mSlot = slot;
                        slot.addAd(instance);
                    }
                }
                mSlots.add(slot);
            }
            success = true;
        } catch (Exception e) {
            Log.w(AdManager.TAG, "ad request failed", e);
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(CONSTANTS.INFO_KEY_SUCCESS(), String.valueOf(success));
        fire(CONSTANTS.EVENT_REQUEST_COMPLETE(), data);
    }

    private String url(AdRequestConfiguration request) throws Exception {
        StringBuilder url = new StringBuilder(request.serverUrl).append(request.serverUrl.contains("?") ? '&' : '?');
        url.append("prof=").append(encode(request.profile)).append("&nw=").append(mManager.getNetwork());
        if (request.siteSection != null) {
            url.append("&csid=").append(encode(request.siteSection.id));
        }
        if (request.videoAsset != null) {
            url.append("&caid=").append(encode(request.videoAsset.id)).append("&vdur=").append(request.videoAsset.duration);
        }
        if (request.mode != null) {
            url.append("&mode=").append(request.mode);
        }
        if (request.visitor != null && request.visitor.getCustomId() != null) {
            url.append("&vcid=").append(encode(request.visitor.getCustomId()));
        }
        synchronized (request) {
            for (KeyValueConfiguration keyValue : request.keyValues) {
                url.append("&kv=").append(encode(keyValue.key + "=" + keyValue.value));
            }
        }
        for (TemporalSlotConfiguration slot : request.slots) {
            url.append("&slot=").append(encode(slot.customId + "," + slot.adUnit + "," + slot.timePosition));
        }
        return url.toString();
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private static String get(String url, int timeoutMillis) throws Exception {
        Log.i(AdManager.TAG, "ad request " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("ad server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private IConstants.TimePositionClass positionClass(String adUnit) {
        if (CONSTANTS.ADUNIT_PREROLL().equals(adUnit)) {
            return IConstants.TimePositionClass.PREROLL;
        }
        return CONSTANTS.ADUNIT_POSTROLL().equals(adUnit) ? IConstants.TimePositionClass.POSTROLL
                : IConstants.TimePositionClass.MIDROLL;
    }

    @Override
    public void slotEvent(String type, TemporalSlot slot, IAdInstance ad) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(CONSTANTS.INFO_KEY_SLOT_CUSTOM_ID(), slot.getCustomId());
        if (ad != null) {
            data.put(CONSTANTS.INFO_KEY_AD_ID(), ad.getAdId());
        }
        fire(type, data);
    }

    private void fire(final String type, final Map<String, Object> data) {
        Log.i(AdManager.TAG, type + " " + data);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                List<IEventListener> listeners;
                synchronized (AdContext.this) {
                    listeners = mListeners.get(type);
                }
                if (listeners == null) {
                    return;
                }
                IEvent event = new IEvent() {
                    @Override
                    public String getType() {
                        return type;
                    }

                    @Override
                    public Map<String, Object> getData() {
                        return data;
                    }
                };
                for (IEventListener listener : listeners) {
                    listener.run(event);
                }
            }
        });
    }

    @Override
    public void setVideoState(IConstants.VideoState state) {
        // The state is only logged and changes nothing here. The FreeWheel SDK uses the content
        // video state to drive ad playback and tracking.
        Log.i(AdManager.TAG, "video state " + state);
    }

    @Override
    public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass positionClass) {
        List<ISlot> slots = new ArrayList<ISlot>();
        for (ISlot slot : mSlots) {
            if (slot.getSlotTimePositionClass() == positionClass) {
                slots.add(slot);
            }
        }
        return slots;
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (ISlot slot : mSlots) {
            if (((TemporalSlot) slot).getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public List<ISlot> getTemporalSlots() {
        return mSlots;
    }

    @Override
    public synchronized void dispose() {
        for (ISlot slot : mSlots) {
            slot.stop();
        }
        mSlots.clear();
        mListeners.clear();
        mDisplayBase = null;
        mActivity = null;
    }
}
