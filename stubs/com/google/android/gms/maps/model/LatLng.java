// Stand-in for Google Maps (com.google.android.gms.maps, Google Play services): a point, latitude and longitude.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude, longitude;

    /**
     * Kept as given; Maps clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
