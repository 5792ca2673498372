package cn.renvalor.study.event;

/**
 * Number of unread news for the news tab badge.
 */
public class NewsMsgCountEvent {
    public final int count;

    public NewsMsgCountEvent(int count) {
        this.count = count;
    }
}
