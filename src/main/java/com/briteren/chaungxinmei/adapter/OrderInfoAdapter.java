/*
 * Lists an order's handling history, one item_order_info row per OrderInfoEntity. convert passes
 * each entry to bindOrderInfo, which writes the entry's text and its time into two text views.
 * Entries are shown unfiltered, in the order the data list holds them.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.OrderInfoEntity;

/**
 * @Description 订单详情_订单处理记录
 */

public class OrderInfoAdapter extends BaseQuickAdapter<OrderInfoEntity, BaseViewHolder> {
    public OrderInfoAdapter() {
        super(R.layout.item_order_info, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderInfoEntity item) {
        bindOrderInfo(helper, item);
    }

    protected void bindOrderInfo(BaseViewHolder helper, OrderInfoEntity item) {
        helper.setText(R.id.tv_item_order_info, item.getStrRes());
        helper.setText(R.id.tv_item_order_time, item.getTime());
    }
}
