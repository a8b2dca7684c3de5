/*
 * Checks TourDataTool's search by name over the cached tours, the country list for one continent,
 * and lookups that fall back to a package file on disk. Each test empties the shared static caches
 * first, so entries from other tests can't join a search or answer a lookup. The helpers build
 * bare SubObjects and write a package's data file where an unpacked download would place it.
 */
package com.alnora.bjbj.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnora.bjbj.TestServer;
import com.alnora.bjbj.total.model.SearchResultObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TourDataToolTest {
    @Before
    public void setUp() {
        TestServer.clearCaches();
    }

    /**
     * Sets only name, type and id; every other field keeps its default.
     */
    static SubObject object(String name, int type, int id) {
        SubObject so = new SubObject();
        so.name = name;
        so.object_type_id = type;
        so.complex_id = id;
        return so;
    }

    /** Writes a tour package as it lies on disk once its zip is unpacked. */
    static void writePackage(int id, int type, String json) throws Exception {
        // Written under the base path for this id and type, which is where a cache miss in
        // getTourDataForId reads from.
        FileWriter writer = new FileWriter(DataDownTool.getDataBasePath(id, type) + DataLoad.DATA_FILE);
        writer.write(json);
        writer.close();
    }

    @Test
    public void searchesSpotAndExploreCachesByName() {
        TourDataTool.addTourData(TourDataTool.allSpotCacheList, object("Palace Museum", TourDataTool.TOUR_TYPE_SCENE, 101));
        TourDataTool.addTourData(TourDataTool.allSpotCacheList, object("Temple of Heaven", TourDataTool.TOUR_TYPE_SCENE, 102));
        TourDataTool.addTourData(TourDataTool.allSpotCacheList, object("Palace Gate", TourDataTool.TOUR_TYPE_SPOT, 301));
        TourDataTool.addTourData(TourDataTool.allExploreCacheList, object("Palace Walk", TourDataTool.TOUR_TYPE_EXPLORE, 7));
        TourDataTool.addTourData(TourDataTool.allCountryCacheList, object("Palace Land", TourDataTool.TOUR_TYPE_COUNTRY, 9));

        // The country cache is not searched, so Palace Land is left out and three of the five
        // entries match; Temple of Heaven lacks the word.
        assertEquals(3, TourDataTool.searchByAllTourData("Palace").size());
        List<SearchResultObject> results = TourDataTool.searchResultObjectByAllTourData("Palace");
        assertEquals(3, results.size());
        assertEquals("Palace Museum", results.get(0).name);
        // Results follow the spot cache and then the explore cache. Type names are Chinese words
        // for scenes and spots, and an explore tour gets an empty name.
        assertEquals("景区", results.get(0).typeName);
        assertEquals("景点", results.get(1).typeName);
        assertEquals(7, results.get(2).id);
        assertEquals("", results.get(2).typeName);
    }

    @Test
    public void countriesOfOneContinentComeHighestScoreFirst() throws Exception {
        // The package stored under ALL_COUNTRY_ID holds every country, and each country's
        // parentObjectId selects its continent.
        writePackage(DataLoad.ALL_COUNTRY_ID, TourDataTool.TOUR_TYPE_COUNTRY, "["
                + "{\"name\":\"Japan\",\"complex_id\":81,\"object_type_id\":1,\"parentObjectId\":2,\"score_value\":80},"
                + "{\"name\":\"France\",\"complex_id\":33,\"object_type_id\":1,\"parentObjectId\":3,\"score_value\":99},"
                + "{\"name\":\"China\",\"complex_id\":86,\"object_type_id\":1,\"parentObjectId\":2,\"score_value\":95}]");

        // Continent 2 keeps China (95) ahead of Japan (80); France, under continent 3, is left
        // out.
        List<ITourData> asia = TourDataTool.getCountryForType(2);
        assertEquals(2, asia.size());
        assertEquals("China", asia.get(0).getTourName());
        assertEquals("Japan", asia.get(1).getTourName());
    }

    @Test
    public void lookupMissingTheCacheLoadsThePackageFromDisk() throws Exception {
        // The first lookup misses both the empty cache and the disk, and gives null.
        assertNull(TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 101, TourDataTool.TOUR_TYPE_SCENE));
        writePackage(101, TourDataTool.TOUR_TYPE_SCENE,
                "[{\"name\":\"Palace Museum\",\"complex_id\":101,\"object_type_id\":2,\"lat\":39.9163,\"minzoom\":14,\"maxzoom\":18}]");

        // Once the file exists, the same lookup reads it; its minzoom and maxzoom become the zoom
        // limits.
        ITourData palace = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 101, TourDataTool.TOUR_TYPE_SCENE);
        assertEquals("Palace Museum", palace.getTourName());
        assertEquals(39.9163, palace.getTourLat(), 1e-9);
        assertEquals(14f, palace.getMinZoom(), 0);
        assertEquals(18f, palace.getMaxZoom(), 0);
    }
}
