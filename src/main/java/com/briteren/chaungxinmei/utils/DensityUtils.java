/*
 * Converts dp and sp to whole pixels for the current display, and formats BP amounts through
 * PriceUtils.
 */
package com.briteren.chaungxinmei.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** A BP amount as shown in the BP grid, e.g. "201448" or "12.5". */
    public static String formatBp(String bp) {
        return PriceUtils.formatPrice(bp);
    }
}
