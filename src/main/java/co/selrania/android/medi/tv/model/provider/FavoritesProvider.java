/*
 * Keeps the user's favorites in a local repository and mirrors them to a remote favorites service
 * for the logged-in account and its master user. Local changes go through update, which merges
 * with an existing row by object class and id, stores the result and, when asked, pushes it with
 * syncFavorite. A push marks the row synced or unsynced, and a removal the server answers deletes
 * the row. getFavoritesObservable pulls the server list, re-pushes unsynced local Program
 * favorites, settles conflicts by timestamp and stores the remaining server items without pushing
 * them back. Removed favorites stay stored as inactive rows until then, so findAllOfType,
 * findAllIdsOfType and isFavorited skip inactive rows.
 */
package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.data.Account;
import co.selrania.android.medi.core.gigya.data.User;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiAddFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiDeleteFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiFavorite;
import co.selrania.android.medi.tv.model.api.service.FavoriteService;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.FavoriteRepository;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FavoritesProvider extends AbstractDataProvider<Favorite> {

    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000); observableFindAllOfType passes it to
     * isOutdated to decide whether a server pull follows the local list.
     */
    private static final long CACHE_MILLIS_FAVORITES = 60 * 60 * 1000;

    /**
     * Key under which the favorites update time is reset, checked and notified.
     */
    public static final String NAME_FAVORITES = "Favorites.API";

    @Inject
    FavoriteRepository mFavoriteRepository;

    @Inject
    FavoriteService mFavoriteService;

    @Inject
    GigyaApiManager mGigyaApiManager;

    /**
     * Injection has to finish before the startup push below, which reads mFavoriteRepository. The
     * push sends every row stored with synced = 0 through syncFavorite, so changes that earlier
     * failed to reach the server are retried each time a provider is created.
     */
    public FavoritesProvider(@NonNull Context context) {
        super(context);
        ((TvDaggerAppController) context.getApplicationContext()).getObjectGraph().inject(this);

        // Push favorites that were not synced with the server yet
        Observable.just("")
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Favorite>>() {
                    @Override
                    public Observable<Favorite> call(String s) {
                        // This query runs on the io scheduler because observeOn comes before this
                        // flatMap, which keeps the database read off the caller's thread.
                        return Observable.from(mFavoriteRepository.select()
                                .where(new EqualsFilter("synced", "0"))
                                .all());
                    }
                }).subscribe(new Action1<Favorite>() {
                    @Override
                    public void call(Favorite favorite) {
                        syncFavorite(favorite);
                    }
                });
    }

    /**
     * Stores the entity as an active favorite and pushes it to the server when a user is logged
     * in.
     */
    public void add(@NonNull BaseEntity entity) {
        update(new Favorite(entity), true);
    }

    /**
     * Marks the favorite instead of deleting it: the row is kept as inactive and a remove request
     * is sent. The row is deleted only when the server answers, and it is flagged unsynced if the
     * request fails.
     */
    public void remove(@NonNull BaseEntity entity) {
        Favorite favorite = new Favorite(entity);
        favorite.setActive(false);
        update(favorite, true);
    }

    /**
     * Clears the local table only; nothing is sent to the server.
     */
    public void removeAll() {
        mFavoriteRepository.deleteAll();
    }

    /**
     * Reuses the id of the stored row with the same object class and id, so addOrUpdate overwrites
     * that row instead of adding a duplicate. It also stamps the row with the current time, so
     * later merges see it as the newest change; a new favorite keeps whatever timestamp it already
     * has. Invalid favorites are dropped before any push or write. Pass sync = false for data that
     * came from the server, so it is not sent straight back.
     */
    private void update(@NonNull final Favorite favorite, boolean sync) {
        Favorite existingFav = find(favorite);
        if (existingFav != null) {
            favorite.setId(existingFav.getIdAsInt());
            favorite.setTimestamp(System.currentTimeMillis());
        }
        if (isInvalid(favorite)) return;
        if (sync) syncFavorite(favorite);
        mFavoriteRepository.addOrUpdate(favorite);
    }

    /**
     * A favorite needs both an object class and an object id to be stored, looked up or pushed; a
     * null or empty string in either fails it.
     */
    private boolean isInvalid(@NonNull Favorite favorite) {
        return TextUtils.isEmpty(favorite.getObjectClass()) || TextUtils.isEmpty(favorite.getObjectId());
    }

    /**
     * Forces a pull from the server by resetting the update time to 0 first. The emitted list is
     * ignored because the pipeline stores it itself, and errors go to crash logging.
     */
    public void syncFavorites() {

        setLatestUpdate(NAME_FAVORITES, 0);
        getFavoritesObservable().subscribe(new Subscriber<List<Favorite>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ServiceProvider.get(CrashLoggingService.class).logException(e);
            }

            @Override
            public void onNext(List<Favorite> favorites) {
                // No actions required
            }
        });
    }

    /**
     * Returns an empty observable, which completes at once, when no user is logged in or the
     * account or master user is missing.
     */
    private Observable<List<Favorite>> getFavoritesObservable() {
        if (mGigyaApiManager.isLoggedIn()) {
            final Account account = mGigyaApiManager.getAccount();
            final User user = mGigyaApiManager.getMasterUser();
            if (account != null && user != null) {
                final String uid = account.getId();
                final String subProfile = user.id;
                final String sessionToken = mGigyaApiManager.getAccessToken();

                // Integer division groups the clock into 10-second buckets, and the bucket number
                // becomes the cache key. For example, 12,345 ms and 19,999 ms both give 1, while
                // 20,000 ms gives 2.
                final long timeWindow = System.currentTimeMillis() / 10000L;

                Observable<List<Favorite>> apiFavoritesObservable = cache(Favorite.class, "" + timeWindow, new ObservableFactory<List<Favorite>>() {
                    @Override
                    public Observable<List<Favorite>> create() {
                        return mFavoriteService.listFavorites(uid, subProfile, sessionToken)
                                .observeOn(Schedulers.io())
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ApiLogging.log(getContext(), throwable, "Favorites/List");
                                    }
                                })
                                .filter(new Func1<ApiFavResponse, Boolean>() {
                                    // Used only for its side effect and always returns true: it
                                    // reconciles local Program favorites with the server list
                                    // before the server items themselves are handled.
                                    @Override
                                    public Boolean call(ApiFavResponse apiFavResponse) {
                                        List<ApiFavorite> favorites = apiFavResponse.response;
                                        // Only active Program favorites take part in this
                                        // recovery, because findAllOfType skips inactive rows and
                                        // other classes.
                                        List<Favorite> programs = findAllOfType(Program.class);

                                        // Keep only the local programs which are not stored on the server
                                        for (int i = programs.size() - 1; i >= 0; i--) {
                                            // Walking the list backwards lets remove(i) drop an
                                            // entry without shifting the entries still to be
                                            // visited.
                                            Favorite favorite = programs.get(i);
                                            boolean found = false;

                                            if (favorite.isActive()) {
                                                for (ApiFavorite apiFavorite : favorites) {
                                                    if (TextUtils.equals(apiFavorite.asset_id, favorite.getObjectId())) {
                                                        found = true;
                                                        break;
                                                    }
                                                }

                                                if (found) {
                                                    // A local favorite whose object id matches a server
                                                    // asset_id is already on the server and needs no
                                                    // recovery.
                                                    programs.remove(i);
                                                }
                                            }
                                        }

                                        // Recover not synced programs
                                        for (Favorite program : programs) {
                                            // Example: take local favorites A, which is on the
                                            // server, and B, which is not and has synced false.
                                            // Only B is left in the list, and it is pushed again
                                            // through update; if B had been marked synced, it
                                            // would be left alone.
                                            if (!program.isSynced()) {
                                                update(program, true);
                                            }
                                        }

                                        return true;
                                    }
                                })
                                .flatMap(new Func1<ApiFavResponse, Observable<ApiFavorite>>() {
                                    @Override
                                    public Observable<ApiFavorite> call(ApiFavResponse favResponse) {
                                        return Observable.from(favResponse.response);
                                    }
                                })
                                .map(new Func1<ApiFavorite, Favorite>() {
                                    @Override
                                    public Favorite call(ApiFavorite apiFavorite) {
                                        return apiFavorite.asFavorite();
                                    }
                                })
                                .filter(new Func1<Favorite, Boolean>() {
                                    // Decides which server items to store. Unknown items are kept
                                    // and items already active locally are skipped. If the local
                                    // inactive row is newer, the user removed the favorite after
                                    // adding it, so the removal is pushed again and the server
                                    // item is dropped. Example: local timestamp 500 against server
                                    // 400 re-pushes the removal, while local 300 against server
                                    // 400 keeps the server item and the favorite comes back.
                                    @Override
                                    public Boolean call(Favorite favorite) {
                                        if (isInvalid(favorite)) return false;

                                        final Favorite existingFavorite = find(favorite);
                                        if (existingFavorite == null) return true;

                                        if (existingFavorite.isActive()) {
                                            return false;
                                        } else if (existingFavorite.getTimestamp() > favorite.getTimestamp()) {
                                            update(existingFavorite, true);
                                            return false;
                                        }

                                        return true;
                                    }
                                }).toList()
                                .map(new Func1<List<Favorite>, List<Favorite>>() {
                                    @Override
                                    public List<Favorite> call(List<Favorite> favorites) {
                                        // Runs once per pull, because toList emits a single list
                                        // only when the server stream completes. The kept items
                                        // are then stored with sync = false so they are not pushed
                                        // back.
                                        notifyUpdated(NAME_FAVORITES);

                                        if (favorites != null) {
                                            for (Favorite favorite : favorites) {
                                                update(favorite, false);
                                            }
                                        }
                                        return favorites;
                                    }
                                });
                    }
                });

                return apiFavoritesObservable;
            } else {
                return Observable.empty();
            }

        } else {
            return Observable.empty();
        }
    }

    /**
     * Needs a logged-in user with both an account and a master user; otherwise it returns without
     * sending anything or changing the synced flag.
     */
    private void syncFavorite(@NonNull final Favorite favorite) {

        if (!mGigyaApiManager.isLoggedIn() || mGigyaApiManager.getAccount() == null ||
                mGigyaApiManager.getMasterUser() == null) {
            return;
        }

        final String uid = mGigyaApiManager.getAccount().getId();
        final String subProfile = mGigyaApiManager.getMasterUser().id;
        final String sessionToken = mGigyaApiManager.getAccessToken();

        final ApiFavorite apiFavorite = ApiFavorite.from(favorite);

        // Active favorites are added on the server, and inactive ones are removed by type and
        // asset id.
        if (favorite.isActive()) {
            mFavoriteService.addFavorite(uid, subProfile, sessionToken, apiFavorite)
                    .observeOn(Schedulers.io())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ApiLogging.log(getContext(), throwable, "Favorites/Add");
                        }
                    })
                    .subscribe(new Subscriber<ApiAddFavResponse>() {
                        @Override
                        public void onCompleted() {
                            // Success marks the row synced, so the startup query for synced = 0 no
                            // longer picks it up.
                            favorite.setSynced(true);
                            mFavoriteRepository.update(favorite);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ServiceProvider.get(CrashLoggingService.class).logException(e);
                            // Failure stores the row as unsynced, so the constructor's startup
                            // push retries it.
                            favorite.setSynced(false);
                            mFavoriteRepository.update(favorite);
                        }

                        @Override
                        public void onNext(ApiAddFavResponse apiAddFavResponse) {
                            // Not required here
                        }
                    });
        } else {
            mFavoriteService.removeFavorite(uid, subProfile, apiFavorite.type, apiFavorite.asset_id, sessionToken)
                    .observeOn(Schedulers.io())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ApiLogging.log(getContext(), throwable, "Favorites/Remove");
                        }
                    })
                    .subscribe(new Subscriber<ApiDeleteFavResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ServiceProvider.get(CrashLoggingService.class).logException(e);
                            // A failed removal keeps the inactive row, flagged unsynced so the
                            // startup push can send it again.
                            favorite.setSynced(false);
                            mFavoriteRepository.update(favorite);
                        }

                        @Override
                        public void onNext(ApiDeleteFavResponse apiDeleteFavResponse) {
                            // The server answered the removal, so the inactive row kept until now
                            // is deleted by its id.
                            mFavoriteRepository.deleteById(favorite.getId());
                        }
                    });
        }
    }

    @Nullable
    private Favorite find(@NonNull Favorite favorite) {
        // Invalid favorites have no key to match and yield null. Otherwise the first row with the
        // same object class and object id is returned, or null if there is none.
        if (isInvalid(favorite)) return null;
        return mFavoriteRepository.select().where(new AndFilter(
                new EqualsFilter("objectClass", favorite.getObjectClass()),
                new EqualsFilter("objectId", favorite.getObjectId())
        )).first();
    }

    /**
     * Emits the stored active favorites of the type first. If the favorites data is older than one
     * hour, it then pulls from the server and reads the repository again, so a subscriber can
     * receive two lists. With no logged-in user the second part is empty and only the local list
     * arrives.
     */
    public <T extends BaseEntity> Observable<List<Favorite>> observableFindAllOfType(final Class<T> clazz) {
        Observable<List<Favorite>> allFavoritesObservable = newIoObservable(new ObservableFactory<List<Favorite>>() {
            @Override
            public Observable<List<Favorite>> create() {
                return asObservable(mFavoriteRepository.findActiveWithType(clazz));
            }
        });

        if (isOutdated(NAME_FAVORITES, CACHE_MILLIS_FAVORITES)) {
            return Observable.concat(allFavoritesObservable, getFavoritesObservable().map(new Func1<List<Favorite>, List<Favorite>>() {
                @Override
                public List<Favorite> call(List<Favorite> favorites) {
                    return mFavoriteRepository.findActiveWithType(clazz);
                }
            }));
        } else {
            return allFavoritesObservable;
        }
    }

    /**
     * Scans every stored favorite and compares its stored class name with the simple name of
     * clazz, so Program.class matches "Program". Inactive rows that are waiting for removal are
     * skipped.
     */
    public <T extends BaseEntity> List<Favorite> findAllOfType(final Class<T> clazz) {
        ArrayList<Favorite> list = new ArrayList<>();
        for (Favorite favorite : mFavoriteRepository.findAll()) {
            if (favorite.isActive() && favorite.getObjectClass().equals(clazz.getSimpleName())) {
                list.add(favorite);
            }
        }
        return list;
    }

    /**
     * Uses the same scan and filter as findAllOfType but returns only the object ids.
     */
    public <T extends BaseEntity> List<String> findAllIdsOfType(final Class<T> clazz) {
        ArrayList<String> list = new ArrayList<>();
        for (Favorite favorite : mFavoriteRepository.findAll()) {
            if (favorite.isActive() && favorite.getObjectClass().equals(clazz.getSimpleName())) {
                list.add(favorite.getObjectId());
            }
        }
        return list;
    }

    /**
     * An inactive row, which is a removal still waiting for the server, counts as not favorited.
     */
    public boolean isFavorited(@Nullable BaseEntity entity) {
        if (entity == null) return false;
        Favorite favorite = find(new Favorite(entity));
        return favorite != null && favorite.isActive();
    }
}
