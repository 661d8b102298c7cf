/*
 * Shows one attachment full screen: the title and URL arrive as the "title" and "attachment"
 * intent extras. Image URLs are loaded by Glide into a zoomable view, while URLs containing ".pdf"
 * only hide that view. The back icon routes through onBackPressed, which closes the screen.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jsibbold.zoomage.ZoomageView;

public class FileViewActivity extends AppCompatActivity {
    AppCompatTextView title;
    AppCompatImageView back;
    ZoomageView ivImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_view);
        init();
    }

    public void init() {

        title = findViewById(R.id.title);
        ivImage = findViewById(R.id.ivImage);
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        if (getIntent() != null) {
            String t = getIntent().getStringExtra("title");
            String imgUrl = getIntent().getStringExtra("attachment");
            title.setText(t);
            // A plain substring test, so any URL with ".pdf" anywhere in it, a query string
            // included, counts as a document and nothing is loaded.
            if (imgUrl.contains(".pdf")) {
                ivImage.setVisibility(View.GONE);
            } else {
                ivImage.setVisibility(View.VISIBLE);
                // The spinner has to be started before it becomes the placeholder, or it draws as
                // a still ring while the request runs.
                CircularProgressDrawable loading = new CircularProgressDrawable(getApplicationContext());
                loading.setStrokeWidth(5f);
                loading.setCenterRadius(30f);
                loading.start();

                RequestOptions options = new RequestOptions();
                options.placeholder(loading);
                options.error(R.drawable.ic_splash_logo);
                // Skipping the memory cache means each opening loads again from the disk cache or
                // the network instead of reusing an in-memory bitmap. If loading fails, the splash
                // logo is shown in its place.
                options.skipMemoryCache(true);
                options.fitCenter();
                Glide.with(this)
                        .load(imgUrl)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(ivImage);
            }
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
