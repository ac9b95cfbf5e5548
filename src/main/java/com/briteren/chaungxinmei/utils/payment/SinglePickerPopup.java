/*
 * Shows a titled single-column wheel of strings in a popup at the bottom of the screen and passes
 * the chosen string to a SelectListener. The title and values are bound only when the popup is
 * built, so a showPicker call with different values reuses the old wheel unless withActivity
 * cleared the popup first. A value-change listener records the latest choice in a one-element
 * array that the confirm handler reads, falling back to values[0] if the wheel never moved.
 * Building dims the activity, and dismissing restores it.
 */
package com.briteren.chaungxinmei.utils.payment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.NumberPickerView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SinglePickerPopup {

    /**
     * Shared by all callers; its popup, listener and activity come from the latest calls.
     */
    private static SinglePickerPopup instance = null;

    public static synchronized SinglePickerPopup getInstance() {

        if (instance == null) {
            instance = new SinglePickerPopup();
        }

        return instance;
    }

    PopupWindow popupWindow;

    SelectListener listener;

    Activity activity;

    /**
     * Clearing popupWindow makes the next showPicker build a new wheel with the title and values
     * passed to it.
     */
    public SinglePickerPopup withActivity(Activity activity) {

        popupWindow = null;

        // 传入上下文
        this.activity = activity;

        return instance;
    }

    /**
     * values must hold at least one entry, because confirm falls back to values[0] when nothing
     * was scrolled.
     */
    public PopupWindow showPicker(View anchor, @StringRes int titleStringRes, String[] values, SelectListener listener) {

        this.listener = listener;

        if (popupWindow == null) {

            buildPicker(titleStringRes, values);

        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    private void buildPicker(@StringRes int titleStringRes, final String[] values) {

        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_single_picker, null);

        popupWindow = new PopupWindow(rootView, MATCH_PARENT, WRAP_CONTENT);

        // 点击其他地方可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动画效果
        popupWindow.setAnimationStyle(R.anim.down_in);

        TextView cancelTv = (TextView) rootView.findViewById(R.id.pop_cancel);

        TextView titleTv = (TextView) rootView.findViewById(R.id.pop_title);

        titleTv.setText(titleStringRes);

        TextView sureTv = (TextView) rootView.findViewById(R.id.pop_sure);

        NumberPickerView picker = (NumberPickerView) rootView.findViewById(R.id.pop_picker);

        // Loads the strings into the wheel in the order given.
        picker.refreshDisplayedValues(values);

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.update();

        setWindowAlpha(0.5f);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();
            }
        });

        // A one-element array lets the anonymous listeners share a value that can change; it stays
        // null until the wheel's value first changes.
        final String[] selected = new String[1];

        picker.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

                String[] displayedValues = picker.getDisplayedValues();

                if (displayedValues != null) {

                    // The wheel value is offset by its minimum to index the displayed strings.
                    // With minimum 0, value 2 gives displayedValues[2]; with minimum 1, value 3
                    // also gives displayedValues[2].
                    selected[0] = displayedValues[newVal - picker.getMinValue()];
                }

            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An untouched wheel leaves selected[0] null, so for values {"A", "B"} confirm
                // reports "A".
                String select = selected[0] != null ? selected[0] : values[0];

                popupWindow.dismiss();

                if (listener != null) {
                    listener.onSelected(select);
                }
            }
        });

        // Restores full opacity on cancel, confirm or an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    /**
     * Sets the activity window's alpha; building uses 0.5 and onDismiss uses 1.
     */
    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;

        activity.getWindow().setAttributes(params);
    }

}
