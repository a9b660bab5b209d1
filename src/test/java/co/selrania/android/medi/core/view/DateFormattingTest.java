/*
 * Formats one fixed epoch second with the default time zone set to Brussels. The previous zone is
 * saved before the test and restored after it, so later tests keep their own.
 */
package co.selrania.android.medi.core.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormattingTest {
    private TimeZone previous;

    @Before
    public void brussels() {
        previous = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(previous);
    }

    @Test
    public void shortDateNamesTheLocalDayAndPadsDayAndMonth() {
        Context context = RuntimeEnvironment.getApplication();
        // 2024-03-04 23:30 UTC is Tuesday 5 March 00:30 in Brussels
        long seconds = 1709595000L;
        // The value is in seconds, not milliseconds. 23:30 UTC plus one hour of winter offset
        // becomes 00:30 on 5 March. The short date shows that local day with the expected Dutch
        // weekday name, and pads the day and month to two digits each.
        assertEquals("dinsdag 05/03", DateFormatting.formatToShortDate(context, seconds));
        assertEquals("00:30", DateFormatting.formatTimestamp(seconds));
    }
}
