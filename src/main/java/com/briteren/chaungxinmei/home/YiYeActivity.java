/*
 * Shows a two-column grid of products under a banner carousel, both loaded from the server, with
 * pull-to-refresh, paged load-more, search, and item taps that open a detail screen. loadData
 * fetches the first list and uses it to rebuild the banner and replace the grid, showing an empty
 * image when no products come back; loadMore fetches the page held in pageNum and appends it. Both
 * requests run on an IO thread and deliver their results on the main thread, so all view updates
 * happen inside the callbacks.
 */
package com.briteren.chaungxinmei.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.HomeYiyeGoodAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.GlideImageLoader;
import com.briteren.chaungxinmei.entity.BannerEntity;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.HomeProductEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.search.SearchActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.youth.banner.Banner;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class YiYeActivity extends BaseActivity {

    /**
     * A batch with fewer items than this makes setGoodsData mark the list as fully loaded.
     */
    private static final int PAGE_SIZE = 4;

    private TitleBarHolder titleBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Banner banner;
    private RecyclerView recyclerView;
    private HomeYiyeGoodAdapter goodAdapter;
    private ImageView emptyImage;
    private List<String> bannerUrls = new ArrayList<>();

    /**
     * Next page for loadMore: it starts at 1, goes up by one after each successful load-more, and
     * is set back to 1 by pull-to-refresh. loadData always asks for page 0 no matter what this
     * holds.
     */
    private int pageNum = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_yiye);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        banner = findViewById(R.id.banner_yiye);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        goodAdapter = new HomeYiyeGoodAdapter();
        recyclerView.setAdapter(goodAdapter);
        emptyImage = findViewById(R.id.img_none);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_home_category1);
        titleBar.searchImage.setVisibility(View.VISIBLE);
        // This only starts the request. Its result arrives later on the main thread, so the
        // showLoading call below still runs before the callback's hideLoading.
        loadData();
        showLoading();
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
                Intent intent = new Intent(YiYeActivity.this, SearchActivity.class);
                intent.putExtra("source", "single");
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                // Load-more is off during a refresh so that a page cannot be appended to the list
                // the refresh is about to replace; both loadData callbacks turn it back on.
                goodAdapter.setEnableLoadMore(false);
                loadData();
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
                Intent intent = new Intent(YiYeActivity.this, GoodDetailActivity.class);
                // Uses the tapped item's product id as the id extra for the detail screen.
                intent.putExtra("id", goodAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });
    }

    /**
     * Inflates the header layout using the grid's parent only for its layout parameters; the view
     * comes back unattached, and the caller has to add it.
     */
    private View createHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.header_view_1, (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadData() {
        // Requests page 0, with the other two arguments fixed at 1 and 0. The raw Subscriber
        // receives Object, which onNext casts to the expected response type.
        RetrofitClient.getInstance().createService(ApiService.class)
                .getProductList("1", "0", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the grid keeps its old data, but the loading view, the
                        // spinner and load-more are all reset so the screen can be used again.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                        swipeRefreshLayout.setRefreshing(false);
                        goodAdapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleData((BaseResponse<HomeProductEntity>) o);
                    }

                    private void handleData(BaseResponse<HomeProductEntity> response) {
                        // Only a response code of 1 updates the banner and the grid; any other
                        // code skips them but still reaches the reset steps below.
                        if (response.getCode().equals("1")) {
                            loadBanner(response.getData().getCarousel());
                            if (response.getData().getProduct().size() > 0) {
                                setGoodsData(true, response.getData(), response.getData().getProduct());
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                // An empty product list clears the adapter's data in place and
                                // shows the empty image. The paging state is left as it was,
                                // because setGoodsData is not called.
                                goodAdapter.getData().clear();
                                goodAdapter.notifyDataSetChanged();
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        }
                        // These resets run for every response this handler receives, whatever its
                        // code.
                        hideLoading();
                        swipeRefreshLayout.setRefreshing(false);
                        goodAdapter.setEnableLoadMore(true);
                    }
                });
    }

    private void loadMore() {
        RetrofitClient.getInstance().createService(ApiService.class)
                .getProductList("1", "" + pageNum, "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marks the current load-more attempt as failed on the adapter.
                        goodAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleMoreData((BaseResponse<HomeProductEntity>) o);
                    }

                    private void handleMoreData(BaseResponse<HomeProductEntity> response) {
                        if (response.getCode().equals("1")) {
                            pageNum++;
                            setGoodsData(false, response.getData(), response.getData().getProduct());
                        } else {
                            goodAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private void loadBanner(List<BannerEntity> banners) {
        // Rebuilt from scratch on each load. Images are added in carousel order, so banner
        // position i matches banners.get(i) in the click listener.
        bannerUrls.clear();
        for (int i = 0; i < banners.size(); i++) {
            bannerUrls.add(banners.get(i).getImg());
        }
        banner.setImages(bannerUrls)
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(new BannerClickListener(banners))
                .start();
        banner.setIndicatorGravity(6);
    }

    private void setGoodsData(boolean isRefresh, HomeProductEntity data, List<GoodEntity> goodEntityList) {
        for (int i = 0; i < goodEntityList.size(); i++) {
            // Copies the response's show-sale setting onto every product before it is displayed.
            goodEntityList.get(i).setShow_sale(data.getShowsale());
        }
        // This local count shadows the pageNum field and holds only the batch size. With a
        // PAGE_SIZE of 4, a batch of 3 calls loadMoreEnd and a batch of 4 calls loadMoreComplete.
        int pageNum = goodEntityList.size();
        // A refresh replaces every item; a load-more appends only non-empty batches.
        if (isRefresh) {
            goodAdapter.setNewData(goodEntityList);
        } else {
            if (pageNum > 0) {
                goodAdapter.addData(goodEntityList);
            }
        }
        if (pageNum < PAGE_SIZE) {
            // isRefresh is passed as loadMoreEnd's flag, so the end state differs between a short
            // first page and a short later page.
            goodAdapter.loadMoreEnd(isRefresh);
        } else {
            goodAdapter.loadMoreComplete();
        }
    }

    /**
     * Keeps the carousel entries that match the banner's images, so a tapped position finds the
     * entry shown at that spot.
     */
    private class BannerClickListener implements com.youth.banner.listener.OnBannerListener {

        List<BannerEntity> banners;

        public BannerClickListener(List<BannerEntity> banners) {
            this.banners = banners;
        }

        @Override
        public void OnBannerClick(int position) {
            // An entry of type goods opens the product detail with the entry's itemid. An entry of
            // type link opens the outer detail screen with itemid as the target and a fixed title.
            // Any other type does nothing.
            if (banners.get(position).getType().equals("goods")) {
                Intent intent = new Intent(YiYeActivity.this, GoodDetailActivity.class);
                intent.putExtra("id", banners.get(position).getItemid());
                startActivity(intent);
            } else if (banners.get(position).getType().equals("link")) {
                Intent intent = new Intent(YiYeActivity.this, HomeOuterDetailActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("target", banners.get(position).getItemid());
                startActivity(intent);
            }
        }
    }
}
