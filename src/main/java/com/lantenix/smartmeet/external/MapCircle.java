/*
 * Draws a translucent disc with a solid ring in the primary colour, centred in the view and sized
 * from its shorter side. Measuring takes whatever size the parent offers and falls back to 120 dp
 * only when none is given, and drawing scales the circle to that box.
 */
package com.lantenix.smartmeet.external;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lantenix.smartmeet.meetdoc.R;

/**
 * The shaded circle laid over a listing's static map: it marks the approximate area of the place
 * rather than its exact address. Fills the space its parent gives it (wrap_content included).
 */
public class MapCircle extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapCircle(Context context) {
        super(context);
        init();
    }

    public MapCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int color = ContextCompat.getColor(getContext(), R.color.primary);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        // setColor also sets alpha from the colour, so the alpha has to follow it; 64 of 255
        // leaves the fill about a quarter opaque.
        fillPaint.setAlpha(64);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size(widthMeasureSpec, fallback), size(heightMeasureSpec, fallback));
    }

    private static int size(int measureSpec, int fallback) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // UNSPECIFIED or a zero size takes the fallback; AT_MOST and EXACTLY both use the offered
        // size, which is how wrap_content fills the parent.
        if (mode == MeasureSpec.UNSPECIFIED || size == 0) {
            return fallback;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 300 by 200 px view gives a radius of 70 px, centred at (150, 100).
        float radius = Math.min(getWidth(), getHeight()) * 0.35f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // The ring is pulled in by half its width so it lies inside the fill's edge: at density 2
        // the stroke is 4 px, and a 70 px disc gets a 68 px ring.
        canvas.drawCircle(cx, cy, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
    }
}
