/*
 * Shows a banner of images above a row of scrollable tabs, each tab paging to its own
 * HomeJingpinFragment. initData sets the title, shows the loading view and calls loadContent,
 * which hides it again and runs loadBanner and then loadTabs. loadTabs fills the fragments list
 * and categoryNames, which the inner CategoryPagerAdapter reads. Both must therefore be built
 * before the adapter is set on the ViewPager. The title bar's back button finishes the screen and
 * its search icon opens SearchActivity.
 */
package com.briteren.chaungxinmei.home;

import android.content.Context;
import android.content.Intent;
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
import com.briteren.chaungxinmei.custom.GlideImageLoader;
import com.briteren.chaungxinmei.entity.BannerEntity;
import com.briteren.chaungxinmei.home.search.SearchActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class JingPinActivity extends BaseActivity {
    private TitleBarHolder titleBar;
    private Banner banner;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;

    /**
     * Indexed by tab position in createTabView, so it needs an entry for each fragment; loadTabs
     * builds both from this one array.
     */
    private String[] categoryNames;
    private List<String> bannerUrls = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_jingpin);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        banner = (Banner) findViewById(R.id.banner_jingpin);
        tabLayout = (TabLayout) findViewById(R.id.tab_jingpin);
        // Scrollable mode lets the ten tabs run past the screen edge instead of being squeezed to
        // fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (ViewPager) findViewById(R.id.vp_jingpin);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_home_category2);
        titleBar.searchImage.setVisibility(View.VISIBLE);
        // loadContent only hides the loading view and builds the banner and the
        // tabs.
        showLoading();
        loadContent();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(JingPinActivity.this, SearchActivity.class);
                searchIntent.putExtra("source", "single");
                JingPinActivity.this.startActivity(searchIntent);
            }
        });
    }

    private void loadContent() {
        hideLoading();
        loadBanner();
        loadTabs();
    }

    private void loadBanner() {
        // Cleared first so that a repeated call does not append the four URLs a second time.
        bannerUrls.clear();
        bannerUrls.add("https://images.example/data/afficheimg/1488003442883644792.jpg");
        bannerUrls.add("https://images.example/data/afficheimg/1488003551760341076.jpg");
        bannerUrls.add("https://images.example/data/afficheimg/1488003591675460705.jpg");
        bannerUrls.add("https://images.example/data/afficheimg/1488003630153588537.jpg");
        banner.setImages(bannerUrls)
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(new BannerClickListener()).start();
        banner.setIndicatorGravity(6);
    }

    private void loadTabs() {
        // Cleared first so a repeated call does not double the fragment list.
        fragments.clear();
        categoryNames = new String[]{"精选", "电器数码", "五金家装", "彩妆护肤", "母婴专场", "曼品卫浴", "家纺家织", "电器数码", "服装服饰", "运动"};
        for (int i = 0; i < categoryNames.length; i++) {
            HomeJingpinFragment fragment = new HomeJingpinFragment();
            Bundle args = new Bundle();
            // The same name appears at indexes 1 and 7; appending the index keeps their "cid"
            // values distinct, since they end in "1" and "7".
            args.putString("cid", categoryNames[i] + i);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        pagerAdapter = new CategoryPagerAdapter(JingPinActivity.this.getSupportFragmentManager(), JingPinActivity.this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views can only be
        // set after it; tab i gets the view for categoryNames[i].
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.createTabView(i));
        }
    }

    /**
     * Inner, non-static class, so it reads the activity's fragments, categoryNames and tabLayout
     * directly.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public CategoryPagerAdapter(FragmentManager fm, Context context) {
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
            // Inflated with a null parent, so the view is returned unattached for setCustomView to
            // place.
            View view = LayoutInflater.from(context).inflate(R.layout.tab_jingpin_category, null);
            TextView text = (TextView) view.findViewById(R.id.tv_tab);
            text.setText(categoryNames[position]);
            // Copying the TabLayout's text color state list keeps the selected and unselected
            // colors on the custom view.
            text.setTextColor(tabLayout.getTabTextColors());
            return view;
        }
    }

    private class BannerClickListener implements com.youth.banner.listener.OnBannerListener {

        List<BannerEntity> banners;

        public BannerClickListener() {
        }

        /**
         * Receives the tapped banner's position; the body is empty, so taps do nothing.
         */
        @Override
        public void OnBannerClick(int i) {

        }

    }
}
