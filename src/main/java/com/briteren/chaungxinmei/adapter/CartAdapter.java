/*
 * Binds a sectioned shopping-cart list in which CartHeaderEntity serves as a shop header
 * (convertHead) and, through its t field, as the wrapper for one GoodEntity row (convert). Headers
 * show a selection icon and a title; goods show image, title, spec, price, quantity and a
 * selection icon. Sections and goods are styled by string flags, where "1" means normal. Both
 * kinds register child views for clicks, so select, clear, quantity, open and delete taps all
 * reach the host through the adapter's item-child click listener.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.CartHeaderEntity;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.PriceUtils;

import java.util.List;

public class CartAdapter extends BaseSectionQuickAdapter<CartHeaderEntity,BaseViewHolder> {
    @Override
    protected void convertHead(BaseViewHolder helper, CartHeaderEntity item) {
        bindCartHeader(helper, item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CartHeaderEntity entity) {
        bindCartGoodItem(helper, entity);
    }

    /**
     * The caller supplies both layouts: layoutResId is used for goods rows and sectionHeadResId
     * for headers.
     */
    public CartAdapter(int layoutResId, int sectionHeadResId, List<CartHeaderEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    protected void bindCartHeader(BaseViewHolder holder,CartHeaderEntity entity){
        if (entity.isSelected()){
            holder.setImageResource(R.id.img_header_select,R.mipmap.sex_selected);
        }else{
            holder.setImageResource(R.id.img_header_select,R.mipmap.sex_unselected);
        }
        // The select icon is registered on every bind, even when the branch below hides it; a GONE
        // view receives no taps.
        holder.addOnClickListener(R.id.img_header_select);
        holder.setText(R.id.tv_header_title,entity.header);
        // Only is_shop "1" gives a dark title, a visible select icon and blank clear text. Any
        // other value gives a grey title, the clear label, a registered clear action and a hidden
        // select icon.
        if (entity.getIs_shop().equals("1")){
            holder.setTextColor(R.id.tv_header_title,mContext.getResources().getColor(R.color.gray33));
            holder.getView(R.id.img_header_select).setVisibility(View.VISIBLE);
            // The text is reset to empty so that a recycled header which earlier showed the clear
            // label does not keep it.
            holder.setText(R.id.tv_header_clear,"");
        }else{
            holder.setTextColor(R.id.tv_header_title,mContext.getResources().getColor(R.color.gray66));
            holder.setText(R.id.tv_header_clear,R.string.tv_cart_useless_clear);
            holder.addOnClickListener(R.id.tv_header_clear);
            holder.getView(R.id.img_header_select).setVisibility(View.GONE);
        }
    }

    protected void bindCartGoodItem(BaseViewHolder holder,CartHeaderEntity entity){
        // Goods rows read the GoodEntity held in the section wrapper's t field.
        GoodEntity t = entity.t;
        // A useful value of "1" shows the quantity controls and the select icon and hides
        // img_item_collect_use; any other value reverses all three. Each branch sets every one of
        // these views, which keeps recycled rows consistent.
        if (t.getUseful().equals("1")){
            holder.setVisible(R.id.img_item_collect_use,false);
            holder.setVisible(R.id.ll_item_good_num,true);
            holder.getView(R.id.img_item_collect).setVisibility(View.VISIBLE);
        }else{
            holder.setVisible(R.id.img_item_collect_use,true);
            holder.setVisible(R.id.ll_item_good_num,false);
            holder.getView(R.id.img_item_collect).setVisibility(View.GONE);
        }
        // The image is requested only when the picture string is non-empty.
        if (!StringUtils.isEmpty(t.getP_list_pic())){
            Glide.with(mContext).load(t.getP_list_pic()).into((RoundImageView)holder.getView(R.id.img_item_good));
        }
        ((TextView)holder.getView(R.id.tv_item_good_title)).setText(t.getP_title());
        ((TextView)holder.getView(R.id.tv_item_good_spec)).setText(t.getSize_title());
        holder.setText(R.id.tv_item_good_price, PriceUtils.formatPrice(t.getP_t_score()));
        holder.setText(R.id.tv_item_good_num,t.getCart_num());
        // Minus and plus are only registered for clicks here. The number shown is whatever
        // getCart_num holds at bind time.
        holder.addOnClickListener(R.id.tv_item_good_minus);
        holder.addOnClickListener(R.id.tv_item_good_plus);
        ImageView view = (ImageView) holder.getView(R.id.img_item_collect);
        holder.addOnClickListener(R.id.img_item_collect);
        if (t.isSelected()){
            view.setImageResource(R.mipmap.sex_selected);
        }else{
            view.setImageResource(R.mipmap.sex_unselected);
        }
        // The whole row and the delete frame are also click targets; the host tells them apart by
        // view id.
        holder.addOnClickListener(R.id.rl_item_good);
        holder.addOnClickListener(R.id.fl_item_good_delete);
    }
}
