/*
 * Draws a TextView clipped to a rounded shape. A white rounded rectangle is drawn into one
 * offscreen layer. A second layer whose paint uses SRC_IN then receives the normal TextView
 * drawing, so content is kept only where the rectangle was drawn.
 */
package com.brararen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularView extends TextView {

    private final RectF roundRect = new RectF();
    /**
     * Starts at 2.5 and is scaled by the screen density in init, so it becomes 7.5 px at density
     * 3; onLayout later replaces it.
     */
    private float rect_adius = 2.5f;
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();

    public CircularView(Context context) {
        super(context);
        init();
    }

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);
        final float density = getResources().getDisplayMetrics().density;
        this.rect_adius = rect_adius * density;
    }

    /**
     * Takes effect only until the next layout, because onLayout sets the radius again from the
     * width.
     */
    public void setCorner(float pixel) {
        rect_adius = pixel;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        // Sets the radius to half the width, so a square view such as 100x100 gets radius 50 and
        // draws as a circle.
        rect_adius = (float) (w / 2d);
        roundRect.set(0, 0, w, h);
    }

    /**
     * The two saveLayer calls must happen in this order. The first captures the white shape, and
     * the second, with the SRC_IN paint, masks the text drawing against that shape when it is
     * composited.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(roundRect, rect_adius, rect_adius, zonePaint);
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

}
