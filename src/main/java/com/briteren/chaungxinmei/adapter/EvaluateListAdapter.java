/*
 * Shows product reviews as a multi-type list in which each EvaluateGoodEntity's item type selects
 * one of three layouts. Every row gets a portrait, name, read-only star score, text, time and
 * spec. Type 2 adds one picture registered for child clicks, and type 3 nests a three-column grid
 * of EvaluateImgAdapter cells. Tapping a grid cell opens ImageBrowserActivity with the full
 * picture list and the tapped position, and the stored Activity supplies the zoom transition.
 */
package com.briteren.chaungxinmei.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.custom.StarBar;
import com.briteren.chaungxinmei.entity.EvaluateGoodEntity;
import com.briteren.chaungxinmei.utils.imgbrowser.ImageBrowserActivity;
import com.briteren.chaungxinmei.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class EvaluateListAdapter extends BaseMultiItemQuickAdapter<EvaluateGoodEntity,BaseViewHolder> {
    /**
     * Kept alongside mContext because overridePendingTransition is an Activity method.
     */
    private Activity activity;
    public EvaluateListAdapter(Activity activity, List<EvaluateGoodEntity> data) {
        super(data);
        this.activity = activity;
        // item types: 1 text only, 2 single image, 3 image album
        addItemType(1,R.layout.item_evaluate_good_text);
        addItemType(2,R.layout.item_evaluate_good_image);
        addItemType(3,R.layout.item_evaluate_good_album);
    }

    @Override
    protected void convert(BaseViewHolder helper, EvaluateGoodEntity item) {
        bindEvaluateItem(helper, item);
    }

    protected void bindEvaluateItem(BaseViewHolder holder, EvaluateGoodEntity entity) {
        // The default-portrait options apply only when a head image URL exists. With none, the
        // default portrait is shown.
        if (!StringUtils.isEmpty(entity.getHeadimg())){
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_portrait).error(R.mipmap.default_portrait);
            Glide.with(mContext).load(entity.getHeadimg()).apply(options).into((RoundImageView) holder.getView(R.id.img_item_evaluate_portrait));
        } else {
            RoundImageView portrait = (RoundImageView) holder.getView(R.id.img_item_evaluate_portrait);
            // Clearing first cancels any load an earlier item started for this recycled view,
            // which could otherwise finish later and replace the default portrait.
            Glide.with(mContext).clear(portrait);
            portrait.setImageResource(R.mipmap.default_portrait);
        }
        ((TextView)holder.getView(R.id.tv_item_evaluate_name)).setText(entity.getUser_name());
        StarBar starBar = (StarBar) holder.getView(R.id.sb_item_evaluate);
        // Review stars are display-only and allow fractions, so a score of "4.5" shows four and a
        // half stars. A non-numeric score string makes Float.valueOf throw.
        starBar.setIsTouch(false);
        starBar.setIntegerMark(false);
        starBar.setStarMark(Float.valueOf(entity.getCmt_score()));
        ((TextView)holder.getView(R.id.tv_item_evaluate_content)).setText(entity.getCmt_content());
        ((TextView)holder.getView(R.id.tv_item_evaluate_time)).setText(entity.getCmt_gmt_create());
        holder.setText(R.id.tv_item_evaluate_good_spec,entity.getCmt_size());
        switch (entity.getItemType()){
            case 2:
                ImageView imageView = (ImageView) holder.getView(R.id.img_item_evaluate);
                // Only the first picture is shown, so the list must hold at least one entry or
                // get(0) throws.
                Glide.with(mContext).load(entity.getCmt_imgs().get(0)).into(imageView);
                // The tap is only registered here; opening the picture is left to the host's
                // item-child click listener.
                holder.addOnClickListener(R.id.img_item_evaluate);
                break;
            case 3:
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_item_evaluate);
                // With nested scrolling off, the grid scrolls along with the outer list instead of
                // handling the scroll itself.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                // A fresh adapter and layout manager are built on every bind, so the grid always
                // reflects the entity currently bound.
                EvaluateImgAdapter evaluateImgAdapter = new EvaluateImgAdapter();
                recyclerView.setAdapter(evaluateImgAdapter);
                // At most nine thumbnails are shown; with 12 pictures, subList(0,9) keeps the
                // first nine.
                if (entity.getCmt_imgs().size() > 9){
                    evaluateImgAdapter.setNewData(entity.getCmt_imgs().subList(0,9));
                }else{
                    evaluateImgAdapter.setNewData(entity.getCmt_imgs());
                }
                evaluateImgAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(mContext,ImageBrowserActivity.class);
                        // The grid position equals the index in the full list because the grid
                        // shows the leading part of that list. The browser receives all the
                        // pictures, so with 12 it can page through all 12.
                        intent.putExtra("position",position);
                        // putExtra needs a Serializable, so the list object itself must implement
                        // it, or this cast throws.
                        intent.putExtra("albums", (Serializable) entity.getCmt_imgs());
                        intent.putExtra("source","network");
                        mContext.startActivity(intent);
                        // zoom_enter animates the browser's entrance, and 0 gives the outgoing
                        // screen no exit animation.
                        activity.overridePendingTransition(R.anim.zoom_enter,0);
                    }
                });
                break;
        }

    }
}
