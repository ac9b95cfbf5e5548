/*
 * Lists the user's direct members with pull-to-refresh and load-more, treating any page shorter
 * than PAGE_SIZE as the last. The first page is always requested as page "0". currentPage then
 * counts up from 1 with each successful load-more, and a refresh resets it to 1 and cancels any
 * load-more still running. updateList puts each page into the adapter and decides whether
 * load-more may continue. Both subscriptions are kept so onDestroy can cancel them.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.MemberTuiAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MemberTuiEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直推成员
 */
public class MemberTuiActivity extends BaseActivity {

    /**
     * A page with fewer entries than this is taken as the end of the list.
     */
    private static final int PAGE_SIZE = 16;

    private TitleBarHolder titleBar;
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private MemberTuiAdapter adapter;
    private ImageView emptyImage;

    private SharedPreferences prefs;
    /**
     * Next page number for load-more. The first page is fetched as 0, so this starts at 1.
     */
    private int currentPage = 1;

    /**
     * Kept so a refresh can cancel a running load-more and onDestroy can cancel both requests.
     */
    private Subscription firstPageSubscription;
    private Subscription loadMoreSubscription;

    public MemberTuiActivity() {
        prefs = PrefsManager.getInstance().getPreferences();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle_swipe);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration
                .DividerBuilder(this)
                .color(getResources().getColor(R.color.white))
                .sizeResId(R.dimen.list_divider_15)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build()
        );
        adapter = new MemberTuiAdapter();
        // The header is added before the adapter is attached. It stays when the list data is
        // cleared for an empty result.
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        emptyImage = (ImageView) findViewById(R.id.img_none);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_member_zhitui);
        fetchFirstPage();
        showLoading();
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the first page is refetched, so the next load-more asks for page 1
                // again. A pending load-more is cancelled and its footer cleared, so its result
                // cannot append to the new list. Load-more stays off until the first-page callback
                // turns it back on.
                currentPage = 1;
                if (loadMoreSubscription != null && !loadMoreSubscription.isUnsubscribed()) {
                    loadMoreSubscription.unsubscribe();
                    adapter.loadMoreComplete();
                }
                adapter.setEnableLoadMore(false);
                fetchFirstPage();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        });
    }

    /**
     * 创建header
     */
    private View createHeaderView() {
        // Inflated against the list's parent for layout params but not attached, since the adapter
        // adds it as a header.
        return LayoutInflater
                .from(this)
                .inflate(R.layout.header_member_zhitui,
                        (ViewGroup) recyclerView.getParent(), false);
    }

    /**
     * 获取第一页数据
     */
    private void fetchFirstPage() {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", prefs.getString("user_id", ""));
        param.put("token", prefs.getString("user_token", ""));
        param.put("page", "0");

        // Both success and error hide the loading indicator, stop the refresh spinner and
        // re-enable load-more.
        firstPageSubscription = RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getDirectTeamDetail(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((BaseResponse<List<MemberTuiEntity>>) object);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                    public void handleResponse(BaseResponse<List<MemberTuiEntity>> response) {
                        if (response.getCode().equals("1")) {
                            // A non-empty first page replaces the list and hides the empty image.
                            // An empty one clears the data and shows the empty image.
                            if (response.getData().size() > 0) {
                                updateList(true, response.getData());
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Either login error code shows the message and opens the login
                            // screen; other failing codes leave the list as it is.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MemberTuiActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MemberTuiActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }
                });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", prefs.getString("user_id", ""));
        param.put("token", prefs.getString("user_token", ""));
        // Example: after the first page currentPage is 1, so this asks for page "1"; success
        // raises it to 2.
        param.put("page", "" + currentPage);

        loadMoreSubscription = RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getDirectTeamDetail(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((BaseResponse<List<MemberTuiEntity>>) object);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        adapter.loadMoreFail();
                    }

                    public void handleResponse(BaseResponse<List<MemberTuiEntity>> response) {
                        // Only a successful response moves the page counter. An error or failing
                        // code marks load-more as failed, so a retry asks for the same page.
                        if (response.getCode().equals("1")) {
                            currentPage++;
                            updateList(false, response.getData());
                        } else {
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MemberTuiActivity.this, LoginActivity.class));
                            }
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 更新列表
     *
     * @param data 数据
     */
    private void updateList(boolean refresh, List<MemberTuiEntity> data) {
        // A refresh replaces the data, while a load-more appends and skips empty pages.
        if (refresh) {
            adapter.setNewData(data);
        } else if (data.size() > 0) {
            adapter.addData(data);
        }
        // Example: a first page of 10 entries calls loadMoreEnd(true), which hides the end footer;
        // a later page of 5 calls loadMoreEnd(false). A full page of 16 calls loadMoreComplete so
        // another page can be requested.
        if (data.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops late callbacks from touching the views of a destroyed activity.
        if (firstPageSubscription != null) {
            firstPageSubscription.unsubscribe();
        }
        if (loadMoreSubscription != null) {
            loadMoreSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
