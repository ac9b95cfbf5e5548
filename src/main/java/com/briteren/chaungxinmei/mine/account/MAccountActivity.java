/*
 * Wallet screen that hosts two tab pages, recharge and balance exchange, in a ViewPager linked to
 * a TabLayout. initData builds the fragment list and attaches TabPagerAdapter. The adapter reads
 * both the fragment list and a parallel array of title resources by the same position. The back
 * button in the title bar finishes the activity.
 */
package com.briteren.chaungxinmei.mine.account;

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

public class MAccountActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private TitleBarHolder titleBar;

    /**
     * 类别TAB
     */
    private TabLayout tabLayout;
    /**
     * 页面容器
     */
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The titles line up with fragments by index: 0 is recharge and 1 is exchange. Adding a page
     * therefore needs an entry in both places in the same order.
     */
    private int[] titleResIds = {R.string.tab_account_recharge, R.string.tab_account_exchange};

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tablayout_viewpager);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_mine_wallet);

        // 加载tabLayout及viewPager
        fragments.clear();
        fragments.add(new RechargeFragment());
        fragments.add(new BalanceExchangeFragment());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so the adapter must
        // be set before this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListener() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * tabLayout ViewPager 适配器
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in initData; FragmentPagerAdapter caches each page by
            // position, so each index must map to the same fragment every time.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Assumes getCount and titleResIds have the same length; a position past the array's
            // end would throw.
            return getResources().getString(titleResIds[position]);
        }

    }
}
