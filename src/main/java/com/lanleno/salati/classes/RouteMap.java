package com.lanleno.salati.classes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A route of the Directions service: its distance and duration texts and the points of its line.
 */
public class RouteMap {
    private String distance;
    private String duration;
    private ArrayList<LatLng> direction = new ArrayList<LatLng>();

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArrayList<LatLng> getDirection() {
        return direction;
    }
}
