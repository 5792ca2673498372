/*
 * One watched span of a resource, start and end in seconds, as built and merged by
 * ResourceStudy.putPlayTimes.
 */
package cn.renvalor.study.model.service3.resource;

/**
 * 播放记录时间
 */
public class PlayTime {
    public long StartSecond;
    public long EndSecond;
}
