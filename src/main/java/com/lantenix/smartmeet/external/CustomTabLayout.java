package com.lantenix.smartmeet.external;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.lantenix.smartmeet.meetdoc.R;

/**
 * A TabLayout whose tab titles use the app's medium font. Tabs come from setupWithViewPager as
 * usual; each tab is given the font as it is added.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyFont();
    }

    private void applyFont() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int j = 0; j < strip.getChildCount(); j++) {
            View tabView = strip.getChildAt(j);
            if (!(tabView instanceof ViewGroup)) {
                continue;
            }
            ViewGroup tabGroup = (ViewGroup) tabView;
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View child = tabGroup.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(FontCache.get(getContext().getString(R.string.font_medium), getContext()));
                }
            }
        }
    }
}
