/*
 * Static helpers that convert between date strings and Joda DateTime values: DateTime.parse reads
 * ISO text, results are often shifted to the device's default zone, and pattern formatters print
 * them. Several getters cache their DateTimeFormatter in the application-wide TimeExpiringLruCache
 * under a fixed key, building and storing a new one on a miss. setDateData and setTimeData fill
 * caller-supplied int arrays with date or time fields and fall back to the current moment when
 * given null.
 */
package com.zalbeno.prm.go.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalbeno.prm.go.ZalbenoApplication;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class DateUtils extends android.text.format.DateUtils {

    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds.
     */
    public static final long TIME_30_MINUTES = 30 * 60 * 1000L;

    public static final int DAY_INCREMENT = 1;

    public static final int WEEK_INCREMENET = 7;

    /**
     * Used both to print date-only strings and as the pattern behind the DATE_INCOMING cached
     * formatter.
     */
    public static final String ACTIVITY_FIELD_INCOMMING_FORMAT_STRING = "yyyy-MM-dd";

    public static final int TIME_ARRAY_SIZE = 2;

    public static final int TIME_INDEX_HOUR = 0;

    public static final int TIME_INDEX_MINUTE = 1;

    public static final int DATE_ARRAY_SIZE = 3;

    public static final int DATE_INDEX_YEAR = 0;

    public static final int DATE_INDEX_MONTH = 1;

    public static final int DATE_INDEX_DAY = 2;

    public static final int TIME_ZONE_LENGTH = 6;

    public static final String DATE_TIME_WITH_AT_FORMAT_STRING = "MM/dd/yyyy 'at' h:mm a";

    public static final String DATE_FORMAT_STRING = "MM/dd/yyyy";

    public static String formatDate(String unformattedString, DateTimeFormatter dateFormatter) {
        // Null or empty input yields "". Non-ISO text makes DateTime.parse throw
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(unformattedString)) {
            DateTime dateTime = DateTime.parse(unformattedString);

            if (dateTime != null) {
                DateTimeZone zone = DateTimeZone.getDefault();
                // withZone keeps the instant and changes only the displayed fields. For example,
                // 12:00 UTC prints as 07:00 when the default zone is five hours behind UTC.
                dateTime = dateTime.withZone(zone);
                return dateFormatter.print(dateTime);
            }
        }
        return "";
    }

    /**
     * Same parsing and zone shift as above, but returns the DateTime itself, or null for null or
     * empty input.
     */
    public static DateTime formatDate(String unformattedString) {
        DateTime dateTime = null;
        if (!TextUtils.isEmpty(unformattedString)) {
            dateTime = DateTime.parse(unformattedString);
            if (dateTime != null) {
                dateTime = dateTime.withZone(DateTimeZone.getDefault());
            }
        }
        return dateTime;
    }

    @Nullable
    public static DateTime formatDateWithFormat(String unformattedString, DateTimeFormatter formatter) {
        DateTime dateTime = null;
        if (!TextUtils.isEmpty(unformattedString)) {
            // Parses with the caller's pattern instead of ISO, then moves the result into the
            // default zone.
            dateTime = DateTime.parse(unformattedString, formatter);
            if (dateTime != null) {
                dateTime = dateTime.withZone(DateTimeZone.getDefault());
            }
        }
        return dateTime;
    }

    public static String getCurrentDateString() {
        DateTime dateTime = DateTime.now();
        // The ISO text of the current moment in the default zone, with milliseconds and offset.
        return formatDateForServer(dateTime);
    }

    public static MutableDateTime formatMutableDate(String unformattedString) {
        // Returns a mutable value, so callers can adjust its fields in place. Nothing checks for
        // empty input here.
        return MutableDateTime.parse(unformattedString);
    }

    public static String formatNoteDate(String date) {
        // Builds a fresh formatter on every call; it is not taken from the cache.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy h:mm a");
        return formatDate(date, formatter);
    }

    public static void setDateData(@NonNull int[] yearMonthArr, DateTime dateTime) {
        // The two comparisons together require a length of exactly 3.
        if (yearMonthArr.length < DATE_ARRAY_SIZE || yearMonthArr.length > DATE_ARRAY_SIZE) {
            throw new IllegalStateException("You must pass in an array of length three " +
                    "where the 0 index is the year, the 1 index is the month " +
                    "and the 2 index is the day");
        } else {
            // Joda months run 1–12, so the month stored here is one more than the matching
            // java.util.Calendar month.
            if (dateTime != null) {
                yearMonthArr[DATE_INDEX_YEAR] = dateTime.getYear();
                yearMonthArr[DATE_INDEX_MONTH] = dateTime.getMonthOfYear();
                yearMonthArr[DATE_INDEX_DAY] = dateTime.getDayOfMonth();
            } else {
                // A null dateTime fills in today's date in the default zone.
                DateTime now = DateTime.now();
                yearMonthArr[DATE_INDEX_YEAR] = now.getYear();
                yearMonthArr[DATE_INDEX_MONTH] = now.getMonthOfYear();
                yearMonthArr[DATE_INDEX_DAY] = now.getDayOfMonth();
            }
        }
    }

    public static void setTimeData(@NonNull int[] hourMinuteArr, @Nullable DateTime dateTime) {
        // Together these comparisons require a length of exactly 2.
        if (hourMinuteArr.length < TIME_ARRAY_SIZE || hourMinuteArr.length > TIME_ARRAY_SIZE) {
            throw new IllegalStateException("You must pass in an array of length three " +
                    "where the 0 index is the year, the 1 index is the month " +
                    "and the 2 index is the day");
        } else {
            if (dateTime != null) {
                // Hours are on the 24-hour clock, 0–23.
                hourMinuteArr[TIME_INDEX_HOUR] = dateTime.getHourOfDay();
                hourMinuteArr[TIME_INDEX_MINUTE] = dateTime.getMinuteOfHour();
            } else {
                DateTime now = DateTime.now();
                hourMinuteArr[TIME_INDEX_HOUR] = now.getHourOfDay();
                hourMinuteArr[TIME_INDEX_MINUTE] = now.getMinuteOfHour();
            }
        }
    }

    public static String formatDateForServer(DateTime date) {
        // Null becomes "". Otherwise the result is Joda's ISO 8601 text, which DateTime.parse in
        // formatDate can read back.
        return (date == null) ? "" : date.toString();
    }

    public static String convertDateTimeWithoutTime(String date) {
        String formattedDate = "";
        if (!TextUtils.isEmpty(date)) {
            DateTimeFormatter format = DateTimeFormat.forPattern(ACTIVITY_FIELD_INCOMMING_FORMAT_STRING);
            // DateTime.parse keeps the offset written in the string, and nothing converts the zone
            // here, so the printed day is the day at that offset, not in the device's zone.
            DateTime dateTime = DateTime.parse(date);
            formattedDate = format.print(dateTime);
        }
        return formattedDate;
    }

    @Nullable
    public static DateTime formatDateWithoutTime(@Nullable String dateTime) {
        DateTime formattedDateTime = null;
        if (!TextUtils.isEmpty(dateTime)) {
            DateTimeFormat.forPattern(ACTIVITY_FIELD_INCOMMING_FORMAT_STRING);
            // Returns the parsed value in the string's own offset, with no conversion to the
            // default zone.
            formattedDateTime = DateTime.parse(dateTime);
        }
        return formattedDateTime;
    }

    public static String convertDateWithoutTime(String date) {
        String formattedDate = "";
        if (!TextUtils.isEmpty(date)) {
            // Turns a space between date and time into the 'T' separator that DateTime.parse
            // requires. Text that already uses 'T' passes through unchanged.
            String dateWithT = (date.contains(" ")) ? date.replace(' ', 'T') : date;
            DateTimeFormatter format = DateTimeFormat.forPattern(ACTIVITY_FIELD_INCOMMING_FORMAT_STRING);
            DateTime dateTime = DateTime.parse(dateWithT);
            formattedDate = format.print(dateTime);
        }
        return formattedDate;
    }

    public static String convertDateWithTime(String date) {
        if (!TextUtils.isEmpty(date)) {
            DateTimeFormatter format = DateTimeFormat.forPattern(ACTIVITY_FIELD_INCOMMING_FORMAT_STRING);
            DateTime.parse(date, format);
            Timber.d("");
        }

        return "";
    }

    public static DateTimeFormatter getActivityFieldIncomingFormatter() {
        return DateTimeFormat.forPattern(ACTIVITY_FIELD_INCOMMING_FORMAT_STRING);
    }

    public static DateTimeFormatter getActivityFeedDateDisplayFormatter() {
        // Entries can expire from this cache, so a miss can happen at any time and simply rebuilds
        // and stores the formatter.
        TimeExpiringLruCache<String, DateTimeFormatter> cache = ZalbenoApplication.getDateTimeCache();
        DateTimeFormatter formatter = cache.get("DATE_DISPLAY");
        if (formatter == null) {
            formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
            cache.put("DATE_DISPLAY", formatter);
        }
        return formatter;
    }

    public static DateTimeFormatter getActivityFeedDateTimeDisplayFormatter() {
        TimeExpiringLruCache<String, DateTimeFormatter> cache = ZalbenoApplication.getDateTimeCache();
        DateTimeFormatter formatter = cache.get("DATE_TIME_DISPLAY");
        if (formatter == null) {
            formatter = DateTimeFormat.forPattern("MM/dd/yyyy 'at' h:mm a");
            cache.put("DATE_TIME_DISPLAY", formatter);
        }
        return formatter;
    }

    /**
     * dateTimeFormatter reads the input and dateTimePresenter writes the output. Null input
     * returns "", and input that does not match the parse pattern makes parseDateTime throw.
     */
    public static String getFormattedStringFromUnformattedString(@Nullable String unformattedString,
                                                                 @NonNull DateTimeFormatter dateTimePresenter,
                                                                 @NonNull DateTimeFormatter dateTimeFormatter) {
        if (unformattedString == null) {
            return "";
        } else {
            DateTime dt = dateTimeFormatter.parseDateTime(unformattedString);
            return (dt == null) ? "" : dateTimePresenter.print(dt);
        }
    }

    @Nullable
    public static DateTimeFormatter getActivityFeedDateFormatter() {
        DateTimeFormatter formatter;

        TimeExpiringLruCache<String, DateTimeFormatter> cacheFormatter = ZalbenoApplication.getDateTimeCache();
        formatter = cacheFormatter.get("DATE_INCOMING");
        if (formatter == null) {
            formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
            cacheFormatter.put("DATE_INCOMING", formatter);
        }

        return formatter;
    }

    @Nullable
    public static DateTimeFormatter getActivityFeedDateTimeFormatter() {
        DateTimeFormatter formatter;

        TimeExpiringLruCache<String, DateTimeFormatter> cacheFormatter = ZalbenoApplication.getDateTimeCache();
        formatter = cacheFormatter.get("DATE_TIME_INCOMING");
        if (formatter == null) {
            // Z matches numeric offsets such as +0000 or -0500. Without withOffsetParsed, parsed
            // values are reported in the default zone.
            formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
            cacheFormatter.put("DATE_TIME_INCOMING", formatter);
        }

        return formatter;
    }
}
