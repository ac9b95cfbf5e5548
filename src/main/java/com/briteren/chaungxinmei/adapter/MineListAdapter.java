/*
 * Draws the plain "mine" menu list: each MineManageEntity gives an icon resource id via getAvatar
 * and a label string resource id via getResId. bindMineList puts the two into the row's image and
 * text views.
 */
package com.briteren.chaungxinmei.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.MineManageEntity;

public class MineListAdapter extends BaseQuickAdapter<MineManageEntity, BaseViewHolder> {

    public MineListAdapter() {
        super(R.layout.item_mine_list, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MineManageEntity item) {
        bindMineList(helper, item);
    }

    protected void bindMineList(BaseViewHolder helper, MineManageEntity item) {
        helper.setImageResource(R.id.img_item_mine_list, item.getAvatar());

        TextView textView = helper.getView(R.id.tv_item_mine_list);
        // TextView.setText(int) looks up a string resource. getResId must therefore be a valid
        // string id, or Resources.NotFoundException is thrown.
        textView.setText(item.getResId());
    }
}
