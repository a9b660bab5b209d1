/*
 * Builds the app's shared singletons: the module and navigation managers, a Gson that reads
 * ISO8601Date values, OkHttp clients with a disk cache, cookies and a device User-Agent, a Picasso
 * image loader, and one Retrofit per API base URL. The constructor computes the User-Agent once,
 * and each client made through createOkHttpClientBuilder stamps it on every request.
 * provideOkHttpClient and providePicasso each build their own client but share one lazily created
 * Cache. Each Retrofit provider combines the injected client and Gson with an RxJava call adapter
 * on the io scheduler and a base URL read through ServerSettings.
 */
package be.zentevan.vtm.hetnieuws.core.dagger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import be.zentevan.vtm.hetnieuws.ApplicationExtensions;
import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.data.SortHttpParamsInterceptor;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.core.modules.ModuleManager;
import co.selrania.android.core.navigation.NavigationManager;
import co.selrania.android.medi.core.apps.AppModuleManager;
import co.selrania.android.navigation.Navigator;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.utils.Installation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.Provides;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

/**
 * Module to provide the app's core instances, such as {@link ModuleManager}
 */
@dagger.Module(
        complete = false,
        library = true,
        injects = {
                NavigationManager.class,
                ModuleManager.class,
        }
)
public class AppCoreProvider {
    // The URL scheme passed to NavigationManager when it is created.
    public static final String SCHEME_DEFAULT = "vtmnieuws";
    private String mUserAgent;
    private Context mContext;
    private String mMainBrandDomain;
    // Stays null until the first call to createOkHttpClientBuilder creates it.
    private Cache mCache;

    // The User-Agent has the form prefix/versionCode|Android/sdk|brand - model|density|short x
    // long. For example, version 42, SDK 25, density 2.0 and a 1920x1080 landscape screen give
    // "...42|Android/25|brand - model|2.0|1080x1920".
    public AppCoreProvider(@NonNull Context context, @NonNull String mainBrandDomain) {
        mContext = context;

        StringBuilder builder = new StringBuilder("VTM NIEUWS/");
        try {
            // If the package cannot be found, the version is left out and "|Android/" follows the
            // slash directly.
            builder.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }

        builder.append("|Android/").append(android.os.Build.VERSION.SDK_INT).append("|").append(android.os.Build.BRAND).append(" - ").append(android.os.Build.MODEL);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Using min and max means portrait and landscape give the same size text, for example
        // 1080x1920 either way.
        builder.append("|").append(metrics.density).append("|").append(Math.min(metrics.widthPixels, metrics.heightPixels)).append("x").append(Math.max(metrics.widthPixels, metrics.heightPixels));
        mUserAgent = builder.toString();
        mMainBrandDomain = mainBrandDomain;
    }

    @Provides
    @Singleton
    public ModuleManager provideModuleManager() {
        return new ModuleManager(mContext);
    }

    @Provides
    @Singleton
    public AppModuleManager provideAppModuleManager(ModuleManager moduleManager) {
        return new AppModuleManager(moduleManager);
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient() {
        return createOkHttpClientBuilder().build();
    }

    // Synchronized because both provideOkHttpClient and providePicasso call it, and the
    // check-then-create of mCache must not run twice at the same time.
    private synchronized OkHttpClient.Builder createOkHttpClientBuilder() {
        File cacheDir = new File(System.getProperty("java.io.tmpdir"), Installation.id(mContext));
        // 35 × 1024 × 1024 = 36,700,160 bytes. The directory sits under java.io.tmpdir and is
        // named after Installation.id.
        int cacheSize = 35 * 1024 * 1024; // 35 MiB
        // One Cache instance per directory, shared by every client built here.
        if (mCache == null) {
            mCache = new Cache(cacheDir, cacheSize);
        }
        Cache cache = mCache;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The condition compares two string literals. "debug" does not contain "release", so only
        // the else branch runs, and read and write timeouts keep the builder's defaults.
        if ("debug".contains("release")) {
            // 60 minute timeouts on connect/read/write
            builder.connectTimeout(60, TimeUnit.MINUTES);
            builder.readTimeout(60, TimeUnit.MINUTES);
            builder.writeTimeout(60, TimeUnit.MINUTES);
        } else {
            // 1 minute connect timeout
            builder.connectTimeout(60, TimeUnit.SECONDS);
        }

        builder.cache(cache);
        // Keeps the cookies that servers set, such as the live stream's session
        builder.cookieJar(new JavaNetCookieJar(new CookieManager()));

        // The builder is handed to ApplicationExtensions before the interceptors are added, so
        // anything added there comes first in the chain.
        ApplicationExtensions.reportObjectToDexter(mContext, builder);
        // Application interceptors run in the order they are added, so parameter sorting runs
        // before the User-Agent is set.
        builder.addInterceptor(new SortHttpParamsInterceptor());
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request newReq = request
                        .newBuilder()
                        .header("User-Agent", mUserAgent)
                        .build();

                return chain.proceed(newReq);
            }
        });

        return builder;
    }

    @Provides
    @Singleton
    public Picasso providePicasso() {
        // Builds a separate client rather than using the OkHttpClient singleton, though the two
        // share mCache.
        return new Picasso.Builder(mContext).downloader(new OkHttp3Downloader(createOkHttpClientBuilder().build())).build();
    }

    @Provides
    @Singleton
    public Gson providesGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ISO8601Date.class, new JsonDeserializer<ISO8601Date>() {
                    @Override
                    public ISO8601Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        // Takes the element's string form as the date text. An element with no
                        // string form, such as an object, makes getAsString throw during parsing.
                        return new ISO8601Date(json.getAsString());
                    }
                })
                .create();
    }

    @Provides
    @Singleton
    public Retrofit provideVtmRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {
        String vtmRoot = ServerSettings.url(mContext, R.string.api_vtm);

        // This also compares two literals. They differ, so vtmRoot keeps the ServerSettings value
        // and mMainBrandDomain is not used here.
        if ("stag".equals("prod")) {
            vtmRoot = "https://stag." + mMainBrandDomain + ".be";
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        // With createWithScheduler(Schedulers.io()), RxJava calls subscribe on the io scheduler
        // unless the caller chooses another.
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        // Retrofit rejects a base URL whose path does not end in "/", so the configured value must
        // end with one.
        return builder.baseUrl(vtmRoot).build();
    }


    @Provides
    @Named("nieuws")
    @Singleton
    public Retrofit provideVtmNieuwsRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));
        // Same setup as the unqualified Retrofit, with only the resource id for the base URL
        // changed. The named providers below follow the same pattern.
        String apiVtmNieuws = ServerSettings.url(this.mContext, R.string.api_nieuws_vtm);

        return builder.baseUrl(apiVtmNieuws).build();
    }

    @Provides
    @Named("zenderapp")
    @Singleton
    public Retrofit provideZenderappRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        String zenderapp = ServerSettings.url(mContext, R.string.api_zenderapp);
        return builder.baseUrl(zenderapp).build();
    }

    @Provides
    @Named("medialaan")
    @Singleton
    public Retrofit provideMedialaanRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        String medialaan = ServerSettings.url(this.mContext, R.string.api_vod_medialaan);
        return builder.baseUrl(medialaan).build();
    }

    @Provides
    @Named("epg")
    @Singleton
    public Retrofit provideEpgRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        String epg = ServerSettings.url(mContext, R.string.api_epg);
        return builder.baseUrl(epg).build();
    }


    @Provides
    @Named("stream-live.medialaan")
    @Singleton
    public Retrofit provideProxyRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        String stream_live = ServerSettings.url(mContext, R.string.api_stream_live);
        // Even with the stream-live qualifier, this Retrofit uses the shared client, so it shares
        // cookies and cache with the other Retrofits.
        return builder.baseUrl(stream_live).build();
    }


    @Provides
    @Named("favorites.medialaan")
    @Singleton
    public Retrofit provideFavoritesRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        String favorites = ServerSettings.url(mContext, R.string.api_favorites);
        return builder.baseUrl(favorites).build();
    }


    @Provides
    @Named("history.medialaan")
    @Singleton
    public Retrofit provideHistoryRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        String history = ServerSettings.url(mContext, R.string.api_history);
        return builder.baseUrl(history).build();
    }


    @Provides
    @Named("releases.medialaan")
    @Singleton
    public Retrofit provideReleasesRetrofit(@NonNull OkHttpClient okHttpClient, @NonNull Gson gson) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson));

        String releases = ServerSettings.url(this.mContext, R.string.api_releases_medialaan);
        return builder.baseUrl(releases).build();
    }

    @Provides
    @Singleton
    public NavigationManager provideNavigationManager(ModuleManager moduleManager, Navigator navigator) {
        // The manager gets the default scheme, and the injected Navigator is registered before the
        // manager is returned.
        NavigationManager manager = new NavigationManager(moduleManager, SCHEME_DEFAULT);

        manager.registerNavigator(navigator);
        return manager;
    }

    @Provides
    @Singleton
    public Navigator provideNavigator() {
        return new Navigator();
    }
}
