/*
 * Shows a pull-to-refresh list of order rows, built on a quick adapter with a header row and a
 * divider decoration. onCreateView builds the views, reads the status argument (which starts the
 * first load), and then wires the refresh, load-more and item-click listeners. Each load passes
 * its batch to showData. showData replaces or appends the adapter rows and compares the batch size
 * with PAGE_SIZE to tell the adapter whether more pages remain. Tapping a row opens the detail
 * screen with that row's order id.
 */
package com.briteren.chaungxinmei.mine.order;

import android.content.Intent;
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
import com.briteren.chaungxinmei.adapter.MHDanAdapter;
import com.briteren.chaungxinmei.entity.MHDanEntity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class MHDanListFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MHDanAdapter adapter;
    private ImageView emptyImage;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * A batch smaller than this counts as the last page. With the six sample items, 6 < 5 is
     * false, so the adapter is told that more may load.
     */
    private static final int PAGE_SIZE = 5;
    private int page = 1;
    /**
     * Copied onto every generated item. It stays the empty string when the arguments carry no
     * status.
     */
    private String status = "";
    public static final String KEY_STATUS = "status";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        initViews(rootView);
        // Must run after initViews, because loadData writes to refreshLayout and adapter.
        loadArguments();
        setListeners();
        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        adapter = new MHDanAdapter();
        View headerView = createHeaderView();
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        emptyImage = rootView.findViewById(R.id.img_none);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        // getArguments must return a bundle here. If the key is missing, status keeps its empty
        // default.
        if (bundle.getString(KEY_STATUS) != null) {
            status = bundle.getString(KEY_STATUS);
        }
        loadData();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is switched off while a refresh replaces the rows, so the footer does
                // not start a page load at the same time.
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
                Intent intent = new Intent(getActivity(), MHDanDetailActivity.class);
                intent.putExtra("oid", MHDanListFragment.this.adapter.getItem(position).getO_id());
                startActivity(intent);
            }
        });
    }

    private View createHeaderView() {
        // The parent is passed only so the header gets proper layout params. attachToRoot is false
        // because the adapter attaches the header itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(),
                false);
    }


    // Fills the list with locally built sample items.
    private void loadData() {
        // The spinner is stopped at once because the items are built synchronously, with no
        // request to wait for.
        refreshLayout.setRefreshing(false);
        List<MHDanEntity> entities = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            MHDanEntity entity = new MHDanEntity();
            entity.setP_id("");
            entity.setP_list_pic("");
            entity.setP_title("这是我回购的H单的商品名称，快点进来看看吧" + i);
            // Prices come from string concatenation after the int addition. For i = 0 the mei
            // price is "2000" and the xiao price is "1000".
            entity.setP_price_mei(i + 2 + "" + "000");
            entity.setP_price_xiao("" + (i + 1) + "000");
            entity.setTime_deadline("2018-07-2" + (i + 4) + " 08:2" + i);
            entity.setStatus(status);
            entities.add(entity);
        }

        // Always passed as a refresh, so the list is replaced rather than appended.
        showData(true, entities);
    }

    private void loadMore() {
    }


    /**
     * A refresh replaces all rows, while a later page appends only when it is non-empty. A batch
     * shorter than PAGE_SIZE ends paging with loadMoreEnd, passing isRefresh as its flag.
     * Otherwise loadMoreComplete resets the footer for the next page.
     */
    private void showData(boolean isRefresh, List<MHDanEntity> entities) {
        if (isRefresh) {
            adapter.setNewData(entities);
        } else {
            if (entities.size() > 0) {
                adapter.addData(entities);
            }
        }
        if (entities.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

}
