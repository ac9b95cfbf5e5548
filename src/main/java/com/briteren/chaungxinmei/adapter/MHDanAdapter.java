/*
 * Binds discount order rows: the list picture, the title, two price texts, and a TimerDownDHMSView
 * countdown driven by the order status. Status "1" shows the countdown, sets its span from the
 * current time to getTime_deadline through TimeUtils.getTimeSpan and starts it; status "2" hides
 * it.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.custom.TimerDownDHMSView;
import com.briteren.chaungxinmei.entity.MHDanEntity;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.TimeUtils;

/**
 * 我的惠单-适配器
 */

public class MHDanAdapter extends BaseQuickAdapter<MHDanEntity, BaseViewHolder> {

    public MHDanAdapter() {
        super(R.layout.item_mine_hdan, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MHDanEntity item) {
        bindMHDanItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindMHDanItem(BaseViewHolder holder, MHDanEntity entity) {
        //商品图片
        if (!StringUtils.isEmpty(entity.getP_list_pic())) {
            // Skipped for an empty URL, leaving the view's previous picture in place.
            Glide
                    .with(mContext)
                    .load(entity.getP_list_pic())
                    .into((RoundImageView) holder.getView(R.id.img_item_good));
        }
        //商品标题
        holder.setText(R.id.tv_item_good_title, entity.getP_title());
        //商品价格[妙BP+现金]
        holder.setText(R.id.tv_item_good_price_mei, entity.getP_price_mei());
        holder.setText(R.id.tv_item_good_price_xiao, entity.getP_price_xiao());
        //倒计时
        TimerDownDHMSView cdt = holder.getView(R.id.cdt_item_good);
        // A status other than "1" or "2" leaves the countdown's visibility and timer as the
        // recycled holder left them.
        if (entity.getStatus().equals("1")) {
            cdt.setVisibility(View.VISIBLE);
            cdt.setTime(TimeUtils.getTimeSpan(TimeUtils.getNowTime(), entity.getTime_deadline()));
            // getNowTime is read on every bind of a status "1" row, so the span is recomputed from
            // the current time each time the row is bound before start is called.
            cdt.start();
        } else if (entity.getStatus().equals("2")) {
            cdt.setVisibility(View.GONE);
        }
    }
}
