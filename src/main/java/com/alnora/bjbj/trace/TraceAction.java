/*
 * Holds one user action on a trace as mutable fields: an integer type, a timestamp, a note text,
 * and the latitude and longitude where it happened. Each field has a plain getter and setter.
 * Until a setter is called, the numbers read zero and the note reads null.
 */
package com.alnora.bjbj.trace;

/**
 * Something the user did on the trace; type 2 is a note.
 */
public class TraceAction {
    private int type;
    private long timeStamp;
    private String actionNote;
    private double lat;
    private double lng;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getActionNote() {
        return actionNote;
    }

    public void setActionNote(String actionNote) {
        this.actionNote = actionNote;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
