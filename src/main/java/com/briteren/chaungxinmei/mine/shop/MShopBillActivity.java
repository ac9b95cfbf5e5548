/*
 * Bill-management screen with three period tabs: yesterday, 7 days and 30 days. The first tab
 * shows the income panel and hides the line container, and either of the other tabs does the
 * reverse. initData shows the income panel itself for the initial tab, and each tab switch wraps
 * the view change in showLoading and hideLoading.
 */
package com.briteren.chaungxinmei.mine.shop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;

/**
 * 功能:账单管理
 */

public class MShopBillActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private TabLayout tabLayout;
    private LinearLayout incomeLayout;
    private TextView incomeMeiView;
    private TextView incomeXiaoView;
    private FrameLayout lineLayout;
    private TextView usefulOrderView;
    private TextView uselessOrderView;

    //SharedPreferences
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_mine_shop_bill);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        incomeLayout = (LinearLayout) findViewById(R.id.ll_shop_income);
        incomeMeiView = (TextView) findViewById(R.id.tv_shop_income_mei);
        incomeXiaoView = (TextView) findViewById(R.id.tv_shop_income_xiao);
        lineLayout = (FrameLayout) findViewById(R.id.fl_shop_income_line);
        usefulOrderView = (TextView) findViewById(R.id.tv_shop_order_useful);
        uselessOrderView = (TextView) findViewById(R.id.tv_shop_order_useless);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        titleBar.titleText.setText(R.string.title_shop_bill_manage);

        //添加tab
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_bill_yesterday));
        // Positions follow the order of adding: 0 is yesterday, 1 is seven days, 2 is thirty days;
        // the listener relies on position 0 being yesterday.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_bill_7days));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_bill_30days));

        //测试未实现
        showLoading();
        // The first tab added to an empty TabLayout becomes selected, so its panel is shown here
        // directly rather than left to the listener.
        showIncomeView();
    }

    @Override
    protected void bindListeners() {

        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The 7-day and 30-day tabs share the same line container, and only position 0
                // gets the income panel; reselecting the current tab does nothing because
                // onTabReselected is empty.
                if (tab.getPosition() == 0) {
                    showLoading();
                    showIncomeView();
                } else {
                    //测试未实现
                    showLoading();
                    showLineView();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * showIncomeView and showLineView set opposite visibilities, so after either call exactly one
     * of incomeLayout and lineLayout is visible; each also hides the indicator its caller just
     * showed.
     */
    private void showIncomeView() {
        incomeLayout.setVisibility(View.VISIBLE);
        lineLayout.setVisibility(View.GONE);
        hideLoading();
    }

    private void showLineView() {
        incomeLayout.setVisibility(View.GONE);
        lineLayout.setVisibility(View.VISIBLE);
        hideLoading();
    }

}
