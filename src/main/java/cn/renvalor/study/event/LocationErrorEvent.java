package cn.renvalor.study.event;

/**
 * Locating could not start (no permission or no provider).
 */
public class LocationErrorEvent {
}
