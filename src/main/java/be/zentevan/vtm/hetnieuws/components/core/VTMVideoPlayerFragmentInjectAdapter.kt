/*
 * Fills VTMVideoPlayerFragment's @Inject fields from a Dagger object graph. The linker first calls
 * attach, which looks up one binding per field plus the parent class's members binding.
 * getDependencies then reports these bindings to the graph. injectMembers copies each binding's
 * value into the fragment and then hands the instance to the parent binding, and get does the same
 * for a newly constructed fragment. attach must complete before injectMembers runs, because the
 * lateinit binding fields stay unset until then.
 */
package be.zentevan.vtm.hetnieuws.components.core

import co.selrania.android.core.navigation.NavigationManager
import co.selrania.android.medi.core.gigya.GigyaApiManager
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository
import co.selrania.android.medi.videoplayer.view.MedialaanPlayerFragment

import dagger.internal.Binding
import dagger.internal.Linker

import okhttp3.OkHttpClient

/**
 * Dagger inject adapter for [VTMVideoPlayerFragment].
 */
class `VTMVideoPlayerFragment$$InjectAdapter`  : Binding<VTMVideoPlayerFragment>("be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment", "members/be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment", false, VTMVideoPlayerFragment::class.java) {
    private lateinit var articleRepository: Binding<ArticleRepository>
    private lateinit var okHttpClient: Binding<OkHttpClient>
    private lateinit var gigyaApiManager: Binding<GigyaApiManager>
    private lateinit var navigationManager: Binding<NavigationManager>
    private lateinit var supertype: Binding<MedialaanPlayerFragment>

    override fun attach(linker: Linker) {
        // Each binding is keyed by the fully qualified type name. A null result makes attach
        // return early and leaves the later fields unset.
        articleRepository = (linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", VTMVideoPlayerFragment::class.java, javaClass.classLoader) ?: return) as Binding<ArticleRepository>
        okHttpClient = (linker.requestBinding("okhttp3.OkHttpClient", VTMVideoPlayerFragment::class.java, javaClass.classLoader) ?: return) as Binding<OkHttpClient>
        gigyaApiManager = (linker.requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager", VTMVideoPlayerFragment::class.java, javaClass.classLoader) ?: return) as Binding<GigyaApiManager>
        navigationManager = (linker.requestBinding("co.selrania.android.core.navigation.NavigationManager", VTMVideoPlayerFragment::class.java, javaClass.classLoader) ?: return) as Binding<NavigationManager>
        // Requests the parent class's member bindings so its injected fields are filled as well.
        // Null while that binding is still deferred: the linker then runs attach again.
        supertype = (linker.requestBinding("members/co.selrania.android.medi.videoplayer.view.MedialaanPlayerFragment", VTMVideoPlayerFragment::class.java, javaClass.classLoader, false,
                true) ?: return) as Binding<MedialaanPlayerFragment>
    }

    /**
     * All five bindings go into injectMembersBindings and none into getBindings, because every one
     * of them is used for field injection and none for construction.
     */
    override fun getDependencies(getBindings: MutableSet<Binding<*>>,
                        injectMembersBindings: MutableSet<Binding<*>>) {
        injectMembersBindings.add(articleRepository)
        injectMembersBindings.add(okHttpClient)
        injectMembersBindings.add(gigyaApiManager)
        injectMembersBindings.add(navigationManager)
        injectMembersBindings.add(supertype)
    }

    /**
     * The fragment is built with the no-argument constructor, so it has no arguments bundle, and
     * its fields are filled just like those of an externally created instance.
     */
    override fun get(): VTMVideoPlayerFragment {
        val result = VTMVideoPlayerFragment()
        injectMembers(result)
        return result
    }

    /**
     * This class's fields are set first, and then the parent binding fills
     * MedialaanPlayerFragment's own injected fields.
     */
    override fun injectMembers(`object`: VTMVideoPlayerFragment) {
        `object`.articleRepository = articleRepository.get()
        `object`.okHttpClient = okHttpClient.get()
        `object`.gigyaApiManager = gigyaApiManager.get()
        `object`.navigationManager = navigationManager.get()
        supertype.injectMembers(`object`)
    }
}
