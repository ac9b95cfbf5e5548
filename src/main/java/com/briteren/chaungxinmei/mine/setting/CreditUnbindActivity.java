/*
 * Unbinds the user's bank card once they enter their payment password. On load it asks the server
 * about the account and, if no payment password is set, offers to open the screen that sets one.
 * Pressing the keyboard's done action hashes the trimmed password with MD5 and sends only that
 * hash to the unbind endpoint. On success it stores "credit" as "0" and returns to
 * AccountSafeActivity with CLEAR_TOP. All requests use the user_id and user_token from the shared
 * preferences and deliver results on the main thread.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.Md5Utils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.internal.LinkedTreeMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 银行卡解绑界面
 */
public class CreditUnbindActivity extends BaseActivity {

    /**
     * A tap here closes the keyboard and then the screen, with nothing sent.
     */
    private FrameLayout cancelLayout;
    private EditText payPassEdit;

    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    /**
     * The key CreditBindActivity uses when it puts an extra on the Intent that opens this screen.
     */
    public static final String EXTRA_CID = "cid";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_unbind);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.grayF0));
        }

        cancelLayout = (FrameLayout) findViewById(R.id.fl_credit_cancel);
        payPassEdit = (EditText) findViewById(R.id.et_credit_paypass);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs the account check first so a missing payment password is reported before the user
        // tries to unbind.
        loadAccountInfo();
        showLoading();

    }

    @Override
    protected void initListener() {
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                finish();
            }
        });

        payPassEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action triggers an unbind, and every action returns true so the
                // editor event is always consumed.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        String payPass = payPassEdit.getText().toString().trim();
                        // An empty password (after trimming) gets a hint toast instead of a
                        // request.
                        if(!TextUtils.isEmpty(payPass)) {
                            // Only the MD5 hash goes to the server; if Md5Utils.md5 throws one of
                            // the checked exceptions below, the trace is printed and nothing is
                            // sent.
                            unbindCard(Md5Utils.md5(payPass));
                            showLoading();
                            hideKeyboard();
                        } else showToast(R.string.hint_et_paypass);
                    } catch(InvalidKeyException e) {
                        e.printStackTrace();
                    } catch(NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch(UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Asks the server about the user's account; success hands the data map to checkPayPassword,
     * and codes 10001 or 02000 show the message and open LoginActivity.
     */
    private void loadAccountInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class)
                .checkAccount(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            Object obj = baseResponse.getData();
                            // The raw BaseResponse type makes Gson return the data as a
                            // LinkedTreeMap; the unchecked cast expects string values.
                            LinkedTreeMap<String, String> data =
                                    (LinkedTreeMap<String, String>) obj;
                            //检查是否有支付密码
                            checkPayPassword(data);
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(CreditUnbindActivity.this,
                                        LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(CreditUnbindActivity.this,
                                        LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * 检查是否有支付密码，无则提示去设置支付密码
     *
     * @param data 用户信息集合，含 hasPayPassword
     */
    private void checkPayPassword(LinkedTreeMap<String, String> data) {
        // Any hasPayPassword value other than "1" counts as having no payment password; confirming
        // the prompt opens PassSetActivity with source "pay".
        if (!data.get("hasPayPassword").equals("1")) {

            DialogUtils.showPromptDialog(this,
                    getResources().getString(R.string.prompt_pay_pass_set), null,
                    new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(CreditUnbindActivity.this,
                                    PassSetActivity.class);
                            intent.putExtra("source", "pay");
                            startActivity(intent);
                        }
                    });

        }
    }

    /**
     * Sends the hashed payment password with the user's credentials to the unbind endpoint.
     */
    private void unbindCard(String payPass) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("pay_password", payPass);

        RetrofitClient.getInstance().createService(ApiService.class)
                .unbindBank(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            showToast(R.string.tv_unbind_success);
                            // Writing "0" makes CreditBindActivity open in unbound mode next time,
                            // since it checks for "1".
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(CreditUnbindActivity.this,
                                    AccountSafeActivity.class);
                            // With CLEAR_TOP, if AccountSafeActivity is already in the task, every
                            // activity above it, this screen included, is finished and it comes
                            // back to the front.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("source", "支付绑定");
                            startActivity(intent);
                            hideKeyboard();
                        } else if (baseResponse.getErrorCode().equals("10001") ||
                                baseResponse.getErrorCode().equals("02000")) {
                            // Codes 10001 and 02000 show the server message and open
                            // LoginActivity; any other error code only shows the message.
                            showToast(baseResponse.getErrorMsg());
                            startActivity(new Intent(CreditUnbindActivity.this, LoginActivity.class));
                        } else showToast(baseResponse.getErrorMsg());

                        // Runs for every response branch, success included.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Hides the soft keyboard through the window token of the view that currently has focus, but
     * only while the input method is active.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
