/*
 * Provides playlist cursors, showing the stored playlists and, once the 15-minute cache has
 * expired, replacing them from the playlist API. getApiPlaylistObservable downloads every
 * playlist, rewrites the playlist table, links each playlist to the articles already stored,
 * fetches the missing articles through ArticleProvider, and finally queries the repository again.
 * Cursors are delivered on the Android main thread while database work runs on IO schedulers. The
 * feed key NAME_PLAYLIST ties freshness checks to notifyUpdated.
 */
package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiPlaylistResponse;
import co.selrania.android.medi.tv.model.api.service.PlaylistsService;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Playlist;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.database.repository.PlaylistRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlaylistProvider extends AbstractDataProvider<Playlist> {

	@Inject PlaylistsService mService;
	@Inject PlaylistRepository mRepository;
	@Inject ArticleRepository mArticleRepository;
	@Inject ArticleProvider mArticleProvider;

	public static final String NAME_PLAYLIST = "Playlist.Feed";
	/**
	 * 15 × 60 × 1000 = 900000 ms.
	 */
	public static final long CACHE_MILLIS_PLAYLIST = 15 * 60 * 1000;

	/**
	 * Needs a TvDaggerAppController application context for the field injection to succeed.
	 */
	public PlaylistProvider(@NonNull Context context) {
		super(context);
		((TvDaggerAppController) context.getApplicationContext()).getObjectGraph().inject(this);
	}
	
	/**
	 * The stored cursor is emitted first; the API cursor follows only when the feed is outdated.
	 * API errors are not caught here and reach the subscriber.
	 */
	@NonNull
	public Observable<Cursor> getPlaylistObservable(final int limit) {
		if (!isOutdated(NAME_PLAYLIST, CACHE_MILLIS_PLAYLIST)) {
			return getPlaylistCursorObservable(limit);
		} else {
			return Observable.concat(getPlaylistCursorObservable(limit), getApiPlaylistObservable(limit));
		}
	}
	
	/**
	 * The repository query runs through the base class's IO observable and is observed on the main
	 * thread.
	 */
	@NonNull
	private Observable<Cursor> getPlaylistCursorObservable(final int limit) {
		return newIoObservable(new ObservableFactory<Cursor>() {
			@NonNull @Override
			public Observable<Cursor> create() {
				return asObservable(mRepository.getPlaylistCursor(limit));
			}
		}).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * An empty API response still deletes all stored playlists and then emits one cursor through
	 * the empty-ids branch below.
	 */
	private Observable<Cursor> getApiPlaylistObservable(final int limit) {
		return mService.getAllPlaylists().observeOn(Schedulers.io()).flatMap(new Func1<ApiPlaylistResponse, Observable<ApiPlaylistResponse.ApiPlaylist>>() { // Response -> Items
			@Override public Observable<ApiPlaylistResponse.ApiPlaylist> call(ApiPlaylistResponse apiPlaylistResponse) {
				return Observable.from(apiPlaylistResponse.getItems());
			}
		}).map(new Func1<ApiPlaylistResponse.ApiPlaylist, Playlist>() { // Item -> Playlist
			@Override public Playlist call(ApiPlaylistResponse.ApiPlaylist apiPlaylist) {
				return apiPlaylist.asPlaylist();
			}
		}).toList().flatMap(new Func1<List<Playlist>, Observable<Playlist>>() { // Replace all in repository
			@Override public Observable<Playlist> call(List<Playlist> playlists) {
				// Full replacement: playlists missing from the response are removed.
				mRepository.deleteAll();
				// The feed is marked fresh before the inserts and article loading, so a later
				// failure still counts as updated.
				notifyUpdated(NAME_PLAYLIST);
				for (Playlist playlist : playlists) {
					mRepository.addOrUpdate(playlist);
				}
				return Observable.from(playlists);
			}
		}).map(new Func1<Playlist, List<String>>() { // Link articles, keep ids of articles not yet stored
			@Override public List<String> call(Playlist playlist) {
				// A mutable copy, since Arrays.asList cannot shrink; after linking, the ids left
				// are articles not yet in the database.
				List<String> ids = new ArrayList<>(Arrays.asList(playlist.articleIds));
				mRepository.linkArticles(playlist);
				List<Article> articles = playlist.getPlaylist();
				if (articles != null) {
					for (Article article : articles) {
						// Removes one occurrence per stored article; ids shared by playlists can
						// repeat, e.g. A [a1,a2] and B [a2,a3] with a1 stored give "a2,a2,a3".
						ids.remove(article.getId());
					}
				}
				return ids;
			}
		}).toList().flatMap(new Func1<List<List<String>>, Observable<List<String>>>() {
			@Override public Observable<List<String>> call(List<List<String>> lists) {
				List<String> ids = new ArrayList<>();
				for (List<String> subIds : lists) {
					ids.addAll(subIds);
				}
				return Observable.just(ids);
			}
		}).flatMap(new Func1<List<String>, Observable<String>>() {
			@Override public Observable<String> call(List<String> ids) {
				return Observable.just(TextUtils.join(",", ids));
			}
		}).flatMap(new Func1<String, Observable<List<Article>>>() {
			@Override public Observable<List<Article>> call(String articleIds) {
				// No missing articles means no article request; an empty list is emitted so the
				// final query still runs.
				if (TextUtils.isEmpty(articleIds)) {
					return Observable.just((List<Article>) new ArrayList<Article>()).observeOn(AndroidSchedulers.mainThread());
				} else {
					return mArticleProvider.getCursor(ArticleProvider.ListType.IDS, 0, articleIds).map(new Func1<Cursor, List<Article>>() {
						@Override public List<Article> call(Cursor cursor) {
							return mArticleRepository.getObjectListFromCursor(cursor);
						}
					});
				}
			}
		}).observeOn(Schedulers.io()).map(new Func1<List<Article>, Cursor>() { // Get Cursor
			// The article list is ignored; this step only waits until missing articles are loaded,
			// then re-reads playlists with the limit.
			@Override public Cursor call(List<Article> articles) {
				return mRepository.getPlaylistCursor(limit);
			}
		}).observeOn(AndroidSchedulers.mainThread());
	}
}
