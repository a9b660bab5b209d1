/*
 * Checks that PersonService pages persons and filters them by program. Each person is converted
 * through getPersons with title, types, weight, portrait, creation time and inactive flag.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.selrania.android.medi.tv.model.api.pojo.ApiPersonResponse;
import co.selrania.android.medi.tv.model.database.entity.Person;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class PersonServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void personsComePagedOrByProgramFilledFromTheData() {
        PersonService service = server.create(PersonService.class);
        // No program filter, and 2 as the second argument.
        ApiPersonResponse page = service.getPersons(null, 2).toBlocking().single();

        // total counts all four persons while the page holds two, so total is not the page size.
        assertEquals(4, page.response.total);
        List<Person> persons = page.getPersons();
        assertEquals(2, persons.size());
        Person sofie = persons.get(0);
        assertEquals("Sofie Claes", sofie.title);
        assertArrayEquals(new String[]{"presentator", "journalist"}, sofie.type);
        assertEquals(3, sofie.weight);
        assertEquals(server.url() + "images/sofie-portrait-1520x855.jpg", sofie.portrait.get("full"));
        // created is in seconds and must be 200 days, 200 * 86400 = 17280000 s, before now, within
        // 60 s.
        assertEquals(200 * 86400, System.currentTimeMillis() / 1000 - sofie.created, 60);
        // A weight that is no number sorts last
        assertEquals(Integer.MAX_VALUE, persons.get(1).weight);
        // The second person is marked inactive.
        assertTrue(persons.get(1).inactive);

        // Program ids are sent joined by commas. Only p1 and p3 belong to them, in that order.
        List<Person> ofPrograms = service.getPersons("3168,88577", 0).toBlocking().single().getPersons();
        assertEquals(2, ofPrograms.size());
        assertEquals("p1", ofPrograms.get(0).personId);
        assertEquals("p3", ofPrograms.get(1).personId);
    }
}
