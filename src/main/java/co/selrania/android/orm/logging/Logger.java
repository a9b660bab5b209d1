package co.selrania.android.orm.logging;

import android.support.annotation.NonNull;

/**
 * Receives the ORM's messages and the exceptions it catches on writes.
 */
public interface Logger {
    void onLogMessage(@NonNull String message);

    void onLogThrowable(@NonNull Throwable throwable);
}
