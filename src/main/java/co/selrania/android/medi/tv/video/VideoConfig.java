/*
 * Process-wide static video settings; every field except USE_ADSLOADER starts null until other
 * code assigns it.
 */
package co.selrania.android.medi.tv.video;

import android.net.Uri;

public class VideoConfig {
    public static Uri LOGIN_URI_VOD;
    public static String MAIN_BRAND_KEY;
    public static String MAIN_BRAND_NAME;
    public static String VOD_APP_ID;
    public static String MEDIALAAN_API_KEY;
    public static boolean USE_ADSLOADER = true;
}
