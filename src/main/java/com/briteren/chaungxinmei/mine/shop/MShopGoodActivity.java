/*
 * Goods-management screen with two tabs, each backed by a ShopGoodsFragment in the fl_container
 * frame: position 0 gets status "1" and position 1 gets status "2". A fragment is created the
 * first time its tab is chosen and is afterwards only hidden and shown, so each keeps its state
 * while the user switches tabs. initData builds the tabs and shows position 0, and the tab
 * listener calls switchTab for each later selection.
 */
package com.briteren.chaungxinmei.mine.shop;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;

/**
 * 功能:商品管理
 */

public class MShopGoodActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private TabLayout tabLayout;
    /**
     * Cached references that stay null until their tab is first shown or until they are recovered
     * from the fragment manager by tag.
     */
    private Fragment putOnFragment;
    private Fragment pullOffFragment;
    //Tab标题
    private int[] tabTitles = new int[]{
            R.string.tab_good_put_on,
            R.string.tab_good_pull_off
    };

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_tablayout_fl);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        titleBar.titleText.setText(R.string.title_shop_good_manage);

        //添加tab
        for (int i = 0; i < tabTitles.length; i++) {
            // Tab i is titled tabTitles[i], so the array order decides which position switchTab
            // treats as status "1" and which as status "2".
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }

        //默认fragemnt切换
        switchTab(0);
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

                switchTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //切换fragment
    private void switchTab(int position) {
        // Looking each fragment up by tag first picks up fragments the fragment manager has
        // restored, for example after the activity is recreated, so a second copy is not added
        // over the first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (putOnFragment == null) {
            putOnFragment = getSupportFragmentManager().findFragmentByTag("putOn");
        }
        if (pullOffFragment == null) {
            pullOffFragment = getSupportFragmentManager().findFragmentByTag("pullOff");
        }
        //隐藏掉全部fragment
        hideFragments(transaction);

        // Everything is hidden first, then only the chosen fragment is added or shown in the same
        // transaction; a position other than 0 or 1 commits with every fragment hidden.
        switch (position) {
            case 0:
                if (putOnFragment == null) {
                    // The tag passed to add must match the tag used in the lookup above, or a
                    // restored fragment would not be found again.
                    putOnFragment = new ShopGoodsFragment();//传状态值：1（已上架）
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "1");
                    putOnFragment.setArguments(bundle);
                    transaction.add(R.id.fl_container, putOnFragment, "putOn");
                } else {
                    transaction.show(putOnFragment);
                }
                break;
            case 1:
                if (pullOffFragment == null) {
                    pullOffFragment = new ShopGoodsFragment();//传状态值：2（已下架）
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "2");
                    pullOffFragment.setArguments(bundle);
                    transaction.add(R.id.fl_container, pullOffFragment, "pullOff");
                } else {
                    transaction.show(pullOffFragment);
                }
                break;
        }

        // commit schedules the transaction, so the fragments are attached or shown when it runs on
        // the main thread, not when this method returns.
        transaction.commit();
    }

    //隐藏掉所有的fragment
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks cover the first call, when neither fragment exists yet.
        if (putOnFragment != null) {
            transaction.hide(putOnFragment);
        }
        if (pullOffFragment != null) {
            transaction.hide(pullOffFragment);
        }
    }
}
