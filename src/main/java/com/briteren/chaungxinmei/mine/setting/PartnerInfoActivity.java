/*
 * Collects a partner's name, an 11-character mobile number, a province/city/district choice and a
 * street address, then posts them through the saveHomeInfo service. initView binds the views and
 * attaches the area picker, initData turns the title bar's right text into a finish action, and
 * bindListeners sends the back, district and finish clicks to onClick. Choosing an area stores its
 * three parts in fields. A finish click validates the form, joins those parts into fullAddress and
 * submits. On success the screen posts a ToggleState(true) event and closes, and two specific
 * error codes open the login screen.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.area.AreaPicker;
import com.briteren.chaungxinmei.utils.area.AreaPickerCallback;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PartnerInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarHolder titleBar;
    /**
     * Supplies the user_id and user_token values sent with each submission; a missing key is sent
     * as an empty string.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    private EditText mobileEdit;
    private EditText nameEdit;
    private EditText detailEdit;
    private FrameLayout districtLayout;
    private TextView districtText;
    /**
     * Created with the activity, but it is attached to the screen in initView before
     * showAreaPicker can call show on it.
     */
    private AreaPicker areaPicker = new AreaPicker();

    /**
     * Rebuilt on every finish click that passes checkInput, from the three fields below, just
     * before the request is built.
     */
    private String fullAddress = "";
    /**
     * These three fields are written only by the picker's onSelected callback, so they stay empty
     * strings until an area is chosen.
     */
    private String province = "";
    private String city = "";
    private String district = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_partner_info);
        titleBar = new TitleBarHolder(this.getWindow().getDecorView());
        nameEdit = (EditText) this.findViewById(R.id.et_address_name);
        mobileEdit = (EditText) this.findViewById(R.id.et_address_mobile);
        districtLayout = (FrameLayout) this.findViewById(R.id.fl_address_district);
        districtText = (TextView) this.findViewById(R.id.tv_address_district);
        detailEdit = (EditText) this.findViewById(R.id.et_address_detail);

        areaPicker.attach(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_partner_info);
        titleBar.rightText.setText(R.string.tv_finish);
        titleBar.rightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                this.finish();
                break;
            case R.id.fl_address_district:
                // A text field may still hold focus when the district row is tapped, so the soft
                // keyboard is closed before the picker opens.
                hideKeyboard();
                showAreaPicker(v);
                break;
            case R.id.tv_right:
                if (checkInput()) {
                    // For example "Guangdong", "Shenzhen" and "Nanshan" become
                    // "Guangdong-Shenzhen-Nanshan". checkInput tests districtText, and onSelected
                    // sets that text in the same step as these fields.
                    fullAddress = province + "-" + city + "-" + district;
                    submitPartnerInfo();
                    // The response is delivered through the main thread, so the hideLoading calls
                    // in the callbacks run after this showLoading, not before it.
                    showLoading();
                }
                break;
        }
    }

    private void showAreaPicker(View v) {
        // Cancelling the picker changes nothing, so any earlier selection and its displayed text
        // stay as they were.
        areaPicker.show(v, new AreaPickerCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSelected(int provinceIndex, int cityIndex, int countyIndex,
                                   String province, String city, String county) {
                // The label shown to the user separates the parts with spaces, while the value
                // submitted in fullAddress uses hyphens.
                String cityText = province + " " + city + " " + county;
                PartnerInfoActivity.this.province = province;
                PartnerInfoActivity.this.city = city;
                PartnerInfoActivity.this.district = county;
                districtText.setText(cityText);
            }
        });
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, shows its hint and returns
     * false. The mobile check requires exactly 11 characters of the untrimmed text, so a 10-digit
     * entry fails, while the request later sends trimmed values.
     */
    private boolean checkInput() {
        if (nameEdit.getText().toString().equals("")) {
            showToast(R.string.hint_et_address_name);
        } else if (mobileEdit.getText().toString().equals("")) {
            showToast(R.string.hint_et_address_mobile);
        } else if (mobileEdit.getText().toString().length() != 11) {
            showToast(R.string.prompt_mobile_error);
        } else if (districtText.getText().toString().equals("")) {
            showToast(R.string.hint_tv_address_district);
        } else if (detailEdit.getText().toString().equals("")) {
            showToast(R.string.hint_et_address_detail);
        } else {
            return true;
        }
        return false;
    }

    private void submitPartnerInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("area", fullAddress);
        params.put("detail", detailEdit.getText().toString().trim());
        params.put("name", nameEdit.getText().toString().trim());
        params.put("mobile", mobileEdit.getText().toString().trim());
        // The request runs on an IO thread and its results are observed on the main thread, so the
        // callbacks can update views and show toasts directly.
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .saveHomeInfo(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so each emitted item is cast to BaseResponse
                        // before it is handled.
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the spinner is removed and a generic retry toast is
                        // shown. The screen stays open so the user can submit again.
                        hideLoading();
                        showToast("网络异常，请稍后重试");
                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" means success. The ToggleState(true) event is posted before the
                        // activity finishes.
                        if (response.getCode().equals("1")) {
                            showToast(R.string.toast_perfect_success);
                            EventBus.getDefault().post(new RongBeans.ToggleState(true));
                            PartnerInfoActivity.this.finish();
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals
                                ("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(PartnerInfoActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        // Reached after every branch, so the loading indicator is dismissed
                        // whatever the response code is.
                        hideLoading();
                    }
                });
    }

    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only when the input method manager reports it is active, using
        // the window token of the view that has focus.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
