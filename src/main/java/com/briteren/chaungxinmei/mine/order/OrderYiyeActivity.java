/*
 * Hosts four order-list tabs in a ViewPager under a TabLayout, each tab an OrderListFragment.
 * initData builds the fragments into the shared fragments list. OrderPagerAdapter then serves
 * pages and titles from that list and from tabTitles by the same index.
 */
package com.briteren.chaungxinmei.mine.order;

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

public class OrderYiyeActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();
    private OrderPagerAdapter pagerAdapter;
    /**
     * Tab order must match the type numbers given to the fragments: index 0 gets type "1" and
     * index 3 gets type "4".
     */
    private int[] tabTitles = {R.string.tab_order_all, R.string.tab_order_deliver,
            R.string.tab_order_receipt, R.string.tab_order_evaluate};

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tablayout_viewpager);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_mine_yiye_order);

        // Clearing first keeps the list at four fragments if initData runs again.
        fragments.clear();
        for (int i = 1; i <= tabTitles.length; i++) {
            Fragment fragment = new OrderListFragment();
            Bundle args = new Bundle();
            // Every tab uses source "1", and its type is its 1-based tab position.
            args.putString("source", "1");
            args.putString("type", i + "");
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Once linked to the pager, the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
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
     * ViewPager Adapter
     * 重写：getItem()、getCount()、getPageTitle()
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment; no new fragment is created here.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(tabTitles[position]);
        }
    }

}
