/*
 * Shows the user's message notifications in a pull-to-refresh list that supports paging, deleting
 * and opening items. The first page is requested as page 0 and resets currentPage to 1. Each
 * load-more then asks for currentPage and advances it only on success, so a failed page is retried
 * with the same number. renderMessages uses the page length to decide whether more pages may
 * exist. Deleting removes the tapped row after the server confirms, and opening a row routes by
 * message type to a detail or order screen.
 */
package com.briteren.chaungxinmei.message;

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
import com.briteren.chaungxinmei.adapter.MessageAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MessageEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {

    /**
     * A page shorter than this is taken as the last one and ends load-more.
     */
    private static final int PAGE_SIZE = 4;


    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    /**
     * Next page number for load-more. It is set to 1 after a first-page load succeeds, because
     * that load always requests page 0.
     */
    private int currentPage = 1;

    private TitleBarHolder titleBar;

    private SwipeRefreshLayout refreshLayout;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private ImageView emptyImage;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle_swipe);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        emptyContainer = (FrameLayout) findViewById(R.id.fl_root);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Grey dividers of the configured height and side margins are drawn between rows.
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin,R.dimen.list_divider_right_margin)
                .build());

        adapter = new MessageAdapter();

        adapter.addHeaderView(createHeaderView());

        recyclerView.setAdapter(adapter);

        emptyImage = (ImageView) findViewById(R.id.img_none);
        // The empty-state image is set here, but the load and delete responses switch its
        // visibility.
        emptyImage.setImageResource(R.mipmap.no_message);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_message_notification);

        // Loading is shown after the request is queued; both the success and error paths hide it
        // on the main thread.
        loadFirstPage();

        showLoading();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page and turns off load-more so that no page
                // request interleaves with it; both outcomes of loadFirstPage turn load-more back
                // on.
                currentPage = 1;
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
                    case R.id.fl_item_message_delete:
                        // The spinner opened here is closed when the delete request answers,
                        // whether it succeeds or fails.
                        deleteMessage(position);
                        showLoading();
                        break;
                    case R.id.rl_item_message_container:
                        openMessage(position);
                        break;
                    default:break;
                }
            }
        });
    }

    private View createHeaderView() {
        // Inflated against the list's parent to get layout params, without attaching, because the
        // adapter adds the view itself.
        return LayoutInflater.from(this).inflate(R.layout.header_view_1,(ViewGroup)recyclerView.getParent(),false);
    }

    private void loadFirstPage() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        // Always page 0, whatever currentPage holds.
        params.put("page", "0");

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getMessageList(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // On failure the spinner and refresh indicator are both cleared and
                        // load-more is re-enabled, and the old rows stay in place.
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    private void handleResponse(BaseResponse<List<MessageEntity>> response) {
                        if (response.getCode().equals("1")) {
                            currentPage = 1;
                            // A non-empty page replaces the rows and hides the empty image on a
                            // grey background. An empty page clears the rows and shows the empty
                            // image on white.
                            if (response.getData().size() > 0) {
                                renderMessages(true,response.getData());
                                emptyContainer.setBackgroundColor(getResources().getColor(R.color.grayF0));
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                emptyContainer.setBackgroundColor(getResources().getColor(R.color.white));
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Codes "10001" and "02000" open the login screen after the toast; any
                            // other code only shows the message.
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }
                });
    }

    private void loadNextPage() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        // For example, after the first page currentPage is 1, so this asks for page 1, and success
        // makes it 2.
        params.put("page", ""+currentPage);

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getMessageList(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // Marks the load-more as failed. currentPage is unchanged, so the next
                        // attempt requests the same page.
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    private void handleResponse(BaseResponse<List<MessageEntity>> response) {
                        if (response.getCode().equals("1")) {
                            currentPage++;
                            renderMessages(false,response.getData());
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * A first page replaces all rows; a later page is appended only if it has items. For example,
     * a first page of 3 rows is under PAGE_SIZE, so loadMoreEnd(true) ends paging. A later page of
     * 4 calls loadMoreComplete, and more pages may follow.
     */
    private void renderMessages(boolean isFirst,List<MessageEntity> messages) {
        if (isFirst) {
            adapter.setNewData(messages);
        } else if (messages.size() > 0) {
            adapter.addData(messages);
        }

        if (messages.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(isFirst);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void deleteMessage(final int position){
        Map<String,String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        // The message is identified by the m_id of the adapter item at the tapped position.
        params.put("m_id", adapter.getItem(position).getM_id());

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .deleteMessage(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    private void handleResponse(BaseResponse response){
                        if (response.getCode().equals("1")) {
                            // 清除成功则删除此项
                            adapter.getData().remove(position);
                            // The row at the captured position is removed only after success; if
                            // the list becomes empty, it switches to the white empty state.
                            adapter.notifyDataSetChanged();
                            if (adapter.getData().size() == 0) {
                                emptyContainer.setBackgroundColor(getResources().getColor(R.color.white));
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    private void openMessage(final int position) {
        String type = adapter.getItem(position).getM_type();
        // Type "2" opens MessageDetailActivity with the message id and title, but only when m_web
        // is 2. Type "5" opens the linked order by o_id. Tapping any other type does nothing.
        if (type.equals("2")) {
            // 仅在 m_web 为 2 时打开详情
            if (adapter.getItem(position).getM_web() == 2) {
                Intent intent = new Intent(MessageActivity.this,MessageDetailActivity.class);
                intent.putExtra("mid", adapter.getItem(position).getM_id());
                intent.putExtra("title", adapter.getItem(position).getM_title());
                startActivity(intent);
            }
        } else if (type.equals("5")) {
            // 订单跳转
            Intent intent = new Intent(MessageActivity.this, OrderDetailActivity.class);
            intent.putExtra("oid", adapter.getItem(position).getO_id());
            startActivity(intent);
        }
    }
}
