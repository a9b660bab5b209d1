/*
 * Builds the dependency-injection binding that fills the injected fields of an existing
 * ProgramProvider. attach resolves one binding per field plus one for the AbstractDataProvider
 * members. getDependencies reports them all as member-injection dependencies, and injectMembers
 * copies each binding's value into the matching package-visible field. attach must run before
 * injectMembers, because the binding fields are null until then.
 */
package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.api.service.ProgramsService;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects Adapter for dagger
 */
public final class ProgramProvider$$InjectAdapter extends Binding<ProgramProvider> {
  private Binding<ProgramRepository> mProgramRepository;
  private Binding<BaseDatabaseManager> mBaseDatabaseManager;
  private Binding<ArticleRepository> mArticleRepository;
  private Binding<ProgramsService> mProgramService;
  /**
   * Injects the fields declared by AbstractDataProvider, so inherited members are filled by the
   * same call.
   */
  private Binding<AbstractDataProvider> supertype;

  public ProgramProvider$$InjectAdapter() {
    // A null provide key with a "members/" key means this binding only injects into an existing
    // instance and never constructs one; false marks it non-singleton.
    super(null, "members/co.selrania.android.medi.tv.model.provider.ProgramProvider", false, ProgramProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    mProgramRepository = (Binding<ProgramRepository>)linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ProgramRepository", ProgramProvider.class, getClass().getClassLoader());
    mBaseDatabaseManager = (Binding<BaseDatabaseManager>)linker.requestBinding("co.selrania.android.orm.base.BaseDatabaseManager", ProgramProvider.class, getClass().getClassLoader());
    mArticleRepository = (Binding<ArticleRepository>)linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", ProgramProvider.class, getClass().getClassLoader());
    mProgramService = (Binding<ProgramsService>)linker.requestBinding("co.selrania.android.medi.tv.model.api.service.ProgramsService", ProgramProvider.class, getClass().getClassLoader());
    // Requested with mustHaveInjections false and library true, so the superclass need not declare
    // injected members itself.
    supertype = (Binding<AbstractDataProvider>)linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", ProgramProvider.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the member-injection set because none is used to construct the
    // object.
    injectMembersBindings.add(mProgramRepository);
    injectMembersBindings.add(mBaseDatabaseManager);
    injectMembersBindings.add(mArticleRepository);
    injectMembersBindings.add(mProgramService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ProgramProvider object) {
    object.mProgramRepository = mProgramRepository.get();
    object.mBaseDatabaseManager = mBaseDatabaseManager.get();
    object.mArticleRepository = mArticleRepository.get();
    object.mProgramService = mProgramService.get();
    // Runs after the four own fields are set, so inherited fields are filled last.
    supertype.injectMembers(object);
  }
}
