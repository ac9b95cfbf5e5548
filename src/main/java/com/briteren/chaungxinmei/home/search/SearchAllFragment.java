/*
 * Combined "all" results tab, showing a vertical list of shops with a "more" button above a
 * two-column grid of goods that supports pull-to-refresh and load-more. onCreateView first sets up
 * the views, then reads the keyword argument and loads data, and only then attaches listeners, so
 * both adapters exist before the first load fills them. loadShops and loadGoods build their lists
 * locally and hand them straight to the adapters. appendGoods compares each goods batch with
 * PAGE_SIZE to decide whether the grid adapter reports more pages.
 */
package com.briteren.chaungxinmei.home.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.HomeGoodAdapter;
import com.briteren.chaungxinmei.adapter.SearchShopAdapter;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.ShopEntity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchAllFragment extends BaseFragment {
    /**
     * A goods batch smaller than this ends load-more in appendGoods.
     */
    private static final int PAGE_SIZE = 5;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView shopList;
    private SearchShopAdapter shopAdapter;
    private Button moreButton;
    private RecyclerView goodList;
    private HomeGoodAdapter goodAdapter;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Set back to 1 on pull-to-refresh.
     */
    private int currentPage = 1;
    private String keyword = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_all, container, false);
        // initViews must run first, because initData calls refreshData at once and that uses
        // refreshLayout, both adapters and moreButton.
        initViews(view);
        initData();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_search);

        shopList = (RecyclerView) view.findViewById(R.id.rv_search_shop);
        shopList.setNestedScrollingEnabled(false);
        shopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // White dividers, sized and inset from dimension resources, separate the shop rows.
        DividerDecoration partDivider = new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.white))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build();
        shopList.addItemDecoration(partDivider);
        shopAdapter = new SearchShopAdapter();
        shopList.setAdapter(shopAdapter);

        moreButton = (Button) view.findViewById(R.id.btn_search_shop_more);


        goodList = (RecyclerView) view.findViewById(R.id.rv_search_good);
        goodList.setNestedScrollingEnabled(false);
        goodList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 14dp, converted to pixels for the screen density, is used as both the horizontal and the
        // vertical gap in the two-column goods grid.
        int left = DensityUtils.dp2px(getActivity(), 14.0F);
        int top = DensityUtils.dp2px(getActivity(), 14.0F);
        GridSpacingItemDecoration gridDecoration = new GridSpacingItemDecoration.Builder(getActivity(), 2)
                .horizontalSpacing(left).verticalSpacing(top).color(getResources().getColor(R.color.white)).build();
        goodList.addItemDecoration(gridDecoration);
        goodAdapter = new HomeGoodAdapter();
        goodList.setAdapter(goodAdapter);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments the keyword stays empty; with arguments but no word key, getString
        // gives null.
        if (bundle != null) keyword = bundle.getString(SearchResultActivity.EXTRA_WORD);
        refreshData();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging at page 1 and turns load-more off before both
                // lists are rebuilt.
                currentPage = 1;
                goodAdapter.setEnableLoadMore(false);
                refreshData();
            }
        });
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        shopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        goodAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private View createEmptyView(RecyclerView view) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, (ViewGroup) view.getParent(), false);
    }

    private void refreshData() {
        // The spinner is stopped at once because both loads below finish synchronously.
        refreshLayout.setRefreshing(false);
        loadShops();
        loadGoods();
    }

    private void loadMore() {

    }

    /**
     * Fills the shop adapter with two entries; inside this method shopList is the local list, not
     * the RecyclerView field. The scores come out as "0.5" for i = 0 and "1.0" for i = 1.
     */
    private void loadShops() {
        List<ShopEntity> shopList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ShopEntity entity = new ShopEntity();
            entity.setShop_id("");
            entity.setShop_img("");
            entity.setShop_title("this is a famous shop" + i);
            entity.setShop_score("" + 0.5 * (i + 1));
            entity.setShop_summary("some description about the shop" + i);
            shopList.add(entity);
        }
        shopAdapter.setNewData(shopList);
        // The more button is visible when there are two or more shops; with fewer it is removed
        // from the layout.
        if (shopList.size() >= 2) moreButton.setVisibility(View.VISIBLE);
        else moreButton.setVisibility(View.GONE);
    }

    /**
     * Builds seven goods, where i = 0 gives scores "2000" and "1000" and a sold count of "100",
     * each rising by the same step per item; seven is at least PAGE_SIZE, so the grid reports that
     * more can load.
     */
    private void loadGoods() {
        List<GoodEntity> goodList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            GoodEntity entity = new GoodEntity();
            entity.setP_id("");
            entity.setP_list_pic("");
            entity.setP_title("这是精品商城的商品名称，快点进来看看吧" + i);
            entity.setP_type("2");
            entity.setP_t_score("" + 1000 * (i + 2));
            entity.setP_consume_score("" + 1000 * (i + 1));
            entity.setP_sold_num("" + 100 * (i + 1));
            goodList.add(entity);
        }
        appendGoods(true, goodList);
    }

    /**
     * With reload the adapter's data is replaced; otherwise a non-empty batch is appended. A batch
     * shorter than PAGE_SIZE ends load-more and passes reload on to loadMoreEnd, while a full
     * batch only completes the current load. For example, 3 items after a reload call
     * loadMoreEnd(true), and 7 items call loadMoreComplete().
     */
    private void appendGoods(boolean reload, List<GoodEntity> data) {
        if (reload) goodAdapter.setNewData(data);
        else if (data.size() > 0) goodAdapter.addData(data);

        if (data.size() < PAGE_SIZE) goodAdapter.loadMoreEnd(reload);
        else goodAdapter.loadMoreComplete();
    }
}
