/*
 * Shows one image per FruitSelectEntity in item_fruit_select, taking getFruit as the drawable
 * resource id passed to setImageResource, so each entity carries a resource id rather than a URL.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.FruitSelectEntity;

/**
 * 水果选择-适配器
 */

public class FruitSelAdapter extends BaseQuickAdapter<FruitSelectEntity, BaseViewHolder> {

    public FruitSelAdapter() {
        super(R.layout.item_fruit_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, FruitSelectEntity item) {
        bindFruitSelectItem(helper, item);
    }

    /**
     * 绑定Item数据
     *
     * @param entity 水果分类数据
     */
    protected void bindFruitSelectItem(BaseViewHolder holder, FruitSelectEntity entity) {
        holder.setImageResource(R.id.img_item_fruit_select, entity.getFruit());
    }
}
