/*
 * Displays a paged list of exchange records in a pull-to-refresh RecyclerView, with a header row
 * and dividers between items. onCreateView binds and configures the list, loads the first page,
 * then attaches the refresh and load-more listeners. loadData builds a page of records and hands
 * it to showRecords. showRecords either replaces or appends the adapter data, then compares the
 * batch size with PAGE_SIZE to tell the adapter whether another page may follow.
 */
package com.briteren.chaungxinmei.mine.account;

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
import com.briteren.chaungxinmei.adapter.ExchangeRecordAdapter;
import com.briteren.chaungxinmei.entity.ExchangeRecordEntity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 兑换记录 </p>
 */

public class ExchangeRecordFragment extends BaseFragment {
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private static final int PAGE_SIZE = 5; //一页五条数据
    /**
     * Page counter, reset to 1 on pull-to-refresh.
     */
    private int page = 1;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recordList;
    private ExchangeRecordAdapter recordAdapter;
    private ImageView emptyImage;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        bindViews(rootView);
        initData();
        setListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);

        recordList = rootView.findViewById(R.id.recycle_view);
        recordList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Dividers use grayF0 at list_divider_10 thickness and are inset by the left and right
        // margin dimensions.
        recordList.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity()).color(
                getResources().getColor(R.color.grayF0)
                ).sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin,
                        R.dimen.list_divider_right_margin
                )
                .build());
        recordAdapter = new ExchangeRecordAdapter();
        // createHeaderView reads recordList.getParent(), so it must run after recordList is bound
        // above.
        recordAdapter.addHeaderView(createHeaderView());
        recordList.setAdapter(recordAdapter);

        emptyImage = rootView.findViewById(R.id.img_none);
        emptyImage.setImageResource(R.mipmap.no_record);
    }

    private void initData() {
        loadData();
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;

                // Turns off load-more while the first page reloads, so reaching the bottom of the
                // list does not request another page during the refresh.
                recordAdapter.setEnableLoadMore(false);
                loadData();
            }
        });

        recordAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
    }

    private View createHeaderView() {
        // Inflates against the list's parent to get layout parameters but does not attach the view
        // (attachToRoot is false). The adapter then adds it as a header.
        return LayoutInflater.from(getActivity()).inflate(R.layout.header_view_1,
                (ViewGroup) recordList.getParent(), false);

    }

    private void loadData() {
        // Stops the refresh spinner straight away, because the records below are built
        // synchronously.
        refreshLayout.setRefreshing(false);

        //先模拟网络数据显示
        List<ExchangeRecordEntity> records = new ArrayList<>();
        // Builds seven sample records. Record i gets money (i+1)*1000 and fee (i+1)*50, so each
        // fee is 5% of its amount, for example 3000 with 150. The review value cycles 1, 2, 0, 1,
        // 2, 0, 1.
        for (int i = 0; i < 7; i++) {
            ExchangeRecordEntity record = new ExchangeRecordEntity();
            record.setCreate_at("2018-08-08 08:0" + i);
            record.setMoney("" + (i + 1) * 1000);
            record.setPoundage("" + (i + 1) * 50);
            record.setReview("" + ((i + 1) % 3));

            records.add(record);
        }

        // Passing true marks this as a refresh, so the adapter's data is replaced.
        showRecords(true, records);
    }

    private void loadMore() {

    }

    private void showRecords(boolean isRefresh, List<ExchangeRecordEntity> records) {
        // A refresh replaces the data. A later page is appended only when it is non-empty.
        if (isRefresh) {
            recordAdapter.setNewData(records);
        } else {
            if (records.size() > 0)
                recordAdapter.addData(records);
        }

        // A batch smaller than PAGE_SIZE marks the last page, and isRefresh is passed to
        // loadMoreEnd for the footer. The seven sample records exceed five, so loadMoreComplete
        // runs instead and the adapter may later call loadMore.
        if (records.size() < PAGE_SIZE) {
            recordAdapter.loadMoreEnd(isRefresh);
        } else {
            recordAdapter.loadMoreComplete();
        }
    }
}
