/*
 * Binds each BPEntity to an item_mine_bp row, showing its avatar resource and its value passed
 * through DensityUtils.formatBp.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.BPEntity;
import com.briteren.chaungxinmei.utils.DensityUtils;

public class BPAdapter extends BaseQuickAdapter<BPEntity, BaseViewHolder> {
    public BPAdapter() {
        super(R.layout.item_mine_bp, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, BPEntity entity) {
        bindBpItem(helper, entity);
    }

    protected void bindBpItem(BaseViewHolder holder, BPEntity entity) {
        // setImageResource takes a resource id, so getAvatar supplies a drawable id rather than an
        // image address.
        holder.setImageResource(R.id.img_item_bp, entity.getAvatar());
        holder.setText(R.id.tv_item_bp, DensityUtils.formatBp(entity.getBp()));
    }
}
