// Stand-in for the sign-in SDK's (Gigya) entry point, with no real sign-in service behind it: it
// keeps the session the code sets, signs in with the login ID it is given, tells the accounts
// listener of log-in and log-out, and answers requests from the account of the current session (an
// error code when there is none). An account it signs in carries the login's time and a signature
// of its UID and that time, made with a key that it keeps for the life of the process.
package com.gigya.socialize.android;

import android.content.Context;
import android.util.Log;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSAccountsEventListener;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GSAPI {
    private static final String TAG = "GSAPI";
    /** The SDK's "Unauthorized user" code: no account for the session. */
    static final int UNAUTHORIZED_USER = 403005;
    static final int MISSING_PARAMETER = 400002;
    static final int UNKNOWN_METHOD = 400000;

    private static final GSAPI INSTANCE = new GSAPI();
    /** The key the account signatures are made with, new in each process. */
    private static final byte[] SIGNATURE_KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(SIGNATURE_KEY);
    }

    private String apiKey;
    private GSSession session;
    private GSAccountsEventListener accountsEventListener;
    /** The accounts signed in, by session token. */
    private final Map<String, GSObject> accounts = new HashMap<>();
    /** What ds.store was given, by UID. */
    private final Map<String, List<GSObject>> stored = new HashMap<>();

    public static GSAPI getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String apiKey, String apiDomain) {
        this.apiKey = apiKey;
        Log.i(TAG, "initialize " + apiKey + " " + apiDomain);
    }

    public synchronized GSSession getSession() {
        return session;
    }

    public synchronized void setSession(GSSession session) {
        this.session = session;
    }

    public void setAccountsEventListener(GSAccountsEventListener listener) {
        this.accountsEventListener = listener;
    }

    /**
     * Ends the session; the accounts listener hears of it when there was one.
     */
    public void logout() {
        GSSession ended;
        synchronized (this) {
            ended = session;
            session = null;
            if (ended != null) {
                accounts.remove(ended.getToken());
            }
        }
        Log.i(TAG, "logout " + (ended != null ? ended.getToken() : "(no session)"));
        if (ended != null && accountsEventListener != null) {
            accountsEventListener.onLogout(null);
        }
    }

    public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        sendRequest(method, params, true, listener, context);
    }

    public void sendRequest(String method, GSObject params, boolean useHttps, GSResponseListener listener, Object context) {
        Log.i(TAG, method + " " + params);
        GSResponse response;
        switch (method) {
            case "accounts.login":
                response = login(params, context);
                break;
            case "accounts.getAccountInfo":
                GSObject account = currentAccount(params.getString("UID", null));
                response = account != null ? GSResponse.of(account)
                        : GSResponse.error(UNAUTHORIZED_USER, "Unauthorized user", "no account for this session");
                break;
            case "ds.store":
                response = store(params);
                break;
            default:
                response = GSResponse.error(UNKNOWN_METHOD, "Invalid request format", "unknown method " + method);
        }
        Log.i(TAG, method + " -> " + response);
        if (listener != null) {
            listener.onGSResponse(method, response, context);
        }
    }

    /**
     * A new session for the login ID (its UID), set as the current one; the accounts listener hears
     * of the log-in.
     */
    private GSResponse login(GSObject params, Object context) {
        String loginId = params.getString("loginID", null);
        if (loginId == null || loginId.isEmpty() || params.getString("password", null) == null) {
            return GSResponse.error(MISSING_PARAMETER, "Missing required parameter", "loginID and password");
        }
        GSObject profile = new GSObject();
        profile.put("email", loginId);
        GSObject account = new GSObject();
        account.put("UID", loginId);
        account.put("profile", profile);
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        account.put("signatureTimestamp", timestamp);
        account.put("UIDSignature", sign(loginId + "_" + timestamp));
        GSSession created = new GSSession(UUID.randomUUID().toString(), UUID.randomUUID().toString(), 0);
        synchronized (this) {
            accounts.put(created.getToken(), account);
            session = created;
        }
        if (accountsEventListener != null) {
            accountsEventListener.onLogin(account, context);
        }
        return GSResponse.of(account);
    }

    /** Base64 of the HMAC-SHA1 of the text with the key of this process. */
    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGNATURE_KEY, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The account of the current session, when the session is valid and (given a UID) is that UID's.
     */
    private synchronized GSObject currentAccount(String uid) {
        if (session == null || !session.isValid()) {
            return null;
        }
        GSObject account = accounts.get(session.getToken());
        if (account == null || (uid != null && !uid.equals(account.getString("UID", null)))) {
            return null;
        }
        return account;
    }

    private synchronized GSResponse store(GSObject params) {
        String uid = params.getString("UID", "");
        List<GSObject> list = stored.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            stored.put(uid, list);
        }
        list.add(params);
        GSObject data = new GSObject();
        data.put("oid", uid + "-" + list.size());
        return GSResponse.of(data);
    }
}
