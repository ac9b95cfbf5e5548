/*
 * Shows a two-column grid of goods with pull-to-refresh and load-more paging. initView builds the
 * grid, its spacing and the HomeGoodAdapter; initData sets the title and calls loadGoods;
 * bindListeners wires back, search, refresh, load-more and item taps. loadGoods builds seven
 * GoodEntity items in memory and hands them to showGoods as a refresh. showGoods compares the
 * batch size with PAGE_SIZE to decide whether load-more stays open. The refresh listener resets
 * page to 1 and calls loadGoods again.
 */
package com.briteren.chaungxinmei.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.HomeGoodAdapter;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.search.SearchActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.briteren.chaungxinmei.utils.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HDanActivity extends BaseActivity {
    /**
     * A batch smaller than this is treated as the last page: 3 items end load-more, while 5 or
     * more leave it open.
     */
    private static final int PAGE_SIZE = 5;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private TitleBarHolder titleBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    private HomeGoodAdapter adapter;
    private ImageView emptyView;

    private int page = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_yiye);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        // Nested scrolling is off, so this list does not dispatch nested scroll events to a
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        int horizontalSpacing = DensityUtils.dp2px(this, 14);
        int verticalSpacing = DensityUtils.dp2px(this, 14);
        // The decoration's span count of 2 matches the two-column GridLayoutManager above, and the
        // 14dp gaps are converted to pixels for the screen density.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration.Builder(this, 2)
                .setHorizontalSpacing(horizontalSpacing)
                .setVerticalSpacing(verticalSpacing)
                .setColor(getResources().getColor(R.color.white))
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new HomeGoodAdapter();
        recyclerView.setAdapter(adapter);

        emptyView = (ImageView) findViewById(R.id.img_none);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_home_category4);
        titleBar.searchImage.setVisibility(View.VISIBLE);
        // The loading view shown here is hidden again at the start of loadGoods.
        showLoading();
        loadGoods();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(HDanActivity.this, SearchActivity.class);
                searchIntent.putExtra("source", "single");
                HDanActivity.this.startActivity(searchIntent);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is switched off while page 1 reloads, so a load-more request cannot
                // start during the refresh.
                adapter.setEnableLoadMore(false);
                loadGoods();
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
                Intent detailIntent = new Intent(HDanActivity.this, GoodDetailActivity.class);
                // HDanActivity.this.adapter is the same adapter passed in as the parameter; the
                // item's p_id is passed as the "id" extra.
                detailIntent.putExtra("id", HDanActivity.this.adapter.getItem(position).getP_id());
                HDanActivity.this.startActivity(detailIntent);
            }
        });
    }

    private View createHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.header_view_1, (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadGoods() {
        // Stops the pull-to-refresh spinner and the loading view before the list is built.
        swipeRefresh.setRefreshing(false);
        hideLoading();
        List<GoodEntity> lists = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            GoodEntity entity = new GoodEntity();
            entity.setP_id("");
            entity.setP_list_pic("");
            entity.setP_title("这是H单的商品名称，快点进来看看吧" + i);
            entity.setP_type("4");
            // Scores grow with i: i = 0 gives "2000" and "1000", and i = 6 gives "8000" and
            // "7000".
            entity.setP_m_score((2 + i) * 1000 + "");
            entity.setP_consume_score((1 + i) * 1000 + "");
            lists.add(entity);
        }
        showGoods(true, lists);
    }

    private void loadMore() {

    }

    /**
     * refresh replaces the adapter's data even with an empty list, while an appended batch is
     * added only if non-empty. Passing refresh to loadMoreEnd hides the end-of-list footer after a
     * short refresh but keeps it visible after a short appended page. The seven items from
     * loadGoods are not below PAGE_SIZE, so loadMoreComplete runs and load-more stays open.
     */
    private void showGoods(boolean refresh, List<GoodEntity> lists) {
        int pageSize = lists.size();
        if (refresh) {
            adapter.setNewData(lists);
        } else {
            if (pageSize > 0) {
                adapter.addData(lists);
            }
        }
        if (pageSize < PAGE_SIZE) {
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
