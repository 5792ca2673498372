package cn.renvalor.study.event;

import android.location.Location;

/**
 * A new location fix; Network already holds its coordinates and address.
 */
public class LocationChangedEvent {
    public final Location location;

    public LocationChangedEvent(Location location) {
        this.location = location;
    }
}
