/*
 * Shows performance totals for three periods (yesterday, last 7 days, last 30 days) in tabs, for
 * either the team view (pageType "0") or the direct view ("1"). Each tab position has one cached
 * fragment in fragments, which showTab creates when first needed and later hides rather than
 * destroys when another tab is picked. Tab 0 always shows a ScoreRecordFragment, while tabs 1 and
 * 2 show a ScoreRecordFragment or a ScoreChartFragment depending on the switch button's tag.
 * Changing the view type or the list/chart mode drops every cached fragment through
 * removeFragments before showTab rebuilds the current tab with new arguments. Score strings arrive
 * through onMineScoreEvent and are cached per tab and view type, so the header can be restored
 * when an existing fragment is shown again.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineInfoEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.PriceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MScoreActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private TextView scoreText;
    private TextView promptText;
    private TabLayout tabLayout;
    private ImageView switchButton;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * There are three tab titles, and their count sizes fragments, teamScores and directScores, so
     * each of those arrays is indexed by tab position 0 to 2.
     */
    private int[] tabTitles = {R.string.tab_score_yesterday, R.string.tab_score_7days, R.string.tab_score_30days};
    private int[] tabIcons = {R.drawable.score_tab_selector, R.drawable.score_tab_selector, R.drawable.score_tab_selector};
    /**
     * One fragment per tab, null until showTab first builds it, and null again after
     * removeFragments.
     */
    private Fragment[] fragments = new Fragment[tabTitles.length];
    /**
     * "0" selects team figures and "1" direct figures; it is passed to new fragments as the "page"
     * argument and picks which score cache is read or written.
     */
    private String pageType = "0";
    /**
     * Last score string reported for each tab, kept apart from directScores so switching between
     * tabs can restore the header for the active view type without a new event.
     */
    private String[] teamScores = new String[tabTitles.length];
    private String[] directScores = new String[tabTitles.length];
    /**
     * Tag values stored on switchButton; the tag, not the icon, decides whether tabs 1 and 2 show
     * a list or a chart.
     */
    private static final String TAG_LIST = "list";
    private static final String TAG_CHART = "chart";
    /**
     * Updated on every tab selection and read by switchPageType to rebuild the same tab after the
     * view type changes.
     */
    private int selectedTab = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_score);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        scoreText = (TextView) findViewById(R.id.tv_score);
        promptText = (TextView) findViewById(R.id.tv_score_prompt);
        tabLayout = (TabLayout) findViewById(R.id.tab_score);
        switchButton = (ImageView) findViewById(R.id.img_score_switch);
        // Starts in list mode, so tabs 1 and 2 first build ScoreRecordFragment.
        switchButton.setTag(TAG_LIST);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText("团队业绩");
        titleBar.rightText.setText("直推业绩");
        titleBar.rightText.setVisibility(View.VISIBLE);
        // Each tab gets its custom view from createTabView; showTab(0) then builds the first tab's
        // fragment directly.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }
        showTab(0);
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.rightText.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // The right-hand label names the view to switch to, so its current text selects
                // the new page type.
                String text = titleBar.rightText.getText().toString();
                switchPageType(text);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before showTab so a later view-type switch rebuilds this same tab.
                selectedTab = tab.getPosition();
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        switchButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Dispatches on the current tag: list mode goes to chart and chart mode to list,
                // and each switch method stores the opposite tag.
                if (switchButton.getTag().toString().equals(TAG_LIST)) {
                    switchToChart();
                } else if (switchButton.getTag().toString().equals(TAG_CHART)) {
                    switchToList();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMineScoreEvent(RongBeans.TitledFlagBean event) {
        // Only flagged events update the score. The title must parse as a tab index 0 to 2, or
        // Integer.valueOf or the array store throws; for example, title "2" with subtitle "150" in
        // team view stores teamScores[2] = "150" and shows the formatted price.
        if (event.isFlagged()) {
            if (pageType.equals("0")) { // 团队业绩
                teamScores[Integer.valueOf(event.getTitle())] = event.getSubtitle();
            } else { // 直推业绩
                directScores[Integer.valueOf(event.getTitle())] = event.getSubtitle();
            }
            scoreText.setText(PriceUtils.formatPrice(event.getSubtitle()));
        }
    }

    //获取个人信息
    private void loadUserInfo() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("user_id", prefs.getString("user_id", ""));
        postMap.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .getUserInfo(postMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    //处理响应实体数据
                    public void handleResponse(BaseResponse<LinkedTreeMap> response) {
                        if (response.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            String responseString = gson.toJson(response.getData());
                            MineInfoEntity infoEntity = gson.fromJson(responseString, MineInfoEntity.class);
                            scoreText.setText(infoEntity.getTp_num());
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MScoreActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MScoreActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }

                });

    }

    private void switchPageType(String text) {
        // Only the two known labels change pageType; any other text leaves it unchanged but still
        // rebuilds the tab.
        if (text.equals("直推业绩")) {
            titleBar.titleText.setText("直推业绩");
            titleBar.rightText.setText("团队业绩");
            pageType = "1";
        } else if (text.equals("团队业绩")) {
            titleBar.titleText.setText("团队业绩");
            titleBar.rightText.setText("直推业绩");
            pageType = "0";
        }
        // Cached fragments were built with the old "page" argument, so all are dropped and the
        // selected tab is rebuilt for the new view type.
        removeFragments();
        showTab(selectedTab);
    }

    private void switchToList() {
        // The icon is set to score_chart while the tag becomes list; showTab reads only the tag.
        switchButton.setImageResource(R.mipmap.score_chart);
        switchButton.setTag(TAG_LIST);
        // Existing fragments for tabs 1 and 2 are of the other kind, so all are removed and the
        // selected tab is built again under the new tag.
        removeFragments();
        showTab(tabLayout.getSelectedTabPosition());
    }

    // Removes the cached fragments from the manager and drops them, so showTab builds new ones.
    private void removeFragments() {
        // Runs in its own transaction, committed before showTab begins the next one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                ft.remove(fragments[i]);
                fragments[i] = null;
            }
        }
        ft.commit();
    }

    private void switchToChart() {
        // Mirrors switchToList: the tag becomes chart, so showTab builds ScoreChartFragment for
        // tabs 1 and 2, while tab 0 stays a record list.
        switchButton.setImageResource(R.mipmap.score_list);
        switchButton.setTag(TAG_CHART);
        removeFragments();
        showTab(tabLayout.getSelectedTabPosition());
    }

    /**
     * Hides every cached fragment, then creates or reuses the one for position, and commits once
     * with ft.commit().
     */
    private void showTab(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hidden fragments stay added to the manager, so returning to a tab shows its existing
        // fragment again instead of building a new one.
        hideFragments(ft);
        // Tab 0 ignores the list/chart tag: it always uses ScoreRecordFragment and hides the
        // switch button.
        if (position == 0) {
            promptText.setText("昨日总业绩");
            if (fragments[position] == null) {
                fragments[position] = new ScoreRecordFragment();
                Bundle args = new Bundle();
                // The fragment receives the view type as "page" and its tab index as "type", both
                // as strings; for the team view's yesterday tab both are "0".
                args.putString("page", pageType);
                args.putString("type", position + "");
                fragments[position].setArguments(args);
                ft.add(R.id.fl_score_container, fragments[position]);
            } else {
                // An existing fragment is only shown again, so the header takes the score cached
                // for this tab and view type; with no cached value the header keeps its current
                // text.
                if (pageType.equals("0") && !StringUtils.isEmpty(teamScores[position])) {
                    scoreText.setText(PriceUtils.formatPrice(teamScores[position]));
                } else if (pageType.equals("1") && !StringUtils.isEmpty(directScores[position])) {
                    scoreText.setText(PriceUtils.formatPrice(directScores[position]));
                }
                ft.show(fragments[position]);
            }
            switchButton.setVisibility(View.GONE);
        } else {
            // Only positions 1 and 2 reach this branch, as tabTitles has three entries.
            if (position == 1) {
                promptText.setText("近7天总业绩");
            } else if (position == 2) {
                promptText.setText("近30天总业绩");
            }
            // A cached fragment is reused as it is, so its kind matches the tag only because both
            // mode switches clear the cache before calling showTab.
            if (switchButton.getTag().toString().equals(TAG_LIST)) { // list 事件
                if (fragments[position] == null) {
                    fragments[position] = new ScoreRecordFragment();
                    Bundle args = new Bundle();
                    args.putString("page", pageType);
                    args.putString("type", position + "");
                    fragments[position].setArguments(args);
                    ft.add(R.id.fl_score_container, fragments[position]);
                } else {
                    if (pageType.equals("0")) {
                        if (!StringUtils.isEmpty(teamScores[position]))
                            scoreText.setText(PriceUtils.formatPrice(teamScores[position]));
                    } else if (pageType.equals("1")) {
                        if (!StringUtils.isEmpty(directScores[position]))
                            scoreText.setText(PriceUtils.formatPrice(directScores[position]));
                    }
                    ft.show(fragments[position]);
                }
            } else if (switchButton.getTag().toString().equals(TAG_CHART)) { // chart 事件
                if (fragments[position] == null) {
                    fragments[position] = new ScoreChartFragment();
                    Bundle args = new Bundle();
                    args.putString("page", pageType);
                    args.putString("type", position + "");
                    fragments[position].setArguments(args);
                    ft.add(R.id.fl_score_container, fragments[position]);
                } else {
                    if (pageType.equals("0")) {
                        if (!StringUtils.isEmpty(teamScores[position]))
                            scoreText.setText(PriceUtils.formatPrice(teamScores[position]));
                    } else if (pageType.equals("1")) {
                        if (!StringUtils.isEmpty(directScores[position]))
                            scoreText.setText(PriceUtils.formatPrice(directScores[position]));
                    }
                    ft.show(fragments[position]);
                }
            }
            // The list/chart switch is visible only on tabs 1 and 2.
            switchButton.setVisibility(View.VISIBLE);
        }
        // One commit covers the hides and the add or show; the fragment manager applies it
        // asynchronously.
        ft.commit();
    }

    private void hideFragments(FragmentTransaction ft) {
        // Null slots, for tabs never shown or cleared by removeFragments, are skipped.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null)
                ft.hide(fragments[i]);
        }
    }


    public View createTabView(int position) {
        // Inflated without a parent; TabLayout attaches the view once it is set as the tab's
        // custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_mine_score, null);
        ImageView img = (ImageView) view.findViewById(R.id.img_tab);
        img.setImageResource(tabIcons[position]);
        TextView txt = (TextView) view.findViewById(R.id.tv_tab);
        txt.setText(tabTitles[position]);
        // Reuses the TabLayout's text color list so the custom label follows the same state colors
        // as the built-in tab text.
        txt.setTextColor(tabLayout.getTabTextColors());
        return view;
    }
}
