/*
 * Stand-in for the Google Maps SDK (a native map renderer that cannot run here): only the members this
 * app calls. It draws nothing; it keeps what is put on the map so the app and tests can see it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> shownOn;
    private List<LatLng> points;

    public Polyline(List<Polyline> shownOn, List<LatLng> points) {
        this.shownOn = shownOn;
        this.points = points;
    }

    /**
     * Returns the live list, while Google returns a copy.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    /** Takes the line off the map. */
    public void remove() {
        shownOn.remove(this);
    }
}
