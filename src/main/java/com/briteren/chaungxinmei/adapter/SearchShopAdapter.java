/*
 * Binds ShopEntity rows for shop search results: a checkbox in delete mode, the shop image, the
 * title, a read-only star rating and the summary. In delete mode the checkbox is registered as a
 * child click target, so taps on it reach the base adapter's child-click listener.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.custom.StarBar;
import com.briteren.chaungxinmei.entity.ShopEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

public class SearchShopAdapter extends BaseQuickAdapter<ShopEntity, BaseViewHolder> {

    public SearchShopAdapter() {
        // Starts with a null data list; results are supplied later through the base adapter.
        super(R.layout.item_search_shop, null);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ShopEntity shop) {
        convertShop(viewHolder, shop);
    }

    protected void convertShop(BaseViewHolder viewHolder, ShopEntity shop) {
        ImageView deleteImg = (ImageView) viewHolder.getView(R.id.img_item_shop_select);

        // In delete mode the checkbox is visible, clickable and mirrors isSelected; otherwise it
        // is hidden.
        if (shop.isDelete()) {
            deleteImg.setVisibility(View.VISIBLE);

            viewHolder.addOnClickListener(R.id.img_item_shop_select);
            if (shop.isSelected()) {
                deleteImg.setImageResource(R.mipmap.sex_selected);
            } else {
                deleteImg.setImageResource(R.mipmap.sex_unselected);
            }
        } else {
            deleteImg.setVisibility(View.GONE);
        }

        // When the shop image is empty, any image from a recycled row is cleared.
        if (!StringUtils.isEmpty(shop.getShop_img()))
            Glide.with(mContext).load(shop.getShop_img()).into((RoundImageView) viewHolder.getView(R.id.img_item_shop));
        else
            Glide.with(mContext).load((String) null).into((RoundImageView) viewHolder.getView(R.id.img_item_shop));

        viewHolder.setText(R.id.tv_item_shop_name, shop.getShop_title());

        // The star bar is made non-touchable on every bind. Float.valueOf parses shop_score, so
        // "4.5" gives 4.5f, while a null or non-numeric score throws.
        StarBar starBar = (StarBar) viewHolder.getView(R.id.sb_item_shop_evaluate);
        starBar.setIsTouch(false);
        starBar.setIntegerMark(false);
        starBar.setStarMark(Float.valueOf(shop.getShop_score()));

        viewHolder.setText(R.id.tv_item_shop_describe, shop.getShop_summary());
    }

}
