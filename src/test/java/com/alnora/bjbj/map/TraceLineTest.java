/*
 * Runs one shared check against both trace lines, the Gaode one and the Google one, each bound to
 * a map view whose live polyline list the check reads. checkTraceLine feeds fixes and draws after
 * each, as the app does, while joinedSizes checks that the polylines form one unbroken path.
 * Polylines and their points are read by reflection, so the same code works with either map
 * library's types.
 */
package com.alnora.bjbj.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnora.bjbj.service.GlobalParam;
import com.alnora.bjbj.trace.TracePoint;
import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceLineTest {
    /**
     * getPoints is looked up on the runtime class, so a polyline from either library works.
     */
    private static List<?> points(Object polyline) throws Exception {
        return (List<?>) polyline.getClass().getMethod("getPoints").invoke(polyline);
    }

    private static double latitude(Object point) throws Exception {
        return point.getClass().getField("latitude").getDouble(point);
    }

    /** Point counts of the polylines in shown, checking that none is empty and that each starts where the one before ends. */
    private static List<Integer> joinedSizes(List<?> shown) throws Exception {
        List<Integer> sizes = new ArrayList<Integer>();
        for (int j = 0; j < shown.size(); j++) {
            List<?> group = points(shown.get(j));
            assertFalse(group.isEmpty());
            if (j > 0) {
                List<?> before = points(shown.get(j - 1));
                // Each group's first point repeats the previous group's last point, so the path
                // has no gap between polylines.
                assertEquals(latitude(before.get(before.size() - 1)), latitude(group.get(0)), 0);
            }
            sizes.add(group.size());
        }
        return sizes;
    }

    /** Checks a trace line whose map shows the polylines in shown, drawing after each fix as the app does. */
    private static void checkTraceLine(IMapTraceLine line, List<?> shown) throws Exception {
        // With the foot switch off, the first point is still accepted but nothing is drawn; the
        // same spot again, TraceLineSpaceTimer later, is refused.
        GlobalParam.getInstance().setScenicAreaRecordFoots(false);
        assertTrue(line.addTracePoint(new TracePoint(39.9, 116.4, 0)));
        line.draw();
        assertEquals(0, shown.size());
        assertFalse(line.addTracePoint(new TracePoint(39.9, 116.4, IMapTraceLine.TraceLineSpaceTimer)));

        GlobalParam.getInstance().setScenicAreaRecordFoots(true);
        // Adds 119 more points, each 0.0001° further north and one second later, for 120 in all.
        // They are drawn as polylines of at most 50 points: 50 + 50 + 22 = 122, which is the 120
        // points plus the two shared join points.
        for (int i = 1; i < 120; i++) {
            assertTrue(line.addTracePoint(new TracePoint(39.9 + i * 0.0001, 116.4, i * 1000)));
            line.draw();
            joinedSizes(shown);
        }
        assertEquals(Arrays.asList(50, 50, 22), joinedSizes(shown));

        // clear removes the drawn polylines but keeps the points, so the next draw rebuilds the
        // same three groups.
        line.clear();
        assertEquals(0, shown.size());
        line.draw();
        assertEquals(Arrays.asList(50, 50, 22), joinedSizes(shown));
    }

    @Test
    public void gaodeTraceLine() throws Exception {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        GaodeTraceLine line = new GaodeTraceLine();
        line.init(mapView.getMap());
        checkTraceLine(line, mapView.getMap().getPolylines());
    }

    @Test
    public void googleTraceLine() throws Exception {
        com.google.android.gms.maps.MapView mapView = new com.google.android.gms.maps.MapView(RuntimeEnvironment.getApplication());
        GoogleTraceLine line = new GoogleTraceLine();
        line.init(mapView.getMap());
        checkTraceLine(line, mapView.getMap().getPolylines());
    }
}
