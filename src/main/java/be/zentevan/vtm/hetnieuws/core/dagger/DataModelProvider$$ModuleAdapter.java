/*
 * Registers every @Provides method of DataModelProvider with a Dagger 1 object graph, using one
 * ProvidesBinding subclass per method, each keyed by the string form of the type it supplies, with
 * any @Named qualifier written as a "@javax.inject.Named(value=…)/" prefix. When the module is
 * installed, getBindings builds each adapter around the one module instance and registers it under
 * its key. The linker then calls attach on adapters whose method takes an argument so they can
 * look up that dependency's binding, and reads getDependencies for validation. Finally it calls
 * get, which forwards to the matching module method. Keys requested in attach but not contributed
 * here (OkHttpClient, AppModuleManager and every Retrofit key) must be bound elsewhere in the
 * graph, which the incomplete-module flag permits.
 */
package be.zentevan.vtm.hetnieuws.core.dagger;

import be.zentevan.vtm.hetnieuws.core.data.sync.service.CategoryService;

import co.selrania.android.medi.core.apps.AppModuleManager;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.tv.epg.v3.EpgV3Provider;
import co.selrania.android.medi.tv.epg.v3.EpgV3Repository;
import co.selrania.android.medi.tv.history.HistoryService;
import co.selrania.android.medi.tv.model.api.service.ArticleApiService;
import co.selrania.android.medi.tv.model.api.service.CarouselService;
import co.selrania.android.medi.tv.model.api.service.EpgService;
import co.selrania.android.medi.tv.model.api.service.FavoriteService;
import co.selrania.android.medi.tv.model.api.service.LiveService;
import co.selrania.android.medi.tv.model.api.service.LongformArticleService;
import co.selrania.android.medi.tv.model.api.service.PersonService;
import co.selrania.android.medi.tv.model.api.service.PlaylistsService;
import co.selrania.android.medi.tv.model.api.service.ProgramsService;
import co.selrania.android.medi.tv.model.api.service.ZenderappService;
import co.selrania.android.medi.tv.model.article.ArticleService;
import co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor;
import co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor;
import co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.model.database.repository.EpgRepository;
import co.selrania.android.medi.tv.model.database.repository.FavoriteRepository;
import co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository;
import co.selrania.android.medi.tv.model.database.repository.PersonRepository;
import co.selrania.android.medi.tv.model.database.repository.PlaylistRepository;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;
import co.selrania.android.medi.tv.model.database.repository.UsageRepository;
import co.selrania.android.medi.tv.model.provider.ArticleProvider;
import co.selrania.android.medi.tv.model.provider.CarouselProvider;
import co.selrania.android.medi.tv.model.provider.EpgProvider;
import co.selrania.android.medi.tv.model.provider.FavoritesProvider;
import co.selrania.android.medi.tv.model.provider.HistoryProvider;
import co.selrania.android.medi.tv.model.provider.PlaylistProvider;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.medi.tv.model.service.UsageService;
import co.selrania.android.medi.tv.releases.ExtraAppConfigManager;
import co.selrania.android.medi.tv.releases.ReleasesProvider;
import co.selrania.android.medi.tv.releases.api.ReleasesService;
import co.selrania.android.orm.base.BaseDatabaseManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * A {@link dagger.internal.ModuleAdapter} for {@link be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider
 * DataModelProvider}.
 */
public final class DataModelProvider$$ModuleAdapter extends ModuleAdapter<DataModelProvider> {
  /**
   * Members-injection keys, each "members/" followed by a fully qualified class name, mirroring
   * the injects attribute on DataModelProvider. They mark the classes the graph may inject as
   * entry points. Calling the graph's inject on an instance whose class appears in no module's
   * list fails at runtime, so a class added to injects on the module needs the same entry here for
   * the two to agree.
   */
  private static final String[] INJECTS = {
      "members/co.selrania.android.medi.tv.model.provider.CarouselProvider",
      "members/co.selrania.android.medi.tv.model.provider.ProgramProvider",
      "members/co.selrania.android.medi.tv.model.provider.ArticleProvider",
      "members/co.selrania.android.medi.tv.model.provider.FavoritesProvider",
      "members/co.selrania.android.medi.tv.model.provider.EpgProvider",
      "members/co.selrania.android.medi.core.view.VtmImageView",
      "members/co.selrania.android.medi.tv.video.ArticlePlayerItem",
      "members/co.selrania.android.medi.tv.video.EpgPlayerItem",
      "members/co.selrania.android.medi.core.view.TopCropVtmImageView",
      "members/co.selrania.android.medi.tv.model.provider.HistoryProvider",
      "members/co.selrania.android.medi.tv.releases.ExtraAppConfigManager",
      "members/co.selrania.android.medi.tv.model.provider.PlaylistProvider",
      "members/co.selrania.android.medi.tv.model.provider.PersonProvider",
      "members/co.selrania.android.medi.tv.epg.v3.EpgV3Provider",
      "members/co.selrania.android.medi.tv.epg.v3.EpgV3Repository",
      "members/co.selrania.android.medi.tv.model.article.ArticleService",
      "members/co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor",
      "members/co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor",
      "members/co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor",
      "members/be.zentevan.vtm.hetnieuws.ui.now.util.NowAdapter",
      "members/be.zentevan.vtm.hetnieuws.ui.news.DetailActivity",
      "members/be.zentevan.vtm.hetnieuws.ui.news.util.BreakingViewHolder",
      "members/be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter",
      "members/be.zentevan.vtm.hetnieuws.ui.news.DetailFragment",
      "members/be.zentevan.vtm.hetnieuws.ui.news.util.TodayAdapter",
      "members/be.zentevan.vtm.hetnieuws.ui.bookmark.util.BookmarksAdapter",
      "members/be.zentevan.vtm.hetnieuws.ui.video.util.EpisodesAdapter",
      "members/be.zentevan.vtm.hetnieuws.ui.news.util.NewsAdapter",
      "members/be.zentevan.vtm.hetnieuws.components.search.SearchAdapter",
      "members/be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment",
      "members/be.zentevan.vtm.hetnieuws.core.ApplicationController",
      "members/be.zentevan.vtm.hetnieuws.ui.news.RelatedArticlesFragment",
      "members/be.zentevan.vtm.hetnieuws.ui.news.NewsListItem",
      "members/be.zentevan.vtm.hetnieuws.ui.news.NewsActivity",
      "members/co.selrania.android.medi.tv.model.service.UsageService",
      "members/be.zentevan.vtm.hetnieuws.ui.account.LoginActivity",
      "members/be.zentevan.vtm.hetnieuws.service.Upload4040Service",
      "members/be.zentevan.vtm.hetnieuws.core.gcm.GCMManager",
      "members/be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity",
      "members/be.zentevan.vtm.hetnieuws.ui.video.EpisodesActivity",
      "members/be.zentevan.vtm.hetnieuws.ui.now.NowActivity",
      "members/be.zentevan.vtm.hetnieuws.ui.bookmark.BookmarksActivity",
      "members/be.zentevan.vtm.hetnieuws.ui.send4040.Form4040Activity",
      "members/be.zentevan.vtm.hetnieuws.components.core.ForcedUpdateView",
      "members/co.selrania.android.medi.tv.video.analytics.gigya.GigyaAnalyticsService",
  };
  /**
   * Empty, so installing this module injects no static fields.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {};
  /**
   * No included modules; whatever this module cannot bind itself must come from a module already
   * in the graph.
   */
  private static final Class<?>[] INCLUDES = {
  };

  /**
   * Takes no arguments; the module instance arrives later through getBindings, so one adapter can
   * serve whichever DataModelProvider the graph is built with.
   */
  public DataModelProvider$$ModuleAdapter() {
    // After the three arrays come the flags in order. overrides = false means these bindings may
    // not replace existing ones. complete = false allows unresolved keys such as OkHttpClient or
    // the Retrofit keys at module level. library = true means bindings nobody injects are not
    // reported. These match the @Module attributes declared on DataModelProvider.
    super(DataModelProvider.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Called by the graph with the module instance. Builds a fresh adapter around that instance for
   * each of the module's provision methods and hands it to the group under its key. The key
   * written here and the key each adapter passes to super are separate strings and agree for every
   * entry, so a renamed type or qualifier must be changed in both places.
   */
  @Override
  public void getBindings(BindingsGroup map, DataModelProvider module) {
    // Lookups go by key, not by registration order, so reordering these calls changes nothing as
    // long as each key appears only once in the group.
    map.contributeProvidesBinding("co.selrania.android.orm.base.BaseDatabaseManager", new ProvidesBaseDatabaseManagerProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.CarouselService", new ProvidesCarouselServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository", new ProvideCarouselItemRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.provider.CarouselProvider", new ProvideCarouselProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.ProgramsService", new ProvidesProgramServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.ProgramRepository", new ProvideProgramRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.provider.ProgramProvider", new ProvideProgramProviderProvidesAdapter(module));
    // Two bindings share the ArticleApiService type. This one takes the bare key and the next
    // takes the "nieuws"-qualified key, so an injection point without @Named receives the service
    // built on the unqualified Retrofit.
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.ArticleApiService", new ProvidesArticleServiceProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=nieuws)/co.selrania.android.medi.tv.model.api.service.ArticleApiService", new ProvidesNieuwsArticleServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.PlaylistsService", new ProvidesPlaylistServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.ZenderappService", new ProvideZenderappServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.PersonService", new ProvidesPersonServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.PersonRepository", new ProvidePersonRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.LongformArticleService", new ProvidesLongformArticleServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.EpgService", new ProvidesEpgServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.LiveService", new ProvideLiveServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.api.service.FavoriteService", new ProvideFavoritesServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.history.HistoryService", new ProvideHistoryServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.releases.api.ReleasesService", new ProvideReleasesServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.releases.ReleasesProvider", new ProvideReleasesProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", new ProvideArticleRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.provider.ArticleProvider", new ProvideArticleProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.provider.EpgProvider", new ProvideEpgProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.epg.v3.EpgV3Provider", new ProvideEpgV3ProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.FavoriteRepository", new ProvideFavoriteRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.provider.FavoritesProvider", new ProvideFavoritesProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.releases.ExtraAppConfigManager", new ProvideExtraAppConfigManagerProvidesAdapter(module));
    // HistoryItemRepository is bound through the method named proviceWatchProgressRepository; the
    // key comes from the return type, so the method name plays no part in matching.
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository", new ProviceWatchProgressRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.provider.HistoryProvider", new ProvideWatchProgressProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.provider.PlaylistProvider", new ProvidePlaylistProviderProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.EpgRepository", new ProvideEpgRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.epg.v3.EpgV3Repository", new ProvideEpgV3RepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.PlaylistRepository", new ProvidePlaylistRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.ChannelRepository", new ProvideChannelRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.core.gigya.GigyaApiManager", new ProvideGigyaApiManagerProvidesAdapter(module));
    // A qualified String key, so injecting the API key needs @Named("MEDIALAAN_API_KEY") on the
    // injection point; a bare String request does not match it.
    map.contributeProvidesBinding("@javax.inject.Named(value=MEDIALAAN_API_KEY)/java.lang.String", new ProvideMedialaanApiKeyProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.article.ArticleService", new ProvideArticleServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor", new ProvideArticleFeedInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor", new ProvideFirstFeedInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor", new ProvideLongformFeedInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("be.zentevan.vtm.hetnieuws.core.data.sync.service.CategoryService", new ProvideCategoryServiceProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.database.repository.UsageRepository", new ProvideUsageRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("co.selrania.android.medi.tv.model.service.UsageService", new ProvideUsageServiceProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideUsageService()}.
   */
  public static final class ProvideUsageServiceProvidesAdapter extends ProvidesBinding<UsageService> {
    /**
     * The module instance handed to getBindings. Every get() forwards to it, so all adapters
     * created in one getBindings call read the same context and brand fields.
     */
    private final DataModelProvider module;

    /**
     * UsageService's method takes no arguments, so this adapter overrides neither attach nor
     * getDependencies; only get() does any work.
     */
    public ProvideUsageServiceProvidesAdapter(DataModelProvider module) {
      // The arguments to super are the provide key, true for singleton scope mirroring @Singleton
      // on the method, then the module's class name and method name, which only describe the
      // binding.
      super("co.selrania.android.medi.tv.model.service.UsageService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideUsageService");
      this.module = module;
      // Marks the binding as library, so leaving UsageService uninjected is not reported when the
      // graph is validated.
      setLibrary(true);
    }

    @Override
    public UsageService get() {
      // Calls provideUsageService, which constructs a UsageService from the module context. As a
      // singleton binding, the graph keeps the first result rather than calling this again.
      return module.provideUsageService();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideUsageRepository()}.
   */
  public static final class ProvideUsageRepositoryProvidesAdapter extends ProvidesBinding<UsageRepository> {
    private final DataModelProvider module;

    public ProvideUsageRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.UsageRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideUsageRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public UsageRepository get() {
      // The module method fetches the default database's repository for UsageEntry and casts it to
      // UsageRepository. The cast throws ClassCastException if the database hands back a different
      // repository type for that entity.
      return module.provideUsageRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideCategoryService()}.
   */
  public static final class ProvideCategoryServiceProvidesAdapter extends ProvidesBinding<CategoryService> {
    private final DataModelProvider module;

    public ProvideCategoryServiceProvidesAdapter(DataModelProvider module) {
      super("be.zentevan.vtm.hetnieuws.core.data.sync.service.CategoryService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideCategoryService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CategoryService get() {
      // Constructs a CategoryService around the module context. It is the only binding here whose
      // type lives in the app's own package rather than the library packages.
      return module.provideCategoryService();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideLongformFeedInteractor()}.
   */
  public static final class ProvideLongformFeedInteractorProvidesAdapter extends ProvidesBinding<LongformFeedInteractor> {
    private final DataModelProvider module;

    public ProvideLongformFeedInteractorProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideLongformFeedInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LongformFeedInteractor get() {
      // LongformFeedInteractor is built from the context, the brand domain and brand key given to
      // the module constructor, and MEDIALAAN_API_KEY. Changing those constructor arguments
      // changes what this interactor is built with.
      return module.provideLongformFeedInteractor();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideFirstFeedInteractor()}.
   */
  public static final class ProvideFirstFeedInteractorProvidesAdapter extends ProvidesBinding<FirstFeedInteractor> {
    private final DataModelProvider module;

    public ProvideFirstFeedInteractorProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.article.interactor.FirstFeedInteractor", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideFirstFeedInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FirstFeedInteractor get() {
      // FirstFeedInteractor is built from the module context alone and takes no other bindings.
      return module.provideFirstFeedInteractor();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideArticleFeedInteractor()}.
   */
  public static final class ProvideArticleFeedInteractorProvidesAdapter extends ProvidesBinding<ArticleFeedInteractor> {
    private final DataModelProvider module;

    public ProvideArticleFeedInteractorProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideArticleFeedInteractor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ArticleFeedInteractor get() {
      // ArticleFeedInteractor is also built from the context alone and does not go through the
      // ArticleService binding.
      return module.provideArticleFeedInteractor();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideArticleService()}.
   */
  public static final class ProvideArticleServiceProvidesAdapter extends ProvidesBinding<ArticleService> {
    private final DataModelProvider module;

    public ProvideArticleServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.article.ArticleService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideArticleService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ArticleService get() {
      // The ArticleService returned has first-feed sync switched off by the module before it is
      // handed out, so every injectee shares that setting.
      return module.provideArticleService();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideMedialaanApiKey()}.
   */
  public static final class ProvideMedialaanApiKeyProvidesAdapter extends ProvidesBinding<String> {
    private final DataModelProvider module;

    public ProvideMedialaanApiKeyProvidesAdapter(DataModelProvider module) {
      // The key carries the Named qualifier in the textual form the linker matches for qualified
      // requests: "@javax.inject.Named(value=X)/" followed by the type's name.
      super("@javax.inject.Named(value=MEDIALAAN_API_KEY)/java.lang.String", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideMedialaanApiKey");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public String get() {
      // Returns the MEDIALAAN_API_KEY constant, the same value the module passes directly to
      // several of its providers.
      return module.provideMedialaanApiKey();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideGigyaApiManager(okhttp3.OkHttpClient)}.
   */
  public static final class ProvideGigyaApiManagerProvidesAdapter extends ProvidesBinding<GigyaApiManager> {
    private final DataModelProvider module;
    /**
     * Binding for the OkHttpClient argument. It stays null until attach runs, so get() relies on
     * linking having happened first.
     */
    private Binding<OkHttpClient> client;

    public ProvideGigyaApiManagerProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.core.gigya.GigyaApiManager", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideGigyaApiManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the unqualified OkHttpClient key. DataModelProvider.class is passed as the
      // requiring party for error reporting, and this adapter's class loader is used to find the
      // dependency's own binding classes.
      client = (Binding<OkHttpClient>) linker.requestBinding("okhttp3.OkHttpClient", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports the client binding so graph validation sees the dependency. Only the first set is
      // filled, since this adapter injects no members.
      getBindings.add(client);
    }

    @Override
    public GigyaApiManager get() {
      // Resolves the client at call time and passes it to provideGigyaApiManager. That method also
      // initialises the manager and may refresh its access token, so the first injection of
      // GigyaApiManager performs that work.
      return module.provideGigyaApiManager(client.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideChannelRepository()}.
   */
  public static final class ProvideChannelRepositoryProvidesAdapter extends ProvidesBinding<ChannelRepository> {
    private final DataModelProvider module;

    public ProvideChannelRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.ChannelRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideChannelRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ChannelRepository get() {
      // Returns the default database's repository for Channel, cast to ChannelRepository by the
      // module method.
      return module.provideChannelRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providePersonRepository()}.
   */
  public static final class ProvidePersonRepositoryProvidesAdapter extends ProvidesBinding<PersonRepository> {
    private final DataModelProvider module;

    public ProvidePersonRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.PersonRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providePersonRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public PersonRepository get() {
      // Returns the default database's repository for Person, cast to PersonRepository.
      return module.providePersonRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesPersonService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesPersonServiceProvidesAdapter extends ProvidesBinding<PersonService> {
    private final DataModelProvider module;
    /**
     * Bound to the unqualified Retrofit key, the same key the carousel, program, article and
     * playlist service adapters request. These five services therefore share whatever Retrofit the
     * graph binds to that key.
     */
    private Binding<Retrofit> retrofit;

    public ProvidesPersonServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.PersonService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesPersonService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requesting the bare key means a Retrofit bound only under a @Named qualifier cannot
      // satisfy it; only a binding for plain retrofit2.Retrofit does.
      retrofit = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public PersonService get() {
      // providesPersonService turns the resolved Retrofit into a PersonService implementation
      // through retrofit.create.
      return module.providesPersonService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providePlaylistRepository()}.
   */
  public static final class ProvidePlaylistRepositoryProvidesAdapter extends ProvidesBinding<PlaylistRepository> {
    private final DataModelProvider module;

    public ProvidePlaylistRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.PlaylistRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providePlaylistRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public PlaylistRepository get() {
      // Returns the default database's repository for Playlist, cast to PlaylistRepository.
      return module.providePlaylistRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideEpgV3Repository()}.
   */
  public static final class ProvideEpgV3RepositoryProvidesAdapter extends ProvidesBinding<EpgV3Repository> {
    private final DataModelProvider module;

    public ProvideEpgV3RepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.epg.v3.EpgV3Repository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideEpgV3Repository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EpgV3Repository get() {
      // Repository for EpgV3Item, separate from the EpgItem repository bound further down; the
      // module fetches both from the default database.
      return module.provideEpgV3Repository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideEpgRepository()}.
   */
  public static final class ProvideEpgRepositoryProvidesAdapter extends ProvidesBinding<EpgRepository> {
    private final DataModelProvider module;

    public ProvideEpgRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.EpgRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideEpgRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EpgRepository get() {
      // Returns the default database's repository for EpgItem, cast to EpgRepository.
      return module.provideEpgRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providePlaylistProvider()}.
   */
  public static final class ProvidePlaylistProviderProvidesAdapter extends ProvidesBinding<PlaylistProvider> {
    private final DataModelProvider module;

    public ProvidePlaylistProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.provider.PlaylistProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providePlaylistProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public PlaylistProvider get() {
      // PlaylistProvider is built from the context alone and is a separate binding from the
      // PlaylistsService API interface.
      return module.providePlaylistProvider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideWatchProgressProvider()}.
   */
  public static final class ProvideWatchProgressProviderProvidesAdapter extends ProvidesBinding<HistoryProvider> {
    private final DataModelProvider module;

    public ProvideWatchProgressProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.provider.HistoryProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideWatchProgressProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public HistoryProvider get() {
      // provideWatchProgressProvider builds a HistoryProvider from the context; injectees ask for
      // HistoryProvider, whatever the method is called.
      return module.provideWatchProgressProvider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#proviceWatchProgressRepository()}.
   */
  public static final class ProviceWatchProgressRepositoryProvidesAdapter extends ProvidesBinding<HistoryItemRepository> {
    private final DataModelProvider module;

    public ProviceWatchProgressRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "proviceWatchProgressRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public HistoryItemRepository get() {
      // Returns the default database's repository for HistoryItem, cast to HistoryItemRepository.
      return module.proviceWatchProgressRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideExtraAppConfigManager(co.selrania.android.medi.core.apps.AppModuleManager)}.
   */
  public static final class ProvideExtraAppConfigManagerProvidesAdapter extends ProvidesBinding<ExtraAppConfigManager> {
    private final DataModelProvider module;
    /**
     * AppModuleManager binding, which this module does not contribute itself.
     */
    private Binding<AppModuleManager> appModuleManager;

    public ProvideExtraAppConfigManagerProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.releases.ExtraAppConfigManager", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideExtraAppConfigManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the bare AppModuleManager key; a qualified binding of that type would not match.
      appModuleManager = (Binding<AppModuleManager>) linker.requestBinding("co.selrania.android.medi.core.apps.AppModuleManager", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(appModuleManager);
    }

    @Override
    public ExtraAppConfigManager get() {
      // The module method builds an ExtraAppConfigManager and registers it on the AppModuleManager
      // it received before returning it. Singleton scope limits that registration to one per
      // graph.
      return module.provideExtraAppConfigManager(appModuleManager.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideFavoritesProvider()}.
   */
  public static final class ProvideFavoritesProviderProvidesAdapter extends ProvidesBinding<FavoritesProvider> {
    private final DataModelProvider module;

    public ProvideFavoritesProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.provider.FavoritesProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideFavoritesProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FavoritesProvider get() {
      // FavoritesProvider is constructed from the module context alone.
      return module.provideFavoritesProvider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideFavoriteRepository()}.
   */
  public static final class ProvideFavoriteRepositoryProvidesAdapter extends ProvidesBinding<FavoriteRepository> {
    private final DataModelProvider module;

    public ProvideFavoriteRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.FavoriteRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideFavoriteRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FavoriteRepository get() {
      // Returns the default database's repository for Favorite, cast to FavoriteRepository.
      return module.provideFavoriteRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideEpgV3Provider()}.
   */
  public static final class ProvideEpgV3ProviderProvidesAdapter extends ProvidesBinding<EpgV3Provider> {
    private final DataModelProvider module;

    public ProvideEpgV3ProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.epg.v3.EpgV3Provider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideEpgV3Provider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EpgV3Provider get() {
      // EpgV3Provider receives the context and a channel callback that seeds fourteen default
      // channels into an empty repository. It also receives MEDIALAAN_API_KEY and the brand key.
      return module.provideEpgV3Provider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideEpgProvider()}.
   */
  public static final class ProvideEpgProviderProvidesAdapter extends ProvidesBinding<EpgProvider> {
    private final DataModelProvider module;

    public ProvideEpgProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.provider.EpgProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideEpgProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EpgProvider get() {
      // EpgProvider gets the same channel-seeding callback and API key but, unlike the v3
      // provider, no brand key.
      return module.provideEpgProvider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideArticleProvider()}.
   */
  public static final class ProvideArticleProviderProvidesAdapter extends ProvidesBinding<ArticleProvider> {
    private final DataModelProvider module;

    public ProvideArticleProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.provider.ArticleProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideArticleProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ArticleProvider get() {
      // provideArticleProvider reads the app's versionCode from the package manager, falling back
      // to 0 when the lookup throws. It passes that code on together with the brand domain, brand
      // key and API key.
      return module.provideArticleProvider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideArticleRepository()}.
   */
  public static final class ProvideArticleRepositoryProvidesAdapter extends ProvidesBinding<ArticleRepository> {
    private final DataModelProvider module;

    public ProvideArticleRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.ArticleRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideArticleRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ArticleRepository get() {
      // Returns the default database's repository for Article, cast to ArticleRepository.
      return module.provideArticleRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideReleasesProvider(co.selrania.android.medi.tv.releases.api.ReleasesService)}.
   */
  public static final class ProvideReleasesProviderProvidesAdapter extends ProvidesBinding<ReleasesProvider> {
    private final DataModelProvider module;
    /**
     * Depends on ReleasesService, which this module binds itself through provideReleasesService.
     * Linking this adapter therefore also links the adapter that follows.
     */
    private Binding<ReleasesService> service;

    public ProvideReleasesProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.releases.ReleasesProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideReleasesProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The bare ReleasesService key matches the key contributed in getBindings, so this
      // dependency resolves within this module.
      service = (Binding<ReleasesService>) linker.requestBinding("co.selrania.android.medi.tv.releases.api.ReleasesService", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(service);
    }

    @Override
    public ReleasesProvider get() {
      // Passes the resolved ReleasesService, itself built on the releases-qualified Retrofit, into
      // provideReleasesProvider. That method adds the context and a client identifier string.
      return module.provideReleasesProvider(service.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideReleasesService(retrofit2.Retrofit)}.
   */
  public static final class ProvideReleasesServiceProvidesAdapter extends ProvidesBinding<ReleasesService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvideReleasesServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.releases.api.ReleasesService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideReleasesService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Qualified key "releases.medialaan". It matches the @Named value on
      // provideReleasesService's parameter, and a Retrofit bound under that exact name must exist
      // in the graph.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=releases.medialaan)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public ReleasesService get() {
      // retrofit.create on the named Retrofit yields the ReleasesService that the ReleasesProvider
      // adapter above consumes.
      return module.provideReleasesService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideHistoryService(retrofit2.Retrofit)}.
   */
  public static final class ProvideHistoryServiceProvidesAdapter extends ProvidesBinding<HistoryService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvideHistoryServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.history.HistoryService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideHistoryService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Qualified with "history.medialaan", so HistoryService is created from whichever Retrofit
      // is bound under that name, not from the bare one.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=history.medialaan)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public HistoryService get() {
      // Forwards the history-qualified Retrofit to provideHistoryService, which returns
      // retrofit.create(HistoryService.class).
      return module.provideHistoryService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideFavoritesService(retrofit2.Retrofit)}.
   */
  public static final class ProvideFavoritesServiceProvidesAdapter extends ProvidesBinding<FavoriteService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvideFavoritesServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.FavoriteService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideFavoritesService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Qualified with "favorites.medialaan"; the string must match the parameter's @Named value
      // character for character.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=favorites.medialaan)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public FavoriteService get() {
      // FavoriteService is bound under the type key FavoriteService, although the module method
      // that creates it is named provideFavoritesService.
      return module.provideFavoritesService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideLiveService(retrofit2.Retrofit)}.
   */
  public static final class ProvideLiveServiceProvidesAdapter extends ProvidesBinding<LiveService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvideLiveServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.LiveService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideLiveService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Qualified with "stream-live.medialaan"; the hyphen and dots are part of the name and are
      // matched as written.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=stream-live.medialaan)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public LiveService get() {
      return module.provideLiveService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesEpgService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesEpgServiceProvidesAdapter extends ProvidesBinding<EpgService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvidesEpgServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.EpgService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesEpgService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Qualified with the short name "epg"; a Retrofit bound under any other name cannot satisfy
      // it.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=epg)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public EpgService get() {
      return module.providesEpgService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesLongformArticleService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesLongformArticleServiceProvidesAdapter extends ProvidesBinding<LongformArticleService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvidesLongformArticleServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.LongformArticleService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesLongformArticleService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Named "medialaan", a different key from the dotted names such as "history.medialaan"; each
      // name is compared as a whole string.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=medialaan)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public LongformArticleService get() {
      // LongformArticleService comes from the "medialaan" Retrofit, while the article API services
      // use the bare and "nieuws" keys.
      return module.providesLongformArticleService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideZenderappService(retrofit2.Retrofit)}.
   */
  public static final class ProvideZenderappServiceProvidesAdapter extends ProvidesBinding<ZenderappService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvideZenderappServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.ZenderappService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideZenderappService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Qualified with "zenderapp"; no other adapter here requests that name.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=zenderapp)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public ZenderappService get() {
      return module.provideZenderappService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesPlaylistService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesPlaylistServiceProvidesAdapter extends ProvidesBinding<PlaylistsService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvidesPlaylistServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.PlaylistsService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesPlaylistService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The bare Retrofit key, shared with the carousel, program, person and unqualified article
      // service adapters.
      retrofit = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public PlaylistsService get() {
      // providesPlaylistService creates the PlaylistsService interface from the shared unqualified
      // Retrofit.
      return module.providesPlaylistService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesNieuwsArticleService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesNieuwsArticleServiceProvidesAdapter extends ProvidesBinding<ArticleApiService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvidesNieuwsArticleServiceProvidesAdapter(DataModelProvider module) {
      super("@javax.inject.Named(value=nieuws)/co.selrania.android.medi.tv.model.api.service.ArticleApiService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesNieuwsArticleService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The "nieuws" Retrofit feeds only this second ArticleApiService binding.
      retrofit = (Binding<Retrofit>) linker.requestBinding("@javax.inject.Named(value=nieuws)/retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public ArticleApiService get() {
      // Both ArticleApiService adapters call retrofit.create on the same interface; they differ
      // only in which Retrofit they receive and in the key they are bound under.
      return module.providesNieuwsArticleService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesArticleService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesArticleServiceProvidesAdapter extends ProvidesBinding<ArticleApiService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvidesArticleServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.ArticleApiService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesArticleService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Bare Retrofit key, so this ArticleApiService is the one any unqualified injection of that
      // type receives.
      retrofit = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public ArticleApiService get() {
      return module.providesArticleService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideProgramProvider()}.
   */
  public static final class ProvideProgramProviderProvidesAdapter extends ProvidesBinding<ProgramProvider> {
    private final DataModelProvider module;

    public ProvideProgramProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.provider.ProgramProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideProgramProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ProgramProvider get() {
      // ProgramProvider is constructed from the module context alone.
      return module.provideProgramProvider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideProgramRepository()}.
   */
  public static final class ProvideProgramRepositoryProvidesAdapter extends ProvidesBinding<ProgramRepository> {
    private final DataModelProvider module;

    public ProvideProgramRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.ProgramRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideProgramRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ProgramRepository get() {
      // Returns the default database's repository for Program, cast to ProgramRepository.
      return module.provideProgramRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesProgramService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesProgramServiceProvidesAdapter extends ProvidesBinding<ProgramsService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvidesProgramServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.ProgramsService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesProgramService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Bare Retrofit key, shared with the other unqualified service adapters.
      retrofit = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public ProgramsService get() {
      // providesProgramService returns retrofit.create(ProgramsService.class) on the unqualified
      // Retrofit.
      return module.providesProgramService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideCarouselProvider()}.
   */
  public static final class ProvideCarouselProviderProvidesAdapter extends ProvidesBinding<CarouselProvider> {
    private final DataModelProvider module;

    public ProvideCarouselProviderProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.provider.CarouselProvider", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideCarouselProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CarouselProvider get() {
      // CarouselProvider is constructed from the module context alone.
      return module.provideCarouselProvider();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#provideCarouselItemRepository()}.
   */
  public static final class ProvideCarouselItemRepositoryProvidesAdapter extends ProvidesBinding<CarouselItemRepository> {
    private final DataModelProvider module;

    public ProvideCarouselItemRepositoryProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "provideCarouselItemRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CarouselItemRepository get() {
      // Returns the default database's repository for CarouselItem, cast to
      // CarouselItemRepository.
      return module.provideCarouselItemRepository();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesCarouselService(retrofit2.Retrofit)}.
   */
  public static final class ProvidesCarouselServiceProvidesAdapter extends ProvidesBinding<CarouselService> {
    private final DataModelProvider module;
    private Binding<Retrofit> retrofit;

    public ProvidesCarouselServiceProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.medi.tv.model.api.service.CarouselService", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesCarouselService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Bare Retrofit key; CarouselService is the first service registered in getBindings, but
      // lookup is by key, so that position has no effect.
      retrofit = (Binding<Retrofit>) linker.requestBinding("retrofit2.Retrofit", DataModelProvider.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(retrofit);
    }

    @Override
    public CarouselService get() {
      // providesCarouselService returns retrofit.create(CarouselService.class) on the unqualified
      // Retrofit.
      return module.providesCarouselService(retrofit.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method binding for {@link DataModelProvider#providesBaseDatabaseManager()}.
   */
  public static final class ProvidesBaseDatabaseManagerProvidesAdapter extends ProvidesBinding<BaseDatabaseManager> {
    private final DataModelProvider module;

    public ProvidesBaseDatabaseManagerProvidesAdapter(DataModelProvider module) {
      super("co.selrania.android.orm.base.BaseDatabaseManager", true, "be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider", "providesBaseDatabaseManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BaseDatabaseManager get() {
      // Returns DatabaseManager's default database for the module context. The repository methods
      // obtain their repositories by calling getDefaultDB themselves, so they do not depend on
      // this binding.
      return module.providesBaseDatabaseManager();
    }
  }
}
