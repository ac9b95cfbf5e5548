/*
 * Shows team or direct performance for one chosen date, using a single fragment in
 * fl_score_container that is either a ScoreRecordFragment list or a ScoreChartFragment chart. The
 * selected date, the view type (pageType "0" team, "1" direct) and the list/chart tag are kept in
 * fields. Changing any of them drops the fragment reference and calls loadFragment, which removes
 * whatever sits in the container and adds a new fragment built with the current "page" and "date"
 * arguments. Score strings from onMineScoreEvent are shown in the header and cached per view type.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.payment.DatePickerPopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.PriceUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MTeamScoreActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private TextView scoreText;
    private TextView promptText;
    private TextView yearText;
    private TextView monthText;
    private TextView dayText;
    private ImageView dateSelectIcon;
    private ImageView switchButton;
    private Fragment fragment;

    /**
     * Last score reported while the team view was active, read back by loadFragment when it shows
     * an existing fragment; directScore plays the same role for the direct view.
     */
    private String teamScore;
    private String directScore;
    /**
     * Built by setDate as year + "-" + month + "-" + day with no zero padding; applyDate stores
     * the picker's string unchanged.
     */
    private String selectedDate;
    private String pageType = "0";
    private static final String TAG_LIST = "list";
    private static final String TAG_CHART = "chart";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_team_score);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        scoreText = (TextView) findViewById(R.id.tv_score);
        promptText = (TextView) findViewById(R.id.tv_score_prompt);
        yearText = (TextView) findViewById(R.id.tv_score_year);
        monthText = (TextView) findViewById(R.id.tv_score_month);
        dayText = (TextView) findViewById(R.id.tv_score_day);
        dateSelectIcon = (ImageView) findViewById(R.id.img_score_date_select);
        switchButton = (ImageView) findViewById(R.id.img_score_switch);
        // Starts in chart mode, so a load made before any tap on the switch builds a
        // ScoreChartFragment.
        switchButton.setTag(TAG_CHART);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText("团队业绩");
        titleBar.rightText.setText("直推业绩");
        titleBar.rightText.setVisibility(View.VISIBLE);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the month shown to the user; a
        // value of 0 becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        setDate(year, month, day);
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
                String text = titleBar.rightText.getText().toString();
                switchPageType(text);
            }
        });

        dateSelectIcon.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                DatePickerPopup.getInstance().withActivity(MTeamScoreActivity.this)
                        .showAtBottom(v, new SelectListener() {
                            @Override
                            public void onSelected(String date) {
                                applyDate(date);
                            }
                        });
            }
        });

        switchButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // The tag toggles. "list" leads to switchToChart, and "chart" leads to switchToList,
                // which sets the tag back to "list".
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
        if (event.isFlagged()) {
            // The subtitle is cached for whichever view type is active when the event arrives,
            // then shown formatted in the header.
            if (pageType.equals("0")) { // 团队业绩
                teamScore = event.getSubtitle();
            } else { // 直推业绩
                directScore = event.getSubtitle();
            }
            scoreText.setText(PriceUtils.formatPrice(event.getSubtitle()));
        }
    }

    private void setDate(int year, int month, int day) {
        // The date fields come from today's calendar; clearing fragment makes loadFragment build a
        // new one for this date.
        selectedDate = year + "-" + month + "-" + day;
        yearText.setText(year + "");
        monthText.setText(month + "");
        dayText.setText(day + "");
        if (fragment != null) fragment = null;
        loadFragment(selectedDate);
    }

    private void applyDate(String date) {
        selectedDate = date;
        // Expects the picker's string to split on "-" into at least three parts (year, month,
        // day); fewer parts throw ArrayIndexOutOfBoundsException.
        String[] timeList = date.split("-");
        yearText.setText(timeList[0]);
        monthText.setText(timeList[1]);
        dayText.setText(timeList[2]);
        if (fragment != null) fragment = null;
        loadFragment(date);
    }

    // 切换直推和团队业绩
    private void switchPageType(String text) {
        // The right-hand label names the other view. Tapping it swaps the title and label and sets
        // pageType, then reloads so the new fragment gets the new "page" argument.
        if (text.equals("直推业绩")) {
            titleBar.titleText.setText("直推业绩");
            titleBar.rightText.setText("团队业绩");
            pageType = "1";
        } else if (text.equals("团队业绩")) {
            titleBar.titleText.setText("团队业绩");
            titleBar.rightText.setText("直推业绩");
            pageType = "0";
        }
        if (fragment != null) fragment = null;
        loadFragment(selectedDate);
    }

    // 切换列表和图表
    private void switchToList() {
        // Sets the tag to list, which loadFragment reads to build a ScoreRecordFragment; the icon
        // is set to score_chart.
        switchButton.setImageResource(R.mipmap.score_chart);
        switchButton.setTag(TAG_LIST);
        if (fragment != null) fragment = null;
        loadFragment(selectedDate);
    }

    private void switchToChart() {
        // Sets the tag to chart so loadFragment builds a ScoreChartFragment; the icon is set to
        // score_list.
        switchButton.setImageResource(R.mipmap.score_list);
        switchButton.setTag(TAG_CHART);
        if (fragment != null) fragment = null;
        loadFragment(selectedDate);
    }

    /**
     * Removes the fragment shown before, builds or reuses one that matches the tag, and commits once with
     * ft.commit().
     */
    private void loadFragment(String date) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragment(ft);
        // The tag chooses the fragment class; both classes receive pageType as "page" and the date
        // string as "date".
        if (switchButton.getTag().toString().equals(TAG_LIST)) { // list 事件
            if (fragment == null) {
                fragment = new ScoreRecordFragment();
                Bundle args = new Bundle();
                args.putString("page", pageType);
                args.putString("date", date);
                fragment.setArguments(args);
                ft.add(R.id.fl_score_container, fragment);
            } else {
                // When a fragment is kept, the header is restored from the score cached for the
                // current view type; an empty cache leaves the header unchanged.
                if (pageType.equals("0")) {
                    if (!StringUtils.isEmpty(teamScore)) {
                        scoreText.setText(PriceUtils.formatPrice(teamScore));
                    }
                } else if (pageType.equals("1")) {
                    if (!StringUtils.isEmpty(directScore)) {
                        scoreText.setText(PriceUtils.formatPrice(directScore));
                    }
                }
                ft.show(fragment);
            }
        } else if (switchButton.getTag().toString().equals(TAG_CHART)) { // chart 事件
            if (fragment == null) {
                fragment = new ScoreChartFragment();
                Bundle args = new Bundle();
                args.putString("page", pageType);
                args.putString("date", date);
                fragment.setArguments(args);
                ft.add(R.id.fl_score_container, fragment);
            } else {
                if (pageType.equals("0")) {
                    if (!StringUtils.isEmpty(teamScore)) {
                        scoreText.setText(PriceUtils.formatPrice(teamScore));
                    }
                } else if (pageType.equals("1")) {
                    if (!StringUtils.isEmpty(directScore)) {
                        scoreText.setText(PriceUtils.formatPrice(directScore));
                    }
                }
                ft.show(fragment);
            }
        }
        ft.commit();
    }

    private void hideFragment(FragmentTransaction ft) {
        // The callers drop the reference first, so the fragment shown before is found in the manager.
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            // Matches by container id, so any fragment added to fl_score_container is removed,
            // whatever its class.
            if (shown.getId() == R.id.fl_score_container) ft.remove(shown);
        }
    }

}
