package cn.renvalor.study.event.video;

import cn.renvalor.study.model.service3.resource.Directory;

import java.util.List;

/**
 * The play record of a video was saved; dirs is the updated directory.
 */
public class VideoPlayUpdatedEvent {
    public final String mResId;
    public final List<Directory> dirs;

    public VideoPlayUpdatedEvent(String resId, List<Directory> dirs) {
        this.mResId = resId;
        this.dirs = dirs;
    }
}
