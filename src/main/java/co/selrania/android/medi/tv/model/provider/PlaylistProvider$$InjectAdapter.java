package co.selrania.android.medi.tv.model.provider;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.model.api.service.PlaylistsService;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.database.repository.PlaylistRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members/co.selrania.android.medi.tv.model.provider.PlaylistProvider.
 */
public final class PlaylistProvider$$InjectAdapter extends Binding<PlaylistProvider> {
  /**
   * Holds one binding per injected field of PlaylistProvider, plus one for its superclass.
   */
  private Binding<PlaylistsService> mService;
  private Binding<PlaylistRepository> mRepository;
  private Binding<ArticleRepository> mArticleRepository;
  private Binding<ArticleProvider> mArticleProvider;
  private Binding<AbstractDataProvider> supertype;

  public PlaylistProvider$$InjectAdapter() {
    // Members-only binding: the null provide key means it fills fields of an instance built
    // elsewhere and never creates one.
    super(null, "members/co.selrania.android.medi.tv.model.provider.PlaylistProvider", false, PlaylistProvider.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime
   * according to their dependencies (includes Injections).
   *
   * @param linker used to resolve requested bindings
   */
  @Override
  public void attach(Linker linker) {
    mService = (Binding<PlaylistsService>) linker.requestBinding("co.selrania.android.medi.tv.model.api.service.PlaylistsService", PlaylistProvider.class, getClass().getClassLoader());
    mRepository = (Binding<PlaylistRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.PlaylistRepository", PlaylistProvider.class, getClass().getClassLoader());
    mArticleRepository = (Binding<ArticleRepository>) linker.requestBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", PlaylistProvider.class, getClass().getClassLoader());
    // This key has no "members/" prefix, so a binding that can provide an ArticleProvider must
    // exist in the graph.
    mArticleProvider = (Binding<ArticleProvider>) linker.requestBinding("co.selrania.android.medi.tv.model.provider.ArticleProvider", PlaylistProvider.class, getClass().getClassLoader());
    // The flags allow the superclass to have no injected fields.
    supertype = (Binding<AbstractDataProvider>) linker.requestBinding("members/co.selrania.android.medi.core.model.provider.AbstractDataProvider", PlaylistProvider.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies.
   * Adds all injected dependencies, in no particular order.
   *
   * @param injectMembersBindings  Set of which to add injected members
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members bindings are added because nothing is injected through a constructor.
    injectMembersBindings.add(mService);
    injectMembersBindings.add(mRepository);
    injectMembersBindings.add(mArticleRepository);
    injectMembersBindings.add(mArticleProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any member fields annotated with @Inject in the given instance,
   * then those of its super class.
   *
   * @param object  The object in which to inject the members.
   */
  @Override
  public void injectMembers(PlaylistProvider object) {
    // Assigns the fields directly, so they must stay visible within this package.
    object.mService = mService.get();
    object.mRepository = mRepository.get();
    object.mArticleRepository = mArticleRepository.get();
    object.mArticleProvider = mArticleProvider.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
