package com.alnora.bjbj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.alnora.bjbj.data.TourDataTool;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import tourserver.TourServer;

/** Test helpers: the tour server stand-in on a free port, caches emptied, waiting for threads. */
public class TestServer {
    public static final File SAMPLE_DATA = new File("stubs/tourdata");

    /** Serves root and points the app's server setting at it; empties the tour caches. */
    public static TourServer start(File root) throws IOException {
        // Port 0 takes a free port, and getPort reports the one actually bound.
        TourServer server = new TourServer(root, 0);
        pointAt(server.getPort());
        clearCaches();
        return server;
    }

    /** A server that answers every request with handler, and the app's server setting on it. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 picks a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", handler);
        server.start();
        pointAt(server.getAddress().getPort());
        return server;
    }

    private static void pointAt(int port) {
        // commit writes synchronously, so the app's next read of server_address sees the new port.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_address", "http://localhost:" + port + "/").commit();
    }

    public static void clearCaches() {
        // These caches are static, so data from one test would leak into the next unless cleared.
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
            // Fails only once done is still false after the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Idling runs callbacks that worker threads posted. Without it, done might never turn
            // true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
