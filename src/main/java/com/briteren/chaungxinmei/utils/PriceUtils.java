/*
 * Formats amount strings with BigDecimal, and adds or subtracts doubles through their decimal text
 * to avoid binary rounding residue. All text goes through parse, which reads null or blank as
 * zero.
 */
package com.briteren.chaungxinmei.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount helpers. formatPrice rounds to at most two decimals and drops trailing zeros ("12.5",
 * "0"); formatNumber always shows two ("12.50"). Text that is not a number is returned as given.
 */
public class PriceUtils {

    public static String formatPrice(String value) {
        BigDecimal d = parse(value);
        if (d == null) return value;
        // "2.345" rounds HALF_UP to 2.35. "100" becomes 100.00, strips to 1E+2, and toPlainString
        // turns that back into "100".
        d = d.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // Zero returns "0" directly, whatever scale stripping leaves.
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    public static String formatNumber(String value) {
        BigDecimal d = parse(value);
        if (d == null) return value;
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String format(String value) {
        return formatPrice(value);
    }

    public static double add(double a, double b) {
        // Double.toString keeps the short decimal form, so 0.1 + 0.2 gives 0.3 rather than
        // 0.30000000000000004. A null Double counts as 0.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double add(double a, Double b) {
        return add(a, b == null ? 0 : b.doubleValue());
    }

    public static double subtract(double a, double b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double subtract(double a, Double b) {
        return subtract(a, b == null ? 0 : b.doubleValue());
    }

    private static BigDecimal parse(String value) {
        if (value == null || value.trim().length() == 0) return BigDecimal.ZERO;
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
