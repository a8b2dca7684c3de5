/*
 * Renders a scene's map marker into two PNG files. Each is a 40 dp square with a 3 dp coloured
 * border around the scaled thumbnail, and a red count badge when spotNum is above 0. One file has
 * an orange border and the other a white one. The static savePng is shared with
 * CreateMarkerLableRunnable.
 */
package com.alnora.bjbj.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alnora.bjbj.image.ImageTools;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a scene's marker from its thumbnail, with its spot count on it, as PNG at savePath, and
 * the selected variant at savePath + "_s".
 */
public class CreateSceneMarkerRunnable implements Runnable {
	private final CreateMarkerObject marker = new CreateMarkerObject();

	public CreateSceneMarkerRunnable(int tourId, String thumbPath, String savePath, int spotNum) {
		marker.id = tourId;
		marker.imagePath = thumbPath;
		marker.savePath = savePath;
		marker.spotNum = spotNum;
	}

	@Override
	public void run() {
		Bitmap thumb = BitmapFactory.decodeFile(marker.imagePath);
		// If the thumbnail cannot be decoded, neither file is written.
		if (thumb == null) {
			return;
		}
		// the selected variant first, so that it exists once the marker does
		savePng(drawMarker(thumb, Color.rgb(251, 140, 0)), marker.savePath + "_s");
		savePng(drawMarker(thumb, Color.WHITE), marker.savePath);
	}

	private Bitmap drawMarker(Bitmap thumb, int borderColor) {
		int size = ImageTools.dp2Px(40);
		int border = ImageTools.dp2Px(3);
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, size, size, paint);
		// The whole thumbnail is scaled into the inner square, so its aspect ratio is not kept.
		canvas.drawBitmap(thumb, null, new Rect(border, border, size - border, size - border), paint);
		if (marker.spotNum > 0) {
			// The radius is three borders, 9 dp for a 3 dp border, so the circle touches the top
			// and right edges.
			float radius = border * 3;
			paint.setColor(Color.rgb(211, 47, 47));
			canvas.drawCircle(size - radius, radius, radius, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(radius);
			paint.setTextAlign(Paint.Align.CENTER);
			// A baseline at 1.35 times the radius lowers the text so it sits roughly centred in
			// the circle.
			canvas.drawText(String.valueOf(marker.spotNum), size - radius, radius * 1.35f, paint);
		}
		return bmp;
	}

	/**
	 * Write errors are only printed, so the caller cannot tell whether the file exists.
	 */
	static void savePng(Bitmap bmp, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
