/*
 * Shows transfer records in a pull-to-refresh list with a header view and an empty-state image.
 * loadRecords builds the records locally instead of fetching them. appendRecords puts them into
 * the adapter and sets its load-more state by comparing the list size with PAGE_SIZE. A pull to
 * refresh resets page and rebuilds the same local list.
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
import com.briteren.chaungxinmei.adapter.MTransferRecordAdapter;
import com.briteren.chaungxinmei.entity.TransferRecordEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 转账记录
 */

public class MTransferRecordActivity extends BaseActivity {

    /**
     * Threshold for a full page: fewer than 5 records ends load-more in appendRecords.
     */
    private static final int PAGE_SIZE = 5;

    // 顶部标题栏
    private TitleBarHolder titleBar;
    // 下拉刷新布局
    private SwipeRefreshLayout refreshLayout;
    // 列表
    private RecyclerView recyclerView;
    // 列表适配器
    private MTransferRecordAdapter adapter;
    // 空提示图片
    private ImageView emptyImage;

    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    private int page = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle_swipe);
        titleBar = new TitleBarHolder(getWindow().getDecorView());

        refreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0)).sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());

        adapter = new MTransferRecordAdapter();
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);

        emptyImage = findViewById(R.id.img_none);
        emptyImage.setImageResource(R.mipmap.no_record);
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

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Load-more is turned off during the refresh; appendRecords sets its state again
                // once the list is replaced.
                adapter.setEnableLoadMore(false);
                loadRecords();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreRecords();
            }
        });
    }

    private View createHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(), false);
    }

    // 加载转账记录（本地示例数据）
    private void loadRecords() {
        // Stops the spinner at once, because the data below is produced synchronously.
        refreshLayout.setRefreshing(false);
        List<TransferRecordEntity> list = new ArrayList<>();
        // Builds seven records. The second setStatus overrides the first, so status cycles "1",
        // "2", "0"; for example, i = 2 gives amount "3000" and status "0".
        for (int i = 0; i < 7; i++) {
            TransferRecordEntity entity = new TransferRecordEntity();
            entity.setCreate_at("2018-08-07 08:0"+i);
            entity.setFrom_name("转账用户名");
            entity.setTo_name("收款人账户" + i);
            entity.setAmount("" + (i + 1) * 1000);
            entity.setStatus("转账类型" + i);
            entity.setCheck_time("2018-08-08 08:0" + i);
            entity.setStatus(""+(i+1)%3);
            entity.setAdmin_msg("这是转账审核时思考的因素，通过不通过皆有定论"+i);
            list.add(entity);
        }
        // Seven records is not below PAGE_SIZE 5, so appendRecords calls loadMoreComplete and
        // load-more stays available.
        appendRecords(true, list);
    }

    // 加载更多
    private void loadMoreRecords() {

    }

    /**
     * Replaces the data when refresh is true and otherwise appends a non-empty list. A list
     * shorter than PAGE_SIZE ends paging through loadMoreEnd(refresh), while a full one lets the
     * adapter request more.
     */
    private void appendRecords(boolean refresh, List<TransferRecordEntity> list) {
        if (refresh) {
            adapter.setNewData(list);
        } else {
            if (list.size() > 0)
                adapter.addData(list);
        }
        if (list.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

}
