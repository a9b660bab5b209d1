/*
 * Dagger 1 members-injection binding for ExtraAppConfigManager. attach resolves bindings for its
 * four injected fields plus a members binding for the AbstractDataProvider superclass, and
 * getDependencies reports all five to the graph. injectMembers fills the four fields and then
 * hands the same object to the superclass binding, so inherited injected fields are set too.
 * attach must run before injectMembers, since every binding field here starts null.
 */
package co.selrania.android.medi.tv.releases;

import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.epg.v3.EpgV3Provider;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.releases.api.ReleasesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ExtraAppConfigManager$$InjectAdapter extends Binding<ExtraAppConfigManager> {
  private Binding<ReleasesService> mReleasesService;
  private Binding<ChannelRepository> mChannelRepository;
  private Binding<EpgV3Provider> mEpgProvider;
  private Binding<GigyaApiManager> mGigyaApiManager;
  private Binding<AbstractDataProvider> supertype;

  public ExtraAppConfigManager$$InjectAdapter() {
    super(null, "members/co.selrania.android.medi.tv.releases.ExtraAppConfigManager", false, co.selrania.android.medi.tv.releases.ExtraAppConfigManager.class);
  }

  @Override
  public void attach(Linker linker) {
    mReleasesService = (Binding<ReleasesService>) linker.requestBinding("co.selrania.android.medi.tv.releases.api.ReleasesService", co.selrania.android.medi.tv.releases.ExtraAppConfigManager.class, getClass().getClassLoader());
    mChannelRepository = (Binding<ChannelRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ChannelRepository", co.selrania.android.medi.tv.releases.ExtraAppConfigManager.class, getClass().getClassLoader());
    mEpgProvider = (Binding<EpgV3Provider>) linker.requestBinding("co.selrania.android.medi.tv.epg.v3.EpgV3Provider", co.selrania.android.medi.tv.releases.ExtraAppConfigManager.class, getClass().getClassLoader());
    mGigyaApiManager = (Binding<GigyaApiManager>) linker.requestBinding("co.selrania.android.medi.core.gigya.GigyaApiManager", co.selrania.android.medi.tv.releases.ExtraAppConfigManager.class, getClass().getClassLoader());
    // The members/ prefix requests the superclass's field-injection binding rather than a provider
    // of AbstractDataProvider instances, so it can fill fields on this already built object.
    supertype = (Binding<AbstractDataProvider>) linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", co.selrania.android.medi.tv.releases.ExtraAppConfigManager.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mReleasesService);
    injectMembersBindings.add(mChannelRepository);
    injectMembersBindings.add(mEpgProvider);
    injectMembersBindings.add(mGigyaApiManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(co.selrania.android.medi.tv.releases.ExtraAppConfigManager object) {
    // The manager's constructor calls inject before it builds its ReleasesProvider, which is
    // passed mReleasesService, so these assignments must be complete by the time that call
    // returns.
    object.mReleasesService = mReleasesService.get();
    object.mChannelRepository = mChannelRepository.get();
    object.mEpgProvider = mEpgProvider.get();
    object.mGigyaApiManager = mGigyaApiManager.get();
    // Superclass fields are injected after this class's own four fields.
    supertype.injectMembers(object);
  }

}
