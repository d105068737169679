/*
 * Draws a determinate ProgressBar as a ring: a light grey full circle, a blue arc from twelve
 * o'clock sweeping clockwise in proportion to progress over max, and the progress number centred
 * inside. onDraw does not call super, so the bar's own drawing is replaced entirely.
 */
package cn.lansatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The action countdown: the progress drawn as a ring, with the progress number in its middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, e.g. 10 px for a 120 px view, and the ring is
        // inset by it so the stroke stays inside the view.
        float stroke = getWidth() / 12f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(0xFF1565C0);
        // The sweep is 360 * progress / max, e.g. progress 3 of max 8 gives 135 degrees. Math.max
        // keeps a max of 0 from dividing by zero.
        canvas.drawArc(ring, -90, 360f * getProgress() / Math.max(1, getMax()), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF212121);
        paint.setTextSize(getHeight() / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline to where the glyphs sit vertically centred.
        canvas.drawText(String.valueOf(getProgress()), getWidth() / 2f,
                getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
