/*
 * Fills the @Inject fields of an EpgV3Provider from Dagger bindings. attach asks the linker for
 * bindings of the four field types and for the members binding of AbstractDataProvider.
 * getDependencies reports all five as members-injection dependencies. injectMembers reads a value
 * from each binding into the matching field. attach must run before injectMembers, because the
 * binding fields stay null until then and get() would fail on them.
 */
package co.selrania.android.medi.tv.epg.v3;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.api.service.EpgService;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members-injection binding for {@link EpgV3Provider}.
 */
public final class EpgV3Provider$$InjectAdapter extends Binding<EpgV3Provider> {
  private Binding<EpgV3Repository> mEpgRepository;
  private Binding<ProgramProvider> mProgramProvider;
  private Binding<ChannelRepository> mChannelRepository;
  private Binding<EpgService> mEpgService;
  /**
   * Members binding of the superclass, requested with a 'members/' key so that injectMembers can
   * also fill fields declared on AbstractDataProvider.
   */
  private Binding<AbstractDataProvider> supertype;

  public EpgV3Provider$$InjectAdapter() {
    // The provide key is null and only the 'members/' key is set, so this binding fills fields of
    // an existing EpgV3Provider rather than supplying instances.
    super(null, "members/co.selrania.android.medi.tv.epg.v3.EpgV3Provider", false, EpgV3Provider.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mEpgRepository = (Binding<EpgV3Repository>) linker.requestBinding("co.selrania.android.medi.tv.epg.v3.EpgV3Repository", EpgV3Provider.class, getClass().getClassLoader());
    mProgramProvider = (Binding<ProgramProvider>) linker.requestBinding("co.selrania.android.medi.tv.model.provider.ProgramProvider", EpgV3Provider.class, getClass().getClassLoader());
    mChannelRepository = (Binding<ChannelRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ChannelRepository", EpgV3Provider.class, getClass().getClassLoader());
    mEpgService = (Binding<EpgService>) linker.requestBinding("co.selrania.android.medi.tv.model.api.service.EpgService", EpgV3Provider.class, getClass().getClassLoader());
    supertype = (Binding<AbstractDataProvider>) linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", EpgV3Provider.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mEpgRepository);
    injectMembersBindings.add(mProgramProvider);
    injectMembersBindings.add(mChannelRepository);
    injectMembersBindings.add(mEpgService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects the annotated member fields of the given provider.
   */
  @Override
  public void injectMembers(EpgV3Provider object) {
    object.mEpgRepository = mEpgRepository.get();
    object.mProgramProvider = mProgramProvider.get();
    object.mChannelRepository = mChannelRepository.get();
    object.mEpgService = mEpgService.get();
    // Subclass fields are set first, then the superclass binding injects whatever
    // AbstractDataProvider declares.
    supertype.injectMembers(object);
  }

}
