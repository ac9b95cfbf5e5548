/*
 * Binds each ExchangeRecordEntity to an item_exchange_record row. It shows the time, money and fee
 * formatted by StringUtils.formatNumber, plus a review-status text. The codes map "1" to success,
 * "2" to in progress and "0" to failure.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.ExchangeRecordEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

public class ExchangeRecordAdapter extends BaseQuickAdapter<ExchangeRecordEntity, BaseViewHolder> {
    public ExchangeRecordAdapter() {
        super(R.layout.item_exchange_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExchangeRecordEntity entity) {
        bindExchangeRecordItem(helper, entity);
    }

    protected void bindExchangeRecordItem(BaseViewHolder holder, ExchangeRecordEntity entity) {
        holder.setText(R.id.tv_item_exchange_time, entity.getCreate_at());
        holder.setText(R.id.tv_item_exchange_money, StringUtils.formatNumber(entity.getMoney()));
        holder.setText(R.id.tv_item_exchange_pundage, StringUtils.formatNumber(entity.getPoundage()));
        // The codes are compared as strings, so getReview must not return null. A code outside the
        // three leaves the status view as it was.
        if (entity.getReview().equals("1")) {
            holder.setText(R.id.tv_item_exchange_review, R.string.tv_review_success);
        } else if (entity.getReview().equals("2")) {
            holder.setText(R.id.tv_item_exchange_review, R.string.tv_review_on);
        } else if (entity.getReview().equals("0")) {
            holder.setText(R.id.tv_item_exchange_review, R.string.tv_review_fail);
        }
    }
}
