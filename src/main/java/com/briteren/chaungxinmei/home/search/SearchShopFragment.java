/*
 * Shows a pull-to-refresh list of shops with a header row and a search-specific empty image, with
 * the search word read from the fragment arguments under "word". loadData builds ten local
 * ShopEntity rows and passes them to showShops. showShops replaces or appends the adapter data and
 * then sets the adapter's load-more state by comparing the batch size with PAGE_SIZE. A
 * pull-to-refresh resets the page, turns load-more off and reloads. showShops turns load-more back
 * on.
 */
package com.briteren.chaungxinmei.home.search;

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
import com.briteren.chaungxinmei.adapter.SearchShopAdapter;
import com.briteren.chaungxinmei.entity.ShopEntity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页--搜索--商家
 */
public class SearchShopFragment extends BaseFragment {
    /**
     * Batch size that decides the load-more state: a batch smaller than this ends loading more,
     * and a full batch leaves it open.
     */
    private static final int PAGE_SIZE = 8;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchShopAdapter adapter;

    /**
     * Set back to 1 on every pull-to-refresh.
     */
    private int page = 1;
    private String keyword = "";

    private ImageView noDataImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because loadArguments calls loadData, which reaches showShops
        // and needs the adapter and refreshLayout already assigned.
        View view = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        initViews(view);
        loadArguments();
        bindListeners();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.white))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        adapter = new SearchShopAdapter();
        // The header is added before the adapter is attached, so it shows above the first shop
        // row.
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);

        noDataImage = view.findViewById(R.id.img_none);
        noDataImage.setImageResource(R.mipmap.no_search);
    }

    private void loadArguments() {
        // getArguments() must be non-null or this throws. A missing "word" key leaves keyword null
        // instead of the empty default.
        keyword = getArguments().getString("word");
        loadData();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more stays off while a refresh runs, so reaching the list end cannot start
                // a load-more at the same time. showShops turns it back on when the refresh data
                // arrives.
                adapter.setEnableLoadMore(false);
                loadData();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private View createHeaderView() {
        // The RecyclerView's parent supplies the layout params, and attach is false because the
        // adapter places the header itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_view_1, (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadData() {
        // Every call builds ten rows with score (i + 1) * 0.5 as text, for example i = 3 gives
        // "2.0" and i = 9 gives "5.0". Ten is not below PAGE_SIZE 8, so showShops calls
        // loadMoreComplete.
        int size = 10;
        List<ShopEntity> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ShopEntity shopEntity = new ShopEntity();
            shopEntity.setShop_id("");
            shopEntity.setShop_img("");
            shopEntity.setShop_title("this is a famous shop" + i);
            shopEntity.setShop_score((i + 1) * 0.5 + "");
            shopEntity.setShop_summary("some description about the shop" + i);
            shopEntity.setDelete(false);
            list.add(shopEntity);
        }
        showShops(true, list);
    }

    private void loadMore() {
    }

    /**
     * isRefresh picks between replacing and appending. For example, a refresh with 5 rows calls
     * setNewData and then loadMoreEnd(true). An append with 0 rows adds nothing and calls
     * loadMoreEnd(false).
     */
    private void showShops(boolean isRefresh, List<ShopEntity> shops) {
        int size = shops.size();
        if (isRefresh) {
            adapter.setNewData(shops);
            adapter.setEnableLoadMore(true);
            // Stops the pull-to-refresh spinner only on the refresh path.
            refreshLayout.setRefreshing(false);
        } else {
            if (size > 0) {
                adapter.addData(shops);
            }
        }
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
