/*
 * Binds group search results to item_group_add: an avatar loaded through Glide with a default
 * portrait fallback, the nickname, the mobile number after the tv_group_account string, and a
 * button labelled by the member's status. The button is registered for child clicks on every row,
 * whatever its status, so the listener receives taps even on rows that are already added.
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
 * 群组添加-适配器
 */

public class GroupAddAdapter extends BaseQuickAdapter<GroupMemberEntity, BaseViewHolder> {

    public GroupAddAdapter() {
        super(R.layout.item_group_add, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberEntity item) {
        bindGroupAddItem(helper, item);
    }

    /**
     * 绑定Item数据
     *
     * @param entity GroupMemberEntity
     */
    protected void bindGroupAddItem(BaseViewHolder holder, GroupMemberEntity entity) {
        //用户头像
        if (!StringUtils.isEmpty(entity.getHeadimg())) {
            // default_portrait serves both as the placeholder while the avatar loads and as the
            // image shown when the load fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide
                    .with(mContext)
                    .load(entity.getHeadimg())
                    .apply(options)
                    .into((ImageView) holder.getView(R.id.img_item_member_portrait));
        } else {
            // Clearing first cancels any Glide request still pending on this recycled view, so a
            // late load for the previous member cannot overwrite the default portrait set next.
            Glide.with(mContext).clear((ImageView) holder.getView(R.id.img_item_member_portrait));
            holder.setImageResource(R.id.img_item_member_portrait, R.mipmap.default_portrait);
        }
        //用户昵称
        holder.setText(R.id.tv_item_member_name, entity.getNickname());
        //用户手机号
        holder.setText(R.id.tv_item_member_account, mContext.getResources().getString(R.string.tv_group_account) + entity.getMobile_phone());
        //添加按钮
        if (entity.getStatus().equals("1")) {
            // Status "1", "2" and "3" select tv_add, tv_group_add_had and tv_group_add_success;
            // any other value keeps whatever label the holder last showed.
            holder.setText(R.id.btn_item_member_add, R.string.tv_add);
        } else if (entity.getStatus().equals("2")) {
            holder.setText(R.id.btn_item_member_add, R.string.tv_group_add_had);
        } else if (entity.getStatus().equals("3")) {
            holder.setText(R.id.btn_item_member_add, R.string.tv_group_add_success);
        }

        holder.addOnClickListener(R.id.btn_item_member_add);
    }
}
