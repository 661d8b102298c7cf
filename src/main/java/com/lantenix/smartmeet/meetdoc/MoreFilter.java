/*
 * Shows a search filter screen for listings. It fetches per-field maximums and three option lists
 * from the server, then restores the filter passed in through the intent extras. The user adjusts
 * guest, bedroom, bed and bath counters, a price range, hourly or nightly duration, and three
 * multi-select lists. On apply it writes the result to Constants.searchData, including a count of
 * the fields that differ from their defaults. Selections live in static fields that FilterAdapter
 * reads and writes, so they outlive one opening of the screen, and leaving without applying rolls
 * them back through clearUnApplyFilter. The call order is fixed: onCreate binds views and sends
 * the request, and the response builds the adapters before setData restores the saved values.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RangeSeekBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity holding the filter state; the counters and id lists are static, so choices made on one
 * visit are still there when the screen opens again unless they are cleared or rolled back.
 */
@SuppressWarnings("All")
public class MoreFilter extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_filter);
        // Registers the receiver here and again in onResume; onPause is the matching unregister.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
        back = findViewById(R.id.close);
        reset = findViewById(R.id.reset);
        priceRangeLay = findViewById(R.id.priceRangeLay);
        roomList = findViewById(R.id.roomList);
        amenitiesList = findViewById(R.id.amenitiesList);
        propertyList = findViewById(R.id.propertyList);
        guest = findViewById(R.id.guest);
        guestPlus = findViewById(R.id.guestPlus);
        guestMinus = findViewById(R.id.guestMinus);
        bedrooms = findViewById(R.id.bedrooms);
        bedPlus = findViewById(R.id.bedPlus);
        bedMinus = findViewById(R.id.bedMinus);
        beds = findViewById(R.id.beds);
        bedsPlus = findViewById(R.id.bedsPlus);
        bedsMinus = findViewById(R.id.bedsMinus);
        baths = findViewById(R.id.baths);
        bathsPlus = findViewById(R.id.bathsPlus);
        bathsMinus = findViewById(R.id.bathsMinus);
        priceValue = findViewById(R.id.priceValue);
        applyFilter = findViewById(R.id.applyFilter);
        scrollView = findViewById(R.id.scrollView);
        loading = findViewById(R.id.loadingIndicator);
        bottomLay = findViewById(R.id.bottomLay);
        contentLay = findViewById(R.id.contentLay);
        hourLay = findViewById(R.id.hourLay);
        nightLay = findViewById(R.id.nightLay);
        hourImage = findViewById(R.id.hourImage);
        nightImage = findViewById(R.id.nightImage);
        // In right-to-left layouts the close arrow is turned 180 degrees so it points the other
        // way.
        if (MeetDocApplication.isRTL(MoreFilter.this)) {
            back.setRotation(180);
        } else back.setRotation(0);
        back.setVisibility(View.VISIBLE);
        reset.setVisibility(View.VISIBLE);
        roomList.setNestedScrollingEnabled(false);
        amenitiesList.setNestedScrollingEnabled(false);
        propertyList.setNestedScrollingEnabled(false);
        // Assumes the launching intent carries extras with "query" and a HashMap under
        // Constants.TAG_DATA; missing extras would fail here before the request is sent.
        query = getIntent().getExtras().getString("query");
        data = (HashMap<String, String>) getIntent().getExtras().get(Constants.TAG_DATA);
        Log.d(TAG, "data: " + data);
        // The price bar spans 0 to 10000, and 10000 stands for "10000 and above" in the label.
        seekBar = new RangeSeekBar<>(0, 10000, MoreFilter.this);
        seekBar.setNotifyWhileDragging(true);
        seekBar.setSelectedMinValue(0);
        seekBar.setSelectedMaxValue(10000);
        priceValue.setText("0 - 10000+");
        // The label follows the thumbs on every move, for example 250 and 10000 shows "250 -
        // 10000+", but priceRange only changes once the thumb is released.
        seekBar.setOnRangeSeekBarChangeListener((RangeSeekBar.OnRangeSeekBarChangeListener<Integer>) (bar, minValue, maxValue) -> {
            if (maxValue > 9999)
                priceValue.setText(Integer.toString(minValue) + " - " + Integer.toString(maxValue) + "+");
            else
                priceValue.setText(Integer.toString(minValue) + " - " + Integer.toString(maxValue));
            // Only store the range once the user has let go of the thumb
            if (!bar.isDragging()) {
                // Stored as "min-max", for example "250-10000", which is the format setData later
                // splits on "-".
                priceRange = minValue + "-" + maxValue;
            }
        });
        priceRangeLay.addView(seekBar);
        applyFilter.setOnClickListener(this);
        back.setOnClickListener(this);
        guestPlus.setOnClickListener(this);
        guestMinus.setOnClickListener(this);
        bedPlus.setOnClickListener(this);
        bedMinus.setOnClickListener(this);
        bedsPlus.setOnClickListener(this);
        bedsMinus.setOnClickListener(this);
        bathsPlus.setOnClickListener(this);
        bathsMinus.setOnClickListener(this);
        reset.setOnClickListener(this);
        nightLay.setOnClickListener(this);
        hourLay.setOnClickListener(this);
        // Sent last, so every view and listener exists before the response or error callback
        // touches them.
        getApiDatas();
    }

    /**
     * Restores the previously applied price and duration from data and redraws the lists so their
     * checkboxes reflect the static id lists; only called after the adapters exist.
     */
    private void setData() {
        Log.d(TAG, "setData: " + data);
        if (data.containsKey("price_range") && !data.get("price_range").equals("")) {
            String price = data.get("price_range");
            // Expects exactly two integer parts; "250-4000" gives min 250 and max 4000, and a
            // value without "-" or with non-digits would throw here.
            String[] priceValues = price.split("-");
            seekBar.setSelectedMinValue(Integer.parseInt(priceValues[0]));
            seekBar.setSelectedMaxValue(Integer.parseInt(priceValues[1]));
            priceRange = data.get("price_range");
            // Only the label gains the "+"; priceRange keeps the raw "0-10000" form.
            if(priceValues[1].equalsIgnoreCase("10000"))priceValues[1] = "10000+";
            priceValue.setText(priceValues[0] + " - " + priceValues[1]);
        }
        if (data.containsKey("duration_type") && !data.get("duration_type").equals("")) {
            // Any non-empty value other than "pernight" is treated as hourly.
            if (data.get("duration_type").equalsIgnoreCase("pernight")) {
                isNightCheck = true;
                nightImage.setImageResource(R.drawable.primary_checkbox);
            } else {
                isHourCheck = true;
                hourImage.setImageResource(R.drawable.primary_checkbox);
            }
        }
        // These three adapters must already be created, which is why this runs at the end of the
        // response handler and nowhere before it.
        propertyAdapter.notifyDataSetChanged();
        roomAdapter.notifyDataSetChanged();
        amenitiesAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the filter options with a POST that has no parameters, hiding the form behind a
     * loading indicator until the reply or an error arrives.
     */
    private void getApiDatas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_ADMIN_LISTING, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d(TAG, "onResponse: " + response);
                contentLay.setVisibility(View.VISIBLE);
                bottomLay.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                ApiParsing apiParsing = new ApiParsing(MoreFilter.this);
                ApiParsing.getAdminListing getValue = apiParsing.new getAdminListing();
                // datas holds the upper limits, read by key ("accommodates", "bedrooms", "beds",
                // "bathrooms") when a plus button is tapped.
                datas.putAll(getValue.getDatas(response));
                // Counters are only written when limits were parsed; the static counts may still
                // hold values from an earlier visit.
                if (datas.size() > 0) {
                    guest.setText(String.valueOf(guestCount));
                    bedrooms.setText(String.valueOf(bedRoomCount));
                    beds.setText(String.valueOf(bedsCount));
                    baths.setText(String.valueOf(bathsCount));
                }
                propertyAry.addAll(getValue.getProperty(response, "home_type"));
                Logger.v(TAG, "propertyAry=" + propertyAry);
                // Lists longer than four get an extra row whose name is the close string;
                // FilterAdapter recognises that row by name and uses it to collapse the list
                // again. With 7 options the list holds 8 entries.
                if (propertyAry.size() > 4) {
                    HashMap<String, String> show = new HashMap<>();
                    show.put("name", getString(R.string.close));
                    propertyAry.add(show);
                }
                setPropertyAdapter();
                roomAry.addAll(getValue.getProperty(response, "room_type"));
                Logger.v(TAG, "roomAry=" + roomAry);
                if (roomAry.size() > 4) {
                    HashMap<String, String> show = new HashMap<>();
                    show.put("name", getString(R.string.close));
                    roomAry.add(show);
                }
                setRoomAdapter();
                amenitiesAry.addAll(getValue.getProperty(response, "common_amenities"));
                Logger.v(TAG, "amenitiesAry=" + amenitiesAry);
                if (amenitiesAry.size() > 4) {
                    HashMap<String, String> show = new HashMap<>();
                    show.put("name", getString(R.string.close));
                    amenitiesAry.add(show);
                }
                setAmenitiesAdapter();
                // Runs after all three adapters are set so that notifyDataSetChanged in setData
                // has adapters to act on.
                setData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                MeetDocApplication.normalToast(MoreFilter.this, getString(R.string.something_went_wrong));
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The request body is empty; the server reply is the same for every call from this
                // screen.
                HashMap<String, String> params = new HashMap<>();
                return params;
            }
        };
        contentLay.setVisibility(View.GONE);
        bottomLay.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // A 20 second timeout with zero retries means one failed attempt goes straight to the
        // error listener, which logs, tells the user and closes the screen, so no filter is applied
        // without the server lists.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the application-wide queue, so the request does not depend on a queue owned by this
        // activity.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Each set*Adapter call builds a fresh adapter, so moreEnabled starts false and the list shows
     * in its collapsed form again.
     */
    public void setAmenitiesAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MoreFilter.this, RecyclerView.VERTICAL, false);
        amenitiesList.setLayoutManager(linearLayoutManager);
        amenitiesAdapter = new FilterAdapter(MoreFilter.this, amenitiesAry, "common_amenities");
        amenitiesList.setAdapter(amenitiesAdapter);
    }

    public void setRoomAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MoreFilter.this, RecyclerView.VERTICAL, false);
        roomList.setLayoutManager(linearLayoutManager);
        roomAdapter = new FilterAdapter(MoreFilter.this, roomAry, "room_type");
        roomList.setAdapter(roomAdapter);
    }

    public void setPropertyAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MoreFilter.this, RecyclerView.VERTICAL, false);
        propertyList.setLayoutManager(linearLayoutManager);
        // The list is filled from the "home_type" section, but its selections are kept in
        // propertyId and sent under "property_type".
        propertyAdapter = new FilterAdapter(MoreFilter.this, propertyAry, "property_type");
        propertyList.setAdapter(propertyAdapter);
    }

    /**
     * Undoes unapplied changes when the screen closes without applying. With no filter count in
     * data, nothing was applied, so everything goes back to defaults. Otherwise only fields whose
     * applied value in data is the default ("1" or "") are reverted, because the static fields
     * would otherwise carry the edits into the next visit.
     */
    private void clearUnApplyFilter() {
        if (data.get(Constants.TAG_FILTER_COUNT) == null) {
            clearData();
        } else {
            // Example: applied "accommodates" is "1" and the user raised guests to 3 before
            // backing out, so guestCount returns to 1.
            if (data.get("accommodates") != null && data.get("accommodates").equalsIgnoreCase("1") && guestCount != 1) {
                guestCount = 1;
            }
            if (data.get("bathrooms") != null && data.get("bathrooms").equalsIgnoreCase("1") && bathsCount != 1) {
                bathsCount = 1;
            }
            if (data.get("beds") != null && data.get("beds").equalsIgnoreCase("1") && bedsCount != 1) {
                bedsCount = 1;
            }
            if (data.get("bedrooms") != null && data.get("bedrooms").equalsIgnoreCase("1") && bedRoomCount != 1) {
                bedRoomCount = 1;
            }
            // An empty applied duration clears both checkboxes, whichever of them the user ticked.
            if (data.get("duration_type") != null && data.get("duration_type").equals("") && (isHourCheck || isNightCheck)) {
                isHourCheck = false;
                isNightCheck = false;
            }
            if (data.get("property_type") != null && data.get("property_type").equals("") && !propertyId.isEmpty()) {
                propertyId.clear();
            }
            if (data.get("room_type") != null && data.get("room_type").equals("") && !roomId.isEmpty()) {
                roomId.clear();
            }
            if (data.get("amenities") != null && data.get("amenities").equals("") && !amenitiesId.isEmpty()) {
                amenitiesId.clear();
            }
            if (data.get("price_range") != null && data.get("price_range").equals("") && !priceRange.equalsIgnoreCase("")) {
                priceRange = "";
            }
        }
    }

    /**
     * Puts every field back to its default and also updates the screen: checkbox images, the price
     * bar and label, the counter texts, and freshly built collapsed lists.
     */
    public void resetData() {
        guestCount = 1;
        bedRoomCount = 1;
        bedsCount = 1;
        bathsCount = 1;
        propertyId.clear();
        roomId.clear();
        amenitiesId.clear();
        if (isHourCheck) {
            isHourCheck = false;
            hourImage.setImageResource(R.drawable.square_check_box);
        }
        if (isNightCheck) {
            isNightCheck = false;
            nightImage.setImageResource(R.drawable.square_check_box);
        }
        // Drops the applied price from the incoming map too, so a later rebuild from data does not
        // bring the old range back.
        data.remove("price_range");
        priceRange = "";
        seekBar.setSelectedMinValue(0);
        seekBar.setSelectedMaxValue(10000);
        setPropertyAdapter();
        setAmenitiesAdapter();
        setRoomAdapter();
        priceValue.setText("0 - 10000+");
        guest.setText(" " + guestCount);
        bedrooms.setText(" " + bedRoomCount);
        beds.setText(" " + bedsCount);
        baths.setText(" " + bathsCount);
    }

    /**
     * Resets the same state as resetData but touches no views, which is enough when the screen is
     * closing.
     */
    public void clearData() {
        guestCount = 1;
        bedRoomCount = 1;
        bedsCount = 1;
        bathsCount = 1;
        propertyId.clear();
        roomId.clear();
        amenitiesId.clear();
        priceRange = "";
        isHourCheck = false;
        isNightCheck = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * super finishes the activity first; the rollback after it only changes fields, so it still
     * works once the activity is closing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearUnApplyFilter();
    }

    /**
     * Dispatches every button on the screen by view id. Plus buttons are capped by the server
     * limits in datas, and minus buttons never go below 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // preventMultipleClick is called with the tapped view before each close, apply and
            // reset action.
            MeetDocApplication.preventMultipleClick(back);
            clearUnApplyFilter();
            finish();
        } else if (id == R.id.applyFilter) {
            MeetDocApplication.preventMultipleClick(applyFilter);
            Log.d(TAG, "data " + data);
            // filterData is reused, so it is emptied before being rebuilt from the applied map
            // plus the current selections.
            filterData.clear();
            filterData.putAll(data);
            // A label still showing the full default range means no price filter, so an empty
            // value is sent instead of "0-10000".
            if (priceValue.getText().equals("0 - 10000+"))
                priceRange = "";
            filterData.put("price_range", priceRange);
            filterData.put("bedrooms", Integer.toString(bedRoomCount));
            filterData.put("beds", Integer.toString(bedsCount));
            filterData.put("bathrooms", Integer.toString(bathsCount));
            filterData.put("accommodates", Integer.toString(guestCount));
            filterData.remove("property_type");
            filterData.remove("room_type");
            filterData.remove("amenities");
            // ArrayList.toString gives "[3, 7]", and removing the brackets sends "3, 7"; an empty
            // list sends "".
            filterData.put("property_type", (propertyId.toString()).replaceAll("\\[|\\]", ""));
            filterData.put("room_type", (roomId.toString()).replaceAll("\\[|\\]", ""));
            filterData.put("amenities", (amenitiesId.toString()).replaceAll("\\[|\\]", ""));
            // Exactly one ticked box picks the duration; both ticked or none ticked both send "",
            // meaning no duration filter.
            if (isHourCheck && !isNightCheck)
                filterData.put("duration_type", "perhour");
            else if (isNightCheck && !isHourCheck)
                filterData.put("duration_type", "pernight");
            else
                filterData.put("duration_type", "");
            // Sets the static fromSearch flag on SearchFragment before this screen closes.
            SearchFragment.fromSearch = true;

            // Counts each field that differs from its default, up to nine. Example: 3 guests, two
            // property ids and hourly only gives 3. filterCount starts at 0 for each new screen.
            if (guestCount != 1)
                filterCount++;
            if (bedRoomCount != 1)
                filterCount++;
            if (bedsCount != 1)
                filterCount++;
            if (bathsCount != 1)
                filterCount++;
            if (!filterData.get("price_range").equals(""))
                filterCount++;
            if (!propertyId.isEmpty())
                filterCount++;
            if (!roomId.isEmpty())
                filterCount++;
            if (!amenitiesId.isEmpty())
                filterCount++;
            if (!filterData.get("duration_type").equals(""))
                filterCount++;
            // With zero changes the key is removed, which is how clearUnApplyFilter later knows
            // nothing was applied.
            if (filterCount != 0)
                filterData.put(Constants.TAG_FILTER_COUNT, Integer.toString(filterCount));
            else
                filterData.remove(Constants.TAG_FILTER_COUNT);
            // The previous shared map is emptied and then replaced by filterData, so later readers
            // of Constants.searchData see this screen's result.
            Constants.searchData.clear();
            Constants.searchData = filterData;
            Log.d(TAG, "filterData: " + Constants.searchData);
            finish();
        } else if (id == R.id.guestPlus) {
            // Parses the server limit on each tap. If limits never arrived, or the count has
            // reached the limit, a toast reports the maximum instead of incrementing.
            if (datas.size() > 0 && guestCount < Integer.parseInt(datas.get("accommodates"))) {
                guest.setText(String.valueOf(++guestCount));
            } else {
                MeetDocApplication.normalToast(MoreFilter.this, getString(R.string.you_can_add) + " " + datas.get("accommodates") + " " + getString(R.string.guests));
            }
        } else if (id == R.id.guestMinus) {
            // Counters have a floor of 1, the value treated as "no filter" when counting.
            if (1 < guestCount) {
                guest.setText(String.valueOf(--guestCount));
            }
        } else if (id == R.id.bedPlus) {
            if (datas.size() > 0 && bedRoomCount < Integer.parseInt(datas.get("bedrooms"))) {
                bedrooms.setText(String.valueOf(++bedRoomCount));
            } else {
                MeetDocApplication.normalToast(MoreFilter.this, getString(R.string.you_can_add) + " " + datas.get("bedrooms") + " " + getString(R.string.bedrooms));
            }
        } else if (id == R.id.bedMinus) {
            if (1 < bedRoomCount) {
                bedrooms.setText(String.valueOf(--bedRoomCount));
            }
        } else if (id == R.id.bedsPlus) {
            if (datas.size() > 0 && bedsCount < Integer.parseInt(datas.get("beds"))) {
                beds.setText(String.valueOf(++bedsCount));
            } else {
                MeetDocApplication.normalToast(MoreFilter.this, getString(R.string.you_can_add) + " " + datas.get("beds") + " " + getString(R.string.beds));
            }
        } else if (id == R.id.bedsMinus) {
            if (1 < bedsCount) {
                beds.setText(String.valueOf(--bedsCount));
            }
        } else if (id == R.id.bathsPlus) {
            if (datas.size() > 0 && bathsCount < Integer.parseInt(datas.get("bathrooms"))) {
                baths.setText(String.valueOf(++bathsCount));
            } else {
                MeetDocApplication.normalToast(MoreFilter.this, getString(R.string.you_can_add) + " " + datas.get("bathrooms") + " " + getString(R.string.bathrooms));
            }
        } else if (id == R.id.bathsMinus) {
            if (1 < bathsCount) {
                baths.setText(String.valueOf(--bathsCount));
            }
        } else if (id == R.id.reset) {
            MeetDocApplication.preventMultipleClick(reset);
            resetData();
        } else if (id == R.id.nightLay) {
            // Hour and night toggle independently, so both can be ticked at once.
            if (!isNightCheck) {
                isNightCheck = true;
                nightImage.setImageResource(R.drawable.primary_checkbox);
            } else {
                isNightCheck = false;
                nightImage.setImageResource(R.drawable.blank_checkbox);
            }
        } else if (id == R.id.hourLay) {
            if (!isHourCheck) {
                isHourCheck = true;
                hourImage.setImageResource(R.drawable.primary_checkbox);
            } else {
                isHourCheck = false;
                hourImage.setImageResource(R.drawable.blank_checkbox);
            }
        }
    }

    /**
     * Shows one option list with check marks tied to the outer activity's static id lists. Lists
     * longer than four start collapsed, with a "show all" row in fifth place, and expand to the
     * full list ending in the close row.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

        Context mContext;
        ArrayList<HashMap<String, String>> Items;
        /**
         * Key such as "property_type", "room_type" or "common_amenities" that selects which static
         * id list this adapter reads and writes.
         */
        String from = "";
        /**
         * False shows the collapsed five-row form; the fifth row's click sets it true and the
         * close row's click sets it back.
         */
        boolean moreEnabled = false;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            public MyViewHolder(View view) {
                super(view);
                typeName = view.findViewById(R.id.typeName);
                mainLay = view.findViewById(R.id.mainLay);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);
                typeCheckImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClick(View view) {
                view.getId();
            }
        }

        public FilterAdapter(Context context, ArrayList<HashMap<String, String>> moviesList, String from) {
            this.mContext = context;
            // Holds a reference to the activity's list, so entries added there later show up after
            // a notify.
            this.Items = moviesList;
            this.from = from;
        }

        @Override
        public FilterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);
            return new FilterAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final FilterAdapter.MyViewHolder holder, final int position) {
            try {
                HashMap<String, String> hashMap = Items.get(position);
                // The close row has no "id", so id is null for it and it never matches a selected
                // id.
                final String id = hashMap.get("id");
                // In collapsed mode position 4 always reads "show all", whatever option is stored
                // there; that option only shows once the list is expanded.
                if (position == 4 && !moreEnabled) {
                    holder.typeName.setText(getString(R.string.show_all));
                    holder.typeName.setTextColor(ContextCompat.getColor(mContext, R.color.accent));
                    holder.typeCheckImage.setVisibility(View.INVISIBLE);
                } else if (hashMap.get("name").equals(getString(R.string.close))) {
                    holder.typeName.setText(getString(R.string.close));
                    holder.typeName.setTextColor(ContextCompat.getColor(mContext, R.color.accent));
                    holder.typeCheckImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.typeName.setText(hashMap.get("name"));
                    holder.typeName.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
                    holder.typeCheckImage.setVisibility(View.VISIBLE);
                }
                // The checkbox image is set even on rows where it is hidden, which keeps recycled
                // rows consistent.
                if (from.equals("property_type")) {
                    if (propertyId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } else if (from.equals("room_type")) {
                    if (roomId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } else if (from.equals("common_amenities")) {
                    if (amenitiesId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                }
                // Position and id are captured when the row is bound, so a click acts on the row
                // as it was last bound.
                holder.mainLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label is checked as well as the position, so position 4 only expands
                        // the list while it is showing "show all"; once expanded it toggles
                        // normally.
                        if (position == 4 && holder.typeName.getText().toString().equalsIgnoreCase(getString(R.string.show_all))) {
                            moreEnabled = true;
                            notifyDataSetChanged();
                        } else if (hashMap.get("name").equals(getString(R.string.close))) {
                            moreEnabled = false;
                            notifyDataSetChanged();
                        } else if (from.equals("property_type")) {
                            if (propertyId.contains(id)) {
                                propertyId.remove(id);
                                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                            } else {
                                propertyId.add(id);
                                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            }
                        } else if (from.equals("room_type")) {
                            if (roomId.contains(id)) {
                                roomId.remove(id);
                                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                            } else {
                                roomId.add(id);
                                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            }
                        } else if (from.equals("common_amenities")) {
                            if (amenitiesId.contains(id)) {
                                amenitiesId.remove(id);
                                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                            } else {
                                amenitiesId.add(id);
                                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            }
                        }
                    }
                });

            } catch (NullPointerException e) {
                // Bind failures, for example an entry without "name", are printed and the row
                // keeps its earlier content.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Example: 8 entries collapsed gives 5 rows, and expanded gives all 8 with the close
            // row last; a list of 4 or fewer always shows in full.
            if (Items.size() > 4 && !moreEnabled) {
                return 5;
            } else {
                return Items.size();
            }
        }

    }

    RecyclerView propertyList, roomList, amenitiesList;
    FilterAdapter propertyAdapter, roomAdapter, amenitiesAdapter;
    ImageView back, bathsMinus, bathsPlus, bedsMinus, bedsPlus, guestMinus, guestPlus, bedMinus, bedPlus, hourImage, nightImage;
    TextView priceValue, reset, guest, bedrooms, beds, baths, applyFilter;
    LinearLayout priceRangeLay, contentLay;
    RelativeLayout hourLay, nightLay, bottomLay;
    NestedScrollView scrollView;
    AVLoadingIndicatorView loading;
    RangeSeekBar seekBar;
    Toast toast;
    /**
     * Option lists as parsed from the server, plus the appended close row when a list has more
     * than four options.
     */
    ArrayList<HashMap<String, String>> propertyAry = new ArrayList<>();
    ArrayList<HashMap<String, String>> roomAry = new ArrayList<>();
    ArrayList<HashMap<String, String>> amenitiesAry = new ArrayList<>();
    HashMap<String, String> filterData = new HashMap<>();
    /**
     * Server limits for the plus buttons, empty until the response has been parsed.
     */
    HashMap<String, String> datas = new HashMap<>();
    /**
     * The filter applied before this screen opened, as passed in the intent; used to restore
     * values and to decide what to roll back.
     */
    HashMap<String, String> data = new HashMap<>();
    /**
     * Static selections shared with FilterAdapter; they persist across openings until clearData,
     * resetData or clearUnApplyFilter empties them.
     */
    static ArrayList<String> roomId = new ArrayList<>();
    static ArrayList<String> propertyId = new ArrayList<>();
    static ArrayList<String> amenitiesId = new ArrayList<>();
    public static String searchType = "";
    String query = "";
    /**
     * Pending price as "min-max", or "" for no price filter.
     */
    String priceRange = "";
    /**
     * Static counters starting at 1, which counts as "no filter"; they keep their values between
     * openings.
     */
    static int guestCount = 1;
    static int bedRoomCount = 1;
    static int bedsCount = 1;
    static int bathsCount = 1;
    boolean isHourCheck = false;
    boolean isNightCheck = false;
    String TAG = "MoreFilter";
    /**
     * Non-default field count for the current apply, written to Constants.TAG_FILTER_COUNT when
     * above zero.
     */
    int filterCount = 0;
}
