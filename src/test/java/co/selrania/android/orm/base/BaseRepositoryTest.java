/*
 * Checks the ORM's repositories against the app database. The tests cover serialized and boolean
 * columns, bulk replace, generated keys, add versus replace, lazily loaded many-to-one links,
 * batched writes and deleting one day's EPG items in Brussels time. setUp registers the logging
 * and crash-logging services with ServiceProvider before the database is fetched. A separate
 * database named "older" is used to check that missing columns are added to an existing table.
 */
package co.selrania.android.orm.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.medi.tv.model.database.entity.EpgItem;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.entity.Tag;
import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.medi.tv.model.database.repository.EpgRepository;
import co.selrania.android.medi.tv.model.database.repository.FavoriteRepository;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;
import co.selrania.android.orm.query.filter.ContainsFilter;
import co.selrania.android.orm.util.BatchJob;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ORM through the library's repositories on the app's default database (which keeps its
 * rows between tests, so each test clears its tables first).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryTest {
    private BaseDatabaseManager mDb;

    @Before
    public void setUp() {
        // Both services are registered before getDefaultDB is called, so they are in place when
        // the database is opened.
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
        mDb = DatabaseManager.getDefaultDB(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a program that is never archived, with only the featured flag varying between
     * callers.
     */
    private static Program program(String id, String title, boolean featured) {
        Program program = new Program();
        program.setId(id);
        program.setTitle(title);
        program.setArchived(false);
        program.setIs_featured(featured);
        return program;
    }

    @Test
    public void serializedColumnsRoundTripAndStayMatchable() {
        ProgramRepository repository = (ProgramRepository) mDb.getRepository(Program.class);
        repository.deleteAll();
        Program program = program("p1", "Familie", true);
        program.persons = new String[]{"12", "34"};
        program.extras = new Tag.List();
        program.extras.add(new Tag("7", "soap"));
        // The double-brace initialiser makes an anonymous ImageMap subclass; the assertion on
        // getClass() below checks that reading gives back a plain ImageMap.
        ImageMap image = new ImageMap() {{
            put(ImageMap.FULL, "https://img/full.jpg");
        }};
        program.setImage(image);
        repository.add(program);
        repository.add(program("p2", "Aspe", false));

        Program read = repository.findById("p1");
        assertArrayEquals(new String[]{"12", "34"}, read.persons);
        assertEquals("soap", read.extras.findWithId("7").name);
        assertEquals(ImageMap.class, read.getImages().getClass());
        // Reading with the key 1000 is expected to return the URL stored under FULL.
        assertEquals("https://img/full.jpg", read.getImages().get(1000));
        // A column never set on the entity reads back as null.
        assertNull(read.on_air_time);
        // arrays are JSON, so a quoted value matches a whole element only
        assertEquals(1, repository.findByFilter(new ContainsFilter("persons", "\"34\"")).size());
        // The stored text is ["12","34"]: the quoted "34" appears in it, but the quoted "3" does
        // not, although an unquoted 3 would match inside 34.
        assertEquals(0, repository.findByFilter(new ContainsFilter("persons", "\"3\"")).size());
        // booleans are 0/1: only p1 is featured
        assertEquals(1, repository.getPromoted().size());
        assertEquals("p1", repository.getActual().get(0).getId());
    }

    @Test
    public void replaceAllKeepsOnlyTheNewPrograms() {
        ProgramRepository repository = (ProgramRepository) mDb.getRepository(Program.class);
        repository.deleteAll();
        repository.add(program("p1", "Old", false));
        repository.add(program("p2", "Old", false));

        // p1 is absent from the new list and is removed, p2 is overwritten with the new title and
        // p3 is added, which leaves two rows.
        repository.replaceAll(Arrays.asList(program("p2", "New", false), program("p3", "Third", false)));

        assertNull(repository.findById("p1"));
        assertEquals("New", repository.findById("p2").getTitle());
        assertEquals(2, repository.getAll().size());
    }

    @Test
    public void generatedKeyIsWrittenBackAndUpdatedInPlace() {
        FavoriteRepository repository = (FavoriteRepository) mDb.getRepository(Favorite.class);
        repository.deleteAll();
        Favorite favorite = new Favorite(program("p1", "Familie", false));
        // The row's generated key is written back into the entity, so favorite has a non-zero id
        // after this call.
        repository.addOrUpdate(favorite);
        Favorite other = new Favorite(program("p2", "Aspe", false));
        repository.addOrUpdate(other);
        assertNotEquals(0, favorite.getIdAsInt());
        assertNotEquals(favorite.getId(), other.getId());

        favorite.setActive(false);
        // Because the entity now carries its key, this call updates the row in place: there are
        // still two favorites, and only p2 remains active.
        repository.addOrUpdate(favorite);

        assertEquals(2, repository.findAll().size());
        List<Favorite> active = repository.findActiveWithType(Program.class);
        assertEquals(1, active.size());
        assertEquals("p2", active.get(0).getObjectId());
        repository.deleteById(other.getId());
        assertEquals(1, repository.findAll().size());
    }

    @Test
    public void addKeepsAnExistingRowAndAddOrReplaceReplacesIt() {
        ChannelRepository repository = (ChannelRepository) mDb.getRepository(Channel.class);
        repository.deleteAll();
        repository.add(new Channel(2, "vtm", "VTM"));
        // A second add with the existing id "vtm" leaves the stored row untouched, so the display
        // name is still "VTM".
        repository.add(new Channel(1, "vtm", "Other"));
        repository.add(new Channel(1, "q2", "Q2"));
        assertEquals("VTM", repository.findById("vtm").displayName);

        repository.addOrReplace(new Channel(3, "vtm", "VTM HD"));

        // q2, built with 1, is listed before vtm, which now holds the 3 from the replacement.
        assertEquals(Arrays.asList("q2", "vtm"), ids(repository.findOrdered()));
        assertEquals("VTM HD", repository.findById("vtm").displayName);
    }

    @Test
    public void manyToOneIsLoadedWhenAsked() {
        ProgramRepository programs = (ProgramRepository) mDb.getRepository(Program.class);
        EpgRepository epg = (EpgRepository) mDb.getRepository(EpgItem.class);
        programs.deleteAll();
        epg.deleteAll();
        epg.add(epgItem("e1", "vtm", 1000L, "p1"));
        // e2 has no program id, so its link is expected to resolve to null.
        epg.add(epgItem("e2", "vtm", 2000L, null));

        EpgItem item = epg.findById("e1");
        // the program is stored after the item was read: it is looked up on get()
        programs.add(program("p1", "Familie", false));

        // The program is looked up at get() time, so a row stored after the item was read is still
        // found.
        assertEquals("Familie", item.program.get().getTitle());
        assertNull(epg.findById("e2").program.get());
    }

    @Test
    public void batchJobWritesOnlyOnFlush() throws Exception {
        EpgRepository repository = (EpgRepository) mDb.getRepository(EpgItem.class);
        repository.deleteAll();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));
        // Noon on the chosen day in Brussels, as epoch milliseconds.
        long noon = format.parse("2020-01-15 12:00").getTime();
        repository.add(epgItem("old", "vtm", noon, null));
        repository.add(epgItem("other", "q2", noon, null));

        // as the EPG sync does: queue the day, delete the stored day, then flush
        BatchJob<EpgItem> job = repository.createBatchJob(1, 1, true);
        // Queued items are not written yet: the table still holds only the two earlier rows.
        job.add(Arrays.asList(epgItem("new1", "vtm", noon, null), epgItem("new2", "vtm", noon + 3600000L, null)));
        assertEquals(2, repository.findAll().size());
        // Only vtm's items for that day are deleted, so the q2 row stays and one row remains.
        repository.deleteItems("2020-01-15", "vtm");
        assertEquals(1, repository.findAll().size());
        // The flush writes new1 and new2, giving three rows, and "old" does not come back.
        job.flush();

        assertNull(repository.findById("old"));
        assertEquals(3, repository.findAll().size());
        // Both new items match the day and channel filter; new1 starts an hour before new2 and is
        // returned first.
        assertEquals("new1", repository.select().where(repository.getFilter("2020-01-15", Arrays.asList("vtm"))).first().getId());
        assertEquals(2, repository.select().limit(2).all().size());
    }

    @Test
    public void dayOfAClockChangeEndsAtTheNextBrusselsMidnight() throws Exception {
        EpgRepository repository = (EpgRepository) mDb.getRepository(EpgItem.class);
        repository.deleteAll();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));
        repository.add(epgItem("late", "vtm", format.parse("2020-03-29 23:30").getTime(), null));
        // One item sits half an hour before the end of the clock-change day, the other half an
        // hour into the next day.
        repository.add(epgItem("next", "vtm", format.parse("2020-03-30 00:30").getTime(), null));

        // 29 March 2020 lasts 23 hours in Brussels
        repository.deleteItems("2020-03-29", "vtm");

        assertEquals(Arrays.asList("next"), ids(repository.findAll()));
    }

    @Test
    public void missingColumnsAreAddedToAnOlderTable() {
        Application app = RuntimeEnvironment.getApplication();
        // A separate database, so the table created below is the only schema it has.
        BaseDatabaseManager db = DatabaseCollectionManager.getInstance().buildDatabaseManager(app, "older");
        // This Channel table has only two columns, fewer than the entity writes.
        db.getDatabase().execSQL("CREATE TABLE Channel (_id TEXT PRIMARY KEY, displayName TEXT)");
        db.getDatabase().execSQL("INSERT INTO Channel VALUES ('vtm', 'VTM')");

        ChannelRepository repository = (ChannelRepository) db.getRepository(Channel.class);
        // This insert succeeds only if the repository adds the missing columns first; the row
        // written before the change is still read back.
        repository.add(new Channel(0, "q2", "Q2"));

        assertEquals(Arrays.asList("vtm", "q2"), ids(repository.findOrdered()));
    }

    private static List<String> ids(List<? extends BaseEntity> entities) {
        List<String> ids = new ArrayList<>();
        for (BaseEntity entity : entities) {
            ids.add(entity.getId());
        }
        return ids;
    }

    /**
     * start is in epoch milliseconds; a null programId leaves the item without a program.
     */
    private static EpgItem epgItem(String id, String channel, long start, String programId) {
        EpgItem item = new EpgItem();
        item.eventId = id;
        item.channel = channel;
        item.startTime = start;
        item.program_id = programId;
        return item;
    }
}
