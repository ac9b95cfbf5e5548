/*
 * Shows gem-red figures and handles two actions. The first is a conversion to T, gated by an
 * amount rule against an in-memory balance, which ends in a prompt dialog. The second is an
 * exchange form of amount, account and captcha that is validated before it is submitted.
 * onCreateView binds views, then initData sets a decimal input filter on the exchange amount, then
 * setListeners attaches the watcher and the click handlers. A detail button opens
 * MDetailRecordActivity with an index extra, and the captcha button calls requestCaptcha.
 */
package com.briteren.chaungxinmei.mine.account;

import android.content.Intent;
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
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.jifen.MDetailRecordActivity;
import com.briteren.chaungxinmei.utils.DecimalInputFilter;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

/**
 * <p> 梅红转T </p>
 */

public class GemRedToTFragment extends BaseFragment {

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    private TextView totalView, releaseView, usefulView, exchangeView;
    private EditText toTInput;
    private Button toTButton;

    private Button exchangeDetailButton;
    private EditText exchangeMoneyInput, exchangeAccountInput, captchaInput;
    private Button captchaButton;

    private Button sureButton;

    /**
     * Balance that the to-T amount is checked against. Nothing in this class changes it.
     */
    private double balance = 1000.0;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_gem_red, container, false);

        bindViews(rootView);
        initData();
        setListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        totalView = rootView.findViewById(R.id.tv_mei_all);
        releaseView = rootView.findViewById(R.id.tv_mei_release);
        usefulView = rootView.findViewById(R.id.tv_mei_useful);
        exchangeView = rootView.findViewById(R.id.tv_mei_exchange);

        toTInput = rootView.findViewById(R.id.et_mei_to_t);
        toTButton = rootView.findViewById(R.id.btn_mei_to_t);
        exchangeDetailButton = rootView.findViewById(R.id.btn_mei_exchange_detail);
        exchangeMoneyInput = rootView.findViewById(R.id.et_mei_exchange_money);
        exchangeAccountInput = rootView.findViewById(R.id.et_mei_exchange_account);
        captchaInput = rootView.findViewById(R.id.et_mei_captcha);
        captchaButton = rootView.findViewById(R.id.btn_mei_captcha);
        sureButton = rootView.findViewById(R.id.btn_exchange_sure);
    }

    private void initData() {
        initExtra();

        //设置EditText的金额输入过滤
        InputFilter[] filters = {new DecimalInputFilter()};
        // setFilters replaces any filters already on the view, including ones declared in the
        // layout, so DecimalInputFilter becomes the only one.
        exchangeMoneyInput.setFilters(filters);
    }

    private void setListeners() {
        toTInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables the button. Non-empty input is parsed and tested against
                // the rule in the comment below.
                if (!TextUtils.isEmpty(s.toString())) {
                    // 金额须大于0、小于余额,且为100的整数倍
                    if ((Double.valueOf(s.toString()) > 0) && (Double.valueOf(s.toString()) < balance) &&
                            (Double.valueOf(s.toString()) % 100 == 0)) {
                        toTButton.setBackgroundResource(R.drawable.bg_oval_main);
                        toTButton.setEnabled(true);
                    } else {
                        toTButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                        toTButton.setEnabled(false);
                    }
                } else {
                    toTButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    toTButton.setEnabled(false);
                }
            }
        });
        toTButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click only shows a prompt dialog built from the prompt_mei_to_t text, with
                // null for the two remaining arguments.
                showToTPrompt();
            }
        });

        exchangeDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MDetailRecordActivity.class);
                intent.putExtra("index", 5);
                startActivity(intent);
            }
        });
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCaptcha();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is shown only after validation passes, so a failed check shows a toast
                // without a spinner.
                if (validateInput()) {
                    showLoading();
                    submitExchange();
                }
            }
        });
    }

    private void initExtra() {

    }

    private void showToTPrompt() {
        String message = getResources().getString(R.string.prompt_mei_to_t);
        DialogUtils.showPromptDialog(getActivity(), message, null, null);
    }

    private void requestCaptcha() {

    }

    private boolean validateInput() {
        // Checks the fields in order and stops at the first empty one, so each tap shows at most
        // one toast. An empty amount reports the amount hint even when account and captcha are
        // also empty.
        if (TextUtils.isEmpty(exchangeMoneyInput.getText().toString())) {
            showToast(R.string.hint_et_mei_exchange_money);
        } else if (TextUtils.isEmpty(exchangeAccountInput.getText().toString())) {
            showToast(R.string.hint_et_exchange_account);
        } else if (TextUtils.isEmpty(captchaInput.getText().toString())) {
            showToast(R.string.hint_et_login_captcha);
        } else {
            return true;
        }
        // Reached from any of the three toast branches.
        return false;
    }

    private void submitExchange() {
        // Closes the loading indicator opened by the sure button click.
        hideLoading();
    }
}
