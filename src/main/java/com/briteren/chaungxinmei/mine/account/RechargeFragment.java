/*
 * Collects a recharge amount and a payment method, then runs the recharge for that method.
 * onCreateView binds views, installs the decimal filter on the amount, and attaches the listeners.
 * The radio group keeps payWay in step with the selected button and shows the bank details only
 * for the offline method. The amount watcher enables the sure button only while the amount is
 * non-empty. A click shows loading and calls the method matching payWay, and each of those methods
 * hides loading again.
 */
package com.briteren.chaungxinmei.mine.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.DecimalInputFilter;

/**
 * <p> 充值 </p>
 */

public class RechargeFragment extends BaseFragment {
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    private TextView balanceView, bankSubjectView, bankView, bankNumberView;
    private EditText amountInput, remarkInput;
    private RadioGroup payWayGroup;
    private LinearLayout offlineLayout;

    private Button sureButton;

    /**
     * Holds one of three codes, "rg", "wx" or "zfb", set by the radio group. It starts as "rg", so
     * the offline branch runs if no radio change has fired.
     */
    private String payWay = "rg"; //默认线下

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_recharge, container, false);

        bindViews(rootView);
        initFilters();
        setListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        balanceView = rootView.findViewById(R.id.tv_recharge_balance);
        amountInput = rootView.findViewById(R.id.et_recharge);

        payWayGroup = rootView.findViewById(R.id.rg_account_payway);
        offlineLayout = rootView.findViewById(R.id.ll_recharge_payway_rengong);
        bankSubjectView = rootView.findViewById(R.id.tv_bank_subject);
        bankView = rootView.findViewById(R.id.tv_bank);
        bankNumberView = rootView.findViewById(R.id.tv_bank_number);
        remarkInput = rootView.findViewById(R.id.et_recharge_remark);

        sureButton = rootView.findViewById(R.id.btn_recharge_sure);
        // Disabled up front so the button cannot be tapped before an amount is entered. The
        // watcher below controls it from the first edit onward.
        sureButton.setEnabled(false);
    }

    private void initFilters() {
        //设置EditText的金额输入过滤
        InputFilter[] filters = {new DecimalInputFilter()};
        // setFilters replaces any filters the layout declared, so DecimalInputFilter becomes the
        // only filter on the amount field.
        amountInput.setFilters(filters);
    }

    private void setListeners() {
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables submission. No numeric or range check is made here.
                if (!TextUtils.isEmpty(s.toString())) {
                    sureButton.setBackgroundResource(R.drawable.bg_oval_main);
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    sureButton.setEnabled(false);
                }
            }
        });

        payWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                // Each case updates both the offline section's visibility and payWay, so for these
                // three buttons the section is visible exactly when payWay is "rg".
                switch (radioButtonId) {
                    case R.id.rb_recharge_payway_rengong:
                        offlineLayout.setVisibility(View.VISIBLE);

                        payWay = "rg";
                        break;
                    case R.id.rb_recharge_payway_wx:
                        offlineLayout.setVisibility(View.GONE);

                        payWay = "wx";
                        break;
                    case R.id.rb_recharge_payway_zfb:
                        offlineLayout.setVisibility(View.GONE);

                        payWay = "zfb";
                        break;
                }
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is shown before the method is chosen. Because payWay only ever holds one
                // of the three codes, one branch always runs, and its method hides loading again.
                showLoading();

                if (payWay.equals("rg")) {
                    rechargeOffline();
                } else if (payWay.equals("wx")) {
                    rechargeWeChat();
                } else if (payWay.equals("zfb")) {
                    rechargeAlipay();
                }
            }
        });
    }

    /**
     * Each recharge method closes the loading indicator that the click handler opened.
     */
    private void rechargeOffline() {
        hideLoading();
    }

    private void rechargeWeChat() {
        hideLoading();
    }

    private void rechargeAlipay() {
        hideLoading();
    }
}
