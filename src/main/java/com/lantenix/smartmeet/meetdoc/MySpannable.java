package com.lantenix.smartmeet.meetdoc;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable "See more" / "See less" label inside a TextView. Drawn without underline, in the app's
 * primary colour, bold when asked. Callers override onClick (DoctorDetailsActivity uses it
 * anonymously to expand or collapse the text).
 */
public class MySpannable extends ClickableSpan {

    private final boolean isBold;

    public MySpannable(boolean isBold) {
        this.isBold = isBold;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour is fixed here rather than read from the theme.
        ds.setColor(Color.parseColor("#1E88E5"));
        ds.setUnderlineText(false);
        ds.setFakeBoldText(isBold);
    }

    @Override
    public void onClick(View widget) {
    }
}
