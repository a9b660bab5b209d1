/*
 * Serves program cast lists as database cursors, showing stored rows first and refreshing them
 * from the person API when the cache entry for a feed has expired. getPersonsCursor runs a
 * repository query on an IO thread and, for API requests, adds the paged download from
 * getApiProgramPersonObservable, then queries again once new rows are stored. getPerson and
 * getPersonsList turn those cursors into entities. Feed freshness is tracked in the base provider
 * under keys built from FEED_PERSONS_PROGRAM plus the program id string.
 */
package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiPersonResponse;
import co.selrania.android.medi.tv.model.api.service.PersonService;
import co.selrania.android.medi.tv.model.database.entity.Person;
import co.selrania.android.medi.tv.model.database.repository.PersonRepository;
import co.selrania.android.medi.tv.model.persons.PersonRequest;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.util.BatchJob;
import co.selrania.android.utils.StringUtils;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonProvider extends AbstractDataProvider {

	/**
	 * Prefix of the cache key; appending a null program id gives the key ending in "null", as
	 * string concatenation does.
	 */
	public static final String FEED_PERSONS_PROGRAM = "Persons.Feed.Program.";
	/**
	 * Feed lifetime: 15 × 60 × 1000 = 900000 ms, i.e. 15 minutes.
	 */
	public static final long CACHE_MILLIS = 15 * 60 * 1000;

	@Inject PersonService mPersonService;
	@Inject PersonRepository mPersonRepository;
	
	/**
	 * The application context must be a TvDaggerAppController, or the cast throws; injected fields
	 * are still null while the super constructor runs.
	 */
	public PersonProvider(@NonNull Context context) {
		super(context);
		((TvDaggerAppController) context.getApplicationContext()).getObjectGraph().inject(this);
	}

	/**
	 * Emits the stored cursor first, then, if withApi is set and the API stored at least one
	 * person, a second cursor from the same query.
	 */
	@NonNull
	public Observable<Cursor> getPersonsCursor(@NonNull final PersonRequest request) {
		return Observable.just(request).observeOn(Schedulers.io()).flatMap(new Func1<PersonRequest, Observable<Cursor>>() {
			@Override public Observable<Cursor> call(final PersonRequest request) {
				Observable<Cursor> observable = Observable.just(mPersonRepository.getItems(request));
				if (request.withApi) {
					// Program ids are sent to the API as a single comma-joined value, so one feed
					// key covers that whole set.
					String programIds = StringUtils.implode(request.programIds, ",", null, null);
					// Only a true result, meaning the last fetched page had persons, triggers the
					// re-query; false from a fresh cache or an error adds nothing.
					observable = Observable.concat(observable, getApiProgramPersonObservable(programIds, 0).filter(new Func1<Boolean, Boolean>() {
						@Override public Boolean call(Boolean aBoolean) {
							return aBoolean;
						}
					}).map(new Func1<Boolean, Cursor>() {
						@Override public Cursor call(Boolean aBoolean) {
							return mPersonRepository.getItems(request);
						}
					}));
				}
				return observable;
			}
		});
	}

	@NonNull
	public Observable<Person> getPerson(@NonNull PersonRequest request) {
		// Mutates the caller's request, so reusing it afterwards keeps the limit of one.
		request.limit = 1;
		return getPersonsCursor(request).map(new Func1<Cursor, Person>() {
			@Override public Person call(Cursor cursor) {
				return mPersonRepository.getObjectFromCursor(cursor);
			}
		});
	}

	@NonNull
	public Observable<List<Person>> getPersonsList(@NonNull final PersonRequest request) {
		return getPersonsCursor(request).map(new Func1<Cursor, List<Person>>() {
			@Override public List<Person> call(Cursor cursor) {
				return mPersonRepository.getObjectListFromCursor(cursor);
			}
		}
		);
	}

	/**
	 * Passes a null program id, so the feed key and API call use that null value.
	 */
	@Deprecated public Observable<List<Person>> getPersons() {
		return getProgramPersons(null);
	}

	/**
	 * The leading true makes the stored list emit at once, before any API result; a second list
	 * follows only on a true refresh result.
	 */
	@Deprecated public Observable<List<Person>> getProgramPersons(@Nullable final String programId) {
		return Observable.concat(
				Observable.just(true), getApiProgramPersonObservable(programId, 0)
		).filter(new Func1<Boolean, Boolean>() {
			@Override public Boolean call(Boolean aBoolean) {
				return aBoolean;
			}
		}).map(new Func1<Boolean, List<Person>>() {
			@Override public List<Person> call(Boolean aBoolean) {
				return mPersonRepository.getProgramPersons(programId);
			}
		});
	}

	/**
	 * Downloads one page at offset from, replaces and stores it, and recurses for later pages;
	 * emits a single Boolean and never an error.
	 */
	private Observable<Boolean> getApiProgramPersonObservable(@Nullable final String programId, final int from) {
		String feedUrl = FEED_PERSONS_PROGRAM + programId;
		// An unexpired feed skips the network and yields false; each recursive page call checks
		// this again.
		if (isOutdated(feedUrl, CACHE_MILLIS)) {
			return mPersonService.getPersons(programId, from).observeOn(Schedulers.io()).flatMap(new Func1<ApiPersonResponse, Observable<Boolean>>() {
				@Override public Observable<Boolean> call(ApiPersonResponse apiProgramPersonResponse) {
					final List<Person> persons = apiProgramPersonResponse.getPersons();
					// Old rows for the program are removed only on the first page, so later pages
					// add to, not replace, the earlier ones.
					if (from == 0 && !TextUtils.isEmpty(programId)) {
						mPersonRepository.delete().where(new EqualsFilter("programId", programId)).run();
					}
					// Tags each downloaded person with the requested id so repository filters by
					// programId find them.
					for (Person person : persons) {
						person.programId = programId;
					}
					if (persons.size() > 0) {
						BatchJob<Person> batchJob = mPersonRepository.createBatchJob(3, persons.size(), true);
						batchJob.add(persons);
						batchJob.flush();
					}
					// Fetch the next page of 100 while more remain, up to an offset of 1000
					if (persons.size() >= 100 && apiProgramPersonResponse.response.total > from + persons.size() && from < 1000) {
						// Example with total 250: offsets 0 and 100 return 100 each, offset 200
						// returns 50, which stops paging. Since from < 1000 is checked before
						// adding 100, offsets run up to 1000, at most 11 pages.
						return getApiProgramPersonObservable(programId, from + 100);
					} else {
						// The feed is marked updated only after the last page is stored.
						notifyUpdated(PersonProvider.FEED_PERSONS_PROGRAM + programId);
						// True depends on the last page alone; an empty final page yields false
						// even if earlier pages stored persons.
						return Observable.just(persons.size() > 0);
					}
				}
			}).onErrorReturn(new Func1<Throwable, Boolean>() {
				// Network or parsing errors are logged under the feed key and become false, so the
				// caller's stream keeps its local result.
				@Override public Boolean call(Throwable throwable) {
					ApiLogging.log(getContext(), throwable, FEED_PERSONS_PROGRAM + programId);
					return false;
				}
			});
		} else {
			return Observable.just(false);
		}
	}
}
