/*
 * Checks that ReleasesProvider compares the installed version with the required and recommended
 * versions of the fetched release config, deciding whether an update is forced or only
 * recommended.
 */
package co.selrania.android.medi.tv.releases;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.releases.api.ReleasesService;

import org.junit.Test;

public class ReleasesProviderTest extends TvTestCase {

    @Test
    public void releasesDecideAForcedUpdate() {
        // Sets the installed versionName seen by the package manager to 3.5.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.5.0";
        ReleasesProvider provider = new ReleasesProvider(app, "vtmnieuws-zenderapp-android", server.create(ReleasesService.class));

        // Blocks until the config has been fetched, so the checks below read the loaded versions.
        provider.updateConfig().toBlocking().single();

        // The server's config for this app has required 3.0.0 and recommended 4.1.0. 3.5.0 meets
        // the requirement but is below the recommended version, so there is no forced update but
        // one is recommended.
        assertEquals(false, provider.isAppUpdateRequired());
        assertEquals(true, provider.isUpdateRecommended());
    }
}
