/*
 * Formats timestamps given in seconds into short display strings: a localized weekday name from
 * string resources, a zero-padded day/month pair and an HH:mm time. Every field is read in the
 * device's default time zone, so the same timestamp can fall on different days on different
 * devices.
 */
package co.selrania.android.medi.core.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import co.selrania.android.medi.tv.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatting {

    @NonNull
    public static String formatToShortDate(@NonNull Context context, long utcSeconds){
        // The weekday and a space are added only when the weekday lookup is non-empty; e.g. Monday
        // 5 March gives the Monday resource text followed by " 05/03".
        String dateStr = "";
        String dayOfWeek = formatToDayOfWeek(context, utcSeconds);
        if(!TextUtils.isEmpty(dayOfWeek)) {
            dateStr += dayOfWeek + " ";
        }
        dateStr += formatToShortDateOfMonth(utcSeconds);
        return dateStr;
    }

    @NonNull
    public static String formatToShortDateOfMonth(long utcSeconds){
        Calendar now = Calendar.getInstance();
        // Input is in seconds; multiplying by 1000 gives the milliseconds Calendar expects.
        now.setTimeInMillis(utcSeconds * 1000);

        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH) + 1; // January is 0
        // The "00" pattern pads single digits, so day 5 prints as 05.
        DecimalFormat nf = new DecimalFormat("00");
        return nf.format(day) + "/" + nf.format(month);
    }

    @NonNull
    public static String formatToDayOfWeek(@NonNull Context context, long utcSeconds) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(utcSeconds * 1000);

        switch (now.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return context.getString(R.string.core_date_sunday);
            case Calendar.MONDAY:
                return context.getString(R.string.core_date_monday);
            case Calendar.TUESDAY:
                return context.getString(R.string.core_date_tuesday);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.core_date_wednesday);
            case Calendar.THURSDAY:
                return context.getString(R.string.core_date_thursday);
            case Calendar.FRIDAY:
                return context.getString(R.string.core_date_friday);
            case Calendar.SATURDAY:
                return context.getString(R.string.core_date_saturday);
        }
        return "";
    }

    /**
     * Formats the given timestamp to a HH:mm format
     * @param seconds timestamp in seconds
     * @return the formatted time
     */
    @NonNull
    public static String formatTimestamp(long seconds){
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(seconds * 1000);

        // Uses the default time zone, and HH gives a 24-hour clock, e.g. 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(seconds * 1000));
    }
}
