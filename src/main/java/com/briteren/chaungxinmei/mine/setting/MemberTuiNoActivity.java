/*
 * Shows a scrolling list of member entries under a fixed header, with pull-to-refresh and an
 * adapter-driven load-more hook. initView builds the list and adapter, initData sets the title and
 * fills the list, and bindListeners wires back, refresh and load-more. Each fill goes through
 * loadData, which builds twenty entries locally and hands them to showData. showData decides
 * whether the list is replaced or extended, and whether load-more stays armed, by comparing each
 * batch to PAGE_SIZE.
 */
package com.briteren.chaungxinmei.mine.setting;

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
import com.briteren.chaungxinmei.adapter.MemberTuiNoAdapter;
import com.briteren.chaungxinmei.entity.MemberTuiEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class MemberTuiNoActivity extends BaseActivity {

    /**
     * A batch smaller than this counts as the last one, and showData ends load-more for it.
     */
    private static final int PAGE_SIZE = 15;
    private TitleBarHolder titleBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MemberTuiNoAdapter adapter;
    private ImageView emptyImage;
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private int page = 1; //列表数据当前页


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle_swipe);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration.Builder(this)
                .setColor(getResources().getColor(R.color.white))
                .setHeight(R.dimen.list_divider_15)
                .setMargins(R.dimen.list_divider_left_margin,
                        R.dimen.list_divider_right_margin).build());
        adapter = new MemberTuiNoAdapter();
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        emptyImage = findViewById(R.id.img_none);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_mine_no_backlist);
        showLoading();
        loadData();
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
                // Load-more is switched off before reloading, so a scroll during the refresh
                // cannot also call loadMore.
                adapter.setEnableLoadMore(false);
                loadData();
                // loadData runs synchronously, so the spinner can be cleared as soon as it
                // returns.
                swipeRefresh.setRefreshing(false);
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
        // The header is inflated against the RecyclerView's parent with attachToRoot false, so its
        // layout params resolve from a real parent while the adapter alone places it as the
        // header.
        return LayoutInflater.from(this).inflate(R.layout.header_member_zhitui_no, (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadData() {
        List<MemberTuiEntity> datas = new ArrayList<>();
        // Each field comes from the loop index; for example, i = 3 gives id "3", user name "name3"
        // and real name "real-name3".
        for (int i = 0; i < 20; i++) {
            MemberTuiEntity item = new MemberTuiEntity();
            item.setM_id("" + i);
            item.setUser_name("name" + i);
            item.setReal_name("real-name" + i);
            item.setM_mobile("1876543232" + i);
            datas.add(item);
        }
        // true replaces the list; with twenty entries, 20 ≥ PAGE_SIZE 15, so showData leaves
        // load-more armed.
        showData(true, datas);
        hideLoading();
    }

    private void loadMore() {
    }

    /**
     * 显示列表数据
     *
     * @param flag 重置或加载更多
     * @param list 列表数据
     */
    private void showData(boolean flag, List<MemberTuiEntity> list) {
        // A reset (flag true) replaces the whole list even when the batch is empty; an append
        // (false) with an empty batch changes nothing.
        if (flag) {
            adapter.setNewData(list);
        } else if (list.size() > 0) {
            adapter.addData(list);
        }
        // A short batch means there are no further pages, so loadMoreEnd stops loading, and
        // passing flag hides the end footer after a reset; for example, 8 items end load-more
        // while 15 items call loadMoreComplete and wait for the next request.
        if (list.size() < PAGE_SIZE) {
            adapter.loadMoreEnd(flag);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
