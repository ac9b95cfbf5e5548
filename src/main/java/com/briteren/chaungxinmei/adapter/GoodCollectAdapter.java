/*
 * Binds collected goods rows: it greys out rows whose co_useful is not "1", loads the list picture
 * with Glide, picks which price views show by p_type, and in delete mode shows a selection marker.
 * Delete mode and selection are read from isDelete and isSelected on each entity, so the hosting
 * screen changes those flags and refreshes to update the rows. Taps on the marker and on the
 * delete area reach the adapter's child-click listener through the ids registered here.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.GoodCollectEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * 商品列表-适配器
 * <p>
 * 注意：删除按钮，处于删除状态时才显示
 */

public class GoodCollectAdapter extends BaseQuickAdapter<GoodCollectEntity, BaseViewHolder> {

    public GoodCollectAdapter() {
        super(R.layout.item_good_collect, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodCollectEntity item) {
        bindGoodCollectItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindGoodCollectItem(BaseViewHolder holder, GoodCollectEntity entity) {
        //商品状态
        if (entity.getCo_useful().equals("1")) {
            // co_useful "1" keeps the selector background and hides img_item_collect_use; any
            // other value, including an empty string, gives the grayF0 background and shows that
            // marker.
            holder.getView(R.id.ll_item_good).setBackgroundResource(R.drawable.selector_item);
            holder.setVisible(R.id.img_item_collect_use, false);
        } else {
            holder.getView(R.id.ll_item_good).setBackgroundResource(R.color.grayF0);
            holder.setVisible(R.id.img_item_collect_use, true);
        }

        //商品图片
        if (!StringUtils.isEmpty(entity.getP_list_pic())) {
            // With an empty picture URL the view is cleared instead, so a recycled row does not
            // keep the previous item's picture.
            Glide
                    .with(mContext)
                    .load(entity.getP_list_pic())
                    .into((RoundImageView) holder.getView(R.id.img_item_good));
        } else {
            Glide
                    .with(mContext)
                    .load((String) null)
                    .into((RoundImageView) holder.getView(R.id.img_item_good));
        }
        //商品名称
        TextView title = holder.getView(R.id.tv_item_good_title);
        title.setText(entity.getP_title());
        //商品价格[妙点或优惠券、销量]
        FrameLayout ft_price = holder.getView(R.id.fl_item_good_price_torm);
        TextView price_t = holder.getView(R.id.tv_item_good_price_t);
        TextView price_mei = holder.getView(R.id.tv_item_good_price_mei);
        TextView price_vip = holder.getView(R.id.tv_item_good_price_xiao);
        TextView price_coupon = holder.getView(R.id.tv_item_good_price_coupon);
        // Types "1", "2" and "3" or "4" each set the visibility of the price views they use; a
        // type outside these leaves those views as the recycled holder last had them.
        if (entity.getP_type().equals("1")) {
            //优惠券商品
            ft_price.setVisibility(View.INVISIBLE);
            // The coupon branch makes the price frame and price_vip INVISIBLE, which hides them
            // but keeps their layout space, while the other branches use GONE for the views they
            // drop; price_t and price_mei are not changed here.
            price_vip.setVisibility(View.INVISIBLE);
            price_coupon.setVisibility(View.VISIBLE);
            price_coupon.setText(entity.getP_price_coupon());
        } else if (entity.getP_type().equals("2")) {
            //妙点商品
            ft_price.setVisibility(View.VISIBLE);
            price_t.setVisibility(View.VISIBLE);
            price_t.setText(entity.getP_price_t());
            price_mei.setVisibility(View.GONE);
            price_vip.setVisibility(View.VISIBLE);
            price_vip.setText(entity.getP_price_xiao());
            price_coupon.setVisibility(View.GONE);
        } else if (entity.getP_type().equals("3") || entity.getP_type().equals("4")) {
            //精选&积分商品
            ft_price.setVisibility(View.VISIBLE);
            price_t.setVisibility(View.GONE);
            price_mei.setVisibility(View.VISIBLE);
            price_mei.setText(entity.getP_price_mei());
            price_vip.setVisibility(View.VISIBLE);
            price_vip.setText(entity.getP_price_xiao());
            price_coupon.setVisibility(View.GONE);
        }

        //商品销量
        holder.setText(R.id.tv_item_good_sales, entity.getP_sales());
        //删除按钮-选择
        ImageView img_delete = holder.getView(R.id.img_item_collect);
        // img_item_collect is registered as a tap target only in delete mode, and its icon follows
        // isSelected (sex_selected or sex_unselected); fl_item_good_delete, below, is registered
        // on every row whatever the mode.
        if (entity.isDelete()) {
            img_delete.setVisibility(View.VISIBLE);
            holder.addOnClickListener(R.id.img_item_collect);
            if (entity.isSelected()) {
                img_delete.setImageResource(R.mipmap.sex_selected);
            } else {
                img_delete.setImageResource(R.mipmap.sex_unselected);
            }
        } else {
            img_delete.setVisibility(View.GONE);
        }
        //删除
        holder.addOnClickListener(R.id.fl_item_good_delete);
    }
}
