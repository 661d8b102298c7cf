// Stand-in for HtmlSpanner (net.nightwhistler.htmlspanner): HTML to a Spannable, the work done by android.text.Html.
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class HtmlSpanner {

    public HtmlSpanner() {
    }

    public Spannable fromHtml(String html) {
        if (html == null) {
            return new SpannableStringBuilder();
        }
        // In this stub, android.text.Html does the parsing rather than HtmlSpanner's own tag
        // handlers.
        return new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
