// Stand-in for com.branovex.sdk.okhttp.OkHttpPlugin (the SDK's OkHttp network plugin): only the members that the player wrapper calls.
package com.branovex.sdk.okhttp;

import com.branovex.android.Plugin;

import okhttp3.OkHttpClient;

public final class OkHttpPlugin extends Plugin {
    private final OkHttpClient.Builder builder;

    public OkHttpPlugin(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    @Override
    public String getId() {
        return "OkHttp";
    }

    @Override
    protected void register() {
    }
}
