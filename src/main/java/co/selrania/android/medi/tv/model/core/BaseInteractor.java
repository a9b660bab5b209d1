/*
 * Gives interactors a shared Context and helpers that record and check per-key sync times in the
 * sync SharedPreferences from PreferencesProvider. A caller stores the current time under a key
 * with notifyUpdated after a sync. It then calls isUpToDate or isOutdated with a maximum age to
 * decide whether to sync again. getLatestUpdate and setLatestUpdate read and write any long under
 * a key in the same preferences.
 */
package co.selrania.android.medi.tv.model.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import co.selrania.android.medi.core.model.provider.PreferencesProvider;

public class BaseInteractor {

    protected Context mContext;

    public BaseInteractor(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Returns the context
     */
    public Context getContext(){
        return mContext;
    }

    protected boolean isOutdated(@NonNull String key, long time) {
        return !isUpToDate(key, time);
    }

    /**
     * True when the stored time for key is newer than now minus time; with time 3600000 and a sync
     * ten minutes ago it holds, while a key never written reads as 0 and gives false.
     */
    protected boolean isUpToDate(@NonNull String key, long time) {
        SharedPreferences prefs = PreferencesProvider.getSyncPrefs(mContext);
        long latestSync = prefs.getLong(key, 0);
        return latestSync > System.currentTimeMillis() - time;
    }

    /**
     * Stores the current time in milliseconds, which is the unit isUpToDate compares against;
     * apply writes without waiting for the disk.
     */
    protected void notifyUpdated(@NonNull String key) {
        PreferencesProvider.getSyncPrefs(mContext)
                .edit()
                .putLong(key, System.currentTimeMillis())
                .apply();
    }

    protected long getLatestUpdate(@NonNull String key, long fallback) {
        return PreferencesProvider.getSyncPrefs(mContext).getLong(key, fallback);
    }

    protected void setLatestUpdate(@NonNull String key, long value) {
        PreferencesProvider.getSyncPrefs(mContext)
                .edit()
                .putLong(key, value)
                .apply();
    }

    /**
     * Carries an item count and a latestItem value together as one result.
     */
    public static class ParseStatus {
        public int items = 0;
        public long latestItem = 0;

        public ParseStatus(int items, long latestItem) {
            this.items = items;
            this.latestItem = latestItem;
        }
    }
}
