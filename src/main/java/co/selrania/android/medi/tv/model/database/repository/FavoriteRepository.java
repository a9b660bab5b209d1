/*
 * Reads Favorite rows. findActiveWithType returns those with active = 1 whose objectClass equals
 * the simple name of the given class, the same form ArticleRepository binds for Program.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;

import java.util.List;

public class FavoriteRepository extends BaseRepository<Favorite> {
    public FavoriteRepository(@NonNull BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    @NonNull
    public List<Favorite> findActiveWithType(Class clazz) {
        return select().where(new AndFilter(new EqualsFilter("objectClass", clazz.getSimpleName()), new EqualsFilter("active", "1"))).all();
    }
}
