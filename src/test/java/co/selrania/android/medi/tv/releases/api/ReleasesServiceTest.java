/*
 * Robolectric test of ReleasesService against the ApiServerRule server: the release config of one
 * app is fetched and its recommended and required versions, EPG channels and module descriptions
 * are checked field by field.
 */
package co.selrania.android.medi.tv.releases.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class ReleasesServiceTest {
    /**
     * The rule runs a fresh server for the test, and the service is created against it.
     */
    @Rule public final ApiServerRule server = new ApiServerRule();

    private ReleasesService service() {
        return server.create(ReleasesService.class);
    }

    @Test
    public void configOfTheAppFillsVersionsEpgChannelsAndModules() {
        // Blocks for the single response and keeps its inner response object.
        ReleasesResponse.Response release = service().getConfig("vtmnieuws-zenderapp-android").toBlocking().single().response;

        assertEquals("4.1.0", release.recommended);
        assertEquals("3.0.0", release.required);
        // Channel order is compared as well as content.
        assertArrayEquals(new String[]{"vtm", "kzoom"}, release.config.epg.channels);
        ReleasesResponse.ModuleDescription live = release.config.modules.get("live");
        assertEquals(1, live.order);
        // The module image URL is built on the running server's url(), so it changes with the
        // server's address.
        assertEquals(server.url() + "images/module-live-1520x855.jpg", live.imageUrlLarge);
        assertEquals("4210", release.config.modules.get("keukenploeg").parentSeriesOid);
        // The keukenploeg module carries both its parent series 4210 and its own URL scheme.
        assertEquals("keukenploeg", release.config.modules.get("keukenploeg").urlScheme);
    }
}
