package com.lib.umeng.event;

import com.lib.umeng.model.MessageCount;
import com.umeng.message.entity.UMessage;

/** A personal message was pushed; count holds the updated counters. */
public class NewMsgEvent {
    public final UMessage msg;
    public final MessageCount count;

    public NewMsgEvent(UMessage msg, MessageCount count) {
        this.msg = msg;
        this.count = count;
    }
}
