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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceLineTest {
    private static List<?> points(Object polyline) throws Exception {
        return (List<?>) polyline.getClass().getMethod("getPoints").invoke(polyline);
    }

    private static double latitude(Object point) throws Exception {
        return point.getClass().getField("latitude").getDouble(point);
    }

    /** Checks a trace line whose map shows the polylines in shown. */
    private static void checkTraceLine(IMapTraceLine line, List<?> shown) throws Exception {
        assertTrue(line.addTracePoint(new TracePoint(39.9, 116.4, 0)));
        assertFalse(line.addTracePoint(new TracePoint(39.9, 116.4, IMapTraceLine.TraceLineSpaceTimer)));
        for (int i = 1; i < 120; i++) {
            assertTrue(line.addTracePoint(new TracePoint(39.9 + i * 0.0001, 116.4, i * 1000)));
        }

        GlobalParam.getInstance().setScenicAreaRecordFoots(false);
        line.draw();
        assertEquals(0, shown.size());

        GlobalParam.getInstance().setScenicAreaRecordFoots(true);
        line.draw();
        assertEquals(3, shown.size());
        assertEquals(50, points(shown.get(0)).size());
        assertEquals(51, points(shown.get(1)).size());
        assertEquals(21, points(shown.get(2)).size());
        for (int j = 0; j < 2; j++) {
            List<?> group = points(shown.get(j));
            assertEquals(latitude(group.get(group.size() - 1)), latitude(points(shown.get(j + 1)).get(0)), 0);
        }

        line.clear();
        assertEquals(0, shown.size());
        line.draw();
        assertEquals(3, shown.size());
        assertEquals(120 + 2, points(shown.get(0)).size() + points(shown.get(1)).size() + points(shown.get(2)).size());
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
