package com.alnora.bjbj.runnable;

/**
 * Downloads image md5 of a type from the image server to savePath, in NewImageDownloadRunnable's
 * queue.
 */
public class ImageDownloadRunnable implements Runnable {
	// the thumbnail type, when the caller names none
	public static final int DEFAULT_TYPE = 1;

	private final DownImageObject bo = new DownImageObject();

	public ImageDownloadRunnable(int tourId, String md5, String savePath) {
		this(tourId, md5, savePath, DEFAULT_TYPE);
	}

	public ImageDownloadRunnable(int tourId, String md5, String savePath, int type) {
		bo.id = tourId;
		bo.md5 = md5;
		bo.savePath = savePath;
		bo.type = type;
	}

	@Override
	public void run() {
		// run is called directly, so it executes on the caller's thread.
		new NewImageDownloadRunnable(bo.getUrl(), bo.savePath).run();
	}
}
