/*
 * Lazily creates one shared FreeWheel IAdManager and keeps static ad settings for the whole
 * process. Each setter first calls getAdManager, so the manager exists before the value is stored.
 * Only setNetworkId passes its value into the manager; the server URL and profile are just kept
 * for their getters. getSiteSection builds a site-section name from the module name, a tablet flag
 * resource and a suffix.
 */
package co.selrania.android.medi.videoplayer.core.data.ad;

import android.content.Context;
import android.text.TextUtils;

import co.selrania.android.medi.videoplayer.R;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.utils.Logger;

public class FWManager {

    private static int mNetworkId;
    private static String mServerUrl;
    private static String mAdProfile;
    private static IAdManager mAdManager;
    /**
     * Defaults to 10.0, and no method here changes it.
     */
    private static double mTimeout = 10.0;

    public static IAdManager getAdManager(Context context) {
        // Built on the first call only; later calls ignore their context and return the same
        // instance.
        if (mAdManager == null) {
	        Logger.setLogLevel(6);
            mAdManager = AdManager.getInstance(context);
        }
        return mAdManager;
    }

    public static void setNetworkId(Context context, int networkId) {
        // Makes mAdManager non-null before setNetwork is called on it.
        getAdManager(context);
        mNetworkId = networkId;
        mAdManager.setNetwork(mNetworkId);
    }

    public static void setServerUrl(Context context, String serverUrl) {
        getAdManager(context);
	    mServerUrl = serverUrl;
    }

    public static void setProfile(Context context, String profile) {
        getAdManager(context);
        mAdProfile = profile;
    }

    public static String getAdProfile() {
        return mAdProfile;
    }

    public static String getSiteSection(Context context, String moduleName, String extra) {

		boolean isTablet = context.getResources().getBoolean(R.bool.lib_video_isTablet);

	    if (TextUtils.isEmpty(extra)) {
		    extra = "default";
	    }

		// Example: module "news" on a phone with an empty extra gives
		// "mdl_news_phone_android_default".
		String site  = "mdl_" + moduleName + (isTablet ? "_tablet_" : "_phone_") + "android";
		return extra.length() > 0 ? (site + "_"+extra) : site;
	}

    public static double getTimeout() {
        return mTimeout;
    }

    public static int getNetworkId() {
        return mNetworkId;
    }

    public static String getServerUrl() {
        return mServerUrl;
    }

}
