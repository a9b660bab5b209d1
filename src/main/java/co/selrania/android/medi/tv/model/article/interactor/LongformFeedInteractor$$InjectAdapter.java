/*
 * Fills the injected fields of LongformFeedInteractor (ArticleRepository, BaseDatabaseManager,
 * ProgramProvider and LongformArticleService) and then the fields BaseInteractor declares, from
 * bindings the Dagger linker resolves by class-name key. attach has to run first, since
 * injectMembers reads the bindings it stores.
 */
package co.selrania.android.medi.tv.model.article.interactor;

import co.selrania.android.medi.tv.model.api.service.LongformArticleService;
import co.selrania.android.medi.tv.model.core.BaseInteractor;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.orm.base.BaseDatabaseManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Reference class used by Dagger, not used for manual injection
 */
@SuppressWarnings({"ALL", "unchecked"})
public final class LongformFeedInteractor$$InjectAdapter extends Binding<LongformFeedInteractor> {
  // There is one binding per injected field of the same name, and each stays null until attach
  // sets it.
  private Binding<ArticleRepository> mRepository;
  private Binding<BaseDatabaseManager> mBaseDatabaseManager;
  private Binding<ProgramProvider> mProgramProvider;
  private Binding<LongformArticleService> mLongformArticleService;
  private Binding<BaseInteractor> supertype;

  public LongformFeedInteractor$$InjectAdapter() {
    // With no provide key, this adapter never constructs the interactor and only injects into one
    // passed in. The members key names LongformFeedInteractor, and the binding is not a singleton.
    super(null, "members/co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor", false, co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor.class);
  }

  @Override
  public void attach(Linker linker) {
    mRepository = (Binding<ArticleRepository>)linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor.class, getClass().getClassLoader());
    // Each key is the fully qualified class name of the field's type, looked up with this
    // adapter's class loader.
    mBaseDatabaseManager = (Binding<BaseDatabaseManager>)linker.requestBinding("co.selrania.android.orm.base.BaseDatabaseManager", co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor.class, getClass().getClassLoader());
    mProgramProvider = (Binding<ProgramProvider>)linker.requestBinding("co.selrania.android.medi.tv.model.provider.ProgramProvider", co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor.class, getClass().getClassLoader());
    mLongformArticleService = (Binding<LongformArticleService>)linker.requestBinding("co.selrania.android.medi.tv.model.api.service.LongformArticleService", co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor.class, getClass().getClassLoader());
    // The members/ prefix requests the binding that fills BaseInteractor's fields, not a provider
    // of BaseInteractor.
    supertype = (Binding<BaseInteractor>)linker.requestBinding("members/co.selrania.android.medi.tv.model.core.BaseInteractor", co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding counts as a members-injection dependency, because it is only used while
    // filling an existing instance.
    injectMembersBindings.add(mRepository);
    injectMembersBindings.add(mBaseDatabaseManager);
    injectMembersBindings.add(mProgramProvider);
    injectMembersBindings.add(mLongformArticleService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor object) {
    object.mRepository = mRepository.get();
    object.mBaseDatabaseManager = mBaseDatabaseManager.get();
    object.mProgramProvider = mProgramProvider.get();
    object.mLongformArticleService = mLongformArticleService.get();
    // BaseInteractor's fields are filled after the four fields of this class.
    supertype.injectMembers(object);
  }

}
