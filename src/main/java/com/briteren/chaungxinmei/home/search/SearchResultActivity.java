/*
 * Results screen for one keyword, which shows the word in the top bar and holds three result
 * fragments (all, goods, shops) behind a TabLayout. Each fragment receives the keyword as an
 * argument. A fragment is added to the container the first time it is shown, with a tag from
 * "search0" to "search2", and after that it is only hidden and shown, so it keeps its state while
 * the user switches tabs. The source extra passed on by SearchActivity decides whether the tabs
 * are shown or only the goods fragment appears.
 */
package com.briteren.chaungxinmei.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {
    public static final String EXTRA_WORD = "word";
    private FrameLayout backView;
    private TextView searchText;
    private ImageView searchButton;
    private TabLayout tabLayout;

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * For each tab, the fragment the fragment manager currently holds, or null until showFragment
     * first adds it.
     */
    private Fragment[] fragmentArray;
    private Intent intent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_result);
        // Kept in initView so that initData reads the same intent.
        intent = getIntent();
        backView = (FrameLayout) findViewById(R.id.fl_search_back);
        searchText = (TextView) findViewById(R.id.tv_search);
        searchButton = (ImageView) findViewById(R.id.img_search);
        tabLayout = (TabLayout) findViewById(R.id.tab_search);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (intent != null) {
            final String keyword = intent.getStringExtra(EXTRA_WORD);
            searchText.setText(keyword);

            fragments.clear();
            Fragment searchAllFragment = new SearchAllFragment();
            Bundle allBundle = new Bundle();
            allBundle.putString(EXTRA_WORD, keyword);
            searchAllFragment.setArguments(allBundle);
            fragments.add(searchAllFragment);
            Fragment searchGoodFragment = new SearchGoodFragment();
            Bundle goodBundle = new Bundle();
            // Only the goods fragment gets a type argument, set to "2".
            goodBundle.putString(SearchGoodFragment.EXTRA_TYPE, "2");
            goodBundle.putString(EXTRA_WORD, keyword);
            searchGoodFragment.setArguments(goodBundle);
            fragments.add(searchGoodFragment);
            Fragment searchShopFragment = new SearchShopFragment();
            Bundle shopBundle = new Bundle();
            shopBundle.putString(EXTRA_WORD, keyword);
            searchShopFragment.setArguments(shopBundle);
            fragments.add(searchShopFragment);

            fragmentArray = new Fragment[fragments.size()];
            for (int i = 0; i < fragmentArray.length; i++) {
                // Looks up fragments the manager already holds under these tags, so a recreated
                // activity reuses them; where one is found, the new instance in fragments for that
                // index is not used.
                fragmentArray[i] = getSupportFragmentManager().findFragmentByTag("search" + i);
            }

            // The first tab added becomes selected automatically, but no listener exists yet, so
            // this does not call showFragment.
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tv_search_all));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tv_search_good));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tv_search_shop));
            //判断搜索场景
            if (intent.getStringExtra(SearchActivity.SOURCE_EXTRA).equals(SearchActivity.SOURCE_SINGLE)) {
                tabLayout.getTabAt(1).select();
                tabLayout.setVisibility(View.GONE);
                showFragment(1);
            } else {
                showFragment(0);
            }
            // Registered last so the tab selections made above do not trigger a second
            // showFragment.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    showFragment(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    @Override
    protected void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the keyword closes this screen, just as the back button does.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Hides every fragment already added, then adds the fragment for index under its tag or shows
     * it if it exists, all in one committed transaction, so only the chosen tab's fragment is
     * visible.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        if (fragmentArray[index] == null) {
            //如果Fragment还没有实例化，就先实例化
            fragmentArray[index] = fragments.get(index);
            transaction.add(R.id.fl_search_container, fragmentArray[index], "search" + index);
        } else transaction.show(fragmentArray[index]);
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        for (int i = 0; i < fragmentArray.length; i++) {
            if (fragmentArray[i] != null) transaction.hide(fragmentArray[i]);
        }
    }
}
