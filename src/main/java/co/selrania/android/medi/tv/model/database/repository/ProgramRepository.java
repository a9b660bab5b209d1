/*
 * Reads and replaces stored programs. The read methods share one pattern: log through the
 * LoggingService from ServiceProvider, then select with optional filters and a fixed ordering,
 * returning either entity lists or a Cursor. replaceAll swaps the whole table inside one
 * transaction by marking every row, writing the new items and deleting whatever stayed marked.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.ContainsFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.List;

public class ProgramRepository extends BaseRepository<Program> {

    public ProgramRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * Get all available Programs
     *
     * @return a List of all availiable Programs
     */
    @NonNull
    public List<Program> getAll() {
        ServiceProvider.get(LoggingService.class).log(this, "Loading All Program from database");
        return select().orderBy(OrderBy.create("title", Order.ASC)).all();
    }

    @NonNull
    public Cursor search(@NonNull String query) {
        ServiceProvider.get(LoggingService.class).log(this, "Searching Programs from database");

        // The filter compares against LOWER(title), so lowercasing the query makes the match
        // ignore case; for example News becomes news and matches a title NEWS.
        query = query.toLowerCase();

        return select()
                .where(new ContainsFilter("LOWER(title)", query))
                .orderBy(OrderBy.create("title", Order.ASC))
                .cursor();
    }

    /**
     * Get all available Actual Programs
     *
     * @return a List of all availiable Programs
     */
    @NonNull
    public List<Program> getActual() {
        ServiceProvider.get(LoggingService.class).log(this, "Loading Actual Program from database");
        // Only rows whose archived column equals "0" are kept; featured programs come first, then
        // titles A to Z within each group.
        return select()
                .where(new EqualsFilter("archived", "0"))
                .orderBy(OrderBy.create("is_featured", Order.DESC), OrderBy.create("title", Order.ASC))
                .all();
    }

    /**
     * Get all available Promoted Programs
     *
     * @return a List of all availiable Programs
     */
    @NonNull
    public List<Program> getPromoted() {
        ServiceProvider.get(LoggingService.class).log(this, "Loading Actual Program from database");
        // Both conditions must hold: not archived and featured.
        return select()
                .where(new AndFilter(new EqualsFilter("archived", "0"), new EqualsFilter("is_featured", "1")))
                .orderBy(OrderBy.create("is_featured", Order.DESC), OrderBy.create("title", Order.ASC))
                .all();
    }

    public void replaceAll(@Nullable List<Program> items) {

        mDatabaseManager.getDatabase().beginTransactionNonExclusive();
        try {
            // Marking every existing row first lets the final delete remove exactly the rows the
            // loop did not write again; this relies on addOrReplace storing each item without the
            // deleted mark.
            update().set("deleted", "1").run();

            // A null list skips the loop, so the delete below empties the table.
            if(items != null) {
                for(Program Program : items) {
                    addOrReplace(Program);
                }
            }

            delete().where(new EqualsFilter("deleted", "1")).run();

            mDatabaseManager.getDatabase().setTransactionSuccessful();
        } catch (Exception e){
            // Callers see a RuntimeException whose cause is the original failure.
            throw new RuntimeException(e);
        } finally {
            // Runs on both paths. If any step threw, setTransactionSuccessful was never reached, so
            // every step is rolled back and the exception is passed on to the caller.
            mDatabaseManager.getDatabase().endTransaction();
        }
    }

}
