/*
 * Shows a paged list from getExchangeRecords, with the request type fixed at "3". It supports
 * swipe-to-refresh, scroll-to-load-more, and cancelling one entry from its button. requestRecords
 * loads page "0" and replaces the list, loadMoreRecords asks for the page counter and appends, and
 * both pass their data to updateRecords, which uses the reply length to decide whether more pages
 * may exist. The page counter is reset to 1 by a refresh and raised only by a successful
 * load-more. Confirming the dialog behind an entry's exchange button calls cancelExchange and
 * shows a loading indicator, which that request's callbacks hide again.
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
import com.briteren.chaungxinmei.adapter.ExchangeMeiAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.ExchangeRecordEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeRecordFragment extends BaseFragment {
    /**
     * A reply with fewer than five entries ends paging; exactly five leaves load-more on for the
     * next scroll.
     */
    private static final int PAGE_SIZE = 5;

    /**
     * Built with the fragment. The user id and token are read from it on each request instead of
     * being cached in fields.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExchangeMeiAdapter adapter;
    private ImageView emptyView;

    /**
     * Next page number for loadMoreRecords. The first load sends "0", so after a refresh the pages
     * fetched are 0, then 1, 2 as each load-more succeeds.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        initViews(view);
        // The first request fires as soon as the views exist, with no arguments needed. initViews
        // must come first because the response handler uses the adapter, empty view and refresh
        // layout.
        loadData();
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
        adapter = new ExchangeMeiAdapter();
        // The header is added after recyclerView is assigned, because createHeaderView reads its
        // parent.
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.img_none);
        emptyView.setImageResource(R.mipmap.no_record);
    }

    private void loadData() {
        requestRecords();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more stays off during a full reload so that no page is appended against the
                // reset counter. Both callbacks of requestRecords turn it back on.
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
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the exchange button is handled; clicks on other child views of an entry
                // fall through the switch and do nothing.
                switch (view.getId()) {
                    case R.id.btn_item_exchange:
                        String promptContent = getResources().getString(R.string.prompt_mei_exchange);
                        DialogUtils.showPromptDialog(getActivity(), promptContent, null,
                                new ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The request starts before showLoading, but its callbacks
                                        // are delivered on the main thread, which is still busy
                                        // running this handler, so hideLoading cannot run before
                                        // the indicator is shown.
                                        cancelExchange(position);
                                        showLoading();
                                    }
                                });
                        break;
                }
            }
        });
    }

    private View createHeaderView() {
        // The RecyclerView's parent only supplies layout parameters; the header is not attached to
        // it.
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.header_view_1, (ViewGroup) recyclerView.getParent(), false);
    }

    private void requestRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id",""));
        params.put("token",prefs.getString("user_token",""));
        // The same fixed type "3" goes with the first-page request and with every load-more.
        params.put("type", "3");
        params.put("page", "0");
        RetrofitClient.getInstance().createService(ApiService.class).getExchangeRecords(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<ExchangeRecordEntity>>>() {
                    public void handleResponse(BaseResponse<List<ExchangeRecordEntity>> response) {
                        // Only code "1" is success. An empty list clears the adapter in place and
                        // shows the no-record image, and updateRecords is not called.
                        if ( response.getCode().equals("1")) {
                            if (response.getData().size() > 0) {
                                updateRecords(true, response.getData());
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
                                // Both of these error codes show the server's message and open the
                                // login screen. Any other failing code falls through to stopping
                                // the spinner.
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(),LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(),LoginActivity.class));
                            }
                        }

                        // Every reply stops the spinner and re-enables the load-more that the
                        // refresh listener turned off.
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onNext(BaseResponse<List<ExchangeRecordEntity>> value) {
                        handleResponse(value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport or parsing error also ends the refresh and re-enables
                        // load-more, leaving the displayed list as it was.
                        Log.e("TAG", "e:" + e.toString());
                        //其他错误
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                });
    }

    private void loadMoreRecords() {
        // Sends the current counter. Example: after the first load the counter is 1; a success
        // moves it to 2, and a failure keeps 1 so that a retry asks for the same page.
        Map params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token",prefs.getString("user_token",""));
        params.put("type", "3");
        params.put("page", page+"");
        RetrofitClient.getInstance().createService(ApiService.class).getExchangeRecords(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<ExchangeRecordEntity>>>() {
                    public void handleResponse(BaseResponse<List<ExchangeRecordEntity>> response) {
                        // The counter moves only on code "1", before the entries are appended.
                        if (response.getCode().equals("1")){
                            page++;
                            updateRecords(false, response.getData());
                        } else {
                            adapter.loadMoreFail();
                        }

                    }

                    @Override
                    public void onNext(BaseResponse<List<ExchangeRecordEntity>> value) {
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

    private void updateRecords(boolean isRefreshAll,
                               List<ExchangeRecordEntity> newData) {
        // A refresh replaces every entry. A load-more appends only a non-empty page.
        if (isRefreshAll) {
            adapter.setNewData(newData);
        } else {
            if (newData.size() > 0) {
                adapter.addData(newData);
            }
        }
        // With five per page, a short reply calls loadMoreEnd: true on a refresh hides the footer,
        // and false after a load-more shows the end marker. A full reply of five calls
        // loadMoreComplete so the next scroll asks again.
        if (newData.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(isRefreshAll);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Asks the server to cancel the entry at the given adapter position, identified by its wid.
     * The position is the index from the click listener, and it is used again on success to update
     * that same row.
     */
    private void cancelExchange(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token",prefs.getString("user_token",""));
        // The wid is read when the request is built, from the entry at that position at that
        // moment.
        params.put("wid", adapter.getItem(position).getWid());
        RetrofitClient.getInstance().createService(ApiService.class).quitTransaction(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    public void handleResponse(BaseResponse response) {
                        // On success the entry's status is set to "3" locally and the whole list
                        // is redrawn, so the row shows the change without a reload from the
                        // server.
                        if (response.getCode().equals("1")){
                            showToast(R.string.prompt_cancel_success);
                            adapter.getItem(position).setStatus("3");
                            adapter.notifyDataSetChanged();
                        }else {
                            // These two error codes show the server's message and open the login
                            // screen; other failing codes change nothing but the loading state.
                            if (response.getErrorCode().equals("10001")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(),LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")){
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getActivity(),LoginActivity.class));
                            }
                        }
                        // Success and error replies both hide the indicator shown by the confirm
                        // handler, and onError does the same for failed requests.
                        hideLoading();
                    }

                    @Override
                    public void onNext( BaseResponse value) {
                        handleResponse(value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.e("TAG", "e:" + e.toString());
                        //其他错误
                        hideLoading();
                    }

                });
    }
}
