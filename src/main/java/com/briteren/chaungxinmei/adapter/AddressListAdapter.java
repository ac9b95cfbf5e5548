/*
 * Binds each AddressEntity to one row of a receipt-address list, showing consignee, mobile and one
 * address line. The address line joins a prefix string with province, city, district and street.
 * The default-address control gets a selected or unselected icon. The default, edit and delete
 * views are registered as child-click targets, so the host's item-child click listener can tell
 * which action was tapped.
 */
package com.briteren.chaungxinmei.adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.AddressEntity;

public class AddressListAdapter extends BaseQuickAdapter<AddressEntity,BaseViewHolder> {
    public AddressListAdapter() {
        super(R.layout.item_receipt_address,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressEntity entity) {
        bindAddressItem(helper, entity);
    }

    protected void bindAddressItem(BaseViewHolder holder,AddressEntity entity){
        holder.setText(R.id.tv_item_address_name,entity.getConsignee());
        holder.setText(R.id.tv_item_address_phone,entity.getMobile());
        // The parts are joined with no separators, so an empty part simply drops out of the line.
        holder.setText(R.id.tv_item_address,mContext.getResources().getString(R.string.tv_receipt_address)+entity.getProvince()+entity.getCity()+entity.getDistrict()+entity.getAddress());
        TextView view = holder.getView(R.id.tv_item_address_default_set);
        // Only the exact string "1" marks the default address; any other value shows the
        // unselected icon.
        if (entity.getAddress_default().equals("1")){
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.sex_selected);
            // setCompoundDrawables draws nothing unless the drawable has bounds. The minimum width
            // is used for both sides, which gives a square icon.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumWidth());
            view.setCompoundDrawables(drawable,null,null,null);
        }else{
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.sex_unselected);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumWidth());
            view.setCompoundDrawables(drawable,null,null,null);
        }
        holder.addOnClickListener(R.id.tv_item_address_default_set);
        holder.addOnClickListener(R.id.tv_item_address_edit);
        holder.addOnClickListener(R.id.tv_item_address_delete);
    }
}
