/*
 * Reports an image load's outcome; isFromMemory is true for a memory cache hit.
 */
package com.alnora.bjbj.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {
	void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory);

	void onFailed();
}
