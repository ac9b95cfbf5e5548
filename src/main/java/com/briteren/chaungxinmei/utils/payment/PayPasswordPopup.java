/*
 * Asks for a payment password in a full-screen popup at the bottom and passes the trimmed text to
 * a SelectListener. One shared instance is set up through withActivity, then showAtBottom builds
 * the view on first use, dims the activity and shows it. Confirming through the button or the
 * keyboard's done action needs a non-empty entry; an empty one shows a hint toast and keeps the
 * popup open. Cancel closes and notifies a CancelListener. The forget link starts the password
 * recovery screen, and on dismiss the opacity is restored and the keyboard is closed.
 */
package com.briteren.chaungxinmei.utils.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.setting.PassFindActivity;
import com.briteren.chaungxinmei.utils.KeyboardUtils;
import com.briteren.chaungxinmei.utils.ToastUtil;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class PayPasswordPopup {

    /**
     * Shared by all callers; the listeners and activity come from the most recent calls.
     */
    private static PayPasswordPopup instance = null;

    public static synchronized PayPasswordPopup getInstance() {

        if (instance == null) {
            instance = new PayPasswordPopup();
        }

        return instance;
    }

    PopupWindow popupWindow;

    SelectListener listener;

    CancelListener cancelListener;

    Activity activity;

    /**
     * Clears popupWindow so the next showAtBottom inflates a fresh view, with an empty password
     * field, for this activity.
     */
    public PayPasswordPopup withActivity(Activity activity) {

        popupWindow = null;

        // 传入上下文
        this.activity = activity;
        return instance;
    }

    /**
     * Both listeners are stored before the popup is built or reused, because the handlers read the
     * fields when a click happens.
     */
    public PopupWindow showAtBottom(View anchor, CancelListener cancelListener, SelectListener listener) {

        this.cancelListener = cancelListener;

        this.listener = listener;

        if (popupWindow == null) {

            buildPopup();

        }

        // This popup dims the window on every show instead of during building, so a reused popup
        // is dimmed again.
        setWindowAlpha(0.5f);

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    private void buildPopup() {

        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_pay_password, null);

        // Fills the screen in both directions, unlike the other popups, which wrap their height.
        popupWindow = new PopupWindow(rootView, MATCH_PARENT, MATCH_PARENT);

        // 点击其他地方可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动画效果
        popupWindow.setAnimationStyle(R.anim.down_in);

        ImageView cancel = (ImageView) rootView.findViewById(R.id.img_pop_cancel);

        ImageView sure = (ImageView) rootView.findViewById(R.id.img_pop_sure);

        // Declared final so the anonymous handlers below can read the entered text and close the
        // keyboard.
        final EditText passwordEditText = (EditText) rootView.findViewById(R.id.et_pop_paypass);

        TextView forget = (TextView) rootView.findViewById(R.id.tv_pop_password_forget);

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        // INPUT_METHOD_NEEDED lets the soft keyboard appear with the popup, and ADJUST_RESIZE
        // resizes the content so the field stays above the keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.update();

        // Opens the keyboard for the password field while the popup is built. The "close" call in
        // the dismiss listener matches it.
        KeyboardUtils.toggleKeyboard(passwordEditText, "open");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel dismisses first and then notifies cancelListener; the select listener is
                // not called.
                popupWindow.dismiss();

                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming makes whitespace count as empty. For example "  " becomes "", which
                // shows the hint toast and leaves the popup open.
                String password = passwordEditText.getText().toString().trim();

                if (!TextUtils.isEmpty(password)) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSelected(password);
                    }
                } else {
                    ToastUtil.show(R.string.hint_et_paypass);
                }

            }
        });

        // Repeats the confirm button's check when the keyboard's done action is pressed. Returning
        // true consumes every editor action, including those other than done.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_DONE) {

                    String password = passwordEditText.getText().toString().trim();

                    if (!TextUtils.isEmpty(password)) {
                        popupWindow.dismiss();
                        if (listener != null) {
                            listener.onSelected(password);
                        }
                    } else {
                        ToastUtil.show(R.string.hint_et_paypass);
                    }
                }

                return true;
            }
        });

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the recovery screen with the extra source set to "pay"; the popup stays
                // open behind it.
                Intent intent = new Intent(activity, PassFindActivity.class);
                intent.putExtra("source", "pay");
                activity.startActivity(intent);
            }
        });

        // Every close, whether cancel, confirm or outside touch, undims the window and hides the
        // keyboard.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);

                KeyboardUtils.toggleKeyboard(passwordEditText, "close");
            }
        });
    }

    /**
     * Posts showSoftInput to the current thread's message queue with zero delay, so it runs after
     * the current work on that thread finishes.
     */
    private void showKeyboard(View view) {

        final View v = view;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(v, 0);
            }
        }, 0);
    }

    /**
     * Sets the alpha of the activity's whole window; 0.5 dims it behind the popup and 1 restores
     * it.
     */
    private void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;

        activity.getWindow().setAttributes(params);
    }

}
