package cn.renvalor.study.event;

/**
 * The server address was bound again.
 */
public class ServiceChangedEvent {
}
