package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.StarBar;
import com.briteren.chaungxinmei.entity.EvaluateStarEntity;

/**
 * One editable star rating per evaluation item.
 */
public class EvaluateStarAdapter extends BaseQuickAdapter<EvaluateStarEntity,BaseViewHolder> {
    public EvaluateStarAdapter() {
        super(R.layout.item_order_evaluate);
    }

    @Override
    protected void convert(BaseViewHolder helper, EvaluateStarEntity item) {
        bindStarItem(helper, item);
    }

    protected void bindStarItem(BaseViewHolder holder,EvaluateStarEntity entity){
        holder.setText(R.id.tv_item_evaluate,entity.getDescribe());
        StarBar starBar = (StarBar) holder.getView(R.id.sb_item_evaluate);
        // Whole stars only, and touch is on so the user can rate.
        starBar.setIntegerMark(true);
        starBar.setIsTouch(true);
        // The star value is held as text and parsed here.
        starBar.setStarMark(Float.valueOf(entity.getStar()));
        starBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float star) {
                // The rating is written back to the entity as whole-star text, for example 4f
                // becomes "4", so it survives recycling and can be read from the data list.
                entity.setStar((int) star+"");
            }
        });
    }
}
