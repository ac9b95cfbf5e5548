/*
 * Binds goods tiles for the home section: the picture through Glide when its URL is non-empty, the
 * title, the ticket score formatted by PriceUtils as the price, and the sold count only when
 * show_sale equals "1". Unlike HomeGoodAdapter, it has no branch on product type and no currency
 * prefix.
 */
package com.briteren.chaungxinmei.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.PriceUtils;

/**
 * 首页趣享商-适配器
 */

public class HomeYiyeGoodAdapter extends BaseQuickAdapter<GoodEntity, BaseViewHolder> {

    public HomeYiyeGoodAdapter() {
        super(R.layout.item_home_yiye_good, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity item) {
        bindHomeYiyeGoodItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindHomeYiyeGoodItem(BaseViewHolder holder, GoodEntity entity) {
        //商品图片
        if (!StringUtils.isEmpty(entity.getP_list_pic())) {
            Glide
                    .with(mContext)
                    .load(entity.getP_list_pic())
                    .into((ImageView) holder.getView(R.id.img_item_good));
        }
        //商品标题
        holder.setText(R.id.tv_item_good_title, entity.getP_title());
        //商品价格
        holder.setText(R.id.tv_item_good_price, PriceUtils.formatPrice(entity.getP_ticket_score()));
        //商品销量
        if (entity.getShow_sale().equals("1")) {
            // Visibility is set on both paths, so a recycled row hides a sales count the new item
            // does not show.
            holder.setVisible(R.id.tv_item_good_sales, true);
            holder.setText(R.id.tv_item_good_sales, entity.getP_sold_num());
        } else {
            holder.setVisible(R.id.tv_item_good_sales, false);
        }
    }
}
