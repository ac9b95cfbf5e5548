/*
 * Offers two picture sources in a popup at the bottom of the screen; tapping one reports
 * SOURCE_CAMERA or SOURCE_ALBUM to a SelectListener and closes the popup. One shared instance is
 * set up through withActivity and shown with showAtBottom, or with showAtBottomWithListener, which
 * also sets a DismissListener called on every close. Each option view gets an OptionClickListener
 * that holds its index into the parallel arrays optionIds and sourceValues. Building dims the
 * activity, and dismissing restores it.
 */
package com.briteren.chaungxinmei.utils.payment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PortraitSourcePopup {

    /**
     * The strings reported to the listener; sourceValues maps option positions to them.
     */
    public static final String SOURCE_CAMERA = "camera";
    public static final String SOURCE_ALBUM = "album";

    /**
     * Shared by all callers; the listeners and activity are those from the latest calls.
     */
    private static PortraitSourcePopup instance = null;

    public static synchronized PortraitSourcePopup getInstance() {

        if (instance == null) {
            instance = new PortraitSourcePopup();
        }

        return instance;
    }

    PopupWindow popupWindow;

    SelectListener listener;

    DismissListener dismissListener;

    Activity activity;

    /**
     * Clears the built popup and the last selection. dismissListener is not reset here, so one set
     * earlier remains until it is replaced.
     */
    public PortraitSourcePopup withActivity(Activity activity) {

        popupWindow = null;

        // 传入上下文
        this.activity = activity;

        selectedSource = "";

        return instance;
    }

    /**
     * Leaves dismissListener unchanged, so a listener stored by showAtBottomWithListener still
     * fires on later closes.
     */
    public PopupWindow showAtBottom(View anchor, SelectListener listener) {

        this.listener = listener;

        if (popupWindow == null) {

            buildPopup();

        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    /**
     * Like showAtBottom, but also stores dismissListener, which the dismiss handler calls on every
     * close, including the one after a selection.
     */
    public PopupWindow showAtBottomWithListener(View anchor, SelectListener listener, DismissListener dismissListener) {

        this.listener = listener;

        this.dismissListener = dismissListener;

        if (popupWindow == null) {

            buildPopup();

        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    private void buildPopup() {

        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_portrait_query, null);

        popupWindow = new PopupWindow(rootView, MATCH_PARENT, WRAP_CONTENT);

        // 点击其他地方可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动画效果
        popupWindow.setAnimationStyle(R.anim.down_in);

        // Binds each option view to the index of its id, which links optionIds[i] to
        // sourceValues[i].
        for (int i = 0; i < optionIds.length; i++) {

            optionLayouts[i] = (FrameLayout) rootView.findViewById(optionIds[i]);

            optionLayouts[i].setOnClickListener(new OptionClickListener(i));
        }

        TextView cancelTv = (TextView) rootView.findViewById(R.id.tv_pop_portrait_cancel);

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.update();

        setWindowAlpha(0.5f);

        // Cancel only closes the popup; the select listener is not called, but dismissListener
        // still runs through onDismiss.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // The caller's dismiss callback runs before the window opacity is restored.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

                setWindowAlpha(1);
            }
        });
    }

    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;

        activity.getWindow().setAttributes(params);
    }

    String selectedSource = "";

    /**
     * optionIds and sourceValues are parallel and must keep the same length and order: index 0
     * (fl_pop_portrait_graph) gives SOURCE_CAMERA and index 1 (fl_pop_portrait_photo) gives
     * SOURCE_ALBUM.
     */
    int[] optionIds = new int[]{R.id.fl_pop_portrait_graph, R.id.fl_pop_portrait_photo};

    /**
     * Sized from optionIds so the build loop can fill one view per id.
     */
    FrameLayout[] optionLayouts = new FrameLayout[optionIds.length];

    String[] sourceValues = new String[]{SOURCE_CAMERA, SOURCE_ALBUM};

    /**
     * Click handler carrying the position of its option within the parallel arrays.
     */
    private class OptionClickListener implements View.OnClickListener {

        int index;

        public OptionClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {

            // Finds the stored index, records its source, reports it and then dismisses. For index
            // 1, "album" (SOURCE_ALBUM) reaches the select listener before dismissListener runs.
            for (int i = 0; i < optionIds.length; i++) {

                if (i == index) {

                    selectedSource = sourceValues[i];

                    if (listener != null) {
                        listener.onSelected(selectedSource);
                    }

                    popupWindow.dismiss();
                }
            }
        }
    }
}
