// Stand-in for the sign-in SDK's (Gigya) web bridge callback, a class (callers call super): it logs
// what it is given.
package com.gigya.socialize.android.event;

import android.util.Log;
import android.webkit.WebView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;

public class GSWebBridgeListener {
    public void onPluginEvent(WebView webView, GSObject event, String eventName) {
        Log.i("GSWebBridge", "plugin event " + eventName + ": " + event);
    }

    public void onLoginResponse(WebView webView, GSResponse response) {
        Log.i("GSWebBridge", "login response " + response);
    }
}
