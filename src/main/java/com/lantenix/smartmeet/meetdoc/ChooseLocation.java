/*
 * Turns the text typed in the search box into a list of candidate places and hands the tapped one
 * back to the caller. A search starts from the button or the keyboard's search or done action. It
 * trims the text, refuses empty input, hides the keyboard and sends one GET with a 20 second
 * timeout and no retries. The response fills two parallel lists: places, with name and
 * coordinates, and placeNames for the ArrayAdapter, so a tapped position indexes both.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location picker (FilterActivity request 3): the typed place is geocoded with Google's geocoding
 * web service and the tapped result goes back as "name", "lat" and "lon" (strings).
 */
public class ChooseLocation extends BaseActivity implements View.OnClickListener {

    String TAG = "ChooseLocation";
    ImageView back;
    EditText searchLocation;
    TextView searchBtn, nodata;
    ListView placeList;
    AVLoadingIndicatorView loading;
    /**
     * places and placeNames are cleared and filled together, so index i in one matches index i in
     * the other; the click handler relies on that.
     */
    ArrayList<HashMap<String, String>> places = new ArrayList<>();
    ArrayList<String> placeNames = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_location);
        back = findViewById(R.id.back);
        searchLocation = findViewById(R.id.searchLocation);
        searchBtn = findViewById(R.id.searchBtn);
        nodata = findViewById(R.id.nodata);
        placeList = findViewById(R.id.placeList);
        loading = findViewById(R.id.loading);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        // The adapter shows placeNames itself, so notifyDataSetChanged after refilling that list
        // is enough to redraw.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, placeNames);
        placeList.setAdapter(adapter);
        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> place = places.get(position);
                Intent intent = new Intent();
                intent.putExtra("name", place.get("name"));
                // Coordinates travel as strings; for example, a result at 12.97, 77.59 gives
                // "12.97" and "77.59", and the caller has to parse them.
                intent.putExtra("lat", place.get("lat"));
                intent.putExtra("lon", place.get("lon"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the action as handled here; other actions fall through to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                    return true;
                }
                return false;
            }
        });
        back.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchLocation.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.searchBtn) {
            search();
        }
    }

    private void search() {
        String query = searchLocation.getText().toString().trim();
        if (query.isEmpty()) {
            MeetDocApplication.normalToast(this, getString(R.string.please_enter_location));
            return;
        }
        MeetDocApplication.hideSoftKeyboard(this);
        geocode(query);
    }

    /**
     * GET geocode/json?address=...; every result becomes a row (formatted_address,
     * geometry.location.lat / lng).
     */
    private void geocode(String query) {
        String url;
        try {
            // The query is URL-encoded, so "Main St & 5th" becomes Main+St+%26+5th and the
            // ampersand does not start a new parameter.
            url = Configs.GOOGLE_MAPS_URL + "maps/api/geocode/json?address=" + URLEncoder.encode(query, "UTF-8")
                    + "&key=" + getString(R.string.map_key);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch only returns without sending anything.
            return;
        }
        loading.setVisibility(View.VISIBLE);
        // The no-results label is hidden while a request runs and set again only by the response
        // handler.
        nodata.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.setVisibility(View.GONE);
                // Old results are dropped before parsing, so each search replaces the list rather
                // than adding to it.
                places.clear();
                placeNames.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray results = object.optJSONArray("results");
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            // A result without geometry.location throws JSONException: rows parsed
                            // before it stay in the list and the rest are skipped.
                            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                            HashMap<String, String> place = new HashMap<>();
                            place.put("name", DefensiveClass.optString(result, "formatted_address"));
                            place.put("lat", String.valueOf(location.getDouble("lat")));
                            place.put("lon", String.valueOf(location.getDouble("lng")));
                            places.add(place);
                            placeNames.add(place.get("name"));
                        }
                    }
                    // The service's status is only logged; a non-OK status with no results ends as
                    // the no-data label.
                    Logger.v(TAG, "geocode status=" + DefensiveClass.optString(object, "status") + " results=" + places.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is notified after parsing even when a parse error was caught, so the
                // list always matches places.
                adapter.notifyDataSetChanged();
                nodata.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "geocode error " + error.getMessage());
                loading.setVisibility(View.GONE);
                // On a network error the previous results stay on screen and stay tappable.
                MeetDocApplication.normalToast(ChooseLocation.this, getString(R.string.something_went_wrong));
            }
        });
        // 20000 ms timeout with zero retries, so a slow lookup fails once after 20 seconds rather
        // than repeating.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }
}
