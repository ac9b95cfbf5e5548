/*
 * Renders the cashier's payment-method rows from PayWayEntity; BaseQuickAdapter calls convert for
 * each row it binds. The way code picks the icon and label. Only "yue" rows show a remaining
 * balance, plus a not-enough notice and the img_item_pay_useless overlay when is_enough is not
 * "1". Every row gets a selected or unselected mark from isSelected.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.PayWayEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

public class PayWayCashierAdapter extends BaseQuickAdapter<PayWayEntity, BaseViewHolder> {

    public PayWayCashierAdapter() {
        // Starts with a null data list; rows are supplied later through the base adapter.
        super(R.layout.item_pay_way_cashier, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PayWayEntity entity) {
        convertPayWay(baseViewHolder, entity);
    }

    protected void convertPayWay(BaseViewHolder viewHolder, PayWayEntity payWay) {
        // Example: way "yue" with is_enough "0" shows the balance text, the not-enough text and
        // the overlay, while is_enough "1" hides both.
        if (payWay.getWay().equals("yue")) {
            viewHolder.setImageResource(R.id.img_item_pay, R.mipmap.pay_yue);
            viewHolder.setText(R.id.tv_item_pay, R.string.tv_pay_yue);

            viewHolder.setVisible(R.id.tv_item_pay_yue_remain, true);
            viewHolder.setText(R.id.tv_item_pay_yue_remain, "(剩余" + '\u00a5' + StringUtils.formatMoney(payWay.getYue_remain()) + ")");
            if (payWay.getIs_enough().equals("1")) {
                viewHolder.setVisible(R.id.tv_item_pay_yue_not_enough, false);

                viewHolder.getView(R.id.img_item_pay_useless).setVisibility(View.GONE);
            } else {
                viewHolder.setVisible(R.id.tv_item_pay_yue_not_enough, true);

                viewHolder.getView(R.id.img_item_pay_useless).setVisibility(View.VISIBLE);
            }
        } else {
            if (payWay.getWay().equals("zhifu")) {
                viewHolder.setImageResource(R.id.img_item_pay, R.mipmap.pay_zhifu);
                viewHolder.setText(R.id.tv_item_pay, R.string.tv_pay_zhifu);
            } else if (payWay.getWay().equals("weixin")) {
                viewHolder.setImageResource(R.id.img_item_pay, R.mipmap.pay_weixin);
                viewHolder.setText(R.id.tv_item_pay, R.string.tv_pay_weixin);
            }

            // Rows other than "yue" hide all three balance views explicitly, because a recycled
            // holder may have shown them for an earlier "yue" row.
            viewHolder.setVisible(R.id.tv_item_pay_yue_remain, false);
            viewHolder.setVisible(R.id.tv_item_pay_yue_not_enough, false);
            viewHolder.getView(R.id.img_item_pay_useless).setVisibility(View.GONE);
        }

        // The mark is reset on every bind, so recycled rows follow the current isSelected value.
        if (payWay.isSelected()) {
            viewHolder.setImageResource(R.id.img_item_pay_select, R.mipmap.sex_selected);
        } else {
            viewHolder.setImageResource(R.id.img_item_pay_select, R.mipmap.sex_unselected);
        }
    }

}
