/*
 * Repository for ExtraAppSpec rows, built on a database manager and otherwise relying entirely on
 * BaseRepository.
 */
package co.selrania.android.medi.tv.releases;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

public class ExtraAppSpecRepository extends BaseRepository<ExtraAppSpec>
{
    public ExtraAppSpecRepository( final BaseDatabaseManager db )
    {
        super( db );
    }
}
