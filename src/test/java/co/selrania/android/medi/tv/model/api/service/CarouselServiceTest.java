/*
 * Checks CarouselService. Asking for the platform "android" must give two slides, the first
 * converting to a CarouselItem with id, title, weight 1, app URI and full image, while the call
 * with no platform gives all three.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.model.api.pojo.ApiCarouselItem;
import co.selrania.android.medi.tv.model.database.entity.CarouselItem;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class CarouselServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void slidesOfThePlatformComeByWeightWithTheirAppImages() {
        CarouselService service = server.create(CarouselService.class);
        List<ApiCarouselItem> android = service.getCarouselItems("android").toBlocking().single().response.items;

        assertEquals(2, android.size());
        CarouselItem live = android.get(0).toCarouselItem();
        assertEquals("c1", live.id);
        assertEquals("Volg het nieuws live", live.title);
        // The slide with weight 1 comes first.
        assertEquals(1, live.weight);
        assertEquals("vtmnieuws://live", live.uri);
        assertEquals(server.url() + "images/carousel-live-1520x855.jpg", live.image.get("full"));
        // Without a platform three slides come back, one more than for "android".
        assertEquals(3, service.getCarouselItems().toBlocking().single().response.items.size());
    }
}
