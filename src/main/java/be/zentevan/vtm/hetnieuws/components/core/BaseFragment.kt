/*
 * Base class for fragments that get a shared GigyaApiManager and NavigationManager through Dagger
 * field injection before use.
 */
package be.zentevan.vtm.hetnieuws.components.core

import android.support.v4.app.Fragment
import co.selrania.android.core.navigation.NavigationManager
import co.selrania.android.medi.core.gigya.GigyaApiManager
import javax.inject.Inject

open class BaseFragment : Fragment() {
    @Inject lateinit var gigyaApiManager: GigyaApiManager
    @Inject lateinit var navigationManager: NavigationManager
}
