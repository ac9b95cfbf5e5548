/*
 * Lists transfer records fetched page by page from getTransferRecords with type "4", in a
 * swipe-to-refresh RecyclerView whose adapter supports load-more. fetchRecords loads the first
 * page when the view is created and on pull-to-refresh, and either replaces the adapter data or
 * shows the empty image. loadMoreRecords appends later pages as the adapter asks for them. page is
 * the shared counter: a refresh resets it to 1, and each successful load-more increments it.
 * applyRecords merges the results and tells the adapter whether more pages may follow, using
 * PAGE_SIZE as the size of a full page.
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
import com.briteren.chaungxinmei.adapter.MTransferRecordAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.TransferRecordEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferRecordFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MTransferRecordAdapter adapter;
    private ImageView emptyImage;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * A page with fewer rows than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Page number sent by the next load-more request; it is reset to 1 on refresh and advanced
     * only after a successful load-more.
     */
    private int page = 1;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        // Views are set up before initData starts the request, because the response handlers write
        // to refreshLayout, adapter and emptyImage.
        initViews(view);
        initData();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .setColor(getResources().getColor(R.color.grayF0))
                .setHeight(R.dimen.list_divider_10)
                .setMargins(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());

        adapter = new MTransferRecordAdapter();
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);

        emptyImage = (ImageView) view.findViewById(R.id.img_none);
        // fetchRecords' response handling toggles this image's visibility.
        emptyImage.setImageResource(R.mipmap.no_record);
    }

    private void initData() {
        fetchRecords();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is turned off while refreshing so the two requests do not run
                // together; the refresh response or error turns it back on.
                page = 1;
                adapter.setEnableLoadMore(false);
                fetchRecords();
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
        // The RecyclerView's parent is passed only to supply layout params (attachToRoot is
        // false); the adapter adds the view as the list header.
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(), false);
    }

    //请求数据
    private void fetchRecords() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("user_id", prefs.getString("user_id", ""));
        postMap.put("token", prefs.getString("user_token", ""));
        postMap.put("type", "4");
        // The first-page request always sends page "0", independent of the page counter.
        postMap.put("page", "0");
        RetrofitClient.getInstance().createService(ApiService.class)
                .getTransferRecords(postMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<TransferRecordEntity>>>() {
                    @Override
                    public void onNext(BaseResponse<List<TransferRecordEntity>> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // On failure the spinner stops and load-more is re-enabled, leaving the
                        // current list in place.
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                    //处理响应实体数据
                    public void handleResponse(BaseResponse<List<TransferRecordEntity>> response) {
                        if (response.getCode().equals("1")) {
                            // A non-empty list replaces the adapter data; an empty list clears the
                            // rows and shows emptyImage instead.
                            if (response.getData().size() > 0) {
                                applyRecords(true, response.getData());
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Either error code shows the server message and opens LoginActivity.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                        // Runs for every response, whether or not the code is "1".
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                });
    }

    private void loadMoreRecords() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("user_id", prefs.getString("user_id", ""));
        postMap.put("token", prefs.getString("user_token", ""));
        postMap.put("type", "4");
        // Sends the current counter, so the first load-more after a refresh sends "1", and on
        // success the counter becomes 2 for the next request.
        postMap.put("page", page + "");
        RetrofitClient.getInstance().createService(ApiService.class)
                .getTransferRecords(postMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<TransferRecordEntity>>>() {
                    @Override
                    public void onNext(BaseResponse<List<TransferRecordEntity>> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // The adapter enters its load-more failure state; page is unchanged, so a
                        // retry asks for the same page.
                        adapter.loadMoreFail();
                    }

                    //处理响应实体数据
                    public void handleResponse(BaseResponse<List<TransferRecordEntity>> response) {
                        if (response.getCode().equals("1")) {
                            page++;
                            applyRecords(false, response.getData());
                        } else {
                            // Failure codes also end in loadMoreFail after the optional login
                            // redirect, so the footer leaves its loading state.
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                            adapter.loadMoreFail();
                        }
                    }

                });
    }

    private void applyRecords(boolean isFirstPage, List<TransferRecordEntity> recordBeans) {

        // The first page replaces the list; later pages are appended only when non-empty.
        if (isFirstPage) {
            adapter.setNewData(recordBeans);
        } else {
            if (recordBeans.size() > 0) adapter.addData(recordBeans);
        }

        // Three rows on a load-more give loadMoreEnd(false), while exactly five give
        // loadMoreComplete, so the adapter may request another page, which ends the list if it
        // comes back short. The first page passes true to loadMoreEnd.
        if (recordBeans.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(isFirstPage);// true为第一页，false不是第一页
        } else {
            adapter.loadMoreComplete();
        }
    }

}
