/*
 * Shows goods in a two-column grid with pull-to-refresh, where tapping an item opens
 * GoodDetailActivity with that good's id. onCreateView builds the views, readArguments picks up
 * the category id and triggers the first load, and showGoods replaces or appends adapter data and
 * sets the load-more state. loadGoods builds its goods locally instead of requesting them.
 */
package com.briteren.chaungxinmei.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.briteren.chaungxinmei.utils.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-精品Fragment
 */
public class HomeJingpinFragment extends BaseFragment {
    /**
     * Argument key for the category id, which readArguments copies into categoryId.
     */
    public static final String CATEGORY_ID_KEY = "cid";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HomeGoodAdapter goodAdapter;
    private ImageView emptyImage;

    //每页条数的下限值，处理加载更多逻辑时需要用到
    private static final int LOAD_MORE_THRESHOLD = 3;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private int pageIndex = 1;

    /**
     * Stays empty when the arguments carry no category id.
     */
    private String categoryId = "";


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_jingpin, container, false);
        initViews(view);
        readArguments();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 14 dp is converted to pixels for the screen density and used for both column and row
        // gaps.
        int horizontalSpacing = DensityUtils.dp2px(getActivity(), 14f);
        int verticalSpacing = DensityUtils.dp2px(getActivity(), 14f);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration.Builder(getActivity(), 2)
                .setHorizontalSpacing(horizontalSpacing)
                .setVerticalSpacing(verticalSpacing)
                .setColor(getResources().getColor(R.color.white))
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        goodAdapter = new HomeGoodAdapter();
        recyclerView.setAdapter(goodAdapter);
        emptyImage = (ImageView) view.findViewById(R.id.img_none);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // readArguments runs after initViews because loadGoods uses refreshLayout and the adapter.
        if (bundle.getString(CATEGORY_ID_KEY) != null) {
            categoryId = bundle.getString(CATEGORY_ID_KEY);
        }
        loadGoods();
    }

    private void setListeners() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and turns off load-more while the list reloads.
                pageIndex = 1;
                goodAdapter.setEnableLoadMore(false);
                loadGoods();
            }
        });
        //加载更多
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreGoods();
            }
        });
        goodAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter,
                                    View view, int position) {
                Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
                intent.putExtra("id",goodAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });
    }

    private void loadGoods() {
        // The goods are built right here, so the spinner is stopped at once.
        refreshLayout.setRefreshing(false);

        List<GoodEntity> list = new ArrayList<>();
        // Builds seven goods whose numbers come from the index: i = 0 gives a total score of 2000,
        // a consume score of 1000 and 100 sold; i = 6 gives 8000, 7000 and 700.
        for (int i=0;i<7;i++){
            GoodEntity goodEntity = new GoodEntity();
            goodEntity.setP_id("");
            goodEntity.setP_list_pic("");
            goodEntity.setP_title("这是精品商城的商品名称，快点进来看看吧"+i);
            goodEntity.setP_type("2");
            goodEntity.setP_t_score(""+(i+2)*1000);
            goodEntity.setP_consume_score(""+(i+1)*1000);
            goodEntity.setP_sold_num(""+(i+1)*100);
            list.add(goodEntity);
        }

        // true replaces the adapter data. Seven items meet the threshold of 3, so load-more
        // completes rather than ends.
        showGoods(true,list);
    }

    private void loadMoreGoods() {

    }

    private void showGoods(boolean type, List<GoodEntity> list) {
        if (type) {
            goodAdapter.setNewData(list);
        } else {
            if (list.size() > 0) {
                goodAdapter.addData(list);
            }
        }
        // A page below LOAD_MORE_THRESHOLD, such as 2 items, ends paging. A page of 3 or more
        // keeps load-more ready for the next scroll.
        if (list.size() < LOAD_MORE_THRESHOLD) {
            goodAdapter.loadMoreEnd(type);
        } else {
            goodAdapter.loadMoreComplete();
        }
    }
}
