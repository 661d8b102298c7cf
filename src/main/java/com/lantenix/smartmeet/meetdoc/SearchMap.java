/*
 * Shows search results as a swiping pager of listing cards beside a Google map with price-bubble
 * markers. onCreate reads the request parameters from the intent extras and binds the pager to the
 * shared searchAry list. It then asks the server for the first block of 10 results; each response
 * appends to searchAry, refreshes the pager and adds markers for the new block. Selecting a card
 * highlights its marker, pans the camera and, near the end of each loaded block, requests the next
 * block. Map work is skipped while map is null, because map is assigned only in onMapReady.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*-------Here google map loads in viewpager with Image Pagers------------*/
public class SearchMap extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    String TAG = "SearchMap";
    ViewPager viewPager;

    /*---------------Initialize the Variables-----------------*/
    ImageView back;
    TextView title;
    /**
     * Pixel sizes converted once in onCreate from dp through dpToPx, so they follow screen
     * density; leftPadding pads the last card and rightPadding is the gap between pages.
     */
    int leftPadding, rightPadding, imageWidth, imageHeight, mapWidth, mapHeight;
    /* -----------Google Map Variable-------------- */
    SupportMapFragment mapView;
    GoogleMap map;
    String query;
    Display display;
    /**
     * Index of the selected card; instantiateItem shows the green highlight only on this card, and
     * changeMarker colours the marker with the same index.
     */
    int positionVisible = 0;
    /**
     * page is the last requested block, starting at 0. totalPage is set from the result count on
     * the first response, for example 23 results gives 23 / 10 + 1 = 3.
     */
    int totalPage = 0, page = 0;
    SearchAdapter searchAdapter;
    /**
     * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is
     * enough to show new cards; an index here is also the pager position and the markerMap key.
     */
    ArrayList<HashMap<String, String>> searchAry = new ArrayList<>();
    int homeCount;
    /**
     * Request parameters copied from the intent extra; "url" picks the endpoint and "type" picks
     * the parser, and getParams adds user_id, offset and limit before each request.
     */
    HashMap<String, String> mapData = new HashMap<>();
    /**
     * Markers keyed by their index in searchAry, so a card position finds its marker.
     */
    Map<Integer, Marker> markerMap = new HashMap<>();

    // Creating The Layout xml
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_map);

        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        //------Assign view id for widget------------
        back = (ImageView) findViewById(R.id.back);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        if (MeetDocApplication.isRTL(getBaseContext())) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapView.getMapAsync(this);

        // The intent must carry extras holding "query" and the TAG_DATA map, or these lines throw.
        query = (String) getIntent().getExtras().get("query");
        mapData.putAll((HashMap<String, String>) getIntent().getExtras().get(Constants.TAG_DATA));
        back.setOnClickListener(this);

        display = getWindowManager().getDefaultDisplay();
        leftPadding = MeetDocApplication.dpToPx(this, 15);
        rightPadding = MeetDocApplication.dpToPx(this, 5);
        imageWidth = MeetDocApplication.dpToPx(this, 100);
        imageHeight = MeetDocApplication.dpToPx(this, 100);
        // Screen size minus fixed dp margins, read through the Display width and height calls.
        mapWidth = display.getWidth() - MeetDocApplication.dpToPx(this, 80);
        mapHeight = display.getHeight() - MeetDocApplication.dpToPx(this, 190);

        Logger.v("map", "map==" + map);

        // getMapAsync has only just been requested, so onMapReady has not run and map is normally
        // still null here.
        if (map != null) {
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }

        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is created before the first request so the response can call
        // notifyDataSetChanged on it.
        loadData();
        getHomeDatas(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Blocks hold 10 items, so selecting index 7, 17, 27 and so on fetches the next
                // block while two cards remain ahead. Example: items 0 to 9 loaded, totalPage 3,
                // swiping to 7 sets page to 1 and requests offset 10.
                if ((position % 10) == 7 && page < totalPage) {                  //pagination logic
                    page++;
                    getHomeDatas(page);
                }

                positionVisible = position;
                changeMarker(position);
                // lat and lon must be numeric strings; a missing or bad value makes parseDouble
                // throw.
                double latitude = Double.parseDouble(searchAry.get(position).get("lat"));
                double longitude = Double.parseDouble(searchAry.get(position).get("lon"));
                CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
                // map is assigned in onMapReady; a swipe before then moves no camera.
                if (map != null)
                map.animateCamera(update);
                // Because getItemPosition returns POSITION_NONE, this rebuilds every live page so
                // the green highlight moves to the new positionVisible.
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //------------search list add the data and set the adapter--------------------
    private void loadData() {
        Logger.v("searchAry", "searchAry=" + searchAry);
        searchAdapter = new SearchAdapter(this, searchAry);
        viewPager.setAdapter(searchAdapter);
        viewPager.setPageMargin(rightPadding);
    }

    /* --------Image Pagers------------*/
    public class SearchAdapter extends PagerAdapter {
        private Context mContext;
        ArrayList<HashMap<String, String>> datas;

        public SearchAdapter(Context context, ArrayList<HashMap<String, String>> datas) {
            mContext = context;
            this.datas = datas;

        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each card fills 65% of the pager width, so the next card stays partly visible.
            return 0.65f;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.search_map_items, container, false);
            RoundedImageView listImage = (RoundedImageView) viewLayout.findViewById(R.id.listImage);
            TextView listPrice = (TextView) viewLayout.findViewById(R.id.listPrice);
            TextView listName = (TextView) viewLayout.findViewById(R.id.listName);
            TextView listType = (TextView) viewLayout.findViewById(R.id.listType);
            RelativeLayout mainLay = (RelativeLayout) viewLayout.findViewById(R.id.mainLay);
            LinearLayout greenLayout = (LinearLayout) viewLayout.findViewById(R.id.greenlay);

            HashMap<String, String> resultp = new HashMap<>();
            resultp = datas.get(position);


            // Only the last card gets extra right padding, so it does not sit against the edge
            // when scrolled to the end.
            if (position == datas.size() - 1) {
                mainLay.setPadding(0, 0, leftPadding, 0);
            }

            Picasso.get().load(resultp.get("image_url")).fit().centerCrop().into(listImage);
            listPrice.setText(resultp.get("currency") + " " + resultp.get("price"));
            listName.setText(resultp.get("list_name"));
            listType.setText(resultp.get("room_type") + "/" + resultp.get("property_type"));
            // This is the price text that remains shown: currency, price and the translated
            // duration_type.
            listPrice.setText(resultp.get("currency") + " " + resultp.get("price") + " " + MeetDocApplication.translateString(SearchMap.this, resultp.get("duration_type"), "duration_type"));

            mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listing is read by the position captured when this card was built.
                    if (datas.size() > 0) {
                        MeetDocApplication.preventMultipleClick(mainLay);
                        Intent details = new Intent(SearchMap.this, PlaceDetail.class);
                        details.putExtra("list_id", datas.get(position).get("list_id"));
                        details.putExtra("list_name", datas.get(position).get("list_name"));
                        startActivity(details);

                    }
                }
            });

            if (positionVisible == position) {
                greenLayout.setVisibility(View.VISIBLE);
            } else {
                greenLayout.setVisibility(View.GONE);
            }
            (container).addView(viewLayout, 0);
            return viewLayout;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate the live pages,
            // re-running the highlight check and picking up appended items.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state when it saves state.
            return null;
        }
    }

//---------------GoogleMap ready to load the maps completely----------------- 

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The only place map is set; every other map use checks it for null first.
        map = googleMap;
        Log.d(TAG, "onMapReady: " + map);

    }

    //----------Search datas from the server----------------
    private void getHomeDatas(final int page) {
        RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        // A POST to the URL held in mapData, with the body built by getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mapData.get("url"), new Response.Listener<String>() {

            @Override
            public void onResponse(String responses) {
                Log.d(TAG, "onResponse: " + responses);
                ApiParsing moads = new ApiParsing(SearchMap.this);
                ArrayList<HashMap<String, String>> getHomeDatas = new ArrayList<HashMap<String, String>>();

                // For the search API type, "type" chooses traverse, featured or recent parsing,
                // and any other type adds no items; every other URL is parsed as "search". A
                // missing "type" makes equalsIgnoreCase throw.
                if (mapData.get("url").equals(Constants.API_TYPE_SEARCH)) {
                    if (mapData.get("type").equalsIgnoreCase("traverse")) {
                        getHomeDatas.addAll(moads.getListings(responses, "traverse"));
                    } else if (mapData.get("type").equalsIgnoreCase("featured")) {
                        getHomeDatas.addAll(moads.getListings(responses, "featured"));
                    } else if (mapData.get("type").equalsIgnoreCase("recent")) {
                        getHomeDatas.addAll(moads.getListings(responses, "recent"));
                    }
                } else {
                    getHomeDatas.addAll(moads.getListings(responses, "search"));
                }

                searchAry.addAll(getHomeDatas);
                // With exactly one result the pager is put into a fake drag through beginFakeDrag.
                if (searchAry.size() == 1) {
                    viewPager.beginFakeDrag();
                }
                searchAdapter.notifyDataSetChanged();

                if (!searchAry.isEmpty()) {

                    // Only the first response reads the total result count and sets the marker
                    // listener; the count must parse as an int.
                    if (page == 0) {
                        homeCount = Integer.parseInt(moads.getResultCount());
                        totalPage = (homeCount / 10) + 1;
                        if (map != null)
                        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // The number left after removing "m" from the marker id is used as
                                // the card index.
                                viewPager.setCurrentItem(Integer.parseInt(marker.getId().replace("m", "")));
                                return false;
                            }
                        });
                    }

                    // Adds markers only for the block just received, not the whole list.
                    addMarkers(page);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body; it writes into mapData itself, so for
                // page 2 offset is 20 and limit is 10.
                mapData.put("user_id", GetSet.getUserId());
                mapData.put("offset", Integer.toString(page * 10));
                mapData.put("limit", "10");
                Log.e(TAG, "search+getParams: " + mapData);
                return mapData;
            }
        };
        // policy for fail the request 
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    //-------------------Add Markers on specified latitude and longitude values------------------------------
    private void addMarkers(int page) {
        if (map != null) {
            Drawable icon = getResources().getDrawable(R.drawable.bubble_mask);
            IconGenerator iconGenerator = new IconGenerator(this);
            iconGenerator.setBackground(icon);
            iconGenerator.setColor(Color.WHITE);
            // Arrays sized to the whole list so index i is valid, though only indices from page *
            // 10 upward are filled.
            LatLng latlng[] = new LatLng[searchAry.size()];
            Bitmap mBitmap[] = new Bitmap[searchAry.size()];

            // Starts at the first item of the new block: page 1 with 20 items adds markers 10 to
            // 19. If map is still null, that block never gets markers.
            for (int i = page * 10; i < searchAry.size(); i++) {

                HashMap<String, String> result = new HashMap<>();
                result = searchAry.get(i);
                double latitude = Double.parseDouble(result.get("lat"));
                double longitude = Double.parseDouble(result.get("lon"));
                latlng[i] = new LatLng(latitude, longitude);
                mBitmap[i] = iconGenerator.makeIcon(result.get("currency") + " " + result.get("price"));
                Marker marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mBitmap[i])).position(latlng[i]).anchor(0.5f, 0.5f));
                markerMap.put(i, marker);     // marker hashmap class variables

                // Index 0 is reached only on page 0, so the camera zooms to level 10 on the first
                // result once.
                if (i == 0) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng[i], 10);
                    map.animateCamera(update);
                }
            }
            Log.d(TAG, "addMarkers: " + markerMap);
            Log.d(TAG, "addMarkers: " + latlng);
        }
    }

    //-------------------Bubble Change in Google Map Marker------------------------------
    private void changeMarker(int visiblePostion) {
        if (map != null) {
            Drawable icon = getResources().getDrawable(R.drawable.bubble_mask);
            IconGenerator iconGenerator = new IconGenerator(this);
            iconGenerator.setBackground(icon);
            Bitmap mBitmap[];

            // Walks indices 0 to markerMap.size() - 1, the keys that addMarkers puts in order, and
            // redraws every marker's icon.
            for (int i = 0; i < markerMap.size(); i++) {
                HashMap<String, String> result = new HashMap<>();
                result = searchAry.get(i);
                String text = result.get("currency") + " " + result.get("price");

                // The selected card's marker gets the highlight colour with white text; all others
                // get white with black text.
                if (i == visiblePostion) {
                    iconGenerator.setColor(Color.parseColor("#115e68"));
                    iconGenerator.setTextAppearance(R.style.markerWhiteText);
                    mBitmap = new Bitmap[searchAry.size()];
                    mBitmap[i] = iconGenerator.makeIcon(text);
                    markerMap.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(mBitmap[i]));
                } else {
                    iconGenerator.setColor(Color.WHITE);
                    iconGenerator.setTextAppearance(R.style.markerBlackText);
                    mBitmap = new Bitmap[searchAry.size()];
                    mBitmap[i] = iconGenerator.makeIcon(text);
                    markerMap.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(mBitmap[i]));
                }
            }
        }
    }

    //------------------- Activity lifecycle methods ------------------------------
    @Override
    public void onResume() {
        // The receiver is registered again here and unregistered in onPause, so it is active only
        // while the screen is in front.
        mapView.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Back closes this screen; preventMultipleClick is applied to the button first.
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
        }
    }

}
