/*
 * Holds the Application as a static instance, which static helpers elsewhere use for files,
 * resources and preferences. These helpers only work after onCreate has run. The class also
 * appends log lines, formats the time and loads thumbnails. A thumbnail comes from a 64-entry
 * memory cache, else from the thumb folder, else it is downloaded first; the result is always
 * reported on the main thread.
 */
package com.alnora.bjbj;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.alnora.bjbj.happytour.utils.DefinitionAdv;
import com.alnora.bjbj.runnable.ImageDownloadRunnable;
import com.alnora.bjbj.total.imagedownloader.OnImageDownloadedReturn;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApp extends Application {
	private static MyApp instance;
	// app-wide coordinate offset added to every loaded tour object
	public static double moveLat = 0;
	public static double moveLng = 0;
	public static final String strDownloadFinish = "com.alnora.bjbj.DOWNLOAD_FINISH";

	/**
	 * LruCache counts each entry as 1 by default, so this holds 64 bitmaps whatever their size.
	 */
	private final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(64);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * Appends one line to fileName in the app's log folder.
	 */
	public static synchronized void saveLog(String text, String fileName) {
		File folder = new File(instance.getFilesDir(), "log");
		folder.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(folder, fileName), true);
			writer.write(text + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getTimeShort() {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
	}

	public String getStorageAudioTourPathString() {
		return new File(getFilesDir(), "audiotour").getPath();
	}

	/**
	 * Answers on the main thread: from memory, else from the image file of md5, else after
	 * downloading that file from the image server.
	 */
	public void loadMidImageUnlimted(final String md5, final ImageView imageView, final OnImageDownloadedReturn back) {
		// On a hit, the callback runs at once on the caller's thread with isFromMemory true, and
		// no thread is started.
		Bitmap cached = imageCache.get(md5);
		if (cached != null) {
			back.onSuccess(cached, imageView, true);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = DefinitionAdv.getThumbPath() + md5;
				// The download runs synchronously on this worker thread, so the decode below sees
				// the finished file.
				if (!new File(path).exists()) {
					new ImageDownloadRunnable(0, md5, path).run();
				}
				final Bitmap bmp = BitmapFactory.decodeFile(path);
				if (bmp != null) {
					imageCache.put(md5, bmp);
				}
				// Decoding happens off the main thread, but the callback is posted to the main
				// looper so it can touch views.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bmp != null) {
							back.onSuccess(bmp, imageView, false);
						} else {
							back.onFailed();
						}
					}
				});
			}
		}).start();
	}
}
