/*
 * Lists the payment options, each PayWayEntity giving a way key and a selected flag. bindPayWay
 * maps the key to an icon and a label and shows a tick on the selected entry. Selection is read
 * from the entities at bind time, so a change shows only after the rows are rebound.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.PayWayEntity;

/**
 * @Description 支付方式
 */

public class PayWayAdapter extends BaseQuickAdapter<PayWayEntity, BaseViewHolder> {

    public PayWayAdapter() {
        super(R.layout.item_pay_way, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayWayEntity item) {
        bindPayWay(helper, item);
    }

    protected void bindPayWay(BaseViewHolder helper, PayWayEntity item) {
        // Only "yue", "zhifu" and "weixin" are recognised. Any other key leaves the icon and label
        // as the recycled row last had them.
        if (item.getWay().equals("yue")) {
            helper.setImageResource(R.id.img_item_pay, R.mipmap.pay_yue);
            helper.setText(R.id.tv_item_pay, R.string.tv_pay_yue);
        } else if (item.getWay().equals("zhifu")) {
            helper.setImageResource(R.id.img_item_pay, R.mipmap.pay_zhifu);
            helper.setText(R.id.tv_item_pay, R.string.tv_pay_zhifu);
        } else if (item.getWay().equals("weixin")) {
            helper.setImageResource(R.id.img_item_pay, R.mipmap.pay_weixin);
            helper.setText(R.id.tv_item_pay, R.string.tv_pay_weixin);
        }

        // The tick is hidden with INVISIBLE, so its space stays reserved and rows keep the same
        // width whether or not they are selected.
        if (item.isSelected()) {
            helper.setVisible(R.id.img_item_pay_select, true);
        } else {
            helper.setVisible(R.id.img_item_pay_select, false);
        }
    }
}
