/*
 * Binds each FruitBpRecordEntity to an item_fruit_bp_record row. It alternates the row background
 * by the entity's own position field and shows the time plus the cost and reward amounts formatted
 * by PriceUtils.formatPrice. The library calls convert for every bound row, recycled holders
 * included, so each step sets its view outright.
 */
package com.briteren.chaungxinmei.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.FruitBpRecordEntity;
import com.briteren.chaungxinmei.utils.PriceUtils;

/**
 * 购货BP详细记录-适配器
 */

public class FruitBpRecordAdapter extends BaseQuickAdapter<FruitBpRecordEntity, BaseViewHolder> {

    public FruitBpRecordAdapter() {
        super(R.layout.item_fruit_bp_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, FruitBpRecordEntity item) {
        bindBpRecordItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindBpRecordItem(BaseViewHolder holder, FruitBpRecordEntity entity) {
        //背景颜色
        if (entity.getPosition() % 2 == 0) {
            // Parity comes from the entity's stored position, not the adapter position: position 4
            // gives a transparent row and position 5 a bp_record_bg_color row; a negative position
            // matches neither branch.
            holder.setBackgroundColor(R.id.ll_item_bp_record, Color.TRANSPARENT);
        } else if (entity.getPosition() % 2 == 1) {
            holder.setBackgroundColor(R.id.ll_item_bp_record, mContext.getResources().getColor(R.color.bp_record_bg_color));
        }
        //时间
        holder.setText(R.id.tv_item_bp_record_time, entity.getLl_gmt_create());
        //消费BP
        holder.setText(R.id.tv_item_bp_record_consume, PriceUtils.formatPrice(entity.getLl_cost_money()));
        //获得BP
        holder.setText(R.id.tv_item_bp_record_gain, PriceUtils.formatPrice(entity.getLl_reward_money()));
        // The color is chosen by comparing the formatted reward text with "0", so the result
        // depends on how formatPrice renders a zero amount; any other text takes bp_gain_color.
        if (PriceUtils.formatPrice(entity.getLl_reward_money()).equals("0")) {
            holder.setTextColor(R.id.tv_item_bp_record_gain, mContext.getResources().getColor(R.color.good_price_color));
        } else {
            holder.setTextColor(R.id.tv_item_bp_record_gain, mContext.getResources().getColor(R.color.bp_gain_color));
        }
    }
}
