/*
 * Lists the user's orders of one type and source, fetched from the server, with pull-to-refresh,
 * paged load-more, and per-row buttons that cancel, delete, confirm receipt, pay, remind or
 * evaluate. loadOrders requests page 0 and replaces the rows, while loadMoreOrders requests the
 * current page, appends, and advances page on success. Server-side row actions go through
 * updateOrderStatus, which removes the row on success and posts an EventBus event. The fragment
 * also listens for a flag event that reloads the list. Every request carries user_id and token
 * from shared preferences, and two error codes send the user to the login screen.
 */
package com.briteren.chaungxinmei.mine.order;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.OrderAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.OrderEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;

import rx.Subscriber;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    private ImageView emptyImage;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * A page with fewer than 2 orders ends load-more. For example, a refresh that returns 1 order
     * calls loadMoreEnd(true).
     */
    private static final int PAGE_SIZE = 2;
    /**
     * Next page index for loadMoreOrders. A successful refresh resets it to 1 and each successful
     * load-more increments it. The refresh itself sends page 0, so the first load-more asks for
     * page 1.
     */
    private int page = 1;
    /**
     * Together with orderSource, sent as the type and pos request fields. Both come from the
     * fragment arguments.
     */
    private String orderType = "";
    private String orderSource = "";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SOURCE = "source";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        // The guard stops a second registration when onCreateView runs again for the same fragment
        // instance. Unregistration happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initViews(rootView);
        // Must run after initViews, because the callbacks of loadOrders use refreshLayout, adapter
        // and emptyImage.
        loadArguments();
        setListeners();
        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        rootLayout = rootView.findViewById(R.id.fl_root);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        adapter = new OrderAdapter();
        View headerView = createHeaderView();
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        emptyImage = rootView.findViewById(R.id.img_none);
        emptyImage.setImageResource(R.mipmap.no_order);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        // getArguments must return a bundle here. These values are put into each list request
        // unchanged.
        orderType = bundle.getString(KEY_TYPE);
        orderSource = bundle.getString(KEY_SOURCE);
        loadOrders();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is switched off during the refresh. Both outcomes of loadOrders switch
                // it back on.
                adapter.setEnableLoadMore(false);
                loadOrders();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreOrders();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The order id is made a string by concatenation before it is put into the intent.
                intent.putExtra("oid", "" + OrderListFragment.this.adapter.getItem(position).getOrder_id());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // view is the clicked child button, and findViewById on a button matches only the
                // button itself. So handleButton is non-null only when the handle button was
                // clicked, and interactButton only for the interact button. That is why each is
                // read only inside its own case.
                final Button handleButton = view.findViewById(R.id.btn_item_order_handle);
                Button interactButton = view.findViewById(R.id.btn_item_order_interact);
                switch (view.getId()) {
                    case R.id.btn_item_order_handle:
                        // The action is chosen from the button's current label, so the adapter's
                        // labelling decides which request is made. Cancel and delete both ask for
                        // confirmation first and send type 1 and 2.
                        if (handleButton.getText().toString().equals(getResources().getString(R.string.btn_order_cancel))) {
                            String hint = getResources().getString(R.string.prompt_order_cancel);
                            DialogUtils.showPromptDialog(getActivity(), hint, null, new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The result is delivered on the main thread in a later
                                    // message, so hideLoading in the callback still runs after
                                    // this showLoading.
                                    updateOrderStatus(position, "1");
                                    showLoading();
                                }
                            });
                        }
                        if (handleButton.getText().toString().equals(getResources().getString(R.string.btn_order_delete))) {
                            String hint = getResources().getString(R.string.prompt_order_delete);
                            DialogUtils.showPromptDialog(getActivity(), hint, null, new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    updateOrderStatus(position, "2");
                                    showLoading();
                                }
                            });
                        }
                        break;
                    case R.id.btn_item_order_interact:
                        // Pay opens the cashier and remind only changes the row locally. Receipt
                        // sends type 3 with no confirmation, and evaluate opens an evaluation
                        // screen.
                        if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_pay))) {
                            openCashier(view, position);
                        }
                        if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_remind))) {
                            remindOrder(position);
                        }
                        if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_receipt))) {
                            updateOrderStatus(position, "3");
                            showLoading();
                        }
                        if (interactButton.getText().toString().equals(getResources().getString(R.string.btn_order_evaluate))) {
                            evaluateOrder(position);
                        }
                        break;
                }
            }
        });
    }

    private View createHeaderView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(),
                false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderHandleEvent(RongBeans.StringIntFlagBean orderHandleEvent) {
        // Only events whose selected flag is set trigger a full reload.
        if (orderHandleEvent.isSelected()) {
            loadOrders();
        }
    }

    private void loadOrders() {
        final Map<String, String> orderMap = new HashMap<>();
        orderMap.put("user_id", preferences.getString("user_id", ""));
        orderMap.put("token", preferences.getString("user_token", ""));
        orderMap.put("pos", orderSource);
        orderMap.put("type", orderType);
        // A refresh always asks for page 0, whatever the page field holds.
        orderMap.put("page", "" + 0);
        RetrofitClient.getInstance().createService(ApiService.class).getOrderList(orderMap)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((BaseResponse<List<OrderEntity>>) t);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }

                    public void handleResponse(BaseResponse<List<OrderEntity>> response) {
                        if (response.getCode().equals("1")) {
                            // Reset so that the next load-more continues from page 1 after this
                            // first page.
                            page = 1;
                            if (response.getData().size() > 0) {
                                showOrders(true, response.getData());
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                // Clears the adapter's own list and then notifies it, which
                                // removes the rows but leaves the header. The empty image is shown
                                // in its place.
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            // These error codes send the user back to the login screen
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(getHostActivity(), LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        // Every response code ends the spinner and turns load-more back on after
                        // onRefresh disabled it. onError does the same.
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }
                });
    }

    private void loadMoreOrders() {
        final Map<String, String> orderMap = new HashMap<>();
        orderMap.put("user_id", preferences.getString("user_id", ""));
        orderMap.put("token", preferences.getString("user_token", ""));
        orderMap.put("pos", orderSource);
        orderMap.put("type", orderType);
        // Sends the current page. For example, after a refresh it is 1, and after two successful
        // load-mores it is 3.
        orderMap.put("page", "" + page);
        RetrofitClient.getInstance().createService(ApiService.class).getOrderList(orderMap)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((BaseResponse<List<OrderEntity>>) t);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load-more leaves page unchanged, so a retry asks for the same
                        // page again.
                        adapter.loadMoreFail();
                    }

                    public void handleResponse(BaseResponse<List<OrderEntity>> response) {
                        if (response.getCode().equals("1")) {
                            // page advances only on code "1". Other codes add no rows and mark
                            // the load as failed.
                            page++;
                            showOrders(false, response.getData());
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * With PAGE_SIZE 2, a load-more that returns 2 orders calls loadMoreComplete and another page
     * can be requested. A load-more returning 0 or 1 calls loadMoreEnd(false).
     */
    private void showOrders(boolean isRefresh, List<OrderEntity> data) {
        int size = data.size();
        if (isRefresh) {
            adapter.setNewData(data);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void updateOrderStatus(final int position, final String type) {
        final Map<String, String> orderMap = new HashMap<>();
        orderMap.put("user_id", preferences.getString("user_id", ""));
        orderMap.put("token", preferences.getString("user_token", ""));
        // position was captured when the button was clicked. The order id is read from that row
        // when the request is built.
        orderMap.put("order_id", "" + adapter.getItem(position).getOrder_id());
        orderMap.put("type", type);
        RetrofitClient.getInstance().createService(ApiService.class).dealOrder(orderMap)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object t) {
                        handleResponse((BaseResponse) t);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // Types 1, 2 and 3 map to the cancel, delete and receipt toasts. Any
                            // other type shows no toast but still removes the row.
                            if (type.equals("1")) {
                                showToast(R.string.prompt_cancel_success);
                            } else if (type.equals("2")) {
                                showToast(R.string.prompt_delete_success);
                            } else if (type.equals("3")) {
                                showToast(R.string.toast_order_receipt);
                            }

                            // The row is dropped locally instead of reloading the list. When the
                            // last row goes, the empty image is shown.
                            adapter.getData().remove(position);
                            adapter.notifyDataSetChanged();
                            if (adapter.getData().size() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                            // Posts a StringPairFlagBean tagged order with the flag true. This
                            // fragment subscribes only to StringIntFlagBean, so the post does not
                            // reach onOrderHandleEvent.
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("order", true));
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(getHostActivity(), LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        // Runs for every response code, balancing the showLoading called after the
                        // request. onError also hides the dialog.
                        hideLoading();
                    }
                });
    }

    private void openCashier(View view, int position) {
        Intent intent = new Intent(getActivity(), CashierDeskActivity.class);
        intent.putExtra("oid", "" + adapter.getItem(position).getOrder_id());
        startActivity(intent);
    }

    /**
     * Reminding makes no request. It shows the success toast, sets remind_status to "2" on the
     * local item, and redraws so the row can reflect the change.
     */
    private void remindOrder(int position) {
        showToast(R.string.toast_order_remind_success);
        adapter.getItem(position).setRemind_status("2");
        adapter.notifyDataSetChanged();
    }

    private void evaluateOrder(int position) {
        // More than one good opens EvaluateGoodActivity with the whole list, and exactly one opens
        // EvaluateActivity with that good. An empty list opens nothing.
        if (adapter.getItem(position).getOrder_goods().size() > 1) {
            Intent intent = new Intent(getActivity(), EvaluateGoodActivity.class);
            intent.putExtra("oid", "" + adapter.getItem(position).getOrder_id());
            intent.putExtra("goods", (Serializable) adapter.getItem(position).getOrder_goods());
            startActivity(intent);
        } else if (adapter.getItem(position).getOrder_goods().size() == 1) {
            Intent intent = new Intent(getActivity(), EvaluateActivity.class);
            intent.putExtra("oid", "" + adapter.getItem(position).getOrder_id());
            intent.putExtra("good", (Serializable) adapter.getItem(position).getOrder_goods().get(0));
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView. The guard makes a repeated call
        // harmless.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
