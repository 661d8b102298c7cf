/*
 * Shows one static page whose bar title and HTML body come from the intent that opened it.
 * onCreate reads them once and makes links clickable, and the back arrow closes the page. While
 * the page is in front, onResume calls MeetDocConstant.init and registerReceiver, and onPause
 * calls unregisterReceiver, so each registration is paired with an unregistration.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lantenix.smartmeet.MeetDocConstant;

/**
 * Static page opened by HelpActivity (a help topic) and LoginActivityTest (terms of service). It
 * shows the "title" extra in the bar and the "main_content" extra, which is HTML, as styled text
 * with working links.
 */
public class AboutUs extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title, mainContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        mainContent = findViewById(R.id.mainContent);

        // In right-to-left layouts the arrow is turned 180 degrees so it points toward the start
        // edge.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        String titleText = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("main_content");
        // A missing extra becomes empty text, so the bar is blank and fromHtml gets a string
        // rather than null.
        title.setText(titleText != null ? titleText : "");
        mainContent.setText(HtmlCompat.fromHtml(content != null ? content : "", HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the link spans made by fromHtml would show but not respond to
        // taps.
        mainContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs before registerReceiver on every resume.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            finish();
        }
    }
}
