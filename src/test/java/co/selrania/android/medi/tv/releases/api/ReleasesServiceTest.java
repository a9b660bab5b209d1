package co.selrania.android.medi.tv.releases.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ReleasesServiceTest {
    private ApiServer server;
    private ReleasesService service;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(0, new File("stubs/server/data"));
        service = new Retrofit.Builder().baseUrl(server.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(ReleasesService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void configOfTheAppFillsVersionsEpgChannelsAndModules() {
        ReleasesResponse.Response release = service.getConfig("vtmnieuws-zenderapp-android").toBlocking().single().response;

        assertEquals("4.1.0", release.recommended);
        assertEquals("3.0.0", release.required);
        assertArrayEquals(new String[]{"vtm", "kzoom"}, release.config.epg.channels);
        ReleasesResponse.ModuleDescription live = release.config.modules.get("live");
        assertEquals(1, live.order);
        assertEquals(server.url() + "images/module-live-1520x855.jpg", live.imageUrlLarge);
        assertEquals("4210", release.config.modules.get("keukenploeg").parentSeriesOid);
        assertEquals("keukenploeg", release.config.modules.get("keukenploeg").urlScheme);
    }

    @Test
    public void unknownAppIsNotFound() {
        try {
            service.getConfig("other-app").toBlocking().single();
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }
}
