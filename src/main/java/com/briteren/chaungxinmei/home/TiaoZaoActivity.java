/*
 * Shows a two-column grid of goods under an image banner, with pull-to-refresh, a search button,
 * and item taps that open a detail screen. All content is built locally: loadBanner fills the
 * banner from a fixed list of four images, and loadGoods creates seven placeholder goods on each
 * call. initView has to run before initData and bindListeners, because both use the views and
 * adapter it creates. A refresh rebuilds both the banner and the grid, and the adapter's paging
 * state is then set by comparing the batch size with PAGE_SIZE.
 */
package com.briteren.chaungxinmei.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.HomeGoodAdapter;
import com.briteren.chaungxinmei.custom.GlideImageLoader;
import com.briteren.chaungxinmei.entity.BannerEntity;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.search.SearchActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.briteren.chaungxinmei.utils.decoration.GridSpacingItemDecoration;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class TiaoZaoActivity extends BaseActivity {

    /**
     * A batch with fewer items than this tells the adapter that there are no more pages.
     */
    private static final int PAGE_SIZE = 3;

    private TitleBarHolder titleBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Banner banner;
    private RecyclerView recyclerView;
    private HomeGoodAdapter goodAdapter;
    private ImageView emptyImage;
    private List<String> bannerUrls = new ArrayList<>();

    /**
     * Set back to 1 on each pull-to-refresh.
     */
    private int pageNum = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_tiaozao);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefreshLayout = findViewById(R.id.srl_tiaozao);
        banner = findViewById(R.id.banner_tiaozao);
        recyclerView = findViewById(R.id.rv_tiaozao);
        // Turns off nested scrolling for the grid, so it does not pass its scrolls to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Converts 14dp to pixels for both gaps, so the spacing keeps the same physical size on
        // every screen density; the decoration paints these gaps white across the two columns.
        int horizontalSpace = DensityUtils.dp2px(this, 14.0F);
        int verticalSpace = DensityUtils.dp2px(this, 14.0F);
        GridSpacingItemDecoration intervalDecoration = new GridSpacingItemDecoration.Builder(this, 2)
                .setHorizontalSpace(horizontalSpace)
                .setVerticalSpace(verticalSpace)
                .setColor(getResources().getColor(R.color.white))
                .build();
        recyclerView.addItemDecoration(intervalDecoration);
        goodAdapter = new HomeGoodAdapter();
        recyclerView.setAdapter(goodAdapter);
        emptyImage = findViewById(R.id.img_tiaozao_none);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_home_category3);
        titleBar.searchImage.setVisibility(View.VISIBLE);
        // The loading view shown here is hidden again almost at once by refreshData, because the
        // data below is built synchronously.
        showLoading();
        refreshData();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBar.searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TiaoZaoActivity.this, SearchActivity.class);
                intent.putExtra("source", "triple");
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                // Load-more is turned off during a refresh so that a load-more request cannot
                // append to the list that is being replaced.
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

        goodAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(TiaoZaoActivity.this, GoodDetailActivity.class);
                // Passes the tapped item's product id to the detail screen under the key id.
                intent.putExtra("id", goodAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });
    }

    private void refreshData() {
        // Stops the refresh spinner and hides the loading view before the rebuild, since the steps
        // that follow finish synchronously.
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        loadBanner();
        loadGoods(true);
    }

    private void loadMore() {
    }

    private void loadBanner() {
        // Cleared first so that each refresh replaces the four banner images instead of appending
        // to them.
        bannerUrls.clear();
        bannerUrls.add("https://images.example/data/afficheimg/1488003442883644792.jpg");
        bannerUrls.add("https://images.example/data/afficheimg/1488003551760341076.jpg");
        bannerUrls.add("https://images.example/data/afficheimg/1488003591675460705.jpg");
        bannerUrls.add("https://images.example/data/afficheimg/1488003630153588537.jpg");
        banner.setImages(bannerUrls)
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(new BannerClickListener())
                .start();
        banner.setIndicatorGravity(6);
    }

    private void loadGoods(boolean isRefresh) {
        // Builds seven placeholder goods. For item i the three numeric fields are (i+2)*100,
        // (i+1)*1000 and (i+1)*100, so item 0 shows 200, 1000 and 100, and item 6 shows 800, 7000
        // and 700.
        List<GoodEntity> goodEntityList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            GoodEntity goodEntity = new GoodEntity();
            goodEntity.setP_id("");
            goodEntity.setP_list_pic("");
            goodEntity.setP_title("这是跳蚤市场的商品名称，快点进来看看吧" + i);
            goodEntity.setP_type("3");
            goodEntity.setP_m_score("" + ((i + 2) * 100));
            goodEntity.setP_consume_score("" + ((i + 1) * 1000));
            goodEntity.setP_sold_num("" + ((i + 1) * 100));
            goodEntityList.add(goodEntity);
        }
        // On refresh the batch replaces the adapter's data; otherwise a non-empty batch is
        // appended and an empty batch leaves the list as it is.
        if (isRefresh) {
            goodAdapter.setNewData(goodEntityList);
        } else {
            if (goodEntityList.size() > 0) {
                goodAdapter.addData(goodEntityList);
            }
        }
        // Seven items against a PAGE_SIZE of 3 always leads to loadMoreComplete here; a batch of
        // fewer than 3 would call loadMoreEnd, passing isRefresh as its flag.
        if (goodEntityList.size() < PAGE_SIZE) {
            goodAdapter.loadMoreEnd(isRefresh);
        } else {
            goodAdapter.loadMoreComplete();
        }
    }

    /**
     * Click listener given to the banner on every refresh; its click handler takes no action, so
     * banner taps do nothing on this screen.
     */
    private class BannerClickListener implements com.youth.banner.listener.OnBannerListener {

        List<BannerEntity> banners;

        public BannerClickListener() {

        }

        @Override
        public void OnBannerClick(int position) {
        }
    }
}
