/*
 * Checks the download runnables against a local server serving the sample data. It covers city
 * packages being unzipped, loaded and announced, broken transfers, the limit on running downloads,
 * saving images, and MyApp's image loading with its memory cache. Each test starts a new server,
 * which also empties the tour caches, and stops it afterwards. The runnables are called with run
 * on the test thread, and broadcasts are read back from the application's shadow in the order they
 * were sent.
 */
package com.alnora.bjbj.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.TestServer;
import com.alnora.bjbj.data.DataDownTool;
import com.alnora.bjbj.data.DataLoad;
import com.alnora.bjbj.data.SubObject;
import com.alnora.bjbj.data.TourDataTool;
import com.alnora.bjbj.happytour.utils.DefinitionAdv;
import com.alnora.bjbj.total.imagedownloader.OnImageDownloadedReturn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import tourserver.TourServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRunnableTest {
    /**
     * Same thumbnail name as in SubObjectTest, served from the sample data's image folder.
     */
    static final String THUMB_MD5 = "4db77770a994ebd0be30149707b4a497";
    private TourServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(TestServer.SAMPLE_DATA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(MyApp.getInstance()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Scene 101 lands in the spot cache when city 1's package loads, so its presence marks that
     * load.
     */
    private static boolean cityLoaded() {
        return TourDataTool.allSpotCacheList.get(TourDataTool.getTourDataId(TourDataTool.TOUR_TYPE_SCENE, 101)) != null;
    }

    @Test
    public void cityPackageIsUnzippedLoadedAndAnnounced() {
        // The checks that follow run with no waiting, so everything has happened by the time run
        // returns.
        new DataDownloadRunnable(1, TourDataTool.TOUR_TYPE_CITY, DataDownTool.data_type_all_zip).run();
        assertTrue(new File(DataDownTool.getDataBasePath(1, TourDataTool.TOUR_TYPE_CITY) + DataLoad.DATA_FILE).isFile());
        assertTrue(cityLoaded());
        assertEquals(18f, TourDataTool.allMapConfigCacheList.get(TourDataTool.getTourDataId(TourDataTool.TOUR_TYPE_SCENE, 101)).maxzoom, 0);
        // Five objects from the sample city package end up in the spot cache.
        assertEquals(5, TourDataTool.allSpotCacheList.size());
        // The finish broadcast comes first, then the data action, which carries id, type and data
        // type as extras.
        assertEquals(Arrays.asList(MyApp.strDownloadFinish, DataDownloadRunnable.DataDownAction), broadcasts());
        Intent done = shadowOf(MyApp.getInstance()).getBroadcastIntents().get(1);
        assertEquals(1, done.getIntExtra(DataDownloadRunnable.DataDownActionId, -1));
        assertEquals(TourDataTool.TOUR_TYPE_CITY, done.getIntExtra(DataDownloadRunnable.DataDownActionType, -1));
        assertEquals(DataDownTool.data_type_all_zip, done.getIntExtra(DataDownloadRunnable.DataDownActionDataType, -1));
    }

    @Test
    public void missingPackageLoadsNothingButIsAnnounced() {
        // Id 99 is not in the sample data, so nothing loads and only the data action is sent,
        // without the finish broadcast.
        new DataDownloadRunnable(99, TourDataTool.TOUR_TYPE_CITY, DataDownTool.data_type_all_zip).run();
        assertEquals(0, TourDataTool.allSpotCacheList.size());
        assertEquals(Arrays.asList(DataDownloadRunnable.DataDownAction), broadcasts());
    }

    @Test
    public void aBrokenTransferOrArchiveIsNotAnnouncedAsFinished() throws Exception {
        final byte[] zip = Files.readAllBytes(new File(TestServer.SAMPLE_DATA, "data/1_0_0.zip").toPath());
        HttpServer broken = TestServer.serve(exchange -> {
            // the zip arrives whole but cut short; the other package's connection breaks midway
            boolean whole = exchange.getRequestURI().getQuery().endsWith("datatype=0");
            // Declaring 300 bytes makes the short body a complete response for datatype=0. A
            // length of 0 means chunked encoding, so the exception leaves the other transfer
            // unfinished.
            exchange.sendResponseHeaders(200, whole ? 300 : 0);
            exchange.getResponseBody().write(zip, 0, 300);
            exchange.getResponseBody().flush();
            if (!whole) {
                throw new IOException("connection lost");
            }
            exchange.close();
        });
        new DataDownloadRunnable(1, TourDataTool.TOUR_TYPE_CITY, DataDownTool.data_type_all_zip).run();
        // Data type 1 requests the other package, whose connection breaks.
        new DataDownloadRunnable(1, TourDataTool.TOUR_TYPE_CITY, 1).run();
        broken.stop(0);
        // Neither package loads and the partly downloaded file is gone, yet each run still sends
        // the data action.
        assertFalse(cityLoaded());
        assertFalse(new File(DataDownTool.getDataDownPath(1, TourDataTool.TOUR_TYPE_CITY, 1)).exists());
        assertEquals(Arrays.asList(DataDownloadRunnable.DataDownAction, DataDownloadRunnable.DataDownAction), broadcasts());
    }

    @Test
    public void fourthDownloadWaitsForAFreeSlot() throws Exception {
        List<DataDownObject> running = new ArrayList<DataDownObject>();
        // Fills every slot with placeholder tasks, so the next download cannot start.
        for (int i = 0; i < DataDownloadRunnable.maxDownTask; i++) {
            DataDownObject bo = new DataDownObject();
            bo.id = 900 + i;
            assertTrue(DataDownloadRunnable.addcurrentTask(bo));
            running.add(bo);
        }
        // run returns without loading while all slots are taken.
        new DataDownloadRunnable(1, TourDataTool.TOUR_TYPE_CITY, DataDownTool.data_type_all_zip).run();
        assertFalse(cityLoaded());
        // Freeing one slot lets the waiting download go ahead, so the test waits for it.
        DataDownloadRunnable.deleteTask(running.get(0).getUrl());
        TestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return cityLoaded();
            }
        });
        // The other two slots are freed so that later tests don't start with the slots taken.
        DataDownloadRunnable.deleteTask(running.get(1).getUrl());
        DataDownloadRunnable.deleteTask(running.get(2).getUrl());
    }

    @Test
    public void imagesLandAtTheirSavePathOnlyWhenTheyDecode() {
        String savePath = DefinitionAdv.getThumbPath() + "saved";
        // The image is saved at its path and NewImageDownAction is broadcast.
        new ImageDownloadRunnable(101, THUMB_MD5, savePath).run();
        assertTrue(new File(savePath).isFile());
        assertEquals(NewImageDownloadRunnable.NewImageDownAction, broadcasts().get(0));

        String notImage = DefinitionAdv.getThumbPath() + "zip";
        // A zip served as an image doesn't decode, so nothing is written at the save path.
        new NewImageDownloadRunnable("http://localhost:" + server.getPort() + "/data/1_0_0.zip", notImage).run();
        assertFalse(new File(notImage).exists());
    }

    @Test
    public void missingThumbnailIsDownloadedToItsPath() throws Exception {
        SubObject palace = new SubObject();
        palace.thumbMd5 = THUMB_MD5;
        // getThumbPath returns the path while the missing thumbnail is still downloading, so the
        // test waits for the file to appear.
        final File thumb = new File(palace.getThumbPath());
        TestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return thumb.isFile();
            }
        });
        assertEquals(DefinitionAdv.getThumbPath() + THUMB_MD5, thumb.getPath());
    }

    @Test
    public void loadMidImageDownloadsThenAnswersFromMemory() throws Exception {
        final List<String> answers = new ArrayList<String>();
        OnImageDownloadedReturn back = new OnImageDownloadedReturn() {
            public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                assertNotNull(bmp);
                answers.add(isFromMemory ? "memory" : "loaded");
            }

            public void onFailed() {
                answers.add("failed");
            }
        };
        Callable<Boolean> answered = new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 2;
            }
        };
        // The unknown name fails and the real one loads, in either order, so the check uses
        // contains.
        MyApp.getInstance().loadMidImageUnlimted("0123456789abcdef", null, back);
        MyApp.getInstance().loadMidImageUnlimted(THUMB_MD5, null, back);
        TestServer.await(answered);
        assertTrue(answers.contains("failed") && answers.contains("loaded"));
        // The loaded image now answers from memory before the call returns, since answers.get(2)
        // is read without waiting.
        MyApp.getInstance().loadMidImageUnlimted(THUMB_MD5, null, back);
        assertEquals("memory", answers.get(2));
    }
}
