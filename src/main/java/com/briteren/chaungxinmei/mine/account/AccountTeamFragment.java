/*
 * Inflates the team account screen, finds the group money text and the exchange button, and styles
 * and wires that button. onCreateView runs bindViews first because both later steps use
 * mExchangeButton. A click shows the loading indicator and onExchangeClicked at once ends it.
 */
package com.briteren.chaungxinmei.mine.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;

public class AccountTeamFragment extends BaseFragment {

    private Button mExchangeButton;
    private TextView mGroupMoneyTextView;
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.fragment_account_team, container, false);
        // Must run before setupUi and bindClickListeners, which use mExchangeButton and would
        // throw a NullPointerException while it is still null.
        bindViews(view);
        setupUi();
        bindClickListeners();
        return view;
    }

    private void bindViews(View view) {
        mGroupMoneyTextView = (TextView) view.findViewById(R.id.tv_group_money);
        mExchangeButton = (Button) view.findViewById(R.id.btn_exchange_apply);
    }

    private void setupUi() {
        styleExchangeButton();
    }

    private void bindClickListeners() {
        mExchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showLoading runs first and onExchangeClicked hides loading again.
                showLoading();
                onExchangeClicked();
            }
        });
    }

    private void styleExchangeButton() {
        // Reset on every view creation, so the button always starts enabled with the main oval
        // background.
        mExchangeButton.setBackgroundResource(R.drawable.bg_oval_main);
        mExchangeButton.setEnabled(true);
    }

    private void onExchangeClicked() {
        // Closes the loading indicator opened by the click handler, so each click leaves no
        // indicator showing.
        hideLoading();
    }
}
