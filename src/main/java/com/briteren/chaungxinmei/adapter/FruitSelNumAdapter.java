/*
 * Shows the number of each FruitSelectEntity as the text of tv_item_fruit_num in
 * item_fruit_select_num, using the same entity type as FruitSelAdapter but binding its number
 * instead of its image.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.FruitSelectEntity;

/**
 * 水果选择数量-适配器
 */

public class FruitSelNumAdapter extends BaseQuickAdapter<FruitSelectEntity, BaseViewHolder> {

    public FruitSelNumAdapter() {
        super(R.layout.item_fruit_select_num);
    }

    @Override
    protected void convert(BaseViewHolder helper, FruitSelectEntity item) {
        bindFruitSelectNumItem(helper, item);
    }

    /**
     * 绑定Item数据
     *
     * @param entity 水果分类数据
     */
    protected void bindFruitSelectNumItem(BaseViewHolder holder, FruitSelectEntity entity) {
        holder.setText(R.id.tv_item_fruit_num, entity.getNum());
    }
}
