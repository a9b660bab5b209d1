package co.selrania.android.core.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * The base URLs of the APIs are string settings (res/values/settings.xml) that point at the server
 * stand-in on this machine. The system property {@link #PROPERTY}, when set, takes the place of
 * every one of them at run time, so tests can start the server on a free port.
 */
public final class ServerSettings {

    public static final String PROPERTY = "server.url";

    private ServerSettings() {
    }

    /**
     * The base URL that the setting holds, or the one that the system property names.
     */
    @NonNull
    public static String url(@NonNull Context context, @StringRes int setting) {
        String override = System.getProperty(PROPERTY);
        return override != null ? override : context.getString(setting);
    }
}
