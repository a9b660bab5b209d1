/*
 * Forwards every analytics call to each service in a list, in list order, so several services can
 * be driven as one. All access to the list, including lazy creation by ensureInstantiated, happens
 * while mListLock is held. Because of this, add and remove from other threads wait until a running
 * broadcast finishes. The no-argument constructor leaves the list unset until first use.
 */
package co.selrania.android.serviceprovider.core.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ListAnalyticsService implements AnalyticsService {

    /**
     * Null until first use after the no-argument constructor; the list constructor stores the
     * caller's list itself, so the caller's later changes to it show up here.
     */
    private List<AnalyticsService> mList;
    private final Object mListLock = new Object();

    public ListAnalyticsService() {

    }

    public ListAnalyticsService(@NonNull List<AnalyticsService> list) {
        mList = list;
    }

    public ListAnalyticsService(@NonNull AnalyticsService... nativeAnalyticsServices) {
        // Copy into a resizable list so add() and remove() keep working
        mList = new Vector<>(Arrays.asList(nativeAnalyticsServices));
    }

    /**
     * Every caller holds mListLock, so two threads cannot both create a list and lose one's
     * additions.
     */
    private void ensureInstantiated() {
        if (mList == null) {
            mList = new Vector<>();
        }
    }

    /**
     * Duplicates are allowed, and a service added twice receives each call twice.
     */
    public void add(@NonNull AnalyticsService service) {
        synchronized (mListLock) {
            ensureInstantiated();
            mList.add(service);
        }
    }

    /**
     * Removes only the first equal entry; a service that is not in the list is ignored.
     */
    public void remove(@NonNull AnalyticsService service) {
        synchronized (mListLock) {
            ensureInstantiated();
            mList.remove(service);
        }
    }

    @Override
    public void init(@NonNull Context context) {
        synchronized (mListLock) {
            ensureInstantiated();
            // Delegates must not call add or remove on this instance from inside these calls,
            // since the same thread re-enters the lock and the list would change during iteration.
            for (AnalyticsService service : mList) {
                service.init(context);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.trackEvent(category, action);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.trackEvent(category, action, label);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.trackEvent(category, action, label, value);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, boolean nonInteractive) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.trackEvent(category, action, label, nonInteractive);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value, boolean nonInteractive) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.trackEvent(category, action, label, value, nonInteractive);
            }
        }
    }

    @Override
    public void trackScreen(@Nullable Object trackedObject, String screenName) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.trackScreen(trackedObject, screenName);
            }
        }
    }

    /**
     * Delegates receive the two-argument form with a null trackedObject, never their own
     * one-argument trackScreen.
     */
    @Override
    public void trackScreen(String screenName) {
        trackScreen(null, screenName);
    }

    @Override
    public void setDimension(int index, @NonNull String dimension) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.setDimension(index, dimension);
            }
        }
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService service : mList) {
                service.setUserId(userId);
            }
        }
    }
}
