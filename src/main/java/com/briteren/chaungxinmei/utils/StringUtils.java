/*
 * Null and empty checks, money-style formatting passed on to PriceUtils, and conversion of numeric
 * timestamps to date text.
 */
package com.briteren.chaungxinmei.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers. The money/amount/points formats show two decimals (see PriceUtils).
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        // Text made only of whitespace does not count as empty.
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String formatMoney(String value) {
        // Like every formatNumber delegate here, null or blank input gives "0.00", and non-numeric
        // text comes back unchanged.
        return PriceUtils.formatNumber(value);
    }

    public static String formatAmount(String value) {
        return PriceUtils.formatNumber(value);
    }

    public static String format(String value) {
        return PriceUtils.formatNumber(value);
    }

    public static String formatNumber(String value) {
        return PriceUtils.formatNumber(value);
    }

    public static String formatPoints(String value) {
        return PriceUtils.formatNumber(value);
    }

    public static String formatPrice(String value) {
        return PriceUtils.formatPrice(value);
    }

    /**
     * Unix seconds (or milliseconds, 13 digits) as "yyyy-MM-dd HH:mm:ss"; any other text as given.
     */
    public static String formatTimestamp(String value) {
        if (value == null || !value.trim().matches("\\d{1,13}")) return value;
        long t = Long.parseLong(value.trim());
        // Fewer than 13 digits is read as seconds: "1500000000" becomes 1500000000000 ms.
        if (value.trim().length() < 13) t *= 1000;
        // The result uses the device's default time zone.
        return new SimpleDateFormat(TimeUtils.PATTERN, Locale.CHINA).format(new Date(t));
    }
}
