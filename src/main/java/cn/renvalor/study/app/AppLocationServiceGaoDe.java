package cn.renvalor.study.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import cn.renvalor.study.$;
import cn.renvalor.study.api.LocationService;
import cn.renvalor.study.event.LocationChangedEvent;
import cn.renvalor.study.event.LocationErrorEvent;
import cn.renvalor.study.network.Network;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Location on the platform LocationManager (the GaoDe SDK this class was named after is not used).
 * Updates run while at least one owner has started them. Each fix is stored in Network
 * (latitude, longitude, and the gpsAddress looked up in the background) and then posted as a
 * LocationChangedEvent.
 */
public class AppLocationServiceGaoDe implements LocationService, LocationListener {

    private static AppLocationServiceGaoDe instance;

    private final Context context;
    private final Set<Object> owners = new HashSet<>();

    private AppLocationServiceGaoDe(Context context) {
        this.context = context;
    }

    public static LocationService getInstance(App app) {
        if (instance == null) {
            instance = new AppLocationServiceGaoDe(app);
        }
        return instance;
    }

    /** the running application's manager (TeeStudy keeps this service in a static field) */
    private LocationManager manager() {
        return (LocationManager) App.app().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start(Object owner) {
        if (!owners.add(owner) || owners.size() > 1) {
            return;
        }
        try {
            LocationManager manager = manager();
            String provider = manager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                throw new IllegalStateException("没有可用的定位服务");
            }
            manager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (RuntimeException e) {
            owners.clear();
            $.event().post(new LocationErrorEvent());
        }
    }

    @Override
    public void stop(Object owner) {
        if (owners.remove(owner) && owners.isEmpty()) {
            manager().removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Network.latitude = location.getLatitude();
        Network.longitude = location.getLongitude();
        // the geocoder may wait on the network, so it runs off the main thread; the fix is posted
        // on the main thread once the address is known
        $.task().builder().working(() -> {
            Network.gpsAddress = address(location);
        }).success(() -> $.event().post(new LocationChangedEvent(location))).post();
    }

    /**
     * The first address line the platform geocoder finds, else the coordinates.
     */
    private String address(Location location) {
        try {
            List<Address> list = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception ignored) {
            // no geocoder or no network: fall back to the coordinates
        }
        return String.format(Locale.CHINA, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
