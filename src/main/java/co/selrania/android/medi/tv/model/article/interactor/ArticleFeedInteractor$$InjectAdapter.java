/*
 * Dagger binding that fills the injected fields of an already constructed ArticleFeedInteractor.
 * attach asks the Linker for each dependency by its key string, getDependencies reports those
 * bindings, and injectMembers copies their instances into the object's fields and then hands the
 * object to the BaseInteractor members binding. attach must run before injectMembers, because the
 * binding fields stay null until it does.
 */
package co.selrania.android.medi.tv.model.article.interactor;

import co.selrania.android.medi.tv.model.api.service.ArticleApiService;
import co.selrania.android.medi.tv.model.core.BaseInteractor;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleFeedInteractor$$InjectAdapter extends Binding<ArticleFeedInteractor> {
  private Binding<ArticleRepository> mRepository;
  private Binding<BaseDatabaseManager> mBaseDatabaseManager;
  private Binding<ArticleApiService> mArticleApiService;
  private Binding<ArticleApiService> mNieuwsArticleApiService;
  private Binding<BaseInteractor> supertype;

  public ArticleFeedInteractor$$InjectAdapter() {
    // The null provide key and the members-only key mean this binding injects fields into an
    // existing instance and does not construct one; the false flag marks it as not a singleton.
    super(null, "members/co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor", false, ArticleFeedInteractor.class);
  }

  @Override
  public void attach(Linker linker) {
    mRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", ArticleFeedInteractor.class, getClass().getClassLoader());
    mBaseDatabaseManager = (Binding<BaseDatabaseManager>) linker.requestBinding("co.selrania.android.orm.base.BaseDatabaseManager", ArticleFeedInteractor.class, getClass().getClassLoader());
    mArticleApiService = (Binding<ArticleApiService>) linker.requestBinding("co.selrania.android.medi.tv.model.api.service.ArticleApiService", ArticleFeedInteractor.class, getClass().getClassLoader());
    // The key carries the @Named(value=nieuws) qualifier, so it resolves to a different
    // ArticleApiService binding than the unqualified key above.
    mNieuwsArticleApiService = (Binding<ArticleApiService>) linker.requestBinding("@javax.inject.Named(value=nieuws)/co.selrania.android.medi.tv.model.api.service.ArticleApiService", ArticleFeedInteractor.class, getClass().getClassLoader());
    // Requests the superclass's members binding so that BaseInteractor's own injected fields are
    // filled as well.
    supertype = (Binding<BaseInteractor>) linker.requestBinding("members/co.selrania.android.medi.tv.model.core.BaseInteractor", ArticleFeedInteractor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Each dependency goes into the members-injection set, since every one of them is consumed by
    // field injection.
    injectMembersBindings.add(mRepository);
    injectMembersBindings.add(mBaseDatabaseManager);
    injectMembersBindings.add(mArticleApiService);
    injectMembersBindings.add(mNieuwsArticleApiService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleFeedInteractor object) {
    object.mRepository = mRepository.get();
    object.mBaseDatabaseManager = mBaseDatabaseManager.get();
    object.mArticleApiService = mArticleApiService.get();
    object.mNieuwsArticleApiService = mNieuwsArticleApiService.get();
    // The superclass members are injected after this class's own fields are assigned.
    supertype.injectMembers(object);
  }

}
