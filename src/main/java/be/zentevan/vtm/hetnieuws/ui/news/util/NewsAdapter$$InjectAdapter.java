package be.zentevan.vtm.hetnieuws.ui.news.util;

import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;

import co.selrania.android.medi.tv.model.article.ArticleService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<NewsAdapter>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields:
 * <ul>
 * <li>{@link NewsAdapter#mArticleService}
 * </ul>
 * </ul>
 */
public final class NewsAdapter$$InjectAdapter extends Binding<NewsAdapter> {
  private Binding<ArticleService> mArticleService;
  private Binding<BaseListAdapter> supertype;

  public NewsAdapter$$InjectAdapter() {
    // The null provide key means NewsAdapter can only have its members injected; it is not
    // provided as a dependency. The false flag marks it as not a singleton.
    super(null, "members/be.zentevan.vtm.hetnieuws.ui.news.util.NewsAdapter", false, NewsAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mArticleService = (Binding<ArticleService>) linker.requestBinding(
        "co.selrania.android.medi.tv.model.article.ArticleService", NewsAdapter.class,
        getClass().getClassLoader());
    // The last two flags let BaseListAdapter have no injectable fields without the link step
    // failing.
    supertype = (Binding<BaseListAdapter>) linker.requestBinding(
        "members/be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter", NewsAdapter.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member-injection dependencies and are reported for cycle detection.
    injectMembersBindings.add(mArticleService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of all injectable fields in the
   * instance's inheritance hierarchy.
   *
   * @param object An object with members to be injected.
   */
  @Override
  public void injectMembers(NewsAdapter object) {
    // This class's own field is set first, then the superclass fields are injected.
    object.mArticleService = mArticleService.get();
    supertype.injectMembers(object);
  }
}
