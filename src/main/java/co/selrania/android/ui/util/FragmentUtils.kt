/*
 * Runs a block against a fragment once its view exists. If the view is already there, the block
 * runs immediately. Otherwise a lifecycle callback on the fragment manager waits for that
 * fragment's view to be created, runs the block, and then unregisters itself.
 */
package co.selrania.android.ui.util

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View

fun <T : Fragment> T.afterLayout(afterLayout: T.() -> Unit) {
    if (view != null) {
        afterLayout()
    } else {
        // requireFragmentManager throws when the fragment is not attached. Passing true also
        // reports child fragments.
        requireFragmentManager().registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState)
                // The callback sees every fragment in the manager, so it acts only on this one.
                if (f == this@afterLayout) {
                    afterLayout()
                    // Unregistering ensures the block runs just once.
                    fm?.unregisterFragmentLifecycleCallbacks(this)
                }
            }
        }, true)
    }
}

/**
 * The fragment's view, for code that runs while it exists.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
