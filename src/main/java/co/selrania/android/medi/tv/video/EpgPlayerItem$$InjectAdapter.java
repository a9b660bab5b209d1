/*
 * Dagger binding that fills four fields of an EpgPlayerItem. attach asks the linker for the
 * bindings of the EPG repository, the HTTP client, a named Retrofit and the EPG service.
 * getDependencies reports them as member-injection dependencies so the graph can check them.
 * injectMembers then copies each binding's value into the matching field. attach must run before
 * injectMembers, or the bindings are still null.
 */
package co.selrania.android.medi.tv.video;

import co.selrania.android.medi.tv.epg.v3.EpgV3Repository;
import co.selrania.android.medi.tv.model.api.service.EpgService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class EpgPlayerItem$$InjectAdapter extends Binding<EpgPlayerItem> {
    private Binding<EpgV3Repository> epgRepository;
    private Binding<OkHttpClient> okHttpClient;
    private Binding<Retrofit> streamLiveRetrofit;
    private Binding<EpgService> epgApiService;

    public EpgPlayerItem$$InjectAdapter() {
        // Registered only under the members key: the item is built by its constructor, which
        // injects itself.
        super(null, "members/co.selrania.android.medi.tv.video.EpgPlayerItem", false, EpgPlayerItem.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, and EpgPlayerItem.class is named as the
        // requester when a binding cannot be found.
        epgRepository = (Binding<EpgV3Repository>) linker.requestBinding("co.selrania.android.medi.tv.epg.v3.EpgV3Repository", EpgPlayerItem.class, getClass().getClassLoader());
        okHttpClient = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", EpgPlayerItem.class, getClass().getClassLoader());
        // The key names the @Named value the way the modules' adapters register it.
        streamLiveRetrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=stream-live.medialaan)/retrofit2.Retrofit", EpgPlayerItem.class, getClass().getClassLoader());
        epgApiService = (Binding<EpgService>) linker.requestBinding("co.selrania.android.medi.tv.model.api.service.EpgService", EpgPlayerItem.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members set and none into the get set, because this binding only
        // injects fields and never provides an instance itself.
        injectMembersBindings.add(epgRepository);
        injectMembersBindings.add(okHttpClient);
        injectMembersBindings.add(streamLiveRetrofit);
        injectMembersBindings.add(epgApiService);
    }

    @Override
    public void injectMembers(EpgPlayerItem object) {
        // Each get() asks the linked binding for its value at the moment of injection.
        object.epgRepository = epgRepository.get();
        object.okHttpClient = okHttpClient.get();
        object.streamLiveRetrofit = streamLiveRetrofit.get();
        object.epgApiService = epgApiService.get();
    }
}
