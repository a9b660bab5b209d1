/*
 * Supplies the app's data layer to a Dagger 1 graph. It builds REST service interfaces from
 * injected Retrofit instances, repositories looked up by entity class in the default database, and
 * providers, feed interactors and managers constructed around the application Context. The
 * constructor stores the context and brand values that every method reads, and also writes them
 * into VideoConfig's static fields and configures FWManager before any provision runs. Every
 * method is a singleton, so each object is built once per graph and shared by all injectees.
 * Retrofit, OkHttpClient and AppModuleManager arguments are not bound here; another module in the
 * graph must bind them, which complete = false permits.
 */
package be.zentevan.vtm.hetnieuws.core.dagger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity;
import be.zentevan.vtm.hetnieuws.components.core.ForcedUpdateView;
import be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment;
import be.zentevan.vtm.hetnieuws.components.search.SearchAdapter;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.data.adapter.BaseListAdapter;
import be.zentevan.vtm.hetnieuws.core.data.sync.service.CategoryService;
import be.zentevan.vtm.hetnieuws.core.gcm.GCMManager;
import be.zentevan.vtm.hetnieuws.service.Upload4040Service;
import be.zentevan.vtm.hetnieuws.ui.account.LoginActivity;
import be.zentevan.vtm.hetnieuws.ui.bookmark.BookmarksActivity;
import be.zentevan.vtm.hetnieuws.ui.bookmark.util.BookmarksAdapter;
import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity;
import be.zentevan.vtm.hetnieuws.ui.news.DetailFragment;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.news.RelatedArticlesFragment;
import be.zentevan.vtm.hetnieuws.ui.news.util.BreakingViewHolder;
import be.zentevan.vtm.hetnieuws.ui.news.util.NewsAdapter;
import be.zentevan.vtm.hetnieuws.ui.news.util.TodayAdapter;
import be.zentevan.vtm.hetnieuws.ui.now.NowActivity;
import be.zentevan.vtm.hetnieuws.ui.now.util.NowAdapter;
import be.zentevan.vtm.hetnieuws.ui.send4040.Form4040Activity;
import be.zentevan.vtm.hetnieuws.ui.video.EpisodesActivity;
import be.zentevan.vtm.hetnieuws.ui.video.util.EpisodesAdapter;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.medi.core.apps.AppModuleManager;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.view.TopCropVtmImageView;
import co.selrania.android.medi.core.view.VtmImageView;
import co.selrania.android.medi.tv.epg.v3.EpgV3Item;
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
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.CarouselItem;
import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.medi.tv.model.database.entity.EpgItem;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.HistoryItem;
import co.selrania.android.medi.tv.model.database.entity.Person;
import co.selrania.android.medi.tv.model.database.entity.Playlist;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.entity.UsageEntry;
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
import co.selrania.android.medi.tv.model.provider.PersonProvider;
import co.selrania.android.medi.tv.model.provider.PlaylistProvider;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.medi.tv.model.service.UsageService;
import co.selrania.android.medi.tv.releases.ExtraAppConfigManager;
import co.selrania.android.medi.tv.releases.ReleasesProvider;
import co.selrania.android.medi.tv.releases.api.ReleasesService;
import co.selrania.android.medi.tv.video.ArticlePlayerItem;
import co.selrania.android.medi.tv.video.EpgPlayerItem;
import co.selrania.android.medi.tv.video.VideoConfig;
import co.selrania.android.medi.tv.video.analytics.gigya.GigyaAnalyticsService;
import co.selrania.android.medi.videoplayer.core.data.ad.FWManager;
import co.selrania.android.orm.base.BaseDatabaseManager;

import dagger.Provides;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * complete = false lets methods take unbound Retrofit, OkHttpClient and AppModuleManager
 * arguments, library = true stops unused provisions from being reported, and addsTo names
 * AppCoreProvider as the module this one is added to. Each class in injects becomes an entry point
 * the graph can inject, and the list matches the members keys in the module adapter's INJECTS
 * array.
 */
@dagger.Module(
        complete = false,
        library = true,
        addsTo = AppCoreProvider.class,
        injects = {
                CarouselProvider.class,
                ProgramProvider.class,
                ArticleProvider.class,
                FavoritesProvider.class,
                EpgProvider.class,

                VtmImageView.class,

                ArticlePlayerItem.class,
                EpgPlayerItem.class,
                TopCropVtmImageView.class,

                HistoryProvider.class,

                ExtraAppConfigManager.class,
                PlaylistProvider.class,
                PersonProvider.class,

                EpgV3Provider.class,
                EpgV3Repository.class,
                ArticleService.class,
                ArticleFeedInteractor.class,
                FirstFeedInteractor.class,
                LongformFeedInteractor.class,
                NowAdapter.class,
                DetailActivity.class,
                BreakingViewHolder.class,
                BaseListAdapter.class,
                DetailFragment.class,
                TodayAdapter.class,
                BookmarksAdapter.class,
                EpisodesAdapter.class,
                NewsAdapter.class,

                SearchAdapter.class,
                VTMVideoPlayerFragment.class,
                ApplicationController.class,
                RelatedArticlesFragment.class,
                NewsListItem.class,
                NewsActivity.class,

                UsageService.class,
                LoginActivity.class,
                Upload4040Service.class,
                GCMManager.class,
                BaseDrawerActivity.class,
                EpisodesActivity.class,
                NowActivity.class,
                BookmarksActivity.class,
                Form4040Activity.class,
                ForcedUpdateView.class,
                GigyaAnalyticsService.class
        }
)
public class DataModelProvider {

    // API keys
    public static final String GIGYA_API_KEY = "YOUR_GIGYA_API_KEY";
    // Read by VideoConfig, ArticleProvider, LongformFeedInteractor, both EPG providers,
    // GigyaApiManager and the named String binding, so a change here reaches all of them at once.
    public static final String MEDIALAAN_API_KEY = "YOUR_MEDIALAAN_API_KEY";

    // Set once by the constructor and read by the provision methods; every provider, interactor
    // and repository lookup receives this context.
    private Context mContext;
    private String mMainBrandKey, mMainBrandDomain;
    private String mApiKey;

    // All four arguments are marked @NonNull. domain and brandkey go on to VideoConfig,
    // ArticleProvider, LongformFeedInteractor and the v3 EPG provider, and the context is kept for
    // the module's lifetime.
    public DataModelProvider(@NonNull Context context, @NonNull String domain, @NonNull String brandkey, @NonNull String apikey) {
        this.mContext = context;
        this.mMainBrandDomain = domain;
        this.mMainBrandKey = brandkey;
        this.mApiKey = apikey;
        // Writes static fields on VideoConfig, so constructing a second module overwrites the
        // values the first one set.
        VideoConfig.MAIN_BRAND_KEY = brandkey;
        // MAIN_BRAND_NAME receives the domain argument, while MAIN_BRAND_KEY receives the brand
        // key.
        VideoConfig.MAIN_BRAND_NAME = domain;
        VideoConfig.MEDIALAAN_API_KEY = MEDIALAAN_API_KEY;
        // The ad server URL is the resolved server setting with "ads/request" appended directly.
        // No separator is inserted, so the resolved base must already end with one.
        FWManager.setServerUrl(context, ServerSettings.url(context, R.string.api_freewheel) + "ads/request");
        // The network id and profile come from integer and string resources, so they follow
        // whatever resource configuration the context resolves.
        FWManager.setNetworkId(context, context.getResources().getInteger(R.integer.freewheel_network_id));
        FWManager.setProfile(context, context.getString(R.string.freewheel_profile));
    }

    @Provides
    @Singleton
    public BaseDatabaseManager providesBaseDatabaseManager() {
        return DatabaseManager.getDefaultDB(mContext);
    }

    /**
     * Carousel
     */

    @Provides
    @Singleton
    public CarouselService providesCarouselService(@NonNull Retrofit retrofit) {
        // retrofit.create returns a proxy implementing the interface. The unqualified Retrofit
        // argument is the same key used for programs, articles, playlists and persons.
        return retrofit.create(CarouselService.class);
    }

    @Provides
    @Singleton
    public CarouselItemRepository provideCarouselItemRepository() {
        // getRepository is looked up by entity class and the result is cast; if the database
        // returns another repository type for CarouselItem, provisioning fails with
        // ClassCastException.
        return (CarouselItemRepository) DatabaseManager.getDefaultDB(mContext).getRepository(CarouselItem.class);
    }

    @Provides
    @Singleton
    public CarouselProvider provideCarouselProvider() {
        return new CarouselProvider(mContext);
    }


    /**
     * PROGRAMS
     */

    @Provides
    @Singleton
    public ProgramsService providesProgramService(@NonNull Retrofit retrofit) {
        return retrofit.create(ProgramsService.class);
    }

    @Provides
    @Singleton
    public ProgramRepository provideProgramRepository() {
        return (ProgramRepository) DatabaseManager.getDefaultDB(mContext).getRepository(Program.class);
    }

    @Provides
    @Singleton
    public ProgramProvider provideProgramProvider() {
        return new ProgramProvider(mContext);
    }


    /**
     * ARTICLE
     */
    @Provides
    @Singleton
    public ArticleApiService providesArticleService(@NonNull Retrofit retrofit) {
        return retrofit.create(ArticleApiService.class);
    }

    @Provides
    @Singleton
    @Named("nieuws")
    public ArticleApiService providesNieuwsArticleService(@Named("nieuws") @NonNull Retrofit retrofit) {
        // The method's @Named sets the key this service is provided under, while the parameter's
        // @Named selects which Retrofit builds it; both happen to be "nieuws".
        return retrofit.create(ArticleApiService.class);
    }

    @Provides
    @Singleton
    public ArticleRepository provideArticleRepository() {
        return (ArticleRepository) DatabaseManager.getDefaultDB(mContext).getRepository(Article.class);
    }

    @Provides
    @Singleton
    public ArticleProvider provideArticleProvider() {
        // Starts at 0 so the provider still receives a value if the package lookup throws.
        int versionCode = 0;
        try {
            // Flag 0 requests no extra package details, since only versionCode is read.
            // NameNotFoundException is swallowed, leaving versionCode at 0, and the provider is
            // then built as (context, 0, domain, brand key, API key).
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return new ArticleProvider(mContext, versionCode, mMainBrandDomain, mMainBrandKey, MEDIALAAN_API_KEY);
    }

    /**
     * Playlist
     */
    @Provides
    @Singleton
    public PlaylistsService providesPlaylistService(@NonNull Retrofit retrofit) {
        return retrofit.create(PlaylistsService.class);
    }

    @Provides
    @Singleton
    public PlaylistRepository providePlaylistRepository() {
        return (PlaylistRepository) DatabaseManager.getDefaultDB(mContext).getRepository(Playlist.class);
    }

    @Provides
    @Singleton
    public PlaylistProvider providePlaylistProvider() {
        return new PlaylistProvider(mContext);
    }

    @Provides
    @Singleton
    public ZenderappService provideZenderappService(@Named("zenderapp") @NonNull Retrofit retrofit) {
        // The only service built on the "zenderapp" Retrofit.
        return retrofit.create(ZenderappService.class);
    }

    /**
     * Persons
     */
    @Provides
    @Singleton
    public PersonService providesPersonService(@NonNull Retrofit retrofit) {
        return retrofit.create(PersonService.class);
    }

    @Provides
    @Singleton
    public PersonRepository providePersonRepository() {
        return (PersonRepository) DatabaseManager.getDefaultDB(mContext).getRepository(Person.class);
    }

    /**
     * Longform Articles
     */
    @Provides
    @Singleton
    public LongformArticleService providesLongformArticleService(@Named("medialaan") @NonNull Retrofit retrofit) {
        return retrofit.create(LongformArticleService.class);
    }


    /**
     * TV GUIDE
     */
    @Provides
    @Singleton
    public EpgService providesEpgService(@Named("epg") @NonNull Retrofit retrofit) {
        return retrofit.create(EpgService.class);
    }

    // Each remote service from here on takes a Retrofit qualified by its own @Named value. The
    // strings must equal the names bound in the graph exactly, dots and hyphens included.
    @Provides
    @Singleton
    public LiveService provideLiveService(@Named("stream-live.medialaan") @NonNull Retrofit retrofit) {
        return retrofit.create(LiveService.class);
    }


    @Provides
    @Singleton
    public FavoriteService provideFavoritesService(@Named("favorites.medialaan") @NonNull Retrofit retrofit) {
        return retrofit.create(FavoriteService.class);
    }

    @Provides
    @Singleton
    public HistoryService provideHistoryService(@Named("history.medialaan") @NonNull Retrofit retrofit) {
        return retrofit.create(HistoryService.class);
    }

    @Provides
    @Singleton
    public ReleasesService provideReleasesService(@Named("releases.medialaan") @NonNull Retrofit retrofit) {
        return retrofit.create(ReleasesService.class);
    }

    @Provides
    @Singleton
    public ReleasesProvider provideReleasesProvider(ReleasesService service) {
        // The ReleasesService parameter has no qualifier and resolves to provideReleasesService
        // above. The identifier string is the same one passed to ExtraAppConfigManager.
        return new ReleasesProvider(mContext, "vtmnieuws-zenderapp-android", service);
    }

    @Provides
    @Singleton
    public EpgProvider provideEpgProvider() {
        // The anonymous ChannelProvider is how EpgProvider obtains its channel list; it works on
        // whichever ChannelRepository EpgProvider passes in.
        return new EpgProvider(mContext, new EpgProvider.ChannelProvider() {

            @Override
            public List<Channel> getChannels(@NonNull ChannelRepository repository) {
                List<Channel> channels = repository.findOrdered();

                // Seeding happens only when findOrdered returns no channels. A non-empty
                // repository is returned untouched, so defaults added to this list never reach a
                // database that already holds channels.
                if (channels.isEmpty()) {
                    // Ids 0 to 13, each with a short code and a display name. The same list
                    // appears in provideEpgV3Provider, and the two should be changed together to
                    // stay consistent.
                    repository.add(new Channel(0, "vtm", "VTM"));
                    repository.add(new Channel(1, "2be", "2BE"));
                    repository.add(new Channel(2, "kadet", "Kadet"));
                    repository.add(new Channel(3, "vitaya", "Vitaya"));
                    repository.add(new Channel(4, "acht", "CAZ"));
                    repository.add(new Channel(5, "kzoom", "VTMKZOOM"));
                    repository.add(new Channel(6, "een", "één"));
                    repository.add(new Channel(7, "canvas", "Canvas"));
                    repository.add(new Channel(8, "vier", "VIER"));
                    repository.add(new Channel(9, "vijf", "VIJF"));
                    repository.add(new Channel(10, "ketnet", "Ketnet"));
                    repository.add(new Channel(11, "studio100", "Studio 100 TV"));
                    repository.add(new Channel(12, "disneyvl", "Disney Channel"));
                    repository.add(new Channel(13, "njam", "Njam!"));

                    // Re-reads after seeding so the caller receives stored rows in findOrdered's
                    // order rather than the locally built objects.
                    channels = repository.findOrdered();
                }

                return channels;
            }
        }, MEDIALAAN_API_KEY);
    }

    @Provides
    @Singleton
    public EpgV3Provider provideEpgV3Provider() {
        // Uses the same seeding logic as provideEpgProvider, but the v3 provider also receives the
        // brand key after the API key.
        return new EpgV3Provider(mContext, new EpgV3Provider.ChannelProvider() {
            @Override
            public List<Channel> getChannels(@NonNull ChannelRepository channelRepository) {
                List<Channel> channels = channelRepository.findOrdered();

                if (channels.isEmpty()) {
                    // Seed the default channels in a fixed order
                    channelRepository.add(new Channel(0, "vtm", "VTM"));
                    channelRepository.add(new Channel(1, "2be", "2BE"));
                    channelRepository.add(new Channel(2, "kadet", "Kadet"));
                    channelRepository.add(new Channel(3, "vitaya", "Vitaya"));
                    channelRepository.add(new Channel(4, "acht", "CAZ"));
                    channelRepository.add(new Channel(5, "kzoom", "VTMKZOOM"));
                    channelRepository.add(new Channel(6, "een", "één"));
                    channelRepository.add(new Channel(7, "canvas", "Canvas"));
                    channelRepository.add(new Channel(8, "vier", "VIER"));
                    channelRepository.add(new Channel(9, "vijf", "VIJF"));
                    channelRepository.add(new Channel(10, "ketnet", "Ketnet"));
                    channelRepository.add(new Channel(11, "studio100", "Studio 100 TV"));
                    channelRepository.add(new Channel(12, "disneyvl", "Disney Channel"));
                    channelRepository.add(new Channel(13, "njam", "Njam!"));

                    // As in the older provider, the list is re-read after the inserts instead of
                    // being built locally.
                    channels = channelRepository.findOrdered();
                }

                return channels;
            }
        }, MEDIALAAN_API_KEY, mMainBrandKey);
    }

    @Provides
    @Singleton
    public EpgRepository provideEpgRepository() {
        return (EpgRepository) DatabaseManager.getDefaultDB(mContext).getRepository(EpgItem.class);
    }

    @Provides
    @Singleton
    public EpgV3Repository provideEpgV3Repository() {
        // EpgV3Item has its own repository, separate from the EpgItem one, so the two EPG versions
        // are looked up independently.
        return (EpgV3Repository) DatabaseManager.getDefaultDB(mContext).getRepository(EpgV3Item.class);
    }

    @Provides
    @Singleton
    public ChannelRepository provideChannelRepository() {
        return (ChannelRepository) DatabaseManager.getDefaultDB(mContext).getRepository(Channel.class);
    }


    /**
     * Favorites
     */
    @Provides
    @Singleton
    public FavoriteRepository provideFavoriteRepository() {
        return (FavoriteRepository) DatabaseManager.getDefaultDB(mContext).getRepository(Favorite.class);
    }

    @Provides
    @Singleton
    public FavoritesProvider provideFavoritesProvider() {
        return new FavoritesProvider(mContext);
    }

    @Provides
    @Singleton
    public ExtraAppConfigManager provideExtraAppConfigManager(@NonNull AppModuleManager appModuleManager) {
        // The manager receives the AppModuleManager it is then registered on, linking the two both
        // ways. Registration happens after construction, so the constructor runs before the
        // AppModuleManager holds it.
        ExtraAppConfigManager manager = new ExtraAppConfigManager(mContext, appModuleManager, "vtmnieuws-zenderapp-android");
        appModuleManager.setExtraAppConfigManager(manager);
        return manager;
    }

    /**
     * Watch progress
     */
    @Provides
    @Singleton
    public HistoryItemRepository proviceWatchProgressRepository() {
        // Returns the HistoryItem repository; the method name is used as it stands and does not
        // affect the key.
        return (HistoryItemRepository) DatabaseManager.getDefaultDB(mContext).getRepository(HistoryItem.class);
    }

    @Provides
    @Singleton
    public HistoryProvider provideWatchProgressProvider() {
        return new HistoryProvider(mContext);
    }

    /**
     * Gigya
     */
    @Provides
    @Singleton
    public GigyaApiManager provideGigyaApiManager(@NonNull OkHttpClient okHttpClient) {
        // Built with the default database and both API keys. The injected OkHttpClient is set
        // right after construction, before the custom database and initialisation steps.
        GigyaApiManager manager = new GigyaApiManager(mContext, DatabaseManager.getDefaultDB(mContext), GIGYA_API_KEY, MEDIALAAN_API_KEY);
        manager.setOkhttpClient(okHttpClient);

        // IMPORTANT: Set the custom Gigya Database
        manager.getUserManager().setCustomDatabase("identity-vtmnieuws");

        // Initialise Gigya
        if (manager.initializeGigya("eu1.gigya.com")) {
            // Token refresh runs only when initializeGigya returns true. On false the manager is
            // still returned and no refresh is attempted.
            manager.refreshAccessToken();
        }

        return manager;
    }

    @Provides
    @Singleton
    @Named("MEDIALAAN_API_KEY")
    public String provideMedialaanApiKey() {
        // Lets injectees ask for the key as a @Named("MEDIALAAN_API_KEY") String; it returns the
        // same constant the module passes directly elsewhere.
        return MEDIALAAN_API_KEY;
    }

    /**
     * Articles
     */
    @Provides
    @Singleton
    public ArticleService provideArticleService() {
        ArticleService rss = new ArticleService(mContext);
        // First-feed sync is turned off on this instance before it is shared; because the binding
        // is a singleton, every injectee gets it with that setting.
        rss.setFirstFeedSyncAllowed(false);
        return rss;
    }

    @Provides
    @Singleton
    public ArticleFeedInteractor provideArticleFeedInteractor() {
        return new ArticleFeedInteractor(mContext);
    }

    @Provides
    @Singleton
    public FirstFeedInteractor provideFirstFeedInteractor() {
        return new FirstFeedInteractor(mContext);
    }

    @Provides
    @Singleton
    public LongformFeedInteractor provideLongformFeedInteractor() {
        // Of the three feed interactors, only this one receives brand values and the API key; the
        // others are built from the context alone.
        return new LongformFeedInteractor(mContext, mMainBrandDomain, mMainBrandKey, MEDIALAAN_API_KEY);
    }

    @Provides
    @Singleton
    public CategoryService provideCategoryService() {
        return new CategoryService(mContext);
    }


    /**
     * Usage
     */
    @Provides
    @Singleton
    public UsageRepository provideUsageRepository() {
        // Returns the UsageEntry repository from the default database, cast to UsageRepository.
        return (UsageRepository) DatabaseManager.getDefaultDB(mContext).getRepository(UsageEntry.class);
    }

    @Provides
    @Singleton
    public UsageService provideUsageService() {
        // UsageService is also listed in injects, which lets an instance be passed to the graph's
        // inject call; this method builds it from the context only.
        return new UsageService(mContext);
    }

}
