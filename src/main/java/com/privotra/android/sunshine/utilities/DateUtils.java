package com.privotra.android.sunshine.utilities;

import android.content.Context;

import com.privotra.android.sunshine.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class DateUtils {

    /**
     * 86,400,000 ms.
     */
    public static final long DAY_IN_MILLIS = 24 * 3600 * 1000L;

    /**
     * This device's offset from UTC now, in milliseconds.
     */
    public static long getDeviceUTCoffset() {
        // Includes daylight saving in force at this instant.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * "Today, June 24" for today, "Tomorrow", the day's name within the week ahead and a short date
     * such as "Mon, Jun 30" after that; showFullDate gives every day the form of today's.
     */
    public static String getFriendlyDateString(Context context, long dateInMillis, boolean showFullDate) {
        // Compares calendar days, not 24-hour spans: 23:00 today and 01:00 tomorrow are one day
        // apart.
        long days = getLocalDay(dateInMillis) - getLocalDay(System.currentTimeMillis());
        String dayName = days == 0 ? context.getString(R.string.today)
                : days == 1 ? context.getString(R.string.tomorrow)
                : format("EEEE", dateInMillis);
        if (days == 0 || showFullDate)
            return context.getString(R.string.format_full_date, dayName, format("MMMM d", dateInMillis));
        return days < 7 ? dayName : format("EEE, MMM d", dateInMillis);
    }

    /**
     * Days since the epoch on this device's calendar.
     */
    private static long getLocalDay(long millis) {
        // E.g. 23:30 UTC with a +1 h offset is 00:30 local, so it counts as the next day.
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_IN_MILLIS;
    }

    private static String format(String pattern, long millis) {
        // A new formatter on each call, in the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(millis);
    }
}
