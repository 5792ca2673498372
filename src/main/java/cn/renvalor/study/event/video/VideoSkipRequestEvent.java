package cn.renvalor.study.event.video;

/**
 * Asks the player of resId to seek.
 */
public class VideoSkipRequestEvent {
    public final String resId;
    /**
     * In seconds.
     */
    public final int position;
    /**
     * Also applies to videos that may only be played in order.
     */
    public final boolean force;

    public VideoSkipRequestEvent(String resId, int position, boolean force) {
        this.resId = resId;
        this.position = position;
        this.force = force;
    }
}
