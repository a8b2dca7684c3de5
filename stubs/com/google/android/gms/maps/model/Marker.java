/*
 * Stand-in for the Google Maps SDK (a native map renderer that cannot run here): only the members this
 * app calls. It draws nothing; it keeps what is put on the map so the app and tests can see it.
 */
package com.google.android.gms.maps.model;

/** The app only removes markers; it puts none on the map. */
public class Marker {
    /**
     * Does nothing here, while the SDK takes the marker off the map.
     */
    public void remove() {
    }
}
