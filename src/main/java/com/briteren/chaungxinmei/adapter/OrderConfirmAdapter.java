/*
 * Binds each GoodEntity on the order-confirmation screen to an item_order_confirm row.
 * bindOrderConfirm loads the list picture, sets the title, the size text, a cash or coupon price
 * chosen from the product's p_type, and the cart quantity. OrderGoodAdapter uses the same layout
 * but reads the order type instead.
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
 * @Description 订单_确认订单_商品清单
 */

public class OrderConfirmAdapter extends BaseQuickAdapter<GoodEntity, BaseViewHolder> {
    public OrderConfirmAdapter() {
        super(R.layout.item_order_confirm, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity item) {
        bindOrderConfirm(helper, item);
    }

    protected void bindOrderConfirm(BaseViewHolder helper, GoodEntity item) {
        // The Glide load runs only when a list picture URL exists; otherwise the image view is not
        // touched.
        if (!StringUtils.isEmpty(item.getP_list_pic())) {
            Glide.with(mContext).load(item.getP_list_pic())
                    .into((RoundImageView) helper.getView(R.id.img_item_good));
        }
        ((TextView) helper.getView(R.id.tv_item_good_title)).setText(item.getP_title());
        // The size text is set only when present; otherwise the view is cleared.
        if (!StringUtils.isEmpty(item.getSize_title())) {
            ((TextView) helper.getView(R.id.tv_item_good_nature)).setText(item.getSize_title());
        } else {
            ((TextView) helper.getView(R.id.tv_item_good_nature)).setText("");
        }

        TextView price_t = helper.getView(R.id.tv_item_good_price);
        TextView price_coupon = helper.getView(R.id.tv_item_good_price_coupon);
        // p_type "2" shows the unit price as cash with "¥ " and hides the coupon price. p_type "1"
        // shows the same formatted od_price as a coupon amount and hides the cash price. This
        // adapter never sets either view back to visible, and other p_type values change neither
        // view.
        if (item.getP_type().equals("2")) {
            price_t.setText("¥ " + PriceUtils.formatPrice(item.getOd_price()));
            price_coupon.setVisibility(View.GONE);
        } else if (item.getP_type().equals("1")) {
            price_coupon.setText(PriceUtils.formatPrice(item.getOd_price()));
            price_t.setVisibility(View.GONE);
        }

        ((TextView) helper.getView(R.id.tv_item_good_num)).setText(item.getCart_num());
    }
}
