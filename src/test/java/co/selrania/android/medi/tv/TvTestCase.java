/*
 * Sets up each Robolectric test of the TV data layer. The ApiServerRule server runs for the test,
 * and setUpGraph registers the logging services and sends RxAndroid's main-thread work to
 * Schedulers.immediate. It then builds a Dagger graph from TvModule aimed at server.url(), stores
 * it on the TvTestApp, and opens the default database. Subclasses call clear from their own
 * @Before, which JUnit runs after this superclass one, so db is already set.
 */
package co.selrania.android.medi.tv;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;

import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.Scheduler;
import rx.schedulers.Schedulers;

import server.ApiServerRule;

/**
 * Base of the TV data tests: the server stand-in on a free port, the app's TV graph on it, the
 * default database with the given tables cleared, main-thread deliveries made in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TvTestApp.class)
public abstract class TvTestCase {
    @Rule
    public final ApiServerRule server = new ApiServerRule();

    protected TvTestApp app;
    protected BaseDatabaseManager db;
    protected ObjectGraph graph;

    @Before
    public void setUpGraph() {
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
        // Both resets come before the hook is registered. RxAndroidPlugins accepts one schedulers
        // hook at a time, and AndroidSchedulers can keep a scheduler chosen during an earlier test
        // in the same JVM.
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                // Work observed on the main thread runs at once on the calling thread, so
                // toBlocking sees results without a Looper being pumped.
                return Schedulers.immediate();
            }
        });
        app = (TvTestApp) RuntimeEnvironment.getApplication();
        // TvTestApp.inject and getObjectGraph read mGraph, so it must be set before anything
        // injects through the app.
        graph = app.mGraph = ObjectGraph.create(new TvModule(app, server.url()));
        db = DatabaseManager.getDefaultDB(app);
    }

    /**
     * Each given entity class has every row of its repository deleted, so a test starts from empty
     * tables.
     */
    protected void clear(Class<?>... entities) {
        for (Class entity : entities) {
            db.getRepository(entity).deleteAll();
        }
    }
}
