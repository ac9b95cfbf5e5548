/*
 * Binds each MessageEntity to an item_message_notification row. bindMessage sets the title,
 * content and creation time, then shows or removes the picture depending on whether the entity has
 * an image URL. The whole row container and the delete frame are registered as separate child
 * click targets. The owning screen tells an open-message tap from a delete tap by the clicked
 * view's id.
 */
package com.briteren.chaungxinmei.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.MessageEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * @Description 消息通知
 */

public class MessageAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder> {
    public MessageAdapter() {
        super(R.layout.item_message_notification, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageEntity item) {
        bindMessage(helper, item);
    }

    protected void bindMessage(BaseViewHolder helper, MessageEntity item) {
        TextView title = helper.getView(R.id.tv_item_message_title);
        title.setText(item.getM_title());
        TextView content = helper.getView(R.id.tv_item_message_content);
        content.setText(item.getM_content());
        TextView time = helper.getView(R.id.tv_item_message_time);
        time.setText(item.getM_gmt_create());

        ImageView message_pic = helper.getView(R.id.img_item_message_pic);
        // With a URL the picture is made visible before Glide loads it. Without one it is set to
        // GONE, so the row collapses instead of keeping an empty image slot.
        if (!StringUtils.isEmpty(item.getM_img())) {
            message_pic.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(item.getM_img())
                    .into(message_pic);
        } else {
            message_pic.setVisibility(View.GONE);
        }

        // Both ids go through the item-child click listener, so the listener is called with either
        // R.id.rl_item_message_container or R.id.fl_item_message_delete.
        helper.addOnClickListener(R.id.rl_item_message_container);
        helper.addOnClickListener(R.id.fl_item_message_delete);
    }
}
