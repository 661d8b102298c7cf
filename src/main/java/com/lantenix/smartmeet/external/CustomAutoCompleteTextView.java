package com.lantenix.smartmeet.external;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.lantenix.smartmeet.meetdoc.R;

/**
 * An AutoCompleteTextView in the app font (font_regular), used for the place search boxes.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        Typeface current = getTypeface();
        int style = current != null ? current.getStyle() & Typeface.ITALIC : Typeface.NORMAL;
        setTypeface(FontCache.get(getContext().getString(R.string.font_regular), getContext()), style);
    }
}
