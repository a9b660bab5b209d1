// Stand-in for the sign-in SDK's (Gigya) response callback.
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
