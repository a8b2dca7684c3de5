/*
 * Renders a map label into a PNG file. The label is a rounded, 80%-opaque black box with white 14
 * dp text, and a white play triangle before the text when the object has audio. All drawing and
 * saving happen in run, on whatever thread runs it, and the file is written through
 * CreateSceneMarkerRunnable.savePng.
 */
package com.alnora.bjbj.runnable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.alnora.bjbj.image.ImageTools;

/**
 * Draws a map label with the name, and a play mark before it when the object has audio, as PNG
 * at savePath.
 */
public class CreateMarkerLableRunnable implements Runnable {
	private final CreateMarkerObject marker = new CreateMarkerObject();

	public CreateMarkerLableRunnable(int tourId, String name, String savePath, boolean isAudio) {
		marker.id = tourId;
		marker.title = name;
		marker.savePath = savePath;
		marker.isAudio = isAudio;
	}

	@Override
	public void run() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(ImageTools.dp2Px(14));
		Paint.FontMetrics fm = paint.getFontMetrics();
		int pad = ImageTools.dp2Px(6);
		// The triangle gets a slot as wide as the text size, and 0 without audio, so the text
		// shifts right only when a triangle is drawn.
		float mark = marker.isAudio ? paint.getTextSize() : 0;
		// The bitmap is sized to fit exactly: the text width plus the mark, plus 6 dp padding on
		// each side.
		int width = (int) (paint.measureText(marker.title) + mark) + pad * 2;
		int height = (int) (fm.descent - fm.ascent) + pad * 2;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		paint.setColor(Color.argb(204, 0, 0, 0));
		canvas.drawRoundRect(new RectF(0, 0, width, height), pad, pad, paint);
		paint.setColor(Color.WHITE);
		if (marker.isAudio) {
			Path play = new Path();
			play.moveTo(pad, pad);
			play.lineTo(pad, height - pad);
			// The triangle's tip sits at 0.8 of the slot width and at mid-height, leaving a gap
			// before the text.
			play.lineTo(pad + mark * 0.8f, height / 2f);
			play.close();
			canvas.drawPath(play, paint);
		}
		// The ascent is negative, so a baseline at pad minus ascent puts the top of the text at
		// the padding.
		canvas.drawText(marker.title, pad + mark, pad - fm.ascent, paint);
		CreateSceneMarkerRunnable.savePng(bmp, marker.savePath);
	}
}
