/*
 * Checks Culculator's conversions between time strings and milliseconds, and its time differences,
 * with fixed inputs and expected outputs. sandwich and sandwich24 take two 8-form strings and give
 * their difference in the 6 form. The Mills methods parse and format, giving 0 for empty or
 * unparsable text, and the reduce methods fold times back into a single day.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;

import com.dravitro.ilank.goldfish.utils.Culculator;

import org.junit.Test;

import java.util.Calendar;

/**
 * Culculator's string forms: "6" is "hh:mm:ss", "8" is "hh:mm:ss.hh".
 */
public class CulculatorTest {

    @Test
    public void sandwichGivesTheSixFormDifference() {
        // 09:01:23.45 minus 08:00:00.00 is 1 h 1 min 23 s, and the hundredths do not appear in the
        // result.
        assertEquals("01:01:23", Culculator.sandwich("08:00:00.00", "09:01:23.45"));
        // the competitors' gap behind the first, from one-digit-hour scores
        assertEquals("+0:01:23", "+" + Culculator.sandwich("0:41:12" + ".00", "0:42:35" + ".00").substring(1));
        // a leg from two race times
        assertEquals("00:08:15", Culculator.sandwich("00:08:14" + ".00", "00:16:29" + ".00"));
        // An empty or null side gives 00:00:00 rather than an error.
        assertEquals("00:00:00", Culculator.sandwich("19:00:00.00", ""));
        assertEquals("00:00:00", Culculator.sandwich(null, "19:00:00.00"));
        // a time of day, wrapping past midnight
        assertEquals("19:08:14", Culculator.sandwich24("00:00:00.00", "19:08:14.40"));
        // 23:30 to 01:15 crosses midnight: the 30 minutes left in the day plus 1:15 gives 1:45.
        assertEquals("01:45:00", Culculator.sandwich24("23:30:00.00", "01:15:00.00"));
    }

    @Test
    public void stringsAndMillsConvertBothWays() {
        // 1 h, 1 min and 23 s is 3600000 + 60000 + 23000 = 3683000 ms.
        assertEquals(3683000, Culculator.StringToMills6("01:01:23"));
        assertEquals(0, Culculator.StringToMills6(""));
        assertEquals(32483450, Culculator.StringToMills8("09:01:23.45"));
        assertEquals(0, Culculator.StringToMills8("not a time"));
        assertEquals("09:01:23", Culculator.string8To6("09:01:23.45"));
        assertEquals("09:01:23", Culculator.string8To6("09:01:23"));
        // 3683999 ms still prints 01:01:23, so the leftover milliseconds are cut off, not rounded
        // up.
        assertEquals("01:01:23", Culculator.millsToString6(3683999));
        // Hours above 24 are not wrapped, so 123 hours prints with three hour digits.
        assertEquals("123:00:00", Culculator.millsToString6(123 * 3600000L));
        assertEquals("09:01:23.45", Culculator.millsToString8(32483450));
        assertEquals("00:00:05.07", Culculator.millsToString8(5070));
        // A time 10 ms before midnight survives the round trip from millis to string and back.
        assertEquals(86399990, Culculator.StringToMills8(Culculator.millsToString8(86399990)));
        assertEquals("01:02:05", Culculator.secondsToString(3725));
        assertEquals("00:00:00", Culculator.secondsToString(0));
    }

    @Test
    public void timesAreBroughtIntoTheDay() {
        assertEquals("01:10:00", Culculator.reduce24HorsFromTimeString6("25:10:00"));
        assertEquals("23:59:59", Culculator.reduce24HorsFromTimeString6("23:59:59"));
        Calendar local = Calendar.getInstance();
        local.set(2026, Calendar.JULY, 17, 10, 20, 30);
        local.set(Calendar.MILLISECOND, 450);
        // 10:20:30.450 local time is 36000000 + 1200000 + 30450 = 37230450 ms into the day.
        assertEquals(37230450, Culculator.reduce24(local.getTimeInMillis()));
        local.set(2026, Calendar.DECEMBER, 31, 23, 59, 59);
        // The millisecond field set above stays 450, so 23:59:59 gives 86399450.
        assertEquals(86399450, Culculator.reduce24(local.getTimeInMillis()));
    }
}
