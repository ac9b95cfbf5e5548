/*
 * Lists the user's collected goods from the server with pull-to-refresh, paging, and an edit mode
 * for removing entries. loadCollects fetches the first batch and loadMoreCollects appends later
 * ones, and both pass the result to showCollects. Requests run on the io scheduler, and their
 * results are handled on the main thread. The title bar's right text switches edit mode through
 * its view tag; edit mode shows the bottom bar, sets the delete flag on each entry and lets the
 * user tick rows, whose adapter indices are kept in selectedPositions. Removal goes through
 * deleteCollection, for one row (cancelCollect) or all ticked rows (deleteSelected), and rows are
 * removed locally only after a response code of "1".
 */
package com.briteren.chaungxinmei.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GoodCollectAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodCollectEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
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
 * 我的收藏页
 */
public class MCollectActivity extends BaseActivity {

    private TitleBarHolder titleBar;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    private GoodCollectAdapter adapter;

    private ImageView emptyView;

    private FrameLayout handleLayout;

    private TextView selectAllView;

    private Button deleteButton;

    /**
     * Server batches smaller than this are taken as the last page: 4 items end paging, while 6 let
     * the adapter request more.
     */
    private static final int PAGE_SIZE = 6;

    /**
     * Tags stored on the title bar's right text. MODE_EDIT means the next tap enters edit mode,
     * and MODE_FINISH means it leaves it.
     */
    private static final String MODE_EDIT = "edit";

    private static final String MODE_FINISH = "finish";

    /**
     * Tags stored on selectAllView that record whether select-all is currently on; toggleSelectAll
     * reads them to pick the next state.
     */
    private static final String STATE_SELECTED = "selected";

    private static final String STATE_UNSELECTED = "unselected";

    /**
     * Supplies user_id and user_token for every request; a missing value is sent as an empty
     * string.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * Next page number sent by loadMoreCollects. It is reset to 1 on refresh and incremented only
     * after a successful load-more response.
     */
    private int page = 1;

    /**
     * These are adapter indices, valid only while the list is unchanged. Refresh, leaving edit
     * mode and successful bulk deletes clear this list; a single delete rebuilds it.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Mirrors edit mode so entries arriving through load-more get the same delete flag as the rows
     * already shown.
     */
    private boolean deleteMode = false;

    private boolean selectAll = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_collect);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration decor = new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build();
        recyclerView.addItemDecoration(decor);
        adapter = new GoodCollectAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = (ImageView) findViewById(R.id.img_none);
        handleLayout = (FrameLayout) findViewById(R.id.fl_collect_handle);
        selectAllView = (TextView) findViewById(R.id.tv_collect_select_all);
        // Starts unselected so the first tap on select-all turns it on.
        selectAllView.setTag(STATE_UNSELECTED);
        deleteButton = (Button) findViewById(R.id.btn_collect_delete);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_collect);
        titleBar.rightText.setText(R.string.tv_manage);
        // toggleMode is driven by this tag, not by the displayed text.
        titleBar.rightText.setTag(MODE_EDIT);
        loadCollects();
        // The request is asynchronous and its result is delivered on the main thread later, so the
        // loading view shows before handleResponse or onError hides it.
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
                // Edit mode can only be toggled while the list has at least one entry.
                if (adapter.getData().size() > 0) {
                    toggleMode(titleBar.rightText.getTag().toString());
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                adapter.setEnableLoadMore(false);
                loadCollects();
                // A refresh also leaves edit mode: it restores the title text and tag, hides the
                // bottom bar, and resets the select-all control and the ticked indices.
                titleBar.rightText.setText(R.string.tv_manage);
                titleBar.rightText.setTag(MODE_EDIT);
                handleLayout.setVisibility(View.GONE);
                deleteMode = false;
                selectAllView.setTag(STATE_UNSELECTED);
                setSelectAllIcon(R.mipmap.sex_unselected);
                selectedPositions.clear();
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreCollects();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Entries whose co_useful is "1" open the goods detail by p_id. Any other value
                // instead offers to remove the collection after confirmation.
                if (MCollectActivity.this.adapter.getItem(position).getCo_useful().equals("1")) {
                    Intent intent = new Intent(MCollectActivity.this, GoodDetailActivity.class);
                    intent.putExtra("id", MCollectActivity.this.adapter.getItem(position).getP_id());
                    startActivity(intent);
                } else {
                    String prompt = getResources().getString(R.string.prompt_collect_nouse_cancel);
                    DialogUtils.showPromptDialog(MCollectActivity.this, prompt, null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            cancelCollect(position);
                            showLoading();
                        }
                    });
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.img_item_collect:
                        // Unticking rescans the whole list to rebuild selectedPositions in index
                        // order; ticking simply appends the tapped position.
                        if (MCollectActivity.this.adapter.getData().get(position).isSelected()) {
                            MCollectActivity.this.adapter.getData().get(position).setSelected(false);
                            selectedPositions.clear();
                            for (int i = 0; i < MCollectActivity.this.adapter.getData().size(); i++) {
                                if (MCollectActivity.this.adapter.getData().get(i).isSelected()) {
                                    selectedPositions.add(i);
                                }
                            }
                        } else {
                            MCollectActivity.this.adapter.getData().get(position).setSelected(true);
                            selectedPositions.add(position);
                        }
                        // Redraws every row so the checkbox state of the tapped item is shown.
                        MCollectActivity.this.adapter.notifyDataSetChanged();
                        break;

                    case R.id.fl_item_good_delete:
                        String prompt = getResources().getString(R.string.prompt_good_delete);
                        DialogUtils.showPromptDialog(MCollectActivity.this, prompt,  null, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cancelCollect(position);
                                showLoading();
                            }
                        });
                        break;
                }
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll(selectAllView.getTag().toString());
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPositions.size() > 0) {
                    String prompt = getResources().getString(R.string.prompt_good_selected_delete);
                    DialogUtils.showPromptDialog(MCollectActivity.this, prompt, null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            deleteSelected();
                            showLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the first batch. A code of "1" with items replaces the list and hides the empty
     * image. An empty list or any other code clears the adapter and shows the empty image. Success
     * and error paths both stop the loading view and the refresh spinner.
     */
    private void loadCollects() {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("page", "0");

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getGoodCollections(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                    }

                    // Called from onNext after a raw cast, since the subscriber is untyped.
                    public void handleResponse(BaseResponse<List<GoodCollectEntity>> response) {
                        Log.e("TAG", "code:"+response.getErrorCode() + "--msg=" + response.getErrorMsg());
                        if (response.getCode().equals("1")) {
                            if (response.getData().size() > 0) {
                                showCollects(true, response.getData());
                                emptyView.setVisibility(View.GONE);
                            } else {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Requests the page held in the page field and appends the result. A failure, or a code other
     * than "1", marks the load-more footer as failed, and page is left unchanged for the next
     * attempt.
     */
    private void loadMoreCollects() {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("page", page + "");

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getGoodCollections(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.loadMoreFail();
                    }

                    public void handleResponse(BaseResponse<List<GoodCollectEntity>> response) {
                        if (response.getCode().equals("1")) {
                            // page advances only on success, so a failed request asks for the same
                            // page again.
                            page++;
                            // New rows take the current edit-mode flag so they show delete
                            // controls when edit mode is on.
                            for (GoodCollectEntity collect : response.getData()) {
                                collect.setDelete(deleteMode);
                            }
                            showCollects(false, response.getData());
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    private void showCollects(boolean refresh, List<GoodCollectEntity> list) {
        int returnCount = list.size();
        // returnCount is taken before the list is handed to the adapter, and that count alone
        // decides whether paging continues.
        if (refresh) {
            adapter.setNewData(list);
        } else {
            if (returnCount > 0) {
                adapter.addData(list);
            }
        }

        if (returnCount < PAGE_SIZE) {
            // After a refresh the end footer is hidden; after an appended page it stays visible.
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Switches between edit and normal mode based on the current tag. Leaving edit mode resets
     * select-all and clears selectedPositions; entering it keeps existing ticks.
     */
    private void toggleMode(String mode) {
        if (mode.equals(MODE_EDIT)) {
            titleBar.rightText.setTag(MODE_FINISH);
            titleBar.rightText.setText(R.string.tv_finish);
            handleLayout.setVisibility(View.VISIBLE);
            deleteMode = true;
        } else if (mode.equals(MODE_FINISH)) {
            titleBar.rightText.setTag(MODE_EDIT);
            titleBar.rightText.setText(R.string.tv_manage);
            handleLayout.setVisibility(View.GONE);
            deleteMode = false;
            selectAll = false;
            selectAllView.setTag(STATE_UNSELECTED);
            setSelectAllIcon(R.mipmap.sex_unselected);
            selectedPositions.clear();
        }

        // Applies the delete flag to every row. Leaving edit mode also unticks each row, so no
        // stale selection survives into the next edit session.
        for (int i = 0; i < adapter.getData().size(); i++) {
            adapter.getData().get(i).setDelete(deleteMode);
            if (!deleteMode) {
                adapter.getData().get(i).setSelected(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Flips select-all based on the tag it is given, then sets every row to the new state.
     */
    private void toggleSelectAll(String state) {
        if (state.equals(STATE_UNSELECTED)) {
            selectAllView.setTag(STATE_SELECTED);
            setSelectAllIcon(R.mipmap.sex_selected);
            selectAll = true;
        } else if (state.equals(STATE_SELECTED)) {
            selectAllView.setTag(STATE_UNSELECTED);
            setSelectAllIcon(R.mipmap.sex_unselected);
            selectAll = false;
        }

        // The selection is rebuilt from scratch: with 5 rows, turning all on gives indices 0 to 4,
        // and turning all off leaves the list empty.
        selectedPositions.clear();
        for (int i = 0; i < adapter.getData().size(); i++) {
            adapter.getData().get(i).setSelected(selectAll);
            if (selectAll) {
                selectedPositions.add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setSelectAllIcon(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables needs bounds set beforehand. The drawable is given square bounds
        // sized from its minimum width.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
        selectAllView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Sends the ids of all ticked rows in one request. On code "1" the matching rows are removed
     * locally, the selection is cleared and a toast is shown. The loading view is hidden on every
     * outcome.
     */
    private void deleteSelected() {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("ids", selectedIdsJson());

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .deleteCollection(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        Log.e("TAG", "code:"+response.getErrorCode() + "--msg=" + response.getErrorMsg());
                        if (response.getCode().equals("1")) {
                            // The ids are collected before anything is removed, because each
                            // removal shifts later indices. With positions 1 and 3 ticked,
                            // removing index 1 first would move the item at 3 to index 2.
                            List<String> selectedIds = new ArrayList<>();
                            for (int position : selectedPositions) {
                                selectedIds.add(adapter.getItem(position).getCo_id());
                            }

                            for (String id: selectedIds) {
                                // The index steps back after each removal so the element shifted
                                // into slot i is checked too. Every row whose co_id matches is
                                // removed, not only the first match.
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    if (adapter.getItem(i).getCo_id().equals(id)) {
                                        adapter.getData().remove(i);
                                        i--;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            selectedPositions.clear();

                            // The empty image is shown only when the removal leaves no rows; it is
                            // not hidden here otherwise.
                            if (adapter.getData().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            showToast(R.string.prompt_collect_cancel_success);
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Builds a JSON array of the co_id of each ticked row, in the order the rows were ticked.
     * Positions 0 and 2 give a two-element array holding the ids of rows 0 and 2.
     */
    private String selectedIdsJson() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectedPositions.size(); i++) {
            jsonArray.put(adapter.getItem(selectedPositions.get(i)).getCo_id());
        }

        return jsonArray.toString();
    }

    /**
     * Removes a single collection by its co_id. The position is the one captured when the dialog
     * was opened, and on code "1" the row at that index is removed locally.
     */
    private void cancelCollect(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("u_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("ids", new JSONArray().put(adapter.getItem(position).getCo_id()).toString());

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .deleteCollection(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        Log.e("TAG", "code:"+response.getErrorCode() + "--msg=" + response.getErrorMsg());
                        if (response.getCode().equals("1")) {
                            adapter.getData().remove(position);
                            selectedPositions.clear();
                            // Indices after the removed row drop by one, so the ticked indices are
                            // recomputed from each row's selected flag.
                            for (int i = 0; i < adapter.getData().size(); i++) {
                                if (adapter.getData().get(i).isSelected()) {
                                    selectedPositions.add(i);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            // Once the last row is removed, the empty image replaces the list.
                            if (adapter.getData().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            showToast(R.string.prompt_collect_cancel_success);
                        }

                        // Runs whatever the response code, so the loading view always ends after a
                        // reply.
                        hideLoading();
                    }
                });
    }
}
