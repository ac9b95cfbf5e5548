/*
 * Binds each image URL string to an item_evaluate_image cell and loads it with Glide;
 * EvaluateListAdapter uses it for the grid of review pictures.
 */
package com.briteren.chaungxinmei.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.StringUtils;

public class EvaluateImgAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public EvaluateImgAdapter() {
        super(R.layout.item_evaluate_image,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindImage(helper, item);
    }

    protected void bindImage(BaseViewHolder holder,String url){
        // Loading is skipped for an empty string. Taps on a cell go to whatever item click
        // listener the owner sets on this adapter.
        if (!StringUtils.isEmpty(url)){
            ImageView imageView = (ImageView) holder.getView(R.id.img_item_evaluate);
            Glide.with(mContext).load(url).into(imageView);
        }
    }
}
