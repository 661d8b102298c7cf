/*
 * Shows a list of image URLs as a three-column grid of square-ish cells. onCreate drops blank
 * URLs, sets the title with the count and the empty text, then sizes each cell from the screen
 * width. Tapping a cell sends that URL and a position title to FileViewActivity.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * All portfolio photos of a doctor, opened from DoctorDetailsActivity with the extra "portfolio"
 * (ArrayList of image URLs). A tap opens the photo full screen in FileViewActivity.
 */
public class ImageListActivity extends BaseActivity implements View.OnClickListener {

    private static final int SPAN_COUNT = 3;
    ImageView backImg;
    TextView titleTxt, nodata;
    RecyclerView imageList;
    ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        backImg = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        nodata = findViewById(R.id.nodata);
        imageList = findViewById(R.id.imageList);

        // The back arrow is turned around for right-to-left layouts, so it still points backwards.
        if (MeetDocApplication.isRTL(ImageListActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        backImg.setOnClickListener(this);

        ArrayList<String> portfolio = getIntent().getStringArrayListExtra("portfolio");
        if (portfolio != null) {
            for (String image : portfolio) {
                // Null, empty or whitespace-only entries are dropped before counting, so the title
                // and grid only count real URLs.
                if (image != null && !image.trim().isEmpty()) {
                    images.add(image);
                }
            }
        }
        titleTxt.setText(getString(R.string.photos) + " (" + images.size() + ")");
        // The empty text is only visible when no URL remains after filtering.
        nodata.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);

        // Row height is a third of the screen width less 8 dp. For example, if 8 dp come to 22 px
        // on a 1080-pixel-wide screen, each cell is (1080 − 22) / 3 = 352 px high.
        int cellSize = (getResources().getDisplayMetrics().widthPixels
                - MeetDocApplication.dpToPx(getApplicationContext(), 8)) / SPAN_COUNT;
        imageList.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        imageList.setAdapter(new ImageAdapter(this, images, cellSize));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
        Context context;
        ArrayList<String> Items;
        int cellSize;

        public ImageAdapter(Context context, ArrayList<String> items, int cellSize) {
            this.context = context;
            this.Items = items;
            this.cellSize = cellSize;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The height is set here because the item layout has no fixed size for the grid cell.
            params.height = cellSize;
            view.setLayoutParams(params);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Picasso.get().load(Items.get(position)).placeholder(R.drawable.doctorplaceholder)
                    .error(R.drawable.doctorplaceholder).centerCrop().fit().into(holder.image);
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;

            public MyViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.gridImage);
                image.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // A row being removed or rebound may report NO_POSITION, and Items.get would then
                // fail.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(ImageListActivity.this, FileViewActivity.class);
                // The title reads as the photos string followed by position and count, for example
                // "2/7" for the second of seven.
                intent.putExtra("title", getString(R.string.photos) + " " + (position + 1) + "/" + Items.size());
                intent.putExtra("attachment", Items.get(position));
                startActivity(intent);
            }
        }
    }
}
