/*
 * Checks SubObject's zoom limits, area density, scene bounds, coordinate shift, distance to the
 * last location, audio paths, and the marker and label images made from a thumbnail. Each test
 * empties the tour caches first, because changeMinZoom reads the map config and parent caches and
 * a leftover entry would change its result. Objects come from TourDataToolTest.object and from
 * palace, which adds the Palace Museum scene's bounding box and thumbnail. The image test copies
 * the sample thumbnail into the thumb path and waits for background work with TestServer.await.
 */
package com.alnora.bjbj.data;

import static com.alnora.bjbj.data.TourDataToolTest.object;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.TestServer;
import com.alnora.bjbj.happytour.utils.DefinitionAdv;
import com.alnora.bjbj.service.GeoCoordinate;
import com.alnora.bjbj.service.GlobalParam;
import com.alnora.bjbj.service.LocalLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SubObjectTest {
    /**
     * The name of a thumbnail file in the sample data's image folder; it is copied into the thumb
     * path under the same name.
     */
    static final String THUMB_MD5 = "4db77770a994ebd0be30149707b4a497";

    @Before
    public void setUp() {
        TestServer.clearCaches();
    }

    private static SubObject palace() {
        SubObject palace = object("Palace Museum", TourDataTool.TOUR_TYPE_SCENE, 101);
        // The box is 0.012° of latitude by 0.013° of longitude; along latitude 39.912 that is
        // about 1110 m wide, as densityAreaAndDistance checks.
        palace.minLat = 39.912;
        palace.maxLat = 39.924;
        palace.minLng = 116.385;
        palace.maxLng = 116.398;
        palace.thumbMd5 = THUMB_MD5;
        return palace;
    }

    @Test
    public void changeMinZoomTakesConfigElseParentAndWidth() {
        SubObject configured = palace();
        MapConfigObject mco = new MapConfigObject();
        mco.minzoom = 14;
        mco.maxzoom = 18;
        // Keyed by getTourId, so this scene finds its config and both configured zooms are used as
        // they are.
        TourDataTool.allMapConfigCacheList.put(configured.getTourId(), mco);
        configured.changeMinZoom();
        assertEquals(14f, configured.minZoom, 0);
        assertEquals(18f, configured.maxZoom, 0);

        // With no config, the parent city in the spot cache and the box width decide the zooms.
        SubObject city = object("Beijing", TourDataTool.TOUR_TYPE_CITY, 1);
        city.maxZoom = 11;
        TourDataTool.addTourData(TourDataTool.allSpotCacheList, city);
        SubObject spot = palace();
        spot.complex_id = 102;
        spot.parentObjectId = 1;
        spot.parentObjectType = TourDataTool.TOUR_TYPE_CITY;
        spot.score_value = 95;
        spot.changeMinZoom();
        assertEquals(11.5f, spot.minZoom, 0);
        // 1110 m wide on a 320 px screen
        assertEquals(15.46f, spot.maxZoom, 0.01);
        // compMinZoomByWidth clamps its result: a width of zero gives 20, and a huge width gives
        // 3.
        assertEquals(20f, GlobalParam.compMinZoomByWidth(0), 0);
        assertEquals(3f, GlobalParam.compMinZoomByWidth(100000000), 0);
    }

    @Test
    public void resetMinZoomStepsByScoreAndStaysBelowMaxZoom() {
        SubObject spot = object("Beihai Park", TourDataTool.TOUR_TYPE_SPOT, 301);
        // Over a range of 10 at score 65, a spot's min zoom rises by 2.4, to 12.4.
        spot.minZoom = 10;
        spot.maxZoom = 20;
        spot.score_value = 65;
        spot.resetMinZoom();
        assertEquals(12.4f, spot.minZoom, 1e-5);

        // A scene with the same range and score rises by half that, 1.2, to 11.2.
        SubObject scene = palace();
        scene.minZoom = 10;
        scene.maxZoom = 20;
        scene.score_value = 65;
        scene.resetMinZoom();
        assertEquals(11.2f, scene.minZoom, 1e-5);

        // With max zoom only one above min zoom and a score of 50, the min zoom stays at 10, below
        // max zoom.
        spot.minZoom = 10;
        spot.maxZoom = 11;
        spot.score_value = 50;
        spot.resetMinZoom();
        assertEquals(10f, spot.minZoom, 0);
    }

    @Test
    public void densityAreaAndDistance() {
        SubObject palace = palace();
        // Density is the side, in metres, of the square each of the 10 spots gets: width × height
        // divided by 10, then the square root, truncated to an int.
        palace.spotNum = 10;
        double width = LocalLocationService.compDist(39.912, 116.385, 39.912, 116.398);
        double height = LocalLocationService.compDist(39.912, 116.385, 39.924, 116.385);
        assertEquals(1110, width, 1);
        assertEquals((int) Math.sqrt((long) (width * height / 10)), palace.getDensity());

        // An object whose bounds are unset contains no point.
        assertFalse(object("Unset", TourDataTool.TOUR_TYPE_SCENE, 1).inScene(new GeoCoordinate(39.9, 116.4)));
        assertTrue(palace.inScene(new GeoCoordinate(39.912, 116.39)));
        assertFalse(palace.inScene(new GeoCoordinate(39.93, 116.39)));
        SubObject moved = palace();
        // resetMoveLatLng shifts the bounds by MyApp.moveLat: 39.912 + 0.001 = 39.913. moveLat is
        // a static, so it is set back to 0 at once so other tests are not shifted.
        MyApp.moveLat = 0.001;
        moved.resetMoveLatLng();
        MyApp.moveLat = 0;
        assertEquals(39.913, moved.minLat, 1e-9);
        assertEquals(999, moved.lat, 0);

        // Gives -1 until a last location is set; a location inside the box gives 0.
        assertEquals(-1, palace.getToSelfDistance());
        GlobalParam.getInstance().setLastLocation(39.918, 116.3915);
        assertEquals(0, palace.getToSelfDistance());
        SubObject spot = object("Beihai Park", TourDataTool.TOUR_TYPE_SPOT, 301);
        spot.lat = 39.928;
        spot.lng = 116.3915;
        // 39.928 − 39.918 = 0.01° of latitude, about 1113 m.
        assertEquals(1113, spot.getToSelfDistance(), 1);
    }

    @Test
    public void audioPathsByType() {
        SubObject palace = palace();
        // Scenes and cities are named by type letter and id (s_101, c_1), while a spot's audio
        // file is named after the spot's name.
        assertEquals(DefinitionAdv.getAudioPath() + "s_101_brief.mp3", palace.getAudioPath());
        assertFalse(palace.isAudio());
        assertEquals(DefinitionAdv.getAudioPath() + "c_1_brief.mp3",
                object("Beijing", TourDataTool.TOUR_TYPE_CITY, 1).getAudioPath());
        assertEquals(DefinitionAdv.getAudioPath() + "Beihai Park_brief.mp3",
                object("Beihai Park", TourDataTool.TOUR_TYPE_SPOT, 301).getAudioPath());
    }

    @Test
    public void markerAndLabelImagesAreDrawnFromTheThumbnail() throws Exception {
        final SubObject palace = palace();
        File thumb = new File(DefinitionAdv.getThumbPath() + THUMB_MD5);
        // Copied so the thumbnail already exists locally; this test starts no server.
        Files.copy(new File(TestServer.SAMPLE_DATA, "image/" + THUMB_MD5).toPath(), thumb.toPath());
        assertEquals(thumb.getPath(), palace.getThumbPath());

        // getIconPath first answers the default scene icon. Once background work has drawn the
        // icon from the thumbnail, it answers that file, named md5 plus _101, and the selected
        // icon adds _s.
        final String defaultIcon = DefinitionAdv.getSpotCoodDefPath("scene");
        assertTrue(new File(defaultIcon).length() > 0);
        assertEquals(defaultIcon, palace.getIconPath());
        final String icon = DataDownTool.getDataBasePath(101, TourDataTool.TOUR_TYPE_SCENE) + THUMB_MD5 + "_101";
        TestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return palace.getIconPath().equals(icon);
            }
        });
        assertEquals(icon + "_s", palace.getSelectIconPath());

        // The label path is empty until the label image has been written under the package's icons
        // folder.
        assertEquals("", palace.getLabelPath());
        final String label = DataDownTool.getDataBasePath(101, TourDataTool.TOUR_TYPE_SCENE) + "/icons/101";
        TestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return palace.getLabelPath().equals(label);
            }
        });
    }
}
