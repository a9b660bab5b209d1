/*
 * Supplies field injection for ArticleProvider. attach resolves by key the bindings for
 * ArticleRepository, ArticleService and the members of AbstractDataProvider, and getDependencies
 * reports them. injectMembers copies the resolved values into the provider's fields, then injects
 * the superclass members. attach must run before injectMembers, since the bindings stay null until
 * then.
 */
package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleProvider$$InjectAdapter extends Binding<ArticleProvider> {
  private Binding<ArticleRepository> mRepository;
  private Binding<ArticleService> mArticleService;
  private Binding<AbstractDataProvider> supertype;

  public ArticleProvider$$InjectAdapter() {
    // The provide key is null, so this binding only injects into an ArticleProvider that already
    // exists, as the provider's constructor does with inject(this).
    super(null, "members/co.selrania.android.medi.tv.model.provider.ArticleProvider", false, ArticleProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    mRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", ArticleProvider.class, getClass().getClassLoader());
    mArticleService = (Binding<ArticleService>) linker.requestBinding("co.selrania.android.medi.tv.model.article.ArticleService", ArticleProvider.class, getClass().getClassLoader());
    supertype = (Binding<AbstractDataProvider>) linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", ArticleProvider.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mRepository);
    injectMembersBindings.add(mArticleService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleProvider object) {
    object.mRepository = mRepository.get();
    object.mArticleService = mArticleService.get();
    // Superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
