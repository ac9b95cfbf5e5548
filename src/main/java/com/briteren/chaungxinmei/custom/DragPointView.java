/*
 * Turns a TextView into a badge in its constructor: a red rounded background unless the layout
 * already set one, white 10 sp centred text, at least 16 dp on each side, and 4 dp horizontal
 * padding.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread-count badge: white count text centred on a red rounded dot.
 */
public class DragPointView extends TextView {

    public DragPointView(Context context) {
        this(context, null);
    }

    public DragPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (16 * density);
        // A background given through attributes is kept; only a view without one gets the red dot.
        if (getBackground() == null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.RED);
            // Half the 16 dp minimum height rounds the ends fully, so a one-digit count is a
            // circle and wider counts stretch it into a pill.
            dot.setCornerRadius(size / 2f);
            setBackground(dot);
        }
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth(size);
        setMinHeight(size);
        setIncludeFontPadding(false);
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
    }
}
