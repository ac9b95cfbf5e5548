/*
 * Renders direct-referral members, one item_member_zhitui row per MemberTuiEntity. convert passes
 * each row to bindMemberTui, which copies the user name, real name, direct count and team count
 * into four text views exactly as the entity returns them. No formatting, masking or click
 * handling is done here.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.MemberTuiEntity;

/**
 * @Description 直推列表
 */

public class MemberTuiAdapter extends BaseQuickAdapter<MemberTuiEntity, BaseViewHolder> {
    public MemberTuiAdapter() {
        super(R.layout.item_member_zhitui, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberTuiEntity item) {
        bindMemberTui(helper, item);
    }

    protected void bindMemberTui(BaseViewHolder helper, MemberTuiEntity item) {
        helper.setText(R.id.tv_item_member_name, item.getUser_name());
        helper.setText(R.id.tv_item_member_real_name, item.getReal_name());
        helper.setText(R.id.tv_item_member_persons_zhitui, item.getDirect_num());
        helper.setText(R.id.tv_item_member_persons_group, item.getTeam_number());
    }
}
