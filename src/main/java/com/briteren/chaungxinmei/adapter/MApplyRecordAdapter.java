/*
 * Binds application record rows from TransferRecordEntity: the creation time, the sender and
 * receiver names, two point amounts, the wallet account type, the review time, the review reply
 * and the status. Only the two point amounts pass through StringUtils.formatPoints. Every other
 * field is shown as the raw string from the entity, so the status appears exactly as received
 * rather than mapped to a label.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.TransferRecordEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * 申请记录-适配器
 */

public class MApplyRecordAdapter extends BaseQuickAdapter<TransferRecordEntity, BaseViewHolder> {

    public MApplyRecordAdapter() {
        super(R.layout.item_mine_apply_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, TransferRecordEntity item) {
        bindApplyRecordItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindApplyRecordItem(BaseViewHolder holder, TransferRecordEntity entity) {
        //转账时间
        holder.setText(R.id.tv_item_transfer_time, entity.getCreate_at());
        //转账人
        holder.setText(R.id.tv_item_transfer_user, entity.getFrom_name());
        //接受人
        holder.setText(R.id.tv_item_transfer_account, entity.getTo_name());
        //妙BP
        holder.setText(R.id.tv_item_transfer_mei, StringUtils.formatPoints(entity.getJifen_mei()));
        //趣BP
        holder.setText(R.id.tv_item_transfer_xiao, StringUtils.formatPoints(entity.getJifen_xiao()));
        //钱包账户
        holder.setText(R.id.tv_item_transfer_recharge_type, entity.getRecharge_type());
        //审核时间
        holder.setText(R.id.tv_item_transfer_review_time, entity.getCheck_time());
        //审核回复
        holder.setText(R.id.tv_item_transfer_review_feedback, entity.getAdmin_msg());
        //审核状态
        holder.setText(R.id.tv_item_transfer_review_status, entity.getStatus());
    }
}
