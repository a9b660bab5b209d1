/*
 * Keeps the signed-in account's subprofiles in step with a remote user API. It holds an access
 * token, loaded from default shared preferences at construction and replaced by requestToken, and
 * calls the Retrofit service synchronously on background threads. Results are written to the
 * UserRepository from GigyaApiManager, and add, update, delete and list events are posted to
 * listeners on the main thread. Each subprofile operation does nothing while the token is empty or
 * there is no account, and exceptions go to the crash logging service instead of the caller.
 */
package co.selrania.android.medi.core.gigya.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.medi.core.R;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.data.Account;
import co.selrania.android.medi.core.gigya.data.User;
import co.selrania.android.medi.core.gigya.data.UserRepository;
import co.selrania.android.medi.core.gigya.gson.GsonList;
import co.selrania.android.medi.core.gigya.gson.GsonListDeserializer;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserManager {

    private final GigyaApiManager mGigyaApiManager;

    private final Context mContext;
    private final SharedPreferences mSharedPreferences;

    public static final String PREF_ACCESS_TOKEN = "com.medialaan.gigya.access_token";


    /**
     * Added and removed from any thread, but read only inside the runnable posted to the main
     * thread by notifyListeners.
     */
    private List<UserListener> mListeners;

    private String mApiKey;
    /**
     * Set from preferences at construction and from token responses; read by the background
     * subprofile calls, which all send it as the access_token query parameter.
     */
    private String mAccessToken;
    /**
     * Database name sent with token requests; null means the default "vtm-sso".
     */
    private String mCustomDatabase;

    /**
     * Used only when getService first builds the service; later changes have no effect on the
     * cached service.
     */
    private OkHttpClient mOkhttpClient;
    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread.
     */
    private final Handler mHandler;

    /**
     * Reading the stored token here lets subprofile calls work straight away after a restart,
     * before any new requestToken.
     */
    public UserManager(@NonNull Context context, @NonNull GigyaApiManager gigyaApiManager, @NonNull String apiKey) {
        mContext = context;
        mGigyaApiManager = gigyaApiManager;
        mApiKey = apiKey;
        mSharedPreferences =  PreferenceManager.getDefaultSharedPreferences(mContext);
        mListeners = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
        mAccessToken = mSharedPreferences.getString(PREF_ACCESS_TOKEN, null);
    }

    public void setCustomDatabase(@Nullable String database) {
        mCustomDatabase = database;
    }

    /**
     * Runs the blocking reload on an AsyncTask worker after a 100 ms pause, then runs
     * onPostExecute on the main thread even if the reload failed or was skipped.
     */
    public void loadSubprofiles(@Nullable final Runnable onPostExecute) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(100);
                loadSubprofilesInternal();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (onPostExecute != null) {
                    onPostExecute.run();
                }
            }
        }.execute();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Exchanges the account's uid, signature and timestamp for a new access token, stores it,
     * reloads subprofiles and only then calls back. The callback is never called when the account
     * is null, the call fails, or the response has no body (Retrofit gives a null body for an
     * error status).
     */
    public void requestToken(@Nullable Account account, @Nullable final TokenCallback callback) {
        try {
            String database = ( mCustomDatabase != null) ? mCustomDatabase : "vtm-sso";

            if (account != null) {
                getService()
                    .requestToken(mApiKey, database, account.uid, account.uidSignature, account.signatureTimestamp )
                    .enqueue(new Callback<UserMedialaanApi.RequestTokenResponse>() {
                        @Override
                        public void onResponse(Call<UserMedialaanApi.RequestTokenResponse> call, Response<UserMedialaanApi.RequestTokenResponse> response) {
                            if (response.body() != null) {
                                mAccessToken = response.body().accessToken;

                                saveToken();

                                ServiceProvider.get(LoggingService.class).log(getClass().getSimpleName(), "onResponse: Access Token updated");

                                // The callback waits for the reload, so by onTokenUpdated the
                                // repository already reflects the new token.
                                loadSubprofiles(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onTokenUpdated();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<UserMedialaanApi.RequestTokenResponse> call, Throwable t) {
                            ServiceProvider.get(CrashLoggingService.class).logException(t);
                        }
                    });
            }
        } catch (Exception e) {
            ServiceProvider.get(CrashLoggingService.class).logException(e);
        }
    }

    /**
     * apply() writes in the background, so the token is in memory at once and on disk a little
     * later.
     */
    private void saveToken() {
        mSharedPreferences.edit()
                .putString(PREF_ACCESS_TOKEN, mAccessToken)
                .apply();
    }

    /**
     * Blocking reload of the repository from the server: fetch the list, create a master profile
     * if it is empty, then replace every stored user. It must not run on the main thread because
     * it calls execute().
     */
    private void loadSubprofilesInternal() {
        Account account = mGigyaApiManager.getAccount();
        UserRepository userRepository = mGigyaApiManager.getUserRepository();
        GsonList<UserMedialaanApi.SubprofilesResponse.Response> profiles = null;

        if (account != null) {
            try {
                if ( !TextUtils.isEmpty(mAccessToken) ) {
                    Response<UserMedialaanApi.SubprofilesResponse> response = getService()
                            .listSubprofiles(account.uid, mAccessToken)
                            .execute();

                    // Read before deleteAll, since deleteAll would remove the active user; its id
                    // is used below to set the isActive flag again.
                    User activeUser = mGigyaApiManager.getActiveUser();

                    // Local users are cleared before the body is checked, so an error response
                    // with a null body leaves the repository empty and still sends the list event.
                    userRepository.deleteAll();

                    if (response != null) {
                        UserMedialaanApi.SubprofilesResponse body = response.body();

                        if (body != null) {
                            profiles = body.response;

                            // No profiles yet: create the master profile and fetch the list again
                            if ( profiles == null || profiles.getList().size() == 0 ) {
                                // A master User sends only its pincode, which is null here, so
                                // getJsonBody gives "{}" and the server creates the master from
                                // the account alone.
                                User master = new User();
                                master.firstName = account.firstName;
                                master.isMaster = true;

                                addUserInternal(master);

                                // Second fetch so the new master, with its server id, is in the
                                // list; a null body here leaves the repository empty.
                                Response<UserMedialaanApi.SubprofilesResponse> refetchedResponse = getService()
                                        .listSubprofiles(account.uid, mAccessToken)
                                        .execute();

                                if (refetchedResponse != null) {
                                    UserMedialaanApi.SubprofilesResponse refetchedBody = refetchedResponse.body();
                                    profiles = (refetchedBody != null) ? refetchedBody.response : null;
                                } else {
                                    profiles = null;
                                }

                            }

                            if (profiles != null ) {

                                for (UserMedialaanApi.SubprofilesResponse.Response profile : profiles.getList()) {
                                    User user = new User();
                                    // The server's date string becomes milliseconds; an empty or
                                    // unreadable string gives 0.
                                    user.birthDate = formatBirthDate(profile.birthDate);
                                    user.firstName = profile.firstName;
                                    user.image = profile.image;
                                    user.isMaster = profile.master;
                                    user.gender = profile.gender;
                                    user.pincode = profile.pincode;
                                    user.id = profile.id;

                                    if (activeUser != null && TextUtils.equals(activeUser.id, user.id)) {
                                        user.isActive = true;
                                    }

                                    userRepository.addOrUpdate(user);
                                }
                            }
                        }
                    }

                    // Sent whenever a token is present and no exception occurred, even when no
                    // profiles were stored.
                    notifyListeners(LIST, null);

                }
            } catch (Exception e) {
                ServiceProvider.get(CrashLoggingService.class).logException(e);
            }
        }
    }

    /**
     * Each call starts its own thread, so concurrent add, update and delete calls have no set
     * order.
     */
    public void addUser(@NonNull final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                addUserInternal(user);
            }
        }).start();
    }

    /**
     * Posts the JSON from getJsonBody, takes the new id from the first item of the response, sets
     * it on the passed User, then stores it and sends ADD. A null body or an empty list throws
     * here and is only logged, so the user is not stored.
     */
    private void addUserInternal(@NonNull User user) {
        if ( !TextUtils.isEmpty(mAccessToken) ) {
            String json = getJsonBody(user);
            Account account = mGigyaApiManager.getAccount();

            if (account != null) {
                try {
                    RequestBody requestBody = RequestBody.create(JSON, json);

                    UserMedialaanApi.SubprofilesResponse response = getService()
                            .addSubprofile(account.uid, mAccessToken, requestBody)
                            .execute()
                            .body();

                    user.id = response.response.getList().get(0).id;

                    mGigyaApiManager.getUserRepository().addOrUpdate(user);
                    notifyListeners(ADD, user);
                } catch (Exception e) {
                    ServiceProvider.get(CrashLoggingService.class).logException(e);
                }
            }
        }
    }

    /**
     * Same threading as addUser: one new thread per call, with no ordering among calls.
     */
    public void updateUser(@NonNull final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateUserInternal(user);
            }
        }).start();
    }

    /**
     * Sends the changed fields to the user's id path; the local copy and the UPDATE event change
     * only when the server returns a body.
     */
    private void updateUserInternal(@NonNull User user) {
        if ( !TextUtils.isEmpty(mAccessToken) ) {
            String json = getJsonBody(user);
            Account account = mGigyaApiManager.getAccount();

            if (account != null) {
                try {
                    RequestBody requestBody = RequestBody.create(JSON, json);

                    UserMedialaanApi.SubprofilesResponse response = getService()
                            .updateSubprofile(account.uid, user.id, mAccessToken, requestBody)
                            .execute()
                            .body();

                    if (response != null) {
                        mGigyaApiManager.getUserRepository().addOrUpdate(user);
                        notifyListeners(UPDATE, user);
                    }
                } catch (Exception e) {
                    ServiceProvider.get(CrashLoggingService.class).logException(e);
                }
            }
        }
    }

    /**
     * Same threading as addUser: one new thread per call, with no ordering among calls.
     */
    public void deleteUser(@NonNull final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteUserInternal(user);
            }
        }).start();
    }

    /**
     * Removes the profile on the server and, only if a body comes back, locally by id before
     * sending DELETE.
     */
    private void deleteUserInternal(@NonNull User user) {
        if ( !TextUtils.isEmpty(mAccessToken) ) {
            Account account = mGigyaApiManager.getAccount();

            if (account != null) {
                try {
                    UserMedialaanApi.SubprofilesResponse response = getService()
                        .deleteSubprofile(account.uid, user.id, mAccessToken)
                        .execute()
                        .body();

                    if (response != null) {
                        mGigyaApiManager.getUserRepository().deleteById(user.id);
                        notifyListeners(DELETE, user);
                    }
                } catch (Exception e) {
                    ServiceProvider.get(CrashLoggingService.class).logException(e);
                }
            }
        }
    }

    /**
     * Opposite of the String overload below, picked by argument type; gives text such as
     * "yyyy-MM-dd'T'HH:mm:ss.SSS" followed by a literal Z, in the default time zone.
     */
    @NonNull
    private String formatBirthDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.ENGLISH);
        return sdf.format(time);
    }

    /**
     * Returns 0 for empty or unparseable input, which matches the 0 that getJsonBody treats as no
     * birth date.
     */
    private long formatBirthDate(@NonNull String birthDate) {
        if ( TextUtils.isEmpty(birthDate) ) {
            return 0;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.ENGLISH);

        try {
            return sdf.parse(birthDate).getTime();
        } catch (Exception e) {}

        return 0;
    }

    /**
     * Request body for add and update. A master sends only its pincode; other profiles send
     * firstName, gender, birthDate and image, leaving out empty values and a birthDate of 0. For
     * example, a non-master with only firstName set gives an object with that one key. Returns ""
     * only if building the JSON throws.
     */
    @NonNull
    public String getJsonBody(@NonNull User user) {
        try {
            JSONObject jsonObject = new JSONObject();

            if (user.isMaster) {

                if (!TextUtils.isEmpty(user.pincode)) {
                    jsonObject.put("pincode", user.pincode);
                }

            } else {

                if (!TextUtils.isEmpty(user.firstName)) {
                    jsonObject.put("firstName", user.firstName);
                }

                if (!TextUtils.isEmpty(user.gender)) {
                    jsonObject.put("gender", user.gender);
                }

                if (user.birthDate != 0) {
                    jsonObject.put("birthDate", formatBirthDate(user.birthDate));
                }

                if (!TextUtils.isEmpty(user.image)) {
                    jsonObject.put("image", user.image);
                }
            }

            return jsonObject.toString();
        } catch (Exception e) {
            ServiceProvider.get(CrashLoggingService.class).logException(e);
        }

        return "";
    }

    /**
     * Posts to the main thread and calls the listener method for the operation code; ADD, UPDATE
     * and DELETE are dropped when user is null, LIST ignores user, and unknown codes do nothing.
     */
    public void notifyListeners(final int operation, @Nullable final User user) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UserListener listener : mListeners) {
                    switch (operation) {
                        case ADD:
                            if (user != null) {
                                listener.onUserAdded(user);
                            }
                            break;
                        case UPDATE:
                            if (user != null) {
                                listener.onUserUpdated(user);
                            }
                            break;
                        case DELETE:
                            if (user != null) {
                                listener.onUserDeleted(user);
                            }
                            break;
                        case LIST:
                            listener.onUserListUpdated();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Null is ignored; adding the same listener twice makes it receive each event twice.
     */
    public void addListener(@Nullable UserListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence, as ArrayList.remove(Object) does, so a listener added twice stays
     * registered once.
     */
    public void removeListener(@Nullable UserListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Must be set before the first request, because getService keeps the service it built first.
     */
    public void setOkhttpClient(@Nullable OkHttpClient okhttpClient) {
        mOkhttpClient = okhttpClient;
    }

    /**
     * All methods are called on the main thread through notifyListeners.
     */
    public interface UserListener {

        void onUserAdded(@NonNull User user);

        void onUserUpdated(@NonNull User user);

        void onUserDeleted(@NonNull User user);

        void onUserListUpdated();
    }

    /**
     * Built on first use by getService and then reused.
     */
    private UserMedialaanApi mService;
    /**
     * Operation codes passed to notifyListeners; the values only need to differ.
     */
    private static final int ADD = 1;
    private static final int UPDATE = 2;
    private static final int DELETE = 3;
    private static final int LIST = 4;

    /**
     * Builds the Retrofit service once, with a Gson that has GsonListDeserializer registered so
     * GsonList fields accept an object or an array. The base URL comes from ServerSettings for the
     * api_user resource.
     */
    @NonNull
    private UserMedialaanApi getService() {
        if (mService == null) {
            Retrofit.Builder builder = new Retrofit.Builder();

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(GsonList.class, new GsonListDeserializer());
            builder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
            builder.baseUrl(ServerSettings.url(mContext, R.string.api_user));

            if ( mOkhttpClient != null ) {
                builder.client(mOkhttpClient);
            }

            mService = builder.build().create(UserMedialaanApi.class);
        }

        return mService;
    }

    /**
     * Content type of the add and update request bodies built from getJsonBody.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Called on the main thread after a new token is stored and the subprofiles are reloaded.
     */
    public interface TokenCallback {
        void onTokenUpdated();
    }
}
