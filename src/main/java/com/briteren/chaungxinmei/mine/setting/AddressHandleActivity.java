/*
 * Shows a form to add or edit a delivery address, with fields for contact name, mobile, the
 * province, city and district chosen in an area picker, a detail line and a default switch. The
 * "source" extra decides the title, the right button text, whether the form is prefilled from a
 * serialized AddressEntity and which request submission sends. The province, city, district and
 * isDefault fields carry values from fillAddress, the picker and the switch until submission. The
 * right button validates the form, joins the area, and posts to addAddress or editAddress. On
 * success it posts a SwitchState event (plus an AddressBean for edits) and finishes.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.AddressEntity;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.area.AreaPicker;
import com.briteren.chaungxinmei.utils.area.AreaPickerCallback;
import com.suke.widget.SwitchButton;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 新增/编辑地址
 */
public class AddressHandleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the intent extra that holds the mode. Value SOURCE_ADD opens the add form. Value
     * SOURCE_EDIT opens the edit form, which also needs a serialized "address" extra.
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String SOURCE_ADD = "add";
    public static final String SOURCE_EDIT = "edit";

    /**
     * Captured in initView and read again in initData and onClick to find the mode.
     */
    private Intent intent;
    private TitleBarHolder header;
    private EditText nameEdit, mobileEdit, detailEdit;
    private FrameLayout districtLayout;
    private TextView districtText;
    private SwitchButton defaultSwitch;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Attached to this activity in initView, before any call to show.
     */
    private AreaPicker areaPicker = new AreaPicker();

    /**
     * An empty entity in add mode. In edit mode it is replaced by the deserialized one, whose
     * address_id submitEdit sends as "id".
     */
    private AddressEntity address = new AddressEntity();
    /**
     * Empty until fillAddress or the picker sets them. area is built from the other three only
     * when the form is submitted.
     */
    private String province = "", city = "", district = "", area = "";
    /**
     * "1" marks the default address and "0" does not. The switch listener keeps this value in step
     * with the switch, and it is sent as "default".
     */
    private String isDefault = "0";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receipt_address_handle);

        intent = getIntent();
        header = new TitleBarHolder(getWindow().getDecorView());
        nameEdit = (EditText) findViewById(R.id.et_address_name);
        mobileEdit = (EditText) findViewById(R.id.et_address_mobile);
        districtLayout = (FrameLayout) findViewById(R.id.fl_address_district);
        districtText = (TextView) findViewById(R.id.tv_address_district);
        areaPicker.attach(this);
        detailEdit = (EditText) findViewById(R.id.et_address_detail);
        defaultSwitch = (SwitchButton) findViewById(R.id.sb_address_default);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (intent != null) {
            // Add mode leaves every field empty. Edit mode fills them from the passed entity.
            if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_ADD)) {
                header.titleText.setText(R.string.title_address_add);
                header.rightText.setText(R.string.tv_add);
            } else if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_EDIT)) {
                header.titleText.setText(R.string.title_address_edit);
                header.rightText.setText(R.string.tv_finish);
                address = (AddressEntity) intent.getSerializableExtra("address");
                fillAddress();
            }
            header.rightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the entity into the inputs and the area state. The district label joins the names
     * with spaces, so province P, city C and district D show as "P C D". Only an address_default
     * of exactly "1" turns the switch on.
     */
    private void fillAddress() {
        nameEdit.setText(address.getConsignee());
        mobileEdit.setText(address.getMobile());
        districtText.setText(address.getProvince()+" "+address.getCity()+" "+address.getDistrict());
        province = address.getProvince();
        city = address.getCity();
        district = address.getDistrict();

        detailEdit.setText(address.getAddress());
        isDefault = address.getAddress_default();
        if (isDefault.equals("1")) {
            defaultSwitch.setChecked(true);
            isDefault = "1";
        } else {
            defaultSwitch.setChecked(false);
        }
    }

    @Override
    protected void initListener() {
        header.backLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);

        defaultSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    isDefault = "1";
                } else {
                    isDefault = "0";
                }
            }
        });
        header.rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_address_district:
                hideKeyboard();
                showAreaPicker(v);
                break;
            // Only a form that passes validation is submitted.
            case R.id.tv_right:
                 if (validateForm()) {
                     // submit
                     area = province + "-" + city + "-" + district;
                     if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_ADD)) {submitAdd();}
                     else if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_EDIT)) {submitEdit();}
                     // The request is started first. Its callbacks arrive later on the main
                     // thread, so the loading view is always shown before they hide it.
                     showLoading();
                 }
                 break;
        }
    }

    /**
     * The callback delivers both indices and names, but only the names are kept. Cancelling leaves
     * the earlier selection and label unchanged.
     */
    private void showAreaPicker(View view) {
        areaPicker.show(view, new AreaPickerCallback() {
            @Override
            public void onSelected(int provinceIndex, int cityIndex, int districtIndex, String provinceName, String cityName, String districtName) {
                String showText = provinceName + " " + cityName + " " + districtName;
                province = provinceName;
                city = cityName;
                district = districtName;
                districtText.setText(showText);
            }

            @Override
            public void onCancel() { }
        });
    }

    /**
     * Checks the fields in order. The first failure shows its hint toast and returns false. The
     * mobile must be exactly 11 characters after trimming, so any 10-character entry fails. The
     * district is checked through its label text, so a label prefilled in edit mode passes without
     * reopening the picker.
     */
    private boolean validateForm() {
        boolean flag = false;

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_address_name);
        } else if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_address_mobile);
        } else if (mobileEdit.getText().toString().trim().length() != 11) {
            showToast(R.string.prompt_mobile_error);
        } else if (TextUtils.isEmpty(districtText.getText().toString().trim())) {
            showToast(R.string.hint_tv_address_district);
        }  else if (TextUtils.isEmpty(detailEdit.getText().toString().trim())) {
            showToast(R.string.hint_et_address_detail);
        } else  {
            flag = true;
        }
        return flag;
    }

    /**
     * Sends the form to addAddress with user_id and token from preferences, using an empty string
     * when either is absent.
     */
    private void submitAdd() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("area", area);
        params.put("detail", detailEdit.getText().toString().trim());
        params.put("contact", nameEdit.getText().toString().trim());
        params.put("mobile", mobileEdit.getText().toString().trim());
        params.put("default", isDefault);
        RetrofitClient.getInstance().createService(ApiService.class)
                .addAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object model) {
                        handleResponse((BaseResponse) model);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // A failed request hides the loading view and shows the error message.
                    @Override
                    public void onError(Throwable e) {
                        showToast("网络异常，请稍后重试");
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // On success, it shows a toast, posts SwitchState(true) and finishes.
                        // Codes "10001" and "02000" show the message and open login. Any other
                        // error code only shows the message. Every response path hides the loading
                        // view.
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_add_success);
                            EventBus.getDefault().post(new RongBeans.SwitchState(true));
                            finish();
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AddressHandleActivity.this, LoginActivity.class));
                            } else if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AddressHandleActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }


    /**
     * Same parameters as submitAdd, plus the "id" of the address being edited. The request goes to
     * editAddress.
     */
    private void submitEdit() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));

        params.put("id", address.getAddress_id());
        params.put("area", area);
        params.put("detail", detailEdit.getText().toString().trim());
        params.put("contact", nameEdit.getText().toString().trim());
        params.put("mobile", mobileEdit.getText().toString().trim());
        params.put("default", isDefault);
        RetrofitClient.getInstance().createService(ApiService.class)
                .editAddress(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object model) {
                        handleResponse((BaseResponse) model);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("网络异常，请稍后重试");
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_edit_success);
                            EventBus.getDefault().post(new RongBeans.SwitchState(true));
                            // The posted entity carries the id, consignee, joined area, detail and
                            // mobile. The default flag and the separate province, city and
                            // district are not set on it.
                            AddressEntity entity = new AddressEntity();
                            entity.setAddress_id(address.getAddress_id());
                            entity.setConsignee(nameEdit.getText().toString().trim());
                            entity.setArea(area);
                            entity.setAddress(detailEdit.getText().toString().trim());
                            entity.setMobile(mobileEdit.getText().toString().trim());
                            EventBus.getDefault().post(new RongBeans.AddressBean("edit", entity, true));
                            finish();
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AddressHandleActivity.this, LoginActivity.class));
                            } else if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(AddressHandleActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Called before the area picker opens. It hides the soft keyboard for the window of the
     * currently focused view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
            // 如果开启
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }



}
