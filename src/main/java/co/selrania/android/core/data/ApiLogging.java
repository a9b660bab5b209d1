/*
 * Records failed API calls. HTTP errors and socket timeouts are counted as Answers custom events
 * with a status code; any other throwable goes to the logging service. The string constants are
 * the keys callers pass in, and each key names its own event.
 */
package co.selrania.android.core.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

public class ApiLogging
{
    public static final String ACTUALPROGRAMS = "Programs/Actual";
    public static final String ADDFAVORITE = "Favorites/Add";
    public static final String ADDHISTORY = "History/Add";
    public static final String ALLPROGRAMS = "Programs/All";
    public static final String CAROUSEL = "Carousel";
    public static final String EPG = "Epg";
    public static final String EXCLUSIVE = "Shortform/Exclusive";
    public static final String FIRSTFEED = "Firstfeed";
    public static final String LISTFAVORITES = "Favorites/List";
    public static final String LISTHISTORY = "History/List";
    public static final String LIVEDATA = "LiveData";
    public static final String LONGFORM = "Longform/List";
    public static final String MOSTWATCHED = "Shortform/MostWatched";
    public static final String NEWPROGRAMS = "Programs/New";
    public static final String NIEUWS = "Shortform/VtmNieuws";
    public static final String RELEASES = "Releases";
    public static final String REMOVEFAVORITE = "Favorites/Remove";
    public static final String SHORTFORM = "Shortform/List";
    public static final String SHORTFORM_IDS = "Shortform/Ids";
    public static final String VIDEODATA = "Longform/VideoData";
    public static final String VIDEOID = "Longform/VideoId";

    /**
     * A null throwable means the call succeeded, so nothing is logged.
     */
    public static void log(@NonNull Context context, @Nullable Throwable throwable, @NonNull String key)
    {
        if (throwable == null)
        {
            return;
        }

        if (throwable instanceof HttpException || throwable instanceof SocketTimeoutException)
        {
            String statusCode;

            // An HttpException gives its numeric status, so a 404 becomes "404"; a timeout has no
            // status and is recorded as "Timeout".
            if (throwable instanceof HttpException)
            {
                statusCode = String.valueOf(((HttpException) throwable).code());
            }
            else
            {
                statusCode = "Timeout";
            }

            try
            {
                // Two events are sent: "API: ALL" counts every failure together, and "API: <key>"
                // counts failures per endpoint, for example "API: Epg" with Statuscode "503".
                Answers.getInstance().logCustom(new CustomEvent("API: ALL").putCustomAttribute("Statuscode", statusCode));
                Answers.getInstance().logCustom(new CustomEvent("API: " + key).putCustomAttribute("Statuscode", statusCode));
            }
            catch (Exception e)
            {
                // If Answers itself throws, that exception is sent to crash logging instead, so
                // logging never breaks the caller.
                CrashLoggingService crashLoggingService = ServiceProvider.get(CrashLoggingService.class);
                crashLoggingService.logException(e);
            }
        }
        else
        {
            LoggingService loggingService = ServiceProvider.get(LoggingService.class);
            // Other failures, such as parse errors, are logged with the key as their tag.
            loggingService.log(1, key, throwable);
        }
    }
}
