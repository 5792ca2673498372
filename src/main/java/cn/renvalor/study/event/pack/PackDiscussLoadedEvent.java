/*
 * Immutable event pairing a pack id with the count its detail page shows once discussions load.
 */
package cn.renvalor.study.event.pack;

//收到通知 -> 讨论加载回调 -> 详情页更新未读数
public class PackDiscussLoadedEvent {

    public final String packId;

    public final int count;

    public PackDiscussLoadedEvent(String packId, int count) {
        this.packId = packId;
        this.count = count;
    }
}
