/*
 * Stand-in for the AMap SDK (a native map renderer that cannot run here): only the members this
 * app calls. It draws nothing; it keeps what is put on the map so the app and tests can see it.
 */
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
