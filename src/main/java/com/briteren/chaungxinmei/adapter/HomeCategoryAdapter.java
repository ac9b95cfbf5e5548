/*
 * Binds home category tiles from HomeOutEntity. Each tile shows a remote icon through Glide when
 * getOuter_img is non-empty, and otherwise a local drawable whose resource id comes from
 * getAvator. The outer title goes below the icon.
 */
package com.briteren.chaungxinmei.adapter;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.HomeOutEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * 首页分类-适配器
 */

public class HomeCategoryAdapter extends BaseQuickAdapter<HomeOutEntity, BaseViewHolder> {

    public HomeCategoryAdapter() {
        super(R.layout.item_home_category, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeOutEntity item) {
        bindHomeCategoryItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindHomeCategoryItem(BaseViewHolder holder, HomeOutEntity entity) {
        //分类图标
        if (!StringUtils.isEmpty(entity.getOuter_img())) {
            // default_good is shown while the icon loads and again if the load fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_good)
                    .error(R.mipmap.default_good);
            Glide
                    .with(mContext)
                    .load(entity.getOuter_img())
                    .apply(options)
                    .into((RoundImageView) holder.getView(R.id.img_item_home_category));
        } else {
            // The fallback passes getAvator to setImageResource, so entities without an image URL
            // must carry a drawable resource id for the tile to show an icon.
            holder.setImageResource(R.id.img_item_home_category, entity.getAvator());
        }
        //分类标题
        TextView category_title = holder.getView(R.id.tv_item_home_category);
        category_title.setText(entity.getOuter_title());
    }
}
