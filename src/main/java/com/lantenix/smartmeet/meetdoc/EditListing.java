/*
 * Shows one saved listing for editing and lets the user change its guest, bedroom, bed and
 * bathroom counts in place. The start-up extras "status" and "position" pick an entry in
 * MyListings.listingAry. For a "completed" listing, the screen first makes sure the shared lookup
 * lists in ListSpaceStepOne and ListSpaceStepTwo are filled, calling the admin listing endpoint if
 * any of three is empty, and then copies the entry's fields into the views. Plus and minus taps
 * change the counters in memory and set propertyChanged. Leaving through back or preview posts the
 * counters with createListing. The other rows open separate editor screens and pass the same
 * status and position.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves every clickable view in this screen and dispatches on the view id in
 * onClick.
 */
public class EditListing extends BaseActivity implements View.OnClickListener {

    ImageView back, guestPlus, guestMinus, bedPlus, bedMinus, bedsPlus, bedsMinus, bathsPlus, bathsMinus, singleImage;
    ImageView arrow1, arrow2, arrow3, arrow4, arrow5, arrow6, arrow7, arrow8, arrow9, arrow10, arrow11, arrow12;
    /**
     * These views are static, so each onCreate overwrites them with the newest instance's views,
     * and any reference to them reaches that instance's layout.
     */
    public static TextView title, preview, listName, summary, price, address, guest, bedrooms, beds, baths, addPhotos,
            open,duration;
    RelativeLayout cancellationLay,titleLay, summaryLay, priceLay, addressLay, listingLay, propertyLay, amenitiesLay, safetyLay,
            bookingLay, calendarLay,durationLay;

    /**
     * status comes from the launching intent. listId stays empty until setValues reads "list_id"
     * from the listing map, and both createListing and the preview launch send whatever it holds
     * at that moment.
     */
    String status = "", listId = "";
    AVLoadingIndicatorView progress;
    LinearLayout mainLay;
    /**
     * A single Intent to Edititem is built once and reused for the title, summary, price and
     * address rows. Extras added by one tap stay on it for later taps unless they are overwritten.
     */
    Intent i;

    /**
     * Returns the instance last stored by onCreate, or null if no instance has been created yet.
     */
    public static EditListing getInstance() {
        return activity;
    }

    static EditListing activity;

    /**
     * The counters start at 1 and are replaced by setValues from the listing map. The minus
     * handlers never take them below 1, and the plus handlers cap them at the limits held in
     * ListSpaceStepOne.datas.
     */
    int guestCount = 1, bedCount = 1, bedsCount = 1, bathsCount = 1;
    /**
     * Set by every plus or minus tap, even when the count does not change. It is cleared just
     * before createListing is queued, so each exit sends the counters at most once per change.
     */
    boolean propertyChanged = false;

    /**
     * Index into MyListings.listingAry of the listing this screen edits. It is also forwarded to
     * every editor screen this one opens.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_listing);

        // The receiver is registered here and again in onResume, and it is unregistered in
        // onPause.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(EditListing.this);

        // Stores this instance for getInstance.
        activity = this;

        back = (ImageView) findViewById(R.id.back);
        // The preview text sits on the view with id reset, and onClick handles it under
        // R.id.reset.
        preview = (TextView) findViewById(R.id.reset);
        title = (TextView) findViewById(R.id.title);
        listName = (TextView) findViewById(R.id.listName);
        summary = (TextView) findViewById(R.id.summary);
        // The price text is bound to the view with id hostName.
        price = (TextView) findViewById(R.id.hostName);
        address = (TextView) findViewById(R.id.address);
        guest = (TextView) findViewById(R.id.guest);
        guestPlus = (ImageView) findViewById(R.id.guestPlus);
        guestMinus = (ImageView) findViewById(R.id.guestMinus);
        bedrooms = (TextView) findViewById(R.id.bedrooms);
        bedPlus = (ImageView) findViewById(R.id.bedPlus);
        bedMinus = (ImageView) findViewById(R.id.bedMinus);
        beds = (TextView) findViewById(R.id.beds);
        bedsPlus = (ImageView) findViewById(R.id.bedsPlus);
        bedsMinus = (ImageView) findViewById(R.id.bedsMinus);
        baths = (TextView) findViewById(R.id.baths);
        bathsPlus = (ImageView) findViewById(R.id.bathsPlus);
        bathsMinus = (ImageView) findViewById(R.id.bathsMinus);
        addPhotos = (TextView) findViewById(R.id.addPhotos);
        singleImage = (ImageView) findViewById(R.id.singleImage);
        titleLay = (RelativeLayout) findViewById(R.id.titleLay);
        summaryLay = (RelativeLayout) findViewById(R.id.summaryLay);
        priceLay = (RelativeLayout) findViewById(R.id.priceLay);
        addressLay = (RelativeLayout) findViewById(R.id.addressLay);
        listingLay = (RelativeLayout) findViewById(R.id.listingLay);
        propertyLay = (RelativeLayout) findViewById(R.id.propertyLay);
        amenitiesLay = (RelativeLayout) findViewById(R.id.amenitiesLay);
        safetyLay = (RelativeLayout) findViewById(R.id.safetyLay);
        bookingLay = (RelativeLayout) findViewById(R.id.bookingLay);
        // The calendar row is bound to id gridLay, and onClick handles it under R.id.gridLay.
        calendarLay = (RelativeLayout) findViewById(R.id.gridLay);
        progress = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        mainLay = (LinearLayout) findViewById(R.id.mainLay);
        duration = (TextView)findViewById(R.id.duration);
        durationLay = (RelativeLayout)findViewById(R.id.durationLay);
        open = (TextView) findViewById(R.id.open);
        cancellationLay = (RelativeLayout) findViewById(R.id.cancellationLay);

        arrow1 = (ImageView) findViewById(R.id.arrow1);
        arrow2 = (ImageView) findViewById(R.id.arrow2);
        arrow3 = (ImageView) findViewById(R.id.arrow3);
        arrow4 = (ImageView) findViewById(R.id.arrow4);
        arrow5 = (ImageView) findViewById(R.id.arrow5);
        arrow6 = (ImageView) findViewById(R.id.arrow6);
        arrow7 = (ImageView) findViewById(R.id.arrow7);
        arrow8 = (ImageView) findViewById(R.id.arrow8);
        arrow9 = (ImageView) findViewById(R.id.arrow9);
        arrow10 = (ImageView) findViewById(R.id.arrow10);
        arrow11 = (ImageView) findViewById(R.id.arrow11);
        arrow12 = (ImageView) findViewById(R.id.arrow12);

        title.setText(getString(R.string.listing));
        preview.setText(getString(R.string.preview));
        preview.setVisibility(View.VISIBLE);
        cancellationLay.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);

        // In a right-to-left layout, the back icon and all twelve row arrows are turned 180
        // degrees so they point the other way. Otherwise their rotation is reset to 0.
        if (MeetDocApplication.isRTL(EditListing.this)) {
            back.setRotation(180);
            arrow1.setRotation(180);
            arrow2.setRotation(180);
            arrow3.setRotation(180);
            arrow4.setRotation(180);
            arrow5.setRotation(180);
            arrow6.setRotation(180);
            arrow7.setRotation(180);
            arrow8.setRotation(180);
            arrow9.setRotation(180);
            arrow10.setRotation(180);
            arrow11.setRotation(180);
            arrow12.setRotation(180);
        } else {
            back.setRotation(0);
            arrow1.setRotation(0);
            arrow2.setRotation(0);
            arrow3.setRotation(0);
            arrow4.setRotation(0);
            arrow5.setRotation(0);
            arrow6.setRotation(0);
            arrow7.setRotation(0);
            arrow8.setRotation(0);
            arrow9.setRotation(0);
            arrow10.setRotation(0);
            arrow11.setRotation(0);
            arrow12.setRotation(0);
        }

        back.setOnClickListener(this);
        preview.setOnClickListener(this);
        guestPlus.setOnClickListener(this);
        guestMinus.setOnClickListener(this);
        bedPlus.setOnClickListener(this);
        bedMinus.setOnClickListener(this);
        bedsPlus.setOnClickListener(this);
        bedsMinus.setOnClickListener(this);
        bathsPlus.setOnClickListener(this);
        bathsMinus.setOnClickListener(this);
        singleImage.setOnClickListener(this);
        titleLay.setOnClickListener(this);
        summaryLay.setOnClickListener(this);
        priceLay.setOnClickListener(this);
        addressLay.setOnClickListener(this);
        listingLay.setOnClickListener(this);
        propertyLay.setOnClickListener(this);
        amenitiesLay.setOnClickListener(this);
        safetyLay.setOnClickListener(this);
        bookingLay.setOnClickListener(this);
        calendarLay.setOnClickListener(this);
        durationLay.setOnClickListener(this);
        open.setOnClickListener(this);
        cancellationLay.setOnClickListener(this);

        i = new Intent(EditListing.this, Edititem.class);
        // Both extras are required. getExtras() returns null when the intent carries no extras,
        // and casting a missing "position" to int unboxes null; either case throws a
        // NullPointerException here.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");

        loadData();
    }

    private void loadData() {
        // Only a "completed" listing is loaded. For any other status, the views keep their layout
        // text and the counters stay at 1.
        if (status.equalsIgnoreCase("completed")) {
            // Refetches when any of the three lookup lists is empty. Only those three are cleared
            // first, so the other lists filled in getApiDatas are appended to as they stand, while
            // datas gets its keys overwritten by putAll.
            if (ListSpaceStepOne.roomAry.size() == 0 || ListSpaceStepOne.propertyAry.size() == 0 ||
                    ListSpaceStepTwo.countryAry.size() == 0) {
                ListSpaceStepOne.roomAry.clear();
                ListSpaceStepOne.propertyAry.clear();
                ListSpaceStepTwo.countryAry.clear();
                getApiDatas();
            } else
                setValues();
        }
    }

    private void getApiDatas() {
        // Posts with no parameters to the admin listing endpoint and uses the reply to fill the
        // shared lookup lists.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.API_ADMIN_LISTING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.v("res", "res=" + response);

                ApiParsing.getAdminListing listing = new ApiParsing(EditListing.this).new getAdminListing();
                // These static collections are shared with other screens. The datas map supplies
                // the upper limits the plus buttons check, while currencyAry, countryAry and
                // cancellationPolicyAry are passed on as extras by onClick.
                ListSpaceStepOne.datas.putAll(listing.getDatas(response));
                ListSpaceStepOne.roomAry.addAll(listing.getProperty(response, "room_type"));
                ListSpaceStepOne.propertyAry.addAll(listing.getProperty(response, "home_type"));
                ListSpaceStepTwo.countryAry.addAll(listing.getProperty(response, "country"));
                ListSpaceStepTwo.currencyAry.addAll(listing.getCurrency(response));
                ListSpaceStepTwo.commonAry.addAll(listing.getProperty(response, "common_amenities"));
                ListSpaceStepTwo.extrasAry.addAll(listing.getProperty(response, "additional_amenities"));
                ListSpaceStepTwo.featuresAry.addAll(listing.getProperty(response, "safety_features"));
                ListSpaceStepTwo.safetyAry.addAll(listing.getProperty(response, "safety_checklist"));
                ListSpaceStepTwo.cancellationPolicyAry.addAll(listing.getCancellation(response));

                // The values are only copied into the views for a completed listing, the same case
                // that led loadData here.
                if (status.equalsIgnoreCase("completed"))
                    setValues();

                // Shows the form again; it was hidden just before the request was queued.
                mainLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, so the form stays hidden and the loading
                // indicator stays visible.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // The form is hidden while the request runs, and onResponse shows it again on success.
        mainLay.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Each attempt times out after 20 seconds, and with a retry count of 0 the request is not
        // retried.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Copies the listing at position into the views and counters. Any exception is caught below
     * and only printed, so the fields after the failing step are left as they were.
     */
    private void setValues() {
        try {
            // Only an empty list is checked here. A position past the end throws
            // IndexOutOfBoundsException from get, which falls to the generic catch.
            if (MyListings.listingAry.size() > 0) {
                HashMap<String, String> map = MyListings.listingAry.get(position);
                listId = map.get("list_id");
                listName.setText(map.get("list_name"));
                summary.setText(map.get("description"));
                address.setText(map.get("address"));
                addPhotos.setText(map.get("image_count") + " " + getString(R.string.photos));

                // The image load is skipped when image_org is an empty string. If the key is
                // missing, equals on null throws and the remaining fields are not filled.
                if (!(map.get("image_org").equals(""))) {
                    Picasso.get().load(map.get("image_org")).placeholder(R.mipmap.app_icon).centerCrop().
                            fit().into(singleImage);
                }

                // Each count must be a decimal string. A NumberFormatException ends the method,
                // leaving the later counters at their previous values.
                guestCount = Integer.parseInt(map.get("accommodates"));
                bedCount = Integer.parseInt(map.get("bedrooms"));
                bedsCount = Integer.parseInt(map.get("beds"));
                bathsCount = Integer.parseInt(map.get("bathrooms"));

                guest.setText(guestCount + " " + getString(R.string.guest));
                bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
                beds.setText(bedsCount + " " + getString(R.string.beds));
                baths.setText(bathsCount + " " + getString(R.string.bathrooms));


                // Three price layouts depend on duration_type. With symbol "$", price "50" and
                // hour_price "8": "perday" shows "$50  |  $8/hr", "perhour" shows "$8/hr", and any
                // other value shows "$50".
                if(map.get("duration_type").equals("perday")){
                    duration.setText(getString(R.string.hourly_night_basis));
                    price.setText(map.get("currency_symbol") + map.get("price") + "  |  " + map.get("currency_symbol") + map.get("hour_price") + "/hr");
                } else if(map.get("duration_type").equals("perhour")){
                    duration.setText(getString(R.string.hourly_basis));
                    price.setText(map.get("currency_symbol") + map.get("hour_price") + "/hr");
                }else {
                    duration.setText(getString(R.string.nightly_basis));
                    price.setText(map.get("currency_symbol") + map.get("price"));
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the four counters for listId. When the reply's status is "true", the counts the server
     * returned are written back into the shared listing map, so other screens read the saved
     * values.
     */
    private void createListing() {
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.API_CREATE_LISTINGS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.v("res", "res=" + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // This local status shadows the field, which is why the field is reached below
                    // as EditListing.this.status.
                    String status = DefensiveClass.optString(obj, "status");

                    if (status.equalsIgnoreCase("true")) {
                        // getJSONObject throws JSONException when "result" is absent. That is
                        // caught below, and the shared map is left unchanged.
                        JSONObject result = obj.getJSONObject("result");
                        String guestCount = DefensiveClass.optString(result, "accommodates");
                        String bedCount = DefensiveClass.optString(result, "bedrooms");
                        String bedsCount = DefensiveClass.optString(result, "beds");
                        String bathsCount = DefensiveClass.optString(result, "bathrooms");

                        if (MyListings.listingAry.size() > 0) {
                            // The map entry is updated only when the screen's status is
                            // "incomplete" or "completed", and only if the list is not empty.
                            if (EditListing.this.status.equalsIgnoreCase("incomplete") ||
                                    EditListing.this.status.equalsIgnoreCase("completed")) {
                                MyListings.listingAry.get(position).put("accommodates", guestCount);
                                MyListings.listingAry.get(position).put("bedrooms", bedCount);
                                MyListings.listingAry.get(position).put("beds", bedsCount);
                                MyListings.listingAry.get(position).put("bathrooms", bathsCount);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The screen is finished after any successful reply, whether or not parsing
                // worked. On a network error nothing calls finish from here.
                finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the counters sent are not written back into the
                // shared map.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values sent are the
                // counters and listId at that moment, each written as a decimal string.
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);
                params.put("accomodates", Integer.toString(guestCount));
                params.put("bedrooms", Integer.toString(bedCount));
                params.put("beds", Integer.toString(bedsCount));
                params.put("bathrooms", Integer.toString(bathsCount));

                Logger.v("map", "map=" + params);
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjReq);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is in the foreground after a resume.
        MeetDocConstant.unregisterReceiver(EditListing.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(EditListing.this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                // Back first queues createListing if anything was changed, then finishes at once.
                // The request still completes after the screen closes, and its listener writes
                // into MyListings.listingAry.
                MeetDocApplication.preventMultipleClick(back);
                if (propertyChanged) {
                    propertyChanged = false;
                    createListing();
                }

                finish();
                break;

            case R.id.reset:
                MeetDocApplication.preventMultipleClick(preview);
                // Changes are sent before the preview opens. A successful reply then calls finish
                // on this screen, so returning from the preview does not land here.
                if (propertyChanged) {
                    propertyChanged = false;
                    createListing();
                }

                // The preview gets listId and the name as currently displayed, not as stored in
                // the listing map.
                Intent intent = new Intent(EditListing.this, PlaceDetail.class);
                intent.putExtra("list_id", listId);
                intent.putExtra("list_name", listName.getText().toString());
                startActivity(intent);
                break;

            case R.id.guestPlus:
                propertyChanged = true;
                // Raising the count needs the limit from datas. If datas is empty or the count has
                // reached the limit, for example guestCount 16 with a limit of "16", only a toast
                // naming the limit is shown. propertyChanged is still set above.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        guestCount < Integer.parseInt(ListSpaceStepOne.datas.get("accommodates"))) {
                    guestCount += 1;
                    guest.setText(guestCount + " " + getString(R.string.guest));
                } else {
                    MeetDocApplication.normalToast(EditListing.this, getString(R.string.you_can_add) + " " +
                            ListSpaceStepOne.datas.get("accommodates") + " " + getString(R.string.guests));
                }
                break;

            case R.id.guestMinus:
                propertyChanged = true;
                // At 1 the count stays unchanged, but propertyChanged has already been set, so
                // leaving the screen still sends the counters.
                if (1 < guestCount) {
                    guestCount -= 1;
                    guest.setText(guestCount + " " + getString(R.string.guest));
                }
                break;

            case R.id.bedPlus:
                propertyChanged = true;
                // Same rule as guests, with the limit read from the "bedrooms" entry of datas.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        bedCount < Integer.parseInt(ListSpaceStepOne.datas.get("bedrooms"))) {
                    bedCount += 1;
                    bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
                } else {
                    MeetDocApplication.normalToast(EditListing.this, getString(R.string.you_can_add) + " " +
                            ListSpaceStepOne.datas.get("bedrooms") + " " + getString(R.string.bedrooms));
                }
                break;

            case R.id.bedMinus:
                propertyChanged = true;
                // The bedroom count stays at a minimum of 1.
                if (1 < bedCount) {
                    bedCount -= 1;
                    bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
                }
                break;

            case R.id.bedsPlus:
                propertyChanged = true;
                // Same rule as guests, with the limit read from the "beds" entry of datas.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        bedsCount < Integer.parseInt(ListSpaceStepOne.datas.get("beds"))) {
                    bedsCount += 1;
                    beds.setText(bedsCount + " " + getString(R.string.beds));
                } else {
                    MeetDocApplication.normalToast(EditListing.this, getString(R.string.you_can_add) + " " +
                            ListSpaceStepOne.datas.get("beds") + " " + getString(R.string.beds));
                }
                break;

            case R.id.bedsMinus:
                propertyChanged = true;
                if (1 < bedsCount) {
                    bedsCount -= 1;
                    beds.setText(bedsCount + " " + getString(R.string.beds));
                }
                break;

            case R.id.bathsPlus:
                propertyChanged = true;
                // Same rule as guests, with the limit read from the "bathrooms" entry of datas.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        bathsCount < Integer.parseInt(ListSpaceStepOne.datas.get("bathrooms"))) {
                    bathsCount += 1;
                    baths.setText(bathsCount + " " + getString(R.string.bathrooms));
                } else {
                    MeetDocApplication.normalToast(EditListing.this, getString(R.string.you_can_add) + " " +
                            ListSpaceStepOne.datas.get("bathrooms") + " " + getString(R.string.bathrooms));
                }
                break;

            case R.id.bathsMinus:
                propertyChanged = true;
                // The bathroom count stays at a minimum of 1.
                if (1 < bathsCount) {
                    bathsCount -= 1;
                    baths.setText(bathsCount + " " + getString(R.string.bathrooms));
                }
                break;

            // The open label and the single image lead to the same photo screen with the same
            // status and position extras. This branch applies preventMultipleClick to both views.
            case R.id.open:
                MeetDocApplication.preventMultipleClick(open);
                MeetDocApplication.preventMultipleClick(singleImage);

                Intent photos = new Intent(EditListing.this, ListAddPhotos.class);
                photos.putExtra("status", status);
                photos.putExtra("position", position);
                startActivity(photos);
                break;

            case R.id.singleImage:
                MeetDocApplication.preventMultipleClick(singleImage);

                Intent si = new Intent(EditListing.this, ListAddPhotos.class);
                si.putExtra("status", status);
                si.putExtra("position", position);
                startActivity(si);
                break;

            case R.id.titleLay:
                MeetDocApplication.preventMultipleClick(titleLay);

                // Goes through the shared Intent i, so extras left by an earlier price or address
                // tap, such as TAG_DATA, are still attached when the title row opens Edititem.
                i.putExtra("from", "listing");
                i.putExtra("type", "title");
                i.putExtra("status", status);
                i.putExtra("position", position);
                startActivity(i);
                break;

            case R.id.summaryLay:
                MeetDocApplication.preventMultipleClick(summaryLay);

                i.putExtra("from", "listing");
                i.putExtra("type", "summary");
                i.putExtra("status", status);
                i.putExtra("position", position);
                startActivity(i);
                break;

            case R.id.priceLay:
                MeetDocApplication.preventMultipleClick(priceLay);

                i.putExtra("from", "listing");
                // The price row opens the editor in "currency" mode and passes the shared currency
                // list fetched from the admin endpoint.
                i.putExtra("type", "currency");
                i.putExtra(Constants.TAG_DATA, ListSpaceStepTwo.currencyAry);
                i.putExtra("status", status);
                i.putExtra("position", position);
                startActivity(i);
                break;

            case R.id.addressLay:
                MeetDocApplication.preventMultipleClick(addressLay);

                // The address row passes the shared country list as TAG_DATA, replacing whatever
                // an earlier tap put there.
                i.putExtra("from", "listing");
                i.putExtra("type", "address");
                i.putExtra(Constants.TAG_DATA, ListSpaceStepTwo.countryAry);
                i.putExtra("status", status);
                i.putExtra("position", position);
                startActivity(i);
                break;

            case R.id.durationLay:
                MeetDocApplication.preventMultipleClick(durationLay);

                // The duration row opens EditPropertyType with the fixed "from" value "duration".
                Intent duration = new Intent(EditListing.this, EditPropertyType.class);
                duration.putExtra("status", status);
                duration.putExtra("position", position);
                duration.putExtra("from", "duration");
                startActivity(duration);
                break;

            case R.id.listingLay:
                MeetDocApplication.preventMultipleClick(listingLay);

                Intent lay = new Intent(EditListing.this, EditPropertyType.class);
                lay.putExtra("status", status);
                lay.putExtra("position", position);
                // Here "from" is the text of a string resource rather than a fixed key, so the
                // value sent depends on the device language.
                lay.putExtra("from", getString(R.string.listing_type));
                startActivity(lay);
                break;

            case R.id.propertyLay:
                MeetDocApplication.preventMultipleClick(propertyLay);

                Intent property = new Intent(EditListing.this, EditPropertyType.class);
                property.putExtra("status", status);
                property.putExtra("position", position);
                // Like the listing row, "from" is the localized property-type string.
                property.putExtra("from", getString(R.string.property_type));
                startActivity(property);
                break;

            case R.id.amenitiesLay:
                MeetDocApplication.preventMultipleClick(amenitiesLay);

                // The amenities screen receives only status and position; the amenity lists reach
                // it through the shared static arrays.
                Intent select = new Intent(EditListing.this, SelectAmenities.class);
                select.putExtra("status", status);
                select.putExtra("position", position);
                startActivity(select);
                break;

            case R.id.safetyLay:
                MeetDocApplication.preventMultipleClick(safetyLay);

                Intent safety = new Intent(EditListing.this, HomeSafety.class);
                safety.putExtra("status", status);
                safety.putExtra("position", position);
                startActivity(safety);
                break;

            case R.id.bookingLay:
                MeetDocApplication.preventMultipleClick(bookingLay);

                // ListSpaceMoreDetails is opened on tab 1 here, on tab 2 from the calendar row and
                // on tab 0 from the cancellation row.
                Intent booking = new Intent(EditListing.this, ListSpaceMoreDetails.class);
                booking.putExtra("tabPosition", 1);
                booking.putExtra("status", status);
                booking.putExtra("position", position);
                startActivity(booking);
                break;

            case R.id.gridLay:
                MeetDocApplication.preventMultipleClick(calendarLay);

                Intent grid = new Intent(EditListing.this, ListSpaceMoreDetails.class);
                grid.putExtra("status", status);
                grid.putExtra("position", position);
                grid.putExtra("tabPosition", 2);
                startActivity(grid);
                break;

            case R.id.cancellationLay:
                MeetDocApplication.preventMultipleClick(cancellationLay);

                // The cancellation row also sends the localized cancellation-policy string as
                // "from" and the shared cancellation policy list.
                Intent cancel = new Intent(EditListing.this, ListSpaceMoreDetails.class);
                cancel.putExtra("status", status);
                cancel.putExtra("position", position);
                cancel.putExtra("from", getString(R.string.cancellation_policy));
                cancel.putExtra("tabPosition", 0);
                cancel.putExtra("cancellationAry", ListSpaceStepTwo.cancellationPolicyAry);
                startActivity(cancel);
                break;
        }
    }
}
