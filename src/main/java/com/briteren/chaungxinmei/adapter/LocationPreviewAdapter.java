/*
 * Lists address names: the data items are plain Strings, each set as the text of
 * item_position_title in item_location_preview, with no entity class or branching.
 */
package com.briteren.chaungxinmei.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.briteren.chaungxinmei.R;

/**
 * 预览地址列表-适配器
 */

public class LocationPreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public LocationPreviewAdapter() {
        super(R.layout.item_location_preview, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindLocationPreviewItem(helper, item);
    }

    /**
     * 列表项设置
     *
     * @param title 地址名称
     */
    protected void bindLocationPreviewItem(BaseViewHolder holder, String title) {
        holder.setText(R.id.item_position_title, title);
    }
}
