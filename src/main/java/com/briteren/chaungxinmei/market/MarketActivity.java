/*
 * Hosts a five-tab bottom bar for the market section. Tabs 1 to 3 each show a MarketFragment web
 * page, which is created on first selection and afterwards only hidden or shown. Tabs 0 and 4
 * instead send the user back to MainActivity at that index. initView sets the layout and
 * `tabLayout`, which initData then needs to build the tabs and pick the starting tab.
 * bindListeners routes later tab selections to showFragment.
 */
package com.briteren.chaungxinmei.market;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;

public class MarketActivity extends BaseActivity {
    /**
     * Intent extra that initData reads to pick the starting tab; a missing extra gives 0, which
     * returns straight to MainActivity.
     */
    public static final String INDEX_EXTRA = "index";


    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    private TabLayout tabLayout;
    /**
     * Titles, icons and URLs are parallel arrays indexed by tab position; the title count sets how
     * many tabs and fragment slots exist.
     */
    private int[] tabTitles = {
            R.string.tab_market_home,
            R.string.tab_market_hdan,
            R.string.tab_market_hall ,
            R.string.tab_market_bp ,
            R.string.tab_market_mine,
    };
    /**
     * Slots are filled either by showFragment on first selection or, after recreation, by the tag
     * lookup in initData.
     */
    private Fragment[] fragments = new Fragment[tabTitles.length];
    private int[] tabIcons = {
            R.drawable.market_tab1_selector,
            R.drawable.market_tab2_selector,
            R.drawable.market_tab3_selector,
            R.drawable.market_tab4_selector,
            R.drawable.market_tab5_selector,
    };

    /**
     * The empty entries at 0 and 4 are never loaded, because showFragment sends those indices to
     * MainActivity.
     */
    private String[] tabUrls = {
            "",
            "http://webapp.shop.example/horder",
            "http://webapp.shop.example/" ,
            "http://webapp.shop.example/points",
            "",
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_market);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the window draw the system bar backgrounds
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.market_tab_color));
        }
        tabLayout  = (TabLayout) findViewById(R.id.tab_market);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
            // Fragments that the manager restored under tag "market"+i are picked up here, so
            // showFragment shows them instead of adding duplicates.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("market" + i);
        }

        if (getIntent() != null) {
            int index = getIntent().getIntExtra(INDEX_EXTRA, 0);
            tabLayout.getTabAt(index).select();
            // showFragment is called directly as well as through select(), so the content appears
            // even if no selection listener is attached yet.
            showFragment(index);

        }
    }

    @Override
    protected void bindListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }


    public View createTabView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_mian, null);
        ImageView imageView = view.findViewById(R.id.tab_img_selected);//tab icon
        TextView textView = view.findViewById(R.id.tab_txt);    // tab text
        textView.setText(tabTitles[index]);
        imageView.setImageResource(tabIcons[index]);
        // Using the layout's colour state list lets the custom text follow the selected and
        // unselected states.
        textView.setTextColor(tabLayout.getTabTextColors());
        return view;
    }


    /**
     * Show the respective fragments when tab is being selected
     * @param index
     */
    private void showFragment(int index) {
        // One transaction hides every existing fragment and then adds or shows one, so at most one
        // market page is visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        // Indices 0 and 4 have no page here; the transaction is still committed, which only hides
        // the others.
        if (index == 0 || index == 4) {
            finishActivity(index);
        } else if (fragments[index] == null) {
            fragments[index] = new MarketFragment();
            Bundle bundle = new Bundle();
            bundle.putString(MarketFragment.ARG_URL, tabUrls[index]);
            fragments[index].setArguments(bundle);
            transaction.add(R.id.fl_main_container, fragments[index], "market" + index);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
    }


    /**
     * Hides all fragments created so far
     * @param fragmentTransaction
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                fragmentTransaction.hide(fragments[i]);
            }
        }
    }


    /**
     * Returns to MainActivity at the given tab and closes this screen
     */
    @Override
    public void finishActivity(int index) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", index);
        // CLEAR_TOP brings an existing MainActivity forward and drops the activities above it; the
        // "index" extra tells it which tab to open.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A first Back press goes to MainActivity's tab 0 instead of popping the stack; repeated
        // key events fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finishActivity(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
