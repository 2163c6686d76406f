package com.lanleno.salati.utils;

import com.google.android.gms.maps.model.LatLng;
import com.lanleno.salati.classes.RouteMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the first route of a Directions answer.
 */
public class RouteDirection {

    /**
     * The distance and duration texts of routes[0].legs[0] and the points of
     * routes[0].overview_polyline, in order; a missing key throws JSONException.
     */
    public RouteMap getRouteMap(JSONObject json) throws JSONException {
        JSONObject route = json.getJSONArray("routes").getJSONObject(0);
        JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
        RouteMap routeMap = new RouteMap();
        routeMap.setDistance(leg.getJSONObject("distance").getString("text"));
        routeMap.setDuration(leg.getJSONObject("duration").getString("text"));
        String encoded = route.getJSONObject("overview_polyline").getString("points");
        // Google's encoded polyline: each value is a zigzag-encoded delta in 1e-5 degrees,
        // written 5 bits a character from the low end, offset by 63, 0x20 marking a following chunk.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, value = 0, chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    value |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                deltas[k] = (value & 1) != 0 ? ~(value >> 1) : value >> 1;
            }
            lat += deltas[0];
            lng += deltas[1];
            routeMap.getDirection().add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return routeMap;
    }
}
