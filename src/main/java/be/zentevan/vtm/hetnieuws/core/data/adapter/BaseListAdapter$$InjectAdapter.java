package be.zentevan.vtm.hetnieuws.core.data.adapter;

import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} which can inject member fields annotated by
 * {@link javax.inject.Inject @Inject}, as well as perform
 * actual injection on the target object.
 */
public final class BaseListAdapter$$InjectAdapter extends Binding<BaseListAdapter> {
  private Binding<ArticleRepository> mArticleRepository;

  private Binding<SyncedBaseAdapter> supertype;

  public BaseListAdapter$$InjectAdapter() {
    // Keyed only by its members key, so this binding fills the fields of an existing
    // BaseListAdapter and never creates one.
    super(null, "members/be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter", false, BaseListAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // This key must match the key under which ArticleRepository is provided, or linking fails.
    mArticleRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", BaseListAdapter.class, getClass().getClassLoader());
    // The superclass binding is requested as one that may have no injectable fields of its own.
    supertype = (Binding<SyncedBaseAdapter>) linker.requestBinding("members/be.zentevan.vtm.hetnieuws.core.data.adapter.SyncedBaseAdapter", BaseListAdapter.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleRepository);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@link javax.inject.Inject @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(BaseListAdapter object) {
    // Sets the class's own field first, then runs the superclass's member injection on the same
    // object.
    object.mArticleRepository = mArticleRepository.get();
    supertype.injectMembers(object);
  }

}
