package cn.renvalor.study.event.video;

/**
 * A video started playing.
 */
public class VideoPlayedEvent {
}
