/*
 * Binds each GoodEntity in the shop's product list to one item_mine_shop_good row. convert hands
 * the row to bindShopGood, which does four things: loads the list picture with Glide, sets the
 * title, picks which price views show from p_type, and labels the handle button from useful. The
 * handle frame is registered as a child click target. Taps on it therefore reach the owning screen
 * through the adapter's item-child click listener, not the item click listener.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * @Description 商品管理
 */

public class MShopGoodAdapter extends BaseQuickAdapter<GoodEntity, BaseViewHolder> {
    /**
     * Passing null as the data list starts the adapter with no rows; the owning screen supplies
     * goods later.
     */
    public MShopGoodAdapter() {
        super(R.layout.item_mine_shop_good, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity item) {
        bindShopGood(helper, item);
    }

    protected void bindShopGood(BaseViewHolder helper, GoodEntity item) {
        // Glide is called only when there is a picture URL; with none, the image view is left as
        // it is.
        if (!StringUtils.isEmpty(item.getP_list_pic())) {
            Glide.with(mContext).load(item.getP_list_pic())
                    .into((RoundImageView) helper.getView(R.id.img_item_good));
        }

        TextView title = helper.getView(R.id.tv_item_good_title);
        title.setText(item.getP_title());
        //t/美/消/券
        FrameLayout layout = helper.getView(R.id.fl_item_good_price_torm);
        TextView tv_t = helper.getView(R.id.tv_item_good_price_t);
        TextView tv_m = helper.getView(R.id.tv_item_good_price_mei);
        TextView tv_x = helper.getView(R.id.tv_item_good_price_xiao);
        TextView tv_coupon = helper.getView(R.id.tv_item_good_price_coupon);
        // Type "1" hides the price frame and the consume text and shows only the coupon score from
        // p_ticket_score.
        if (item.getP_type().equals("1")) {
            layout.setVisibility(View.INVISIBLE);
            tv_x.setVisibility(View.INVISIBLE);
            tv_coupon.setVisibility(View.VISIBLE);
            tv_coupon.setText(item.getP_ticket_score());
        } else if (item.getP_type().equals("2")) {
            // Type "2" shows the frame with the t score and the consume score, and hides the m
            // score and the coupon text.
            layout.setVisibility(View.VISIBLE);
            tv_t.setVisibility(View.VISIBLE);
            tv_t.setText(item.getP_t_score());
            tv_m.setVisibility(View.GONE);
            tv_x.setVisibility(View.VISIBLE);
            tv_x.setText(item.getP_consume_score());
            tv_coupon.setVisibility(View.GONE);
        } else if (item.getP_type().equals("3") || item.getP_type().equals("4")) {
            // Types "3" and "4" share one layout: the m score plus the consume score, with the t
            // score and the coupon hidden. A p_type matching none of the branches changes no price
            // view.
            layout.setVisibility(View.VISIBLE);
            tv_t.setVisibility(View.GONE);
            tv_m.setVisibility(View.VISIBLE);
            tv_m.setText(item.getP_m_score());
            tv_x.setVisibility(View.VISIBLE);
            tv_x.setText(item.getP_consume_score());
            tv_coupon.setVisibility(View.GONE);
        }

        //上/下架
        helper.addOnClickListener(R.id.fl_item_good_handle);
        // The button names the action a tap would take. useful "1" gets the pull-off text, and
        // every other value gets the put-on text.
        if (item.getUseful().equals("1")) {
            //1 上架
            helper.setText(R.id.tv_item_good_handle, R.string.tv_good_pull_off);
        } else {
            //下架
            helper.setText(R.id.tv_item_good_handle, R.string.tv_good_put_on);
        }
    }
}
