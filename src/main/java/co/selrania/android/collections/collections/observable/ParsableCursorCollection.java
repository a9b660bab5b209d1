/*
 * Presents the rows of an Android Cursor as an observable list of parsed items: each row is read
 * into an entity by the repository, turned into an item by the parser, and cached by position. A
 * DataSetObserver on the cursor clears the cache, refreshes the stored row count and sends a Reset
 * change event whenever the cursor's data changes or the cursor is swapped. Adding and removing
 * are rejected, because the rows come only from the cursor. A nested cache manager bounds the
 * cache, sizing it from the visible-child counts that views report.
 */
package co.selrania.android.collections.collections.observable;

import android.database.Cursor;
import android.database.DataSetObserver;

import co.selrania.android.collections.bindable.adapters.IParseProxy;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

import java.util.List;
import java.util.WeakHashMap;

public class ParsableCursorCollection<T extends BaseEntity, U> extends ObservableCollection<U>
{
    private IParseProxy<T, U> mParser;
    protected ICursorCacheManager<U> mCacheManager;
    protected int mCursorRowsCount;
    protected final BaseRepository<T> mRepository;
    protected Cursor mCursor;
    /**
     * Runs on every cursor change: the cache is cleared and the count re-read before listeners get
     * the Reset event, so listeners that re-query size and items see the new data.
     */
    protected final DataSetObserver mCursorDataSetObserver = new DataSetObserver()
    {
        @Override public void onChanged()
        {
            reInitCacheCursorRowCount();
            // dispatch data set changed event
            CollectionChangedEventArg arg = new CollectionChangedEventArg(
                    CollectionChangedEventArg.Action.Reset,
                    (List) null);
            notifyCollectionChanged(arg);

        }
    };

    public ParsableCursorCollection(BaseRepository<T> repository, IParseProxy<T, U> parser)
    {
        this(repository, null, parser);
    }

    public ParsableCursorCollection(BaseRepository<T> repository, Cursor cursor, IParseProxy<T, U> parser)
    {
        mParser = parser;
        mRepository = repository;
        mCursor = cursor;
        // The cache manager must exist before onChanged runs below, because
        // reInitCacheCursorRowCount clears it.
        mCacheManager = new DefaultCursorCacheManager<U>();

        if (cursor != null)
        {
            mCursor.registerDataSetObserver(mCursorDataSetObserver);
            // Called directly so the row count starts at the cursor's count rather than 0, and
            // listeners get an initial Reset.
            mCursorDataSetObserver.onChanged();
        }
    }

    public void setCursor(Cursor newCursor)
    {
        // Passing the cursor already held does nothing: no re-registration and no Reset event.
        if (mCursor == newCursor)
        {
            return;
        }

        if (mCursor != null)
        {
            mCursor.unregisterDataSetObserver(mCursorDataSetObserver);
        }

        mCursor = newCursor;

        if (mCursor != null)
        {
            mCursor.registerDataSetObserver(mCursorDataSetObserver);
        }

        // Fires even when the new cursor is null, which sets the size to 0 and resets listeners.
        mCursorDataSetObserver.onChanged();
    }

    public Cursor getCursor()
    {
        return mCursor;
    }

    /**
     * Returns null while there is no cursor; otherwise a cached item, or a newly parsed one that
     * is then cached under its index.
     */
    @Override public U getItem(int index)
    {
        if (mCursor == null)
        {
            return null;
        }

        U item = mCacheManager.get(index);

        if (item == null)
        {
            // The repository reads whatever row the cursor is on, so the cursor must be moved
            // before createEntity is called.
            mCursor.moveToPosition(index);
            item = mParser.onParse(index, createEntity());
            mCacheManager.put(index, item);
        }

        return item;
    }

    /**
     * This is the count stored at the last change notification, not a live cursor call.
     */
    public int size()
    {
        return mCursorRowsCount;
    }

    public void requery()
    {
        if (mCursor != null)
        {
            // Cursor.requery notifies registered DataSetObservers, so the cache reset and Reset
            // event happen through the observer.
            mCursor.requery();
        }
        else
        {
            // With no cursor there is nothing to notify the observer, so it is called directly to
            // still send a Reset.
            mCursorDataSetObserver.onChanged();
        }
    }

    protected void reInitCacheCursorRowCount()
    {
        mCacheManager.clear();

        mCursorRowsCount = mCursor == null ? 0 : mCursor.getCount();
    }

    protected T createEntity()
    {
        return mRepository.getObjectFromCursor(mCursor);
    }

    /**
     * Unregisters the observer and closes the cursor when the collection is collected; any
     * exception is swallowed so super.finalize still runs.
     */
    @Override protected void finalize() throws Throwable
    {
        try
        {
            mCursorRowsCount = 0;
            if (mCursor != null)
            {
                mCursor.unregisterDataSetObserver(mCursorDataSetObserver);

                if (!mCursor.isClosed())
                {
                    mCursor.close();
                }

                mCursor = null;
            }
        }
        catch (Exception e)
        {
            // do nothing
        }
        finally
        {
            super.finalize();
        }
    }

    @Override public void setVisibleChildrenCount(Object originator, int visibleChildCount)
    {
        mCacheManager.hintCacheSize(originator, visibleChildCount);
    }

    @Override public void onLoad(int position)
    {
    }

    @Override public U remove(int index)
    {
        throw new RuntimeException("Can't remove items from a cursorCollection");
    }

    @Override public boolean isNull()
    {
        return false;
    }

    @Override public void add(U item, int index)
    {
        throw new RuntimeException("Can't add items to a cursorCollection");
    }


    public interface ICursorCacheManager<ElType>
    {
        void clear();

        void put(Integer index, ElType child);

        ElType get(int index);

        int getSize();

        void hintCacheSize(Object originator, int visibleChildCount);
    }

    /**
     * Keeps parsed items by row index and sizes the cache from visible-child hints. The default
     * constructor gives a capacity of 30; the other constructor ignores a minSize of 0 or less and
     * an extra of 1.0 or less, so (50, 1.5) gives 75 and (0, 1.0) gives 30 × 2 = 60.
     */
    public static class DefaultCursorCacheManager<U> implements ICursorCacheManager<U>
    {
        private CacheModelHashMap<Integer, U> mCache;
        /**
         * Weak keys let a view that stops reporting fall out of the hint total once it is garbage
         * collected.
         */
        private WeakHashMap<Object, Integer> cachingOriginators = new WeakHashMap<Object,
                Integer>();
        private int mMinSize = 30;
        private float mExtra = 2f;

        public DefaultCursorCacheManager()
        {
            mCache = new CacheModelHashMap<Integer, U>(mMinSize);
        }

        public DefaultCursorCacheManager(int minSize, float extra)
        {
            mMinSize = minSize <= 0 ? mMinSize : minSize;
            mExtra = extra > 1.0 ? extra : mExtra;
            mCache = new CacheModelHashMap<Integer, U>((int) (mMinSize * mExtra));
        }

        @Override public void clear()
        {
            mCache.clear();
        }

        @Override public void put(Integer index, U child)
        {
            mCache.put(index, child);
        }

        @Override public U get(int index)
        {
            return mCache.get(index);
        }

        @Override public int getSize()
        {
            return mCache.size();
        }

        @Override public void hintCacheSize(Object originator, int visibleChildCount)
        {
            // Each originator keeps only its latest hint, and all hints are summed: hints of 10
            // and 25 give 35, times 2 gives 70; a single hint of 10 is raised to 30, giving 60.
            cachingOriginators.put(originator, visibleChildCount);

            int size = 0;

            for (Integer hintedSize : cachingOriginators.values())
            {
                size += hintedSize;
            }

            size = size < mMinSize ? mMinSize : size;

            mCache.reSize((int) (size * mExtra));
        }
    }

}
