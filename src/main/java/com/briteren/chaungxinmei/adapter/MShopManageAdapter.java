/*
 * Shows the shop-management entries, where each data item is itself an image resource id. convert
 * forwards to bindShopManage, which puts that id into the row's only image view, so the list must
 * hold resource ids, not indexes.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;

/**
 * @Description 店铺管理
 */

public class MShopManageAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public MShopManageAdapter() {
        super(R.layout.item_mine_shop_manage, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        bindShopManage(helper, item);
    }

    protected void bindShopManage(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.img_item_shop_manage, item);
    }
}
