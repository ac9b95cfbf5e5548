/*
 * Shows the points detail records as seven scrollable tabs, each backed by a fragment in a
 * ViewPager. initData builds the fragment list in tab order and attaches the pager adapter. It
 * then links the TabLayout to the pager, gives each tab a custom title view and selects the tab
 * asked for by the starting intent.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;

import java.util.ArrayList;
import java.util.List;

public class MDetailRecordActivity extends BaseActivity {
    /**
     * Intent extra giving the tab to open first, from 0 to 6; it defaults to 0.
     */
    public static final String EXTRA_INDEX = "index";
    private TitleBarHolder titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    /**
     * The position in this array is the tab position. tabTypes must keep the same length and
     * order, because both are read by the same index.
     */
    private int[] tabTitleResIds = {R.string.tab_detail_bp_t, R.string.tab_detail_bp_h,
            R.string.tab_detail_exchange, R.string.tab_jifen_exchange_apply, R.string.tab_detail_bp_xiao,
            R.string.tab_detail_coupon, R.string.tab_detail_team_award};
    // Record type per tab; tabs 2 and 3 use their own fragments
    private String[] tabTypes = {"2", "1", "",
            "", "5", "7", "6"};


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tablayout_viewpager);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_detail_record);

        // The list is emptied first so that its positions match the tab positions one to one.
        fragments.clear();
        for (int i = 0; i < tabTitleResIds.length; i++) {
            if (i == 2) {
                fragments.add(new ExchangeRecordFragment());
            } else if (i == 3) {
                fragments.add(new TransferRecordFragment());
            } else {
                Fragment fragment = new BPDetailFragment();
                Bundle bundle = new Bundle();
                // For example, tab 0 gets type "2", tab 4 type "5" and tab 6 type "6". The empty
                // entries at 2 and 3 are never read.
                bundle.putString("type", tabTypes[i]);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are created from the adapter here, which is why the custom views can only be set
        // afterwards.
        tabLayout.setupWithViewPager(viewPager);
        // The adapter gives no page titles, so each tab's text comes only from the custom view
        // built by createTabView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = pagerAdapter.createTabView(i);
            tabLayout.getTabAt(i).setCustomView(view);
        }

        if (getIntent() != null) {
            // getTabAt is used without a null check, so the extra must lie within the seven tabs.
            tabLayout.getTabAt(getIntent().getIntExtra(EXTRA_INDEX, 0)).select();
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
     * Serves the fragments from the activity's list, so getCount and the tab count follow that
     * list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public View createTabView(int position) {
            // Inflated without a parent because TabLayout attaches it as the tab's custom view.
            View view = LayoutInflater.from(context).inflate(R.layout.tab_mine_detail_record, null);
            TextView textView = view.findViewById(R.id.tv_tab);
            textView.setText(tabTitleResIds[position]);
            // The TabLayout's colour state list is reused so the custom text still changes colour
            // when its tab is selected.
            textView.setTextColor(tabLayout.getTabTextColors());
            return view;
        }
    }
}
