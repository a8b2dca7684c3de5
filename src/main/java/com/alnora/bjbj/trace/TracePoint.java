/*
 * Holds one location fix on a trace: latitude, longitude and a timestamp. The constructor sets all
 * three once, and they can't change afterwards.
 */
package com.alnora.bjbj.trace;

public class TracePoint {
    private final double latitude;
    private final double longitude;
    private final long timeStamp;

    public TracePoint(double latitude, double longitude, long timeStamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStamp = timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
