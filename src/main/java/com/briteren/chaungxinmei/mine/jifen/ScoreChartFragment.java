/*
 * Fetches score data from getHAchievement for the page, type and date passed in the fragment
 * arguments and draws it as a bar chart. loadArguments starts the request and shows a loading
 * indicator. On success the response data is converted to an MScoreEntity, its total is posted on
 * the default EventBus together with this fragment's type, and drawChart builds a
 * ScoreBarChartView from the score list inside the container. Every reply or failure hides the
 * loading indicator. drawSampleChart fills an existing chart with random values and needs
 * chartView to have been created by drawChart first.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.ScoreBarChartView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MScoreEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScoreChartFragment extends BaseFragment {
    /**
     * Bundle keys whose string values loadArguments copies into the fields below.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_PAGE = "page";
    public static final String KEY_DATE = "date";

    private LinearLayout chartContainer;
    private ScoreBarChartView chartView;
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * These stay empty when the fragment has no arguments, and in that case no request is made.
     */
    private String page = "";
    private String type = "";
    private String date = "";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_score_chart, container, false);
        initViews(view);
        loadArguments();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        // Charts are added to this container at runtime by drawChart; nothing else is placed in it
        // here.
        chartContainer = view.findViewById(R.id.ll_score_root);
    }

    private void loadArguments() {
        Bundle args = getArguments();
        // Without arguments there is no request and no loading indicator, so the container stays
        // empty.
        if (args != null) {
            page = args.getString(KEY_PAGE);
            type = args.getString(KEY_TYPE);
            date = args.getString(KEY_DATE);
            // The callbacks are delivered on the main thread, which is busy here, so showLoading
            // always runs before hideLoading even though it is called after the request starts.
            requestScore();
            showLoading();
        }
    }

    private void setListeners() {

    }

    private void requestScore() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id",""));
        params.put("token",prefs.getString("user_token",""));
        // The request's "type" field carries the page argument, not the type argument; the type
        // argument only travels with the posted total, and show_type is fixed at "2".
        params.put("type", page);
        params.put("search_day", date);
        params.put("show_type", "2");
        RetrofitClient.getInstance().createService(ApiService.class).getHAchievement(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")){
                            // The untyped BaseResponse leaves the data as a Gson LinkedTreeMap, so
                            // it is written back to JSON and parsed again to get an MScoreEntity.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            MScoreEntity scoreEntity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), MScoreEntity.class);

                            // The total is published on the default EventBus along with the type
                            // argument, for subscribers elsewhere to show; this fragment only
                            // draws the list.
                            org.greenrobot.eventbus.EventBus.getDefault().post(
                                    new RongBeans.TitledFlagBean(true, type, scoreEntity.getTotal())
                            );
                            drawChart(scoreEntity.getList());
                        }else {
                            //错误提示
                            if (response.getErrorCode().equals("10001")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(),LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(),LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        handleResponse(value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                });
    }

    private void drawChart(List<MScoreEntity.Score>list) {
        // A new chart view is created and appended on every call, so each successful reply adds
        // one more chart below any earlier ones.
        chartView = new ScoreBarChartView(getHostActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The height is a fixed 240dp converted to pixels; the margins on the next line are raw
        // pixel values.
        layoutParams.height = DensityUtils.dp2px(getHostActivity(), 240);
        layoutParams.setMargins(10, 5, 5, 0);
        chartView.setLayoutParams(layoutParams);
        chartContainer.addView(chartView);

        double[] values = new double[list.size()];
        String[] xValues = new String[list.size()];
        double max = 0.0;
        for (int i = 0; i < list.size(); i++) {
            // A missing value or the literal text "null" is plotted as zero; any other text is
            // parsed as a double.
            if (list.get(i).getTp_num() == null || list.get(i).getTp_num().equals("null")) {
                values[i] = 0.00;
            } else {
                values[i] = Double.valueOf(list.get(i).getTp_num());
            }
            xValues[i] = list.get(i).getGb_day();
            // max starts at 0, so an empty list or one with no positive values leaves it at 0.
            if (max < values[i]) {
                max = values[i];
            }
        }
        chartView.setValue(values);
        chartView.setValueX(xValues);
        // Exactly seven entries get a bottom margin of 35; any other count gets 40.
        if(list.size() == 7){
            chartView.setChartMargins(30f, 25f, 25f, 35f);
        }else {
            chartView.setChartMargins(30f, 25f, 25f, 40f);
        }
        //纵轴最大值取大于最大数据的 500 的整数倍
        chartView.setMaxValue((int)(max / 500.0) * 500 + 500);
        chartView.setMinValue(0.00);
        chartView.setNumberLine(6f);
        chartView.setBorderWidth(1f);
    }
    /**
     * Fills the chart held in chartView with ten random values from 0 up to 1000 and fixed labels,
     * on a fixed axis from 0 to 1000. chartView is null until drawChart has run.
     */
    private void drawSampleChart() {
        Random random = new Random();
        double[] values = new double[10];
        String[] xValues = new String[10];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextFloat() * 1000;
            xValues[i] = "6月" + (i + 1) + "日";
        }
        chartView.setValue(values);
        chartView.setValueX(xValues);
        chartView.setChartMargins(30f, 20f, 25f, 35f);
        chartView.setMaxValue(1000.00);
        chartView.setMinValue(0.00);
        chartView.setNumberLine(5f);
        chartView.setBorderWidth(1f);
    }
}
