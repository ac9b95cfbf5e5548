/*
 * Binds horizontal ranking rows whose look depends on the entity's stored position and total
 * count: a header divider on the first row, a background cycling through four colors, and a footer
 * divider on the last row. It also shows the list picture, the title and the t score as a yen
 * price.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.PriceUtils;

/**
 * 首页排行-适配器
 */

public class HomeTopHorAdapter extends BaseQuickAdapter<GoodEntity, BaseViewHolder> {

    public HomeTopHorAdapter() {
        super(R.layout.item_home_top_hor, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodEntity item) {
        bindHomeTopHorItem(helper, item);
    }

    /**
     * 绑定Item数据
     */
    protected void bindHomeTopHorItem(BaseViewHolder holder, GoodEntity entity) {
        //头部分隔线
        if (entity.getPosition() == 0) {
            // Both branches set visibility, so recycled holders show the header divider only on
            // position 0.
            holder.getView(R.id.img_item_divide_header).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.img_item_divide_header).setVisibility(View.GONE);
        }
        //背景循环显示
        if (entity.getPosition() % 4 == 0) {
            // position % 4 picks the color: positions 0, 4 and 8 use home_top_color1, and position
            // 6 gives 6 % 4 = 2, so home_top_color3.
            holder.setBackgroundRes(R.id.ll_item_good, R.color.home_top_color1);
        } else if (entity.getPosition() % 4 == 1) {
            holder.setBackgroundRes(R.id.ll_item_good, R.color.home_top_color2);
        } else if (entity.getPosition() % 4 == 2) {
            holder.setBackgroundRes(R.id.ll_item_good, R.color.home_top_color3);
        } else if (entity.getPosition() % 4 == 3) {
            holder.setBackgroundRes(R.id.ll_item_good, R.color.home_top_color4);
        }
        //商品图片
        if (!StringUtils.isEmpty(entity.getP_list_pic())) {
            Glide.with(mContext)
                    .load(entity.getP_list_pic())
                    .into((ImageView) holder.getView(R.id.img_item_good));
        }
        //商品名称
        holder.setText(R.id.tv_item_good_title, entity.getP_title());
        //商品妙点
        holder.setText(R.id.tv_item_good_price, "¥ " + PriceUtils.formatPrice(entity.getP_t_score()));
        //底部分隔线
        if (entity.getPosition() == entity.getTotalNum() - 1) {
            // The last row is the one whose position equals getTotalNum() - 1: with a total of 5,
            // only position 4 shows the footer, and with a total of 0 no row does.
            holder.getView(R.id.img_item_divide_footer).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.img_item_divide_footer).setVisibility(View.GONE);
        }
    }
}
