/*
 * Shows a spendable balance and offers two actions against it: converting part of the balance
 * through the first input and button, and an exchange to a bank account with a 5% fee preview.
 * onCreateView binds views, then initData shows the balance and picks the exchange mode, then
 * setListeners attaches text watchers that enable or disable each button as the input changes. The
 * balance field is shared state: the first watcher checks input against it, and deductBalance
 * lowers it and shows the new value. The sure button's label also records the mode, and its click
 * handler reads the label back to decide whether to submit or open the card binding screen.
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
 * <p> 余额兑换 </p>
 */

public class BalanceExchangeFragment extends BaseFragment {

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    private TextView balanceView;
    private EditText gemRedInput;
    private Button gemRedButton;

    private LinearLayout exchangeLayout;
    private TextView bankNameView, bankNumberView, bankSubjectView, bankSubbranchView, poundageView;
    private EditText moneyInput;

    private Button sureButton;

    /**
     * Starting balance, held in memory only. The gem-red watcher compares input against it and
     * deductBalance subtracts from it, so both see the same running value.
     */
    private double balance = 1000.0;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_exchange, container, false);

        // Order matters here: views must be bound before initData writes the balance text and
        // before setListeners attaches watchers to them.
        bindViews(rootView);
        initData();
        setListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        balanceView = rootView.findViewById(R.id.tv_balance_useful);
        gemRedInput = rootView.findViewById(R.id.et_balance_to_gem_red);
        gemRedButton = rootView.findViewById(R.id.btn_balance_to_gem_red);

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
        showBalance();
    }

    private void setListeners() {
        gemRedInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is checked for emptiness first, so clearing the field disables
                // the button instead of parsing an empty string.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    // 金额须大于0、小于余额,且为100的整数倍
                    if ((Double.valueOf(s.toString().trim()) > 0) && (Double.valueOf(s.toString().trim()) < balance) &&
                            (Double.valueOf(s.toString().trim()) % 100 == 0)) {
                        gemRedButton.setBackgroundResource(R.drawable.bg_oval_main);
                        gemRedButton.setEnabled(true);
                    } else {
                        gemRedButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                        gemRedButton.setEnabled(false);
                    }
                } else {
                    gemRedButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    gemRedButton.setEnabled(false);
                }
            }
        });
        gemRedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator shown here is hidden again at the end of deductBalance.
                showLoading();
                // Reads the trimmed input again. The watcher above enabled the button only for
                // amounts that met the balance rule.
                deductBalance(gemRedInput.getText().toString().trim());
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
                    double poundage = Double.valueOf(s.toString());
                    // The fee is 5% of the typed amount: typing 200 passes "10.0" to formatMoney
                    // for display.
                    poundageView.setText(StringUtils.formatMoney("" + (poundage * 0.05)));

                    sureButton.setBackgroundResource(R.drawable.bg_oval_main);
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    sureButton.setEnabled(false);
                    // Clearing the amount also resets the fee display to 0.
                    poundageView.setText("0");
                }
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set by setExchangeMode also stores the mode. The submit label starts
                // the exchange, while the bind label opens CreditBindActivity instead.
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

    private void showBalance() {
        balanceView.setText(StringUtils.formatMoney("" + balance));

        // Always passes "1" here, so the bank details section is shown and the button carries the
        // submit label.
        setExchangeMode("1");
    }

    /**
     * A value of "1" shows the bank details layout with the submit label on a greyed background.
     * Any other value hides the layout and switches the button to the highlighted bind-card label.
     */
    private void setExchangeMode(String hasBankInfo) {
        if (hasBankInfo.equals("1")) {
            exchangeLayout.setVisibility(View.VISIBLE);
            sureButton.setText(R.string.btn_exchange_sure);
            sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
        } else {
            exchangeLayout.setVisibility(View.GONE);
            sureButton.setText(R.string.btn_exchange_bank_bind);
            sureButton.setBackgroundResource(R.drawable.bg_oval_main);
        }
    }

    private void deductBalance(String amount) {
        // Subtracts the amount from the in-memory balance: 1000 minus "300" leaves 700, which is
        // formatted into balanceView.
        balance -= Double.valueOf(amount);
        balanceView.setText(StringUtils.formatMoney("" + balance));
        // Greys out and disables the button after each deduction. It is enabled again only when a
        // later text change passes the rule against the new, lower balance.
        gemRedButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
        gemRedButton.setEnabled(false);

        hideLoading();
    }

    private void submitExchange() {
        // Closes the loading indicator opened by the sure button click.
        hideLoading();
    }
}
