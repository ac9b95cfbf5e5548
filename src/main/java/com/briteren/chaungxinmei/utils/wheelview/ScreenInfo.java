/*
 * Fills a DisplayMetrics from the activity's default display once, in the constructor, and later
 * reports the pixel height captured at that moment.
 */
package com.briteren.chaungxinmei.utils.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
    private final DisplayMetrics metrics = new DisplayMetrics();

    public ScreenInfo(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /** Screen height in pixels. */
    public int getHeight() {
        return metrics.heightPixels;
    }
}
