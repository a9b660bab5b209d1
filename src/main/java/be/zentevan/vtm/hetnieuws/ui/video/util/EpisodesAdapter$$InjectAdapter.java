/*
 * Dagger binding that fills EpisodesAdapter's fields. attach looks up the ArticleService binding
 * and the members binding for BaseListAdapter, and getDependencies reports both to the graph.
 * injectMembers sets mArticleService, then hands the same object to the superclass's injection.
 * attach must run before injectMembers, or both bindings are still null.
 */
package be.zentevan.vtm.hetnieuws.ui.video.util;

import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;

import co.selrania.android.medi.tv.model.article.ArticleService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<EpisodesAdapter>} implementation which injects the annotated fields in
 * EpisodesAdapter when the {@link Binding#injectMembers} method is called.
 */
public final class EpisodesAdapter$$InjectAdapter extends Binding<EpisodesAdapter> {
  private Binding<ArticleService> mArticleService;
  private Binding<BaseListAdapter> supertype;

  /**
   * The null provider key means this binding only injects members into adapters that were created
   * elsewhere.
   */
  public EpisodesAdapter$$InjectAdapter() {
    super(null, "members/be.zentevan.vtm.hetnieuws.ui.video.util.EpisodesAdapter", NOT_SINGLETON, EpisodesAdapter.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mArticleService = (Binding<ArticleService>) linker.requestBinding("co.selrania.android.medi.tv.model.article.ArticleService", EpisodesAdapter.class, getClass().getClassLoader());
    supertype = (Binding<BaseListAdapter>) linker.requestBinding("members/be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter", EpisodesAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(EpisodesAdapter object) {
    object.mArticleService = mArticleService.get();
    supertype.injectMembers(object);
  }
}
