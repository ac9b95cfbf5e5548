/*
 * Binds each BPDetailEntity to an item_mine_jifen_detail row. It fills four text views with the
 * creation time, the case text, the amount formatted by PriceUtils.formatPrice, and the notes.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.BPDetailEntity;
import com.briteren.chaungxinmei.utils.PriceUtils;

public class BPDetailAdapter extends BaseQuickAdapter<BPDetailEntity,BaseViewHolder> {
    public BPDetailAdapter() {
        super(R.layout.item_mine_jifen_detail,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, BPDetailEntity entity) {
        bindBpDetailItem(helper, entity);
    }

    /**
     * Only the amount is formatted; the other three strings reach their views unchanged. No child
     * views are registered for clicks.
     */
    protected void bindBpDetailItem(BaseViewHolder holder, BPDetailEntity entity){
        holder.setText(R.id.tv_item_jifen_time,entity.getCreate_at());
        holder.setText(R.id.tv_item_jifen_status,entity.getCases());
        holder.setText(R.id.tv_item_jifen_money, PriceUtils.formatPrice(entity.getAmount()));
        holder.setText(R.id.tv_item_jifen_instruction,entity.getNotes());
    }
}
