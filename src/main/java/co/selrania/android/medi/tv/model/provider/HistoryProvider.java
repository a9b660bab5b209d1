/*
 * Records how far the user watched each article, keeping one row per object id in a local
 * repository and sending new positions to the remote history service for the logged-in account and
 * master user. The constructor injects the dependencies and then pulls the server history, so the
 * remote list overwrites matching local rows each time a provider is created. add writes locally
 * first and then sends the item. remove, removeAll and findAll work on the local repository only,
 * and remote failures are logged but not retried.
 */
package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.data.Account;
import co.selrania.android.medi.core.gigya.data.User;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.history.HistoryService;
import co.selrania.android.medi.tv.history.v2.HistoryV2ApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiAddFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiHistoryItem;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.HistoryItem;
import co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HistoryProvider extends AbstractDataProvider<HistoryItem> {

    @Inject
    HistoryService mHistoryService;
    @Inject
    HistoryItemRepository mRepository;
    @Inject
    GigyaApiManager mGigyaApiManager;

    public HistoryProvider(@NonNull Context context) {
        super(context);

        ((TvDaggerAppController) context.getApplicationContext()).getObjectGraph().inject(this);
        syncHistory();
    }

    /**
     * Only positions above 30000 are recorded; given the factor of 1000 applied to the duration in
     * seconds below, that means more than 30 seconds, and smaller positions are neither stored nor
     * sent. For videos longer than 10 seconds the position is capped: a duration of 120 caps it at
     * 110,000, so 115,000 is stored as 110,000 while 90,000 stays unchanged.
     */
    public void add(@NonNull final Article article, long position) {
        if (position > 30000) {
            HistoryItem historyItem = new HistoryItem(article, position);
            if (article.video_duration > 10) {
                // keep the stored position at least 10 seconds before the end of the video
                historyItem.position = Math.min(historyItem.position, (article.video_duration - 10) * 1000L);
            }

            // Update local
            update(historyItem);

            // Update remote
            addHistoryItem(historyItem, article);
        }
    }

    public void remove(@NonNull final Article article) {
        // Deletes local rows whose objectId equals the article id and sends nothing to the server,
        // so a later syncHistory brings the entry back if the server still lists it.
        mRepository.delete().where(new EqualsFilter("objectId", article.getId())).run();
    }

    /**
     * Reuses the id of the row with the same object id so addOrUpdate replaces that row, and an
     * article does not get a second history row.
     */
    private void update(@NonNull final HistoryItem item) {
        HistoryItem existingHistoryItem = find(item);
        if (existingHistoryItem != null) {
            item.setId(existingHistoryItem.getIdAsInt());
        }

        mRepository.addOrUpdate(item);
    }

    /**
     * Does nothing without a logged-in user, an account and a master user. Each server item is
     * converted and upserted by object id, so the server position replaces the local one even when
     * the local one is further along. Errors are logged only.
     */
    public void syncHistory() {
        Account account = mGigyaApiManager.getAccount();
        User user = mGigyaApiManager.getMasterUser();

        if (!mGigyaApiManager.isLoggedIn() || account == null || user == null) return;

        String uid = account.getId();
        String subProfile = user.id;
        String sessionToken = mGigyaApiManager.getAccessToken();

        mHistoryService.listHistoryV2(uid, subProfile, sessionToken)
                .observeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiLogging.log(getContext(), throwable, "History/List");
                    }
                }).flatMap(new Func1<HistoryV2ApiResponse, Observable<ApiHistoryItem>>() {
                    @Override
                    public Observable<ApiHistoryItem> call(HistoryV2ApiResponse historyV2ApiResponse) {
                        return Observable.from(historyV2ApiResponse.getResponse());
                    }
                }).subscribe(new Subscriber<ApiHistoryItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ServiceProvider.get(CrashLoggingService.class).logException(e);
                    }

                    @Override
                    public void onNext(ApiHistoryItem apiHistoryItem) {
                        final HistoryItem historyItem = apiHistoryItem.asHistoryItem();
                        HistoryItem existingHistoryItem = find(historyItem);
                        if (existingHistoryItem != null) {
                            historyItem.setId(existingHistoryItem.getIdAsInt());
                        }

                        mRepository.addOrUpdate(historyItem);
                    }
                });
    }

    /**
     * The request body is built before the login check. Without a logged-in user, an account or a
     * master user, the item stays local only. The response is ignored, and a failure is logged but
     * not retried.
     */
    private void addHistoryItem(@NonNull final HistoryItem item, @NonNull final Article article) {
        final ApiHistoryItem apiHistoryItem = ApiHistoryItem.from(item, article);

        if (!mGigyaApiManager.isLoggedIn() || mGigyaApiManager.getAccount() == null) return;

        final User user = mGigyaApiManager.getMasterUser();
        if (user == null) return;

        String uid = mGigyaApiManager.getAccount().getId();
        String subProfile = user.id;
        String sessionToken = mGigyaApiManager.getAccessToken();

        mHistoryService.addHistoryV2(uid, subProfile, sessionToken, apiHistoryItem)
                .observeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ApiLogging.log(getContext(), throwable, "History/Add");
                    }
                }).subscribe(new Subscriber<ApiAddFavResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ServiceProvider.get(CrashLoggingService.class).logException(e);
            }

            @Override
            public void onNext(ApiAddFavResponse apiAddFavResponse) {
                // Not required here
            }
        });
    }

    @Nullable
    private HistoryItem find(@NonNull HistoryItem item) {
        // Matches on object id alone and returns the first such row, or null if there is none.
        return mRepository.select().where(new EqualsFilter("objectId", item.getObjectId())).first();
    }

    public List<HistoryItem> findAll() {
        return mRepository.select().all();
    }

    public void removeAll() {
        mRepository.deleteAll();
    }
}
