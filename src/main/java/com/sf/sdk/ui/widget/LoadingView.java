/*
 * Draws a looping spinner of five shrinking dots that orbit the view's centre one after another.
 * onLayout builds the gradient paint and dot paths once. Each onDraw draws every path rotated by
 * its angle, advances the angles and schedules the next frame 5 ms later, so the loop runs while
 * the view keeps drawing.
 */
package com.sf.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {

    private final int count = 5;
    private final Path[] paths = new Path[count];
    private final double[] angles = new double[count];
    private final double[] angleBases = new double[count];
    private final float[] accelTimes = new float[count];
    private final float[] decelTimes = new float[count];

    private Paint paint;
    private RadialGradient gradient;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LoadingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaint();

    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < paths.length; i++) {
            canvas.save();
            // Both pivot coordinates use the width, so dots orbit (w/2, w/2) whatever the height.
            canvas.rotate((float) angles[i], getWidth() >> 1, getWidth() >> 1);
            canvas.drawPath(paths[i], paint);
            canvas.restore();
        }

        updateAngles();

        postInvalidateDelayed(5L);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For a width of 200, interval is (200>>3)/5 = 5, giving dots centred at (100, 25) with
        // radii 25, 20, 15, 10 and 5.
        int interval = (getWidth() >> 3) / count;

        // Built only on the first layout; later size changes keep the first geometry.
        if (gradient == null) {
            int[] colors = new int[2];
            colors[0] = Color.parseColor("#FF1781F8");
            colors[1] = Color.parseColor("#FF3E93F3");

            gradient = new RadialGradient(getWidth() >> 1, getWidth() >> 1, getWidth() * 2.0F / 3.0F, colors, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }

        for (int i = 0; i < paths.length; ++i) {
            if (paths[i] == null) {
                paths[i] = new Path();
                paths[i].addCircle(getWidth() >> 1, getWidth() >> 3, (getWidth() >> 3) - i * interval, Path.Direction.CW);
            }
        }
    }

    private double computeAngle(double speed, float accel, float time) {
        return speed * time + (accel * time * time) / 2.0F;
    }

    private void updateAngles() {
        for (int i = 0; i < angles.length; i++) {
            // Dot i waits until dot i−1 reaches 12 − 2i degrees, e.g. 10 for dot 1 and 4 for dot
            // 4.
            if (i != 0 && angles[i - 1] < (12 - (i << 1))) continue;

            // A finished dot holds at 360 until the last dot finishes, which resets all.
            if (angles[i] >= 360.0) {
                angles[i] = 360.0;
                if (i == paths.length - 1) resetAngles();
            } else if (angles[i] <= 180.0) {
                // The angle here is 49·t² with t stepping 0.06 per update; it first passes 180 at
                // t = 1.92 (about 180.6), leaving accelTimes at 1.98.
                angles[i] = computeAngle(0.0, 98.0f, accelTimes[i]);
                accelTimes[i] += 0.06F;

                if (angles[i] > 180.0) {
                    decelTimes[i] += 0.06F;
                    // Records where deceleration starts. decelTimes then serves as the time for
                    // the second half.
                    angleBases[i] = angles[i];
                }
            } else {
                // Deceleration starts at speed 1.98·98 ≈ 194 and loses 98 per time unit; it passes
                // 360 before stopping and is clamped on the next update.
                angles[i] = angleBases[i] + computeAngle(accelTimes[i] * 98.0F, -98.0f, decelTimes[i]);
                decelTimes[i] += 0.06F;
            }
        }
    }

    private void resetAngles() {
        for (int i = 0; i < angles.length; i++) {
            angles[i] = 0.0;
            accelTimes[i] = 0.0F;
            decelTimes[i] = 0.0F;
            angleBases[i] = 0.0;
        }
    }
}
