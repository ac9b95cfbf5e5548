/*
 * Goods tab of the search results, which fetches goods for the keyword and type in its arguments
 * through searchHome. It shows them in a two-column grid with pull-to-refresh, load-more and an
 * empty-state image. requestFirstPage loads the first page and replaces the list, while loadMore
 * asks for the page in currentPage, appends the result and increments the counter only on success.
 * Both go through appendGoods, which copies the response's showsale value onto every item and
 * tells the adapter whether more pages remain. Tapping an item opens GoodDetailActivity with that
 * item's p_id.
 */
package com.briteren.chaungxinmei.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.briteren.chaungxinmei.adapter.HomeGoodAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.SearchEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.main.BaseFragment;

import rx.Subscriber;

import java.util.List;

public class SearchGoodFragment extends BaseFragment {
    /**
     * Argument key for the type string, which is passed as the second searchHome parameter.
     */
    public static final String EXTRA_TYPE = "type";
    private static final int PAGE_SIZE = 5;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView goodList;
    private HomeGoodAdapter goodAdapter;
    private ImageView emptyImage;
    /**
     * Page number sent by loadMore; the first page is requested separately with "0".
     */
    private int currentPage = 1;
    private String type = "";
    private String keyword = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_good, container, false);
        // Views must exist before initData, because it starts the first request and that request's
        // callbacks use refreshLayout, goodAdapter and emptyImage.
        initViews(view);
        initData();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        goodList = (RecyclerView) view.findViewById(R.id.recycle_view);
        goodList.setNestedScrollingEnabled(false);
        goodList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        goodAdapter = new HomeGoodAdapter();
        goodList.setAdapter(goodAdapter);
        emptyImage = (ImageView) view.findViewById(R.id.img_none);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString(EXTRA_TYPE);
            keyword = bundle.getString(SearchResultActivity.EXTRA_WORD);
        }
        requestFirstPage();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging and turns load-more off until requestFirstPage's callback
                // turns it back on.
                currentPage = 1;
                goodAdapter.setEnableLoadMore(false);
                requestFirstPage();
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
                Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
                // position indexes the adapter's current data, so the id sent is that of the
                // tapped item.
                intent.putExtra("id", goodAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });
    }

    private void requestFirstPage() {
        RetrofitClient.getInstance().createService(ApiService.class)
                .searchHome("1", type, "0", keyword, "0")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<SearchEntity>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        refreshLayout.setRefreshing(false);
                        goodAdapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onNext(BaseResponse<SearchEntity> response) {
                        // On code "1" with products, the list is replaced and the empty image
                        // hidden. With no products, the adapter's list is cleared in place and
                        // redrawn, and the empty image is shown. Any other code leaves the list
                        // unchanged.
                        if (response.getCode().equals("1")) {
                            if (response.getData().getProduct().size() > 0) {
                                appendGoods(true, response.getData(), response.getData().getProduct());
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                goodAdapter.getData().clear();
                                goodAdapter.notifyDataSetChanged();
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        }
                        // Whatever the outcome, the spinner stops and load-more is turned back on;
                        // onError does the same.
                        refreshLayout.setRefreshing(false);
                        goodAdapter.setEnableLoadMore(true);
                    }
                });
    }

    /**
     * After a refresh currentPage is 1, so the first load-more asks for "1" and a success raises
     * the counter to 2. A failure leaves it unchanged, so the next attempt asks for the same page
     * again.
     */
    private void loadMore() {
        RetrofitClient.getInstance().createService(ApiService.class)
                .searchHome("1", type, "0", keyword, currentPage + "")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<SearchEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        goodAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(BaseResponse<SearchEntity> response) {
                        if (response.getCode().equals("1")) {
                            currentPage++;
                            appendGoods(false, response.getData(), response.getData().getProduct());
                        } else {
                            // A non-success code is reported to the adapter as a failed load, the
                            // same as a network error.
                            goodAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Each item gets the response-level showsale value before it is shown. With reload the data is
     * replaced; otherwise only a non-empty batch is appended. Fewer than PAGE_SIZE (5) items, for
     * example 3, ends load-more, while 5 or more allows another request.
     */
    private void appendGoods(boolean reload, SearchEntity entity, List<GoodEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setShow_sale(entity.getShowsale());
        }
        if (reload) goodAdapter.setNewData(data);
        else if (data.size() > 0) goodAdapter.addData(data);

        if (data.size() < PAGE_SIZE) goodAdapter.loadMoreEnd(reload);
        else goodAdapter.loadMoreComplete();

    }
}
