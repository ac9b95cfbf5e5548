/*
 * Shows a date-time wheel in a popup at the bottom of the screen and passes the date part of the
 * chosen time to a SelectListener. One shared instance is set up through withActivity, which drops
 * any built window. showAtBottom then builds the view on first use and shows it. Building dims the
 * activity window to half opacity, and the dismiss listener brings it back to full opacity. Cancel
 * closes the popup without a callback; confirm formats the wheel value, dismisses, then reports.
 */
package com.briteren.chaungxinmei.utils.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.wheelview.DateUtils;
import com.briteren.chaungxinmei.utils.wheelview.ScreenInfo;
import com.briteren.chaungxinmei.utils.wheelview.WheelDateTimePicker;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class BirthdayPickerPopup {

    /**
     * Created on first request and shared by all callers, so the most recent withActivity and
     * showAtBottom calls decide which activity and listener are used.
     */
    private static BirthdayPickerPopup instance = null;

    public static synchronized BirthdayPickerPopup getInstance() {

        if (instance == null) {
            instance = new BirthdayPickerPopup();
        }

        return instance;
    }

    PopupWindow popupWindow;

    SelectListener listener;

    Activity activity;

    private WheelDateTimePicker wheelPicker;

    /**
     * Call this before showAtBottom: clearing popupWindow makes the next show inflate a fresh view
     * against this activity. It returns the shared instance so calls can be chained.
     */
    public BirthdayPickerPopup withActivity(Activity activity) {

        popupWindow = null;

        // 传入上下文
        this.activity = activity;

        return instance;
    }

    public PopupWindow showAtBottom(View anchor, SelectListener listener) {

        // The confirm handler reads this field rather than a captured value, so a popup that is
        // already built reports to the newest listener.
        this.listener = listener;

        if (popupWindow == null) {

            buildPopup();

        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    /**
     * Inflates the layout, wires the buttons and the wheel, and leaves popupWindow ready to show.
     */
    private void buildPopup() {

        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_birthday_picker, null);

        popupWindow = new PopupWindow(rootView, MATCH_PARENT, WRAP_CONTENT);

        // 点击其他地方可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动画效果
        popupWindow.setAnimationStyle(R.anim.down_in);

        TextView cancelTv = (TextView) rootView.findViewById(R.id.pop_cancel);

        TextView sureTv = (TextView) rootView.findViewById(R.id.pop_sure);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        ScreenInfo screenInfo = new ScreenInfo(activity);

        // The wheel receives the screen height measured by ScreenInfo before it is initialised.
        wheelPicker = new WheelDateTimePicker(rootView, true);

        wheelPicker.screenHeight = screenInfo.getHeight();

        // Sets the starting position of the wheel, beginning with the year 1990.
        wheelPicker.initDateTimePicker(1990, 0, 1, 0, 0);

        // With a non-null background, focusable and outside-touchable let a touch outside the
        // popup or the back key dismiss it; update applies these settings.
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

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The wheel value is reformatted with the pattern yyyy-MM-dd HH:mm. For example
                // "1990-01-01 00:00" splits on whitespace into "1990-01-01" and "00:00", and only
                // parts[0] is reported.
                String str = wheelPicker.getTime().toString();

                String format = DateUtils.reformatDate(str, "yyyy-MM-dd HH:mm");

                String[] parts = format.split("\\s+");

                // The popup is dismissed before the listener runs, so any popup the listener opens
                // appears after this one has closed.
                popupWindow.dismiss();

                if (listener != null) {
                    listener.onSelected(parts[0]);
                }
            }
        });

        // Runs on every way the popup can close (cancel, confirm, outside touch or back), so the
        // dimming is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    /**
     * Changes the alpha of the activity's whole window: 0.5 dims the content behind the popup and
     * 1 restores it.
     */
    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;

        activity.getWindow().setAttributes(params);
    }

}
