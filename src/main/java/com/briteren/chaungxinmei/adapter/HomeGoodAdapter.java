/*
 * Binds home goods tiles: the list picture through Glide, the title, a price whose view and source
 * field depend on p_type, and a sold count shown only when show_sale is "1". Type "2" shows the t
 * score after a yen sign and hides the coupon view; type "1" does the reverse, using the ticket
 * score in the coupon view.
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
 * 首页商品-适配器
 */

public class HomeGoodAdapter extends BaseQuickAdapter<GoodEntity, BaseViewHolder> {

    public HomeGoodAdapter() {
        super(R.layout.item_home_good, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity item) {
        bindHomeGoodItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindHomeGoodItem(BaseViewHolder holder, GoodEntity entity) {
        //商品图片
        if (!StringUtils.isEmpty(entity.getP_list_pic())) {
            // Only a non-empty picture URL starts a load; with an empty one the image view keeps
            // whatever it already shows.
            Glide
                    .with(mContext)
                    .load(entity.getP_list_pic())
                    .into((ImageView) holder.getView(R.id.img_item_good));
        }
        //商品标题
        holder.setText(R.id.tv_item_good_title, entity.getP_title());
        //商品价格
        if (entity.getP_type().equals("2")) {
            //趣享商
            holder.setVisible(R.id.tv_item_good_price, true);
            // If formatPrice renders the score as "12.50", for example, the text becomes "¥
            // 12.50", with a space after the sign.
            holder.setText(R.id.tv_item_good_price, "¥ " + PriceUtils.formatPrice(entity.getP_t_score()));
            holder.setVisible(R.id.tv_item_good_price_coupon, false);
        } else if (entity.getP_type().equals("1")) {
            //优惠劵
            holder.setVisible(R.id.tv_item_good_price, false);
            holder.setVisible(R.id.tv_item_good_price_coupon, true);
            holder.setText(R.id.tv_item_good_price_coupon, PriceUtils.formatPrice(entity.getP_ticket_score()));
        }
        //商品销量
        if (entity.getShow_sale().equals("1")) {
            // Visibility is set on both paths, so a recycled row never keeps a sales count that
            // the new item hides.
            holder.setVisible(R.id.tv_item_good_sales, true);
            holder.setText(R.id.tv_item_good_sales, entity.getP_sold_num());
        } else {
            holder.setVisible(R.id.tv_item_good_sales, false);
        }
    }
}
