package cn.renvalor.study.event;

/**
 * Marks a class as an app event posted on the event bus.
 */
public interface AnyEventType {
}
