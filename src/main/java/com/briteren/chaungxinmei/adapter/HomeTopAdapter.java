/*
 * Binds home ranking items. Each GoodEntity shows its list picture through Glide and a rank badge
 * chosen from its stored position.
 */
package com.briteren.chaungxinmei.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * 首页排行-适配器
 */

public class HomeTopAdapter extends BaseQuickAdapter<GoodEntity, BaseViewHolder> {

    public HomeTopAdapter() {
        super(R.layout.item_home_top, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity item) {
        bindHomeTopItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindHomeTopItem(BaseViewHolder holder, GoodEntity entity) {
        //商品图片
        if (!StringUtils.isEmpty(entity.getP_list_pic())) {
            // Skipped when the URL is empty, so the image view keeps its current content.
            Glide.with(mContext)
                    .load(entity.getP_list_pic())
                    .into((ImageView) holder.getView(R.id.img_item_home_top_good));
        }
        //排行图标
        if (entity.getPosition() == 0) {
            // Position 0 gets home_top1 and position 1 gets home_top2; the badge reads the
            // entity's position field, not the adapter position, and no other position sets a
            // badge.
            holder.setImageResource(R.id.img_item_home_top, R.mipmap.home_top1);
        } else if (entity.getPosition() == 1) {
            holder.setImageResource(R.id.img_item_home_top, R.mipmap.home_top2);
        }
    }
}
