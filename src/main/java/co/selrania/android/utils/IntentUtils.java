package co.selrania.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * An intent that only mail apps answer, addressed to one recipient with the given subject.
     */
    @NonNull
    public static Intent createMailIntent(@NonNull String to, @NonNull String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }
}
