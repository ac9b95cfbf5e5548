/*
 * Message content that carries a red packet's id and its remark.
 */
package com.briteren.chaungxinmei.rong;

import io.rong.imlib.model.MessageContent;

/**
 * 红包消息：红包 id（点击时查询状态并打开抢红包或详情）和留言
 */
public class RedPacketMessage extends MessageContent {

    private String r_id;

    private String remark;

    public RedPacketMessage(String r_id, String remark) {
        this.r_id = r_id;
        this.remark = remark;
    }

    public String getR_id() {
        return r_id;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        // A null remark prints as "[红包] null".
        return "[红包] " + remark;
    }
}
