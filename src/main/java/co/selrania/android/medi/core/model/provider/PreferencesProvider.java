/*
 * Gives static access to four separate SharedPreferences files, each opened in mode 0
 * (MODE_PRIVATE), so every caller shares one file per name.
 */
package co.selrania.android.medi.core.model.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PreferencesProvider {

    /**
     * These strings are the on-disk file names; changing one leaves data stored under the old name
     * unread.
     */
    private static final String SYNC = "v4_sync";
    private static final String ETAG = "v4_etag";
    private static final String PROGRAMS = "v4_newprograms";
    private static final String EPG_V3_ETAG = "epg_v3_etag";

    @NonNull
    public static android.content.SharedPreferences getSyncPrefs(@NonNull Context context) {
        return context.getSharedPreferences(SYNC, 0);
    }

    @NonNull
    public static SharedPreferences getEtagPrefs(@NonNull Context context) {
        return context.getSharedPreferences(ETAG, 0);
    }

    @NonNull
    public static SharedPreferences getEpgV3EtagPrefs(@NonNull Context context) {
        return context.getSharedPreferences(EPG_V3_ETAG, 0);
    }

    @NonNull
    public static SharedPreferences getNewProgramsPrefs(@NonNull Context context) {
        return context.getSharedPreferences(PROGRAMS, 0);
    }
}
