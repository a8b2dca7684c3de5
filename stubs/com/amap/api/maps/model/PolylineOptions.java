/*
 * Stand-in for the AMap SDK (a native map renderer that cannot run here): only the members this
 * app calls. It draws nothing; it keeps what is put on the map so the app and tests can see it.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private float width;
    private int color;
    private BitmapDescriptor customTexture;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public void setCustomTexture(BitmapDescriptor customTexture) {
        this.customTexture = customTexture;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
