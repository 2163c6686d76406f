/*
 * Stand-in for the Google Maps Android SDK (a renderer run by Google Play services): only the
 * members that the app calls. It draws nothing; the map keeps what is put on it.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;

    public Polyline(List<LatLng> points, int color) {
        this.points = new ArrayList<LatLng>(points);
        this.color = color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
