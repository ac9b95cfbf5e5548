/*
 * Draws the grid-style "mine" management tiles from MineManageEntity. Each tile gets a background
 * resource from getBg_color, a label from the string id getResId, one of three image slots filled
 * from getAvatar, and a number. The label id also decides which image slot is used and whether the
 * number is price-formatted. getResId therefore acts as both the text and the tile's kind.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.MineManageEntity;
import com.briteren.chaungxinmei.utils.PriceUtils;

public class MineManageAdapter extends BaseQuickAdapter<MineManageEntity, BaseViewHolder> {
    public MineManageAdapter() {
        super(R.layout.item_mine_manage, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MineManageEntity item) {
        bindMineManage(helper, item);
    }

    protected void bindMineManage(BaseViewHolder helper, MineManageEntity item) {
        // setBackgroundRes takes a resource id, so getBg_color must return a drawable or color
        // resource id rather than a raw color value.
        helper.setBackgroundRes(R.id.fl_item_mine_manage, item.getBg_color());
        helper.setText(R.id.tv_item_mine_manage, item.getResId());
        // Exactly one of img_item_mine64, img_item_mine33 and img_item_mine_manage is made visible
        // per tile: the group tile uses mine64, the coupon and score tiles use mine33, and every
        // other tile uses img_item_mine_manage. The icon is set as the view's background, not its
        // image source. BaseViewHolder.setVisible(false) makes a view INVISIBLE, so hidden slots
        // still take up space.
        if (item.getResId() == R.string.tv_mine_group) {
            helper.setVisible(R.id.img_item_mine64, true);
            helper.setBackgroundRes(R.id.img_item_mine64, item.getAvatar());
            helper.setVisible(R.id.img_item_mine_manage, false);
            helper.setVisible(R.id.img_item_mine33, false);
        } else if ((item.getResId() == R.string.tv_mine_coupon) || (item.getResId() == R.string.tv_mine_score)) {
            helper.setVisible(R.id.img_item_mine33, true);
            helper.setBackgroundRes(R.id.img_item_mine33, item.getAvatar());
            helper.setVisible(R.id.img_item_mine_manage, false);
            helper.setVisible(R.id.img_item_mine64, false);
        } else {
            helper.setVisible(R.id.img_item_mine_manage, true);
            helper.setBackgroundRes(R.id.img_item_mine_manage, item.getAvatar());
            helper.setVisible(R.id.img_item_mine33, false);
            helper.setVisible(R.id.img_item_mine64, false);
        }

        // Only the coupon row passes its number through PriceUtils.formatPrice; other rows show getNum as is.
        if (item.getResId() == R.string.tv_mine_coupon) {
            helper.setText(R.id.tv_item_mine_num, PriceUtils.formatPrice(item.getNum()));
        } else {
            helper.setText(R.id.tv_item_mine_num, item.getNum());
        }
    }
}
