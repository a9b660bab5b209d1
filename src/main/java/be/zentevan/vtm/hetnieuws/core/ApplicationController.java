/*
 * Builds the app-wide wiring in onCreate, in a fixed order. Logging, crash and analytics services
 * are registered with ServiceProvider first, so anything after them can log failures. Then the
 * Dagger graph is created and injects this object's fields, which must happen before the module
 * manager, category service and release provider are used. Other components reach the graph
 * through from(context), which casts the application context, and through inject(object). The
 * background work started at the end isn't awaited; only the release check's errors are handled
 * here, by logging them.
 */
package be.zentevan.vtm.hetnieuws.core;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.ApplicationExtensions;
import be.zentevan.vtm.hetnieuws.core.dagger.AppCoreProvider;
import be.zentevan.vtm.hetnieuws.core.dagger.DataModelProvider;
import be.zentevan.vtm.hetnieuws.core.data.sync.service.CategoryService;
import be.zentevan.vtm.hetnieuws.core.gcm.GCMManager;
import be.zentevan.vtm.hetnieuws.ui.account.LoginModule;

import co.selrania.android.core.modules.ModuleManager;
import co.selrania.android.core.modules.ModuleSpec;
import co.selrania.android.medi.core.gigya.dagger.MediCoreDaggerAppController;
import co.selrania.android.medi.core.gigya.dagger.MediCoreDaggerModule;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.releases.ReleasesProvider;
import co.selrania.android.medi.tv.video.analytics.cim.CimAnalyticsService;
import co.selrania.android.medi.tv.video.analytics.firebase.FirebaseAnalyticsService;
import co.selrania.android.medi.tv.video.analytics.gigya.GigyaAnalyticsService;
import co.selrania.android.medi.tv.video.analytics.google.GoogleAnalyticsService;
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalytics;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.analytics.AnalyticsService;
import co.selrania.android.serviceprovider.core.analytics.ListAnalyticsService;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsAnalyticsService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;
import co.selrania.android.serviceprovider.googleanalytics.AnalyticsV4Service;

import com.gemius.sdk.stream.Player;
import com.gemius.sdk.stream.PlayerData;
import com.squareup.leakcanary.RefWatcher;

import java.util.HashMap;

import javax.inject.Inject;

import dagger.ObjectGraph;
import rx.Subscriber;

/**
 * The Application: holds the Dagger object graph (app core, data model and sign-in modules, with
 * this as their context), registers the services that {@link ServiceProvider} hands out and the
 * player's analytics services, adds the login module to the module manager, and starts what runs
 * in the background from launch on: push registration, the menu, today and breaking sync, and the
 * release check.
 */
public class ApplicationController extends Application implements TvDaggerAppController, MediCoreDaggerAppController {

    /**
     * The brand domain and key are handed to the data providers and to the analytics services.
     */
    public static final String MAIN_BRAND_DOMAIN = "vtm";
    public static final String MAIN_BRAND_KEY = "vtm";
    public static final String ANALYTICS_ID = "UA-XXXXXXX-X";
    public static final String GEMIUS_PLAYER_ID = "vtmnieuws-android";
    public static final String GEMIUS_HOST = "YOUR_GEMIUS_HOST";
    public static final String GEMIUS_ID = "YOUR_GEMIUS_ID";

    /**
     * This is created once in onCreate; getObjectGraph and inject use it, so calling them before
     * onCreate would meet null.
     */
    private ObjectGraph mObjectGraph;
    private RefWatcher mRefWatcher;

    /**
     * Filled by mObjectGraph.inject(this) in onCreate and null until then, like the two fields
     * below.
     */
    @Inject
    ModuleManager mModuleManager;

    @Inject
    CategoryService mCategoryService;

    @Inject
    ReleasesProvider mReleasesProvider;

    /**
     * Works from any Context of this app, since its application context is this object; any other
     * application class would make the cast throw ClassCastException.
     */
    public static ApplicationController from(@NonNull Context context) {
        return (ApplicationController) context.getApplicationContext();
    }

    /**
     * Returns the disabled watcher that onCreate sets, or null before onCreate has run.
     */
    public static RefWatcher getRefWatcher(@NonNull Context context) {
        return from(context).mRefWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // No heap dumps on this host: the watcher is the disabled one.
        mRefWatcher = RefWatcher.DISABLED;

        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
        // The two analytics services are wrapped in one list service, which is initialized before
        // it is registered, so callers get it ready for use.
        AnalyticsService analytics = new ListAnalyticsService(new AnalyticsV4Service(this, ANALYTICS_ID), new CrashlyticsAnalyticsService());
        analytics.init(this);
        ServiceProvider.register(AnalyticsService.class, analytics);

        mObjectGraph = ObjectGraph.create(
                new AppCoreProvider(this, MAIN_BRAND_DOMAIN),
                new DataModelProvider(this, MAIN_BRAND_DOMAIN, MAIN_BRAND_KEY, DataModelProvider.MEDIALAAN_API_KEY),
                new MediCoreDaggerModule(this));
        // Injection must come after the graph is created and before the three @Inject fields are
        // used below.
        mObjectGraph.inject(this);

        // Registers the login module with an empty options map.
        mModuleManager.add(new ModuleSpec(LoginModule.class, new HashMap<String, Object>()));

        // The first player analytics service wraps a stream player built from the player id, host
        // and id constants, with empty player data.
        MedialaanPlayerAnalytics.registerAnalyticsService(new CimAnalyticsService(new Player(GEMIUS_PLAYER_ID, GEMIUS_HOST, GEMIUS_ID, new PlayerData()), MAIN_BRAND_KEY));
        MedialaanPlayerAnalytics.registerAnalyticsService(new GoogleAnalyticsService());
        MedialaanPlayerAnalytics.registerAnalyticsService(new GigyaAnalyticsService(this, MAIN_BRAND_KEY));
        MedialaanPlayerAnalytics.registerAnalyticsService(new FirebaseAnalyticsService(this));

        new GCMManager(this).registerGcm();
        // The sync's outcome isn't checked here.
        mCategoryService.syncAll();
        // Subscribing starts the release config update; only errors are acted on, by passing them
        // to the crash logger.
        mReleasesProvider.updateConfig().subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ServiceProvider.get(CrashLoggingService.class).logException(e);
            }

            @Override
            public void onNext(Object response) {
            }
        });

        // Runs last, when the graph and every registered service already exist.
        ApplicationExtensions.onApply(this);
    }

    @NonNull
    @Override
    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    @Override
    public void inject(@NonNull Object object) {
        mObjectGraph.inject(object);
    }
}
