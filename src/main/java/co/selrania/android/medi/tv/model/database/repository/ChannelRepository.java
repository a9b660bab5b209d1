/*
 * Repository for Channel rows whose own query returns every channel sorted by the pos column,
 * lowest first, through the query builder of BaseRepository.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.entity.Channel;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import java.util.List;

public class ChannelRepository extends BaseRepository<Channel> {
    public ChannelRepository(@NonNull BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * No filter is applied, so the list holds all stored channels.
     */
    public List<Channel> findOrdered() {
        return select().orderBy(OrderBy.create("pos", Order.ASC)).all();
    }
}
