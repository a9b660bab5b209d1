/*
 * Checks that ProgramsService, asked from offset 2, returns three programs. Their toProgram
 * conversion must carry titles, parent series ids, tags, air times, images, EPG series id and
 * person ids.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.model.api.pojo.ApiProgram;
import co.selrania.android.medi.tv.model.database.entity.Program;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProgramsServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void programsFromAnOffsetComeFilledFromTheData() {
        List<ApiProgram> programs = server.create(ProgramsService.class).getAllPrograms(2, null)
                .toBlocking().single().response.items;

        // Three programs remain from offset 2.
        assertEquals(3, programs.size());
        Program stadion = programs.get(0).toProgram();
        assertEquals("Stadion", stadion.getTitle());
        // The parent series ids stay one string with commas at both ends, not an array.
        assertEquals(",88577,88500,", stadion.getParentSeriesOid());
        assertArrayEquals(new String[]{"sport"}, stadion.getFeaturedTags());
        assertArrayEquals(new String[]{"20:00"}, stadion.getOnAirTime());
        assertEquals(server.url() + "images/stadion-cover-1520x855.jpg", stadion.getCoverImage().get("full"));
        // Besides the 1520x855 cover, the 272x153 image is kept under the key "long_thumb".
        assertEquals(server.url() + "images/stadion-long-272x153.jpg", stadion.getImages().get("long_thumb"));
        Program keukenploeg = programs.get(1).toProgram();
        assertEquals("4210-epg", keukenploeg.getEpg_serie_id());
        // Person ids come as an array, here only "p4".
        assertArrayEquals(new String[]{"p4"}, keukenploeg.persons);
    }
}
