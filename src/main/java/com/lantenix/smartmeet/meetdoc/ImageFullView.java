/*
 * Shows a set of photos full screen in a ViewPager, one page per photo, with a "current / total"
 * counter and a close button. onCreate copies the map rows from the "images" extra, clamps the
 * start position, then sets the adapter and a page listener that updates the counter. ImageAdapter
 * inflates one zoomable page per row and loads its "image_url" with Picasso.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The listing photos full screen, one per page, each zoomable. Opened from PlaceDetail's photo
 * pager with "images" (rows with image_url) and "position" (the photo tapped).
 */
public class ImageFullView extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    ImageView close;
    TextView count;
    ArrayList<HashMap<String, String>> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full_view);
        viewPager = findViewById(R.id.viewPager);
        close = findViewById(R.id.close);
        count = findViewById(R.id.count);
        close.setOnClickListener(this);

        int position = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Rows that are not maps are skipped, and a missing or non-list extra leaves images
            // empty, so the pager then has no pages.
            Object data = extras.getSerializable("images");
            if (data instanceof ArrayList) {
                for (Object item : (ArrayList<?>) data) {
                    if (item instanceof HashMap)
                        images.add((HashMap<String, String>) item);
                }
            }
            position = extras.getInt("position", 0);
        }
        // A stale or bad position falls back to the first photo: position 5 with three images
        // becomes 0.
        if (position < 0 || position >= images.size())
            position = 0;

        viewPager.setAdapter(new ImageAdapter(this, images));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                setCount(page);
            }
        });
        // The jump is made without animation. onPageSelected does not fire when the item stays at
        // 0, so the counter is also set directly.
        viewPager.setCurrentItem(position, false);
        setCount(position);
    }

    /** "2 / 5" for the second of five photos. */
    private void setCount(int position) {
        // A single photo, or none, hides the counter.
        if (images.size() > 1) {
            count.setVisibility(View.VISIBLE);
            count.setText((position + 1) + " / " + images.size());
        } else {
            count.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            MeetDocApplication.preventMultipleClick(close);
            supportFinishAfterTransition();
        }
    }

    static class ImageAdapter extends PagerAdapter {
        final Context context;
        final ArrayList<HashMap<String, String>> items;

        ImageAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key object, so the identity test
            // matches a page to its view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.image_full_view_item, container, false);
            ZoomageView image = view.findViewById(R.id.image);
            // A row without a URL, or with an empty one, shows the app icon instead of starting a
            // Picasso load.
            String url = items.get(position).get("image_url");
            if (url != null && !url.isEmpty())
                Picasso.get().load(url).placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(image);
            else
                image.setImageResource(R.mipmap.app_icon);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view instantiateItem added, which keeps the container from
            // collecting pages as the user swipes.
            container.removeView((View) object);
        }
    }
}
