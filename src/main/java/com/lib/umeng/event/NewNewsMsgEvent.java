package com.lib.umeng.event;

import com.lib.umeng.model.MessageCount;
import com.umeng.message.entity.UMessage;

/** A news item was pushed; newsId is its id. */
public class NewNewsMsgEvent {
    public final UMessage msg;
    public final MessageCount count;
    public final String newsId;

    public NewNewsMsgEvent(UMessage msg, MessageCount count, String newsId) {
        this.msg = msg;
        this.count = count;
        this.newsId = newsId;
    }
}
