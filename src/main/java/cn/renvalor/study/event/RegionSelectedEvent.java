package cn.renvalor.study.event;

import cn.renvalor.study.model.database.Region;

/**
 * A region was picked in the region selector.
 */
public class RegionSelectedEvent {
    public final Region region;

    public RegionSelectedEvent(Region region) {
        this.region = region;
    }
}
