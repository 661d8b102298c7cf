/*
 * Edits three id selections of a listing and saves them to the server. onCreate builds the Section
 * list through addSections, then seeds each section's selected ids from the edited listing using
 * listing() and parseIds. It then builds the rows at once, or first fetches the admin lists when
 * every section is empty. buildRows flattens the sections into rows, each Section header followed
 * by its item maps, and records each item's Section in rowSection. The adapter reads both
 * structures, and tapping an item row toggles its id in that section's selected set. On save,
 * createListing joins each set with commas under the section key and posts it with the user and
 * list ids. On a "true" status it copies the same map into the MyListings row and/or the draft,
 * then finishes.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the host tick the amenities of a listing: common amenities, additional amenities and
 * special features, from the admin lists in ListSpaceStepTwo. Save posts the chosen ids of each
 * list to createlisting (comma-joined, under the list's key) and writes them back into the listing
 * the screen was opened for: the MyListings row ("incomplete"/"completed", extra "position") or
 * the draft ListSpaceStepTwo.datas ("add").
 */
public class SelectAmenities extends BaseActivity implements View.OnClickListener {

    static final String CREATE_URL = Constants.API_CREATE_LISTINGS;

    ImageView back;
    TextView title, save;
    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;

    /**
     * status chooses which stored listing is read and later updated. listId is posted with the
     * save and stays "" when no listing is found.
     */
    String status = "", listId = "", TAG = "SelectAmenities";
    /**
     * This is an index into MyListings.listingAry, used only for "incomplete" and "completed". It
     * defaults to 0, and an out-of-range value means no listing.
     */
    int position;

    /** One titled checkbox list, posted and stored under key. */
    static class Section {
        /**
         * key is both the posted parameter name and the listing map key that the ids are read from
         * and written back to.
         */
        final String title, key;
        /**
         * These are the same list objects that ListSpaceStepTwo holds, and rows holds these same
         * item maps.
         */
        final ArrayList<HashMap<String, String>> items;
        /**
         * The set drops duplicate ids and keeps insertion order. For example, stored "4,1" plus a
         * tick on 7 saves as "4,1,7".
         */
        final LinkedHashSet<String> selected = new LinkedHashSet<>();

        Section(String title, String key, ArrayList<HashMap<String, String>> items) {
            this.title = title;
            this.key = key;
            this.items = items;
        }
    }

    final ArrayList<Section> sections = new ArrayList<>();
    /** Adapter rows: a Section for its title row, a HashMap for an item row. */
    final ArrayList<Object> rows = new ArrayList<>();
    /**
     * Items are keyed by identity rather than map equality, so two items with equal contents in
     * different sections each keep their own Section.
     */
    final IdentityHashMap<HashMap<String, String>, Section> rowSection = new IdentityHashMap<>();
    AmenitiesAdapter adapter;

    /** The lists this screen edits. */
    protected void addSections() {
        // The order here is the display order. The third list is titled special features but is
        // read, posted and stored under safety_features.
        sections.add(new Section("Common amenities", "common_amenities", ListSpaceStepTwo.commonAry));
        sections.add(new Section("Additional amenities", "additional_amenities", ListSpaceStepTwo.extrasAry));
        sections.add(new Section("Special features", "safety_features", ListSpaceStepTwo.featuresAry));
    }

    /**
     * Like addSections, this is protected, so a subclass can change both the title and the lists
     * this screen edits.
     */
    protected String screenTitle() {
        return "Amenities";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_amenities);

        // The receiver is registered here and again in onResume, and released in onPause.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        save = (TextView) findViewById(R.id.save);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);

        title.setText(screenTitle());
        back.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setOnClickListener(this);
        save.setOnClickListener(this);

        // A missing status becomes "", which makes listing() fall through to the draft branch.
        status = getIntent().getStringExtra("status");
        if (status == null) {
            status = "";
        }
        position = getIntent().getIntExtra("position", 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new AmenitiesAdapter(this);
        recyclerView.setAdapter(adapter);

        // The sections must exist before listing() seeds their selections below and before any
        // rows are built.
        addSections();
        HashMap<String, String> listing = listing();
        if (listing != null) {
            // listId stays "" when no listing is found or when the listing has no list_id.
            listId = listing.get("list_id") == null ? "" : listing.get("list_id");
            for (Section section : sections) {
                // Seeding is by key, so a listing with common_amenities "1,4" pre-ticks ids 1 and
                // 4 in the first section.
                section.selected.addAll(parseIds(listing.get(section.key)));
            }
        }

        boolean empty = true;
        for (Section section : sections) {
            if (section.items.size() > 0) {
                empty = false;
            }
        }
        // The fetch runs only when all three lists are empty. If any list has items, nothing is
        // fetched, and buildRows gives the empty lists no header.
        if (empty) {
            getApiDatas();
        } else {
            buildRows();
        }
    }

    /** The listing this screen edits, or null when there is none. */
    private HashMap<String, String> listing() {
        // For the MyListings statuses the row at position is edited. Any other status, including
        // "add" and "", edits the draft if it holds any entries.
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
            if (position >= 0 && position < MyListings.listingAry.size()) {
                return MyListings.listingAry.get(position);
            }
            return null;
        }
        return ListSpaceStepTwo.datas.size() > 0 ? ListSpaceStepTwo.datas : null;
    }

    /**
     * Ids stored for a list: comma-joined text ("1,4,7"), or a JSON array of ids or of objects
     * with "id"/"type_id".
     */
    static ArrayList<String> parseIds(String value) {
        ArrayList<String> ids = new ArrayList<>();
        // Null, blank, or the literal text "null" all give an empty list.
        if (value == null || value.trim().equals("") || value.trim().equalsIgnoreCase("null")) {
            return ids;
        }
        String text = value.trim();
        try {
            // A leading bracket means JSON. If that text fails to parse, it falls through to the
            // comma split below.
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String id;
                    if (object != null) {
                        // In an array of objects, "id" is used first and "type_id" only when "id"
                        // is empty. For example, [{"id":"3"},{"type_id":"5"}] gives 3 and 5.
                        id = DefensiveClass.optString(object, "id");
                        if (id.equals("")) {
                            id = DefensiveClass.optString(object, "type_id");
                        }
                    } else {
                        // Plain array elements are read as text, so [3, 5] gives "3" and "5".
                        id = array.optString(i);
                    }
                    if (!id.trim().equals("")) {
                        ids.add(id.trim());
                    }
                }
                return ids;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // In the comma form, " 1, ,4 " gives "1" and "4", because empty pieces are dropped and the
        // rest are trimmed.
        for (String id : text.split(",")) {
            if (!id.trim().equals("")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private void buildRows() {
        // Clearing first means a rebuild replaces the rows instead of appending duplicates.
        rows.clear();
        rowSection.clear();
        for (Section section : sections) {
            // A section with no items gets no title row.
            if (section.items.size() == 0) {
                continue;
            }
            rows.add(section);
            for (HashMap<String, String> item : section.items) {
                rows.add(item);
                // This link is the only way the adapter and the click handler find an item's
                // selection set.
                rowSection.put(item, section);
            }
        }
        // This also undoes the spinner and hidden list that getApiDatas set before fetching.
        adapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /** Loads the admin lists when no screen has loaded them yet. */
    private void getApiDatas() {
        StringRequest request = new StringRequest(Request.Method.POST, ListSpaceStepTwo.ADMIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                ListSpaceStepTwo.storeAdminLists(SelectAmenities.this, response);
                // buildRows then reads whatever the sections' item lists hold after the reply has
                // been stored.
                buildRows();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                // On failure the rows are still built, so the spinner goes away and any non-empty
                // lists still show.
                buildRows();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        progress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Posts the chosen ids of every list for listId; on success stores them in the listing and
     * closes the screen.
     */
    private void createListing() {
        // The map is built once, so the same values are posted and later written back. An empty
        // selection posts "" for its key.
        final HashMap<String, String> chosen = new HashMap<>();
        for (Section section : sections) {
            chosen.put(section.key, TextUtils.join(",", section.selected));
        }

        StringRequest request = new StringRequest(Request.Method.POST, CREATE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                progress.setVisibility(View.GONE);
                // Save is re-enabled for every reply, whatever its status.
                save.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(response);
                    String responseStatus = DefensiveClass.optString(object, "status");
                    if (responseStatus.equalsIgnoreCase("true")) {
                        if ((status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))
                                && position >= 0 && position < MyListings.listingAry.size()) {
                            // The row is updated in place, so MyListings shows the new ids without
                            // reloading.
                            MyListings.listingAry.get(position).putAll(chosen);
                        }
                        // The draft is also updated when its list_id matches listId, even when the
                        // edit came from MyListings.
                        if (status.equalsIgnoreCase("add") || listId.equals(ListSpaceStepTwo.datas.get("list_id"))) {
                            ListSpaceStepTwo.datas.putAll(chosen);
                        }
                        // The screen closes only on success. Error replies keep it open with the
                        // current selections.
                        finish();
                    } else if (responseStatus.equalsIgnoreCase("error")) {
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(SelectAmenities.this, DefensiveClass.optString(object, "message"));
                        }
                    } else {
                        MeetDocApplication.normalToast(SelectAmenities.this, DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure while handling the reply is logged and leaves the screen
                    // open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                save.setEnabled(true);
                MeetDocApplication.normalToast(SelectAmenities.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);
                params.putAll(chosen);
                Logger.v(TAG, "params=" + params);
                return params;
            }
        };
        // Save stays disabled until one of the listeners runs, so a second tap cannot post again
        // in the meantime.
        save.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on every resume to pair with the unregister in onPause.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            finish();
        } else if (id == R.id.save) {
            MeetDocApplication.preventMultipleClick(save);
            createListing();
        }
    }

    /** Title rows (amenities_header_item) and checkbox rows (listing_type_items). */
    public class AmenitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        Context mContext;

        AmenitiesAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemViewType(int position) {
            // rows mixes two types, so the view type comes from each row object's class.
            return rows.get(position) instanceof Section ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.amenities_header_item, parent, false);
                return new HeaderHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);
            return new ItemHolder(view);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).headerText.setText(((Section) row).title);
            } else if (holder instanceof ItemHolder) {
                HashMap<String, String> item = (HashMap<String, String>) row;
                Section section = rowSection.get(item);
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.typeName.setText(item.get("name"));
                // An item whose section cannot be found is shown unchecked.
                boolean checked = section != null && section.selected.contains(item.get("id"));
                itemHolder.typeCheckImage.setImageResource(checked ? R.drawable.primary_checkbox : R.drawable.blank_checkbox);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class HeaderHolder extends RecyclerView.ViewHolder {
            TextView headerText;

            HeaderHolder(View view) {
                super(view);
                headerText = (TextView) view.findViewById(R.id.headerText);
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            ItemHolder(View view) {
                super(view);
                typeName = (TextView) view.findViewById(R.id.typeName);
                typeCheckImage = (ImageView) view.findViewById(R.id.typeCheckImage);
                mainLay = (RelativeLayout) view.findViewById(R.id.mainLay);
                // The checkbox image is always shown on this screen.
                typeCheckImage.setVisibility(View.VISIBLE);
                mainLay.setOnClickListener(this);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                int adapterPosition = getAdapterPosition();
                // Taps that arrive while the adapter position is NO_POSITION, or that land on a
                // header row, are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION || !(rows.get(adapterPosition) instanceof HashMap)) {
                    return;
                }
                HashMap<String, String> item = (HashMap<String, String>) rows.get(adapterPosition);
                Section section = rowSection.get(item);
                String itemId = item.get("id");
                if (section == null || itemId == null) {
                    return;
                }
                // A tap toggles the id in the set that createListing will later join and post.
                if (section.selected.contains(itemId)) {
                    section.selected.remove(itemId);
                } else {
                    section.selected.add(itemId);
                }
                // Only this row is redrawn to show the new checkbox state.
                notifyItemChanged(adapterPosition);
            }
        }
    }
}
