/*
 * Renders MemberTuiEntity rows in item_member_zhitui_no, showing the user name, the real name and
 * a masked mobile number. It uses the same entity as MemberTuiAdapter but shows no counts.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.MemberTuiEntity;

/**
 * @Description 直推列表
 */

public class MemberTuiNoAdapter extends BaseQuickAdapter<MemberTuiEntity, BaseViewHolder> {
    public MemberTuiNoAdapter() {
        super(R.layout.item_member_zhitui_no, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberTuiEntity item) {
        bindMemberTuiNo(helper, item);
    }

    protected void bindMemberTuiNo(BaseViewHolder helper, MemberTuiEntity item) {
        helper.setText(R.id.tv_item_member_name, item.getUser_name());
        helper.setText(R.id.tv_item_member_real_name, item.getReal_name());
        String phone = item.getM_mobile();
        // Keeps the first three and the last four of eleven digits, for example 12345678901
        // becomes 123****8901. substring(7, 11) needs at least 11 characters, and anything after
        // the eleventh character is dropped.
        helper.setText(R.id.tv_item_member_mobile, phone.substring(0, 3) + "****" + phone.substring(7, 11));
    }
}
