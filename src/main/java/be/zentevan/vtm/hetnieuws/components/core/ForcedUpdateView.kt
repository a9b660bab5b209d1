/*
 * Full-screen overlay that blocks the app when an OS or app update is required. After inflation it
 * injects its ReleasesProvider and then either shows itself in one of two modes or hides. While
 * shown, it hides the action bar and locks the drawer closed, and it wires up the two store
 * buttons in every case. The OS mode shows the provider's message and hides both buttons, while
 * the app mode shows both buttons.
 */
package be.zentevan.vtm.hetnieuws.components.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import be.zentevan.vtm.hetnieuws.R
import be.zentevan.vtm.hetnieuws.core.ApplicationController
import co.selrania.android.core.navigation.NavigationManager
import co.selrania.android.medi.tv.releases.ReleasesProvider
import co.selrania.android.ui.util.getActivity
import co.selrania.android.ui.widget.NoveImageButton
import co.selrania.android.ui.widget.NoveTextView
import javax.inject.Inject

private val DEEPLINK_VTM_GO = "https://deeplink.example/app"

class ForcedUpdateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    @Inject
    lateinit var releasesProvider: ReleasesProvider

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Injection must come first, because releasesProvider is lateinit and reading it before
        // this throws.
        ApplicationController.from(getContext()).inject(this)

        // This is checked before the app flag, so when both are required the OS mode wins and the
        // buttons stay hidden.
        if (releasesProvider.isOsUpdateRequired) {
            visibility = VISIBLE

            findViewById<NoveImageButton>(R.id.btn_store_hln).setVisibility(View.GONE)
            findViewById<NoveImageButton>(R.id.btn_store_vtm_go).setVisibility(View.GONE)

            (context as? AppCompatActivity)?.supportActionBar?.hide()

            findViewById<NoveTextView>(R.id.txtUpdateDescription).text = releasesProvider.osRequiredMessage
        } else if (releasesProvider.isAppUpdateRequired) {
            visibility = VISIBLE

            findViewById<NoveImageButton>(R.id.btn_store_hln).setVisibility(View.VISIBLE)
            findViewById<NoveImageButton>(R.id.btn_store_vtm_go).setVisibility(View.VISIBLE)

            (context as? AppCompatActivity)?.supportActionBar?.hide()
        } else {
            visibility = GONE
        }

        // Locking the drawer keeps navigation from being swiped open over the overlay.
        if (visibility == View.VISIBLE) {
            (getActivity() as? BaseDrawerActivity)?.apply {
                this.findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        }

        // The listeners are attached even when the view ends up hidden, and with no activity found
        // this tap does nothing.
        findViewById<NoveImageButton>(R.id.btn_store_vtm_go).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(DEEPLINK_VTM_GO))
            getActivity()?.startActivity(browserIntent)
        }

        findViewById<NoveImageButton>(R.id.btn_store_hln).setOnClickListener {
            NavigationManager.openAppOrStore(context, "be.persgroep.android.news.mobilehln")
        }
    }
}
