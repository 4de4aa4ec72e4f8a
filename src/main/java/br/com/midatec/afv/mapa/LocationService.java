package br.com.midatec.afv.mapa;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

import androidx.core.content.ContextCompat;

/**
 * The device's last known position, from the best of the location providers that has one (GPS,
 * network, passive). Without permission or a fix the position is unknown: 0/0 from the getters,
 * nulls from {@link #locationPair(Context)}.
 */
public class LocationService {
    private final Location mLocation;

    public LocationService(Context context) {
        mLocation = lastKnownLocation(context);
    }

    public double getLatitude() {
        return mLocation != null ? mLocation.getLatitude() : 0;
    }

    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0;
    }

    /** Latitude and longitude of the last known position, or a pair of nulls when unknown. */
    public static Pair<Double, Double> locationPair(Context context) {
        Location location = lastKnownLocation(context);
        if (location == null) {
            return new Pair<>(null, null);
        }
        return new Pair<>(location.getLatitude(), location.getLongitude());
    }

    private static Location lastKnownLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }
}
