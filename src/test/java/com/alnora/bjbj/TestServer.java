package com.alnora.bjbj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.alnora.bjbj.data.TourDataTool;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import tourserver.TourServer;

/** Test helpers: the tour server stand-in on a free port, caches emptied, waiting for threads. */
public class TestServer {
    public static final File SAMPLE_DATA = new File("stubs/tourdata");

    /** Serves root and points the app's server setting at it; empties the tour caches. */
    public static TourServer start(File root) throws IOException {
        TourServer server = new TourServer(root, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_address", "http://localhost:" + server.getPort() + "/").commit();
        clearCaches();
        return server;
    }

    public static void clearCaches() {
        TourDataTool.allSpotCacheList.clear();
        TourDataTool.allExploreCacheList.clear();
        TourDataTool.allCountryCacheList.clear();
        TourDataTool.allCountryGroupList.clear();
        TourDataTool.allMapConfigCacheList.clear();
    }

    /** Runs the main looper until done answers true, for at most ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
