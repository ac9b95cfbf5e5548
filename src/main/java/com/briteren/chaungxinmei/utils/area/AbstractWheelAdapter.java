/*
 * Turns each wheel item index into a single-line, centred TextView. Subclasses supply only the
 * text through getItemText. getView and getEmptyView reuse a TextView passed in, or build a new
 * one with createRow, so every row shares the same look and padding.
 */
package com.briteren.chaungxinmei.utils.area;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred text rows.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    /** Row text size in pixels; 0 keeps the default of 18sp. */
    public int textSizePx;
    protected Context context;

    protected AbstractWheelAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    @Override
    public View getView(int index, View cacheView, ViewGroup parent) {
        // A cached view of any other type, or null, is not reused; a fresh row is built instead.
        TextView view = cacheView instanceof TextView ? (TextView) cacheView : createRow();
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        return view;
    }

    @Override
    public View getEmptyView(View view, ViewGroup parent) {
        // Used for slots past either end of a non-cyclic wheel, so they take up a row's height but
        // show no text.
        TextView row = view instanceof TextView ? (TextView) view : createRow();
        row.setText("");
        return row;
    }

    private TextView createRow() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(0xFF333333);
        if (textSizePx > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // 8dp converted to pixels: at density 2.0 this is 16px above and below the text, which
        // sets the row height that AreaWheel measures and scrolls by.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    /** The items never change after construction, so observers are never called. */
    @Override
    public void registerObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
    }
}
