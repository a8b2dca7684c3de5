/*
 * Keeps trace coordinates and draws them on a GoogleMap as a chain of semi-transparent red
 * polylines of at most maxGroupPoints points each. init must supply the map before draw;
 * addTracePoint appends accepted points to footCoordList. draw splits that list into overlapping
 * groups and keeps one Polyline per group in footPolylineList at the group's index. Later calls
 * keep full groups and redraw only unfinished ones. clear takes lines and markers off the map but
 * keeps the coordinates.
 */
package com.alnora.bjbj.map;

import android.graphics.Color;

import com.alnora.bjbj.image.ImageTools;
import com.alnora.bjbj.service.GeoCoordinate;
import com.alnora.bjbj.trace.TraceAction;
import com.alnora.bjbj.trace.TraceCollection;
import com.alnora.bjbj.trace.TracePoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleTraceLine implements IMapTraceLine {
    /**
     * Time stamp of the last accepted point; -1 means none yet, so the next point is accepted
     * unconditionally.
     */
    public long lastTimer = -1;
    public List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();
    public Marker startMarker = null;
    public Marker stopMarker = null;
    public Polyline traceLine = null;
    GoogleMap map = null;
    /**
     * Entry j is the line for group j, which draw uses to find and replace that group's line.
     */
    List<Polyline> footPolylineList = new ArrayList<Polyline>();

    @Override
    public void init(Object object) {
        // Other objects are ignored and map keeps its previous value.
        if (object instanceof GoogleMap) {
            map = (GoogleMap)object;
        }
    }

    @Override
    public boolean addTracePoint(Object object) {
        // Accepted when first, or when less than TraceLineSpaceTimer (300000 time-stamp units)
        // after the last accepted stamp: after 1000, a point at 200000 passes and one at 302000
        // fails. A failed point does not move lastTimer.
        if (object != null) {
            long timer = 0;
            GeoCoordinate geoCoord = null;
            if (object instanceof TracePoint) {
                TracePoint pt = (TracePoint) object;
                timer = pt.getTimeStamp();
                geoCoord = GeoCoordinate.autoConvertCoord(pt.getLatitude(), pt.getLongitude());
            } else if (object instanceof TraceAction) {
                TraceAction action = (TraceAction) object;
                timer = action.getTimeStamp();
                geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
                geoCoord.setTag(action);
            }
            if (lastTimer == -1) {
                lastTimer = timer;
                footCoordList.add(geoCoord);
                return true;
            } else if (timer - lastTimer < TraceLineSpaceTimer) {
                lastTimer = timer;
                footCoordList.add(geoCoord);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void draw() {
        if (TraceCollection.isDrawFootLine()) {
            // Rounds up. For example, 120 points give 3 groups: 0..49, 49..98 and 98..119.
            int cout = footCoordList.size() / (maxGroupPoints - 1);
            // An empty list gives 0 groups and draws nothing; a remainder of one point makes a
            // final one-point group.
            if (footCoordList.size() % (maxGroupPoints - 1) > 0) {
                cout += 1;
            }
            for (int j = 0; j < cout; j++) {
                boolean isDraw = true;
                // Each later group starts on the last point of the previous group, so they join.
                int start = j * (maxGroupPoints - 1);
                int stop = start + maxGroupPoints - 1;
                // Clamps the last group to the list end; with 98 points group 1 is 49..97.
                if (stop >= footCoordList.size()) {
                    stop = footCoordList.size() - 1;
                }
                int pointSize = 0;
                if (j < footPolylineList.size()) {
                    Polyline mPolyline = footPolylineList.get(j);
                    pointSize = mPolyline.getPoints().size();
                    // A line already holding 50 points is a finished group that later points
                    // cannot change, so it is not redrawn.
                    if (pointSize == maxGroupPoints) {
                        isDraw = false;
                    }
                }
                if (isDraw) {
                    PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(LINE_WIDTH)).color(Color.argb(80, 233, 19, 19));
                    for (int k = start; k <= stop; ++k) {
                        GeoCoordinate coord = footCoordList.get(k);
                        LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
                        options.add(latlng);
                    }
                    // The replacement is added before the old line is removed, then inserted at
                    // index j to keep the list aligned with group numbers.
                    Polyline mPolyline = map.addPolyline(options);
                    if (j < footPolylineList.size()) {
                        Polyline mTmpPolyline = footPolylineList.get(j);
                        footPolylineList.remove(j);
                        mTmpPolyline.remove();
                        try {
                            // Exceptions here are printed and ignored so the remaining groups
                            // still get drawn.
                            mTmpPolyline.setPoints(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    footPolylineList.add(j, mPolyline);
                }
            }
        }
    }

    @Override
    public void clear() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (stopMarker != null) {
            stopMarker.remove();
            stopMarker = null;
        }
        if(traceLine != null){
            traceLine.remove();
            traceLine = null;
        }
        for (int i = 0; i < footPolylineList.size(); i++){
            footPolylineList.get(i).remove();
        }
        footPolylineList.clear();
    }
}
