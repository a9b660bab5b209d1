/*
 * Pulls article feeds from two ArticleApiService instances and stores them in the local database.
 * Each public sync method first checks a per-feed freshness key and emits false if that feed was
 * synced within the cache window. Otherwise it sends the API response through
 * storeArticleResponse, which writes every article in one transaction and reduces the batch to a
 * ParseStatus holding the item count and the newest changed timestamp. A final map records that
 * timestamp, may purge old rows, and emits whether newer items arrived. Several feeds keep their
 * pending Observable in a field so that repeated calls get the same instance until a result is
 * mapped.
 */
package co.selrania.android.medi.tv.model.article.interactor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;
import co.selrania.android.medi.tv.model.api.service.ArticleApiService;
import co.selrania.android.medi.tv.model.core.BaseInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.LowerThanFilter;
import co.selrania.android.utils.StringUtils;

import java.util.List;
import java.util.Vector;

import javax.inject.Inject;
import javax.inject.Named;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This class requires the following dependency:
 *
 * {@code @Inject @Named("nieuws") ArticleApiService mNieuwsArticleApiService;}
 */
public class ArticleFeedInteractor extends BaseInteractor {
	/**
	 * Preference key under which the most-watched article IDs are saved, in response order.
	 */
	public static final String KEY_MOSTWATCHED = "mworder-list";
	/**
	 * Keys ending in Latest.Item hold the newest changed timestamp in milliseconds, while the
	 * plain keys hold the time of the last sync; the program keys get a GUID appended.
	 */
	public static String ARTICLES = "Articles.Feed.All";
	public static String ARTICLES_LATEST_ITEM = "Articles.Feed.All.Latest.Item";
	private static String ARTICLES_PROGRAM = "Articles.Feed.Program.";
	private static String ARTICLES_PROGRAM_LATEST_ITEM = "Articles.Feed.Program.Latest.Item.";
	private static String ARTICLES_MOSTWATCHED = "Articles.Feed.MostWatched";
	private static String ARTICLES_MOSTWATCHED_LATEST_ITEM = "Articles.Feed.MostWatched.Latest.Item";
	private static String ARTICLES_EXCLUSIVE = "Articles.Feed.Exclusive";
	private static String ARTICLES_EXCLUSIVE_LATEST_ITEM = "Articles.Feed.Exclusive.Latest.Item";
	private static String ARTICLES_NIEUWS = "Articles.Nieuws.All";
	private static String ARTICLES_NIEUWS_LATEST_ITEM = "Articles.Nieuws.All.Latest.Item";

	/**
	 * Freshness window for every feed: 5 × 60000 = 300000 ms.
	 */
	@SuppressWarnings("PointlessArithmeticExpression")
	private static long CACHE_MILLIS_ARTICLES = DateUtils.MINUTE_IN_MILLIS * 5;

	@Inject ArticleRepository mRepository;
	@Inject BaseDatabaseManager mBaseDatabaseManager;
	@Inject ArticleApiService mArticleApiService;
	@Inject @Named("nieuws") ArticleApiService mNieuwsArticleApiService;

	/**
	 * Each field is non-null while a sync of its feed is pending, and its map step sets it back to
	 * null.
	 */
	private Observable<Boolean> mNewsArticlesObservable;
	private Observable<Boolean> mArticlesObservable;
	private Observable<Boolean> mExclusiveObservable;
	private Observable<Boolean> mMostWatchedObservable;
	/**
	 * Only syncArticles invokes this handler, and only after a sync that produced a positive
	 * latest timestamp.
	 */
	private Function1<ParseStatus, Unit> mSyncFinishedHandler;

	/**
	 * Both purges are on by default.
	 */
	private boolean mDeleteOldArticles = true;
	private boolean mDeleteOldNewsArticles = true;

	/**
	 * The cast requires the context to be a TvDaggerAppController; any other Context throws
	 * ClassCastException.
	 */
	public ArticleFeedInteractor(@NonNull Context context) {
		super(context);

		// Automatically inject dependencies into this class
		((TvDaggerAppController) context).inject(this);
	}

	public void setSyncFinishedHandler(@Nullable Function1<ParseStatus, Unit> syncFinishedHandler) {
		mSyncFinishedHandler = syncFinishedHandler;
	}

	public Observable<Boolean> syncArticles() {
		if (isUpToDate(ARTICLES, CACHE_MILLIS_ARTICLES)) {
			return Observable.just(false);
		}
		if (mArticlesObservable == null) {
			long latestItem = getLatestUpdate(ARTICLES_LATEST_ITEM, 0);
			// The stored timestamp in milliseconds becomes a seconds string (1500000 gives
			// "1500"). When nothing is stored yet, the "-4 weeks" filter is sent instead. Paging
			// starts at page 0 with 100 items per page.
			mArticlesObservable = syncShortform(latestItem > 0 ? String.valueOf(latestItem / 1000) : "-4 weeks", Article.ArticleSource.VTM_SHORTFORM, 100, 0, 0)
				.map(new Func1<ParseStatus, Boolean>() {
					@Override
					public Boolean call(ParseStatus parseStatus) {
						// An empty or timestamp-less result leaves latestItem at 0, so neither key
						// is stamped and the next call goes to the network again.
						if (parseStatus.latestItem > 0) {
							setLatestUpdate(ARTICLES_LATEST_ITEM, parseStatus.latestItem);
							setLatestUpdate(ARTICLES, System.currentTimeMillis());

							if (mDeleteOldArticles) {
								// Removes source-0 articles whose created_timestamp (seconds) is more
								// than 16 weeks behind the current time.
								LowerThanFilter lowerThan = new LowerThanFilter("created_timestamp", String.valueOf((System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS * 16) / 1000));
								EqualsFilter equalsFilter = new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_SHORTFORM));
								mRepository.delete().where(new AndFilter(lowerThan, equalsFilter)).run();
							}

							if (mSyncFinishedHandler != null) {
								mSyncFinishedHandler.invoke(parseStatus);
							}
						}
						// Clearing the field lets the next call build a fresh pipeline.
						mArticlesObservable = null;

						// Emits true only when the newest item is newer than the stored one.
						return parseStatus.latestItem > latestItem;
					}
				}).share();
		}
		return mArticlesObservable;
	}

	/**
	 * Fetches one page at offset page*limit. A full page before page 10 triggers a fetch of the
	 * next page, so pages 0 through 10 give at most 1100 items. The returned ParseStatus carries
	 * the last page's count and the highest timestamp seen on any page.
	 */
	private Observable<ParseStatus> syncShortform(final String filter, final int source, final int limit, final int page, final long timestamp) {
		return storeArticleResponse(mArticleApiService.getAllArticles(page * limit, limit, filter), source)
			.flatMap(new Func1<ParseStatus, Observable<ParseStatus>>() {
				@Override
				public Observable<ParseStatus> call(ParseStatus parseStatus) {
					// Keeps the highest timestamp from earlier pages; for example, 9000 from page
					// 0 wins over 5000 from page 1.
					if (timestamp > parseStatus.latestItem) {
						parseStatus.latestItem = timestamp;
					}

					if (parseStatus.items >= limit && page < 10) {
						return syncShortform(filter, source, limit, page + 1, parseStatus.latestItem);
					} else {
						return Observable.just(parseStatus);
					}
				}
			});
	}

	/**
	 * Works like syncArticles, but uses the qualified service, the "-1 weeks" default filter and a
	 * one-week purge window, and it invokes no handler.
	 */
	public Observable<Boolean> syncNews() {
		if (isUpToDate(ARTICLES_NIEUWS, CACHE_MILLIS_ARTICLES)) {
			return Observable.just(false);
		}
		if (mNewsArticlesObservable == null) {
			long latestItem = getLatestUpdate(ARTICLES_NIEUWS_LATEST_ITEM, 0);
			mNewsArticlesObservable = syncNews(latestItem > 0 ? String.valueOf(latestItem / 1000) : "-1 weeks", Article.ArticleSource.VTM_NIEUWS, 100, 0, 0)
				.map(new Func1<ParseStatus, Boolean>() {
					@Override
					public Boolean call(ParseStatus parseStatus) {
						if (parseStatus.latestItem > 0) {
							setLatestUpdate(ARTICLES_NIEUWS_LATEST_ITEM, parseStatus.latestItem);
							setLatestUpdate(ARTICLES_NIEUWS, System.currentTimeMillis());

							if (mDeleteOldNewsArticles) {
								// Deletes rows of this source whose created_timestamp in seconds
								// is more than one week old.
								LowerThanFilter lowerThan = new LowerThanFilter("created_timestamp", String.valueOf((System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS) / 1000));
								EqualsFilter equalsFilter = new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_NIEUWS));
								mRepository.delete().where(new AndFilter(lowerThan, equalsFilter)).run();
							}
						}
						mNewsArticlesObservable = null;

						return parseStatus.latestItem > latestItem;
					}
				}).share();
		}
		return mNewsArticlesObservable;
	}

	/**
	 * Uses the same paging rules as syncShortform, but requests from mNieuwsArticleApiService.
	 */
	private Observable<ParseStatus> syncNews(final String filter, final int source, final int limit, final int page, final long timestamp) {
		return storeArticleResponse(mNieuwsArticleApiService.getAllArticles(page * limit, limit, filter), source)
			.flatMap(new Func1<ParseStatus, Observable<ParseStatus>>() {
				@Override
				public Observable<ParseStatus> call(ParseStatus parseStatus) {
					if (timestamp > parseStatus.latestItem) {
						parseStatus.latestItem = timestamp;
					}

					if (parseStatus.items >= limit && page < 10) {
						return syncNews(filter, source, limit, page + 1, parseStatus.latestItem);
					} else {
						return Observable.just(parseStatus);
					}
				}
			});
	}

	/**
	 * No pending Observable is cached here, so every call that passes the freshness check makes a
	 * new request.
	 */
	public Observable<Boolean> syncProgramArticles(@NonNull final String programGuid) {
		final String id = ARTICLES_PROGRAM + programGuid;
		final String latestItemId = ARTICLES_PROGRAM_LATEST_ITEM + programGuid;
		if (isUpToDate(id, CACHE_MILLIS_ARTICLES)) {
			return Observable.just(false);
		}
		final long latestItem = getLatestUpdate(latestItemId, 0);

		return storeArticleResponse(mArticleApiService.getProgramArticles(programGuid), Article.ArticleSource.VTM_SHORTFORM)
			.map(new Func1<ParseStatus, Boolean>() {
				@Override
				public Boolean call(ParseStatus parseStatus) {
					if (parseStatus.latestItem > 0) {
						// Calls notifyUpdated on the feed key where the paged feeds call
						// setLatestUpdate with the current time.
						notifyUpdated(id);
						setLatestUpdate(latestItemId, parseStatus.latestItem);
					}

					return parseStatus.latestItem > latestItem;
				}
			});
	}

	public Observable<Boolean> syncMostWatched() {
		if (isUpToDate(ARTICLES_MOSTWATCHED, CACHE_MILLIS_ARTICLES)) {
			return Observable.just(false);
		}

		if (mMostWatchedObservable == null) {
			final long latestItem = getLatestUpdate(ARTICLES_MOSTWATCHED_LATEST_ITEM, 0);

			mMostWatchedObservable = storeArticleResponse(
				mArticleApiService.getMostWatchedArticles().doOnNext(new Action1<ApiResponse<ApiArticle>>() {
					@Override
					public void call(ApiResponse<ApiArticle> apiResponse) {
						if (apiResponse != null && apiResponse.response != null && apiResponse.response.items != null) {
							List<ApiArticle> items = apiResponse.response.items;
							List<String> ids = new Vector<>();
							for (ApiArticle article : items) {
								ids.add(String.valueOf(article.id));
							}
							PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
									.putString(KEY_MOSTWATCHED, StringUtils.implode(ids, ",", null, null))
									.apply();
						}
					}
				}), Article.ArticleSource.VTM_SHORTFORM)
				.map(new Func1<ParseStatus, Boolean>() {
					@Override
					public Boolean call(ParseStatus parseStatus) {
						if (parseStatus.latestItem > 0) {
							notifyUpdated(ARTICLES_MOSTWATCHED);
							setLatestUpdate(ARTICLES_MOSTWATCHED_LATEST_ITEM, parseStatus.latestItem);
						}

						mMostWatchedObservable = null;
						return parseStatus.latestItem > latestItem;
					}
				});
		}
		return mMostWatchedObservable;
	}

	public Observable<Boolean> syncExclusive() {
		if (isUpToDate(ARTICLES_EXCLUSIVE, CACHE_MILLIS_ARTICLES)) {
			return Observable.just(false);
		}

		if (mExclusiveObservable == null) {
			final long latestItem = getLatestUpdate(ARTICLES_EXCLUSIVE_LATEST_ITEM, 0);

			// Articles stored here are tagged VTM_SHORTFORM_EXCLUSIVE instead of VTM_SHORTFORM.
			mExclusiveObservable = storeArticleResponse(mArticleApiService.getExclusiveArticles(), Article.ArticleSource.VTM_SHORTFORM_EXCLUSIVE)
				.map(new Func1<ParseStatus, Boolean>() {
					@Override
					public Boolean call(ParseStatus parseStatus) {
						if (parseStatus.latestItem > 0) {
							notifyUpdated(ARTICLES_EXCLUSIVE);
							setLatestUpdate(ARTICLES_EXCLUSIVE_LATEST_ITEM, parseStatus.latestItem);
						}

						mExclusiveObservable = null;
						return parseStatus.latestItem > latestItem;
					}
				});
		}
		return mExclusiveObservable;
	}

	/**
	 * Does no freshness check and no caching, and emits true when the stored items have a positive
	 * changed timestamp.
	 */
	public Observable<Boolean> syncArticlesByIds(@NonNull String articleIds) {
		return storeArticleResponse(mArticleApiService.getArticle(articleIds), Article.ArticleSource.VTM_SHORTFORM)
			.map(new Func1<ParseStatus, Boolean>() {
				@Override
				public Boolean call(ParseStatus parseStatus) {
					return parseStatus.latestItem > 0;
				}
			});
	}

	private Observable<ParseStatus> storeArticleResponse(@NonNull final Observable<ApiResponse<ApiArticle>> observable, final int source) {
		// observeOn(Schedulers.io()) moves the database work below off the caller's thread.
		// doOnError only logs, so the error still reaches the subscriber, and a source outside the
		// three cases is not logged.
		return observable.observeOn(Schedulers.io()).doOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// Log the failure under the feed it came from
				String message = null;
				switch (source) {
					case Article.ArticleSource.VTM_SHORTFORM_EXCLUSIVE: message = "Shortform/Exclusive";
						break;
					case Article.ArticleSource.VTM_NIEUWS: message = "Shortform/VtmNieuws";
						break;
					case Article.ArticleSource.VTM_SHORTFORM: message = "Shortform/List";
						break;
				}
				if (message != null) {
					ApiLogging.log(getContext(), throwable, message);
				}
			}
		}).filter(new Func1<ApiResponse<ApiArticle>, Boolean>() {
			// A response with any null level is dropped, so the stream completes without emitting
			// and the caller's map step never runs.
			@Override
			public Boolean call(ApiResponse<ApiArticle> apiResponse) {
				return apiResponse != null && apiResponse.response != null && apiResponse.response.items != null;
			}
		}).map(new Func1<ApiResponse<ApiArticle>, List<ApiArticle>>() {
			@Override
			public List<ApiArticle> call(ApiResponse<ApiArticle> apiResponse) {
				return apiResponse.response.items;
			}
		}).map(new Func1<List<ApiArticle>, ParseStatus>() {
			@Override
			public ParseStatus call(List<ApiArticle> articles) {
				if (articles != null) {
					SQLiteDatabase database = mBaseDatabaseManager.getDatabase();
					long latestItem = 0L;
					// When no database is available, nothing is written and the result holds the
					// item count with latestItem 0.
					if (database != null) {
						// The transaction commits all rows together, and endTransaction in the
						// finally block rolls back if an exception is thrown before
						// setTransactionSuccessful.
						database.beginTransactionNonExclusive();
						try {
						for (ApiArticle result : articles) {
							Article article = result.toArticle();
							// Overwrites the source so the purge filters in syncArticles and
							// syncNews can match rows by feed.
							article.source = source;
							mRepository.addOrReplace(article);
							// changed_timestamp is in seconds, and the 1000L factor gives
							// milliseconds in long arithmetic, so 1500 becomes 1500000.
							if (article.changed_timestamp * 1000L > latestItem) {
								latestItem = article.changed_timestamp * 1000L;
							}
						}
						database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}
					}

					// The count covers every received article, whatever its timestamp, and the
					// paging check compares it with the limit.
					return new ParseStatus(articles.size(), latestItem);

				} else {
					return new ParseStatus(-1, -1);
				}
			}
		});
	}

	/**
	 * These flags are read when a sync's map step runs, so a change affects syncs whose results
	 * are mapped afterwards.
	 */
	public void setDeleteOldArticles(boolean deleteOldArticles) {
		mDeleteOldArticles = deleteOldArticles;
	}

	public void setDeleteOldNewsArticles(boolean deleteOldNewsArticle) {
		mDeleteOldNewsArticles = deleteOldNewsArticle;
	}
}
