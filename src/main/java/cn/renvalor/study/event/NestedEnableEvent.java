package cn.renvalor.study.event;

/**
 * Turns nested scrolling of the resource detail tabs on or off (off in full screen).
 */
public class NestedEnableEvent {
    public final boolean enabled;

    public NestedEnableEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
