// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm, not served by any
// registry here): registration hands back a token made from what it is given, logged; message
// types are read from the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String TAG = "GoogleCloudMessaging";
    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * The token names the package and the senders, plus an id kept for this install, so it stays
     * the same from one registration to the next.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        SharedPreferences preferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String install = preferences.getString("install", null);
        if (install == null) {
            install = UUID.randomUUID().toString();
            preferences.edit().putString("install", install).apply();
        }
        String token = mContext.getPackageName() + ":" + TextUtils.join(",", senderIds) + ":" + install;
        Log.i(TAG, "register " + TextUtils.join(",", senderIds) + " -> " + token);
        return token;
    }

    /**
     * The intent's "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE} when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
