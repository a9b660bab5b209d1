/*
 * Dagger binding that fills a BaseFragment's two injected fields. The linker calls attach to
 * resolve a binding for each dependency, then getDependencies to report both as member-injection
 * needs. After that, get or injectMembers builds or fills a fragment, and attach must have
 * finished before either of those runs.
 */
package be.zentevan.vtm.hetnieuws.components.core

import co.selrania.android.core.navigation.NavigationManager
import co.selrania.android.medi.core.gigya.GigyaApiManager
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger looks this adapter up by its generated class name
public class `BaseFragment$$InjectAdapter` : Binding<BaseFragment>("be.zentevan.vtm.hetnieuws.components.core.BaseFragment", "members/be.zentevan.vtm.hetnieuws.components.core.BaseFragment", false, BaseFragment::class.java) {
    private lateinit var gigyaApiManager: Binding<GigyaApiManager>
    private lateinit var navigationManager: Binding<NavigationManager>

    override fun attach(linker: Linker) {
        // A null result ends attach early, which leaves this field and the next one unset.
        gigyaApiManager = (linker.requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager", BaseFragment::class.java, javaClass.classLoader) ?: return) as Binding<GigyaApiManager>
        navigationManager = (linker.requestBinding("co.selrania.android.core.navigation.NavigationManager", BaseFragment::class.java, javaClass.classLoader) ?: return) as Binding<NavigationManager>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(gigyaApiManager)
        injectMembersBindings.add(navigationManager)
    }

    /**
     * Builds the fragment with the no-arg constructor and then fills both fields, so the caller
     * gets a ready fragment.
     */
    override fun get(): BaseFragment {
        val result = BaseFragment()
        injectMembers(result)
        return result
    }

    override fun injectMembers(baseFragment: BaseFragment) {
        baseFragment.gigyaApiManager = gigyaApiManager.get()
        baseFragment.navigationManager = navigationManager.get()
    }
}
