package com.lantenix.smartmeet.external;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span (opens its URL on click like URLSpan) drawn without the underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must follow the super call, which sets the link colour and turns the underline on.
        ds.setUnderlineText(false);
    }
}
