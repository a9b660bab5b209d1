/*
 * Dagger adapter that fills a ForcedUpdateView's ReleasesProvider field. Its provide key is null
 * and it has no get override, so it only injects members into views created elsewhere. Attach must
 * run before injectMembers.
 */
package be.zentevan.vtm.hetnieuws.components.core

import co.selrania.android.medi.tv.releases.ReleasesProvider
import dagger.internal.Binding
import dagger.internal.Linker

// Dagger looks this adapter up by its generated class name
public class `ForcedUpdateView$$InjectAdapter` : Binding<ForcedUpdateView>(null, "members/be.zentevan.vtm.hetnieuws.components.core.ForcedUpdateView", false, ForcedUpdateView::class.java) {
    private lateinit var releasesProvider: Binding<ReleasesProvider>

    override fun attach(linker: Linker) {
        // A null binding from the linker ends attach without setting the field.
        releasesProvider = (linker.requestBinding("co.selrania.android.medi.tv.releases.ReleasesProvider", ForcedUpdateView::class.java, javaClass.classLoader) ?: return) as Binding<ReleasesProvider>
    }

    override fun getDependencies(getBindings: MutableSet<Binding<*>>, injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(releasesProvider)
    }

    override fun injectMembers(forcedUpdateView: ForcedUpdateView) {
        forcedUpdateView.releasesProvider = releasesProvider.get()
    }
}
