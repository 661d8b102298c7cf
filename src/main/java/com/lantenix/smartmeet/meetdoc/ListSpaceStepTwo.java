/*
 * Drives the listing checklist. onCreate fills the static datas map, either from the intent draft
 * or from a MyListings row, and normalises it with fillDraftDefaults. setValues then works out the
 * name, cover photo, photo count and every check box from datas alone. The admin lists are fetched
 * once when any of them, or the wizard's room and property lists, is empty. onResume repeats the
 * row reload and setValues, so changes written by the editor screens show on return. Done only
 * finishes when all eight boxes are checked.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second step of the "list your space" wizard: a checklist of what a listing still needs (title,
 * summary, address, price, booking, calendar, cancellation policy, photos). Each row opens the
 * screen that edits that part; the box of a row is ticked once the part is filled in.
 *
 * The listing being filled is held in the static datas map: for status "add" it is the draft
 * created by SelectListDetails (extra "data"), for status "incomplete" it is the MyListings row
 * at extra "position". The editor screens tick the static check boxes and write the saved values
 * back ("add" into datas, "incomplete" into MyListings.listingAry), so the boxes are also worked
 * out again from that data whenever this screen comes back to the front.
 */
public class ListSpaceStepTwo extends BaseActivity implements View.OnClickListener {

    /**
     * Every value is a String; fillDraftDefaults swaps null and "null" values for "". The editor
     * screens read and write this same map.
     */
    public static HashMap<String, String> datas = new HashMap<String, String>();

    // Admin lists (adminlistingproperties), shared with EditListing, Edititem, ListSpaceMoreDetails,
    // SelectAmenities and HomeSafety; rows {"id","name"} unless noted.
    public static ArrayList<HashMap<String, String>> countryAry = new ArrayList<HashMap<String, String>>();
    /** rows {"id","code","symbol"} */
    public static ArrayList<HashMap<String, String>> currencyAry = new ArrayList<HashMap<String, String>>();
    /** rows {"id","name","description"} */
    public static ArrayList<HashMap<String, String>> cancellationPolicyAry = new ArrayList<HashMap<String, String>>();
    /**
     * These four lists are filled from the same admin response keys (common_amenities,
     * additional_amenities, safety_features, safety_checklist).
     */
    public static ArrayList<HashMap<String, String>> commonAry = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> extrasAry = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> featuresAry = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> safetyAry = new ArrayList<HashMap<String, String>>();

    /**
     * Static views point at the latest instance's widgets, reassigned on each onCreate, so other
     * screens can reach the current checklist.
     */
    public static TextView addPhotos;
    public static CheckBox titleCheck, summaryCheck, addressCheck, priceCheck, bookingCheck, calendarCheck,
            cancellationCheck, imageCheck;
    /** Set by ListAddPhotos when the photos changed, so the cover image is loaded again. */
    public static boolean reloadImage = false;

    /**
     * Endpoint for getApiDatas; the request posts no parameters.
     */
    static final String ADMIN_URL = Constants.API_ADMIN_LISTING;

    /** Keys the step screens read from a draft without a null check; a missing one is stored as "". */
    private static final String[] DRAFT_KEYS = {"list_id", "list_name", "description", "street_address",
            "apt_address", "city", "state", "zipcode", "country_id", "country_name", "country_code", "timezone",
            "timezone_id", "duration_type", "currency_id", "currency_code", "currency_symbol", "price",
            "hour_price", Constants.TAG_WEEKEND_FEE, "security_deposit", "cleaning_fee", "service_fee",
            "instant_book", "home_rules", "availability", "start_date", "end_date", "minimum_stay",
            "maximum_stay", "night_availabletime", "hours_availabletime", "cancellation_type", "video_url",
            "image_org", "room_name", "common_amenities", "additional_amenities", "safety_features",
            "safety_checklist"};

    ImageView back, singleImage;
    TextView title, listName, done;
    RelativeLayout titleLay, summaryLay, addressLay, priceLay, bookingLay, calendarLay, cancellationLay,
            photosLay, amenitiesLay, safetyLay, listingLay, propertyLay;
    LinearLayout mainLay;
    AVLoadingIndicatorView progress;

    /**
     * Defaults to "add" when the extra is missing. Any other value takes the MyListings row path
     * in onCreate, but only "incomplete" reloads that row on resume.
     */
    String status = "";
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_space_step_two);

        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(ListSpaceStepTwo.this);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        listName = (TextView) findViewById(R.id.listName);
        done = (TextView) findViewById(R.id.done);
        singleImage = (ImageView) findViewById(R.id.singleImage);
        addPhotos = (TextView) findViewById(R.id.addPhotos);
        mainLay = (LinearLayout) findViewById(R.id.mainLay);
        progress = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);

        titleLay = (RelativeLayout) findViewById(R.id.titleLay);
        summaryLay = (RelativeLayout) findViewById(R.id.summaryLay);
        addressLay = (RelativeLayout) findViewById(R.id.addressLay);
        priceLay = (RelativeLayout) findViewById(R.id.priceLay);
        bookingLay = (RelativeLayout) findViewById(R.id.bookingLay);
        calendarLay = (RelativeLayout) findViewById(R.id.gridLay);
        cancellationLay = (RelativeLayout) findViewById(R.id.cancellationLay);
        photosLay = (RelativeLayout) findViewById(R.id.photosLay);
        amenitiesLay = (RelativeLayout) findViewById(R.id.amenitiesLay);
        safetyLay = (RelativeLayout) findViewById(R.id.safetyLay);
        listingLay = (RelativeLayout) findViewById(R.id.listingLay);
        propertyLay = (RelativeLayout) findViewById(R.id.propertyLay);

        titleCheck = (CheckBox) findViewById(R.id.titleCheck);
        summaryCheck = (CheckBox) findViewById(R.id.summaryCheck);
        addressCheck = (CheckBox) findViewById(R.id.addressCheck);
        priceCheck = (CheckBox) findViewById(R.id.priceCheck);
        bookingCheck = (CheckBox) findViewById(R.id.bookingCheck);
        calendarCheck = (CheckBox) findViewById(R.id.calendarCheck);
        cancellationCheck = (CheckBox) findViewById(R.id.cancellationCheck);
        imageCheck = (CheckBox) findViewById(R.id.imageCheck);

        title.setText(getString(R.string.listing));
        back.setVisibility(View.VISIBLE);
        if (MeetDocApplication.isRTL(ListSpaceStepTwo.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        back.setOnClickListener(this);
        done.setOnClickListener(this);
        singleImage.setOnClickListener(this);
        titleLay.setOnClickListener(this);
        summaryLay.setOnClickListener(this);
        addressLay.setOnClickListener(this);
        priceLay.setOnClickListener(this);
        bookingLay.setOnClickListener(this);
        calendarLay.setOnClickListener(this);
        cancellationLay.setOnClickListener(this);
        photosLay.setOnClickListener(this);
        amenitiesLay.setOnClickListener(this);
        safetyLay.setOnClickListener(this);
        listingLay.setOnClickListener(this);
        propertyLay.setOnClickListener(this);

        status = getIntent().getStringExtra("status");
        if (status == null) {
            status = "add";
        }
        position = getIntent().getIntExtra("position", 0);

        // The status test ignores case, so "ADD" also starts a new draft.
        if (status.equalsIgnoreCase("add")) {
            // The draft returned by createlisting (SelectListDetails) replaces any earlier one.
            datas.clear();
            Object data = getIntent().getSerializableExtra(Constants.TAG_DATA);
            // A missing or non-map extra leaves datas empty, and fillDraftDefaults then fills it
            // with blanks. Keys are stored with toString and null values as "".
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    if (entry.getKey() != null) {
                        datas.put(entry.getKey().toString(), entry.getValue() == null ? "" : entry.getValue().toString());
                    }
                }
            }
            fillDraftDefaults();
            // Listing and property type are edited on the MyListings row, which a new draft has
            // not got yet.
            listingLay.setVisibility(View.GONE);
            propertyLay.setVisibility(View.GONE);
        } else {
            loadListingRow();
        }

        // Forces the first setValues to load the cover image; later resumes only reload it if
        // ListAddPhotos set the flag.
        reloadImage = true;
        setValues();

        // Any one empty list triggers a fetch of all of them, and the screen stays hidden until
        // that request ends.
        if (countryAry.size() == 0 || currencyAry.size() == 0 || cancellationPolicyAry.size() == 0
                || ListSpaceStepOne.roomAry.size() == 0 || ListSpaceStepOne.propertyAry.size() == 0) {
            getApiDatas();
        }
    }

    /**
     * For an incomplete listing, the MyListings row is the stored copy that the editor screens
     * update, so datas is refreshed from it.
     */
    private void loadListingRow() {
        // A position outside listingAry, or a null row, leaves datas unchanged, so it keeps
        // whatever listing it held before.
        if (position >= 0 && position < MyListings.listingAry.size() && MyListings.listingAry.get(position) != null) {
            datas.clear();
            datas.putAll(MyListings.listingAry.get(position));
            fillDraftDefaults();
        }
    }

    /**
     * Adds "" for every key the step screens read, and the coordinates picked in the wizard when the
     * draft carries none (Edititem parses "lat"/"lon" as numbers).
     */
    private static void fillDraftDefaults() {
        // Both a missing key and the text "null" (in any case) become "".
        for (String key : DRAFT_KEYS) {
            if (datas.get(key) == null || datas.get(key).equalsIgnoreCase("null")) {
                datas.put(key, "");
            }
        }
        // isNumber(null) is false because parseDouble throws, which is caught, so a draft with no
        // "lat" or an empty one takes the map screen's coordinates.
        if (!isNumber(datas.get("lat"))) {
            datas.put("lat", String.valueOf(SelectLocationMap.lat));
        }
        if (!isNumber(datas.get("lon"))) {
            datas.put("lon", String.valueOf(SelectLocationMap.lon));
        }
        // "photos" is set before "image_count" so that photoUrls can parse it; with "[]" the count
        // becomes "0".
        if (!filled(datas.get("photos"))) {
            datas.put("photos", "[]");
        }
        if (!filled(datas.get("image_count"))) {
            datas.put("image_count", String.valueOf(photoUrls().size()));
        }
    }

    /**
     * Shows the listing name and cover photo and ticks each step that is filled in.
     */
    private void setValues() {
        // Name fallback order: list_name, then room_name and city, for example "Loft in Lisbon",
        // then the generic listing string.
        if (filled(datas.get("list_name"))) {
            listName.setText(datas.get("list_name"));
        } else if (filled(datas.get("room_name")) && filled(datas.get("city"))) {
            listName.setText(datas.get("room_name") + " in " + datas.get("city"));
        } else {
            listName.setText(getString(R.string.listing));
        }

        ArrayList<String> photos = photoUrls();
        int photoCount = photos.size();
        // When the photo JSON gives no URLs, the stored count is used; "4" or "4.0" both give 4.
        if (photoCount == 0 && isNumber(datas.get("image_count"))) {
            photoCount = (int) Double.parseDouble(datas.get("image_count"));
        }
        addPhotos.setText(photoCount + " " + getString(R.string.photos));
        // The flag is cleared right away, so later resumes keep the current cover unless
        // ListAddPhotos sets it again.
        if (reloadImage) {
            reloadImage = false;
            // An empty first URL shows the app icon rather than asking Picasso to load "".
            if (photos.size() > 0 && !photos.get(0).equals("")) {
                Picasso.get().load(photos.get(0)).placeholder(R.mipmap.app_icon).centerCrop().fit().into(singleImage);
            } else {
                singleImage.setImageResource(R.mipmap.app_icon);
            }
        }

        // Boxes are rebuilt from datas every time. A box ticked by an editor screen is kept only
        // if the matching value is also stored in datas.
        titleCheck.setChecked(filled(datas.get("list_name")));
        summaryCheck.setChecked(filled(datas.get("description")));
        addressCheck.setChecked(filled(datas.get("street_address")));
        priceCheck.setChecked(isPriceFilled());
        bookingCheck.setChecked(filled(datas.get("instant_book")));
        calendarCheck.setChecked(filled(datas.get("availability")));
        cancellationCheck.setChecked(filled(datas.get("cancellation_type")));
        imageCheck.setChecked(photoCount > 0);
    }

    /** The price that counts follows the booking basis: hourly, nightly or both. */
    private boolean isPriceFilled() {
        // perhour needs hour_price > 0, perday needs both prices > 0, and any other or empty type
        // needs price > 0. For example, perday with price "80" and hour_price "" is not filled.
        boolean night = isPositive(datas.get("price"));
        boolean hour = isPositive(datas.get("hour_price"));
        String durationType = datas.get("duration_type");
        if ("perhour".equalsIgnoreCase(durationType)) {
            return hour;
        } else if ("perday".equalsIgnoreCase(durationType)) {
            return night && hour;
        }
        return night;
    }

    /** Photo URLs ("image_org") of the draft's "photos" JSON text. */
    private static ArrayList<String> photoUrls() {
        ArrayList<String> urls = new ArrayList<>();
        try {
            String photos = datas.get("photos");
            if (filled(photos)) {
                JSONArray imageAry = new JSONArray(photos);
                // An entry may be an object with image_org or a plain string, and both are
                // collected as URLs.
                for (int k = 0; k < imageAry.length(); k++) {
                    JSONObject imageObj = imageAry.optJSONObject(k);
                    if (imageObj != null) {
                        urls.add(DefensiveClass.optString(imageObj, "image_org"));
                    } else {
                        urls.add(imageAry.optString(k));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }

    static boolean filled(String value) {
        // Blank text and "null" in any case count as not filled: "  " and "NULL" both give false.
        return value != null && !value.trim().equals("") && !value.trim().equalsIgnoreCase("null");
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "0" and "-5" give false and "12.5" true. A filled value that is not a number counts as
     * positive.
     */
    private static boolean isPositive(String value) {
        if (!filled(value)) {
            return false;
        }
        try {
            return Double.parseDouble(value.trim()) > 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Only the eight checked steps are required; amenities, safety, listing type and property type
     * are not checked.
     */
    private boolean allStepsDone() {
        return titleCheck.isChecked() && summaryCheck.isChecked() && addressCheck.isChecked() && priceCheck.isChecked()
                && bookingCheck.isChecked() && calendarCheck.isChecked() && cancellationCheck.isChecked()
                && imageCheck.isChecked();
    }

    /**
     * Loads the admin lists (countries, currencies, cancellation policies, amenities, safety) the
     * step screens choose from.
     */
    private void getApiDatas() {
        // Both the response and the error path show the screen again. After an error the lists
        // stay empty, so the next onCreate fetches them again.
        StringRequest request = new StringRequest(Request.Method.POST, ADMIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v("res", "res=" + response);
                storeAdminLists(ListSpaceStepTwo.this, response);
                mainLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                mainLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };

        // The checklist is hidden until the admin lists arrive, so no row can open an editor with
        // an empty list.
        mainLay.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Replaces the shared admin lists with those of an adminlistingproperties response (each list
     * is cleared first, so a second load does not add duplicates). The wizard's room and property
     * type lists and limits are filled too when they are still empty.
     */
    static void storeAdminLists(Context context, String response) {
        try {
            // getAdminListing is an inner class, so it is created on an ApiParsing instance.
            ApiParsing.getAdminListing listing = new ApiParsing(context).new getAdminListing();
            // If parsing throws partway, the lists before that point are already replaced, the one
            // being filled may be left cleared, and the later ones keep their old rows.
            countryAry.clear();
            countryAry.addAll(listing.getProperty(response, "country"));
            currencyAry.clear();
            currencyAry.addAll(listing.getCurrency(response));
            cancellationPolicyAry.clear();
            cancellationPolicyAry.addAll(listing.getCancellation(response));
            commonAry.clear();
            commonAry.addAll(listing.getProperty(response, "common_amenities"));
            extrasAry.clear();
            extrasAry.addAll(listing.getProperty(response, "additional_amenities"));
            featuresAry.clear();
            featuresAry.addAll(listing.getProperty(response, "safety_features"));
            safetyAry.clear();
            safetyAry.addAll(listing.getProperty(response, "safety_checklist"));

            // The wizard's first-step data is only filled when empty, so values already picked
            // there are not overwritten.
            if (ListSpaceStepOne.datas.size() == 0) {
                ListSpaceStepOne.datas.putAll(listing.getDatas(response));
            }
            if (ListSpaceStepOne.roomAry.size() == 0) {
                ListSpaceStepOne.roomAry.addAll(listing.getProperty(response, "room_type"));
            }
            if (ListSpaceStepOne.propertyAry.size() == 0) {
                ListSpaceStepOne.propertyAry.addAll(listing.getProperty(response, "home_type"));
            }
            // countryAry is copied after being refilled above, so ListSpaceStepOne gets the new
            // countries when its own list is empty.
            if (ListSpaceStepOne.countryAry.size() == 0) {
                ListSpaceStepOne.countryAry.addAll(countryAry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(ListSpaceStepTwo.this);

        // An "add" draft lives only in datas, which the editors write to directly, while an
        // incomplete listing is reread from its MyListings row.
        if (status.equalsIgnoreCase("incomplete")) {
            loadListingRow();
        }
        setValues();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered again on every resume, which pairs it with this unregister.
        MeetDocConstant.unregisterReceiver(ListSpaceStepTwo.this);
    }

    /** Intent for one field of Edititem ("from" = "listing"). */
    private Intent editItem(String type) {
        // Used for the title, summary, address and currency editors; status and position tell
        // Edititem which copy to write back to.
        Intent intent = new Intent(ListSpaceStepTwo.this, Edititem.class);
        intent.putExtra("from", "listing");
        intent.putExtra("type", type);
        intent.putExtra("status", status);
        intent.putExtra("position", position);
        return intent;
    }

    /** Intent for one tab of ListSpaceMoreDetails: 0 cancellation, 1 booking, 2 calendar. */
    private Intent moreDetails(int tabPosition) {
        // The tab index opens ListSpaceMoreDetails on the matching page.
        Intent intent = new Intent(ListSpaceStepTwo.this, ListSpaceMoreDetails.class);
        intent.putExtra("status", status);
        intent.putExtra("position", position);
        intent.putExtra("tabPosition", tabPosition);
        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            finish();
        } else if (id == R.id.done) {
            MeetDocApplication.preventMultipleClick(done);
            // Done sends no request here; it only updates the cached row and closes. A new "add"
            // draft just finishes.
            if (allStepsDone()) {
                // Every step is saved on the server, which then marks the listing completed; the
                // cached row follows so MyListings opens it in EditListing from now on.
                if (status.equalsIgnoreCase("incomplete") && position >= 0 && position < MyListings.listingAry.size()) {
                    MyListings.listingAry.get(position).put("status", "completed");
                    if (MyListings.listingAdapter != null) {
                        MyListings.listingAdapter.notifyDataSetChanged();
                    }
                }
                finish();
            } else {
                MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.fill_details));
            }
        } else if (id == R.id.titleLay) {
            MeetDocApplication.preventMultipleClick(titleLay);
            startActivity(editItem("title"));
        } else if (id == R.id.summaryLay) {
            MeetDocApplication.preventMultipleClick(summaryLay);
            startActivity(editItem("summary"));
        } else if (id == R.id.addressLay) {
            MeetDocApplication.preventMultipleClick(addressLay);
            Intent intent = editItem("address");
            // The address and currency editors receive their choice lists as serialisable extras.
            intent.putExtra(Constants.TAG_DATA, countryAry);
            startActivity(intent);
        } else if (id == R.id.priceLay) {
            MeetDocApplication.preventMultipleClick(priceLay);
            Intent intent = editItem("currency");
            intent.putExtra(Constants.TAG_DATA, currencyAry);
            startActivity(intent);
        } else if (id == R.id.bookingLay) {
            MeetDocApplication.preventMultipleClick(bookingLay);
            startActivity(moreDetails(1));
        } else if (id == R.id.gridLay) {
            // The calendar row is the view with id gridLay.
            MeetDocApplication.preventMultipleClick(calendarLay);
            startActivity(moreDetails(2));
        } else if (id == R.id.cancellationLay) {
            MeetDocApplication.preventMultipleClick(cancellationLay);
            Intent intent = moreDetails(0);
            intent.putExtra("from", getString(R.string.cancellation_policy));
            intent.putExtra("cancellationAry", cancellationPolicyAry);
            startActivity(intent);
        } else if (id == R.id.photosLay || id == R.id.singleImage) {
            // Both the photo row and the cover image open the photo editor, so both get the click
            // guard.
            MeetDocApplication.preventMultipleClick(photosLay);
            MeetDocApplication.preventMultipleClick(singleImage);
            Intent intent = new Intent(ListSpaceStepTwo.this, ListAddPhotos.class);
            intent.putExtra("status", status);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (id == R.id.amenitiesLay) {
            MeetDocApplication.preventMultipleClick(amenitiesLay);
            Intent intent = new Intent(ListSpaceStepTwo.this, SelectAmenities.class);
            intent.putExtra("status", status);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (id == R.id.safetyLay) {
            MeetDocApplication.preventMultipleClick(safetyLay);
            Intent intent = new Intent(ListSpaceStepTwo.this, HomeSafety.class);
            intent.putExtra("status", status);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (id == R.id.listingLay) {
            MeetDocApplication.preventMultipleClick(listingLay);
            Intent intent = new Intent(ListSpaceStepTwo.this, EditPropertyType.class);
            intent.putExtra("status", status);
            intent.putExtra("position", position);
            // The same EditPropertyType screen handles listing type and property type; the "from"
            // string picks which one.
            intent.putExtra("from", getString(R.string.listing_type));
            startActivity(intent);
        } else if (id == R.id.propertyLay) {
            MeetDocApplication.preventMultipleClick(propertyLay);
            Intent intent = new Intent(ListSpaceStepTwo.this, EditPropertyType.class);
            intent.putExtra("status", status);
            intent.putExtra("position", position);
            intent.putExtra("from", getString(R.string.property_type));
            startActivity(intent);
        }
    }
}
