/*
 * Checks that ProgramProvider from the app graph syncs the current programs in a fixed title
 * order, and that findByNameOrSeriesId picks a program by series id when two series share an
 * episode title.
 */
package co.selrania.android.medi.tv.model.provider;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProgramProviderTest extends TvTestCase {

    @Test
    public void actualProgramsSyncedAndAProgramFoundBySeriesId() {
        clear(Program.class, Article.class);
        // Taken from the graph, so it uses the same bindings as the app.
        ProgramProvider provider = graph.get(ProgramProvider.class);

        List<Program> last = null;
        for (List<Program> programs : provider.getActualPrograms().toBlocking().toIterable()) {
            last = programs;
        }
        List<String> titles = new ArrayList<>();
        for (Program program : last) {
            titles.add(program.title);
        }
        // The expected order is the order of emission, not alphabetical.
        assertEquals(Arrays.asList("Het Nieuws", "Stadion", "De Keukenploeg", "Het weer"), titles);

        // Episodes of two series with one title each find their own series.
        assertEquals("4210", provider.findByNameOrSeriesId("Aflevering 1", "4210").getId());
        // The name "Aflevering 1" is the same in both calls; only the series id differs, and each
        // call returns that series' program.
        assertEquals("4220", provider.findByNameOrSeriesId("Aflevering 1", "4220").getId());
    }
}
