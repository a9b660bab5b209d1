/*
 * Checks that PersonProvider syncs the persons of program 3168 into an emptied table and emits
 * exactly person p1 linked to that program.
 */
package co.selrania.android.medi.tv.model.provider;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.database.entity.Person;
import co.selrania.android.medi.tv.model.persons.PersonRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PersonProviderTest extends TvTestCase {

    @Test
    public void personsOfAProgramSyncedAndRead() {
        clear(Person.class);
        PersonRequest request = new PersonRequest();
        // Filters on a single program id.
        request.programIds = new String[]{"3168"};

        List<Person> last = null;
        for (List<Person> persons : new PersonProvider(app).getPersonsList(request).toBlocking().toIterable()) {
            last = persons;
        }
        List<String> ids = new ArrayList<>();
        for (Person person : last) {
            // Each person becomes "personId/programId", so the link to the program is checked as
            // well as the person.
            ids.add(person.personId + "/" + person.programId);
        }
        assertEquals(java.util.Collections.singletonList("p1/3168"), ids);
    }
}
