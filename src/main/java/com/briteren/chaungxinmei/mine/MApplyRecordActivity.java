/*
 * Shows the user's transfer records in a pull-to-refresh list with a header row and spaced
 * dividers. initView builds the views and adapter, initData sets the title and fills the list, and
 * bindListeners wires the back, refresh and load-more actions. The first fill and every refresh go
 * through loadRecords, which builds seven entries locally and hands them to showRecords.
 * showRecords either replaces or appends the data, then compares the batch size with PAGE_SIZE to
 * decide whether the adapter may ask for another page.
 */
package com.briteren.chaungxinmei.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.MApplyRecordAdapter;
import com.briteren.chaungxinmei.entity.TransferRecordEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户转账记录的页面
 */
public class MApplyRecordActivity extends BaseActivity {

    private TitleBarHolder titleBar;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    private MApplyRecordAdapter adapter;

    private ImageView emptyView;

    /**
     * Batches smaller than this are treated as the last page; the seven locally built entries
     * exceed it, so the adapter stays able to request more.
     */
    private static final int PAGE_SIZE = 4;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * Reset to 1 on pull-to-refresh; loadRecords and showRecords do not read it.
     */
    private int page = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle_swipe);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration decor = new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build();
        recyclerView.addItemDecoration(decor);
        adapter = new MApplyRecordAdapter();
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        emptyView = (ImageView) findViewById(R.id.img_none);
        emptyView.setImageResource(R.mipmap.no_record);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_transfer_record);
        loadRecords();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is switched off before reloading so a scroll-triggered page request
                // does not start during the refresh.
                adapter.setEnableLoadMore(false);
                loadRecords();
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
    }

    private View createHeaderView() {
        // Inflated against the RecyclerView's parent so its layout params resolve, with
        // attachToRoot false because the adapter attaches the view itself as a header.
        return LayoutInflater.from(this).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadRecords() {
        // The spinner is stopped up front because the list below is filled synchronously, with no
        // request to wait for.
        swipeRefresh.setRefreshing(false);

        List<TransferRecordEntity> data = new ArrayList<>();
        // Amounts scale with the index: i=2 gives 3000 and 1500. Status cycles through (i+1)%3, so
        // i=0,1,2 give 1,2,0.
        for (int i = 0; i < 7; i++) {
            TransferRecordEntity item = new TransferRecordEntity();
            item.setCreate_at("2018-08-07 08:0" + i);
            item.setFrom_name("转账用户名");
            item.setTo_name("收款人账户" + i);
            item.setJifen_mei((i+1) * 1000 + "");
            item.setJifen_xiao((i+1) * 500 + "");
            item.setRecharge_type("充值类型" + i);
            item.setCheck_time("2018-08-08 08:0" + i);
            item.setStatus((i+1) % 3 + "");
            item.setAdmin_msg("这是转账审核时思考的因素，通过不通过皆有定论" + i);
            data.add(item);
        }
        showRecords(true, data);
    }

    private void loadMore() {

    }

    private void showRecords(boolean refresh, List<TransferRecordEntity> list) {
        // A refresh replaces the whole list. Otherwise a non-empty batch is appended, and an empty
        // batch leaves the data as it is.
        if (refresh) {
            adapter.setNewData(list);
        } else {
            if (list.size() > 0) {
                adapter.addData(list);
            }
        }

        // A short batch ends paging; a full one marks the load as complete so scrolling can
        // request the next page.
        if (list.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
