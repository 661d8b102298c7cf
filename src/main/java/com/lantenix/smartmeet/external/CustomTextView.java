package com.lantenix.smartmeet.external;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lantenix.smartmeet.meetdoc.R;

/**
 * A TextView in the app font: font_regular, or font_medium when the layout asks for a bold style.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        Typeface current = getTypeface();
        boolean bold = current != null && current.isBold();
        String name = getContext().getString(bold ? R.string.font_medium : R.string.font_regular);
        Typeface typeface = FontCache.get(name, getContext());
        int style = current != null ? current.getStyle() & Typeface.ITALIC : Typeface.NORMAL;
        setTypeface(typeface, style);
    }
}
