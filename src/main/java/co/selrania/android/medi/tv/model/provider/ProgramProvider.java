/*
 * Serves program lists by reading the local program repository and refreshing it from the
 * paginated programs API when the shared all-programs timestamp is older than five minutes. Each
 * list method first emits the stored rows, read on an I/O thread. It then reads the repository
 * again after getObservableFromApi has replaced its contents, and delivers both results on the
 * main thread. The refresh also links stored articles to programs and informs an optional
 * callback. A separate flow keeps one published set of new programs in preferences with a seen
 * flag, and two lookups share an in-memory memo map.
 */
package co.selrania.android.medi.tv.model.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.core.data.ApiLogging;
import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.core.model.provider.AbstractDataProvider;
import co.selrania.android.medi.core.model.provider.PreferencesProvider;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.medi.tv.model.api.pojo.ApiProgram;
import co.selrania.android.medi.tv.model.api.pojo.ApiProgramPublications;
import co.selrania.android.medi.tv.model.api.pojo.ProgramsList;
import co.selrania.android.medi.tv.model.api.service.ProgramsService;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.query.filter.ContainsFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.query.filter.OrFilter;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProgramProvider extends AbstractDataProvider<Program> {
  /**
   * Staleness key shared by every list query and by the API refresh; notifyUpdated on it after a
   * successful download makes the others serve local data only.
   */
  private static String NAME_ALLPROGRAMS = "AllPrograms";
  private static String NAME_NEWPROGRAMS = "NewPrograms";

  /**
   * 5 * 60 * 1000 = 300000 ms, five minutes; the new-programs window below is 1800000 ms, thirty
   * minutes.
   */
  private static long CACHE_MILLIS_PROGRAMS = 5 * 60 * 1000;
  private static long CACHE_MILLIS_NEWPROGRAMS = 30 * 60 * 1000;

  @Inject
  ProgramRepository mProgramRepository;
  @Inject
  BaseDatabaseManager mBaseDatabaseManager;
  @Inject
  ArticleRepository mArticleRepository;
  @Inject
  ProgramsService mProgramService;

  /**
   * Told about each freshly downloaded program set; null turns the notification off.
   */
  @Nullable
  private NewProgramsCallback mNewProgramsCallback;

  /**
   * Memo keyed by series id, shared by findCachedProgramById and findByNameOrSeriesId; only
   * non-null results are stored.
   */
  HashMap<String, Program> mProgramHashMap = new HashMap<>();

  public ProgramProvider(@NonNull Context context) {
    super(context);

    // Enable dependency injection
    ((TvDaggerAppController)context.getApplicationContext()).inject(this);
  }

  public void setNewProgramsCallback(@Nullable NewProgramsCallback newProgramsCallback) {
    this.mNewProgramsCallback = newProgramsCallback;
  }

  @NonNull
  public Observable<List<Program>> getPromotedPrograms() {
    // Determine if the current data set is out of date
    if (!isOutdated(NAME_ALLPROGRAMS, CACHE_MILLIS_PROGRAMS)) {
      // Within the five-minute window only the stored promoted programs are read, on an I/O
      // thread, and emitted once.
      return newIoObservable(new ObservableFactory<List<Program>>() {
        @Override
        public Observable<List<Program>> create() {
          return asObservable(mProgramRepository.getPromoted());
        }
      }).observeOn(AndroidSchedulers.mainThread());
    }

    // Serve a mix of the stale data AND the new data from an async api request.
    return Observable.concat(
        newIoObservable(new ObservableFactory<List<Program>>() {
          @Override
          public Observable<List<Program>> create() {
            return asObservable(mProgramRepository.getPromoted());
          }
        }),
        getObservableFromApi(null).map(new Func1<List<Program>, List<Program>>() {
          @Override
          public List<Program> call(List<Program> programs) {
            // The downloaded list is ignored and the repository is queried again, because
            // getObservableFromApi has already replaced the stored programs in its doOnNext before
            // this map runs; if the API fails, the error is swallowed upstream and only the stale
            // list is emitted.
            return mProgramRepository.getPromoted();
          }
        })
    ).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Get programs that are online at the moment.
   */
  @NonNull
  public Observable<List<Program>> getActualPrograms() {
    Observable<List<Program>> localProgramObservable = newIoObservable(new ObservableFactory<List<Program>>() {
      @Override
      public Observable<List<Program>> create() {
        return asObservable(mProgramRepository.getActual()).observeOn(AndroidSchedulers.mainThread());
      }
    });

    if (!isOutdated(NAME_ALLPROGRAMS, CACHE_MILLIS_PROGRAMS)) {
      return localProgramObservable;
    }

    // Refresh and combine results
    return Observable.concat(
        localProgramObservable,
        getObservableFromApi(null).map(new Func1<List<Program>, List<Program>>() {
          @Override
          public List<Program> call(List<Program> programs) {
            // Reads again after the refresh; distinctUntilChanged below drops this second list
            // when List.equals reports it equal to the first.
            return mProgramRepository.getActual();
          }
        }))
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Get all programs that are currently available
   */
  @NonNull
  public Observable<List<Program>> getAllPrograms() {
    return getAllPrograms(null);
  }

  /**
   * Get all programs that are currently available (with a specific set of fields of interest)
   */
  @NonNull
  public Observable<List<Program>> getAllPrograms(@Nullable String fields) {
    Observable<List<Program>> localDataObservable = newIoObservable(new ObservableFactory<List<Program>>() {
      @Override
      public Observable<List<Program>> create() {
        return asObservable(mProgramRepository.getAll());
      }
    });

    if (!isOutdated(NAME_ALLPROGRAMS, CACHE_MILLIS_PROGRAMS)) {
      return localDataObservable.observeOn(AndroidSchedulers.mainThread());
    }

    // Refresh and combine results
    return Observable.concat(
        localDataObservable,
        getObservableFromApi(fields).map(new Func1<List<Program>, List<Program>>() {
          @Override
          public List<Program> call(List<Program> programs) {
            // fields only shapes the API request; what is emitted is the full stored list read
            // after the refresh.
            return mProgramRepository.getAll();
          }
        }))
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Fetches the published new-program lists, picks the one whose nid equals a fixed id, and
   * records it in the new-programs preferences as unseen unless it is already tracked. Returns at
   * once when the thirty-minute window has not passed; errors are logged and swallowed.
   */
  public void syncNewPrograms() {
    // Determine if the current data set is out of date
    if (!isOutdated(NAME_NEWPROGRAMS, CACHE_MILLIS_NEWPROGRAMS)) {
      return;
    }

    // See what are the latest new programs
    mProgramService.getNewProgramIds()
        .<ApiProgramPublications.ProgramList>map(new Func1<ApiProgramPublications, ApiProgramPublications.ProgramList>() {
          @Override
          public ApiProgramPublications.ProgramList call(ApiProgramPublications apiProgramPublications) {
            // Simple error handling
            if (apiProgramPublications.response == null) {
              // Returning null emits a null item rather than an error, and onNext below ignores
              // it.
              return null;
            }

            if (apiProgramPublications.response.program_lists == null || apiProgramPublications.response.program_lists.size() == 0) {
              return null;
            }

            // Find the specific program list for new programs
            for (ApiProgramPublications.ProgramList programList : apiProgramPublications.response.program_lists) {
              if (TextUtils.equals(programList.nid, "142474")) {
                return programList;
              }
            }
            return null;
          }
        })
        .onErrorResumeNext(new Func1<Throwable, Observable<? extends ApiProgramPublications.ProgramList>>() {
          @Override
          public Observable<? extends ApiProgramPublications.ProgramList> call(Throwable throwable) {
            ApiLogging.log(getContext(), throwable, "Programs/New");
            // Request and parsing errors are logged under Programs/New and end the stream without
            // reaching onError.
            return Observable.empty();
          }
        })
        .subscribe(new Subscriber<ApiProgramPublications.ProgramList>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(ApiProgramPublications.ProgramList programList) {
            if (programList == null) {
              return;
            }

            // The preference key is the JSON text of the comma-joined ids and the title; ids a and
            // b with title T give {"key":"a,b","title":"T"}, so a change to the ids, their order
            // or the title yields a new key.
            JSONObject jsonObject = new JSONObject();
            try {
              jsonObject.put("key", TextUtils.join(",", programList.programs));
              jsonObject.put("title", programList.title);
            } catch (JSONException e) {
              // ignore
            }
            String key = jsonObject.toString();

            // Determine if this new set is already being tracked.
            SharedPreferences sharedPreferences = PreferencesProvider.getNewProgramsPrefs(getContext());
            // A new key wipes every tracked set, including its seen flag, and stores the new one
            // as false, meaning unseen; a known key keeps its current flag.
            if (!sharedPreferences.contains(key)) {
              // Replace all current set(s) to avoid newly detected changes & erase historical values
              sharedPreferences.edit()
                  .clear()
                  .putBoolean(key, false)
                  .apply();
            }

          }
        });
  }

  /**
   * True as soon as any stored set still has the false, unseen flag; an empty preference file
   * gives false.
   */
  public boolean hasNewPrograms() {
    SharedPreferences sharedPreferences = PreferencesProvider.getNewProgramsPrefs(getContext());
    Map<String, ?> all = sharedPreferences.getAll();
    if (all == null) {
      return false;
    }

    for (String key : all.keySet()) {
      if (!sharedPreferences.getBoolean(key, false)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sets every unseen flag to true, each with its own apply; sets already seen are left as they
   * are.
   */
  public void markNewProgramsSeen() {
    SharedPreferences sharedPreferences = PreferencesProvider.getNewProgramsPrefs(getContext());
    Map<String, ?> all = sharedPreferences.getAll();
    if (all == null) {
      return;
    }

    for (String key : all.keySet()) {
      if (!sharedPreferences.getBoolean(key, false)) {
        sharedPreferences.edit().putBoolean(key, true).apply();
      }
    }
  }

  /**
   * Builds the list for the first unseen set met while iterating the preference map, whose order
   * is not defined when several sets are stored. The result is empty when none is unseen or the
   * key is not valid JSON. Ids are resolved on the subscribing thread, since no scheduler is set,
   * and ids with no stored program are dropped.
   */
  @NonNull
  public Observable<ProgramsList> getNewPrograms() {
    final SharedPreferences sharedPreferences = PreferencesProvider.getNewProgramsPrefs(getContext());
    Map<String, ?> all = sharedPreferences.getAll();
    if (all == null) {
      return Observable.empty();
    }

    for (String key : all.keySet()) {
      // Skip any set that is fully seen.
      if (sharedPreferences.getBoolean(key, false)) {
        continue;
      }
      // Resolve the items to program objects
      String[] programIds;
      final String title;
      try {
        JSONObject jsonObject = new JSONObject(key);
        // Reverses the key built in syncNewPrograms: {"key":"a,b","title":"T"} gives ids a and b
        // and title T.
        programIds = jsonObject.getString("key").split(",");
        title = jsonObject.getString("title");
      } catch (JSONException e) {
        return Observable.empty();
      }

      return Observable.from(programIds)
          .map(new Func1<String, Program>() {
            @Override
            public Program call(String s) {
              return mProgramRepository.findById(s);
            }
          })
          .filter(new Func1<Program, Boolean>() {
            @Override
            public Boolean call(Program program) {
              return program != null;
            }
          })
          .toList()
          .map(new Func1<List<Program>, ProgramsList>() {
            @Override
            public ProgramsList call(List<Program> programs) {
              // The title comes from the key, so the list keeps the published title even when some
              // ids resolve to nothing.
              ProgramsList programsList = new ProgramsList();
              programsList.programs = programs;
              programsList.title = title;
              return programsList;
            }
          });
    }
    return Observable.empty();
  }

  /**
   * Search programs in the database.
   */
  @NonNull
  public Observable<Cursor> search(@NonNull final String query) {
    Observable<Cursor> localDataObservable = newIoObservable(new ObservableFactory<Cursor>() {
      @Override
      public Observable<Cursor> create() {
        return asObservable(mProgramRepository.search(query));
      }
    });

    if (!isOutdated(NAME_ALLPROGRAMS, CACHE_MILLIS_PROGRAMS)) {
      return localDataObservable.observeOn(AndroidSchedulers.mainThread());
    }

    // Refresh and combine results
    return Observable.concat(
        localDataObservable,
        getObservableFromApi(null).map(new Func1<List<Program>, Cursor>() {
          @Override
          public Cursor call(List<Program> programs) {
            // Runs the same query again after the refresh has replaced stored programs, so a
            // second cursor follows the first; there is no distinctUntilChanged here.
            return mProgramRepository.search(query);
          }
        }))
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * API Requests
   */

  /**
   * Request programs from the api (if data is outdated).
   *
   * @param page - pageIndex
   */
  private Observable<ApiResponse<ApiProgram>> requestApiPrograms(final int page, @Nullable String includeFields) {
    // Emits a single null item within the window; getObservableFromApi turns it into a null page
    // that its flattening step skips.
    boolean isOutdated = isOutdated(NAME_ALLPROGRAMS, CACHE_MILLIS_PROGRAMS);
    if (!isOutdated) {
      return Observable.just(null);
    }

    // Each page has its own key for the inherited cache helper, for example programs_2 for the
    // third page.
    String prefix = "programs_" + page;

    final String finalFields = includeFields == null ? null : includeFields;
    return cache(ApiProgram.class, prefix, new ObservableFactory<ApiResponse<ApiProgram>>() {
      @Override
      public Observable<ApiResponse<ApiProgram>> create() {
        // The offset is page * 100, so page 2 starts at item 200.
        return mProgramService
            .getAllPrograms(page * 100, finalFields)
            .flatMap(new Func1<ApiResponse<ApiProgram>, Observable<ApiResponse<ApiProgram>>>() {
              @Override
              public Observable<ApiResponse<ApiProgram>> call(final ApiResponse<ApiProgram> apiProgramApiResponse) {
                // Request next pagination
                if (apiProgramApiResponse != null && apiProgramApiResponse.response != null && apiProgramApiResponse.response.items != null && apiProgramApiResponse.response.items.size() >= 100 && page < 10) {
                  // A page with 100 or more items emits itself and merges in the next page,
                  // recursively; page < 10 limits this to eleven requests, pages 0 to 10. For 250
                  // programs, pages 0 and 1 return 100 each and recurse, and page 2 returns 50 and
                  // stops, giving three responses.
                  return Observable.just(apiProgramApiResponse).mergeWith(requestApiPrograms(page + 1, finalFields));
                }
                // A short or empty page ends the chain by emitting only this response, which may
                // be null.
                return Observable.defer(new Func0<Observable<ApiResponse<ApiProgram>>>() {
                  @Override
                  public Observable<ApiResponse<ApiProgram>> call() {
                    return Observable.just(apiProgramApiResponse);
                  }
                });
              }
            });
      }
    });
  }

  /**
   * Load programs from the api by means of multiple paginated requests.
   */
  @NonNull
  private Observable<List<Program>> getObservableFromApi(@Nullable String includeFields) {
    // Within the window, emits one null item instead of calling the API.
    if (!isOutdated(NAME_ALLPROGRAMS, CACHE_MILLIS_PROGRAMS)) {
      return Observable.just(null);
    }

    // Get a future when the requests come back.
    return requestApiPrograms(0, includeFields)
        .observeOn(Schedulers.io())
        .map(new Func1<ApiResponse<ApiProgram>, List<Program>>() {
          @Override
          public List<Program> call(@Nullable ApiResponse<ApiProgram> jsonProgramApiResponse) {
            // Each page is converted separately after observeOn(Schedulers.io()) above, so the
            // conversion and article updates run on an I/O thread.
            ServiceProvider.get(LoggingService.class).log(this, "Loading Program from api");
            // Simple error handling
            if (jsonProgramApiResponse == null || jsonProgramApiResponse.response == null || jsonProgramApiResponse.response.items == null || jsonProgramApiResponse.response.items.size() == 0) {
              // A missing or empty page yields null; the flattening step below skips nulls.
              return null;
            }
            ServiceProvider.get(LoggingService.class).log("call: Fetch Programs Current thread: " + Thread.currentThread().getName());
            List<ApiProgram> programs = jsonProgramApiResponse.response.items;
            List<Program> programList = new Vector<>(programs.size());
            for (ApiProgram program : programs) {
              Program p = program.toProgram();

              // Related articles that contain this title
              List<IFilter> filters = new ArrayList<>();
              // Each title in vtm_watch_program adds an equality filter on the articles'
              // parentSeriesName.
              if (p.vtm_watch_program != null && p.vtm_watch_program.length != 0) {
                for (String parentTitle : p.vtm_watch_program) {
                  filters.add(new EqualsFilter("parentSeriesName", parentTitle));
                }
              }
              // The same but by ID
              if (!TextUtils.isEmpty(p.parentSeriesOid)) {
                // parentSeriesOid holds comma-separated ids; for ",5,,9," split gives "", "5", ""
                // and "9", and skipping the empties leaves filters for 5 and 9.
                for (String parentSeriesOid : p.parentSeriesOid.split(",")) {
                  if (!TextUtils.isEmpty(parentSeriesOid)) {
                    filters.add(new EqualsFilter("parentSeriesOID", parentSeriesOid));
                  }
                }
              }

              // The filters are OR-ed, so one update sets program_id on every article matching any
              // title or id; a program with neither updates nothing.
              if (filters.size() > 0) {
                mArticleRepository.update()
                    .set("program_id", p.getId())
                    .where(new OrFilter(filters.toArray(new IFilter[filters.size()])))
                    .run();
              }

              programList.add(p);
            }
            return programList;
          }
        })
        .toList()
        .flatMap(new Func1<List<List<Program>>, Observable<List<Program>>>() {
          @Override
          public Observable<List<Program>> call(List<List<Program>> lists) {
            // toList waits until every page has been converted; this then concatenates the pages
            // into one list, skipping null pages.
            List<Program> allPrograms = new ArrayList<>();
            if (lists != null) {
              for (List<Program> programs : lists) {
                if (programs != null) {
                  allPrograms.addAll(programs);
                }
              }
            }

            // Make the programs known ASAP
            if (mNewProgramsCallback != null) {
              // The callback runs on the I/O thread before the repository is replaced, so the
              // stored programs are not yet current when it runs.
              mNewProgramsCallback.onNewProgramSet(allPrograms);
            }
            return Observable.just(allPrograms);
          }
        })
        .doOnNext(new Action1<List<Program>>() {
          @Override
          public void call(@Nullable List<Program> programs) {
            // Everything around articles has been handled.
            // Replace all the old values with the current ones.
            mProgramRepository.replaceAll(programs);
            // replaceAll swaps the whole stored set, then notifyUpdated restarts the five-minute
            // window for every query sharing this key; both run only after a successful download.
            notifyUpdated(NAME_ALLPROGRAMS);
          }
        })
        .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<Program>>>() {
          @Override
          public Observable<? extends List<Program>> call(Throwable throwable) {
            ApiLogging.log(getContext(), throwable, "Programs/All");
            // Errors are logged under Programs/All and turned into an empty stream, so the concat
            // callers emit only their stale list.
            return Observable.empty();
          }
        });
  }


  /**
   * Extra operations around programs.
   */

  @Nullable
  public Program findCachedProgramById(@NonNull String seriesOID) {
    // Serves from the memo first; a null result from select is not stored, so an unknown id
    // queries the repository on each call.
    if (mProgramHashMap.containsKey(seriesOID)) {
      return mProgramHashMap.get(seriesOID);
    }

    // Fetch it from the repository
    Program program = mProgramRepository.select(seriesOID);
    if (program != null) {
      mProgramHashMap.put(seriesOID, program);
    }
    return program;
  }

  /**
   * Resolve program by its name or series id.
   */
  @Nullable
  public Program findByNameOrSeriesId(@Nullable String programName, @Nullable String seriesId) {
    // The memo is checked before the null test; HashMap accepts a null key, so this lookup does
    // not throw.
    if (mProgramHashMap.containsKey(seriesId)) {
      return mProgramHashMap.get(seriesId);
    }

    if (seriesId == null) {
      return null;
    }

    // Fetch it from the repository
    Program program = mProgramRepository.select()
        .where(new ContainsFilter("parentSeriesOid", "," + seriesId + ","))
        .first();

    // Fall back to old seriesID
    if (program == null) {
      // The first query looks in parentSeriesOid for the id wrapped in commas, for example ",12,",
      // to match one whole entry of a comma-separated list; only when that finds nothing does this
      // query try the bare id.
      program = mProgramRepository.select()
          .where(new ContainsFilter("parentSeriesOid", seriesId))
          .first();
    }

    // Stored under the series id in the same map that findCachedProgramById uses, so either method
    // can return the other's entries.
    if (program != null) {
      mProgramHashMap.put(seriesId, program);
    }
    return program;
  }


  /**
   * Receives the full list converted from a successful API download, before it is written to the
   * repository.
   */
  public interface NewProgramsCallback {
    void onNewProgramSet(List<Program> newPrograms);
  }
}
