/*
 * Shows a paged list of score records for the signed-in user, filtered by the type and day passed
 * in the fragment arguments. The first page is requested when the view is created and again on
 * each swipe-to-refresh, and later pages come from the adapter's load-more callback. Both requests
 * send the user id and token from shared preferences. Responses are parsed into MScoreEntity and
 * handed to showRecords, which either replaces or appends rows and tells the adapter whether more
 * pages may follow. currentPage is the state shared by the refresh and load-more paths.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.MScoreRecordAdapter;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MScoreEntity;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.rong.RongBeans.TitledFlagBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreRecordFragment extends BaseFragment {

    /**
     * Argument keys read by readArguments. PAGE fills recordType, TYPE fills eventType and DATE
     * fills searchDay.
     */
    public static final String PAGE = "page";
    public static final String TYPE = "type";
    public static final String DATE = "date";

    private MScoreRecordAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    private int currentPage = 1;
    /**
     * A page with fewer rows than this is taken as the last one. For example, 3 rows returned ends
     * loading, while 4 rows keeps load-more open.
     */
    private static final int PAGE_SIZE = 4;

    /**
     * All three stay empty strings when the fragment has no arguments, and in that case no request
     * is made at all.
     */
    private String recordType = "";
    /**
     * Not sent to the server. It is only echoed back in the record-total event posted after a
     * first-page load.
     */
    private String eventType = "";//事件类型
    private String searchDay = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews has to run before readArguments, because the request it starts ends in
        // handlers that use adapter, refreshLayout and emptyImage.
        View view = inflater.inflate(R.layout.fragment_mine_score_list, container, false);
        initViews(view);
        readArguments();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MScoreRecordAdapter();
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        emptyImage = (ImageView) view.findViewById(R.id.img_none);
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            recordType = arguments.getString(PAGE);
            eventType = arguments.getString(TYPE);
            searchDay = arguments.getString(DATE);
            requestRecords();
            showLoading();
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The next load-more after a refresh asks for page 1, since the refresh itself
                // fetches page 0.
                currentPage = 1;
                // Load-more stays off while the refresh is running. Both the success and error
                // handlers of requestRecords turn it back on.
                adapter.setEnableLoadMore(false);
                requestRecords();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreRecords();
            }
        });
    }

    private View createHeaderView() {
        // The header is inflated against the RecyclerView's parent but not attached, so it gets
        // that parent's layout params.
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_view_1_marginb, (ViewGroup) recyclerView.getParent(), false);
    }

    // 请求首页数据
    private void requestRecords() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("type", recordType);
        map.put("search_day", searchDay);
        map.put("show_type", "1");
        // The first page is always requested as "0", whatever currentPage holds. Load-more then
        // continues from currentPage, which starts at 1.
        map.put("page", "0");
        Log.e("TAG", "page=" + map.get("page"));
        RetrofitClient.getInstance().createService(ApiService.class)
                .getHAchievement(map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // Errors end the refresh spinner and loading state the same way a reply
                        // does, so the list never stays stuck refreshing.
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // getData arrives as a generic LinkedTreeMap. Turning it back into
                            // JSON lets Gson rebuild it as a typed MScoreEntity.
                            MScoreEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), MScoreEntity.class);

                            // 发送记录总数事件
                            EventBus.getDefault().post(new TitledFlagBean(true, eventType, entity.getTotal()));

                            // Any non-empty page replaces the adapter data. An empty page clears
                            // the old rows by hand and shows the empty image instead.
                            if (entity.getList().size() > 0) {
                                showRecords(true, entity.getList());
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                emptyImage.setVisibility(View.VISIBLE);

                            }
                        } else {
                            // Either error code shows the server message and opens LoginActivity.
                            // Any other failure code only ends the loading state below.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));

                            }
                        }
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        hideLoading();

                    }
                });
    }


    // 加载更多
    private void loadMoreRecords() {
        // 加载数据
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("type", recordType);
        map.put("search_day", searchDay);
        map.put("show_type", "1");
        // Unlike requestRecords, this request uses the running page counter.
        map.put("page", currentPage + "");
        RetrofitClient.getInstance().createService(ApiService.class)
                .getHAchievement(map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleMoreResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // The adapter is told the page failed, and currentPage is left unchanged,
                        // so a retry asks for the same page again.
                        adapter.loadMoreFail();
                    }

                    public void handleMoreResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // The counter only moves on a successful reply. A page of 4 rows at
                            // currentPage 1 leaves it at 2 for the next request.
                            currentPage++;
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            MScoreEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), MScoreEntity.class);
                            showRecords(false, entity.getList());
                        } else {
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                            }
                            // Runs for every non-success code, including the two that also open
                            // LoginActivity.
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * isRefresh is true for a first-page reply and false for a load-more reply.
     */
    private void showRecords(boolean isRefresh, List<MScoreEntity.Score> newList) {
        if (isRefresh) {
            adapter.setNewData(newList);
        } else {
            if (newList.size() > 0) {
                // Empty pages are not appended, but the size check below still ends loading for
                // them.
                adapter.addData(newList);
            }

        }
        if (newList.size() < PAGE_SIZE) {
            // On a refresh the argument is true, which hides the end-of-list footer. On a
            // load-more it is false, so the footer stays visible.
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
