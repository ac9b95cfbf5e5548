/*
 * Lets the user bind a bank card, or shows an already bound card read-only, depending on the
 * "credit" preference. initData picks the mode: both modes fetch the server's bank list into
 * bankNames, and the bound mode also fetches the saved card, fills and locks the fields, hides the
 * bind button and shows an unbind link. In the unbound mode the user picks a bank from a popup
 * that reads bankNames and fills the other fields. On confirm, checkInput validates the fields
 * before bindCard posts them. A successful bind stores credit "1", posts a "credit" event on
 * EventBus and closes the screen. Every request runs on the io scheduler and delivers its result
 * on the main thread, where each branch ends by calling hideLoading.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans.StringPairFlagBean;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.payment.SinglePickerPopup;
import com.google.gson.internal.LinkedTreeMap;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡绑定界面
 * 如果之前已绑定，显示银行卡信息
 */
public class CreditBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Gives access to the shared title bar's title text, right-hand text and back area, all found
     * in the window's decor view.
     */
    private TitleBarHolder titleBar;
    private FrameLayout bankLayout;
    private TextView bankNameText;
    private EditText cardNumberEdit, ownerNameEdit, branchEdit, cityEdit;
    private Button bindButton;

    /**
     * Shared app preferences: user_id and user_token go with every request, and "credit" records
     * whether a card is bound ("1" after a bind, "0" after an unbind).
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Server-supplied bank names: empty until loadBankList succeeds, read by showBankPicker, which
     * falls back to a built-in list while this is empty.
     */
    private List<String> bankNames = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_bind);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        bankLayout = (FrameLayout) findViewById(R.id.fl_credit_bank);
        bankNameText = (TextView) findViewById(R.id.tv_credit_bank);
        cardNumberEdit = (EditText) findViewById(R.id.et_credit_number);
        ownerNameEdit = (EditText) findViewById(R.id.et_credit_subject);
        branchEdit = (EditText) findViewById(R.id.et_credit_subbranch);
        cityEdit = (EditText) findViewById(R.id.et_credit_city);
        bindButton = (Button) findViewById(R.id.btn_credit_bind_sure);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only the exact value "1" selects bound mode; a missing key defaults to "" and therefore
        // shows the bind form.
        if (preferences.getString("credit", "").equals("1")) {
            titleBar.titleText.setText(R.string.title_credit_mine);
            titleBar.rightText.setText(R.string.tv_credit_unbind);
            titleBar.rightText.setVisibility(View.VISIBLE);
            // Both requests start here; loadCardInfo later fills and disables the fields, so only
            // the title bar and button are set up here.
            loadBankList();
            loadCardInfo();
            // Called after the requests are started; each request's callbacks call hideLoading.
            showLoading();
            // Bound mode offers unbinding through the title bar text instead of binding.
            bindButton.setVisibility(View.GONE);
        } else {
            titleBar.titleText.setText(R.string.title_credit_bind);
            loadBankList();
            showLoading();
        }
    }

    @Override
    protected void initListener() {
        titleBar.backLayout.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            // This text is made visible only in bound mode by initData, and it opens the unbind
            // screen with an empty EXTRA_CID value.
            case R.id.tv_right:
                Intent intent = new Intent(this, CreditUnbindActivity.class);
                intent.putExtra(CreditUnbindActivity.EXTRA_CID, "");
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, 0);
                break;
            case R.id.fl_credit_bank:
                // Closes the soft keyboard before the bank popup is anchored to the tapped row.
                hideKeyboard();
                showBankPicker(view);
                break;
            case R.id.btn_credit_bind_sure:
                // checkInput has already toasted the first empty field when it returns false, so
                // nothing is sent and no loading indicator appears.
                if(checkInput()) {
                    bindCard();
                    showLoading();
                }
                break;
        }
    }

    /**
     * Fetches bank names for the picker; a failed or non-"1" response leaves bankNames as it was,
     * so the picker keeps its built-in fallback.
     */
    private void loadBankList() {
        RetrofitClient.getInstance().createService(ApiService.class)
                .getBankList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<String>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(BaseResponse<List<String>> baseResponse) {
                        // clear() before addAll() keeps the list free of duplicates if this runs
                        // more than once.
                        if (baseResponse.getCode().equals("1")) {
                            bankNames.clear();
                            bankNames.addAll(baseResponse.getData());
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }
                });
    }

    /**
     * Fetches the saved account (type "1") with the user's credentials and, on success, shows it
     * in the form as read-only values.
     */
    private void loadCardInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("type", "1");

        RetrofitClient.getInstance().createService(ApiService.class)
                .getAccountInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            // The response is declared with a raw BaseResponse type, so Gson hands
                            // back the data object as a LinkedTreeMap; the unchecked cast expects
                            // each field to be a string.
                            LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) baseResponse.getData();
                            // Disabling the bank row stops its click from opening the picker, and
                            // each edit is disabled so the bound card can't be changed here.
                            bankLayout.setEnabled(false);
                            bankNameText.setText(data.get("bank_name"));
                            cardNumberEdit.setText(data.get("account"));
                            cardNumberEdit.setEnabled(false);
                            ownerNameEdit.setText(data.get("owner_name"));
                            ownerNameEdit.setEnabled(false);
                            branchEdit.setText(data.get("branch"));
                            branchEdit.setEnabled(false);
                            cityEdit.setText(data.get("city"));
                            cityEdit.setEnabled(false);
                        } else if (baseResponse.getErrorCode().equals("10001") ||
                                baseResponse.getErrorCode().equals("02000")) {
                            showToast(baseResponse.getErrorMsg());
                            startActivity(new Intent(CreditBindActivity.this, LoginActivity.class));
                        } else showToast(baseResponse.getErrorMsg());
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                        // Shows a fixed "network error, try again later" toast when the request
                        // itself fails.
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Copies bankNames into an array for the popup; while it is empty, either not loaded yet or
     * the request failed, a built-in list of 22 bank names is used instead.
     */
    private void showBankPicker(View v) {
        String[] list;
        if(bankNames.size() > 0) {
            list = new String[bankNames.size()];
            for(int i = 0; i < bankNames.size(); i++) {
                list[i] = bankNames.get(i);
            }
        } else list = new String[]{"中国工商银行", "招商银行", "中国建设银行", "中国农业银行", "中国银行",
                "上海浦东发展银行", "交通银行", "中国民生银行", "深圳发展银行", "广东发展银行",
                "中信银行", "华夏银行", "兴业银行", "广州市农村信用合作社", "广州市商业银行",
                "上海农村商业银行", "中国邮政储蓄", "中国光大银行", "上海银行", "北京银行",
                "渤海银行", "北京农村商业银行"};

        SinglePickerPopup.getInstance()
                .withActivity(this)
                .showPicker(
                        v, R.string.tv_credit_bank_select, list,
                        new SelectListener() {
                            @Override
                            public void onSelected(String selected) {
                                // The choice goes straight into bankNameText, which checkInput and
                                // bindCard later read.
                                bankNameText.setText(selected);
                            }
                        }
                );
    }

    /**
     * 检查用户输入是否符合要求
     *
     * @return 信息是否无误
     */
    private boolean checkInput() {
        // Fields are checked top to bottom and only the first empty one is reported; for example,
        // empty city and branch fields toast only the branch hint.
        if (bankNameText.getText().toString().equals("")) {
            showToast(R.string.hint_tv_credit_bank);
        } else if (cardNumberEdit.getText().toString().equals("")) {
            // The toast text is the prompt_et prefix followed by that field's hint string.
            showToast(getResources().getString(R.string.prompt_et) +
                    getResources().getString(R.string.hint_et_credit_number));
        } else if (ownerNameEdit.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.prompt_et) +
                    getResources().getString(R.string.hint_et_credit_subject));
        } else if (branchEdit.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.prompt_et) +
                    getResources().getString(R.string.hint_et_credit_subbranch));
        } else if (cityEdit.getText().toString().equals("")) {
            showToast(getResources().getString(R.string.prompt_et) +
                    getResources().getString(R.string.hint_et_credit_city));
        } else return true;

        return false;
    }

    /**
     * Sends the form with the user's credentials; the bank name comes from the picker as is, and
     * the typed fields are trimmed first.
     */
    private void bindCard() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("bank_name", bankNameText.getText().toString());
        map.put("account", cardNumberEdit.getText().toString().trim());
        map.put("owner_name", ownerNameEdit.getText().toString().trim());
        map.put("branch", branchEdit.getText().toString().trim());
        map.put("city", cityEdit.getText().toString().trim());

        RetrofitClient.getInstance().createService(ApiService.class)
                .bindBank(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // On success the "credit" flag becomes "1", so this screen opens in bound
                        // mode next time, and the posted StringPairFlagBean("credit", true)
                        // reaches any EventBus subscriber before the screen closes.
                        if (baseResponse.getCode().equals("1")) {
                            showToast(R.string.tv_bind_success);
                            //更新偏好并发送绑定事件
                            preferences.edit().putString("credit", "1").apply();
                            EventBus.getDefault().post(new StringPairFlagBean("credit", true));
                            finish();
                        } else if (baseResponse.getErrorCode().equals("10001") ||
                                baseResponse.getErrorCode().equals("02000")) {
                            showToast(baseResponse.getErrorMsg());
                            startActivity(new Intent(CreditBindActivity.this, LoginActivity.class));
                        } else if (baseResponse.getErrorCode().equals("10005")) {
                            DialogUtils.showPromptWithoutCancel(
                                    CreditBindActivity.this,
                                    "认证信息审核中，请耐心等待", null);
                        } else if (baseResponse.getErrorCode().equals("40011")) {
                            DialogUtils.showPromptDialog(CreditBindActivity.this,
                                    "您还未进行实名认证，请前往认证", null, new ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            startActivity(new Intent(CreditBindActivity.this, CertifyActivity.class));
                                        }
                                    });
                        } else showToast(baseResponse.getErrorMsg());
                        // Runs after every branch, including the success branch that has already
                        // called finish().
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                        showToast("网络异常，请稍后重试");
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
