/*
 * Lists the goods of one order that await evaluation, below a header view, and opens
 * EvaluateActivity for a good whose is_comment is 0, passing the order id, the good and its
 * adapter position. When that screen succeeds it posts an "evaluate" StringIntFlagBean carrying
 * the position, and onOrderHandleEvent handles it on the main thread by setting that good's
 * is_comment to 1 and refreshing the list, so the good can't be opened for evaluation again.
 */
package com.briteren.chaungxinmei.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.EvaluateGoodAdapter;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans.StringIntFlagBean;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 待评价商品列表
 */
public class EvaluateGoodActivity extends BaseActivity {

    public static final String EXTRA_OID = "oid";
    public static final String EXTRA_GOODS = "goods";

    private TitleBarHolder titleBar;
    private RecyclerView goodsList;
    private EvaluateGoodAdapter adapter;

    /**
     * Forwarded unchanged to EvaluateActivity for each good.
     */
    private String orderId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        goodsList = (RecyclerView) findViewById(R.id.recycle_view);

        goodsList.setLayoutManager(new LinearLayoutManager(this));
        goodsList.addItemDecoration(new DividerDecoration.Builder(this)
                .color(getResources().getColor(R.color.grayF0))
                .height(R.dimen.list_divider_10)
                .margin(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        adapter = new EvaluateGoodAdapter();
        // 添加头View
        adapter.addHeaderView(createHeaderView());
        goodsList.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_evaluate_submit);

        if (getIntent() != null) {
            orderId = getIntent().getStringExtra(EXTRA_OID);
            // The goods extra is cast to a raw List; its items are later read as GoodEntity
            // through the adapter.
            adapter.setNewData((List) getIntent().getSerializableExtra(EXTRA_GOODS));
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Goods whose is_comment is not 0 ignore the tap; the position is passed on so the
                // success event can name this row.
                if (EvaluateGoodActivity.this.adapter.getItem(position).getIs_comment() == 0) {
                    Intent intent = new Intent(EvaluateGoodActivity.this, EvaluateActivity.class);
                    intent.putExtra(EvaluateActivity.EXTRA_OID, orderId);
                    intent.putExtra(EvaluateActivity.EXTRA_GOOD, (Serializable) EvaluateGoodActivity.this.adapter.getItem(position));
                    intent.putExtra(EvaluateActivity.EXTRA_POSITION, position);
                    startActivity(intent);
                }
            }
        });
    }

    private View createHeaderView() {
        // Inflated with the list's parent for layout parameters but not attached, because
        // addHeaderView attaches it.
        return LayoutInflater.from(this).inflate(R.layout.header_view_1, (ViewGroup) goodsList.getParent(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderHandleEvent(StringIntFlagBean bean) {
        // Only selected events named "evaluate" act; their count is used as the adapter position
        // of the good to mark.
        if (bean.isSelected()) {
            if (bean.getName().equals("evaluate") && !StringUtils.isEmpty(bean.getCount() + "")) {
                adapter.getItem(bean.getCount()).setIs_comment(1);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
