/*
 * Binds group member grid items, where each entity is either a member typed "member", whose avatar
 * is loaded from a URL through Glide, or a management entry typed "manage", whose icon is the
 * drawable resource id from getAvator. A type that is neither leaves the image untouched, and
 * every item shows getNickname as its label.
 */
package com.briteren.chaungxinmei.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GroupMemberEntity;
import com.briteren.chaungxinmei.utils.StringUtils;

/**
 * 群成员列表-适配器
 */

public class GroupMemberAdapter extends BaseQuickAdapter<GroupMemberEntity, BaseViewHolder> {

    public GroupMemberAdapter() {
        super(R.layout.item_group_member, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberEntity item) {
        bindGroupMemberItem(helper, item);
    }

    /**
     * 绑定Item数据
     *
     * @param entity GroupMemberEntity
     */
    protected void bindGroupMemberItem(BaseViewHolder holder, GroupMemberEntity entity) {
        //用户头像
        if (entity.getType().equals("member")) {
            //成员头像
            if (!StringUtils.isEmpty(entity.getHeadimg())) {
                // Placeholder and error both use default_portrait, so a slow or failed load still
                // shows a portrait.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.default_portrait)
                        .error(R.mipmap.default_portrait);
                Glide
                        .with(mContext)
                        .load(entity.getHeadimg())
                        .apply(options)
                        .into((ImageView) holder.getView(R.id.img_item_member_portrait));
            } else {
                // Clearing cancels a pending Glide load on the recycled view before the default
                // portrait is set, so an older request cannot replace it.
                Glide.with(mContext).clear((ImageView) holder.getView(R.id.img_item_member_portrait));
                holder.setImageResource(R.id.img_item_member_portrait, R.mipmap.default_portrait);
            }

        } else if (entity.getType().equals("manage")) {
            //管理项图标
            holder.setImageResource(R.id.img_item_member_portrait, entity.getAvator());
        }
        //用户昵称
        holder.setText(R.id.tv_item_member_nickname, entity.getNickname());
    }
}
