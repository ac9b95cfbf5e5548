/*
 * Shows a paged list of evaluations for the product whose id comes in the launching intent,
 * fetched through the Retrofit service on an IO thread and handled on the main thread. initView
 * builds the views and an adapter bound to the evaluates list, initData styles the title bar and
 * starts the first request, and bindListeners wires the buttons, pull-to-refresh, load-more and
 * image taps. loadFirstPage and loadNextPage both hand their data to showEvaluates, which tags
 * each item with a view type and updates the adapter's load-more state. The cart and chat buttons
 * first pass checkLoggedIn, then store a flag in shared preferences and open MainActivity at a tab
 * index, and onDestroy clears those flags.
 */
package com.briteren.chaungxinmei.home.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.briteren.chaungxinmei.adapter.EvaluateListAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.EvaluateGoodEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.imgbrowser.ImageBrowserActivity;
import com.yanzhenjie.sofia.Sofia;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * bindListeners and initData use titleBar, refreshLayout and adapter, so both must run after
 * initView has created them.
 */
public class EvaluateListActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private ImageView dividerImage;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private EvaluateListAdapter adapter;
    private ImageView emptyImage;

    /**
     * Each response's size is compared with this value, so any response with fewer than 5 items is
     * treated as the last page.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Sent by loadNextPage and raised by one only after a successful next-page response;
     * pull-to-refresh resets it to 1, while the first-page request always sends "0" instead.
     */
    private int page = 1;
    /**
     * Read from the launching intent on every request; if the extra is absent getStringExtra
     * returns null and that null is what reaches the service call.
     */
    public static final String EXTRA_ID = "id";

    /**
     * Shared by the cart and chat handlers, checkLoggedIn, startServiceChat and onDestroy.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Given to the adapter at construction; after that the list is only changed through adapter
     * calls, never through this field directly.
     */
    private List<EvaluateGoodEntity> evaluates = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout has to be set first, because every findViewById and the TitleBarHolder below
        // look inside it.
        setContentView(R.layout.activity_recycle_swipe);

        Sofia.with(EvaluateListActivity.this).statusBarDarkFont().statusBarBackground(Color.WHITE);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        dividerImage = (ImageView) findViewById(R.id.img_divider);
        dividerImage.setVisibility(View.VISIBLE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rootLayout = (FrameLayout)findViewById(R.id.fl_root);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());

        // The adapter starts with the still-empty evaluates list, and the first response fills it.
        adapter = new EvaluateListAdapter(this, evaluates);
        recyclerView.setAdapter(adapter);

        emptyImage = (ImageView) findViewById(R.id.img_none);
        emptyImage.setImageResource(R.mipmap.no_evaluate);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.backLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleBar.backImage.setImageResource(R.mipmap.arrow_left_black);
        titleBar.titleText.setText(R.string.title_good_evaluate);
        titleBar.titleText.setTextColor(getResources().getColor(R.color.gray33));


        titleBar.cartImage.setVisibility(View.VISIBLE);
        titleBar.chatImage.setVisibility(View.VISIBLE);

        // The result callbacks are delivered on the main thread, so they cannot run before
        // showLoading in this same main-thread call, even though the request is subscribed first.
        if (getIntent() != null) {
            loadFirstPage();
            showLoading();
        }

    }

    @Override
    protected void bindListeners() {
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when checkLoggedIn returns true; otherwise it has
                // already opened the login or phone-bind screen. Index 3 selects the MainActivity
                // tab, and onDestroy resets the stored flag.
                if(checkLoggedIn()){
                    //保存购物车的状态 ，再跳转到购物车
                    preferences.edit().putString("cart", "cart").apply();

                    Intent mIntent= new Intent(EvaluateListActivity.this, MainActivity.class);
                    mIntent.putExtra("index", 3);
                    startActivity(mIntent);
                }
            }
        });


        titleBar.chatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the cart button, but it stores the message flag and opens
                // MainActivity at index 1.
                if(checkLoggedIn()){

                    //先保存消息的状态  再跳转到消息
                    preferences.edit().putString("message", "message").apply();

                    Intent mIntent= new Intent(EvaluateListActivity.this, MainActivity.class);
                    mIntent.putExtra("index", 1);
                    startActivity(mIntent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while refreshing so a next-page request cannot mix
                // with the fresh first page; handleFirstPage and onError both switch it back on.
                page = 1;
                adapter.setEnableLoadMore(false);
                loadFirstPage();
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Sends the tapped item's image list with its adapter position. The cast to
                    // Serializable assumes the list returned by getCmt_imgs implements it.
                    case R.id.img_item_evaluate:
                        Intent intent = new Intent(EvaluateListActivity.this, ImageBrowserActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("albums", (Serializable) EvaluateListActivity.this.adapter.getItem(position).getCmt_imgs());
                        intent.putExtra("source", "network");
                        EvaluateListActivity.this.startActivity(intent);
                        EvaluateListActivity.this.overridePendingTransition(R.anim.zoom_enter, 0);
                        break;
                }
            }
        });
    }

    private View createHeaderView() {
        // Inflating against the RecyclerView's parent with attach set to false gives the header
        // the right layout params without adding it to that parent.
        return LayoutInflater.from(this).inflate(R.layout.header_view_1, (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadFirstPage() {
        // Requests the first page with the literal "0", whatever the page field holds.
        RetrofitClient.getInstance().createService(ApiService.class)
                .getProductComments(getIntent().getStringExtra(EXTRA_ID), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        BaseResponse<List<EvaluateGoodEntity>> result = (BaseResponse<List<EvaluateGoodEntity>>) value;
                        handleFirstPage(result);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinners stop and load-more is re-enabled, but the list
                        // keeps whatever it showed before.
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                    public void handleFirstPage(BaseResponse<List<EvaluateGoodEntity>> result) {
                        // Only code "1" changes the list; any other code leaves the current items
                        // and empty-state view as they are, though the loading UI is still cleared
                        // below.
                        if(result.getCode().equals("1")){
                            if (result.getData().size() > 0) {
                                showEvaluates(true, result.getData());
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.grayF0));
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                // An empty first page clears items left from an earlier load, so a
                                // refresh that returns nothing shows the empty image instead of
                                // stale rows.
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        }
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }
                });
    }

    private void loadNextPage() {
        // Sends the page counter as text; with page at 1 it requests "1", and a successful reply
        // raises page to 2.
        RetrofitClient.getInstance().createService(ApiService.class)
                .getProductComments(getIntent().getStringExtra(EXTRA_ID), "" + page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        BaseResponse<List<EvaluateGoodEntity>> result = (BaseResponse<List<EvaluateGoodEntity>>) value;
                        handleMoreEvaluates(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // The counter is not raised on failure, so the adapter's retry asks for
                        // the same page again.
                        adapter.loadMoreFail();
                    }

                    public void handleMoreEvaluates(BaseResponse<List<EvaluateGoodEntity>> result) {
                        if(result.getCode().equals("1")){
                            page++;
                            showEvaluates(false, result.getData());
                        } else {
                            // A non-"1" code is treated like a network failure, so the user can
                            // retry the same page.
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    private void showEvaluates(boolean isFirstPage, List<EvaluateGoodEntity> list) {
        // The view types are written into the response objects themselves before they reach the
        // adapter.
        int size = list.size();
        // Items with images use view type 3, plain text items type 1
        for (int i = 0; i < size; i++) {
            if (list.get(i).getCmt_imgs().size() > 0) {
                list.get(i).setType(3);
            } else {
                list.get(i).setType(1);
            }
        }
        // The first page replaces all adapter data, while later pages are appended only when they
        // contain items.
        if (isFirstPage) {
            adapter.setNewData(list);
        } else {
            if (size > 0) {
                adapter.addData(list);
            }
        }
        // For example, 3 items is fewer than 5, so loadMoreEnd is called with isFirstPage as its
        // argument, and no more pages are requested. With 5 items loadMoreComplete is called and
        // scrolling can trigger loadNextPage again.
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd(isFirstPage);
        } else {
            adapter.loadMoreComplete();
        }
    }


    /**
     * Sends the stored user id and token, with an empty string for either one that was never
     * saved, and on success opens a private chat with the id the server returns.
     */
    private void startServiceChat() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class).getCustomService(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        BaseResponse result = (BaseResponse) value;
                        handleServiceResponse(result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleServiceResponse(BaseResponse result) {
                        if(result.getCode().equals("1")){
                            // For example, data read as 12345.0 becomes the long 12345 and then
                            // the string "12345". Only ActivityNotFoundException is caught here,
                            // so a data value that is not a number would throw
                            // NumberFormatException out of this handler.
                            try {
                                // The id that Gson read as a Double is used by its whole value as
                                // the chat target id.
                                String id = String.valueOf(Double.valueOf(result.getData().toString()).longValue());
                                String title=getResources().getString(R.string.tv_service);

                                RongIM.getInstance().startPrivateChat(EvaluateListActivity.this, id, title);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // Codes 10001 and 02000 both show the server message and open the
                            // login screen, while 20005 only shows the message; any other error
                            // code is ignored.
                            if (result.getErrorCode().equals("10001")) {
                                showToast(result.getErrorMsg());
                                Intent loginIntent = new Intent(EvaluateListActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                            }
                            if (result.getErrorCode().equals("02000")) {
                                showToast(result.getErrorMsg());
                                Intent loginIntent = new Intent(EvaluateListActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                            }
                            if(result.getErrorCode().equals("20005")){
                                showToast(result.getErrorMsg());
                            }
                        }
                        // Runs for every response code, success or failure.
                        hideLoading();
                    }

                });
    }

    /**
     * Returns true only when is_login is "logined" and a phone number is stored. Otherwise it
     * opens the login screen, or the phone-bind screen when only the phone is missing, and returns
     * false, so callers skip their own navigation.
     */
    private boolean checkLoggedIn(){
        boolean isLogin=false;
        if (!preferences.getString("is_login", "").equals("logined")){
            startActivity(new Intent(EvaluateListActivity.this,LoginActivity.class));
        }else if (StringUtils.isEmpty(preferences.getString("phone", ""))){
            startActivity(new Intent(EvaluateListActivity.this,PhoneBindActivity.class));
        }else{
            isLogin=true;
        }
        return isLogin;
    }

    @Override
    protected void onDestroy() {
        // Both flags go back to empty strings whichever button was used, or even when neither was.
        super.onDestroy();

        //购物车、消息入口点击状态恢复默认
        preferences.edit().putString("cart", "").apply();
        preferences.edit().putString("message", "").apply();
    }
}
