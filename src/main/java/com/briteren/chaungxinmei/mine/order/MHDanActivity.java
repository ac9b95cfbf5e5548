/*
 * Shows two tabs, each an MHDanListFragment whose "status" argument is "1" or "2", paged by a
 * ViewPager and titled from tabTitles. initData builds the fragments once and the inner adapter
 * serves them by position, so fragments and tabTitles must keep the same length and order.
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

public class MHDanActivity extends BaseActivity {

    private TitleBarHolder titleBar;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Titles by tab position; index 0 pairs with status "1" and index 1 with status "2".
     */
    private int[] tabTitles = {R.string.tab_hdan_on, R.string.tab_hdan_finish};

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tablayout_viewpager);

        titleBar = new TitleBarHolder(getWindow().getDecorView());

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_hdan);

        // Cleared before filling, so a repeated initData does not add extra pages.
        fragments.clear();
        // i takes the values 1 and 2, so tab 0 gets status "1" and tab 1 gets status "2".
        for (int i = 1; i < 3; i++) {
            Fragment fragment = new MHDanListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("status", i + "");
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Linked after setAdapter so the tabs are built from the adapter's page titles.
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
     * Returns fragments from the activity's list; getPageTitle indexes tabTitles with the same
     * position, so a page beyond that array would fail.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // 返回对应位置的 Fragment
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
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
