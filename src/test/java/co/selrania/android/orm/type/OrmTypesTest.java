/*
 * Checks ImageSet's choice of image by width and ISO8601Date's parsing of the different UTC offset
 * forms.
 */
package co.selrania.android.orm.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.selrania.android.medi.core.model.database.type.ImageMap;

import org.junit.Test;

public class OrmTypesTest {

    @Test
    public void imageSetGivesTheSmallestWideEnoughImageElseTheWidest() {
        ImageSet set = new ImageSet();
        set.put("1000", "big");
        set.put("286", "small");
        set.put("572", "medium");

        // Widths are string keys: FULL and LARGE get the 1000 image, MEDIUM the 572 one and THUMB
        // the 286 one.
        ImageMap map = ImageMap.from(set);

        assertEquals("big", map.get(ImageMap.FULL));
        assertEquals("big", map.get(ImageMap.LARGE));
        assertEquals("medium", map.get(ImageMap.MEDIUM));
        assertEquals("small", map.get(ImageMap.THUMB));
        // No image is 4000 wide, so the widest one is returned.
        assertEquals("big", set.getUrl(4000));
        // An empty set gives an empty map, not entries holding null.
        assertTrue(ImageMap.from(new ImageSet()).isEmpty());
    }

    @Test
    public void iso8601DatesAreReadWithAnyOffsetForm() {
        // 11:53:19 at +02:00 is 09:53:19 UTC, so the first two values are equal; the .250 fraction
        // in the third adds 250 ms.
        assertEquals(1477043599000L, new ISO8601Date("2016-10-21T09:53:19.000Z").getValue());
        assertEquals(1477043599000L, new ISO8601Date("2016-10-21T11:53:19+02:00").getValue());
        assertEquals(1477043599250L, new ISO8601Date("2016-10-21T11:53:19.250+0200").getValue());
    }
}
