package com.lib.umeng.event;

import com.lib.umeng.model.MessageCount;
import com.umeng.message.entity.UMessage;

/** The unread count of a group changed: a group message was pushed (msg) or read (msg null). */
public class NewGroupMsgEvent {
    public final UMessage msg;
    public final MessageCount count;
    public final String groupId;

    public NewGroupMsgEvent(UMessage msg, MessageCount count, String groupId) {
        this.msg = msg;
        this.count = count;
        this.groupId = groupId;
    }
}
