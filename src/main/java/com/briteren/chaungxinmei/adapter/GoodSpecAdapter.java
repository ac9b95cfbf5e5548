/*
 * Binds each GoodSpecEntity to item_good_spec as a pair of texts, its title and its content, with
 * no conditional logic; the constructor passes a null initial list, so rows come from data given
 * to the adapter later.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodSpecEntity;

/**
 * 商品规格-适配器
 */

public class GoodSpecAdapter extends BaseQuickAdapter<GoodSpecEntity, BaseViewHolder> {

    public GoodSpecAdapter() {
        super(R.layout.item_good_spec, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodSpecEntity item) {
        bindGoodSpecItem(helper, item);
    }

    /**
     * 绑定Item数据
     *
     * @param entity 规格数据
     */
    protected void bindGoodSpecItem(BaseViewHolder holder, GoodSpecEntity entity) {
        //规格名称
        holder.setText(R.id.tv_item_good_spec_title, entity.getTitle());
        holder.setText(R.id.tv_item_good_spec_content, entity.getContent());
    }
}
