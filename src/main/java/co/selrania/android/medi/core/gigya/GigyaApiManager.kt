/*
 * Keeps the signed-in account in step across the GSAPI session, a local account and user database,
 * and registered listeners. Logins from accountLogin, from the SDK login event and from
 * refreshAccountInfo all pass through updateAccountData. That method stores a single Account and,
 * when a UserManager exists, fetches a token and then the tier set before it notifies
 * AccountCallbacks. Sign-out, whether local or from the SDK logout event, deletes the stored
 * account, clears the compliant tiers and notifies the callbacks. Every network entry point first
 * calls initializeGigya, which only sets up the SDK when the device is online, and the compliant
 * tiers are mirrored in private SharedPreferences so they outlive restarts.
 */
package co.selrania.android.medi.core.gigya

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.support.annotation.IntDef
import android.text.TextUtils
import co.selrania.android.medi.core.gigya.data.Account
import co.selrania.android.medi.core.gigya.data.AccountRepository
import co.selrania.android.medi.core.gigya.data.User
import co.selrania.android.medi.core.gigya.data.UserRepository
import co.selrania.android.medi.core.gigya.user.UserManager
import co.selrania.android.medi.core.gigya.user.UserTierApi
import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.gigya.socialize.GSObject
import com.gigya.socialize.GSResponse
import com.gigya.socialize.GSResponseListener
import com.gigya.socialize.android.GSAPI
import com.gigya.socialize.android.GSSession
import com.gigya.socialize.android.event.GSAccountsEventListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

@Suppress("RTVApiSanitizer", "RTVDeliverySanitizer")
class GigyaApiManager @JvmOverloads constructor(
        context: Context,
        databaseManager: BaseDatabaseManager,
        private val mGigyaKey: String,
        medialaanUserApiKey: String? = null
) {

    /**
     * Remembered so that a later initializeGigya call with no argument reuses the last domain
     * given.
     */
    private var mApiDomain: String? = null
    /**
     * Set to true only by an initialization that ran while online and never reset, so later calls
     * skip SDK setup.
     */
    private var mIsGigyaInitialized: Boolean = false
    val userRepository: UserRepository = databaseManager.getRepository(User::class.java) as UserRepository
    private val mAccountRepository: AccountRepository = databaseManager.getRepository(Account::class.java) as AccountRepository
    private val mContext: Context = context.applicationContext
    /**
     * A listener added twice is notified twice. Notification follows the order of registration.
     */
    internal val mAccountCallbacks: MutableList<AccountCallback>
    /**
     * Null means signed out. isLoggedIn, activeUser, masterUser, getUsers and getAccessToken all
     * depend on it.
     */
    var account: Account? = null
    /**
     * Null when no user API key was passed. In that case no token or tiers are fetched, and
     * sign-in callbacks fire directly from updateAccountData.
     */
    val userManager: UserManager?
    private var okHttpClient: OkHttpClient? = null
    /**
     * Built on first use with whatever okHttpClient holds at that moment. A client set later does
     * not reach an instance that already exists.
     */
    private val tierApiService: UserTierApi by lazy {
        UserTierApi.newInstance(
                context,
                okHttpClient
        )
    }
    /**
     * The setter writes every assignment to preferences as a set of enum names, including the
     * empty list set on sign-out.
     */
    private var compliantTiers = emptyList<Tier>()
        set(value) {
            field = value
            sharedPrefs.edit().putStringSet(PREF_COMPLIANT_TIERS, field.map { it.name }.toSet()).apply()
        }
    /**
     * The preference file is looked up on each access instead of being cached.
     */
    private val sharedPrefs: SharedPreferences
        get() = mContext.getSharedPreferences("gigya-manager", Context.MODE_PRIVATE)

    //region constructor
    init {
        mAccountCallbacks = ArrayList()
        // Restores the persisted account, so the user stays signed in across restarts.
        // updateAccountData keeps at most one stored row.
        account = mAccountRepository.select().first()
        userManager = medialaanUserApiKey?.let {
            UserManager(mContext, this, medialaanUserApiKey)
        }
        // load compliant tiers
        compliantTiers = sharedPrefs
                .getStringSet(PREF_COMPLIANT_TIERS, setOf())
                .orEmpty()
                .map { Tier.valueOf(it) }
    }

    @SuppressLint("MissingPermission")
    private fun isOnline(): Boolean {
        val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, for example in airplane mode, this returns false.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
    //endregion


    //region user manager and accountrepo stuff
    fun getAccessToken(): String? {
        // Returns null while signed out or without a UserManager. updateTiers then returns early.
        return if (isLoggedIn && userManager != null) {
            userManager.accessToken
        } else {
            null
        }
    }

    val isLoggedIn: Boolean
        get() = account != null

    val activeUser: User?
        get() {
            return if (isLoggedIn) {
                // Matches rows whose isActive column is stored as "1". When several rows match,
                // the first one wins.
                userRepository.select().where(EqualsFilter("isActive", "1")).first()
            } else {
                null
            }
        }

    /**
     * Clears the old active user before flagging the new one, so at most one row is active
     * afterwards. Passing null only deactivates. While signed out, activeUser is null, so no old
     * row is cleared.
     */
    fun setActiveUser(user: User?) {
        activeUser?.let {
            it.isActive = false
            userRepository.addOrUpdate(it)
        }
        user?.let {
            it.isActive = true
            userRepository.addOrUpdate(it)
        }
    }

    val masterUser: User?
        get() = if (isLoggedIn) {
            // The master user is the row with isMaster stored as "1".
            userRepository.select().where(EqualsFilter("isMaster", "1")).first()
        } else {
            null
        }
    //endregion


    //region GigyaStuff

    //Optionally pass the apiDomain if it should be different from the default Gigya one
    @JvmOverloads
    fun initializeGigya(apiDomain: String? = mApiDomain): Boolean {
        // Stored even when initialization is skipped, so a later default call picks it up.
        mApiDomain = apiDomain

        // Offline and not yet initialized, this returns false and sets nothing up. Callers such as
        // accountLogin then send no request.
        if (!mIsGigyaInitialized && isOnline()) {
            GSAPI.getInstance().initialize(mContext, mGigyaKey, apiDomain)
            // Registered right after initialize, so later SDK login and logout events go through
            // updateAccountData or the sign-out branch.
            setSocialAccountListener()
            if (account != null) {
                // Restores the persisted session. If that session is invalid, signOut clears the
                // account while initialization is still running. signOut does not call
                // initializeGigya, so nothing recurses.
                GSAPI.getInstance().session = account!!.session
                if (!GSAPI.getInstance().session.isValid) {
                    signOut()
                }
            } else {
                // With no stored account, this logs out any session the SDK kept, so the SDK and
                // the local state agree.
                GSAPI.getInstance().logout()
            }
            mIsGigyaInitialized = true
        }

        return mIsGigyaInitialized
    }

    private fun setSocialAccountListener() {
        GSAPI.getInstance().setAccountsEventListener(object : GSAccountsEventListener {
            // The event payload is merged exactly like an accounts.login response.
            override fun onLogin(gsObject: GSObject, o: Any?) {
                updateAccountData(gsObject)
            }

            override fun onLogout(o: Any?) {

                // Same steps as signOut, except it does not call GSAPI logout a second time.
                if (account != null) {
                    mAccountRepository.deleteById(account!!.id)
                }

                account = null
                compliantTiers = emptyList()

                for (accountCallback in mAccountCallbacks) {
                    accountCallback.accountSignedOut()
                }
            }
        })
    }

    private fun updateAccountData(gsObject: GSObject) {

        // Reuses the current account. Each getString falls back to the existing value, so fields
        // missing from the response keep their old contents.
        val account = this.account ?: Account()

        val profile = gsObject.getObject("profile")
        account.firstName = profile.getString("firstName", account.firstName)
        account.lastName = profile.getString("lastName", account.lastName)
        account.userAvatar = profile.getString("thumbnailURL", account.userAvatar)
        account.email = profile.getString("email", account.email)
        account.photoUrl = profile.getString("photoURL", account.photoUrl)
        account.zipCode = profile.getString("zip", account.zipCode)
        account.age = profile.getInt("age", account.age)

        account.uid = gsObject.getString("UID", account.uid)
        account.uidSignature = gsObject.getString("UIDSignature", account.uidSignature)
        account.signatureTimestamp = gsObject.getString("signatureTimestamp", account.signatureTimestamp)
        // The stored session is replaced only when the SDK currently has one.
        GSAPI.getInstance().session?.let {
            account.session = it
        }

        // Deleting everything before adding keeps exactly one stored account.
        mAccountRepository.deleteAll()
        mAccountRepository.add(account)
        this.account = account

        // With a UserManager, accountSignedIn fires only after the token and tier requests
        // complete, or the tier request fails. If updateTiers returns early, no signed-in callback
        // is sent. Without a UserManager, callbacks fire immediately.
        userManager?.run {
            requestToken(account, object : UserManager.TokenCallback {
                override fun onTokenUpdated() {
                    updateTiers {

                        for (accountCallback in mAccountCallbacks) {
                            this@GigyaApiManager.account?.let {
                                accountCallback.accountSignedIn(it.fullUserName, it.userAvatar)
                            }
                        }
                    }
                }
            })
        } ?: run {
            for (accountCallback in mAccountCallbacks) {
                this@GigyaApiManager.account?.let {
                    accountCallback.accountSignedIn(it.fullUserName, it.userAvatar)
                }
            }
        }

    }

    /**
     * Re-fetches account info with no callback. A successful response goes through
     * updateAccountData, which requests a new token when a UserManager exists.
     */
    fun refreshAccessToken() {
        refreshAccountInfo()
    }

    interface AccountCallback {
        fun accountSignedIn(username: String, avatarURL: String?)

        fun accountSignedOut()
    }

    interface AccountUpdateCallback {
        /**
         * Restricts the status to the three constants below, 0 to 2.
         */
        @IntDef(LOGGED_IN, EXPIRED, UNKNOWN)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class LoginStatus

        fun onAccountUpdated(@LoginStatus loginStatus: Int)


        companion object {
            //the used is logged in
            const val LOGGED_IN = 0
            //the account has been expired (was logged in, but the accountSession is not longer valid)
            const val EXPIRED = 1
            //the account status is unknown (e.g. showing login view)
            const val UNKNOWN = 2
        }
    }

    /**
     * When already signed out, it still logs out the SDK and notifies every callback of sign-out.
     */
    fun signOut() {
        GSAPI.getInstance().logout()
        if (account != null) {
            mAccountRepository.deleteById(account!!.id)
        }

        account = null
        compliantTiers = emptyList()

        for (accountCallback in mAccountCallbacks) {
            accountCallback.accountSignedOut()
        }

    }

    /**
     * A response with a non-zero error code is ignored, so the caller hears nothing. Nothing is
     * sent when initialization fails.
     */
    fun accountLogin(username: String, password: String) {
        if (initializeGigya()) {
            val params = GSObject()
            params.put("loginID", username)
            params.put("password", password)

            GSAPI.getInstance().sendRequest("accounts.login", params, true, object : GSResponseListener {
                override fun onGSResponse(requestName: String?, response: GSResponse, context: Any?) {

                    if (response.errorCode == 0) {
                        updateAccountData(response.data)
                    }
                }
            }, null)
        }
    }

    /**
     * No duplicate check is made.
     */
    fun addAccountCallback(accountCallbacks: AccountCallback) {
        mAccountCallbacks.add(accountCallbacks)
    }

    fun removeAccountCallback(accountCallback: AccountCallback) {
        mAccountCallbacks.remove(accountCallback)
    }
    //endregion


    //region public methods
    //attempt at transferring the current session to this one.
    fun tryDataMigrate(uid: String, session: GSSession, callback: AccountUpdateCallback?) {
        // A placeholder account holding the uid lets refreshAccountInfo pass its account check and
        // send this UID. It also holds the session, so a first initializeGigya restores that one.
        account = Account()
        account!!.uid = uid
        account!!.session = session
        // Because account is non-null here, a first initialization restores and validates this
        // session. If the session is invalid, signOut drops the placeholder.
        val gigyaInitialized = initializeGigya()

        if (gigyaInitialized) {
            // Set again because an earlier initialization would have skipped the session restore.
            GSAPI.getInstance().session = session

            refreshAccountInfo(object : AccountUpdateCallback {
                override fun onAccountUpdated(@AccountUpdateCallback.LoginStatus loginStatus: Int) {
                    // On any other status the placeholder is dropped and the caller's callback is
                    // not invoked.
                    if (loginStatus == AccountUpdateCallback.LOGGED_IN) {
                        callback?.onAccountUpdated(loginStatus)
                    } else {
                        //account was not/is not logged in.
                        account = null
                    }
                }
            })
        }
    }

    /**
     * Adapts a Kotlin function to AccountUpdateCallback.
     */
    fun refreshAccountInfo(cb: ((Int) -> Unit)?) {
        refreshAccountInfo(object : AccountUpdateCallback {
            override fun onAccountUpdated(@AccountUpdateCallback.LoginStatus loginStatus: Int) {
                cb?.invoke(loginStatus)
            }
        })
    }

    //Use the calback to check if the update was successful. Or if there was no update because of a failure.
    @JvmOverloads
    fun refreshAccountInfo(callback: AccountUpdateCallback? = null) {
        ServiceProvider.get(LoggingService::class.java).log(this.javaClass.simpleName, "refreshAccountInfo: ")

        // Needs both an initialized SDK and an account. Otherwise only connectivity decides the
        // reported status.
        if (initializeGigya() && account != null) {
            val params = GSObject()
            params.put("UID", account!!.uid)

            GSAPI.getInstance().sendRequest("accounts.getAccountInfo", params, true, object : GSResponseListener {
                override fun onGSResponse(requestName: String?, response: GSResponse, context: Any?) {
                    val errorCode = response.errorCode
                    // An error code of 0 with no SDK session falls to the else branch. Since 0
                    // lies outside the known range, that case reports UNKNOWN and keeps the
                    // account.
                    if (errorCode == 0 && GSAPI.getInstance().session != null) {
                        updateAccountData(response.data)
                        callback?.onAccountUpdated(AccountUpdateCallback.LOGGED_IN)
                    } else {
                        // Only codes 403000 through 403026 are logged, followed by sign-out and
                        // EXPIRED. Any other code reports UNKNOWN and leaves the account stored.
                        val isKnownErrorCode = errorCode in 403000..403026
                        if (!isKnownErrorCode) {
                            callback?.onAccountUpdated(AccountUpdateCallback.UNKNOWN)
                        } else {
                            // A failure while logging is swallowed, so sign-out and the EXPIRED
                            // callback still happen.
                            try {
                                // signatureTimestamp is read as seconds and multiplied by 1000 to
                                // get milliseconds for formatting. A null or non-numeric value is
                                // printed as it is.
                                ServiceProvider.get(CrashLoggingService::class.java)
                                        .logException(
                                                Exception(
                                                        "onGSResponse: code:"
                                                                + errorCode
                                                                + ", message: "
                                                                + response.errorMessage
                                                                + ": "
                                                                + response.errorDetails
                                                                + ". signatureTimestamp: "
                                                                + (account!!.signatureTimestamp?.toLongOrNull()
                                                                ?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(it * 1000) }
                                                                ?: account!!.signatureTimestamp)
                                                )
                                        )
                            } catch (ignored: Exception) {
                            }

                            signOut()
                            callback?.onAccountUpdated(AccountUpdateCallback.EXPIRED)
                        }
                    }
                }
            }, null)
        } else if (callback != null) {
            // Online with no account reads as expired. Offline, the status cannot be known.
            if (isOnline()) {
                callback.onAccountUpdated(AccountUpdateCallback.EXPIRED)
            } else {
                callback.onAccountUpdated(AccountUpdateCallback.UNKNOWN)
            }
        }
    }

    fun logJson(json: JSONObject) {
        if (initializeGigya()) {

            val master = masterUser
            // Tags the payload with the master user's id. A JSONException is only printed, and the
            // event is still sent.
            if (master != null && !TextUtils.isEmpty(master.id)) {
                try {
                    json.put("subprofile_id_s", master.id)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            val params = GSObject()

            params.put("type", "VideoTracking")
            params.put("oid", "auto")

            // Without an account, the event is stored with no UID.
            if (account != null) {
                params.put("UID", account!!.uid)
            }
            params.put("data", json.toString())

            ServiceProvider.get(LoggingService::class.java).log(this.javaClass.simpleName, "logJson: " + params.toString())

            // The response is only logged and never reaches the caller.
            GSAPI.getInstance().sendRequest("ds.store", params, object : GSResponseListener {
                override fun onGSResponse(requestName: String?, response: GSResponse, context: Any?) {
                    ServiceProvider.get(LoggingService::class.java).log("Gigya Log", requestName + ": " + response + " / " + context)
                }
            }, null)
        }
    }
    //endregion

    //region user manager stuff
    fun add(user: User) {
        // Does nothing without a UserManager, which also holds for remove and update.
        userManager?.addUser(user)
    }

    fun remove(user: User) {
        userManager?.deleteUser(user)

    }

    fun update(user: User) {
        userManager?.updateUser(user)
    }

    /**
     * While signed out this returns an empty list, even if user rows remain in the repository.
     */
    fun getUsers(includeMaster: Boolean): List<User> {
        return if (isLoggedIn) {
            if (includeMaster) {
                userRepository.select().all()
            } else {
                userRepository.select().where(EqualsFilter("isMaster", "0")).all()
            }
        } else {
            ArrayList()
        }
    }
    //endregion

    fun setOkhttpClient(client: OkHttpClient?) {
        // Also forwarded to UserManager. tierApiService only uses it if it has not been built yet.
        this.okHttpClient = client
        userManager?.setOkhttpClient(client)
    }

    fun isCompliant(context: TierContext): Boolean {
        return isCompliant(context.tier)
    }

    /**
     * Reads the in-memory list, which was loaded from preferences at construction and replaced by
     * each tier fetch.
     */
    fun isCompliant(tier: Tier): Boolean {
        return compliantTiers.contains(tier)
    }

    fun updateTiers(callback: (() -> Unit)? = null) {
        // Either early return skips the callback entirely.
        val uid = account?.uid ?: return
        val accessToken = getAccessToken() ?: return

        // Joins each Tier's tier string with commas and drops blank ones. For example, "x", "" and
        // "y" give "x,y".
        val requiredFields = Tier.values().map { it.tier }.filter { !it.isBlank() }.joinToString(separator = ",")

        // Results are observed on the main thread, so the compliantTiers setter and the callback
        // run there.
        tierApiService
                .getUserTiers(uid, authHeader = "accessToken=$accessToken", tiers = requiredFields)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<UserTierApi.TierResponse>() {
                    // Also fires after onNext, so callers see the updated tiers.
                    override fun onCompleted() {
                        callback?.invoke()
                    }

                    // The callback still runs on error.
                    override fun onError(e: Throwable?) {
                        // the compliant tiers stay unchanged
                        callback?.invoke()
                    }

                    // Replaces the whole list with tiers whose value is true and whose key matches
                    // Full, Medium or Light; other keys are ignored. For example, Full true and
                    // Medium false give [Full]. A null response clears the list.
                    override fun onNext(tierResponse: UserTierApi.TierResponse) {
                        val tiers = arrayListOf<Tier>()
                        tierResponse.response?.let {
                            for (key in it.filter { it.value }.keys) {
                                when (key) {
                                    Tier.Full.tier -> tiers.add(Tier.Full)
                                    Tier.Medium.tier -> tiers.add(Tier.Medium)
                                    Tier.Light.tier -> tiers.add(Tier.Light)
                                }
                            }
                        }
                        compliantTiers = tiers
                    }
                })
    }

    @Deprecated("Required fields are no longer being used. Verify the user tier instead")
    fun setRequiredFields(requiredFields: Array<String>?) {

    }

    companion object {
        /**
         * Preference key under which the compliant tier names are stored as a string set.
         */
        private const val PREF_COMPLIANT_TIERS = "GigyaApiManager.COMPLIANT_TIERS"
    }
}
