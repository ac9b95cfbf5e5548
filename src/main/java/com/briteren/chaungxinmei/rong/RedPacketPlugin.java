/*
 * Adds a red-packet button to the conversation panel. onClick keeps the fragment and opens
 * MRPSendActivity with the conversation's target id. A RESULT_OK result is sent back into that
 * conversation as a RedPacketMessage built from the returned id and remark.
 */
package com.briteren.chaungxinmei.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;

/**
 * 会话界面的红包按钮：打开发红包界面，发送它返回的红包
 */
public class RedPacketPlugin implements IPluginModule {

    /**
     * Set by onClick and used by onActivityResult, which assumes a click came first.
     */
    private ConversationFragment fragment;

    @Override
    public String obtainTitle(Context context) {
        return "红包";
    }

    @Override
    public void onClick(ConversationFragment fragment) {
        this.fragment = fragment;
        Intent intent = new Intent(fragment.getActivity(), MRPSendActivity.class);
        intent.putExtra(MRPSendActivity.EXTRA_TARGET_ID, fragment.getTargetId());
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            fragment.sendMessage(new RedPacketMessage(data.getStringExtra(MRPSendActivity.EXTRA_ID),
                    data.getStringExtra(MRPSendActivity.EXTRA_REMARK)));
        }
    }
}
