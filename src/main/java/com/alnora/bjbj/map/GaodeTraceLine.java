/*
 * Keeps trace coordinates and draws them on an AMap as a chain of textured, semi-transparent red
 * polylines of at most maxGroupPoints points each. Calls go init, then addTracePoint per point,
 * then draw, which can be repeated as points arrive. draw splits footCoordList into overlapping
 * groups and keeps one Polyline per group in footPolylineList. Full groups are left alone and
 * unfinished ones are redrawn. clear removes lines and markers from the map but keeps the
 * coordinates.
 */
package com.alnora.bjbj.map;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.alnora.bjbj.image.ImageTools;
import com.alnora.bjbj.service.GeoCoordinate;
import com.alnora.bjbj.trace.TraceAction;
import com.alnora.bjbj.trace.TraceCollection;
import com.alnora.bjbj.trace.TracePoint;

import java.util.ArrayList;
import java.util.List;

public class GaodeTraceLine implements IMapTraceLine {
    /**
     * Time stamp of the last accepted point; -1 until the first point, which is accepted whatever
     * its time.
     */
    public long lastTimer = -1;
    public List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();
    public Marker startMarker = null;
    public Marker stopMarker = null;
    public Polyline traceLine = null;
    /**
     * Index j holds the line drawn for group j; draw relies on this to find and replace a group's
     * line.
     */
    List<Polyline> footPolylineList = new ArrayList<Polyline>();
    AMap map = null;

    public GaodeTraceLine() {

    }

    @Override
    public void init(Object object) {
        // Any other object is ignored, leaving map unchanged.
        if (object instanceof AMap) {
            map = (AMap)object;
        }
    }

    public boolean addTracePoint(Object object) {
        // A point is kept when it is the first, or comes less than TraceLineSpaceTimer (300000, in
        // time-stamp units) after the last kept one: with lastTimer 1000, a stamp of 250000 is
        // kept and 301000 is not. A rejected point leaves lastTimer as it was, so later points are
        // still measured from the last kept one.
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
            // Group count is the list size over maxGroupPoints - 1 (49), rounded up; 99 points
            // give 3 groups, the last being the single point 98..98. An empty list gives 0 and
            // draws nothing.
            int cout = footCoordList.size() / (maxGroupPoints - 1);
            if (footCoordList.size() % (maxGroupPoints - 1) > 0) {
                cout += 1;
            }
            for (int j = 0; j < cout; j++) {
                boolean isDraw = true;
                // Each group after the first starts on the last point of the previous group, so
                // neighbouring polylines join without a gap. With 120 points the ranges are
                // 0..49, 49..98 and 98..119.
                int start = j * (maxGroupPoints - 1);
                int stop = start + maxGroupPoints - 1;
                // Clamps the last group; with 98 points the second group ends at 97.
                if (stop >= footCoordList.size()) {
                    stop = footCoordList.size() - 1;
                }
                int pointSize = 0;
                if (j < footPolylineList.size()) {
                    Polyline mPolyline = footPolylineList.get(j);
                    pointSize = mPolyline.getPoints().size();
                    // A stored line with all 50 points covers a complete group that new points
                    // cannot change, so it is kept.
                    if (pointSize == maxGroupPoints) {
                        isDraw = false;
                    }
                }
                if (isDraw) {
                    PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(LINE_WIDTH)).color(Color.argb(80, 233, 19, 19));
                    //添加贴图
                    BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromAsset("img/Icon_road_red_arrow");
                    if (mBitmapDescriptor != null) {
                        options.setCustomTexture(mBitmapDescriptor);
                    }
                    for (int k = start; k <= stop; ++k) {
                        GeoCoordinate coord = footCoordList.get(k);
                        LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
                        options.add(latlng);
                    }
                    // The new line goes on the map before the group's old line is taken off, and
                    // is inserted at index j so the list stays aligned with group numbers.
                    Polyline  mPolyline = map.addPolyline(options);
                    if (j < footPolylineList.size()) {
                        Polyline  mTmpPolyline = footPolylineList.get(j);
                        footPolylineList.remove(j);
                        mTmpPolyline.remove();
                        // A failure while emptying the removed line is printed, and the redraw
                        // continues.
                        try {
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
