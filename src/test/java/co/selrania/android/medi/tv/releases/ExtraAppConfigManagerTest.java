/*
 * Robolectric test of ExtraAppConfigManager. It loads the release config for app id
 * "vtmnieuws-zenderapp-android" from the ApiServerRule server through ReleasesService. It then
 * checks which extra app modules are enabled at the current time according to their start and stop
 * dates. The channel table is filled beforehand, and the manager is built after its dependencies
 * are bound into the app module.
 */
package co.selrania.android.medi.tv.releases;

import static co.selrania.android.medi.core.gigya.SignIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.core.modules.ModuleManager;
import co.selrania.android.medi.core.apps.AppModuleManager;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.SignIn;
import co.selrania.android.medi.tv.AccountTestApp;
import co.selrania.android.medi.tv.epg.v3.EpgV3Provider;
import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.releases.api.ReleasesService;
import co.selrania.android.orm.base.BaseDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.junit.Rule;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ExtraAppConfigManagerTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void extraAppsAreEnabledBetweenTheirStartAndStopDates() throws Exception {
        // Services for sign-in are registered before GigyaApiManager is created below.
        SignIn.registerServices();
        AccountTestApp app = (AccountTestApp) RuntimeEnvironment.getApplication();
        BaseDatabaseManager db = DatabaseManager.getDefaultDB(app);
        // Stored specs are removed, so isEnabled reflects only the config fetched in this test.
        db.getRepository(ExtraAppSpec.class).deleteAll();
        // The config's channels are known already, so no schedule is loaded (no EPG provider needed)
        ChannelRepository channels = (ChannelRepository) db.getRepository(Channel.class);
        channels.deleteAll();
        // Both channels are stored with the ids "vtm" and "kzoom", which the config's EPG channel
        // list also names.
        channels.add(new Channel(0, "vtm", "VTM"));
        channels.add(new Channel(1, "kzoom", "VTMKZOOM"));
        // The manager is built after these bindings so that it picks up the server's
        // ReleasesService and the filled channel repository.
        app.module.bind(ReleasesService.class, server.create(ReleasesService.class))
                .bind(ChannelRepository.class, channels)
                .bind(EpgV3Provider.class, null)
                .bind(GigyaApiManager.class, new GigyaApiManager(app, db, "gigya-key"));
        // The app id selects which release config the server returns.
        final ExtraAppConfigManager manager = new ExtraAppConfigManager(app, new AppModuleManager(new ModuleManager(app)), "vtmnieuws-zenderapp-android");

        // updateConfig completes asynchronously; polling until "live" is enabled means the config
        // has been applied before the assertions run.
        manager.updateConfig();
        waitFor(() -> manager.isEnabled("live"));

        // "keukenploeg" is within its dates, "verkiezingen" is not, and a module missing from the
        // config is not enabled.
        assertTrue(manager.isEnabled("keukenploeg"));
        assertFalse(manager.isEnabled("verkiezingen"));
        assertFalse(manager.isEnabled("unknown"));
    }
}
