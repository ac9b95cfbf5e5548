/*
 * Shows a paged list of records from getBpDetailLog for the "type" string passed in the fragment
 * arguments, with swipe-to-refresh and scroll-to-load-more. onCreateView builds the views, then
 * reads the arguments and fires the first request, then wires the listeners. requestDetails
 * fetches page "0" and replaces the list, while loadMoreDetails fetches the current page counter
 * and appends to it. Both hand their results to updateDetails, which uses the reply length to
 * decide whether the adapter may ask for more. The page counter is shared state: a refresh resets
 * it to 1 and each successful load-more raises it by one.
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
import com.briteren.chaungxinmei.adapter.BPDetailAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BPDetailEntity;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BPDetailFragment extends BaseFragment {
    /**
     * A reply shorter than this is taken as the last page: with 6, a reply of 4 items ends
     * load-more, while a reply of 6 allows another request.
     */
    private static final int PAGE_SIZE = 6;

    public static final String TYPE_KEY = "type";

    /**
     * Taken from the shared preferences once, when the fragment object is built; the user id and
     * token are read from it on every request, so values saved later are still sent.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BPDetailAdapter adapter;
    private ImageView emptyView;

    /**
     * Next page number sent by loadMoreDetails. The first load asks for "0", so after a refresh
     * the pages fetched are 0, then 1, 2, 3 as each load-more succeeds.
     */
    private int page = 1;
    private String type = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews has to run before loadArguments because the request callbacks use the adapter,
        // empty view and refresh layout that it creates.
        View view = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        initViews(view);
        loadArguments();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerDecoration divider = new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.grayF0))
                .size(R.dimen.list_divider_10)
                .margin(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build();
        recyclerView.addItemDecoration(divider);
        adapter = new BPDetailAdapter();
        // The header is built only after recyclerView is assigned, since createHeaderView takes
        // its parent for layout parameters.
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.img_none);
        emptyView.setImageResource(R.mipmap.no_record);
    }

    private void loadArguments() {
        Bundle args = getArguments();
        // When the arguments carry no type, nothing is requested and the list stays empty until
        // the user pulls to refresh.
        if (args.getString(TYPE_KEY) != null) {
            type = args.getString(TYPE_KEY);
            requestDetails();
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is turned off while a full reload is running, so a scroll cannot
                // append a page against the counter that was just reset. Both callbacks of
                // requestDetails turn it back on.
                adapter.setEnableLoadMore(false);
                requestDetails();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDetails();
            }
        });
    }

    private View createHeaderView() {
        // The parent only supplies layout parameters; attachToRoot is false so that the adapter
        // can place the header itself.
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.header_view_1, (ViewGroup) recyclerView.getParent(), false);
    }

    private void requestDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token",prefs.getString("user_token",""));
        params.put("type", type);
        // The first page is requested as "0" whatever the page field holds.
        params.put("page", "0");
        RetrofitClient.getInstance().createService(ApiService.class).getBpDetailLog(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<BPDetailEntity>>>() {
                    public void handleResponse(BaseResponse<List<BPDetailEntity>> response) {
                        // Only code "1" counts as success. An empty list then clears the adapter's
                        // items in place and shows the no-record image instead of going through
                        // updateDetails.
                        if ( response.getCode().equals("1")){
                            if (response.getData().size() > 0) {
                                updateDetails(true, response.getData());
                                emptyView.setVisibility(View.GONE);
                            } else {
                                //无数据
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            //错误提示
                            if (response.getErrorCode().equals("10001")){
                                // For either of these two error codes the server's message is
                                // shown and the login screen is opened. Any other failing code
                                // only stops the spinner below.
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(),LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(),LoginActivity.class));
                            }
                        }
                        // This runs for every reply, success or not, so the spinner stops and
                        // load-more is re-enabled after the refresh listener turned it off.
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onNext(BaseResponse<List<BPDetailEntity>> value) {
                        handleResponse(value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        //其他错误
                        refreshLayout.setRefreshing(false);
                        // A network or parsing failure ends the refresh the same way and leaves
                        // the current list as it was.
                        adapter.setEnableLoadMore(true);
                    }

                });
    }

    /**
     * Appends page `page`. On a reply that isn't code "1", page is kept and load-more is marked
     * failed.
     */
    private void loadMoreDetails() {
        // Example: after a refresh the counter is 1, so page "1" is sent; a success moves it to 2
        // for the next scroll, while a failure resends "1" when the user retries.
        Map params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token",prefs.getString("user_token",""));
        params.put("type", type);
        params.put("page", page+"");
        RetrofitClient.getInstance().createService(ApiService.class).getBpDetailLog(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<BPDetailEntity>>>() {
                    public void handleResponse(BaseResponse<List<BPDetailEntity>> response) {
                        if (response.getCode().equals("1")){
                            page++;
                            updateDetails(false, response.getData());
                        } else {
                            adapter.loadMoreFail();
                        }

                    }

                    @Override
                    public void onNext(BaseResponse<List<BPDetailEntity>> value) {
                        handleResponse(value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        //请求不成功，设置请求监听为失败
                        adapter.loadMoreFail();
                    }

                });
    }

    private void updateDetails(boolean isRefreshAll,
                               List<BPDetailEntity> newData) {
        // A refresh replaces the whole list. A load-more appends only when the page has entries.
        if (isRefreshAll) {
            adapter.setNewData(newData);
        } else {
            if (newData.size() > 0) {
                adapter.addData(newData);
            }
        }
        // On a refresh, loadMoreEnd(true) asks the adapter to hide its load-more footer; after a
        // load-more, false keeps the end-of-list footer. Example with six per page: a first reply
        // of 3 hides the footer, while a third page of 2 shows the end marker.
        if (newData.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(isRefreshAll);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
