/*
 * Binds each GoodEntity of an order to an item_evaluate_good row with image, title, spec, price,
 * quantity and an evaluate button. order_type chooses the price view: 2 shows a price with a yuan
 * prefix and hides the coupon view, while 1 hides the price view and puts the number in the coupon
 * view. The button label depends on is_comment. The button is registered as a child-click target,
 * so its taps reach the host's item-child click listener.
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

public class EvaluateGoodAdapter extends BaseQuickAdapter<GoodEntity,BaseViewHolder> {
    public EvaluateGoodAdapter() {
        super(R.layout.item_evaluate_good,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity entity) {
        bindGoodItem(helper, entity);
    }

    protected void bindGoodItem(BaseViewHolder holder, GoodEntity entity){
        if (!StringUtils.isEmpty(entity.getP_img())){
            Glide.with(mContext).load(entity.getP_img()).into((RoundImageView)holder.getView(R.id.img_item_good));
        }
        ((TextView)holder.getView(R.id.tv_item_good_title)).setText(entity.getP_title());
        ((TextView)holder.getView(R.id.tv_item_good_nature)).setText(entity.getSize_title());
        TextView price = (TextView) holder.getView(R.id.tv_item_good_price);
        TextView coupon = (TextView) holder.getView(R.id.tv_item_good_price_coupon);
        if (entity.getOrder_type() == 2){
            // Adding the price to "" turns it into text before formatting; for example 12.5 is
            // passed as "12.5".
            price.setText("¥ "+ StringUtils.formatNumber(""+entity.getOd_price()));
            coupon.setVisibility(View.GONE);
        }else if (entity.getOrder_type() == 1){
            price.setVisibility(View.GONE);
            coupon.setText(StringUtils.formatNumber(""+entity.getOd_price()));
        }
        ((TextView)holder.getView(R.id.tv_item_good_num)).setText(""+entity.getOd_num());
        // An is_comment of 0 shows the evaluate label; any other value shows the already-evaluated
        // label.
        if (entity.getIs_comment() == 0){
            holder.setText(R.id.btn_item_evaluate,R.string.btn_order_evaluate);
        }else{
            holder.setText(R.id.btn_item_evaluate,R.string.btn_order_evaluated);
        }
        holder.addOnClickListener(R.id.btn_item_evaluate);
    }
}
