package com.lantenix.smartmeet.external;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * Five-star rating display. Every caller shows an average rating, so the default look is the
 * small indicator style (a layout's own style attribute still wins); setIndicator switches
 * between read-only and touchable.
 */
public class CustomRatingBar extends AppCompatRatingBar {

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.ratingBarStyleSmall);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) {
            setNumStars(5);
            setStepSize(0.5f);
        }
    }

    /** True makes the bar read-only (display), false lets the user change it by touch. */
    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }
}
