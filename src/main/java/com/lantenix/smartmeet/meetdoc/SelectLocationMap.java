/*
 * Lets the user choose a listing's location as "city, state, country" text, backed by a Google map
 * whose camera follows each resolved place. On start it either reverse-geocodes the device GPS
 * position through GetLocationAsync or, when the shared query in ListSpaceStepOne already holds
 * text, forward-geocodes that text with getLocation. getLocation falls back to the Geocoding web
 * service in getLocationFromString, and picks from the autocomplete dropdown feed the same path.
 * The static lat and lon, the typing flag and ListSpaceStepOne's static fields are the state these
 * paths share. Pressing next splits the text into three parts, maps the country to an id from
 * ListSpaceStepOne.countryAry and moves to SelectListDetails.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.helper.GPSTracker;
import com.lantenix.smartmeet.helper.PlacesAutoCompleteAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that is its own click listener for the two image buttons, the text watcher of the
 * search box, and the map-ready callback of the child map fragment.
 */
public class SelectLocationMap extends Fragment implements View.OnClickListener, TextWatcher, OnMapReadyCallback {
    ImageView myLocation, next;
    SupportMapFragment mapView;
    /**
     * Set only in onMapReady, which arrives asynchronously, so every camera move checks it for
     * null first.
     */
    GoogleMap map;
    /**
     * Static coordinates of the last resolved place, written by the web-geocode response and by a
     * successful reverse geocode; GetLocationAsync reads them back for its camera move.
     */
    public static double lat, lon;
    AutoCompleteTextView searchView;
    TextView locationDes;
    InputMethodManager imm;
    /**
     * Turned true by any text change in the search box and back to false only by the my-location
     * button; while true, a finished reverse geocode leaves the box and the map alone.
     */
    boolean typing = false;

    /**
     * Short name of the country component in the last web-geocode result; stays empty until such a
     * result arrives.
     */
    String countryCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_location_map, container, false);
        Logger.i("Select location map", "Select location map: onCreateView");
        // The map lives in a child fragment of this layout, so it is found through the child
        // fragment manager; getMapAsync later delivers the map to onMapReady.
        mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapView.getMapAsync(this);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
        searchView = getView().findViewById(R.id.searchView);
        myLocation = getView().findViewById(R.id.myLocation);
        locationDes = getView().findViewById(R.id.locationDes);
        next = getView().findViewById(R.id.next);
        // In right-to-left layouts both arrow icons are turned 180 degrees so they point the way
        // reading runs.
        if (MeetDocApplication.isRTL(getContext())) {
            myLocation.setRotation(180);
            next.setRotation(180);
        } else {
            myLocation.setRotation(0);
            next.setRotation(0);
        }

        ListSpaceStepOne.title.setText(getString(R.string.location));
        searchView.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), R.layout.dropdown_layout, "listing"));
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchView.addTextChangedListener(this);
        myLocation.setOnClickListener(this);
        next.setOnClickListener(this);

        locationDes.setText(getString(R.string.what_city_is_your) + " " + ListSpaceStepOne.propertyTypeName + " " + getString(R.string.located_inQ));

        GPSTracker gps = new GPSTracker(getActivity());

        // An empty shared query means no place was chosen yet, so the device position is used;
        // otherwise the earlier text is geocoded again to re-center the map.
        if (ListSpaceStepOne.query.length() == 0) {
            if (gps.canGetLocation()) {
                next.setVisibility(View.VISIBLE);
                // next becomes visible before the reverse geocode finishes; the box is filled
                // later in onPostExecute.
                new GetLocationAsync(gps.getLatitude(), gps.getLongitude()).execute();


            } else {
                MeetDocApplication.normalToast(getActivity(), getString(R.string.enable_gps));
            }
        } else {
            try {
                // getLocation does nothing when PlacesAutoCompleteAdapter.prevValue is empty, even
                // if the query itself is not.
                getLocation(ListSpaceStepOne.query);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        MeetDocApplication.hideKeyboard(getContext(), getView().findViewById(R.id.parentLay));

        // When neither location permission is granted on API 23 or later this returns before
        // touching the map or initializing Maps. map may still be null here, since onMapReady
        // arrives asynchronously, in which case only the initializer call has an effect.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                Logger.v("map", "map==" + map);
                if (map != null) {

                    map.getUiSettings().setMyLocationButtonEnabled(true);
                }

                try {
                    MapsInitializer.initialize(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Picking a suggestion stores the text both as the shared query and as prevValue, because
        // getLocation geocodes prevValue and skips everything when it is empty.
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    ListSpaceStepOne.query = searchView.getText().toString();
                    PlacesAutoCompleteAdapter.prevValue = ListSpaceStepOne.query;
                    next.setVisibility(View.VISIBLE);
                    getLocation(ListSpaceStepOne.query);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });


        // The Search and Done keys only save the trimmed text as the query and start no geocoding;
        // returning false leaves the keyboard's default handling in place.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_DONE) {
                    Logger.i("TAG", "Enter pressed");
                    try {
                        ListSpaceStepOne.query = searchView.getText().toString().trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Also fires for setText in onPostExecute, not just for keystrokes, so once a
        // reverse-geocode result is written, typing stays true until the my-location button resets
        // it.
        typing = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        Log.d("onMapReady", "onMapReady: " + map);
        // The my-location layer needs a granted location permission; with neither fine nor coarse
        // granted the map stays without it.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);


    }

    /**
     * True only when every permission in the array is granted; the loop stops at the first missing
     * one. An empty array returns false, since isAllowed starts false.
     */
    private boolean checkPermissions(String permissions[], Context context) {
        boolean isAllowed = false;
        for (String permission : permissions) {
            isAllowed = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!isAllowed) {
                break;
            }
        }
        return isAllowed;
    }


    /**
     * Forward-geocodes a place and centers the map on it at zoom 10. Without permissions it only
     * requests them with request code 102. The on-device Geocoder is tried on prevValue first; an
     * empty answer, any exception, or a device without a geocoder falls back to the web service
     * with query1. Example: prevValue "Pune" resolving to one address moves the camera there and
     * no request goes out.
     */
    private void getLocation(String query1) throws UnsupportedEncodingException {

        if (checkPermissions(Constants.LOCATION_PERMISSIONS, getActivity())) {
            if (!TextUtils.isEmpty(PlacesAutoCompleteAdapter.prevValue)) {
                Geocoder geoCoder;
                if (Geocoder.isPresent()) {
                    geoCoder = new Geocoder(getActivity());
                    List<Address> returnAddresses = new ArrayList<Address>();
                    try {
                        returnAddresses = geoCoder.getFromLocationName(PlacesAutoCompleteAdapter.prevValue, 1);
                        if (returnAddresses.size() > 0) {
                            Address address = returnAddresses.get(0);
                            if (map != null) {
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 10);
                                map.animateCamera(update);
                            }

                        }

                        else{
                            getLocationFromString(query1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        getLocationFromString(query1);
                    }

                } else {
                    getLocationFromString(query1);
                }
            }
        } else {
            ActivityCompat.requestPermissions(getActivity(), Constants.LOCATION_PERMISSIONS, 102);
        }
    }

    private void getLocationFromString(String query1) throws UnsupportedEncodingException {

        // query1 is URL-encoded as UTF-8, so spaces and commas in text such as "Austin, Texas" are
        // escaped; the key comes from string resources.
        String url = Configs.GOOGLE_MAPS_URL + "maps/api/geocode/json?address=" + URLEncoder.encode(query1, "UTF-8") + "&ka&sensor=false&key=" + getString(R.string.map_key);

        Log.e("getLocationFromString", "getLocationFromString: " + url);
        JsonObjectRequest locationRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("getLocationFromString", "getLocationFromString: " + response);
                    // Only the first result is used. An empty results array throws JSONException
                    // at getJSONObject(0), which is caught, so lat, lon and countryCode keep their
                    // earlier values.
                    lon = ((JSONArray) response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    lat = ((JSONArray) response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                    if (map != null) {
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 10);
                        map.animateCamera(update);
                    }


                    // Each address component is checked on the first entry of its types array
                    // only; a later match overwrites an earlier one, so the last country component
                    // wins.
                    JSONArray addresscomp = ((JSONArray) response.get("results")).getJSONObject(0).getJSONArray("address_components");
                    for (int ii = 0; ii < addresscomp.length(); ii++) {

                        if (addresscomp.getJSONObject(ii).getJSONArray("types").get(0).toString().equalsIgnoreCase("country")) {
                            countryCode = addresscomp.getJSONObject(ii).getString("short_name");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are only logged; the map and coordinates stay as they
                // were.
                Logger.e("Error", "Error: " + error.getMessage());

            }
        });

//        add the json object request to the request queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        // Every call uses the application's one request queue.
        requestQueue.add(locationRequest);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Reverse-geocodes one coordinate pair off the UI thread into "city, state, country" text and
     * shows it in the search box. The String arguments of execute are not read; x holds latitude
     * and y longitude.
     */
    private class GetLocationAsync extends AsyncTask<String, Void, String> {

        double x, y;

        String place = "";
        private List<Address> addresses;
        private Geocoder geocoder;

        public GetLocationAsync(double latitude, double longitude) {
            x = latitude;
            y = longitude;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // getActivity() is null once the fragment is detached, so the geocoder is only
                // built while attached; otherwise place stays empty.
                if (getActivity() != null) {
                    geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                    addresses = geocoder.getFromLocation(x, y, 1); // Here 1 represent max location result to returned

                    if (geocoder.isPresent() && addresses.size() > 0) {
                        Logger.v("addresses", "addresses==" + addresses);
                        String cityName = "";
                        String stateName = "";
                        String countryName = "";
                        // The city part is the first non-null of sub-admin area, locality and
                        // sub-locality, in that order.
                        if (addresses.get(0).getSubAdminArea() == null) {
                            if (addresses.get(0).getLocality() == null) {
                                cityName = addresses.get(0).getSubLocality();
                            } else {
                                cityName = addresses.get(0).getLocality();
                            }
                        } else {
                            cityName = addresses.get(0).getSubAdminArea();
                        }
                        stateName = addresses.get(0).getAdminArea();

                        countryName = addresses.get(0).getCountryName();


                        Logger.v("cityName", "cityName=" + cityName);
                        Logger.v("stateName", "stateName=" + stateName);
                        Logger.v("countryName", "countryName=" + countryName);

                        // For example a sub-admin area "Travis County", admin area "Texas" and
                        // country "United States" give "Travis County, Texas, United States", the
                        // three comma-separated parts onClick expects. lat and lon change only
                        // here, after an address was found.
                        place = cityName + ", " + stateName + ", " + countryName;
                        lat = x;
                        lon = y;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("tag", "==" + e.getMessage());
            }

            return place;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The result is applied only when the user has not typed and the fragment is still
                // attached. The camera moves at zoom 12 to the static lat and lon, the last
                // coordinates stored anywhere in this class. An empty result still clears both the
                // box and the query.
                if (!typing) {
                    if (isAdded()) {

                        if (map != null) {
                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 12);
                            map.animateCamera(update);
                        }

                        searchView.setText(result);
                        ListSpaceStepOne.query = result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The host activity must be ListSpaceStepOne, or this cast throws.
        ListSpaceStepOne ac = (ListSpaceStepOne) getActivity();
        switch (v.getId()) {
            case R.id.myLocation:
                MeetDocApplication.preventMultipleClick(myLocation);
                // Resetting typing lets the result of this reverse geocode replace whatever is in
                // the box.
                typing = false;
                GPSTracker gps = new GPSTracker(getActivity());
                if (gps.canGetLocation()) {
                    new GetLocationAsync(gps.getLatitude(), gps.getLongitude()).execute();
                } else {
                    MeetDocApplication.normalToast(getActivity(), getString(R.string.enable_gps));
                }
                break;
            case R.id.next:
                MeetDocApplication.preventMultipleClick(next);
                // Only empty text is stopped here, since empty text never contains a comma; any
                // other text goes on to the split.
                if (!(searchView.getText().toString().contains(",")) && searchView.getText().toString().equalsIgnoreCase("")) {
                    MeetDocApplication.normalToast(getActivity(), getString(R.string.please_enter_location));
                    return;
                }
                ListSpaceStepOne.query = searchView.getText().toString();
                // Exactly three comma-separated parts are needed. For example "Austin, Texas, USA"
                // splits into "Austin", " Texas" and " USA"; only the third is trimmed, giving
                // "USA", which becomes "United States" before the country lookup, while the state
                // keeps its leading space. Text with two or four parts shows the invalid-location
                // toast instead.
                String[] values = ListSpaceStepOne.query.split(",");
                Logger.v("query size", "size=" + values.length);
                if (values.length == 3) {
                    values[2] = values[2].trim();
                    if (values[2].equalsIgnoreCase("USA")) {
                        values[2] = "United States";
                    }
                    Logger.v("values[2]", "values[2]=" + values[2]);

                    // This takes the first country whose name matches, ignoring case. If nothing
                    // matches, countryName and countryId stay empty, and the next step asks for
                    // the location again.
                    ListSpaceStepOne.countryName = "";
                    ListSpaceStepOne.countryId = "";
                    for (int i = 0; i < ListSpaceStepOne.countryAry.size(); i++) {
                        if (ListSpaceStepOne.countryAry.get(i).get("name").equalsIgnoreCase(values[2])) {
                            ListSpaceStepOne.countryName = values[2];
                            ListSpaceStepOne.countryId = ListSpaceStepOne.countryAry.get(i).get("id");
                            break;
                        }
                    }
                    ListSpaceStepOne.city = values[0];
                    ListSpaceStepOne.state = values[1];
                    Logger.v("countryId", "countryId=" + ListSpaceStepOne.countryId + "&" + ListSpaceStepOne.countryName);
                    // city, state, country name and id are already in ListSpaceStepOne's static
                    // fields when the details step is switched in.
                    ac.switchContent(new SelectListDetails());
                } else
                    MeetDocApplication.normalToast(getActivity(), getString(R.string.please_enter_valid_location));


                break;

        }
    }
}
