/*
 * Records and queries how often and how recently entities are used, keyed by entity class simple
 * name, entity id and an optional user id. incrementHitCount posts a read-modify-write to a
 * private background looper, using getEntry to find the row and UsageRepository to save it. The
 * query methods run synchronously on the caller's thread and return objectIds ordered by hitCount
 * or by timestamp. An empty or null userId drops the user condition, so those calls then cover
 * rows of every user.
 */
package co.selrania.android.medi.tv.model.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.database.entity.UsageEntry;
import co.selrania.android.medi.tv.model.database.repository.UsageRepository;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.query.BuilderQuery;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class UsageService
{

    @NonNull
    private final Context mContext;
    /**
     * Each increment is posted to this instance's own background thread, which runs them one at a
     * time, so two increments for the same entity can't both read the same old count.
     */
    private final Handler mBgHandler;

    @Inject
    UsageRepository mUsageRepository;





    public UsageService( @NonNull final Context context )
    {
        // The application context is kept and cast to TvDaggerAppController, so the app's
        // Application must be that type or construction fails with ClassCastException.
        mContext = context.getApplicationContext();

        ((TvDaggerAppController) mContext).inject( this );

        final HandlerThread bgThread = new HandlerThread( "BgThread" );
        bgThread.start();

        mBgHandler = new Handler( bgThread.getLooper() );
    }


    public void incrementHitCount( @NonNull final BaseEntity entity )
    {
        incrementHitCount( entity, null );
    }


    /**
     * Queues the read of the current row and the write together on the background thread, so a
     * read right after this returns may still see the old count and timestamp.
     */
    public void incrementHitCount( @NonNull final BaseEntity entity, @Nullable final String userId )
    {
        // The timestamp is taken at call time, so it records when the hit happened, not when the
        // queued task ran.
        final long timestamp = System.currentTimeMillis();
        mBgHandler.post( new Runnable()
        {
            @Override
            public void run()
            {
                // This runs on the background thread. With a null userId it can match a row saved
                // for any user, and that row then gets the increment.
                UsageEntry usageEntry = getEntry( entity, userId );
                if( usageEntry == null )
                {
                    usageEntry = new UsageEntry();
                    // The entry is stored by simple name so it matches the objectClass filters
                    // used by the query methods.
                    usageEntry.objectClass = entity.getClass().getSimpleName();
                    usageEntry.objectId = entity.getId();
                    usageEntry.userId = userId;
                }

                usageEntry.timestamp = timestamp;
                // An existing row with hitCount 4 is written back with 5 and the new timestamp; a
                // new row gets its initial count plus one.
                usageEntry.hitCount = usageEntry.hitCount + 1;

                mUsageRepository.addOrUpdate( usageEntry );
            }
        } );
    }


    @NonNull
    public List<String> getPopularItemIds( @NonNull final Class<? extends BaseEntity> entityClass )
    {
        // Passing -1 means no limit, since only positive limits are applied.
        return getPopularItemIds( entityClass, null, -1 );
    }


    @NonNull
    public List<String> getPopularItemIds( @NonNull final Class<? extends BaseEntity> entityClass, @Nullable final String userId, final int limit )
    {
        final IFilter classNameEqualsFilter = new EqualsFilter( "objectClass", entityClass.getSimpleName() );

        IFilter filter;
        // Only a non-empty userId adds the user condition. Otherwise every user's rows for this
        // class match, so an objectId recorded for several users appears once per row.
        if( TextUtils.isEmpty( userId ) )
        {
            filter = null;
        }
        else
        {
            final IFilter userFilter = new EqualsFilter( "userId", userId );
            final AndFilter andFilter = new AndFilter( classNameEqualsFilter, userFilter );
            filter = andFilter;
        }

        if( filter == null )
        {
            filter = classNameEqualsFilter;
        }

        final BuilderQuery<UsageEntry> queryBuilder = mUsageRepository.select();
        queryBuilder.where( filter );
        queryBuilder.orderBy( OrderBy.create( "hitCount", Order.DESC ) );
        // Zero or negative limits leave the query unbounded; a limit of 10 returns at most the 10
        // highest counts.
        if( limit > 0 )
        {
            queryBuilder.limit( limit );
        }

        final List<UsageEntry> usageEntries = queryBuilder.all();

        final List<String> ids = new ArrayList<>();
        for( final UsageEntry usageEntry : usageEntries )
        {
            ids.add( usageEntry.objectId );
        }

        return ids;
    }


    @NonNull
    public List<String> getRecentItems( @NonNull final Class<? extends BaseEntity> entityClass )
    {
        return getRecentItems( entityClass, null, -1 );
    }


    @NonNull
    public List<String> getRecentItems( @NonNull final Class<? extends BaseEntity> entityClass, @Nullable final String userId, final int limit )
    {
        final IFilter classNameEqualsFilter = new EqualsFilter( "objectClass", entityClass.getSimpleName() );

        IFilter filter;
        if( TextUtils.isEmpty( userId ) )
        {
            filter = null;
        }
        else
        {
            final IFilter userFilter = new EqualsFilter( "userId", userId );
            final AndFilter andFilter = new AndFilter( classNameEqualsFilter, userFilter );
            filter = andFilter;
        }

        if( filter == null )
        {
            filter = classNameEqualsFilter;
        }

        final BuilderQuery<UsageEntry> queryBuilder = mUsageRepository.select();
        queryBuilder.where( filter );
        // This uses the same filtering as getPopularItemIds but puts the newest timestamp first,
        // so the most recently hit items lead the list.
        queryBuilder.orderBy( OrderBy.create( "timestamp", Order.DESC ) );
        if( limit > 0 )
        {
            queryBuilder.limit( limit );
        }

        final List<UsageEntry> usageEntries = queryBuilder.all();

        final List<String> ids = new ArrayList<>();
        for( final UsageEntry usageEntry : usageEntries )
        {
            ids.add( usageEntry.objectId );
        }

        return ids;
    }


    @Nullable
    public UsageEntry getEntry( @NonNull final BaseEntity entity )
    {
        return getEntry( entity, null );
    }


    @Nullable
    public UsageEntry getEntry( @NonNull final BaseEntity entity, @Nullable final String userId )
    {
        final IFilter classNameEqualsFilter = new EqualsFilter( "objectClass", entity.getClass().getSimpleName() );
        final IFilter entityIdEqualsFilter = new EqualsFilter( "objectId", entity.getId() );

        IFilter filter;
        // Class and id always apply. A non-empty userId narrows the match to that user's row,
        // while an empty one leaves first() to return whichever matching row the query yields.
        if( TextUtils.isEmpty( userId ) )
        {
            filter = null;
        }
        else
        {
            final IFilter userFilter = new EqualsFilter( "userId", userId );
            final AndFilter andFilter = new AndFilter( classNameEqualsFilter, entityIdEqualsFilter, userFilter );
            filter = andFilter;
        }

        if( filter == null )
        {
            final AndFilter andFilter = new AndFilter( classNameEqualsFilter, entityIdEqualsFilter );
            filter = andFilter;
        }

        final BuilderQuery<UsageEntry> queryBuilder = mUsageRepository.select();
        queryBuilder.where( filter );

        // Returns null when no row matches, which incrementHitCount takes as the cue to create a
        // new entry.
        return queryBuilder.first();
    }


}
