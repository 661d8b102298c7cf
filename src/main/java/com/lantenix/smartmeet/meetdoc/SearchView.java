/*
 * Lets the user choose a place for a property search, either by picking an autocomplete
 * suggestion, pressing the keyboard's search key, or tapping a saved recent search. Typed or
 * picked text is turned into coordinates by the platform Geocoder first, and by a blocking call to
 * a web geocoding service when that gives nothing or throws. Coordinates, the text and any filter
 * values from the launching intent are combined into Constants.searchData, static flags are raised
 * and the screen finishes. The dropdown and search-key handlers run the same code, so a change to
 * one usually needs the same change in the other.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomAutoCompleteTextView;
import com.lantenix.smartmeet.helper.PlacesAutoCompleteAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ImageView close;
    String query;
    CustomAutoCompleteTextView searchView;
    ListView listView;
    AVLoadingIndicatorView loader;
    /**
     * Filter values handed in by the caller. It starts empty and non-null, but it becomes null
     * when the intent has extras without a TAG_DATA entry, which sends the later code down its
     * no-filters branch.
     */
    HashMap<String, String> data = new HashMap<>();
    RecentSearchesAdapter recentSearchesAdapter;
    /**
     * Recent searches shown in the list. The list position of a tapped row indexes straight into
     * this list, so its order must match the adapter's.
     */
    ArrayList<HashMap<String, String>> searchAry = new ArrayList<>();
    /**
     * Holds the latitude at index 0 and the longitude at index 1. The web fallback replaces the
     * whole array, and its slots may be null.
     */
    Double[] latn = new Double[2];
    /**
     * Resolved coordinates, where zero means unresolved. They persist between attempts, so a
     * lookup that is skipped keeps the previous values.
     */
    double longitude;
    double latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view_layout);
        // Registers a receiver here, which onPause removes and onResume adds again.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
        close = (ImageView) findViewById(R.id.close);
        searchView = findViewById(R.id.searchView);
        listView = (ListView) findViewById(R.id.listView);
        loader = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        // Mirrors the close icon for right-to-left layouts.
        if (MeetDocApplication.isRTL(SearchView.this)) {
            close.setRotation(180);
        } else {
            close.setRotation(0);
        }
        close.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        searchView.requestFocus();

        close.setVisibility(View.VISIBLE);
        loader.setVisibility(View.VISIBLE);

        // Prefills the previous search text and selects it so that typing replaces it rather than
        // appending.
        if (!SearchFragment.textSearch.equalsIgnoreCase("")) {
            searchView.setText(SearchFragment.textSearch);
            searchView.selectAll();
        }

        //Fetching data from Bundle
        if (getIntent().getExtras() != null) {
            // When extras exist, this overwrites the default empty map, possibly with null (see
            // the field).
            Bundle bun = getIntent().getExtras();
            data = (HashMap<String, String>) bun.get(Constants.TAG_DATA);
        }
        // Dropdown suggestions come from PlacesAutoCompleteAdapter in its "search" mode. Picking
        // one triggers the listener below.
        searchView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.dropdown_layout, "search"));
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                // Stores the current text in the adapter's static prevValue before geocoding, and
                // that value is the string looked up below.
                PlacesAutoCompleteAdapter.prevValue = searchView.getText().toString();
                // Geocoding runs only when every location permission is granted. Otherwise a
                // permission request is started and the coordinates keep their earlier values,
                // which are zero on a first attempt, so the toast below appears.
                if (checkPermissions(Constants.LOCATION_PERMISSIONS, SearchView.this)) {

                    if (!TextUtils.isEmpty(PlacesAutoCompleteAdapter.prevValue)) {
                        if (Geocoder.isPresent()) {
                            Geocoder geocoder = new Geocoder(SearchView.this);
                            List<Address> addresses = new ArrayList<>();
                            try {
                                // Asks the platform geocoder for at most one match. An empty list
                                // or an exception both fall back to the web lookup.
                                addresses = geocoder.getFromLocationName(PlacesAutoCompleteAdapter.prevValue, 1);
                                if (addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    latn[0] = address.getLatitude();
                                    latn[1] = address.getLongitude();
                                    latitude = latn[0];
                                    longitude = latn[1];
                                } else {
                                    // This blocks the UI thread until the web lookup finishes. A
                                    // failed lookup returns an array of nulls, which leaves both
                                    // coordinates at zero so the select-from-dropdown toast shows.
                                    latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
                                    latitude = latn[0] != null ? latn[0] : 0;
                                    longitude = latn[1] != null ? latn[1] : 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Handle case where address is not valid.
                                latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
                                latitude = latn[0] != null ? latn[0] : 0;
                                longitude = latn[1] != null ? latn[1] : 0;
                            }
                        } else {
                            // Devices without a Geocoder backend go straight to the web lookup.
                            latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
                            latitude = latn[0] != null ? latn[0] : 0;
                            longitude = latn[1] != null ? latn[1] : 0;
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(SearchView.this, Constants.LOCATION_PERMISSIONS, 102);
                }

                //Moving from this screen

                try {
                    MeetDocApplication.hideSoftKeyboard(SearchView.this);
                    // The trimmed text becomes the saved query, while the geocoded string is the
                    // untrimmed prevValue.
                    query = searchView.getText().toString().trim();
                    // Either coordinate being exactly zero counts as no result. For example, a
                    // failed web lookup gives [null, null], which becomes 0/0 and leads to the
                    // toast instead of finishing.
                    if (latitude != 0 && longitude != 0) {
                        // A null map means no filters were passed, so every filter argument is an
                        // empty string.
                        if (data == null) {
                            Constants.searchData = MeetDocApplication.addSearchData(true, Double.toString(latitude), Double.toString(longitude), query, "", "", "", "", "", "", "", "", "", "", "");
                        } else {
                            // Any key that is absent from the map reads as null here and is turned
                            // into an empty string by checkData. For example, a map holding only
                            // check_in passes that date and ten empty strings.
                            String latitudeStr = Double.toString(latitude), longitudeStr = Double.toString(longitude), queryStr = query, checkInStr = data.get("check_in"),
                                    checkOutStr = data.get("check_out"), accommodatesStr = data.get("accommodates"),
                                    priceRangeStr = data.get("price_range"), bedRoomsStr = data.get("bedrooms"),
                                    amenitiesStr = data.get("amenities"), roomTypeStr = data.get("room_type"),
                                    bathRoomStr = data.get("bathrooms"), bedStr = data.get("beds"),
                                    propTypeStr = data.get("property_type"), durationTypeStr = data.get("duration_type");
                            checkInStr = checkData(checkInStr);
                            checkOutStr = checkData(checkOutStr);
                            accommodatesStr = checkData(accommodatesStr);
                            priceRangeStr = checkData(priceRangeStr);
                            bedRoomsStr = checkData(bedRoomsStr);
                            amenitiesStr = checkData(amenitiesStr);
                            roomTypeStr = checkData(roomTypeStr);
                            bathRoomStr = checkData(bathRoomStr);
                            bedStr = checkData(bedStr);
                            propTypeStr = checkData(propTypeStr);
                            durationTypeStr = checkData(durationTypeStr);
                            // Same argument order as the no-filters call: flag, latitude,
                            // longitude, query, then the eleven filter strings.
                            Constants.searchData = MeetDocApplication.addSearchData(true, latitudeStr, longitudeStr, queryStr, checkInStr,
                                    checkOutStr, accommodatesStr, priceRangeStr, bedRoomsStr, amenitiesStr, roomTypeStr,
                                    bathRoomStr, bedStr, propTypeStr, durationTypeStr);
                        }
                        // These static flags are set only on success and before finish().
                        // Recent-search taps set fromSearch but not refresh.
                        HomeFragmentTest.refresh = true;
                        SearchFragment.fromSearch = true;
                        finish();
                    } else {
                        MeetDocApplication.normalToast(SearchView.this, getResources().getString(R.string.selectfromdropdown));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            }
        });

        // The search key runs the same geocode-and-finish sequence as a dropdown pick, after first
        // rejecting empty text.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // search pressed
                    if(!searchView.getText().toString().equalsIgnoreCase("")) {
                        try{
                            PlacesAutoCompleteAdapter.prevValue = searchView.getText().toString();
                            if (checkPermissions(Constants.LOCATION_PERMISSIONS, SearchView.this)) {

                                if (!TextUtils.isEmpty(PlacesAutoCompleteAdapter.prevValue)) {
                                    if (Geocoder.isPresent()) {
                                        Geocoder geocoder = new Geocoder(SearchView.this);
                                        List<Address> addresses = new ArrayList<>();
                                        try {
                                            addresses = geocoder.getFromLocationName(PlacesAutoCompleteAdapter.prevValue, 1);
                                            if (addresses.size() > 0) {
                                                Address address = addresses.get(0);
                                                latn[0] = address.getLatitude();
                                                latn[1] = address.getLongitude();
                                                latitude = latn[0];
                                                longitude = latn[1];
                                            } else {
                                                latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
                                                latitude = latn[0] != null ? latn[0] : 0;
                                                longitude = latn[1] != null ? latn[1] : 0;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Handle case where address is not valid.
                                            latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
                                            latitude = latn[0] != null ? latn[0] : 0;
                                            longitude = latn[1] != null ? latn[1] : 0;
                                        }
                                    } else {
                                        latn = new GetLocationFromString().execute(PlacesAutoCompleteAdapter.prevValue).get();
                                        latitude = latn[0] != null ? latn[0] : 0;
                                        longitude = latn[1] != null ? latn[1] : 0;
                                    }
                                }
                            } else {
                                ActivityCompat.requestPermissions(SearchView.this, Constants.LOCATION_PERMISSIONS, 102);
                            }

                            //Moving from this screen

                            try {
                                MeetDocApplication.hideSoftKeyboard(SearchView.this);
                                query = searchView.getText().toString().trim();
                                // Same zero test as the dropdown path, so the search key can only
                                // finish the screen when a lookup produced non-zero coordinates.
                                if (latitude != 0 && longitude != 0) {
                                    if (data == null) {
                                        Constants.searchData = MeetDocApplication.addSearchData(true, Double.toString(latitude), Double.toString(longitude), query, "", "", "", "", "", "", "", "", "", "", "");
                                    } else {
                                        String latitudeStr = Double.toString(latitude), longitudeStr = Double.toString(longitude), queryStr = query, checkInStr = data.get("check_in"),
                                                checkOutStr = data.get("check_out"), accommodatesStr = data.get("accommodates"),
                                                priceRangeStr = data.get("price_range"), bedRoomsStr = data.get("bedrooms"),
                                                amenitiesStr = data.get("amenities"), roomTypeStr = data.get("room_type"),
                                                bathRoomStr = data.get("bathrooms"), bedStr = data.get("beds"),
                                                propTypeStr = data.get("property_type"), durationTypeStr = data.get("duration_type");
                                        checkInStr = checkData(checkInStr);
                                        checkOutStr = checkData(checkOutStr);
                                        accommodatesStr = checkData(accommodatesStr);
                                        priceRangeStr = checkData(priceRangeStr);
                                        bedRoomsStr = checkData(bedRoomsStr);
                                        amenitiesStr = checkData(amenitiesStr);
                                        roomTypeStr = checkData(roomTypeStr);
                                        bathRoomStr = checkData(bathRoomStr);
                                        bedStr = checkData(bedStr);
                                        propTypeStr = checkData(propTypeStr);
                                        durationTypeStr = checkData(durationTypeStr);
                                        Constants.searchData = MeetDocApplication.addSearchData(true, latitudeStr, longitudeStr, queryStr, checkInStr,
                                                checkOutStr, accommodatesStr, priceRangeStr, bedRoomsStr, amenitiesStr, roomTypeStr,
                                                bathRoomStr, bedStr, propTypeStr, durationTypeStr);
                                    }
                                    HomeFragmentTest.refresh = true;
                                    SearchFragment.fromSearch = true;
                                    finish();
                                } else {
                                    MeetDocApplication.normalToast(SearchView.this, getResources().getString(R.string.selectfromdropdown));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else{
                        // Empty text skips all lookups and only shows this message.
                        MeetDocApplication.normalToast(SearchView.this,getString(R.string.please_enter_valid_location));
                    }
                }
                // Returning false in every case leaves the IME action to the default handling as
                // well.
                return false;
            }
        });
        loadData();
    }

    /**
     * Returns true only when every listed permission is granted. It stops at the first one that is
     * not granted, and an empty array yields false because the flag is never set.
     */
    private boolean checkPermissions(String[] permissions, SearchView context) {
        boolean isAllPermissionOk = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return isAllPermissionOk;
            } else {
                isAllPermissionOk = true;
            }
        }
        return isAllPermissionOk;
    }

    /**
     * Fills the recent-search list once, from HomeFragmentTest.searchData. When that is null, the
     * list stays without an adapter and the loader is still hidden.
     */
    private void loadData() {
        loader.setVisibility(View.GONE);
        if (HomeFragmentTest.searchData != null) {
            ApiParsing ap = new ApiParsing(SearchView.this);
            searchAry.addAll(ap.getRecentSearch(HomeFragmentTest.searchData.toString()));
            // Reverses the parsed order in place, so the adapter and onItemClick see the same
            // reversed list.
            Collections.reverse(searchAry);
            Logger.v("searchAry", "searchAry=" + searchAry);
            recentSearchesAdapter = new RecentSearchesAdapter(SearchView.this, searchAry);
            listView.setAdapter(recentSearchesAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so that the receiver is removed each time the screen leaves the
        // foreground.
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first launch too, so registration is requested on every resume.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Guards against repeated taps before the screen closes.
                MeetDocApplication.preventMultipleClick(close);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reacts only to rows whose parent is the recent-search list.
        if (view.getParent() == listView) {
            // A saved search is reused without geocoding. Its stored lat, lon, search_key and
            // dates are passed with the flag set to false, and the other nine filter strings are
            // empty.
            Constants.searchData = MeetDocApplication.addSearchData(false, searchAry.get(position).get("lat"), searchAry.get(position).get("lon"), searchAry.get(position).get("search_key"), searchAry.get(position).get("check_in"), searchAry.get(position).get("check_out"), "", "", "", "", "", "", "", "", "");
            SearchFragment.fromSearch = true;
            finish();

        }
    }

    /**
     * Web fallback geocoder. Callers run it through execute().get() and read index 0 as latitude
     * and index 1 as longitude, with null meaning not found.
     */
    class GetLocationFromString extends AsyncTask<String, Void, Double[]> {

        @Override
        protected Double[] doInBackground(String... locationName) {
            // Both slots start null and are returned unchanged on any connection or parse failure.
            Double[] latAndLong = new Double[2];
            StringBuilder jsonResults = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                // Builds the request from the configured base URL plus the geocode path, with the
                // address URL-encoded as UTF-8 and the map key from resources.
                StringBuilder sb = new StringBuilder(Configs.GOOGLE_MAPS_URL + "maps/api/geocode/json");
                sb.append("?address=" + URLEncoder.encode(locationName[0], "utf8"));
                sb.append("&ka&sensor=false");
                String keyParam = "&key=" + getString(R.string.map_key);
                sb.append(keyParam);

                URL url = null;
                url = new URL(sb.toString());
                // The API key is kept out of the log
                Log.v("MAP URL", "" + url.toString().replace(keyParam, "&key=..."));
                conn = (HttpURLConnection) url.openConnection();
                // Reads the whole response body in 1024-character chunks before any parsing, and
                // the connection is closed in finally on every path.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                Log.e("Error", "Error processing Places API URL", e);
                // On URL or network errors, both slots are returned as null.
                return latAndLong;
            } catch (IOException e) {
                Log.e("Error", "Error connecting to Places API", e);
                return latAndLong;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Only the first entry of "results" is used. An empty or missing array throws before
            // either slot is set, so the caller gets [null, null] and treats it as zero.
            try {
                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(jsonResults.toString());

                Log.v("jsonObject", "jsonObject=" + jsonObj);

                // Longitude is read before latitude. Both come from results[0].geometry.location.
                latAndLong[1] = ((JSONArray) jsonObj.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lng");
                latAndLong[0] = ((JSONArray) jsonObj.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lat");


                Log.v("lat & lon", " lat = " + latitude + " &lon = " + longitude);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return latAndLong;

        }
    }

    /**
     * Turns a null into an empty string so that addSearchData always receives non-null filter
     * values. For example, null gives "" and "2" stays "2".
     */
    private String checkData(String s){
        if (s != null){
            return s;
        }
        return "";
    }

    /**
     * Shows each recent search's search_key in a row. It reads the same list object that
     * onItemClick indexes, so row positions match entries.
     */
    public class RecentSearchesAdapter extends BaseAdapter {

        private Context mContext;
        ArrayList<HashMap<String, String>> Items;
        ViewHolder holder = null;

        public RecentSearchesAdapter(Context ctx, ArrayList<HashMap<String, String>> values) {
            mContext = ctx;
            this.Items = values;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when no recycled view is given. Recycled rows reuse the
            // ViewHolder stored in their tag.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = convertView;
            if (convertView == null) {
                gridView = inflater.inflate(R.layout.search_view_items, parent, false);
                holder = new ViewHolder();
                holder.searchKey = (TextView) gridView.findViewById(R.id.searchKey);
                holder.filters = (TextView) gridView.findViewById(R.id.filters);
                holder.divider = (View) gridView.findViewById(R.id.divider);
                gridView.setTag(holder);
            } else {
                holder = (ViewHolder) gridView.getTag();
            }
            try {
                HashMap<String, String> hm = Items.get(position);
                holder.searchKey.setText(hm.get("search_key"));

                // Hides the divider under the last row only. With three items, position 2 hides it
                // and positions 0 and 1 show it.
                if (position == Items.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return gridView;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            TextView searchKey, filters;
            View divider;

        }

    }
}
