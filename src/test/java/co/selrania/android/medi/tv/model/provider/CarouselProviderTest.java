/*
 * Checks that CarouselProvider syncs the carousel into an emptied table and emits its items
 * ordered c1, c2, c3.
 */
package co.selrania.android.medi.tv.model.provider;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.database.entity.CarouselItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CarouselProviderTest extends TvTestCase {

    @Test
    public void carouselSyncedAndReadByWeight() {
        clear(CarouselItem.class);
        List<CarouselItem> last = null;
        // Blocks until the observable completes and keeps only its final list, which is the one
        // compared.
        for (List<CarouselItem> items : new CarouselProvider(app).get().toBlocking().toIterable()) {
            last = items;
        }
        List<String> ids = new ArrayList<>();
        for (CarouselItem item : last) {
            ids.add(item.getId());
        }
        assertEquals(Arrays.asList("c1", "c2", "c3"), ids);
    }
}
