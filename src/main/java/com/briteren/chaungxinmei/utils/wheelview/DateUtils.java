package com.briteren.chaungxinmei.utils.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Reads a "yyyy-M-d[ H:m[:s]]" date and writes it in pattern; unreadable text comes back as given. */
    public static String reformatDate(String date, String pattern) {
        for (String p : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).format(new SimpleDateFormat(p, Locale.CHINA).parse(date));
            } catch (ParseException ignored) {
            }
        }
        return date;
    }
}
