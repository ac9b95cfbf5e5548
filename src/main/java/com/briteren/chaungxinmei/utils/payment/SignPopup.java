/*
 * Shows a centred popup, without buttons, that displays a given text with a "+" in front; it
 * closes on an outside touch or the back key. withActivity supplies the activity and text and
 * clears any built window, so the text is bound the next time the popup is built. Building dims
 * the activity, and dismissing restores it.
 */
package com.briteren.chaungxinmei.utils.payment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SignPopup {

    /**
     * Shared by all callers; the text and activity come from the latest withActivity call.
     */
    private static SignPopup instance = null;

    public static synchronized SignPopup getInstance() {

        if (instance == null) {
            instance = new SignPopup();
        }

        return instance;
    }

    PopupWindow popupWindow;

    Activity activity;

    private String text;

    /**
     * Because the popup is cleared here, the next showAtCenter rebuilds it and shows this text.
     */
    public SignPopup withActivity(Activity activity, String text) {

        popupWindow = null;

        // 传入上下文
        this.activity = activity;

        // Read only while building, so new text appears only after withActivity has cleared the
        // old popup.
        this.text = text;

        return instance;
    }

    public PopupWindow showAtCenter(View anchor) {

        if (popupWindow == null) {

            buildPopup();

        }

        // With Gravity.CENTER the y offset moves the popup from the centre of the screen; -150
        // pixels places it higher.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, -150);

        return popupWindow;
    }

    private void buildPopup() {

        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_sign, null);

        popupWindow = new PopupWindow(rootView, MATCH_PARENT, WRAP_CONTENT);

        // 点击其他地方可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动画效果
        popupWindow.setAnimationStyle(R.anim.down_in);

        TextView signTv = (TextView) rootView.findViewById(R.id.tv_dialog_sign_xiao);

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.update();

        setWindowAlpha(0.5f);

        // For example, text "5" is shown as "+5".
        signTv.setText("+" + text);

        // Restores full opacity on any close, because the popup has no close button of its own.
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
    public void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;

        activity.getWindow().setAttributes(params);
    }

}
