// Stand-in for the sign-in SDK's (Gigya) web bridge between a WebView and the SDK: it keeps the views
// attached with their listeners and logs what it is given; it handles no URL itself.
package com.gigya.socialize.android;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.gigya.socialize.android.event.GSWebBridgeListener;

import java.util.Map;
import java.util.WeakHashMap;

public class GSWebBridge {
    private static final Map<WebView, GSWebBridgeListener> attached = new WeakHashMap<>();

    public static synchronized void attach(Activity activity, WebView webView, GSWebBridgeListener listener) {
        Log.i("GSWebBridge", "attach " + webView);
        attached.put(webView, listener);
    }

    public static synchronized void detach(WebView webView) {
        Log.i("GSWebBridge", "detach " + webView);
        attached.remove(webView);
    }

    /**
     * False: the stand-in leaves every URL to the WebView.
     */
    public static boolean handleUrl(WebView webView, String url) {
        Log.i("GSWebBridge", "url " + url);
        return false;
    }
}
