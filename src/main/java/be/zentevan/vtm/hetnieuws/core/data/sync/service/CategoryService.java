/*
 * Downloads the menu and today-layout feeds and replaces the matching local database rows with
 * their contents. Each sync subscribes to a Retrofit Observable, writes rows through a BatchJob,
 * then posts FeedSyncCompletedEvent on the bus. The today sync also updates BreakingManager and
 * triggers the article-feed sync before it posts. A failed download is logged to the crash logging
 * service and posts no event, but a failed article sync still posts one.
 */
package be.zentevan.vtm.hetnieuws.core.data.sync.service;

import android.content.Context;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.data.breaking.BreakingManager;
import be.zentevan.vtm.hetnieuws.core.data.event.FeedSyncCompletedEvent;
import be.zentevan.vtm.hetnieuws.core.data.sync.pojo.ApiMenuResponse;
import be.zentevan.vtm.hetnieuws.core.data.sync.pojo.ApiTodayResponse;
import be.zentevan.vtm.hetnieuws.core.entity.MenuItem;
import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;
import be.zentevan.vtm.hetnieuws.core.repository.MenuItemRepository;
import be.zentevan.vtm.hetnieuws.core.repository.TodayBlockItemRepository;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor;
import co.selrania.android.orm.util.BatchJob;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import java.util.List;

import retrofit.RestAdapter;

import rx.Subscriber;

public class CategoryService {

    public final static String PRODUCTION_BASE_URL = "https://feeds.example/";

    private final NewsApiService mApiService;

    @NonNull
    private final Context mContext;

    private final MenuItemRepository mMenuItemRepository;
    private final TodayBlockItemRepository mBlockRepository;

    public CategoryService(@NonNull Context context) {

        mContext = context;

        // The endpoint comes from the server settings for the api_feeds resource, so
        // NewsApiService paths resolve against it.
        mApiService = new RestAdapter.Builder()
                .setEndpoint(ServerSettings.url(context, R.string.api_feeds))
                .build()
                .create(NewsApiService.class);

        // Both casts rely on the default database registering these repository types for the
        // entity classes.
        mMenuItemRepository = (MenuItemRepository) DatabaseManager.getDefaultDB(context)
                .getRepository(MenuItem.class);
        mBlockRepository = (TodayBlockItemRepository) DatabaseManager.getDefaultDB(context)
                .getRepository(TodayBlockItem.class);
    }


    /**
     * Runs the menu sync first, then the today sync. Each posts its own FeedSyncCompletedEvent, so
     * a listener can receive up to two.
     */
    public void syncAll() {
        syncMenuFeed();
        syncTodayBlocks();
    }


    public void syncTodayBlocks() {
        mApiService.getTodayBlock().subscribe(new Subscriber<ApiTodayResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ServiceProvider.get(CrashLoggingService.class).logException(e);
            }

            @Override
            public void onNext(ApiTodayResponse response) {


                // A null response or a null item list ends the sync quietly: stored blocks and
                // breaking news stay unchanged and no event is posted.
                if (response != null
                        && response.response != null
                        && response.response.items != null) {

                    if (response.response.items.size() > 0) {
                        // Old blocks are cleared only when at least one new block arrived. An
                        // empty list keeps the previous blocks but still updates breaking news and
                        // the articles.
                        mBlockRepository.deleteAll();

                    }
                    BatchJob<TodayBlockItem> job = new BatchJob<>(DatabaseManager.getDefaultDB(mContext),
                            mBlockRepository,
                            3,
                            response.response.items.size(),
                            true);

                    // Each block is stored once per article it contains
                    List<TodayBlockItem> items = response.response.items;
                    // Rows are expanded per article: blocks [a, b] and [c] give rows (block 0,
                    // article 0, a), (0, 1, b) and (1, 0, c). A block with a null or empty article
                    // list adds no row but still uses up its index, so later blocks keep their
                    // position from the response.
                    for (int i = 0; i < items.size(); ++i) {
                        TodayBlockItem can = items.get(i);

                        List<String> articles = can.getArticles();
                        if (articles == null) {
                            continue;
                        }

                        for (int j = 0; j < articles.size(); ++j) {
                            final String id = articles.get(j);

                            TodayBlockItem todayBlockItem = new TodayBlockItem(can);
                            todayBlockItem.setArticleId(id);
                            todayBlockItem.setBlockIndex(i);
                            todayBlockItem.setArticleIndex(j);
                            todayBlockItem.generateId();

                            job.add(todayBlockItem);
                        }
                    }
                    job.flush();

                    // Breaking news is set only after the blocks are flushed. A null value makes
                    // BreakingManager post a fresh empty Breaking.
                    BreakingManager.getInstance().setBreaking(response.breaking);
                    syncBlockArticles();
                }
            }
        });
    }


    /**
     * The blocks' articles come with the news feed: it is stored before the event is posted, so
     * the today page finds them.
     */
    private void syncBlockArticles() {
        // The changed flag passed to onNext is ignored, so the event is posted whether or not the
        // article sync found anything new.
        ApplicationController.from(mContext).getObjectGraph().get(ArticleFeedInteractor.class).syncNews().subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                BusProvider.getInstance().post(new FeedSyncCompletedEvent());
            }

            @Override
            public void onError(Throwable e) {
                // The blocks are stored all the same; their articles may come with a later sync.
                ServiceProvider.get(CrashLoggingService.class).logException(e);
                BusProvider.getInstance().post(new FeedSyncCompletedEvent());
            }

            @Override
            public void onNext(Boolean changed) {
            }
        });
    }


    public void syncMenuFeed() {

        mApiService.getMenuFeed().subscribe(new Subscriber<ApiMenuResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ServiceProvider.get(CrashLoggingService.class).logException(e);
            }

            @Override
            public void onNext(ApiMenuResponse menuResponse) {

                // Unlike the today sync, any non-null list replaces the menu, so an empty list
                // leaves the stored menu empty.
                if (menuResponse != null
                        && menuResponse.response != null
                        && menuResponse.response.items != null) {

                    BatchJob<MenuItem> job = new BatchJob<>(DatabaseManager.getDefaultDB(mContext),
                            mMenuItemRepository,
                            3,
                            menuResponse.response.items.size(),
                            true);

                    for (MenuItem item : menuResponse.response.items) {
                        job.add(item);
                    }

                    // The old menu is cleared just before the flush, after the new items are
                    // queued, so the previous rows stay in place while the reply is being queued.
                    mMenuItemRepository.deleteAll();
                    job.flush();
                    BusProvider.getInstance().post(new FeedSyncCompletedEvent());
                }

            }
        });
    }

}
