/*
 * Builds and shows themed AlertDialogs from inflated layouts: confirm prompts with or without a
 * cancel button, a phone-binding form, a sign-in reward notice, a promotion image and an embedded
 * web page. Each show method inflates its layout through getView, finds its widgets, and wires
 * click handlers that dismiss the dialog and then call the caller's listener if one was given. The
 * created dialog is stored in the static mCurrentDialog and then shown. Every handler dismisses
 * whatever mCurrentDialog refers to at click time, so all these dialogs share that one field, and
 * the most recent show call decides which dialog a click closes.
 */
package com.briteren.chaungxinmei.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.setting.PartnerInfoActivity;
import com.briteren.chaungxinmei.utils.ToastUtil;

/**
 * Dialog弹出窗工具类
 */
public class DialogUtils {

    // 当前dialog
    public static AlertDialog mCurrentDialog;

    /**
     * 获取布局view
     *
     * @param id 资源id
     */
    public static View getView(Context context, int id) {
        // The inflater comes from the context, so the inflated views pick up that context's
        // resources and theme.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent means the root element's layout attributes are not resolved
        // against a container; the builder's setView later places the view as it is.
        return inflater.inflate(id, null);
    }

    /**
     * 显示带取消按钮的提示弹窗
     */
    public static void showPromptDialog(Context context, String prompt, final CancelListener cancel, final ConfirmListener confirm) {
        // Every dialog here uses the same dialog theme, so the window styling comes from it and
        // the layouts only supply the content.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        final View view = getView(context, R.layout.dialog_prompt_view);
        TextView btn_dialog_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        TextView btn_dialog_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView tv_dialog_prompt = (TextView) view.findViewById(R.id.tv_dialog_prompt);
        // The prompt text is set as given; an empty string shows an empty text area.
        tv_dialog_prompt.setText(prompt);
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the button is clicked, not when the handler is built, so
                // this closes the most recently created dialog.
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                // A null listener is allowed; the click then only closes the dialog.
                if (cancel != null)
                    cancel.onCancel();
            }
        });
        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                if (confirm != null)
                    confirm.onConfirm();
            }
        });
        builder.setView(view);
        // The field must be assigned before the user can click, because the handlers above look
        // the dialog up through it.
        mCurrentDialog = builder.create();
        if (context != null)
            mCurrentDialog.show();
    }

    /**
     * 显示无取消按钮的提示弹窗
     */
    public static void showPromptWithoutCancel(Context context, String promptString, final ConfirmListener confirm) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        // Uses the layout without a cancel button, so only the confirm handler is wired.
        final View view = getView(context, R.layout.dialog_prompt_view_without_cancel);
        TextView btn_dialog_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView tv_dialog_prompt = (TextView) view.findViewById(R.id.tv_dialog_prompt);
        tv_dialog_prompt.setText(promptString);
        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                if (confirm != null)
                    confirm.onConfirm();
            }
        });
        builder.setView(view);
        mCurrentDialog = builder.create();
        if (context != null)
            mCurrentDialog.show();
    }

    /**
     * 显示无取消按钮的提示弹窗，并设置dismiss监听
     */
    public static void showPromptWithDismiss(Context context, String promptString, final ConfirmListener confirm, final DismissListener dismiss) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        // Same layout and confirm handling as showPromptWithoutCancel; the only addition is the
        // dismiss callback below.
        final View view = getView(context, R.layout.dialog_prompt_view_without_cancel);
        TextView btn_dialog_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView tv_dialog_prompt = (TextView) view.findViewById(R.id.tv_dialog_prompt);
        tv_dialog_prompt.setText(promptString);
        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                if (confirm != null)
                    confirm.onConfirm();
            }
        });
        builder.setView(view);
        mCurrentDialog = builder.create();
        if (context != null) {
            mCurrentDialog.show();
            // The dismiss listener fires on every dismissal, including the one the confirm click
            // triggers, so a confirm click leads to both onConfirm and onDismiss. It is registered
            // only inside the context check, together with show.
            mCurrentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismiss != null)
                        dismiss.onDismiss();
                }
            });
        }
    }

    /**
     * 显示带取消按钮的提示弹窗，并设置dismiss监听
     */
    public static void showPromptWithCancelAndDismiss(Context context, String promptString, final CancelListener cancel, final ConfirmListener confirm, final DismissListener dismiss) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        // Uses the two-button layout; compared with showPromptDialog it only adds the dismiss
        // callback.
        final View view = getView(context, R.layout.dialog_prompt_view);
        TextView btn_dialog_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        TextView btn_dialog_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        TextView tv_dialog_prompt = (TextView) view.findViewById(R.id.tv_dialog_prompt);
        tv_dialog_prompt.setText(promptString);
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                if (cancel != null)
                    cancel.onCancel();
            }
        });
        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                if (confirm != null)
                    confirm.onConfirm();
            }
        });
        builder.setView(view);
        mCurrentDialog = builder.create();
        if (context != null) {
            mCurrentDialog.show();
            // As in showPromptWithDismiss, a cancel or confirm click here also ends in onDismiss,
            // because the click handler dismisses the dialog first.
            mCurrentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismiss != null)
                        dismiss.onDismiss();
                }
            });
        }
    }

    /**
     * 显示绑定手机号码弹窗
     */
    public static void showBindPhoneDialog(Context context, final PhoneBindListener phoneBindListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        final View view = getView(context, R.layout.dialog_bind_phone_view);
        // The parent phone field is required by the confirm handler below, alongside the phone and
        // captcha fields.
        final EditText et_phone_parent = (EditText) view.findViewById(R.id.et_phone_parent);
        final EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
        final EditText et_phone_captcha = (EditText) view.findViewById(R.id.et_phone_captcha);
        Button btn_phone_captcha = (Button) view.findViewById(R.id.btn_phone_captcha);
        final Button btn_phone_confirm = (Button) view.findViewById(R.id.btn_phone_confirm);
        // One-element arrays let the anonymous watchers store text into locals that must stay
        // final to be captured; each slot stays null until its field is first edited.
        final String[] phone_parent = new String[1];
        final String[] phone = new String[1];
        final String[] captcha = new String[1];
        et_phone_parent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Records the latest full text after every edit, so the value handed to onSubmit
                // is whatever the field last held.
                phone_parent[0] = s.toString();
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone[0] = s.toString();
            }
        });
        et_phone_captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                captcha[0] = s.toString();
                // The confirm button's state follows only the captcha field: typing "  " trims to
                // empty and disables it, while "1234" enables it and swaps in the main background.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    btn_phone_confirm.setBackgroundResource(R.drawable.bg_oval_main);
                    btn_phone_confirm.setEnabled(true);
                } else {
                    btn_phone_confirm.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    btn_phone_confirm.setEnabled(false);
                }
            }
        });
        btn_phone_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is read directly here rather than from the array, and blank
                // input after trimming produces the phone hint toast instead of the captcha hint.
                if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    ToastUtil.show(R.string.hint_et_bind_phone);
                } else {
                    // This only shows a toast; no request is sent from this dialog.
                    showCaptchaHint();
                }

            }
        });
        btn_phone_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, parent phone first, then phone, and the first blank field
                // decides which hint is shown. The captcha is not checked here because the button
                // is only enabled once the captcha field holds non-blank text.
                if (TextUtils.isEmpty(et_phone_parent.getText().toString().trim())) {
                    ToastUtil.show(R.string.hint_et_bind_phone_parent);
                } else if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    ToastUtil.show(R.string.hint_et_bind_phone);
                } else {
                    if (mCurrentDialog != null)
                        mCurrentDialog.dismiss();
                    // The values passed are the untrimmed texts captured by the watchers: a phone
                    // typed as " 138" passes the trimmed check above and reaches onSubmit with its
                    // leading space.
                    if (phoneBindListener != null)
                        phoneBindListener.onSubmit(phone_parent[0], phone[0], captcha[0]);
                }
            }
        });
        builder.setView(view);
        mCurrentDialog = builder.create();
        if (context != null)
            mCurrentDialog.show();
    }

    /**
     * 显示获取验证码提示
     */
    private static void showCaptchaHint() {
        // Shows the captcha button's string resource as a toast.
        ToastUtil.show(R.string.btn_captcha);
    }

    /**
     * 显示签到成功Dialog
     */
    public static void showSignDialog(Context context, String sign) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View view = getView(context, R.layout.dialog_sign);
        TextView tv_dialog_sign_xiao = (TextView) view.findViewById(R.id.tv_dialog_sign_xiao);
        // The reward is shown with a plus sign in front, so "5" becomes "+5".
        tv_dialog_sign_xiao.setText("+" + sign);
        // No button handler is wired, so this dialog closes only through the dialog's default
        // cancel behaviour.
        builder.setView(view);
        mCurrentDialog = builder.create();
        if (context != null)
            mCurrentDialog.show();
    }


    /**
     * 显示推广提示弹出框
     */
    public static void showSpreadDialog(final Context context, String spreadImage, String isPerfect) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View view = getView(context, R.layout.pop_spread_prompt);
        ImageView img_spread_cancel = (ImageView) view.findViewById(R.id.img_spread_cancel);
        ImageView img_spread = (ImageView) view.findViewById(R.id.img_spread);
        ImageView btn_spread_perfect = (ImageView) view.findViewById(R.id.btn_spread_perfect);

        // Each of the codes "4", "2" and "3" picks a different mipmap; any other value keeps the
        // image set in the layout.
        if (spreadImage.equals("4")) {
            img_spread.setImageResource(R.mipmap.spread_parter);
        } else if (spreadImage.equals("2")) {
            img_spread.setImageResource(R.mipmap.spread_elite);
        } else if (spreadImage.equals("3")) {
            img_spread.setImageResource(R.mipmap.spread_leader);
        }

        // The profile button is shown only when isPerfect is exactly "0"; any other value hides it
        // and removes it from the layout.
        if (isPerfect.equals("0")) {
            btn_spread_perfect.setVisibility(View.VISIBLE);
        } else {
            btn_spread_perfect.setVisibility(View.GONE);
        }
        img_spread_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses the dialog; no listener is involved.
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
            }
        });
        // Opening the partner info screen does not dismiss the dialog, so it is still there when
        // the user comes back.
        btn_spread_perfect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到合伙人资料页面
                context.startActivity(new Intent(context, PartnerInfoActivity.class));
            }
        });
        builder.setView(view);
        mCurrentDialog = builder.create();
        if (context != null)
            mCurrentDialog.show();
    }

    /**
     * 打开webView
     */
    public static void showWebViewDialog(Context context, String url, final CancelListener cancel, final ConfirmListener confirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        View view = getView(context, R.layout.dialog_webview);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        TextView btn_dialog_cancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        TextView btn_dialog_confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);
        // 禁止文件访问与JavaScript
        webView.getSettings().setAllowFileAccess(false);
        // Pages loaded from file URLs are blocked from reading other files and from reaching other
        // origins, in addition to the general file-access setting above.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(false);
        // Links are loaded inside this same WebView and the method returns true, so navigation
        // stays in the dialog instead of opening another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        // The page starts loading before the dialog is created and shown; the WebView works on its
        // own while the rest is wired.
        webView.loadUrl(url);
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the prompt dialogs, dismiss runs before the callback, so any dialog the
                // callback shows stays open.
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                if (cancel != null)
                    cancel.onCancel();
            }
        });
        // Confirm closes the dialog and then calls the listener, in the same order as the cancel
        // button.
        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentDialog != null)
                    mCurrentDialog.dismiss();
                if (confirm != null)
                    confirm.onConfirm();
            }
        });
        builder.setView(view);
        // Stored in the shared field like every other dialog here, so both buttons above close
        // this dialog unless another show call has run since.
        mCurrentDialog = builder.create();
        if (context != null)
            mCurrentDialog.show();
    }
}
