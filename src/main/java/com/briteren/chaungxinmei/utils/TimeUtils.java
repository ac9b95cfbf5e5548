package com.briteren.chaungxinmei.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as "yyyy-MM-dd HH:mm:ss". Spans and differences are in milliseconds and never negative.
 */
public class TimeUtils {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date getCurrentTime() {
        return new Date();
    }

    public static String getNowTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /** Unparsable text gives the current time. */
    public static Date parseDate(String time) {
        if (time == null) return new Date();
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(StringUtils.formatTimestamp(time));
        } catch (ParseException e) {
            return new Date();
        }
    }

    /** Normalises a time (text or Unix timestamp) to PATTERN. */
    public static String parseTime(String time) {
        return StringUtils.formatTimestamp(time);
    }

    public static long getTimeDiff(Date from, Date to) {
        return Math.max(0, to.getTime() - from.getTime());
    }

    public static long getTimeSpan(String from, String to) {
        return getTimeDiff(parseDate(from), parseDate(to));
    }
}
