/*
 * Repository for CarouselItem rows that adds no queries to BaseRepository, on which it is built
 * with the given database manager.
 */
package co.selrania.android.medi.tv.model.database.repository;

import co.selrania.android.medi.tv.model.database.entity.CarouselItem;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

public class CarouselItemRepository extends BaseRepository<CarouselItem> {
    public CarouselItemRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
