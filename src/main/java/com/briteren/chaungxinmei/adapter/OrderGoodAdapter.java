/*
 * Binds the goods inside one order card, reusing the item_order_confirm layout. It reads p_img for
 * the picture and od_num for the quantity, and sets size_title without an empty check. The price
 * view comes from each good's order_type, which OrderAdapter copies from the order before calling
 * setNewData.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.PriceUtils;

/**
 * @Description 商品列表
 */

public class OrderGoodAdapter extends BaseQuickAdapter<GoodEntity, BaseViewHolder> {
    public OrderGoodAdapter() {
        super(R.layout.item_order_confirm, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity item) {
        bindOrderGood(helper, item);
    }

    /**
     * od_num is joined to "" before setText, so a number is shown as text rather than looked up as
     * a string resource id.
     */
    protected void bindOrderGood(BaseViewHolder helper, GoodEntity item) {
        if (!StringUtils.isEmpty(item.getP_img())) {
            Glide.with(mContext).load(item.getP_img())
                    .into((RoundImageView) helper.getView(R.id.img_item_good));
        }

        ((TextView) helper.getView(R.id.tv_item_good_title)).setText(item.getP_title());
        ((TextView) helper.getView(R.id.tv_item_good_nature)).setText(item.getSize_title());

        TextView price_t = helper.getView(R.id.tv_item_good_price);
        TextView price_coupon = helper.getView(R.id.tv_item_good_price_coupon);
        // Order type 2 shows a "¥ " cash price and hides the coupon price. Type 1 hides the cash
        // price and shows a coupon amount. Both format the same od_price.
        if (item.getOrder_type() == 2) {
            price_t.setText("¥ " + PriceUtils.formatPrice(item.getOd_price()));
            price_coupon.setVisibility(View.GONE);
        } else if (item.getOrder_type() == 1) {
            price_t.setVisibility(View.GONE);
            price_coupon.setText(PriceUtils.formatPrice(item.getOd_price()));
        }
        ((TextView) helper.getView(R.id.tv_item_good_num)).setText("" + item.getOd_num());
    }
}
