package com.lantenix.smartmeet.external;

import android.content.Context;

/**
 * Turns a notification's timestamp into "2 minutes ago" style text.
 * getTimeAgo(time, currentTime): time is when the event happened, currentTime the moment to measure
 * from (the server's "now" sent with the row). Both are epoch times, in seconds or milliseconds
 * (each is detected on its own). When currentTime is 0 or not after time, the device clock is used.
 * A time of 0 (unknown) gives an empty text.
 */
public class TimeAgo {

    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final long WEEK_MILLIS = 7 * DAY_MILLIS;
    /**
     * Months are 30 days and years 365, so 59 days is "a month ago" and 400 days "a year ago".
     */
    private static final long MONTH_MILLIS = 30 * DAY_MILLIS;
    private static final long YEAR_MILLIS = 365 * DAY_MILLIS;

    private final Context context;

    public TimeAgo(Context context) {
        this.context = context;
    }

    public String getTimeAgo(long time, long currentTime) {
        if (time <= 0) {
            return "";
        }
        // Each value is converted on its own, so seconds and milliseconds may be mixed.
        long then = toMillis(time);
        long now = currentTime > 0 ? toMillis(currentTime) : 0;
        // A server "now" that is not after the event falls back to the device clock. If that clock
        // is also behind, diff is negative and gives "just now".
        if (now <= then) {
            now = System.currentTimeMillis();
        }
        long diff = now - then;
        // Each band starts where the previous one ends, and integer division rounds down. For
        // example, 150,000 ms is "2 minutes ago" and 47 hours is "yesterday".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < HOUR_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 2 * HOUR_MILLIS) {
            return "an hour ago";
        } else if (diff < DAY_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 2 * DAY_MILLIS) {
            return "yesterday";
        } else if (diff < WEEK_MILLIS) {
            return diff / DAY_MILLIS + " days ago";
        } else if (diff < 2 * WEEK_MILLIS) {
            return "a week ago";
        } else if (diff < MONTH_MILLIS) {
            return diff / WEEK_MILLIS + " weeks ago";
        } else if (diff < 2 * MONTH_MILLIS) {
            return "a month ago";
        } else if (diff < YEAR_MILLIS) {
            return diff / MONTH_MILLIS + " months ago";
        } else if (diff < 2 * YEAR_MILLIS) {
            return "a year ago";
        }
        return diff / YEAR_MILLIS + " years ago";
    }

    /** Epoch values below 10^12 are seconds (10^12 ms is in 2001). */
    private static long toMillis(long value) {
        // Example: 1,700,000,000 (seconds) becomes 1,700,000,000,000 ms. A value already in ms is
        // kept.
        return value < 1000000000000L ? value * 1000 : value;
    }
}
