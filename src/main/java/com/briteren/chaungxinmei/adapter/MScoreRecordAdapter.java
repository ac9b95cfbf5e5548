package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.MScoreEntity;
import com.briteren.chaungxinmei.utils.PriceUtils;

/**
 * @Description 积分记录adapter
 */

public class MScoreRecordAdapter extends BaseQuickAdapter<MScoreEntity.Score, BaseViewHolder> {
    /**
     * No initial data is passed; rows appear only once the caller supplies a list.
     */
    public MScoreRecordAdapter() {
        super(R.layout.item_mine_score_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MScoreEntity.Score item) {
        bindScoreRecord(helper, item);
    }

    protected void bindScoreRecord(BaseViewHolder helper, MScoreEntity.Score item) {
        helper.setText(R.id.tv_item_score_time, item.getGb_day());
        helper.setText(R.id.tv_item_score_account, item.getUser_name());
        // Only the score amount goes through PriceUtils.formatPrice; the day and account name are shown as the
        // entity returns them.
        helper.setText(R.id.tv_item_score_money, PriceUtils.formatPrice(item.getTp_num()));
    }
}
