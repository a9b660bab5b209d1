/*
 * A Dagger 1 module that supplies the TV data classes for tests. Every Retrofit service comes from
 * one Retrofit aimed at the given server URL, and every repository comes from the default
 * database. Providers and interactors are built with fixed brand and key values, and the Gigya
 * manager is initialized before it is handed out. The constructor also writes static video
 * settings and ad-manager settings, so building a module changes process-wide state that outlasts
 * the test. Bindings are read by reflection in TvModule$$ModuleAdapter, which keys them by return
 * type and @Named.
 */
package co.selrania.android.medi.tv;

import android.content.Context;

import be.zentevan.vtm.hetnieuws.core.data.SortHttpParamsInterceptor;

import be.zentevan.vtm.hetnieuws.R;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.tv.epg.v3.EpgV3Item;
import co.selrania.android.medi.tv.epg.v3.EpgV3Provider;
import co.selrania.android.medi.tv.epg.v3.EpgV3Repository;
import co.selrania.android.medi.tv.model.api.service.ArticleApiService;
import co.selrania.android.medi.tv.model.api.service.CarouselService;
import co.selrania.android.medi.tv.model.api.service.EpgService;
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
import co.selrania.android.medi.tv.model.database.entity.Person;
import co.selrania.android.medi.tv.model.database.entity.Playlist;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.entity.UsageEntry;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.model.database.repository.EpgRepository;
import co.selrania.android.medi.tv.model.database.repository.PersonRepository;
import co.selrania.android.medi.tv.model.database.repository.PlaylistRepository;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;
import co.selrania.android.medi.tv.model.database.repository.UsageRepository;
import co.selrania.android.medi.tv.model.provider.ArticleProvider;
import co.selrania.android.medi.tv.model.provider.CarouselProvider;
import co.selrania.android.medi.tv.model.provider.EpgProvider;
import co.selrania.android.medi.tv.model.provider.PersonProvider;
import co.selrania.android.medi.tv.model.provider.PlaylistProvider;
import co.selrania.android.medi.tv.model.provider.ProgramProvider;
import co.selrania.android.medi.tv.model.service.UsageService;
import co.selrania.android.medi.tv.releases.ReleasesProvider;
import co.selrania.android.medi.tv.releases.api.ReleasesService;
import co.selrania.android.medi.tv.video.ArticlePlayerItem;
import co.selrania.android.medi.tv.video.VideoConfig;
import co.selrania.android.medi.videoplayer.core.data.ad.FWManager;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.type.ISO8601Date;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import dagger.Module;
import dagger.Provides;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.schedulers.Schedulers;

/**
 * The TV data part of the app's graph as DataModelProvider and AppCoreProvider build it (neither
 * compiles yet), every base URL on the server stand-in; the video settings (brand, API key, FreeWheel
 * server, network and profile) set as DataModelProvider's constructor sets them.
 */
@Module(library = true, complete = false, injects = {CarouselProvider.class, ProgramProvider.class, ArticleProvider.class,
        EpgProvider.class, PlaylistProvider.class, PersonProvider.class, EpgV3Provider.class, EpgV3Repository.class,
        ArticleService.class, ArticleFeedInteractor.class, FirstFeedInteractor.class, LongformFeedInteractor.class, UsageService.class,
        ArticlePlayerItem.class, GigyaApiManager.class, ArticleRepository.class})
public class TvModule {
    // Passed unchanged to the video config, the article, longform and EPG providers, and the Gigya
    // manager, so all of them see one key.
    public static final String API_KEY = "YOUR_MEDIALAAN_API_KEY";

    private final Context mContext;
    private final Retrofit mRetrofit;

    public TvModule(Context context, String serverUrl) {
        mContext = context;
        // Retrofit rejects a base URL that does not end in "/". Calls that return Observables run
        // on the io scheduler. Gson reads each ISO8601Date field by passing its JSON string to the
        // ISO8601Date constructor.
        mRetrofit = new Retrofit.Builder().baseUrl(serverUrl)
                .client(new OkHttpClient.Builder().addInterceptor(new SortHttpParamsInterceptor()).build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(ISO8601Date.class,
                        (JsonDeserializer<ISO8601Date>) (json, type, context1) -> new ISO8601Date(json.getAsString())).create()))
                .build();
        // These are static fields, so they keep these values for every later test in the same
        // process.
        VideoConfig.MAIN_BRAND_KEY = "vtm";
        VideoConfig.MEDIALAAN_API_KEY = API_KEY;
        FWManager.setServerUrl(context, serverUrl + "ads/request");
        // The network id and profile come from the app's resources, not from the server URL.
        FWManager.setNetworkId(context, context.getResources().getInteger(R.integer.freewheel_network_id));
        FWManager.setProfile(context, context.getString(R.string.freewheel_profile));
    }

    // Each call looks up the default database again, so every repository below comes from that
    // same database.
    private BaseDatabaseManager db() {
        return DatabaseManager.getDefaultDB(mContext);
    }

    // Seeds the two channels with ids 0 and 1 only when the table is empty, then reads the ordered
    // list again. Later calls find rows and add nothing. Both EPG providers receive this as their
    // channel source.
    private static List<Channel> channels(ChannelRepository repository) {
        if (repository.findOrdered().isEmpty()) {
            repository.add(new Channel(0, "vtm", "VTM"));
            repository.add(new Channel(1, "kzoom", "VTMKZOOM"));
        }
        return repository.findOrdered();
    }

    // @Singleton here, applied through the adapter, gives one instance per object graph for each
    // binding.
    @Provides @Singleton BaseDatabaseManager database() { return db(); }
    @Provides @Singleton CarouselService carouselService() { return mRetrofit.create(CarouselService.class); }
    // The cast assumes the database returns a CarouselItemRepository for CarouselItem. The other
    // repository bindings below make the same assumption for their own entity.
    @Provides @Singleton CarouselItemRepository carouselItems() { return (CarouselItemRepository) db().getRepository(CarouselItem.class); }
    @Provides @Singleton ProgramsService programsService() { return mRetrofit.create(ProgramsService.class); }
    @Provides @Singleton ProgramRepository programs() { return (ProgramRepository) db().getRepository(Program.class); }
    @Provides @Singleton ProgramProvider programProvider() { return new ProgramProvider(mContext); }
    @Provides @Singleton ArticleApiService articleApi() { return mRetrofit.create(ArticleApiService.class); }
    // A second, separate ArticleApiService instance from the same Retrofit, reached only by
    // injecting with @Named("nieuws").
    @Provides @Singleton @Named("nieuws") ArticleApiService newsApi() { return mRetrofit.create(ArticleApiService.class); }
    @Provides @Singleton ArticleRepository articles() { return (ArticleRepository) db().getRepository(Article.class); }
    @Provides @Singleton ArticleProvider articleProvider() { return new ArticleProvider(mContext, 0, "vtm", "vtm", API_KEY); }
    @Provides @Singleton PlaylistsService playlistsService() { return mRetrofit.create(PlaylistsService.class); }
    @Provides @Singleton PlaylistRepository playlists() { return (PlaylistRepository) db().getRepository(Playlist.class); }
    @Provides @Singleton ZenderappService zenderappService() { return mRetrofit.create(ZenderappService.class); }
    @Provides @Singleton PersonService personService() { return mRetrofit.create(PersonService.class); }
    @Provides @Singleton PersonRepository persons() { return (PersonRepository) db().getRepository(Person.class); }
    @Provides @Singleton LongformArticleService longformService() { return mRetrofit.create(LongformArticleService.class); }
    @Provides @Singleton EpgService epgService() { return mRetrofit.create(EpgService.class); }
    @Provides @Singleton ReleasesService releasesService() { return mRetrofit.create(ReleasesService.class); }
    // The only provider method with a parameter. The adapter fills it from the releasesService()
    // binding.
    @Provides @Singleton ReleasesProvider releasesProvider(ReleasesService service) { return new ReleasesProvider(mContext, "vtmnieuws-zenderapp-android", service); }
    @Provides @Singleton EpgProvider epgProvider() { return new EpgProvider(mContext, TvModule::channels, API_KEY); }
    @Provides @Singleton EpgV3Provider epgV3Provider() { return new EpgV3Provider(mContext, TvModule::channels, API_KEY, "vtm"); }
    @Provides @Singleton EpgRepository epg() { return (EpgRepository) db().getRepository(EpgItem.class); }
    @Provides @Singleton EpgV3Repository epgV3() { return (EpgV3Repository) db().getRepository(EpgV3Item.class); }
    @Provides @Singleton ChannelRepository channels() { return (ChannelRepository) db().getRepository(Channel.class); }
    // First-feed sync is turned off before the graph hands the service to anything.
    @Provides @Singleton ArticleService articleService() {
        ArticleService service = new ArticleService(mContext);
        service.setFirstFeedSyncAllowed(false);
        return service;
    }
    @Provides @Singleton ArticleFeedInteractor articleFeed() { return new ArticleFeedInteractor(mContext); }
    @Provides @Singleton FirstFeedInteractor firstFeed() { return new FirstFeedInteractor(mContext); }
    @Provides @Singleton LongformFeedInteractor longformFeed() { return new LongformFeedInteractor(mContext, "vtm", "vtm", API_KEY); }
    @Provides @Singleton UsageRepository usage() { return (UsageRepository) db().getRepository(UsageEntry.class); }
    @Provides @Singleton UsageService usageService() { return new UsageService(mContext); }
    @Provides @Singleton GigyaApiManager gigyaApiManager() {
        GigyaApiManager manager = new GigyaApiManager(mContext, db(), "gigya-key", API_KEY);
        // Initialized with null before it is returned, so every injected user gets a manager that
        // has already set up Gigya.
        manager.initializeGigya(null);
        return manager;
    }
}
