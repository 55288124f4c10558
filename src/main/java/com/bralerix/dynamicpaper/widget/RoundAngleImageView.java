/*
 * Clips its drawing to a rounded rectangle before the image draws, giving corners of 8 dp whatever
 * the view's size.
 */
package com.bralerix.dynamicpaper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose corners are rounded.
 */
public class RoundAngleImageView extends AppCompatImageView {
    private Path path = new Path();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 8 dp in pixels, e.g. 24 px at density 3.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // The one Path is reset and rebuilt on each draw, so it follows the current size without a
        // new allocation.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw cuts the image's own drawing to the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
