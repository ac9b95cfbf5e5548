package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.TransferRecordEntity;
import com.briteren.chaungxinmei.utils.PriceUtils;

/**
 * @Description 转账记录adapter
 */

public class MTransferRecordAdapter extends BaseQuickAdapter<TransferRecordEntity, BaseViewHolder> {
    public MTransferRecordAdapter() {
        super(R.layout.item_mine_transfer_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, TransferRecordEntity item) {
        bindTransferRecord(helper, item);
    }

    /**
     * Binds one transfer record. The sender goes in the user column and the receiver in the
     * account column. Only the amount goes through PriceUtils.formatPrice; type, review time, feedback and status
     * are shown as the entity returns them.
     */
    protected void bindTransferRecord(BaseViewHolder helper, TransferRecordEntity item) {
        helper.setText(R.id.tv_item_transfer_time, item.getCreate_at());
        helper.setText(R.id.tv_item_transfer_user, item.getFrom_name());
        helper.setText(R.id.tv_item_transfer_account, item.getTo_name());
        helper.setText(R.id.tv_item_transfer_money, PriceUtils.formatPrice(item.getAmount()));
        helper.setText(R.id.tv_item_transfer_type, item.getType());
        helper.setText(R.id.tv_item_transfer_review_time, item.getCheck_time());
        helper.setText(R.id.tv_item_transfer_review_feedback, item.getAdmin_msg());
        helper.setText(R.id.tv_item_transfer_review_status, item.getStatus());
    }
}
