/*
 * Adds a location button to the RongCloud conversation panel. onClick keeps the conversation
 * fragment and opens MLocationPreviewActivity in send mode, and onActivityResult turns the picked
 * place into a LocationMessage sent in that same conversation.
 */
package com.briteren.chaungxinmei.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.message.LocationMessage;

/**
 * 会话界面的位置按钮：打开选位置界面，发送选中的位置
 */
public class LocationPlugin implements IPluginModule {

    /**
     * Set in onClick and read in onActivityResult, so a result is only handled after a click on
     * this plugin.
     */
    private ConversationFragment fragment;

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(ConversationFragment fragment) {
        this.fragment = fragment;
        Intent intent = new Intent(fragment.getActivity(), MLocationPreviewActivity.class);
        intent.putExtra(MLocationPreviewActivity.EXTRA_SOURCE, MLocationPreviewActivity.SOURCE_SEND);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick sends nothing, and the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            // A missing lat or lng extra falls back to 0.
            fragment.sendMessage(LocationMessage.obtain(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0),
                    data.getStringExtra("poi"), null));
        }
    }
}
