/*
 * Binds each FeedbackPicEntity to an item_feedback_picture cell. Entries flagged isAdd hide the
 * image view. All other entries decode the picture at getPicUrl with BitmapUtils.loadBitmap and
 * show it.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.FeedbackPicEntity;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.BitmapUtils;

import java.io.IOException;

public class FeedbackPicAdapter extends BaseQuickAdapter<FeedbackPicEntity,BaseViewHolder> {
    public FeedbackPicAdapter() {
        super(R.layout.item_feedback_picture,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackPicEntity entity) {
        bindFeedbackPicItem(helper, entity);
    }

    protected void bindFeedbackPicItem(BaseViewHolder holder,FeedbackPicEntity entity){
        // Other entries are loaded with BitmapUtils.loadBitmap during binding. An IOException is
        // printed, and the view's picture is cleared.
        if (!entity.isAdd()){
            try {
                // An empty picture path skips decoding entirely, so the view's visibility and
                // bitmap stay as they were.
                if (!StringUtils.isEmpty(entity.getPicUrl())){
                    ImageView imageView = (ImageView) holder.getView(R.id.img_item_feedback);
                    // Visibility is set back to VISIBLE because a recycled cell may have been
                    // hidden while bound to an add entry.
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(BitmapUtils.loadBitmap(entity.getPicUrl()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                ((ImageView) holder.getView(R.id.img_item_feedback)).setImageBitmap(null);
            }
        }else{
            ((ImageView)holder.getView(R.id.img_item_feedback)).setVisibility(View.GONE);
        }
    }
}
