// Stand-in for com.branovex.android.network.RequestModifier (changes requests before they are sent): only the members that the first-commit files call.
package com.branovex.android.network;

public interface RequestModifier {
    Request onRequest(Request request);
}
