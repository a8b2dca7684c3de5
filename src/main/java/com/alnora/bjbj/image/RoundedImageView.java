/*
 * Clips an ImageView's drawing to a rectangle with 8 dp rounded corners.
 */
package com.alnora.bjbj.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundedImageView extends ImageView {
    private final Path clip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = ImageTools.dp2Px(8);
        // The path is reused, so it is reset and rebuilt from the current size on each draw, which
        // keeps the clip right after a resize.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image is drawn inside it.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
