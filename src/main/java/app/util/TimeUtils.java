/*
 * Turns feed and API date strings into epoch milliseconds by trying a fixed list of patterns in
 * order, and builds relative "time ago" text from the result. parseDate reports failure as 0, and
 * getTimeAgo treats that 0 as unreadable.
 */
package app.util;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of feeds (RFC 822) and of the YouTube Data API (ISO 8601).
 */
public class TimeUtils {
    private static final String[] FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};

    /** Milliseconds since the epoch, or 0 when the date has none of the known forms. */
    public static long parseDate(String date) {
        if (date == null) return 0;
        for (String format : FORMATS) {
            ParsePosition position = new ParsePosition(0);
            // Each attempt builds its own SimpleDateFormat with Locale.US, so English day and
            // month names parse on any device.
            Date parsed = new SimpleDateFormat(format, Locale.US).parse(date.trim(), position);
            // Only a parse that consumes the whole trimmed string counts, so a pattern that
            // matches just a prefix is passed over for a later one.
            if (parsed != null && position.getIndex() == date.trim().length()) {
                return parsed.getTime();
            }
        }
        return 0;
    }

    /** "5 minutes ago" and the like, or "" for a date that can't be read. */
    public static String getTimeAgo(String date) {
        long time = parseDate(date);
        if (time == 0) return "";
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
