/*
 * Binds each ExchangeRecordEntity to an item_mine_jifen_mei_exchange row. It shows the time, the
 * amount and remaining amount formatted by PriceUtils.formatPrice, the percent text, and a status
 * button. Status "1" gives an active cancel button registered for child clicks, and status "3"
 * gives a grey cancelled button with its click listener removed. A percent of exactly "0%" then
 * replaces the button text with a fixed label in the main color.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.ExchangeRecordEntity;
import com.briteren.chaungxinmei.utils.PriceUtils;

public class ExchangeMeiAdapter extends BaseQuickAdapter<ExchangeRecordEntity, BaseViewHolder> {
    public ExchangeMeiAdapter() {
        super(R.layout.item_mine_jifen_mei_exchange, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExchangeRecordEntity entity) {
        bindExchangeMeiItem(helper, entity);
    }

    protected void bindExchangeMeiItem(BaseViewHolder holder, ExchangeRecordEntity entity) {
        holder.setText(R.id.tv_item_exchange_time, entity.getCreate_at());
        holder.setText(R.id.tv_item_exchange_money, PriceUtils.formatPrice(entity.getAmount()));
        holder.setText(R.id.tv_item_exchange_money_remain, PriceUtils.formatPrice(entity.getAmount_sur()));
        holder.setText(R.id.tv_item_exchange_money_percent, entity.getPercent());
        if (entity.getStatus().equals("1")) {
            holder.setBackgroundRes(R.id.btn_item_exchange, R.drawable.bg_oval_main_block);
            holder.setText(R.id.btn_item_exchange, R.string.btn_exchange_cancel);
            holder.setTextColor(R.id.btn_item_exchange, mContext.getResources().getColor(R.color.main_color));
            holder.addOnClickListener(R.id.btn_item_exchange);
        } else if (entity.getStatus().equals("3")) {
            holder.setBackgroundRes(R.id.btn_item_exchange, R.drawable.bg_oval_gray99_block);
            holder.setText(R.id.btn_item_exchange, R.string.btn_canceled);
            holder.setTextColor(R.id.btn_item_exchange, mContext.getResources().getColor(R.color.gray99));
            // Setting a null listener drops any handler that a recycled row still carries from an
            // earlier status "1" bind.
            holder.getView(R.id.btn_item_exchange).setOnClickListener(null);
        }
        // This check runs after the status branches, so its text and color win. With status "1"
        // and "0%", the button keeps its background and click registration but shows the fixed
        // label.
        if (entity.getPercent().equals("0%")){
            holder.setText(R.id.btn_item_exchange,"流转完成");
            holder.setTextColor(R.id.btn_item_exchange, mContext.getResources().getColor(R.color.main_color));
        }
    }
}
