/*
 * Draws a two-thumb range slider and turns touches into a selected range. Both thumbs are stored
 * as fractions from 0 to 1, with min never above max. Touches map into those fractions through
 * screenToNormalized, drawing maps them back through normalizedToScreen, and the getters convert
 * them to the caller's number type through normalizedToValue. A drag starts on ACTION_DOWN near a
 * thumb and moves that thumb on each ACTION_MOVE. It ends on up or cancel, and the listener then
 * hears the final values.
 */
package com.lantenix.smartmeet.external;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import com.lantenix.smartmeet.meetdoc.R;

import java.math.BigDecimal;

/**
 * A slider with two thumbs selecting a range [min, max] between absoluteMinValue and
 * absoluteMaxValue, built in code (e.g. new RangeSeekBar<>(0, 10000, context)) and added to a
 * layout. The listener hears every change while dragging when setNotifyWhileDragging(true), and
 * always once on release, when isDragging() is already false.
 *
 * @param <T> the number type, e.g. Integer or Long (Integer, Long, Double, Float, Short, Byte,
 *            BigDecimal).
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Receives both selected values, already converted to T and rounded.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current touch holds; pressedThumb is null when none is held.
     */
    private enum Thumb {MIN, MAX}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final T absoluteMinValue, absoluteMaxValue;
    private final NumberType numberType;
    /**
     * The bounds as doubles, used for all the arithmetic so every supported T behaves the same
     * way.
     */
    private final double absoluteMinValuePrim, absoluteMaxValuePrim;
    /**
     * Thumb positions as fractions of the track; the setters keep 0 <= min <= max <= 1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private boolean mIsDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private final float density;
    private final float thumbRadius;
    private final float lineHeight;
    /**
     * Inset at each end of the track, the thumb radius plus 4 dp, so a thumb at 0 or 1 is drawn
     * whole; at density 2 that is 32 px.
     */
    private final float padding;
    private final int activeColor;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        // Only the min bound's class picks the output type, and an unsupported class throws here,
        // during construction.
        numberType = NumberType.fromNumber(absoluteMinValue);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        padding = thumbRadius + 4 * density;
        activeColor = ContextCompat.getColor(context, R.color.primary);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /** True while the user is moving a thumb. */
    public boolean isDragging() {
        return mIsDragging;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public void setSelectedMinValue(T value) {
        // With equal bounds there is no range to place a value in, so the min thumb is pinned to
        // the start.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMinValue(0d);
        } else {
            // The value is clamped to the current max. If max sits at 5000 on 0 to 10000,
            // setSelectedMinValue(7000) leaves min at 5000, so set max first when moving the range
            // up.
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMaxValue(T value) {
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMaxValue(1d);
        } else {
            // Clamped to the current min in the same way; values outside the bounds end up at 0 or
            // 1.
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that is near neither thumb goes to View's default handling.
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                invalidate();
                mIsDragging = true;
                // Tracking on down moves the thumb straight to the finger.
                trackTouchEvent(event);
                attemptClaimDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless a thumb was taken on down.
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // The final position is applied before notifying, so the listener sees where
                    // the finger lifted.
                    trackTouchEvent(event);
                    mIsDragging = false;
                    setPressed(false);
                }
                pressedThumb = null;
                invalidate();
                // Up and cancel always notify, even without a drag.
                notifyListener();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the last tracked position rather than reading this event's
                // coordinates.
                if (mIsDragging) {
                    mIsDragging = false;
                    setPressed(false);
                }
                pressedThumb = null;
                invalidate();
                notifyListener();
                break;
            default:
                break;
        }
        // Every event is consumed except a down that missed both thumbs.
        return true;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(value);
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(value);
        }
    }

    private void attemptClaimDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops a scrolling parent from taking over the gesture while a thumb is being
            // dragged.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width constraint the view takes 200 px; otherwise it uses the offered width as
        // given.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Tall enough for a thumb plus 8 dp, which is 32 dp or 64 px at density 2, and reduced if
        // the parent allows less.
        int height = (int) (thumbRadius * 2 + 8 * density);
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() * 0.5f;

        // The full grey track is drawn first, between the two inset ends.
        lineRect.set(padding, centerY - lineHeight / 2, getWidth() - padding, centerY + lineHeight / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, paint);

        // The selected part reuses the same rect with only left and right moved to the thumbs, so
        // its height matches the track.
        lineRect.left = normalizedToScreen(normalizedMinValue);
        lineRect.right = normalizedToScreen(normalizedMaxValue);
        paint.setColor(activeColor);
        canvas.drawRect(lineRect, paint);

        // Thumbs are drawn last so they cover the line ends.
        drawThumb(canvas, normalizedToScreen(normalizedMinValue), centerY, Thumb.MIN.equals(pressedThumb));
        drawThumb(canvas, normalizedToScreen(normalizedMaxValue), centerY, Thumb.MAX.equals(pressedThumb));
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(activeColor);
        // Inset by one dp, half the 2 dp stroke, so the ring stays inside the white disc.
        canvas.drawCircle(x, y, thumbRadius - density, paint);
        if (pressed) {
            paint.setStyle(Paint.Style.FILL);
            // The colour is still activeColor, so the pressed overlay is a translucent tint of it;
            // alpha returns to 255 because all drawing shares the paint.
            paint.setAlpha(60);
            canvas.drawCircle(x, y, thumbRadius, paint);
            paint.setAlpha(255);
        }
    }

    private Thumb evalPressedThumb(float touchX) {
        boolean minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
        boolean maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue);
        if (minThumbPressed && maxThumbPressed) {
            // The thumbs overlap: on the right half only the min thumb can still move, on the
            // left half only the max thumb.
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            return Thumb.MIN;
        } else if (maxThumbPressed) {
            return Thumb.MAX;
        }
        // Null means the touch was more than 1.5 thumb radii from both thumbs.
        return null;
    }

    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // With a 24 px radius, the hit zone reaches 36 px on either side of a thumb's centre.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbRadius * 1.5f;
    }

    private void setNormalizedMinValue(double value) {
        // Clamped below the max and into [0, 1], so 0.8 with max at 0.6 gives 0.6.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // On bounds 0 to 10000, 0.37 gives 3700. Rounding v * 100 keeps two decimals, so 9999.9999
        // becomes 10000.0.
        double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        // Rounded so a thumb at either end gives exactly the bound (no 9999.999...).
        return (T) numberType.toNumber(Math.round(v * 100) / 100d);
    }

    private double valueToNormalized(T value) {
        // A null value or equal bounds gives 0 instead of dividing by zero.
        if (value == null || 0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            return 0d;
        }
        // 2500 on 0 to 10000 gives 0.25; values outside the bounds give fractions outside [0, 1],
        // which the setters clamp.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    private float normalizedToScreen(double normalizedCoord) {
        // With width 500 and padding 32, fraction 0.5 sits at 32 + 0.5 * 436 = 250 px.
        return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // A view no wider than both insets has no track to map onto, so every touch reads as 0.
        if (width <= 2 * padding) {
            return 0d;
        }
        double result = (screenCoord - padding) / (width - 2 * padding);
        // Touches past either inset end clamp to 0 or 1.
        return Math.min(1d, Math.max(0d, result));
    }

    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Checked against the boxed classes in order; any other Number subclass, such as
         * AtomicInteger, throws.
         */
        static <E extends Number> NumberType fromNumber(E value) {
            if (value instanceof Long) return LONG;
            if (value instanceof Double) return DOUBLE;
            if (value instanceof Integer) return INTEGER;
            if (value instanceof Float) return FLOAT;
            if (value instanceof Short) return SHORT;
            if (value instanceof Byte) return BYTE;
            if (value instanceof BigDecimal) return BIG_DECIMAL;
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Integer kinds round to the nearest value, so 3700.4 gives 3700 for INTEGER; FLOAT just
         * narrows, and BIG_DECIMAL goes through BigDecimal.valueOf on the double.
         */
        Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return Math.round(value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) Math.round(value);
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return (short) Math.round(value);
                case BYTE:
                    return (byte) Math.round(value);
                case BIG_DECIMAL:
                    return BigDecimal.valueOf(value);
            }
            throw new IllegalStateException("can't convert " + this + " to a Number object");
        }
    }
}
