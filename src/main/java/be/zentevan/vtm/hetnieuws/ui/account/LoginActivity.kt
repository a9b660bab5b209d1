/*
 * Hosts an identity fragment that runs a login, logout or account-dashboard flow and reports the
 * outcome to the caller as the activity result. onCreate injects GigyaApiManager, registers this
 * activity for account callbacks and turns the intent extras into an IdentityAction. It then
 * either configures and commits a new IdentityFragment or reuses the one already in the container.
 * The fragment's close callback sets the result and finishes, onStart reports a screen name for
 * the action type, and onDestroy unregisters the callback.
 */
package be.zentevan.vtm.hetnieuws.ui.account

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import be.zentevan.vtm.hetnieuws.R
import be.zentevan.vtm.hetnieuws.core.ApplicationController

import co.selrania.android.medi.core.gigya.DashboardAction
import co.selrania.android.medi.core.gigya.GigyaApiManager
import co.selrania.android.medi.core.gigya.IdentityAction
import co.selrania.android.medi.core.gigya.LoginAction
import co.selrania.android.medi.core.gigya.LogoutAction
import co.selrania.android.medi.core.gigya.RegisterAction
import co.selrania.android.medi.core.gigya.Tier
import co.selrania.android.medi.core.gigya.TierContext
import co.selrania.android.medi.core.gigya.view.IdentityFragment
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.analytics.AnalyticsService
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.google.android.gms.analytics.GoogleAnalytics

import javax.inject.Inject

class LoginActivity : AppCompatActivity(), GigyaApiManager.AccountCallback {

    /**
     * Intent extra keys, plus the values that the PARAM_ACTION extra can carry.
     */
    companion object {

        const val PARAM_ACTION = "action"
        const val PARAM_TIERCONTEXT = "tierContext"
        const val PARAM_TIER = "tier"

        const val ACTION_LOGIN = "login"
        const val ACTION_SIGN_OUT = "signOut"
        const val ACTION_DASHBOARD = "dashboard"
    }

    @Inject
    lateinit var gigyaApiManager: GigyaApiManager

    private var mAction: String? = null
    /**
     * Becomes true only when the fragment reports that it has closed; accountSignedIn finishes the
     * activity only after that.
     */
    private var isComponentCompleted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.myvtm_activity_login)
        // Injection has to come before the gigyaApiManager calls below, because the field is
        // lateinit.
        ApplicationController.from(this).inject(this)

        val toolbar = findViewById<View>(R.id.core_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = null

        resources.getBoolean(R.bool.isTablet)

        if (intent != null) {
            mAction = intent.getStringExtra(PARAM_ACTION)
        }

        if (mAction == null) {
            mAction = ACTION_LOGIN
        }

        gigyaApiManager.refreshAccountInfo()

        // Registered here and removed in onDestroy, so account events reach this activity while it
        // exists.
        gigyaApiManager.addAccountCallback(this)

        // TierContext.valueOf throws IllegalArgumentException on an unknown name. The tier is
        // matched by its tier string and is null when nothing matches.
        val tierContext = intent.getStringExtra(PARAM_TIERCONTEXT)?.let { TierContext.valueOf(it) }
        val tier = intent.getStringExtra(PARAM_TIER)?.let { tierValue ->
            Tier.values().find { it.tier == tierValue }
        }

        action = when (intent.getStringExtra(PARAM_ACTION)) {
            // An explicit tier context wins. Without one, Standalone is used only when no tier was
            // given, so a tier alone gives LoginAction(null, tier).
            ACTION_LOGIN -> LoginAction(tierContext ?: if (tier == null) TierContext.Standalone else null, tier)
            ACTION_DASHBOARD -> DashboardAction()
            ACTION_SIGN_OUT -> LogoutAction()
            // Missing or unknown action: fall back to a standalone login.
            else -> LoginAction(TierContext.Standalone, null)
        }

        // On a fresh start a new fragment is configured and committed. After recreation the
        // fragment manager already holds one, so it is looked up rather than added a second time.
        val fragment = if (savedInstanceState == null) {
            IdentityFragment().also {
                it.apiKey = "YOUR_GIGYA_API_KEY"
                when ("prod") {
                    "prod" -> {
                        it.database = "identity-vtm"
                        it.apiRootUrl = "https://www.identityapi.example/"
                    }
                    else -> {
                        it.database = "medialaan-sso-dev"
                        it.apiRootUrl = "https://stag.identityapi.example/"
                    }
                }
                it.baseUrl = "https://js.identitycdn.example/identity/v1.x.x/app-integration/index.html"
                // If reading the analytics client id fails, the exception is logged,
                // firebaseInstanceId stays unset, and the fragment is still committed.
                try {
                    val tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID")
                    it.firebaseInstanceId = tracker.get("&cid")
                } catch (e: Exception) {
                    ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                }

                it.action = action
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragmentContainer, it)
                transaction.commit()
            }

        } else {
            supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? IdentityFragment
        }

        // Set on both paths, so a reused fragment also calls back into the current activity
        // instance.
        fragment?.closeAction = { onCloseAction(it) }
    }

    /**
     * Assigned in onCreate and read by onStart and onDestroy.
     */
    private var action: IdentityAction? = null

    override fun onStart() {
        super.onStart()

        // An action with no screen mapping, such as LogoutAction, reports a null screen.
        val screen = when (action) {
            is LoginAction -> "login-screen"
            is RegisterAction -> "register-screen"
            is DashboardAction -> "account-edit-screen"
            else -> null
        }

        ServiceProvider.get(AnalyticsService::class.java).trackScreen(screen = screen)
    }

    override fun onDestroy() {
        super.onDestroy()
        gigyaApiManager.removeAccountCallback(this)

        // Only the dashboard flow refreshes account info when the activity is destroyed.
        if (action is DashboardAction) {
            gigyaApiManager.refreshAccountInfo()
        }
    }

    private fun onCloseAction(success: Boolean) {
        isComponentCompleted = true
        setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
        // finish() only schedules the close, so the refresh still runs while the activity is
        // alive.
        gigyaApiManager.refreshAccountInfo()
    }

    override fun accountSignedIn(username: String, avatarURL: String?) {
        // Sign-ins during the dashboard flow are ignored. In other flows a sign-in ends the
        // activity with RESULT_OK, but only after the fragment has closed.
        if (!intent.hasExtra(PARAM_ACTION) || intent.getStringExtra(PARAM_ACTION) != ACTION_DASHBOARD) {
            gigyaApiManager.account

            if (isComponentCompleted) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button acts as back, and the item is still passed on to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun accountSignedOut() {

    }
}
