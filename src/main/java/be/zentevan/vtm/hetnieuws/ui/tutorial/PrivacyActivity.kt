/*
 * Shows the privacy screen: one phrase in its text opens PRIVACY_URL in a custom tab tinted with
 * the primary color, and an accept button continues the flow. Accepting first stores in
 * PreferenceManager that the screen was shown and sets RESULT_OK. It then starts TutorialActivity
 * on first launch or NewsActivity otherwise, and finishes itself in both cases.
 */
package be.zentevan.vtm.hetnieuws.ui.tutorial

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import be.zentevan.vtm.hetnieuws.R
import be.zentevan.vtm.hetnieuws.components.core.BaseActivity
import be.zentevan.vtm.hetnieuws.core.data.settings.PreferenceManager
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity

import co.selrania.android.application.util.getSupportColor
import co.selrania.android.ui.text.SpannableStringBuilder
import co.selrania.android.ui.util.onClick

class PrivacyActivity : BaseActivity() {

    companion object {

        const val PRIVACY_URL = "https://consent.example/?siteKey=YOUR_SITE_KEY&callbackUrl=https://news-site.example/privacy-wall/callback?originalUrl=/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_activity)
        val txtCheckAccept = findViewById<TextView>(R.id.txtCheckAccept)
        val btnAccept = findViewById<View>(R.id.btnAccept)

        // Each styling call is given the privacy_check_link string, the phrase inside
        // privacy_check that the tap handler is tied to.
        txtCheckAccept.text = SpannableStringBuilder(this, getString(R.string.privacy_check))
            .underline(getString(R.string.privacy_check_link))
            .clickable(View.OnClickListener {
                CustomTabsIntent.Builder()
                    .setToolbarColor(getSupportColor(R.color.color_primary))
                    .build()
                    .launchUrl(this@PrivacyActivity, Uri.parse(PRIVACY_URL))
            }, getString(R.string.privacy_check_link))
            .color(Color.WHITE)
            .build()
        // A clickable span only receives taps when the TextView has LinkMovementMethod; without
        // this line the link is inert.
        txtCheckAccept.movementMethod = LinkMovementMethod.getInstance()

        btnAccept.onClick {
            PreferenceManager.getInstance(this).also {
                // This is written before the branch, so both paths record that the screen was
                // shown.
                it.setShownPrivacyScreen(true)
                setResult(Activity.RESULT_OK)
                if (it.isFirstLaunch()) {
                    startActivity(Intent(this@PrivacyActivity, TutorialActivity::class.java).apply {
                        // FORWARD_RESULT makes TutorialActivity answer this activity's caller, so
                        // that caller receives the tutorial's result rather than the RESULT_OK set
                        // above.
                        addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    })
                    finish()
                } else {
                    startActivity(Intent(this@PrivacyActivity, NewsActivity::class.java))
                    finish()
                }
            }
        }
    }
}
