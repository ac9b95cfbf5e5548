/*
 * Binds each BPNoteEntity to an item_mine_jifen_note row. The user and the two time strings are
 * shown as they are, and the four point amounts first pass through StringUtils.formatNumber.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.BPNoteEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

public class BPNoteAdapter extends BaseQuickAdapter<BPNoteEntity,BaseViewHolder> {
    public BPNoteAdapter() {
        super(R.layout.item_mine_jifen_note,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, BPNoteEntity entity) {
        bindBpNoteItem(helper, entity);
    }

    protected void bindBpNoteItem(BaseViewHolder holder,BPNoteEntity entity){
        holder.setText(R.id.tv_item_note_user,entity.getNote_user());
        holder.setText(R.id.tv_item_note_time,entity.getTime_note());
        holder.setText(R.id.tv_item_note_time_last,entity.getTime_release());
        // The four amounts share one formatter, so they all appear in the same number format
        // within the row.
        holder.setText(R.id.tv_item_note_mei,StringUtils.formatNumber(entity.getJifen_mei()));
        holder.setText(R.id.tv_item_note_xiao,StringUtils.formatNumber(entity.getJifen_xiao()));
        holder.setText(R.id.tv_item_note_dai, StringUtils.formatNumber(entity.getJifen_dai()));
        holder.setText(R.id.tv_item_note_release, StringUtils.formatNumber(entity.getJifen_release()));
    }
}
