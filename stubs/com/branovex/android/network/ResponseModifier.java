// Stand-in for com.branovex.android.network.ResponseModifier (changes responses once received): only the members that the first-commit files call.
package com.branovex.android.network;

public interface ResponseModifier {
    Response onResponse(Response response);
}
