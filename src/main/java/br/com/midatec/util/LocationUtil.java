/*
 * Great-circle distance in metres between two LatLng points, using the haversine helpers in
 * MathUtil, so the Earth is treated as a perfect sphere.
 */
package br.com.midatec.util;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtil {
    static final double RAIO_DA_TERRA = 6371009; // RAIO DA TERRA EM METROS.

    /**
     * Returns the central angle in radians. Example: (0,0) to (0,90) gives hav(π/2)·cos0·cos0 =
     * 0.5, and arcHav(0.5) = 2·asin(√0.5) = π/2.
     */
    static double anguloEntre(LatLng from, LatLng to) {
        return distanciaEntreRadianos(
                Math.toRadians(from.latitude), Math.toRadians(from.longitude),
                Math.toRadians(to.latitude), Math.toRadians(to.longitude));
    }

    /**
     * Scales the angle by the radius. For the π/2 example this is about 10 007 557 m.
     */
    public static double distanciaEntre(LatLng from, LatLng to) {
        return RAIO_DA_TERRA * anguloEntre(from, to);
    }

    private static double distanciaEntreRadianos(double lat1, double lng1, double lat2, double lng2) {
        double havLat = MathUtil.havDistance(lat1, lat2, lng1 - lng2);
        return MathUtil.arcHav(havLat);
    }
}
