/*
 * Immutable event for opening a discussion topic in a pack, carrying the pack id plus the topic's
 * id and display name.
 */
package cn.renvalor.study.event.pack;

public class PackDiscussClickEvent {

    public final String packId;

    //进入指定话题
    public final String discussId;
    public final String discussName;

    public PackDiscussClickEvent(String packId, String discussId, String discussName) {
        this.packId = packId;
        this.discussId = discussId;
        this.discussName = discussName;
    }
}
