/*
 * Shows one block of listing information picked by the "from" extra: "safety" or "amenities" give
 * a list built from the serialized rows under Constants.TAG_DATA, and any other value gives one
 * text from the "rules" extra, drawn as HTML when it contains angle brackets. The title, the
 * widget that stays visible and the empty message all follow that choice. A MeetDocConstant
 * receiver is registered in onCreate and again in onResume, and unregistered in onPause.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One piece of listing information opened from PlaceDetail, chosen by the "from" extra:
 * "cancellation" and "rules" show the text in "rules" (cancellation policy, house rules);
 * "safety" and "amenities" list the "data" rows (type_name, and amenities_image for amenities).
 */
public class CancellationPolicy extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title, content, nullText;
    RecyclerView recyclerView;
    /**
     * Defaults to empty, so a missing extra takes the text branch and shows the cancellation
     * policy title.
     */
    String from = "";
    ArrayList<HashMap<String, String>> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancellation_policy);
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        nullText = findViewById(R.id.nullText);
        recyclerView = findViewById(R.id.recyclerView);
        // In right-to-left layouts the back arrow is turned 180 degrees so it still points back.
        if (MeetDocApplication.isRTL(this))
            back.setRotation(180);
        else
            back.setRotation(0);
        back.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("from") != null)
            from = extras.getString("from");

        // "from" can only be "safety" or "amenities" when extras was non-null, so this branch
        // always has extras to read.
        if (from.equals("safety") || from.equals("amenities")) {
            title.setText(from.equals("safety") ? "Safety features" : "Amenities");
            Object data = extras.getSerializable(Constants.TAG_DATA);
            // Entries that are not HashMap are skipped, and a missing or non-list value leaves
            // datas empty, which shows nullText.
            if (data instanceof ArrayList) {
                for (Object item : (ArrayList<?>) data) {
                    if (item instanceof HashMap)
                        datas.add((HashMap<String, String>) item);
                }
            }
            content.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The third argument turns on icons only for amenities; safety rows get a check mark
            // instead.
            recyclerView.setAdapter(new InfoAdapter(this, datas, from.equals("amenities")));
            showEmpty(datas.isEmpty());
        } else {
            title.setText(from.equals("rules") ? "House rules" : getString(R.string.cancellation_policy));
            String rules = extras == null ? null : extras.getString("rules");
            // Both a missing value and the literal text "null" become empty, so the empty message
            // shows instead of the word null.
            if (rules == null || rules.equalsIgnoreCase("null"))
                rules = "";
            recyclerView.setVisibility(View.GONE);
            // Admin-written policies may be HTML; plain text keeps its line breaks.
            if (rules.contains("<") && rules.contains(">"))
                content.setText(Html.fromHtml(rules));
            else
                content.setText(rules);
            // Whitespace-only text also counts as empty.
            showEmpty(rules.trim().isEmpty());
        }
    }

    private void showEmpty(boolean empty) {
        nullText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            finish();
        }
    }

    /** Rows of safety features or amenities; amenities also show their icon. */
    static class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.MyViewHolder> {
        final Context context;
        final ArrayList<HashMap<String, String>> items;
        final boolean withImage;

        InfoAdapter(Context context, ArrayList<HashMap<String, String>> items, boolean withImage) {
            this.context = context;
            this.items = items;
            this.withImage = withImage;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellation_policy_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            HashMap<String, String> item = items.get(position);
            holder.name.setText(item.get("type_name"));
            String image = item.get("amenities_image");
            if (withImage) {
                holder.image.setVisibility(View.VISIBLE);
                // An amenity with no URL uses the same bath drawable that Picasso uses as its
                // placeholder and error image, so every amenity row has an icon.
                if (image != null && !image.isEmpty())
                    Picasso.get().load(image).placeholder(R.drawable.bath).error(R.drawable.bath).fit().centerInside().into(holder.image);
                else
                    holder.image.setImageResource(R.drawable.bath);
            } else {
                // Rows are recycled, so each branch sets the image every time rather than leaving
                // a previous row's picture.
                holder.image.setImageResource(R.drawable.ic_check);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name;

            MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.image);
                name = view.findViewById(R.id.name);
            }
        }
    }
}
