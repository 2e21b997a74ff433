/*
 * Converts dates between database strings, display strings, Calendar, Date and epoch seconds.
 * Display output uses the SHORT date style of the first locale in the app's resource
 * configuration, which getLocale reads from MainApp.
 */
package com.tordabex.util;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.tordabex.MainApp;

import timber.log.Timber;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * The date must not be null because equals is called on it; the all-zero database date becomes
     * an empty string.
     */
    public static String formatDbDate(String date) {
        if (date.equals("0000-00-00")) return "";
        return formatWithPattern(date, "yyyy-MM-dd", false);
    }

    public static String formatDbDateTime(String dateTime) {
        return formatWithPattern(dateTime, "yyyy-MM-dd HH:mm:ss", true);
    }

    /**
     * A null or empty input yields the current date. On a parse failure the stack trace is printed
     * and the calendar keeps the current time that Calendar.getInstance already set.
     */
    public static Calendar parseDate(String date) {
        Date newDate = null;
        Calendar myCal = Calendar.getInstance();
        try {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
            if (!TextUtils.isEmpty(date)) {
                newDate = new Date(dateFormat.parse(date).getTime());
            }

            if (newDate == null) {
                newDate = new Date();
            }

            myCal.setTime(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return myCal;
    }

    /**
     * The millisecond value is divided by 1000, dropping sub-second precision. An empty string
     * gives the current time, an unparsable one gives 0, and null throws because equals is called
     * on it.
     */
    public static long parseToEpochSeconds(String date) {
        long timestamp = 0;

        try {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
            Date applicableFrom = date.equals("") ? new Date() : dateFormat.parse(date);

            timestamp = applicableFrom.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    public static String formatDate(Date date) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
        return dateFormat.format(date);
    }

    public static String formatTimestamp(long unixSeconds) {
        // Zero and negative timestamps show as empty text; positive seconds are multiplied by
        // 1000, so 86400 becomes 86400000 ms and is shown as the next day after the epoch.
        if (unixSeconds < 1) return "";
        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds

        return formatDate(date);
    }

    /**
     * Parsing uses the default locale, but the output date uses getLocale. If parsing fails, the
     * input is logged and returned unchanged, so callers may receive the raw database string.
     */
    private static String formatWithPattern(String datetime, String pattern, boolean withTime) {
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            date = format.parse(datetime);

        } catch (ParseException e) {
            Timber.e(e);
            return datetime;
        }
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
        if (!withTime) return dateFormat.format(date);

        // The time part uses the default locale and default style, not getLocale.
        DateFormat timeFormat = DateFormat.getTimeInstance();
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    private static Locale getLocale() {
        Configuration config = MainApp.getInstance().getApplicationContext().getResources().getConfiguration();
        Locale currentLocale;
        // API 24 and later expose a locale list, of which the first entry is used; older versions
        // fall back to the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = config.getLocales().get(0);
        } else{
            //noinspection deprecation
            currentLocale = config.locale;
        }

        return currentLocale;
    }
}
