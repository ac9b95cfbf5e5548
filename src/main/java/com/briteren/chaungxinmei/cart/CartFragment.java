/*
 * Shows the user's shopping cart in a RecyclerView. It loads rows from the cart API and flattens
 * each shop's products into product rows; a shop whose is_shop flag is not "1" also gets a header
 * row above its products. cartItems backs the adapter, and selectedPositions holds indexes of
 * selected product rows in cartItems; selection, the total price, the bottom-button label,
 * deletion and settlement all read these two lists, so any change to cartItems has to clear or
 * rebuild selectedPositions. Tags stored on views track the page's mode and the select-all state,
 * and the mode tag decides whether the bottom button settles or deletes. Requests run on the io
 * scheduler and report back on the main thread, and EventBus events trigger a reload or a delete
 * of the selected rows.
 */
package com.briteren.chaungxinmei.cart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.CartAdapter;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.CartEntity;
import com.briteren.chaungxinmei.entity.CartHeaderEntity;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.order.OrderConfirmActivity;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.PriceUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 购物车
 */
public class CartFragment extends BaseFragment {
    private TitleBarHolder titleBar;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private CartAdapter adapter;
    private ImageView emptyImage;
    /**
     * Its view tag, TAG_SELECTED or TAG_UNSELECTED, records which way the next select-all click
     * flips.
     */
    private TextView selectAllText;
    private LinearLayout totalLayout;
    private TextView totalPriceText;
    /**
     * settleButton does two jobs: its label decides whether a click deletes or settles, and
     * switchMode and refreshTotalPrice rewrite that label.
     */
    private Button collectButton, settleButton;

    /**
     * Values for the tag on titleBar.rightText. STATE_EDIT is settle mode, with the total shown
     * and the button settling. STATE_FINISH is delete mode, with the total hidden and the button
     * deleting.
     */
    private static final String STATE_EDIT = "edit";
    private static final String STATE_FINISH = "finish";
    /**
     * Values for the tag on selectAllText, which toggleSelectAll reads to choose the direction of
     * the flip.
     */
    private static final String TAG_SELECTED = "selected";
    private static final String TAG_UNSELECTED = "unselected";

    /**
     * Handed to CartAdapter and edited in place, each edit followed by a notify call, so an index
     * in this list is the same position the adapter's click callbacks report.
     */
    private List<CartHeaderEntity> cartItems = new ArrayList<>();

    /**
     * Indexes into cartItems of selected product rows. They stay valid only until cartItems
     * changes: with rows [header, A, B], selecting B stores 2, but once row A is removed that 2
     * points past B. For this reason every reload or removal clears or rebuilds the list.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Page counter for loadMoreCart. onRefresh resets it to 1 and each successful load-more adds
     * one; refreshCart does not use it.
     */
    private int page = 1;

    /**
     * Read when the fragment is constructed. It supplies user_id, user_token and the "cart" flag
     * for every request and for the back button.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        // EventBus throws if the same subscriber registers twice. onCreateView can run again for
        // the same instance when the view is recreated, and unregistering happens only in
        // onDestroy, so this guard is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The order matters. initViews creates the views and the adapter; setupTitleBar sets the
        // mode tag and starts the first load; bindListeners attaches handlers to views that must
        // already exist.
        initViews(view);
        setupTitleBar();
        bindListeners();

        return view;
    }

    private void initViews(View view) {
        titleBar = new TitleBarHolder(view);
        refreshLayout = view.findViewById(R.id.srl_cart);
        rootLayout = view.findViewById(R.id.fl_cart_root);
        recyclerView = view.findViewById(R.id.rv_cart);
        // Vertical list; the divider is the 1-unit grayF0 line inset by the list margins.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getHostActivity())
                .color(getResources().getColor(R.color.grayF0))
                .height(R.dimen.list_divider_1)
                .margin(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // Header rows use header_cart_good and product rows use item_good_cart, both backed by the
        // shared cartItems list.
        adapter = new CartAdapter(R.layout.item_good_cart, R.layout.header_cart_good, cartItems);
        recyclerView.setAdapter(adapter);

        emptyImage = view.findViewById(R.id.img_cart_none);
        selectAllText = view.findViewById(R.id.tv_cart_select_all);
        // Starts unselected, so the first select-all click selects every eligible row.
        selectAllText.setTag(TAG_UNSELECTED);
        totalLayout = view.findViewById(R.id.ll_cart_total);
        totalPriceText = view.findViewById(R.id.tv_cart_total_cost);
        collectButton = view.findViewById(R.id.btn_cart_to_collect);
        settleButton = view.findViewById(R.id.btn_cart_settle);
    }

    private void setupTitleBar() {
        // The back arrow shows only while the stored "cart" preference equals "cart". Clicking
        // back clears the preference, so the next visit without it hides the arrow.
        if (prefs.getString("cart", "").equals("cart")) {
            titleBar.backLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.backLayout.setVisibility(View.GONE);
        }
        titleBar.titleText.setText(R.string.title_cart);
        titleBar.rightText.setText(R.string.tv_manage);
        // Settle mode is the starting state. refreshTotalPrice and the manage click both call
        // toString on this tag, so it must be set before either can run.
        titleBar.rightText.setTag(STATE_EDIT);
        titleBar.rightText.setVisibility(View.VISIBLE);

        // First load of the cart; its response also resets the selection and the total.
        refreshCart();
    }

    private void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag before finishing the host activity.
                prefs.edit().putString("cart", "").apply();
                getHostActivity().finish();
            }
        });
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching modes is ignored while the cart has no rows.
                if (adapter.getData().size() > 0) {
                    switchMode(titleBar.rightText.getTag().toString());
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh also resets the select-all icon and the selection, because the
                // reload rebuilds cartItems and makes the old indexes meaningless.
                page = 1;
                refreshCart();
                selectAllText.setTag(TAG_UNSELECTED);
                setSelectAllIcon(R.mipmap.sex_unselected);
                selectedPositions.clear();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.tv_header_clear://清空无效商品
                        String title = getHostActivity().getResources().getString(R.string.prompt_cart_useless_clear);
                        DialogUtils.showPromptDialog(getHostActivity(), title, null, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteUseless();
                                // Loading is shown just after the request starts. Callbacks are
                                // delivered on the main thread after this handler returns, so
                                // their hideLoading always runs after this call.
                                showLoading();
                            }
                        });
                        break;
                    case R.id.img_header_select://选中或取消选中所有商品
                        toggleHeaderSelect(position);
                        break;
                    case R.id.rl_item_good:
                        CartHeaderEntity item = cartItems.get(position);
                        // Header rows do nothing. Product rows whose useful flag is not "1" also
                        // do nothing; the others open the detail screen with their p_id passed
                        // under "id".
                        if (!item.isHeader) {
                            if (!item.t.getUseful().equals("1")) {
                                break;
                            }
                            Intent intent = new Intent(getHostActivity(), GoodDetailActivity.class);
                            intent.putExtra("id", item.t.getP_id());
                            startActivity(intent);
                        }
                        break;
                    case R.id.img_item_collect://选中或取消选中这一项
                        toggleItemSelect(position);
                        break;
                    case R.id.tv_item_good_minus://减少商品数量
                        decreaseNumber(position);
                        break;
                    case R.id.tv_item_good_plus://增加商品数量
                        increaseNumber(position);
                        break;
                    case R.id.fl_item_good_delete://删除该项商品
                        String string = CartFragment.this.getResources().getString(R.string.prompt_good_delete);
                        DialogUtils.showPromptDialog(getHostActivity(), string, null, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteItem(position);
                                showLoading();
                            }
                        });
                        break;
                }
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current tag decides whether this click selects all or clears all.
                toggleSelectAll(selectAllText.getTag().toString());
            }
        });

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getHostActivity().getResources().getString(R.string.prompt_cart_to_collect);
                DialogUtils.showPromptDialog(getHostActivity(), title, null, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        toCollect();
                        showLoading();
                    }
                });

            }
        });

        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while the cart is empty and only show a toast when nothing is
                // selected. Otherwise the label picks the action: exactly the delete label asks to
                // delete the selected rows, and a label containing the settle string opens order
                // confirmation. In settle mode the label is the settle string plus a count in
                // full-width brackets, such as the settle string followed by （2）, which is why
                // contains is used instead of equals.
                if (adapter.getData().size() > 0) {
                    if (selectedPositions.size() > 0) {
                        if (settleButton.getText().toString().equals(getHostActivity().getResources().getString(R.string.tv_delete))) {
                            String title = getHostActivity().getResources().getString(R.string.prompt_cart_delete);
                            DialogUtils.showPromptDialog(getHostActivity(), title, null, new ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    deleteSelected();
                                    showLoading();
                                }
                            });
                        }
                        if (settleButton.getText().toString().contains(getHostActivity().getResources().getString(R.string.tv_settle))) {
                            goToSettle();
                        }
                    } else {
                        CartFragment.this.showToast(R.string.prompt_cart_select);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCartEvent(RongBeans.SelectedState beans) {
        // Reloads the whole cart only when the event reports isSelected true; otherwise the event
        // is ignored.
        if (beans.isSelected()) {
            refreshCart();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartPlaceOrderEvent(RongBeans.EnabledState state) {
        // When the event reports isReady, deletes the rows currently in selectedPositions, using
        // the same request and local removal as the delete button.
        if (state.isReady()) {
            deleteSelected();
        }
    }

    private void refreshCart() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // Always requests page "0" and replaces the list through fillCartList(true), whatever the
        // page counter holds.
        map.put("page", "0");

        RetrofitClient.getInstance().createService(ApiService.class)
                .getCartList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<CartEntity>>>() {
                    @Override
                    public void onNext(BaseResponse<List<CartEntity>> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // On a network failure the list stays as it was and only the refresh
                        // spinner stops.
                        refreshLayout.setRefreshing(false);
                    }

                    public void handleResponse(BaseResponse<List<CartEntity>> response) {
                        if (response.getCode().equals("1")) {
                            // Every reload (a single-row delete, an added good) makes the old
                            // indexes stale, so the selection is cleared as onRefresh does.
                            selectedPositions.clear();
                            selectAllText.setTag(TAG_UNSELECTED);
                            setSelectAllIcon(R.mipmap.sex_unselected);
                            // With the selection now empty, this resets the settle label to its
                            // plain form and the total to zero, provided the page is in settle
                            // mode.
                            refreshTotalPrice();
                            // A non-empty result rebuilds the rows on a grey background. An empty
                            // one clears the adapter data and shows the empty-cart image on white.
                            if (response.getData().size() >0  ) {
                                fillCartList(true, response.getData());
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.grayF0));
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                emptyImage.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Either of these two error codes shows the server's message and opens
                            // LoginActivity. Any other failing code is dropped without feedback.
                            if (response.getErrorCode().equals("10001")) {
                                CartFragment.this.showToast(response.getErrorMsg());
                                Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                            if (response.getErrorCode().equals("02000")) {
                                CartFragment.this.showToast(response.getErrorMsg());
                                Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                        // Runs for success and for failure codes alike, so the spinner stops once
                        // the response is handled.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private void loadMoreCart() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // Sends the current page counter, which advances only after a successful response, so a
        // failed page is requested again on the next attempt.
        map.put("page", "" + page);

        RetrofitClient.getInstance().createService(ApiService.class)
                .getCartList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<CartEntity>>>() {
                    @Override
                    public void onNext(BaseResponse<List<CartEntity>> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        adapter.loadMoreFail();
                    }

                    public void handleResponse(BaseResponse<List<CartEntity>> response) {
                        if (response.getCode().equals("1")) {
                            page++;
                            // Appends the page's rows without clearing, so existing indexes in
                            // selectedPositions stay valid.
                            fillCartList(false, response.getData());
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Flattens the server's shop groups into rows. For example, shop S1 with is_shop "1" and two
     * products, followed by S2 with is_shop "0" and three products, gives [P, P, header titled
     * with the label and （3）, P, P, P]. A group whose flag is not "1" and which has no products
     * adds nothing. The header stores the shop id, a selected flag of false and the group's
     * is_shop value, which deleteUseless later reads.
     */
    private void fillCartList(boolean freshen, List<CartEntity> list) {
        // freshen true rebuilds the list from scratch; false appends to it, as loading further
        // pages needs.
        if (freshen) { cartItems.clear(); }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getShop().getIs_shop().equals("1")) {
                for (int j = 0; j < list.get(i).getProducts().size(); j++) {
                    CartHeaderEntity itemEntity = new CartHeaderEntity(list.get(i).getProducts().get(j));
                    cartItems.add(itemEntity);
                }
            } else if (list.get(i).getProducts().size() > 0){
                String title = getHostActivity().getResources().getString(R.string.tv_cart_useless) + "（" + list.get(i).getProducts().size() + "）";
                CartHeaderEntity headerEntity = new CartHeaderEntity(true, list.get(i).getShop().getShop_id(), title, false, list.get(i).getShop().getIs_shop());
                cartItems.add(headerEntity);
                for (int j = 0; j < list.get(i).getProducts().size(); j++) {
                    CartHeaderEntity itemEntity = new CartHeaderEntity(list.get(i).getProducts().get(j));
                    cartItems.add(itemEntity);
                }
            }
        }
        // A full notify is used because rows can be both cleared and added in one call.
        adapter.notifyDataSetChanged();
    }

    /**
     * flag is the current mode tag, and the method moves to the other mode. Entering delete mode
     * hides the total and relabels the button. Returning to settle mode shows the total again, and
     * refreshTotalPrice restores the settle label, which works only because the tag is switched
     * back to STATE_EDIT first. The selection is kept in both directions.
     */
    private void switchMode(String flag) {
        if (flag.equals(STATE_EDIT)) {
            titleBar.rightText.setTag(STATE_FINISH);
            titleBar.rightText.setText(R.string.tv_finish);
            collectButton.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            settleButton.setText(R.string.tv_delete);
        } else if (flag.equals(STATE_FINISH)) {
            titleBar.rightText.setTag(STATE_EDIT);
            titleBar.rightText.setText(R.string.tv_manage);
            collectButton.setVisibility(View.GONE);
            totalLayout.setVisibility(View.VISIBLE);
            refreshTotalPrice();
        }
    }

    /**
     * Flips the select-all tag and icon, then rebuilds selectedPositions from scratch. Product
     * rows whose useful flag is not "1" are skipped and never selected; header rows only have
     * their own flag set. For example, rows [P0 useful, H1, P2 not useful, P3 useful] give [0, 3]
     * when selecting and [] when clearing. A tag that matches neither value leaves selected false,
     * so everything is cleared.
     */
    private void toggleSelectAll(String state) {
        boolean selected = false;
        if (state.equals(TAG_UNSELECTED)) {
            selectAllText.setTag(TAG_SELECTED);
            setSelectAllIcon(R.mipmap.sex_selected);
            selected = true;
        } else if (state.equals(TAG_SELECTED)) {
            selectAllText.setTag(TAG_UNSELECTED);
            setSelectAllIcon(R.mipmap.sex_unselected);
            selected = false;
        }
        // Cleared before the loop so that repeated toggles never add the same index twice.
        selectedPositions.clear();
        for (int i = 0; i < cartItems.size(); i++) {
            CartHeaderEntity item = cartItems.get(i);
            if (item.isHeader) {
                item.setSelected(selected);
            } else {
                if (!item.t.getUseful().equals("1")) {
                    continue;
                }
                item.t.setSelected(selected);
                if (selected) {
                    selectedPositions.add(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshTotalPrice();
    }

    private void setSelectAllIcon(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds. Both sides use the minimum width, so
        // the icon is drawn as a square of that width.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
        selectAllText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Only header rows react. The header's flag is flipped and that value is applied by
     * selectAllItems, which walks the entire cartItems list, not just the rows below this header.
     * The select-all tag and icon are left unchanged.
     */
    private void toggleHeaderSelect(int position) {
        if (cartItems.get(position).isHeader) {
            cartItems.get(position).setSelected(!cartItems.get(position).isSelected());
            selectAllItems(cartItems.get(position).isSelected());
        }
    }

    /**
     * Sets the selected flag on every useful product row and rebuilds selectedPositions to match,
     * in list order; headers are left alone.
     */
    private void selectAllItems(boolean selected) {
        selectedPositions.clear();
        for (int i = 0; i < cartItems.size(); i++) {
            CartHeaderEntity item = cartItems.get(i);
            if (!item.isHeader) {
                if (!item.t.getUseful().equals("1")) {
                    continue;
                }
                item.t.setSelected(selected);
                if (selected) {
                    selectedPositions.add(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshTotalPrice();
    }

    /**
     * Header rows are ignored. Newly selected rows are appended, so selectedPositions keeps click
     * order, not list order.
     */
    private void toggleItemSelect(int position) {
        if (!cartItems.get(position).isHeader) {
            if (cartItems.get(position).t.isSelected()) {
                cartItems.get(position).t.setSelected(false);
                // selectedPositions.remove(position) would treat the value as an index, because
                // remove(int) removes by index, so the loop first finds where position is stored.
                // For example, in [2, 5], unselecting row 5 finds it at 1 and leaves [2].
                for (int i = 0; i < selectedPositions.size(); i++) {
                    if (position == selectedPositions.get(i)) {
                        selectedPositions.remove(i);
                        break;
                    }
                }
            } else {
                cartItems.get(position).t.setSelected(true);
                selectedPositions.add(position);
            }
            adapter.notifyDataSetChanged();
            refreshTotalPrice();
        }
    }

    /**
     * The count never drops below 1: "3" sends 2, while "1" still sends a request with 1.
     */
    private void decreaseNumber(int position) {
        int num = Integer.valueOf(cartItems.get(position).t.getCart_num());
        if (num > 1) {
            num -= 1;
        }
        updateCartNum(position, "" + num);
    }

    /**
     * Raises the count by one; there is no upper limit here.
     */
    private void increaseNumber(int position) {
        int num = Integer.valueOf(cartItems.get(position).t.getCart_num());
        num += 1;
        updateCartNum(position, "" + num);
    }

    /**
     * The local count changes only after the server accepts the new number. The row is looked up
     * by the position captured when the request was sent.
     */
    private void updateCartNum(final int position, final String num) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("cart_id", adapter.getItem(position).t.getCart_id());
        map.put("number", num);

        RetrofitClient.getInstance().createService(ApiService.class)
                .editCart(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        CartFragment.this.hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // Only this row is redrawn, and the total is recomputed because it
                            // depends on price times count.
                            cartItems.get(position).t.setCart_num(num);
                            adapter.notifyItemChanged(position);
                            refreshTotalPrice();
                        }
                        CartFragment.this.hideLoading();
                    }
                });
    }

    /**
     * Sends the ids of every row in selectedPositions as a JSON array. On success it removes those
     * rows locally and returns the page to settle mode without reloading.
     */
    private void deleteSelected() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("ids", getSelectedIdsJson());

        RetrofitClient.getInstance().createService(ApiService.class)
                .deleteCart(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        CartFragment.this.hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // The ids are collected before anything is removed, because each
                            // removal shifts later indexes. With selection [1, 3], removing row 1
                            // moves the old row 3 to index 2, so reading positions after the first
                            // removal would pick the wrong row.
                            List<String> selectedIds = new ArrayList<>();
                            for (int i : selectedPositions) {
                                selectedIds.add(cartItems.get(i).t.getCart_id());
                            }
                            for (String id : selectedIds) {
                                for (int j = 0; j < cartItems.size(); j++) {
                                    CartHeaderEntity item = cartItems.get(j);
                                    if (!item.isHeader) {
                                        if (item.t.getCart_id().equals(id)) {
                                            cartItems.remove(j);
                                            // Steps back so the row that shifted into index j is
                                            // checked as well.
                                            j--;
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Every stored index is stale after the removals, so the selection is
                            // emptied.
                            selectedPositions.clear();
                            if (adapter.getData().size() == 0) {
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.grayF0));
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                            // Restores settle mode as switchMode(STATE_FINISH) does and also
                            // resets select-all. refreshTotalPrice comes after both the tag change
                            // and the clearing, so it shows the plain settle label and a total of
                            // zero.
                            titleBar.rightText.setTag(STATE_EDIT);
                            titleBar.rightText.setText(R.string.tv_manage);
                            collectButton.setVisibility(View.GONE);
                            totalLayout.setVisibility(View.VISIBLE);
                            refreshTotalPrice();
                            selectAllText.setTag(TAG_UNSELECTED);
                            setSelectAllIcon(R.mipmap.sex_unselected);
                        }
                        // Called whether or not the server accepted the delete.
                        CartFragment.this.hideLoading();
                    }
                });
    }

    /**
     * Builds the ids of the selected rows in selection order as a JSON array string, such as
     * ["a","b"], or "[]" when nothing is selected.
     */
    private String getSelectedIdsJson() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectedPositions.size(); i++) {
            String id = adapter.getItem(selectedPositions.get(i)).t.getCart_id();
            jsonArray.put(id);
        }
        return jsonArray.toString();
    }

    /**
     * Deletes a single row by its cart id. On success it reloads the whole cart through
     * refreshCart instead of removing the row locally.
     */
    private void deleteItem(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        JSONArray jsonArray = new JSONArray();
        String id = adapter.getItem(position).t.getCart_id();
        jsonArray.put(id);
        map.put("ids", jsonArray.toString());

        RetrofitClient.getInstance().createService(ApiService.class)
                .deleteCart(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        CartFragment.this.hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            refreshCart();
                        }
                        CartFragment.this.hideLoading();
                    }
                });
    }

    private void toCollect() {

    }

    /**
     * Sends the ids of every product row whose useful flag is not "1". On success it removes, from
     * the local list, header rows whose is_shop is "0" and those product rows, then rebuilds the
     * selection from the rows that remain.
     */
    private void deleteUseless() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("ids", getUselessIdsJson());

        RetrofitClient.getInstance().createService(ApiService.class)
                .deleteCart(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        CartFragment.this.hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            List<String> selectedIds = new ArrayList<>();
                            // One pass both collects the ids of unusable rows and removes matching
                            // headers, stepping i back after each removal so the next row is not
                            // skipped. Headers with any other is_shop value stay in place.
                            for (int i = 0; i < cartItems.size(); i++) {
                                CartHeaderEntity item = cartItems.get(i);
                                if (!item.isHeader) {
                                    if (!item.t.getUseful().equals("1")) {
                                        selectedIds.add(item.t.getCart_id());
                                    }
                                } else {
                                    if (item.getIs_shop().equals("0")) {
                                        cartItems.remove(i);
                                        i--;
                                    }
                                }
                            }
                            for (String id : selectedIds) {
                                for (int j = 0; j < cartItems.size(); j++) {
                                    CartHeaderEntity item = cartItems.get(j);
                                    if (!item.isHeader) {
                                        if (item.t.getCart_id().equals(id)) {
                                            cartItems.remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }

                            // Indexes have shifted, so the selection is rebuilt from each row's
                            // own selected flag. For example, [P0 selected, H1, P2 unusable, P3
                            // selected] becomes [P0, P3], and the selection changes from [0, 3] to
                            // [0, 1].
                            selectedPositions.clear();
                            for (int i = 0; i < cartItems.size(); i++) {
                                if (!cartItems.get(i).isHeader && cartItems.get(i).t.isSelected()) {
                                    selectedPositions.add(i);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            refreshTotalPrice();
                            if (adapter.getData().size() == 0) {
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.grayF0));
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        }
                        CartFragment.this.hideLoading();
                    }
                });
    }

    /**
     * Collects the cart ids of product rows whose useful flag is not "1", in list order; gives
     * "[]" when there are none.
     */
    private String getUselessIdsJson() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < cartItems.size(); i++) {
            CartHeaderEntity item = cartItems.get(i);
            if (!item.isHeader) {
                if (!item.t.getUseful().equals("1")) {
                    jsonArray.put(item.t.getCart_id());
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * Works only in settle mode; in delete mode the button keeps its delete label and the total is
     * left as it was. The label shows the number of selected rows, and the total adds up p_t_score
     * times cart_num for each selected product row. For example, 12.5 × 2 and 3 × 1 give 28.0,
     * passed to formatPrice as "28.0".
     */
    private void refreshTotalPrice() {
        if (titleBar.rightText.getTag().toString().equals(STATE_EDIT)) {//结算状态下
            if (selectedPositions.size() > 0) {
                String buttonText = getHostActivity().getResources().getString(R.string.tv_settle) + "（" + selectedPositions.size() + "）";
                settleButton.setText(buttonText);
            } else {
                settleButton.setText(R.string.tv_settle);
            }

            double total = 0;
            for (int i = 0; i < selectedPositions.size(); i++) {
                CartHeaderEntity item = cartItems.get(selectedPositions.get(i));
                if (!item.isHeader) {
                    // Both values are parsed from strings, so a non-numeric price or count throws
                    // a NumberFormatException here.
                    double price = Double.valueOf(item.t.getP_t_score());
                    total += price * Integer.valueOf(item.t.getCart_num());
                }
            }
            totalPriceText.setText(PriceUtils.formatPrice("" + total));
        }
    }

    /**
     * Changes the selected entities inside cartItems themselves, setting p_type to "2" and
     * od_price to the p_t_score. It then sends them, in selection order, to OrderConfirmActivity
     * as a Serializable list under "goods", with source "cart".
     */
    private void goToSettle() {
        List<GoodEntity> goods = new ArrayList<>();
        for (int i : selectedPositions) {
            cartItems.get(i).t.setP_type("2");
            cartItems.get(i).t.setOd_price(cartItems.get(i).t.getP_t_score());
            goods.add(cartItems.get(i).t);
        }
        Intent intent = new Intent(getHostActivity(), OrderConfirmActivity.class);
        intent.putExtra("source", "cart");
        intent.putExtra("goods", (Serializable) goods);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The EventBus subscription lasts until the fragment itself is destroyed, across any view
        // recreations, and is removed only if registration succeeded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
