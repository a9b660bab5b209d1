/*
 * Base class for data providers that wraps lists, cursors and factories in RxJava Observables and
 * keeps per-key timestamps in the sync preferences. The asObservable overloads drop null or empty
 * results, so subscribers get no item instead of an empty one. The cache method shares one
 * replaying Observable per type and id, so repeated calls reuse a single request.
 */
package co.selrania.android.medi.core.model.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class AbstractDataProvider<T> {

    private Context mContext;
    /**
     * Created lazily under lock; the outer key groups entries by class and the inner key is the
     * cache id.
     */
    private HashMap<Class<?>, HashMap<String, Observable<?>>> mApiCacheMap;
    /**
     * Static, so every provider instance and subclass locks on the same monitor when it touches
     * its cache.
     */
    private static final Object lock = new Object();


    public interface ObservableFactory<M> {
        Observable<M> create();
    }

    public AbstractDataProvider(@NonNull Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @NonNull
    protected Observable<List<T>> asObservable(@Nullable final List<T> list) {
        // A null or empty list completes without emitting; otherwise the list is emitted once, and
        // downstream work moves to the io scheduler.
        return Observable.just(list)
                .filter(new Func1<List<T>, Boolean>() {
                    @Override
                    public Boolean call(List<T> list) {
                        return !(list == null || list.size() == 0);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io());
    }

    @NonNull
    protected Observable<Cursor> asObservable(@Nullable final Cursor cursor) {
        return Observable.just(cursor)
                .filter(new Func1<Cursor, Boolean>() {
                    @Override
                    public Boolean call(Cursor cursor) {
                        // Empty cursors are closed here because nothing downstream will see them;
                        // a non-empty cursor is passed on, and the subscriber must close it.
                        // Unlike the list overload, no observeOn is applied.
                        boolean valid = !(cursor == null || cursor.getCount() == 0);
                        if (!valid && cursor != null) {
                            cursor.close();
                        }
                        return valid;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    protected <Type> Observable<Type> newIoObservable(@NonNull final ObservableFactory<Type> factory) {
        // The dummy item only serves to hop to the io scheduler, so factory.create runs there,
        // once per subscription.
        return Observable.just("")
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Type>>() {
                    @Override
                    public Observable<Type> call(String aVoid) {
                        return factory.create();
                    }
                });
    }

    /**
     * Wraps a API call Observable into another Observable that is cached, avoiding multiple requests
     * @param type      Type used to group the cached Observables
     * @param cacheId   Unique id for this call and its parameter, multiple calls with same id will return same data
     * @param factory   The factory to create the Observable
     */
    protected <M, Type> Observable<Type> cache(@NonNull final Class<M> type,
                                               @NonNull final String cacheId,
                                               @NonNull final ObservableFactory<Type> factory) {
        synchronized (lock) {
            if (mApiCacheMap == null) {
                mApiCacheMap = new HashMap<>();
            }
            if (!mApiCacheMap.containsKey(type) || mApiCacheMap.get(type) == null) {
                mApiCacheMap.put(type, new HashMap<String, Observable<?>>());
            }

            // The factory is used only when no entry exists; a later call with the same type and
            // id gets the stored Observable even with a different factory, and the cast below
            // assumes the same Type was used.
            if (!mApiCacheMap.get(type).containsKey(cacheId)) {
                ServiceProvider.get(LoggingService.class).log("Api", "Creating new observable for this...");
                // replay().autoConnect() subscribes to the source when the first subscriber
                // arrives and replays every item to later ones, so callers share one request.
                mApiCacheMap.get(type).put(cacheId, factory
                        .create()
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                synchronized (lock) {
                                    mApiCacheMap.get(type).remove(cacheId);
                                }
                            }
                        })
                        .replay()
                        .autoConnect());
            } else {
                ServiceProvider.get(LoggingService.class).log("Api", "Using cached observable for this...");
            }
            return (Observable<Type>) mApiCacheMap.get(type).get(cacheId);
        }
    }

    protected boolean isOutdated(@NonNull String key, long validMillis) {
        // A missing key reads as 0, so it counts as outdated; e.g. with validMillis 60000, a stamp
        // exactly 60000 ms old is also outdated because the check uses <=.
        return PreferencesProvider.getSyncPrefs(mContext).getLong(key, 0) <= System.currentTimeMillis() - validMillis;
    }

    protected void notifyUpdated(@NonNull String key) {
        // commit writes to disk on the calling thread before returning.
        PreferencesProvider.getSyncPrefs(mContext)
                .edit()
                .putLong(key, System.currentTimeMillis())
                .commit();
    }

    protected long getLatestUpdate(@NonNull String key, long defaultValue) {
        return PreferencesProvider.getSyncPrefs(mContext).getLong(key, defaultValue);
    }

    protected void setLatestUpdate(@NonNull String key, long latestUpdate) {
        // Shares its key space with isOutdated and notifyUpdated, so a value set here is also what
        // isOutdated compares against.
        PreferencesProvider.getSyncPrefs(mContext)
                .edit()
                .putLong(key, latestUpdate)
                .commit();
    }
}
