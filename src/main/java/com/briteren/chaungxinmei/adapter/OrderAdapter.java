/*
 * Binds each OrderEntity to an item_order card with a nested RecyclerView of its goods. bindOrder
 * builds that inner list with an OrderGoodAdapter, copies the order type onto every good, and
 * makes a tap on any good open OrderDetailActivity. The order type picks a cash or coupon total.
 * The order status, plus the cancel flag for status "1", sets the status text and which of the two
 * action buttons show and what they say. Those two buttons are reported to the owning screen as
 * child clicks.
 */
package com.briteren.chaungxinmei.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.OrderEntity;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.briteren.chaungxinmei.utils.PriceUtils;

/**
 * @Description 订单
 */

public class OrderAdapter extends BaseQuickAdapter<OrderEntity, BaseViewHolder> {
    public OrderAdapter() {
        super(R.layout.item_order, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderEntity item) {
        bindOrder(helper, item);
    }

    /**
     * item is final so the anonymous click listener below can capture the outer order.
     */
    protected void bindOrder(BaseViewHolder helper, final OrderEntity item) {
        //订单编号
        helper.setText(R.id.tv_item_order_number, mContext.getResources().getString(R.string.tv_order_number)
                + item.getOrder_sn());

        //订单List recycler_view
        RecyclerView rv = helper.getView(R.id.rv_item_order);
        // Turning off nested scrolling lets the inner goods list move with the outer order list
        // instead of scrolling on its own.
        rv.setNestedScrollingEnabled(false);
        // A new layout manager and OrderGoodAdapter are created every time a card binds, replacing
        // whatever a recycled card's inner list held.
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        OrderGoodAdapter adapter = new OrderGoodAdapter();
        rv.setAdapter(adapter);
        // OrderGoodAdapter chooses the price view from each good's own order type. The type is
        // therefore copied from the order onto every good before setNewData hands the list over.
        for (int i = 0; i < item.getOrder_goods().size(); i++) {
            item.getOrder_goods().get(i).setOrder_type(item.getOrder_type());
        }
        adapter.setNewData(item.getOrder_goods());
        //点击进入订单详情
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every good in the card opens the same detail page, keyed by the outer order's
                // id.
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // Concatenating with "" sends the id as a String extra, so the receiver has to
                // read it with getStringExtra("oid").
                intent.putExtra("oid", "" + item.getOrder_id());
                mContext.startActivity(intent);
            }
        });

        //订单总价 t币or券
        TextView price = helper.getView(R.id.tv_item_order_total_cost);
        TextView price_coupon = helper.getView(R.id.tv_item_order_total_cost_coupon);
        // Order type 2 shows the cash total prefixed with "¥ " and hides the coupon block. Type 1
        // hides the cash total and shows the coupon block with the same formatted order_money. Any
        // other type changes neither view.
        if (item.getOrder_type() == 2) {
            price.setVisibility(View.VISIBLE);
            price.setText("¥ " + PriceUtils.formatPrice(item.getOrder_money()));
            helper.getView(R.id.ll_item_order_total_cost_coupon).setVisibility(View.GONE);
        } else if (item.getOrder_type() == 1) {
            price.setVisibility(View.GONE);
            helper.getView(R.id.ll_item_order_total_cost_coupon).setVisibility(View.VISIBLE);
            price_coupon.setText(PriceUtils.formatPrice(item.getOrder_money()));
        }

        //订单状态
        TextView tv_order_status = helper.getView(R.id.tv_item_order_status);
        Button btn_pay = helper.getView(R.id.btn_item_order_handle);
        Button btn_pay_confirm = helper.getView(R.id.btn_item_order_interact);
        //付款
        if (item.getOrder_status().equals("1")) {
            // For status "1", btn_pay is always shown. Cancel flag "1" means awaiting payment:
            // cancel and pay buttons. Flag "3" means expired: a literal status text, a delete
            // button and no second button. Any other flag leaves the texts as the recycled card
            // last set them.
            btn_pay.setVisibility(View.VISIBLE);
            if (item.getOrder_cancel().equals("1")) {
                tv_order_status.setText(R.string.tab_order_pay);
                btn_pay.setText(R.string.btn_order_cancel);
                btn_pay_confirm.setVisibility(View.VISIBLE);
                btn_pay_confirm.setText(R.string.btn_order_pay);
            } else if (item.getOrder_cancel().equals("3")) {
                tv_order_status.setText("已失效");
                btn_pay.setText(R.string.btn_order_delete);
                btn_pay_confirm.setVisibility(View.GONE);
            }
        } else if (item.getOrder_status().equals("2")) {//发货
            // Status "2" shows only the status text, with both buttons gone.
            tv_order_status.setText(R.string.tab_order_deliver);
            btn_pay.setVisibility(View.GONE);
            btn_pay_confirm.setVisibility(View.GONE);
        } else if (item.getOrder_status().equals("3")) {//收货
            // Status "3" shows only the second button, labelled for confirming receipt.
            tv_order_status.setText(R.string.tab_order_receipt);
            btn_pay.setVisibility(View.GONE);
            btn_pay_confirm.setVisibility(View.VISIBLE);
            btn_pay_confirm.setText(R.string.btn_order_receipt);
        } else if (item.getOrder_status().equals("4")) {//评价
            tv_order_status.setText(R.string.tab_order_evaluate);
            // Status "4" offers delete on the first button and evaluate on the second.
            btn_pay.setVisibility(View.VISIBLE);
            btn_pay.setText(R.string.btn_order_delete);
            btn_pay_confirm.setVisibility(View.VISIBLE);
            btn_pay_confirm.setText(R.string.btn_order_evaluate);
        } else {
            //完成
            tv_order_status.setText(R.string.tv_order_finish);
            // Every status other than "1" to "4" is shown as finished, with only the delete
            // button.
            btn_pay.setVisibility(View.VISIBLE);
            btn_pay.setText(R.string.btn_order_delete);
            btn_pay_confirm.setVisibility(View.GONE);
        }

        // The same two button ids carry different actions depending on status, so the click
        // handler has to check the order's status and cancel flag to know which action was tapped.
        helper.addOnClickListener(R.id.btn_item_order_handle);
        helper.addOnClickListener(R.id.btn_item_order_interact);
    }
}
