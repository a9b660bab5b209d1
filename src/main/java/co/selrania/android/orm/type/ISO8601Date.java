package co.selrania.android.orm.type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A point in time, stored as an INTEGER column of epoch milliseconds (so it sorts by time).
 */
public class ISO8601Date {
    private final long mValue;

    public ISO8601Date(long millis) {
        mValue = millis;
    }

    /**
     * Reads "2016-10-21T09:53:19.000Z", with or without milliseconds, and with Z, +hh:mm or +hhmm.
     */
    public ISO8601Date(String iso) {
        String s = iso.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        String pattern = s.indexOf('.') > 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
        try {
            mValue = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + iso, e);
        }
    }

    /**
     * Epoch milliseconds.
     */
    public long getValue() {
        return mValue;
    }
}
