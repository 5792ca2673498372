package cn.renvalor.study.event;

/**
 * A resource was bought.
 */
public class ResourceBoughtEvent {
    public final String resId;

    public ResourceBoughtEvent(String resId) {
        this.resId = resId;
    }
}
