package com.dravitro.ilank.goldfish.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Time arithmetic on strings. The "8" form is "hh:mm:ss.hh" (hundredths), e.g. "09:01:23.45";
 * the "6" form is "hh:mm:ss", e.g. "01:01:23". Every string this class returns has at least two
 * hour digits ("00:01:23"; "123:00:00" past 99 hours) and a leading "-" when negative. Parsing
 * takes one or more hour digits, with or without hundredths, so all these forms read back.
 */
public class Culculator {
    public static final long dayMills = 24 * 60 * 60 * 1000L;
    private static final long unreadable = Long.MIN_VALUE;

    /**
     * to − from in the 6 form, hundredths dropped. For example
     * sandwich("08:00:00.00", "09:01:23.45") is "01:01:23", so a caller's
     * "+" + gap.substring(1) shows "+1:01:23". When either end cannot be read (null, "") the
     * result is "00:00:00", which StringToMills6 reads as 0, "no data".
     */
    public static String sandwich(String from, String to) {
        return millsToString6(difference(from, to));
    }

    // like sandwich, but as a time of day: a negative difference wraps by 24 hours
    public static String sandwich24(String from, String to) {
        return millsToString6(Math.floorMod(difference(from, to), dayMills));
    }

    // mills of a 6-form string; 0 when it cannot be read
    public static long StringToMills6(String time) {
        long mills = parse(time);
        return mills == unreadable ? 0 : mills;
    }

    // mills of an 8-form string; 0 when it cannot be read
    public static long StringToMills8(String time) {
        return StringToMills6(time);
    }

    // "hh:mm:ss" (two-digit hours, more past 99), used for race times, clock labels and times of day
    public static String millsToString6(long mills) {
        String sign = mills < 0 ? "-" : "";
        long seconds = Math.abs(mills) / 1000;
        return sign + String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // "hh:mm:ss.hh"
    public static String millsToString8(long mills) {
        String sign = mills < 0 ? "-" : "";
        long abs = Math.abs(mills);
        return sign + String.format(Locale.US, "%02d:%02d:%02d.%02d",
                abs / 3600000, abs / 60000 % 60, abs / 1000 % 60, abs % 1000 / 10);
    }

    // "09:01:23.45" -> "09:01:23"
    public static String string8To6(String time) {
        if (time == null) {
            return null;
        }
        int dot = time.indexOf('.');
        return dot < 0 ? time : time.substring(0, dot);
    }

    // mills since local midnight (default time zone) of an epoch instant
    public static long reduce24(long epochMills) {
        return Math.floorMod(epochMills + TimeZone.getDefault().getOffset(epochMills), dayMills);
    }

    // a 6-form time of day past 24 hours is brought back into the day: "25:10:00" -> "01:10:00"
    public static String reduce24HorsFromTimeString6(String time) {
        return millsToString6(Math.floorMod(StringToMills6(time), dayMills));
    }

    // 3725 -> "01:02:05"
    public static String secondsToString(int seconds) {
        return millsToString6(seconds * 1000L);
    }

    private static long difference(String from, String to) {
        long start = parse(from);
        long end = parse(to);
        return start == unreadable || end == unreadable ? 0 : end - start;
    }

    /**
     * "h:mm:ss" or "h:mm:ss.hh" (any number of hour digits, optional leading "-") to mills;
     * unreadable when it is not such a string.
     */
    private static long parse(String time) {
        if (time == null) {
            return unreadable;
        }
        String t = time.trim();
        boolean negative = t.startsWith("-");
        if (negative) {
            t = t.substring(1);
        }
        String[] parts = t.split(":");
        if (parts.length != 3) {
            return unreadable;
        }
        try {
            long mills = Long.parseLong(parts[0]) * 3600000L
                    + Long.parseLong(parts[1]) * 60000L
                    + Math.round(Double.parseDouble(parts[2]) * 1000);
            return negative ? -mills : mills;
        } catch (NumberFormatException e) {
            return unreadable;
        }
    }
}
