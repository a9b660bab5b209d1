/*
 * Supplies carousel items as an RxJava stream backed by a local database cache. get first emits
 * the stored rows, ordered by weight. When the cache entry named Carousel is older than five
 * minutes, it then fetches items from the carousel service, replaces the stored rows and emits the
 * database contents a second time. Cache age is checked and recorded through isOutdated and
 * notifyUpdated on the base class.
 */
package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiCarouselItem;
import co.selrania.android.medi.tv.model.api.service.CarouselService;
import co.selrania.android.medi.tv.model.database.entity.CarouselItem;
import co.selrania.android.medi.tv.model.database.repository.CarouselItemRepository;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.List;
import java.util.Vector;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CarouselProvider extends AbstractDataProvider<CarouselItem> {

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, the freshness window passed to isOutdated.
     */
    private static long CACHE_MILLIS_CAROUSEL = 5 * 60 * 1000;
    private static String NAME = "Carousel";

    /**
     * Package-private rather than private, so the adapter in the same package can assign this
     * field directly.
     */
    @NonNull
    @Inject
    CarouselItemRepository mCarouselItemRepository;

    @NonNull
    @Inject
    CarouselService mCarouselService;

    @Nullable
    private final String mPlatform;

    @SuppressWarnings("UnusedDeclaration")
    public CarouselProvider(@NonNull final Context context) {
        this(context, null);
    }

    /**
     * Injection casts the application context to TvDaggerAppController, so any other application
     * class fails here. The platform is stored before injection and later sent unchanged, possibly
     * null, to the carousel service.
     */
    public CarouselProvider(@NonNull final Context context, @Nullable final String platform) {
        super(context);

        this.mPlatform = platform;

        ((TvDaggerAppController) context.getApplicationContext()).getObjectGraph().inject(this);
    }

    @NonNull
    public Observable<List<CarouselItem>> get() {
        Observable<List<CarouselItem>> observable = newIoObservable(new ObservableFactory<List<CarouselItem>>() {
            @Override
            public Observable<List<CarouselItem>> create() {
                return asObservable(getFromDatabase())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        });

        // While the cache is fresh, only the database stream is returned and no network call is
        // made.
        if (!isOutdated(NAME, CACHE_MILLIS_CAROUSEL)) {
            return observable;
        }

        // concat subscribes to the API stream only after the database stream completes, so
        // subscribers see the cached rows first. The list returned by the API is discarded and the
        // database is read again, so the second emission shows the rows written in doOnNext.
        return Observable.concat(observable, getObservableFromApi()
                .map(new Func1<List<CarouselItem>, List<CarouselItem>>() {
                    @Override
                    public List<CarouselItem> call(final List<CarouselItem> carouselItems) {
                        return getFromDatabase();
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private List<CarouselItem> getFromDatabase() {
        ServiceProvider.get(LoggingService.class).log(this, "Loading carousel from database");

        // Rows are sorted by the weight column in ascending order, so lower weights come first.
        return mCarouselItemRepository.select().orderBy(OrderBy.create("weight", Order.ASC)).all();
    }

    @NonNull
    private Observable<List<CarouselItem>> getObservableFromApi() {
        return mCarouselService.getCarouselItems(mPlatform)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error is logged here and still passed downstream, so the stream
                        // returned by get ends with it after the cached rows.
                        ApiLogging.log(getContext(), throwable, "Carousel");
                    }
                })
                .map(new Func1<ApiResponse<ApiCarouselItem>, List<CarouselItem>>() {
                    @Override
                    @Nullable
                    public List<CarouselItem> call(@Nullable final ApiResponse<ApiCarouselItem> response) {
                        ServiceProvider.get(LoggingService.class).log(this, "Loading carousel from api");

                        // A missing or empty item list maps to null instead of an empty list,
                        // which doOnNext treats as nothing to store.
                        if (response == null || response.response == null || response.response.items == null || response.response.items.size() == 0) {
                            return null;
                        }

                        List<ApiCarouselItem> items = response.response.items;
                        List<CarouselItem> carouselItems = new Vector<CarouselItem>(items.size());

                        for (ApiCarouselItem item : items) {
                            carouselItems.add(item.toCarouselItem());
                        }

                        return carouselItems;
                    }
                })
                .doOnNext(new Action1<List<CarouselItem>>() {
                    @Override
                    public void call(@Nullable final List<CarouselItem> carouselItems) {
                        // On null the existing rows stay in place, yet notifyUpdated still runs
                        // below for this name.
                        if (carouselItems != null) {
                            // The old rows are deleted before the new ones are added, so the
                            // stored set is replaced rather than merged.
                            mCarouselItemRepository.deleteAll();

                            for (final CarouselItem carouselItem : carouselItems) {
                                mCarouselItemRepository.add(carouselItem);
                            }
                        }

                        notifyUpdated(NAME);
                    }
                });
    }
}
