/*
 * Shows the user's lottery records in a RecyclerView, with pull-to-refresh and paged loading.
 * loadRecords fetches page "0" and replaces the adapter data. loadMoreRecords sends currentPage
 * and appends the result. Both requests carry the stored user id and token, pass results to
 * showRecords, and open the login screen on error codes 10001 or 02000. currentPage and
 * loadMoreSubscription are shared between the two. A refresh resets the page and cancels a pending
 * load-more, so an older page is not appended to the replaced list.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.FruitBpRecordAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.FruitBpRecordEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.yanzhenjie.sofia.Sofia;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBpRecordActivity extends BaseActivity {

    /**
     * A returned page shorter than this is treated as the last one and ends load-more.
     */
    private static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout backLayout;

    private FruitBpRecordAdapter adapter;
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Next page sent by loadMoreRecords. The first page goes out as "0", so load-more starts at 1
     * and advances only after a successful page, e.g. 1 to 2.
     */
    private int currentPage = 1;
    /**
     * Latest load-more request, kept so a pull-to-refresh can cancel it.
     */
    private rx.Subscription loadMoreSubscription;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fruit_bp_record);
        // Colour 0 makes the status bar fully transparent, and the layout is drawn beneath it.
        Sofia.with(this).statusBarBackground(0).invasionStatusBar();
        backLayout = (FrameLayout) findViewById(R.id.fl_bp_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_bp);
        recyclerView = (RecyclerView) findViewById(R.id.rv_bp_record);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FruitBpRecordAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadRecords(false);
        // The response is delivered on the main thread only after this method returns, so the
        // indicator is already showing when loadRecords hides it in onNext or onError.
        showLoading();
    }

    @Override
    protected void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After the list is replaced by page 0, the next load-more asks for page 1 again.
                currentPage = 1;
                // A load-more still in flight is unsubscribed, and loadMoreComplete clears the
                // loading footer it left behind.
                if (loadMoreSubscription != null && !loadMoreSubscription.isUnsubscribed()) {
                    loadMoreSubscription.unsubscribe();
                    adapter.loadMoreComplete();
                }
                // Stays off while the refresh runs, so both requests can't be active together.
                // loadRecords turns it back on in both onNext and onError.
                adapter.setEnableLoadMore(false);
                loadRecords(true);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreRecords();
            }
        });

    }

    /**
     * 获取第一页记录
     */
    private void loadRecords(final boolean haveRefresh) {
        Map<String, String> map = new HashMap<>();
        // Missing preferences are sent as empty strings.
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // The first page is always requested as "0", whatever currentPage holds.
        map.put("page", "0");
        RetrofitClient.getInstance().createService(ApiService.class)
                .getLotteryRecord(map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG","e:"+e.toString());
                        // On a network failure the current list is left as it was, and only the
                        // spinner, loading state and load-more are reset.
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                        hideLoading();
                    }
                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber delivers Object, so the response is cast to the
                        // record list type here.
                        BaseResponse<List<FruitBpRecordEntity>> entity = (BaseResponse<List<FruitBpRecordEntity>>) o;
                        // Load-more is re-enabled first so that loadMoreEnd from showRecords holds.
                        adapter.setEnableLoadMore(true);
                        if (entity.getCode().equals("1")) {
                            // An empty first page still goes through showRecords, which clears the
                            // adapter data and ends load-more.
                            showRecords(haveRefresh, true, entity.getData());
                        } else {
                            // Codes 10001 and 02000 both show the server message and open login.
                            // Any other error code only clears the spinners below.
                            if (entity.getErrorCode().equals("10001")) {
                                showToast(entity.getErrorMsg());
                                //跳转到登录
                                startActivity(new Intent(FBpRecordActivity.this, LoginActivity.class));
                            }
                            if (entity.getErrorCode().equals("02000")) {
                                showToast(entity.getErrorMsg());
                                startActivity(new Intent(FBpRecordActivity.this, LoginActivity.class));
                            }
                        }

                        // Runs after success and after error codes alike, so the spinner and
                        // loading dialog always end once a response arrives.
                        refreshLayout.setRefreshing(false);
                        hideLoading();
                    }
                });
    }

    /**
     * 分页获取记录
     */
    private void loadMoreRecords() {
        Map<String, String> map = new HashMap<>();

        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // Sent as text, e.g. "1" for the first load-more after page "0".
        map.put("page", currentPage+"");
        // Stored so onRefresh can unsubscribe it.
        loadMoreSubscription = RetrofitClient.getInstance().createService(ApiService.class)
                .getLotteryRecord(map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG","e:"+e.toString());
                        // currentPage is left unchanged, so a retry asks for the same page.
                        adapter.loadMoreFail();
                    }
                    @Override
                    public void onNext(Object o) {
                        BaseResponse<List<FruitBpRecordEntity>> entity = (BaseResponse<List<FruitBpRecordEntity>>) o;
                        if (entity.getCode().equals("1")) {
                            // Advanced only on success, so the next scroll requests the following
                            // page.
                            currentPage++;
                            showRecords(false, false, entity.getData());
                        } else {
                            // The error code ends the loading footer as failed, and currentPage is
                            // kept.
                            adapter.loadMoreFail();
                            if (entity.getErrorCode().equals("10001") || entity.getErrorCode().equals("02000")) {
                                showToast(entity.getErrorMsg());
                                startActivity(new Intent(FBpRecordActivity.this, LoginActivity.class));
                            }
                        }
                    }
                });
    }

    /**
     * Stamps each record with its absolute list position, then replaces or appends the data and
     * sets the load-more state. With haveRefresh, positions start at 0. Otherwise they follow the
     * existing items, e.g. 10 shown plus 10 new gives 10 to 19. The startup load passes false
     * while the adapter is empty, so its positions also start at 0.
     */
    private void showRecords(boolean haveRefresh, boolean haveClearData, List<FruitBpRecordEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (haveRefresh) {
                list.get(i).setPosition(i);
            } else {
                list.get(i).setPosition(adapter.getData().size() + i);
            }
        }

        if (haveClearData) {
            adapter.setNewData(list);
        } else {
            // An empty appended page adds nothing but still reaches loadMoreEnd below.
            if (list.size() > 0) {
                adapter.addData(list);
            }
        }
        //全部显示完成 每页10个
        if (list.size() < PAGE_SIZE) {
            // haveClearData is passed on, so a short first page and a short appended page end
            // load-more with different flags.
            adapter.loadMoreEnd(haveClearData);
        } else {
            // A full page of 10 re-arms load-more. If it was the last page, the next request
            // returns fewer items and ends it.
            adapter.loadMoreComplete();
        }
    }
}
