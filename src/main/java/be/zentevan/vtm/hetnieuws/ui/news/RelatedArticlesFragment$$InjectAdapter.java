/*
 * Dagger 1 binding that builds and fills RelatedArticlesFragment. attach resolves the
 * ArticleRepository binding and the BaseFragment members binding, and getDependencies reports both
 * as member-injection dependencies. get or injectMembers then sets the repository field and hands
 * the object on to the supertype binding. The Linker must call attach before get or injectMembers,
 * since both bindings are null until then.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import be.zentevan.vtm.hetnieuws.components.core.BaseFragment;

import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger auto-generated
 */
public final class RelatedArticlesFragment$$InjectAdapter extends Binding<RelatedArticlesFragment> {
  private Binding<ArticleRepository> mArticleRepository;
  private Binding<BaseFragment> supertype;

  public RelatedArticlesFragment$$InjectAdapter() {
    // Registers the class name as the provide key along with a members key. false marks the
    // binding as not a singleton, so each get builds a new fragment.
    super("be.zentevan.vtm.hetnieuws.ui.news.RelatedArticlesFragment", "members/be.zentevan.vtm.hetnieuws.ui.news.RelatedArticlesFragment", false, RelatedArticlesFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mArticleRepository = (Binding<ArticleRepository>)linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", RelatedArticlesFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>)linker.requestBinding("members/be.zentevan.vtm.hetnieuws.components.core.BaseFragment", RelatedArticlesFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public RelatedArticlesFragment get() {
    RelatedArticlesFragment result = new RelatedArticlesFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RelatedArticlesFragment object) {
    object.mArticleRepository = mArticleRepository.get();
    supertype.injectMembers(object);
  }

}
