/*
 * Stand-in for the Google Maps Android SDK (a renderer run by Google Play services): only the
 * members that the app calls. It draws nothing; the map keeps what is put on it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
