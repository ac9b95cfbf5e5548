/*
 * Lists a shop's goods in a pull-to-refresh list with a header row, filled from seven locally
 * built sample goods whose useful flag is copied from the "status" argument. onCreateView binds
 * the views, then reads the arguments (which triggers the first load), then wires the listeners. A
 * swipe resets page to 1 and reloads. Tapping an item's handle button opens a pull-off or put-on
 * confirmation chosen by that item's useful flag; confirming removes the item and shows the empty
 * image once the list is empty. showGoods either replaces or appends data and uses PAGE_SIZE to
 * tell the adapter whether more can load.
 */
package com.briteren.chaungxinmei.mine.shop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.MShopGoodAdapter;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺里的各种商品的界面
 */

public class ShopGoodsFragment extends BaseFragment {

    /**
     * Argument key for the status value; it becomes each sample good's useful flag, and a value of
     * "1" makes the handle action a pull-off.
     */
    public static final String STATUS_KEY = "status";

    /**
     * Paging threshold: a batch with fewer items than this ends load-more. For example, the 7
     * sample goods reach it, so loadMoreComplete is called instead.
     */
    private static final int PAGE_SIZE = 5;

    private MShopGoodAdapter goodAdapter;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private ImageView emptyImage;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * Page counter; a pull refresh sets it back to 1.
     */
    private int page = 1;

    /**
     * Keeps its initial value unless the arguments carry a status string.
     */
    private String status = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        // Must run before readArguments, because the load that readArguments triggers writes into
        // refreshLayout, goodAdapter and emptyImage.
        bindViews(view);
        // getArguments() must be non-null here; this reads status and then loads the first batch.
        readArguments();
        setListeners();
        return view;
    }

    /**
     * 实例化控件
     *
     * @param view Fragment的布局
     */
    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());
        goodAdapter = new MShopGoodAdapter();
        // createHeaderView takes recyclerView's parent for layout params, so the RecyclerView must
        // already be found above.
        goodAdapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(goodAdapter);

        emptyImage = (ImageView) view.findViewById(R.id.img_none);
        // Only showGoods and onGoodHandled change this image's visibility afterwards.
        emptyImage.setImageResource(R.mipmap.no_good);
    }

    /**
     * 读取传递而来的参数值
     */
    private void readArguments() {
        Bundle b = getArguments();
        // Without a status string the current value of status is kept.
        if (b.getString(STATUS_KEY) != null) {
            status = b.getString(STATUS_KEY);
        }
        loadGoods();
    }

    /**
     * 为View类设置各种接口
     */
    private void setListeners() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is turned off while the list reloads, so the end-of-list hook does not
                // fire during a refresh.
                goodAdapter.setEnableLoadMore(false);
                loadGoods();
            }
        });
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        goodAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        goodAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.fl_item_good_handle:
                        String message;
                        // Final so the confirm callback below can use it later as the success
                        // toast.
                        final String message2;
                        GoodEntity good = goodAdapter.getItem(position);
                        // A useful flag of "1" selects the pull-off prompt; any other value
                        // selects put-on.
                        if (good.getUseful().equals("1")) {
                            message = getResources().getString(R.string.prompt_good_pull_off);
                            message2 = getResources().getString(R.string.tv_pull_off_success);
                        } else {
                            message = getResources().getString(R.string.prompt_good_put_on);
                            message2 = getResources().getString(R.string.tv_put_on_success);
                        }
                        DialogUtils.showPromptWithDismiss(getActivity(), message, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                showLoading();
                                // The position captured at click time is the one removed once the
                                // user confirms.
                                onGoodHandled(position, message2);
                            }
                        }, null);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 创建顶头布局
     */
    private View createHeaderView() {

        // Inflating against the parent gives proper layout params; false leaves the view
        // unattached so the adapter can add it as the header.
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(), false);
    }

    /**
     * 加载商品（本地示例数据）
     */
    private void loadGoods() {
        // Stops the refresh spinner, because the data below is built synchronously.
        refreshLayout.setRefreshing(false);
        List<GoodEntity> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            GoodEntity good = new GoodEntity();
            good.setP_id("");
            good.setP_list_pic("");
            good.setP_title("这是我回购的H单的商品名称，快点进来看看吧" + i);
            good.setP_type("3");
            // Example of the scores: i=0 gives 2000 and 1000; i=6 gives 8000 and 7000.
            good.setP_m_score((i + 2) * 1000 + "");
            good.setP_consume_score((i + 1) * 1000 + "");
            good.setUseful(status);
            list.add(good);
        }
        // Passes true so the sample batch replaces the data rather than being appended.
        showGoods(true, list);
    }

    /**
     * 加载更多的商品
     */
    private void loadMore() {

    }

    /**
     * 将加载获取的商品数据展示出来
     *
     * @param isPullRefresh 是否是下拉刷新
     * @param list          数据列表
     */
    private void showGoods(boolean isPullRefresh, List<GoodEntity> list) {

        if (isPullRefresh) {
            goodAdapter.setNewData(list);
            // The empty image is hidden only for a non-empty batch; an empty refresh leaves its
            // visibility unchanged.
            if (list.size() > 0) {
                emptyImage.setVisibility(View.GONE);
            }
        } else {
            if (list.size() > 0) {
                goodAdapter.addData(list);
            }
        }

        if (list.size() < PAGE_SIZE) {
            // isPullRefresh is passed as loadMoreEnd's flag, so after a refresh the end-of-list
            // view is treated differently from after a load-more.
            goodAdapter.loadMoreEnd(isPullRefresh);
        } else {
            goodAdapter.loadMoreComplete();
        }
    }

    /**
     * 上架或下架商品后的逻辑处理
     *
     * @param position 处理的位置
     * @param message  提示信息
     */
    private void onGoodHandled(int position, String message) {
        goodAdapter.remove(position);
        goodAdapter.notifyDataSetChanged();
        // When the last good is removed, the empty placeholder is shown.
        if (goodAdapter.getData().size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
        }
        showToast(message);
        // Pairs with the showLoading call made in the confirm callback.
        hideLoading();
    }


}
