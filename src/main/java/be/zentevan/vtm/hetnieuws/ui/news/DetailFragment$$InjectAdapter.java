/*
 * Wires Dagger member injection for DetailFragment. attach asks the Linker for bindings of the
 * article repository, the usage service and the BaseFragment members binding. getDependencies
 * reports all three as members-injection dependencies. injectMembers fills the two fields and then
 * hands the object to the supertype binding, and get builds a new fragment and injects it. attach
 * must run before get or injectMembers, because the binding fields stay null until then.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import be.zentevan.vtm.hetnieuws.components.core.BaseFragment;

import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.service.UsageService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class representing compile time dependency injection information.
 */
public final class DetailFragment$$InjectAdapter extends Binding<DetailFragment> {
  private Binding<ArticleRepository> mArticleRepository;
  private Binding<UsageService> mUsageService;
  private Binding<BaseFragment> supertype;

  public DetailFragment$$InjectAdapter() {
    // Registered under both the plain key and the members key and marked as not a singleton, so
    // each get() builds a new fragment.
    super("be.zentevan.vtm.hetnieuws.ui.news.DetailFragment", "members/be.zentevan.vtm.hetnieuws.ui.news.DetailFragment", false, DetailFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mArticleRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", DetailFragment.class, getClass().getClassLoader());
    mUsageService = (Binding<UsageService>) linker.requestBinding("co.selrania.android.medi.tv.model.service.UsageService", DetailFragment.class, getClass().getClassLoader());
    // Uses the members key of BaseFragment, so the fields declared on the superclass are filled by
    // that class's own binding.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/be.zentevan.vtm.hetnieuws.components.core.BaseFragment", DetailFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mArticleRepository);
    injectMembersBindings.add(mUsageService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DetailFragment get() {
    DetailFragment result = new DetailFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DetailFragment object) {
    object.mArticleRepository = mArticleRepository.get();
    object.mUsageService = mUsageService.get();
    // The subclass fields are set first, then the supertype binding injects what BaseFragment
    // declares.
    supertype.injectMembers(object);
  }
}
