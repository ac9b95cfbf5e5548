/*
 * Shows grabbed red-packet records, filling each row with the portrait, nickname, money-formatted
 * amount and creation time from RPGrabEntity. When rp_status is "2", a best-marker layout is shown
 * for the entry whose is_max is 1 and hidden for the others.
 */
package com.briteren.chaungxinmei.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.RPGrabEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

public class RPGrabAdapter extends BaseQuickAdapter<RPGrabEntity, BaseViewHolder> {

    public RPGrabAdapter() {
        // Starts with a null data list; entries are supplied later through the base adapter.
        super(R.layout.item_red_packet_grab, null);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, RPGrabEntity redPacket) {
        convertRedPacket(viewHolder, redPacket);
    }

    protected void convertRedPacket(BaseViewHolder viewHolder, RPGrabEntity redPacket) {
        // When headimg is empty, any Glide request on the recycled portrait is cleared before the
        // default image is set, so a late load cannot overwrite it.
        if (!StringUtils.isEmpty(redPacket.getHeadimg())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide.with(mContext).load(redPacket.getHeadimg()).apply(options).into(((RoundImageView) viewHolder.getView(R.id.img_item_rp_portrait)));
        } else {
            RoundImageView portrait = viewHolder.getView(R.id.img_item_rp_portrait);
            Glide.with(mContext).clear(portrait);
            portrait.setImageResource(R.mipmap.default_portrait);
        }
        viewHolder.setText(R.id.tv_item_rp_nickname, redPacket.getNickname());
        // rd_amount is shown through StringUtils.formatMoney rather than as raw text.
        viewHolder.setText(R.id.tv_item_rp_money, StringUtils.formatMoney(redPacket.getRd_amount()));
        viewHolder.setText(R.id.tv_item_rp_time, redPacket.getRd_gmt_create());

        // The marker is updated only when rp_status is "2"; for other statuses it is left as set
        // by the layout or an earlier bind.
        if (redPacket.getRp_status().equals("2")) {
            if (redPacket.getIs_max() == 1) {
                viewHolder.setVisible(R.id.ll_item_rp_best, true);
            } else {
                viewHolder.setVisible(R.id.ll_item_rp_best, false);
            }
        }
    }

}
