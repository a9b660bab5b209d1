/*
 * Binds LoginActivity for Dagger 1. attach resolves the GigyaApiManager binding through the
 * Linker, getDependencies reports it as a members-injection dependency, and injectMembers copies
 * its current value into the activity's field. get builds a new activity and injects it, so attach
 * must have run before get or injectMembers is called.
 */
package be.zentevan.vtm.hetnieuws.ui.account

import co.selrania.android.medi.core.gigya.GigyaApiManager

import dagger.internal.Binding
import dagger.internal.Linker

// Dagger 1 looks this adapter up by the "$$InjectAdapter" class name.
class `LoginActivity$$InjectAdapter` : Binding<LoginActivity>("be.zentevan.vtm.hetnieuws.ui.account.LoginActivity", "members/be.zentevan.vtm.hetnieuws.ui.account.LoginActivity", false, LoginActivity::class.java) {
    /**
     * Set in attach; getDependencies and injectMembers both read it, so both rely on attach having
     * run first.
     */
    private lateinit var gigyaApiManager: Binding<GigyaApiManager>

    @Suppress("UNCHECKED_CAST")
    override fun attach(linker: Linker) {
        // The dependency is requested by its key string, with LoginActivity as the class that
        // requires it.
        gigyaApiManager = (linker.requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager", LoginActivity::class.java, javaClass.classLoader) ?: return) as Binding<GigyaApiManager>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(gigyaApiManager)
    }

    override fun get(): LoginActivity {
        val result = LoginActivity()
        injectMembers(result)
        return result
    }

    override fun injectMembers(target: LoginActivity) {
        target.gigyaApiManager = gigyaApiManager.get()
    }
}
