/*
 * Shows a two-column grid of point balances, each an icon and an amount, and links to the detail
 * record screen. initView builds the grid, its spacing and the adapter. initData sets the titles
 * and fills the adapter with six fixed entries. bindListeners wires the back button and the record
 * link.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.BPAdapter;
import com.briteren.chaungxinmei.entity.BPEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.briteren.chaungxinmei.utils.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MBPActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private RecyclerView recyclerView;
    private BPAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        recyclerView = findViewById(R.id.recycle_view);

        // Both the layout manager and the spacing decoration use 2 columns, so the gaps line up
        // with the columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        int horizontalSpacing = DensityUtils.dp2px(this, 15);
        int verticalSpacing = DensityUtils.dp2px(this, 20);
        // Gaps of 15 dp between columns and 20 dp between rows are drawn in white.
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration.Builder(this, 2)
                .setHorizontalSpacing(horizontalSpacing).setVerticalSpacing(verticalSpacing).setColor(getResources().getColor(R.color.white)).build();
        recyclerView.addItemDecoration(decoration);
        // The list gets a 25 dp margin on the left, top and right and none at the bottom, so it
        // scrolls to the bottom edge.
        int padding = DensityUtils.dp2px(this, 25);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(padding, padding, padding, 0);
        recyclerView.setLayoutParams(params);
        adapter = new BPAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_mine_bp);
        titleBar.rightText.setText(R.string.title_detail_record);
        titleBar.rightText.setVisibility(View.VISIBLE);

        // The entries are added synchronously, so showSampleEntries hides the loading view right
        // away.
        showLoading();
        showSampleEntries();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MBPActivity.this, MDetailRecordActivity.class));
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (MBPActivity.this.adapter.getItem(position).getAvatar()) {
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Each entry pairs an icon resource with an amount string. setNewData replaces whatever the
     * adapter held before.
     */
    private void showSampleEntries() {
        List<BPEntity> bpEntities = new ArrayList<>();
        bpEntities.add(new BPEntity(R.mipmap.bp_mei, "201448"));
        bpEntities.add(new BPEntity(R.mipmap.bp_t, "20000"));
        bpEntities.add(new BPEntity(R.mipmap.bp_xiao, "105348"));
        bpEntities.add(new BPEntity(R.mipmap.bp_tuan, "202050"));
        bpEntities.add(new BPEntity(R.mipmap.bp_dai, "2018"));
        bpEntities.add(new BPEntity(R.mipmap.bp_coupon, "20480"));
        adapter.setNewData(bpEntities);
        hideLoading();
    }
}
