/*
 * Shows a year-month-day picker in a popup at the bottom of the screen, starting on today's date,
 * and passes the selected date string to a SelectListener. One shared instance is set up through
 * withActivity, which clears the built window. showAtBottom then inflates it lazily and shows it.
 * Building dims the activity window, and the dismiss listener restores it. Confirm reports first
 * and then closes; cancel only closes.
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
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.wheelview.DatePicker;
import com.briteren.chaungxinmei.utils.wheelview.ScreenInfo;

import java.util.Calendar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DatePickerPopup {

    /**
     * Shared by all callers, so its activity, listener and picker belong to whichever caller used
     * it last.
     */
    private static DatePickerPopup instance = null;

    public static synchronized DatePickerPopup getInstance() {

        if (instance == null) {
            instance = new DatePickerPopup();
        }

        return instance;
    }

    PopupWindow popupWindow;

    SelectListener listener;

    Activity activity;

    private DatePicker datePicker;

    /**
     * Clearing popupWindow makes the next showAtBottom rebuild the picker for this activity. It
     * returns the shared instance for chaining.
     */
    public DatePickerPopup withActivity(Activity activity) {

        popupWindow = null;

        // 传入上下文
        this.activity = activity;

        return instance;
    }

    public PopupWindow showAtBottom(View anchor, SelectListener listener) {

        // Replaced on every show, and the confirm handler reads this field at click time.
        this.listener = listener;

        if (popupWindow == null) {

            buildPopup();

        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    /**
     * Inflates the date layout, sets up the picker with today's date, and wires the cancel,
     * confirm and dismiss handlers.
     */
    private void buildPopup() {

        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_date_picker, null);

        popupWindow = new PopupWindow(rootView, MATCH_PARENT, WRAP_CONTENT);

        // 点击其他地方可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动画效果
        popupWindow.setAnimationStyle(R.anim.down_in);

        FrameLayout cancelLayout = (FrameLayout) rootView.findViewById(R.id.fl_pop_cancel);

        FrameLayout sureLayout = (FrameLayout) rootView.findViewById(R.id.fl_pop_sure);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        ScreenInfo screenInfo = new ScreenInfo(activity);

        // The picker is kept in a field so the confirm handler can read its selection later.
        datePicker = new DatePicker(rootView);

        // This field is given the screen height from ScreenInfo.
        datePicker.textSize = screenInfo.getHeight();

        // Year, month and day are read from separate Calendar instances. Calendar.MONTH is
        // zero-based, so March arrives as 2 and is passed to initPickers unchanged.
        int mYear = Calendar.getInstance().get(Calendar.YEAR);

        int mMonth = Calendar.getInstance().get(Calendar.MONTH);

        int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Gives the current year to the picker as its end year, then opens the wheels on today's
        // date.
        datePicker.setEndYear(mYear);

        datePicker.initPickers(mYear, mMonth, mDay);

        // A focusable, outside-touchable popup with a background closes on an outside touch or the
        // back key.
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.update();

        // Dims the activity while the popup is built; onDismiss resets the alpha to 1.
        setWindowAlpha(0.5f);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();
            }
        });

        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Here the listener runs before dismiss, so the window is still dimmed and the
                // popup still open during the callback.
                if (listener != null) {
                    listener.onSelected(datePicker.getSelectedDate());
                }

                popupWindow.dismiss();
            }
        });

        // Restores full opacity whichever way the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;

        activity.getWindow().setAttributes(params);
    }

}
