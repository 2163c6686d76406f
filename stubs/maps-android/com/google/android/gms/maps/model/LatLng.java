/*
 * Stand-in for the Google Maps Android SDK (a renderer run by Google Play services): only the
 * members that the app calls. It draws nothing; the map keeps what is put on it.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
