/*
 * Exercises the tour download code under Robolectric: unpacking tour zips, deciding when a tour
 * counts as downloaded, and fetching files over HTTP from a local server with pause and resume.
 * Broadcasts from the downloader go to a recording context instead of the system, and the tests
 * poll the last recorded "action" extra to know when a download ended. All files are written under
 * the app cache folder.
 */
package com.alnora.bjbj.total.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.TestServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tourserver.TourServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final File folder = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * Synchronized, as awaitEnd reads it while broadcasts may be added from the downloader's own
     * thread.
     */
    private final List<Intent> sent = Collections.synchronizedList(new ArrayList<Intent>());
    /**
     * Records each broadcast instead of delivering it, so the tests can read the "action" extra of
     * every intent sent.
     */
    private final Context recording = new ContextWrapper(RuntimeEnvironment.getApplication()) {
        @Override
        public void sendBroadcast(Intent intent) {
            sent.add(intent);
        }
    };

    @Test
    public void unZipFilesUnpacksIntoTheAudioTourFolder() throws Exception {
        String tourFolder = MyApp.getInstance().getStorageAudioTourPathString();
        File zip = new File(folder, "tour_1.zip");
        // Unpacks a copy, because unZipFiles deletes the zip it is given (checked below) and the
        // sample must survive.
        Files.copy(new File(TestServer.SAMPLE_DATA, "audio/tour_1.zip").toPath(), zip.toPath());
        assertTrue(UnZipUtil.unZipFiles(zip, 1));
        assertTrue(new File(tourFolder, "1/intro.txt").isFile());
        assertEquals(16384, new File(tourFolder, "audio/1/Beihai Park_brief.mp3").length());
        assertFalse(zip.exists());

        // The entries below are written with no data; only their names matter.
        File evil = new File(folder, "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil));
        out.putNextEntry(new ZipEntry("../escaped.txt"));
        out.putNextEntry(new ZipEntry("kept.txt"));
        out.close();
        assertTrue(UnZipUtil.unZipFiles(evil, 1));
        assertTrue(new File(tourFolder, "kept.txt").exists());
        // An entry named "../escaped.txt" would land in the tour folder's parent, so its absence
        // there shows the name was not followed outside.
        assertFalse(new File(new File(tourFolder).getParent(), "escaped.txt").exists());

        File text = new File(folder, "text.zip");
        Files.write(text.toPath(), "not a zip".getBytes());
        // Input that is not a zip makes unZipFiles return false.
        assertFalse(UnZipUtil.unZipFiles(text, 1));
    }

    @Test
    public void isDownloadNeedsEveryFlaggedPartDone() {
        DownloadDataBaseObject tour = new DownloadDataBaseObject();
        // A fresh object is not downloaded, yet once a flagged part reports status 0 it is, so
        // status 0 means done and 1 means unfinished.
        assertFalse(tour.isDownload());
        tour.isDownloadAudio = true;
        tour.audioDownloadStatus = 1;
        assertFalse(tour.isDownload());
        tour.audioDownloadStatus = 0;
        assertTrue(tour.isDownload());
        tour.isDownloadData = true;
        tour.dataDownloadStatus = 1;
        assertFalse(tour.isDownload());
        tour.dataDownloadStatus = 0;
        assertTrue(tour.isDownload());
    }

    private int lastAction() {
        // Yields 0 when nothing was sent or the last intent lacks the extra.
        return sent.isEmpty() ? 0 : sent.get(sent.size() - 1).getIntExtra("action", 0);
    }

    private void awaitEnd() throws Exception {
        TestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // Either success or pause ends a wait, so the same helper serves the finished and
                // the paused downloads.
                return lastAction() == SharedDownloader.DOWNLOAD_SUCCESS || lastAction() == SharedDownloader.DOWNLOAD_PAUSE;
            }
        });
    }

    @Test
    public void downloadsAFileAndBroadcastsItsProgress() throws Exception {
        TourServer server = TestServer.start(TestServer.SAMPLE_DATA);
        SharedDownloader downloader = new SharedDownloader(recording);
        downloader.download("http://localhost:" + server.getPort() + "/audio/tour_1.zip", folder.getPath(), "tour_1.zip");
        downloader.startDownload();
        awaitEnd();
        server.stop();
        assertEquals(SharedDownloader.DOWNLOAD_PROGRESS, sent.get(0).getIntExtra("action", 0));
        assertEquals(SharedDownloader.DOWNLOAD_SUCCESS, lastAction());
        assertArrayEquals(Files.readAllBytes(new File(TestServer.SAMPLE_DATA, "audio/tour_1.zip").toPath()),
                Files.readAllBytes(new File(folder, "tour_1.zip").toPath()));
        // The ".cfg" file kept beside a download is gone once it has finished.
        assertFalse(new File(folder, "tour_1.zip.cfg").exists());
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileReplacesThePart() throws Exception {
        final byte[] content = Files.readAllBytes(new File(TestServer.SAMPLE_DATA, "audio/tour_1.zip").toPath());
        // This server ignores any Range header and always answers 200 with the whole file.
        HttpServer noRanges = TestServer.serve(exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        File saved = new File(folder, "tour_1.zip");
        Files.write(saved.toPath(), new byte[100]);
        // Leaves a 100-byte part plus a ".cfg" recording now=100, so the downloader asks to
        // resume; appending the full 200 reply would give 100 zero bytes followed by the content.
        Files.write(new File(folder, "tour_1.zip.cfg").toPath(), "file=\r\npath=\r\nlength=698\r\nnow=100".getBytes());
        SharedDownloader downloader = new SharedDownloader(recording);
        downloader.download("http://localhost:" + noRanges.getAddress().getPort() + "/", folder.getPath(), "tour_1.zip");
        downloader.startDownload();
        awaitEnd();
        noRanges.stop(0);
        assertEquals(SharedDownloader.DOWNLOAD_SUCCESS, lastAction());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        File served = new File(folder, "served");
        served.mkdirs();
        // 8 << 20 is 8 MiB of seeded random bytes, large enough that the pause below lands partway
        // through.
        byte[] content = new byte[8 << 20];
        new Random(1).nextBytes(content);
        Files.write(new File(served, "big.bin").toPath(), content);
        TourServer server = TestServer.start(served);
        String url = "http://localhost:" + server.getPort() + "/big.bin";
        final File saved = new File(folder, "big.bin");
        SharedDownloader downloader = new SharedDownloader(recording);
        downloader.download(url, folder.getPath(), "big.bin");
        downloader.startDownload();
        long end = System.currentTimeMillis() + 10000;
        // Waits until at least 64 KiB has been written or 10 seconds pass, then pauses.
        while (saved.length() < 65536 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        downloader.pauseThis();
        awaitEnd();
        assertEquals(SharedDownloader.DOWNLOAD_PAUSE, lastAction());
        // A paused download keeps its ".cfg" and a partial file, which the second download uses to
        // resume.
        assertTrue(new File(folder, "big.bin.cfg").exists());
        assertTrue(saved.length() < content.length);

        downloader.download(url, folder.getPath(), "big.bin");
        downloader.startDownload();
        // Drops the earlier pause broadcast, so awaitEnd waits for this run's end rather than
        // returning at once.
        sent.clear();
        awaitEnd();
        server.stop();
        assertEquals(SharedDownloader.DOWNLOAD_SUCCESS, lastAction());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }
}
