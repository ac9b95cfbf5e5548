/*
 * Shows the user's followed shops in a pull-to-refresh list that loads further pages on demand,
 * and offers a manage mode for ticking shops and removing them in bulk. Requests go through
 * Retrofit with RxJava: they run on the io scheduler and deliver results on the main thread, where
 * the adapter's data list is changed in place. The tags on the title's right text and on the
 * select-all text hold the current modes as strings. deleteMode, allSelected and selectedPositions
 * hold the selection state that the item-click, select-all, manage-toggle and delete handlers all
 * read and write. selectedPositions are indexes into the adapter's data list, so refresh and
 * delete clear them whenever that list is replaced or shortened.
 */
package com.briteren.chaungxinmei.mine;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.SearchShopAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.ShopEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 店铺关注
 */

public class MShopConcernedActivity extends BaseActivity {

    /**
     * Threshold for a full page: when a response has fewer than 6 shops, appendShops ends
     * load-more.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * Tag values for the title's right text: EDIT_MODE means the next tap enters manage mode, and
     * FINISH_MODE means it leaves it.
     */
    private static final String EDIT_MODE = "edit";
    private static final String FINISH_MODE = "finish";
    /**
     * Tag values for the select-all text, read by toggleSelectAll to decide which way to flip.
     */
    private static final String UNSELECTED = "unselected";
    private static final String SELECTED = "selected";
    // 顶部标题栏
    private TitleBarHolder titleBar;
    // 下拉刷新布局
    private SwipeRefreshLayout refreshLayout;
    // 店铺列表
    private RecyclerView recyclerView;
    // 店铺列表适配器
    private SearchShopAdapter shopAdapter;
    // 底部处理布局
    private FrameLayout bottomBar;
    // 选择全部
    private TextView selectAllText;
    // 删除
    private Button deleteButton;
    // 无内容提示图片
    private ImageView emptyImage;

    /**
     * Source of the user id and token sent with every request below.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Next page number for load-more. The first page goes out as "0" from loadConcernedShops, so
     * load-more starts at 1 and rises by one after each successful page.
     */
    private int page = 1;
    /**
     * Indexes into the adapter's data list of the shops currently ticked; buildSelectedIdsJson and
     * deleteSelectedShops read shop ids through them.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Copied onto each shop as its delete flag, including shops that arrive by load-more while
     * manage mode is on.
     */
    private boolean deleteMode = false;
    private boolean allSelected = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_collect);
        titleBar = new TitleBarHolder(getWindow().getDecorView());

        refreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0)).sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());

        shopAdapter = new SearchShopAdapter();
        shopAdapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(shopAdapter);

        emptyImage = findViewById(R.id.img_none);
        emptyImage.setImageResource(R.mipmap.no_concern);
        bottomBar = findViewById(R.id.fl_collect_handle);
        selectAllText = findViewById(R.id.tv_collect_select_all);
        // The control starts in its unselected state, so the first tap selects everything.
        selectAllText.setTag(UNSELECTED);
        deleteButton = findViewById(R.id.btn_collect_delete);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_shop_concerned);
        titleBar.rightText.setText(R.string.tv_manage);
        // The control starts in EDIT_MODE, so the first tap on the right text enters manage mode.
        titleBar.rightText.setTag(EDIT_MODE);
        // The result is delivered on the main thread after initData returns, so the hideLoading in
        // the callbacks runs after the showLoading below.
        loadConcernedShops();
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
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manage mode is only offered when at least one shop is listed.
                if (shopAdapter.getData().size() > 0)
                    toggleManageMode(titleBar.rightText.getTag().toString());
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh asks for the first page again and turns load-more off so it cannot
                // start during the refresh. Because the list is replaced, it also leaves manage
                // mode and drops every ticked position.
                page = 1;
                shopAdapter.setEnableLoadMore(false);
                loadConcernedShops();
                titleBar.rightText.setTag(EDIT_MODE);
                titleBar.rightText.setText("编辑");
                bottomBar.setVisibility(View.GONE);
                deleteMode = false;
                selectAllText.setTag(UNSELECTED);
                setSelectAllIcon(R.mipmap.sex_unselected);
                selectedPositions.clear();
            }
        });
        shopAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreShops();
            }
        });
        shopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        shopAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_item_shop_select:
                        // Tapping the select icon flips that shop's selected flag.
                        if (shopAdapter.getData().get(position).isSelected()) {
                            shopAdapter.getData().get(position).setSelected(false);
                            // Unticking rebuilds the list from the flags rather than removing one
                            // entry. For example, with [0, 2] selected, unticking 2 rescans the
                            // list and leaves [0].
                            selectedPositions.clear();
                            for (int i = 0; i < shopAdapter.getData().size(); i++) {
                                if (shopAdapter.getData().get(i).isSelected())
                                    selectedPositions.add(i);
                            }
                        } else {
                            shopAdapter.getData().get(position).setSelected(true);
                            // Ticking appends the position without a rescan.
                            selectedPositions.add(position);
                        }
                        shopAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll(selectAllText.getTag().toString());
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog only opens when at least one shop is ticked, and the request
                // and loading indicator only start on confirm.
                if (selectedPositions.size() > 0) {
                    String msg = getResources().getString(R.string.prompt_good_selected_delete);
                    DialogUtils.showPromptDialog(MShopConcernedActivity.this, msg, null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            deleteSelectedShops();
                            showLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Inflates against the list's parent to get layout params but does not attach the view,
     * because the adapter adds it as a header itself.
     */
    private View createHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(), false);
    }

    // 获取个人店铺关注
    private void loadConcernedShops() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        // Always asks for page "0" on the initial load and on refresh; the response replaces the
        // adapter's data.
        map.put("page", "0");
        RetrofitClient.getInstance().createService(ApiService.class)
                .getFavoriteShops(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<ShopEntity>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ShopEntity>> response) {
                        Log.e("TAG", "code:" + response.getErrorCode() + "--msg=" + response.getErrorMsg());
                        // A code of "1" with a non-empty list fills the adapter. Any other code,
                        // or an empty list, clears the data and shows the empty image.
                        if (response.getCode().equals("1")) {
                            if (response.getData().size() > 0) {
                                appendShops(true, response.getData());
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                shopAdapter.getData().clear();
                                shopAdapter.notifyDataSetChanged();
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            shopAdapter.getData().clear();
                            shopAdapter.notifyDataSetChanged();
                            emptyImage.setVisibility(View.VISIBLE);
                        }
                        // Both branches stop the loading indicator and the refresh spinner.
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On an error the list keeps its previous content; only the indicators are
                        // stopped.
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    // 加载更多
    private void loadMoreShops() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        // Sends the current page. page only advances in onNext on success, so a failed page is
        // asked for again on the next load-more.
        map.put("page", "" + page);
        RetrofitClient.getInstance().createService(ApiService.class)
                .getFavoriteShops(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<ShopEntity>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ShopEntity>> response) {
                        if (response.getCode().equals("1")) {
                            page++;
                            for (ShopEntity shop : response.getData()) {
                                // New shops take the current manage mode, so they show the delete
                                // controls when that mode is on.
                                shop.setDelete(deleteMode);
                            }
                            appendShops(false, response.getData());
                        } else {
                            // Marks this load-more as failed, so the adapter can request the page
                            // again.
                            shopAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        shopAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * Replaces the data when refresh is true and otherwise appends a non-empty list, then sets the
     * load-more state by page size. For example, 6 shops equals PAGE_SIZE, so loadMoreComplete
     * allows another page, while 4 shops ends paging through loadMoreEnd(refresh).
     */
    private void appendShops(boolean refresh, List<ShopEntity> list) {
        int size = list.size();
        if (refresh) {
            shopAdapter.setNewData(list);
        } else {
            if (size > 0)
                shopAdapter.addData(list);
        }
        if (size < PAGE_SIZE) {
            shopAdapter.loadMoreEnd(refresh);
        } else {
            shopAdapter.loadMoreComplete();
        }
    }

    /**
     * Branches on the title tag. EDIT_MODE enters manage mode and shows the bottom bar.
     * FINISH_MODE leaves manage mode and resets select-all, allSelected and selectedPositions. The
     * loop then gives every shop the new delete flag, and leaving the mode also unticks every
     * shop.
     */
    private void toggleManageMode(String mode) {
        if (mode.equals(EDIT_MODE)) {
            titleBar.rightText.setTag(FINISH_MODE);
            titleBar.rightText.setText(R.string.tv_finish);
            bottomBar.setVisibility(View.VISIBLE);
            deleteMode = true;
        } else if (mode.equals(FINISH_MODE)) {
            titleBar.rightText.setTag(EDIT_MODE);
            titleBar.rightText.setText(R.string.tv_manage);
            bottomBar.setVisibility(View.GONE);
            deleteMode = false;
            allSelected = false;
            selectedPositions.clear();
            selectAllText.setTag(UNSELECTED);
            setSelectAllIcon(R.mipmap.sex_unselected);
        }
        for (int i = 0; i < shopAdapter.getData().size(); i++) {
            shopAdapter.getData().get(i).setDelete(deleteMode);
            if (!deleteMode)
                shopAdapter.getData().get(i).setSelected(false);
        }
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the select-all state from its tag. It then rebuilds selectedPositions to hold either
     * every index or none, and sets each shop's flag to match; with 3 shops, selecting all gives
     * [0, 1, 2].
     */
    private void toggleSelectAll(String mode) {
        if (mode.equals(UNSELECTED)) {
            selectAllText.setTag(SELECTED);
            setSelectAllIcon(R.mipmap.sex_selected);
            allSelected = true;
        } else if (mode.equals(SELECTED)) {
            selectAllText.setTag(UNSELECTED);
            setSelectAllIcon(R.mipmap.sex_unselected);
            allSelected = false;
        }

        selectedPositions.clear();
        for (int i = 0; i < shopAdapter.getData().size(); i++) {
            shopAdapter.getData().get(i).setSelected(allSelected);
            if (allSelected)
                selectedPositions.add(i);
        }
        shopAdapter.notifyDataSetChanged();
    }

    private void setSelectAllIcon(int resId) {
        // setCompoundDrawables draws the drawable at its own bounds, so the bounds are set first;
        // the minimum width is used for both sides.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
        selectAllText.setCompoundDrawables(drawable, null, null, null);
    }

    // 批量删除
    private void deleteSelectedShops() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        // The ids are sent as a JSON array string built from the ticked positions.
        map.put("ids", buildSelectedIdsJson());
        RetrofitClient.getInstance().createService(ApiService.class)
                .deleteShopCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        Log.e("TAG", "code:" + response.getErrorCode() + "--msg=" + response.getErrorMsg());
                        if (response.getCode().equals("1")) {
                            // Ids are gathered before any removal, because removing items shifts
                            // the indexes that selectedPositions points at.
                            List<String> ids = new ArrayList<>();
                            for (int position : selectedPositions) {
                                ids.add(shopAdapter.getItem(position).getShop_id());
                            }
                            for (String id : ids) {
                                for (int i = 0; i < shopAdapter.getData().size(); i++) {
                                    if ((shopAdapter.getItem(i)).getShop_id().equals(id)) {
                                        shopAdapter.getData().remove(i);
                                        // Steps back after a removal so that the item shifted into
                                        // index i is checked too; every shop with a matching id is
                                        // removed.
                                        i--;
                                    }
                                }
                            }
                            shopAdapter.notifyDataSetChanged();
                            selectedPositions.clear();
                            // The empty image returns once the last shop has been removed.
                            if (shopAdapter.getData().size() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                            showToast(R.string.prompt_collect_cancel_success);
                        }
                        // The loading indicator is hidden whatever the code; when the code is not
                        // "1", the list and selection stay unchanged.
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                    }
                });
    }

    // 构造选中的id参数
    private String buildSelectedIdsJson() {
        // Ids follow the order of selectedPositions; for positions [2, 0], the array holds the id
        // at 2 and then the id at 0.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectedPositions.size(); i++) {
            jsonArray.put(shopAdapter.getItem(selectedPositions.get(i)).getShop_id());
        }
        return jsonArray.toString();
    }

    // 取消单个店铺关注
    private void cancelShop(final int position) {
        // Sends a one-element ids array for the shop at position and, on code "1", removes that
        // index from the data. The index is captured when the request starts and used as-is when
        // the response arrives.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(shopAdapter.getItem(position).getShop_id());
        map.put("ids", jsonArray.toString());
        RetrofitClient.getInstance().createService(ApiService.class)
                .deleteCollection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        Log.e("TAG", "code:" + response.getErrorCode() + "--msg=" + response.getErrorMsg());
                        if (response.getCode().equals("1")) {
                            shopAdapter.getData().remove(position);
                            shopAdapter.notifyDataSetChanged();
                            if (shopAdapter.getData().size() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                            showToast(R.string.prompt_collect_cancel_success);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                    }
                });
    }
}
