/*
 * Offers a T-to-mei conversion and a bank exchange with a 5% fee preview. onCreateView binds
 * views, then initMode picks the exchange mode, then setListeners attaches two watchers and two
 * click handlers. Each watcher switches its button's enabled state and background as the text
 * changes, and the exchange watcher also updates the fee line. The sure button's label, set by
 * setExchangeMode, decides at click time whether to submit the exchange or open
 * CreditBindActivity.
 */
package com.briteren.chaungxinmei.mine.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.setting.CreditBindActivity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * <p> T兑换梅豆 </p>
 */

public class TToMeiExchangeFragment extends BaseFragment {
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    private TextView balanceView;
    private EditText toMeiInput;
    private Button toMeiButton;

    private LinearLayout exchangeLayout;
    private TextView bankNameView, bankNumberView, bankSubjectView, bankSubbranchView, poundageView;
    private EditText moneyInput;

    private Button sureButton;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_t, container, false);

        bindViews(rootView);
        initData();
        setListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        balanceView = rootView.findViewById(R.id.tv_mei_useful);
        toMeiInput = rootView.findViewById(R.id.et_t_to_mei);
        toMeiButton = rootView.findViewById(R.id.btn_t_to_mei);

        exchangeLayout = rootView.findViewById(R.id.ll_exchange);
        bankNameView = rootView.findViewById(R.id.tv_exchange_bank_name);
        bankNumberView = rootView.findViewById(R.id.tv_exchange_bank_number);
        bankSubjectView = rootView.findViewById(R.id.tv_exchange_bank_subject);
        bankSubbranchView = rootView.findViewById(R.id.tv_exchange_bank_subbranch);
        moneyInput = rootView.findViewById(R.id.et_exchange_money);
        poundageView = rootView.findViewById(R.id.tv_exchange_poundage);
        sureButton = rootView.findViewById(R.id.btn_exchange_sure);
    }

    private void initData() {
        initMode();
    }

    private void setListeners() {
        toMeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                // The loading indicator shown here is closed at the end of transferToMei.
                transferToMei();
            }
        });
        toMeiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the conversion button. No amount or balance check is
                // made.
                if (!TextUtils.isEmpty(s.toString())) {
                    toMeiButton.setBackgroundResource(R.drawable.bg_oval_main);
                    toMeiButton.setEnabled(true);
                } else {
                    toMeiButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    toMeiButton.setEnabled(false);
                }
            }
        });
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    double poundage;
                    try {
                        // Parsing is guarded here. Text that Double.valueOf cannot read, such as
                        // "." or "1.2.3", leaves the button disabled and the fee at 0 instead of
                        // throwing.
                        poundage = Double.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                        sureButton.setEnabled(false);
                        poundageView.setText("0");
                        return;
                    }
                    // The fee is 5% of the amount: "400" gives 20.0, which is passed to
                    // formatMoney as "20.0".
                    poundageView.setText(StringUtils.formatMoney("" + (poundage * 0.05)));

                    sureButton.setBackgroundResource(R.drawable.bg_oval_main);
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    sureButton.setEnabled(false);
                    poundageView.setText("0");
                }
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set by setExchangeMode also stores the mode. The submit label submits
                // the exchange, while the bind label opens the card binding screen.
                if (sureButton.getText().toString().equals(getResources().getString(R.string.btn_exchange_sure))) {
                    showLoading();
                    submitExchange();
                } else if (sureButton.getText().toString().equals(getResources().getString(R.string.btn_exchange_bank_bind))) {
                    Intent bindIntent = new Intent(getActivity(), CreditBindActivity.class);
                    startActivity(bindIntent);
                }
            }
        });
    }

    private void initMode() {
        // Always passes "1", so the exchange section is shown and the button starts disabled until
        // an amount is typed.
        setExchangeMode("1");
    }

    /**
     * A value of "1" shows the bank layout with the submit label, disabled until the money watcher
     * enables it. Any other value hides the layout and shows the bind label, enabled at once
     * because binding needs no amount.
     */
    private void setExchangeMode(String hasBankInfo) {
        if (hasBankInfo.equals("1")) {
            exchangeLayout.setVisibility(View.VISIBLE);
            sureButton.setText(R.string.btn_exchange_sure);
            sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
            sureButton.setEnabled(false);
        } else {
            exchangeLayout.setVisibility(View.GONE);
            sureButton.setText(R.string.btn_exchange_bank_bind);
            sureButton.setBackgroundResource(R.drawable.bg_oval_main);
            sureButton.setEnabled(true);
        }
    }

    private void transferToMei() {

        hideLoading();
    }

    private void submitExchange() {

        // Closes the loading indicator opened by the sure button click.
        hideLoading();
    }
}
