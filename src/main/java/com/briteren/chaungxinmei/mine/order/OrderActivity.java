/*
 * Shows the user's orders as five tabs, each holding its own order list, with the tab strip and
 * pager kept in step. initView inflates the layout and finds the views. initData then builds one
 * OrderListFragment per title, gives them to a pager adapter backed by the shared fragments list,
 * and selects the tab asked for by the launching intent.
 */
package com.briteren.chaungxinmei.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity {

    /**
     * Intent key for the tab to open first, read as an int; when absent, tab 0 is selected.
     */
    public static final String EXTRA_INDEX = "index";

    private TitleBarHolder titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Intent intent;

    //fragments of viewPager
    private List<Fragment> fragments = new ArrayList<>();
    private OrderPagerAdapter pagerAdapter;

    /**
     * This order fixes both the page titles and the "type" argument each fragment gets, so
     * position 0 is type "0" and the last tab is type "4".
     */
    private int[] tabTitleIds = new int[]{
            R.string.tab_order_all,
            R.string.tab_order_pay,
            R.string.tab_order_deliver,
            R.string.tab_order_receipt,
            R.string.tab_order_evaluate
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tablayout_viewpager);

        intent = getIntent();

        titleBar = new TitleBarHolder(getWindow().getDecorView());

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_mine_order);

        // Clearing first keeps exactly five entries if initData runs again.
        fragments.clear();
        for (int i = 0; i < tabTitleIds.length; i++) {
            Fragment fragment = new OrderListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("source","2");
            // The type is the tab position as text, e.g. the third tab gets "2".
            bundle.putString("type",i+"");
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        if (intent != null) {
            int index = intent.getIntExtra(EXTRA_INDEX, 0);
            tabLayout.getTabAt(index).select();
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the activity's fragments list and tabTitleIds directly, so the two must stay the same
     * length and in the same order.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(tabTitleIds[position]);
        }
    }
}
