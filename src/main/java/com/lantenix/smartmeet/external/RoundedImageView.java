package com.lantenix.smartmeet.external;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside a circle (profile and listing pictures). Works with any drawable,
 * including Picasso placeholders; the clip follows the view's size.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval fills the view bounds, so it is a circle only for a square view.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Clipping to the outline is what rounds hardware-accelerated drawing.
        setClipToOutline(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every size change. Before the first layout the path stays empty and onDraw
        // draws unclipped.
        clipPath.reset();
        // Example: a 120x80 view gets radius 40 around (60, 40).
        float radius = Math.min(w, h) / 2f;
        clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        // Makes the outline provider run again with the new width and height.
        invalidateOutline();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path clip also covers software drawing, where the outline clip does not apply.
        if (!clipPath.isEmpty()) {
            // Save and restore keep the clip from reaching anything drawn after this view's
            // content.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
    }
}
