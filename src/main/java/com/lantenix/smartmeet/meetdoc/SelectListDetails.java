/*
 * Collects a new listing's guest, bedroom, bed and bathroom counts plus a booking basis, then
 * posts them to the create-listings endpoint. The post also carries the property type, room type,
 * location and coordinates held in static fields of ListSpaceStepOne and SelectLocationMap.
 * onActivityCreated binds the views, shows each counter at one, sets up the optional duration
 * spinner and builds the progress dialog. onClick keeps the counters inside server-supplied maxima
 * and, on the next arrow, validates the inputs and calls createListing. A successful reply opens
 * ListSpaceStepTwo, while a failed one may open StripeHostAccount or request the profile before
 * the activity closes.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles every tap through the single onClick switch, so each clickable view registers this
 * fragment as its listener.
 */
public class SelectListDetails extends Fragment implements View.OnClickListener{

    ImageView guestPlus, guestMinus, bedPlus, bedMinus, bedsPlus, bedsMinus, bathsPlus, bathsMinus;
    TextView guest, bedrooms, beds, baths, bedsDes;
    /**
     * Each counter starts at one, and its minus handler stops at one. Its plus handler caps it at
     * the matching number parsed from ListSpaceStepOne.datas.
     */
    int guestCount = 1, bedCount = 1, bedsCount = 1, bathsCount = 1;
    ImageView roomNext;
    /**
     * Created at the end of onActivityCreated and reused by showDialog, so showDialog must not run
     * before that point.
     */
    Dialog dialog;
    Spinner durationSpin;
    /**
     * Holds the prompt at index 0, then the hourly and nightly labels. It is filled only when
     * hourly booking is enabled.
     */
    ArrayList<String> durationAry = new ArrayList<>();
    LinearLayout durationLay;
    // "perhour", "pernight" or empty while no booking basis is chosen
    String durationType = "";
    String TAG = "SelectListDetails";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the child views are looked up later in
        // onActivityCreated through getView().
        View view = inflater.inflate(R.layout.select_list_details, container, false);
        Logger.i("Select list detail","Select list detail: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        guest = (TextView)getView().findViewById(R.id.guest);
        guestPlus = (ImageView)getView().findViewById(R.id.guestPlus);
        guestMinus = (ImageView)getView().findViewById(R.id.guestMinus);

        bedrooms = (TextView)getView().findViewById(R.id.bedrooms);
        bedPlus = (ImageView)getView().findViewById(R.id.bedPlus);
        bedMinus = (ImageView)getView().findViewById(R.id.bedMinus);

        beds = (TextView)getView().findViewById(R.id.beds);
        bedsPlus = (ImageView)getView().findViewById(R.id.bedsPlus);
        bedsMinus = (ImageView)getView().findViewById(R.id.bedsMinus);

        baths = (TextView)getView().findViewById(R.id.baths);
        bathsPlus = (ImageView)getView().findViewById(R.id.bathsPlus);
        bathsMinus = (ImageView)getView().findViewById(R.id.bathsMinus);

        bedsDes = (TextView)getView().findViewById(R.id.bedsDes);

        durationSpin = (Spinner)getView().findViewById(R.id.durationSpin);
        durationLay = (LinearLayout)getView().findViewById(R.id.durationLay);

        roomNext = (ImageView)getView().findViewById(R.id.roomNext);

        // With hourly booking enabled, the next arrow stays hidden until the spinner picks an
        // hourly or nightly basis, because the listing cannot be created without a duration type.
        roomNext.setVisibility(View.GONE);

        // Turns the next arrow half around in right-to-left layouts so it still points in the
        // reading direction.
        if (MeetDocApplication.isRTL(getContext()))
            roomNext.setRotation(180);
        else
            roomNext.setRotation(0);

        roomNext.setOnClickListener(this);
        guestPlus.setOnClickListener(this);
        guestMinus.setOnClickListener(this);
        bedPlus.setOnClickListener(this);
        bedMinus.setOnClickListener(this);
        bedsPlus.setOnClickListener(this);
        bedsMinus.setOnClickListener(this);
        bathsPlus.setOnClickListener(this);
        bathsMinus.setOnClickListener(this);

        // Sets the shared title view of the hosting step, not a view inside this fragment.
        ListSpaceStepOne.title.setText(getString(R.string.rooms_beds));

        // Appends the chosen property type name to the hint, so the text reads the hint string, a
        // space, the type name, then an ellipsis.
        bedsDes.setText(getString(R.string.just_little_more)+" "+ListSpaceStepOne.propertyTypeName+"...");

        guest.setText(guestCount + " " + getString(R.string.guest));

        bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));

        beds.setText(bedsCount + " " + getString(R.string.beds));

        baths.setText(bathsCount + " " + getString(R.string.bathrooms));

        // Without hourly booking there is no choice to make, so the basis is fixed to pernight and
        // the arrow shows at once.
        if (Constants.ENABLE_HOURLY_BOOK) {
            durationLay.setVisibility(View.VISIBLE);

            durationAry.add(getString(R.string.choose_booking_basis));
            durationAry.add(getString(R.string.hourly_basis));
            durationAry.add(getString(R.string.nightly_basis));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.dropdown_layout, durationAry);
            adapter.setDropDownViewResource(R.layout.dropdown_layout);

            durationSpin.setAdapter(adapter);

            // The prompt at position 0 matches neither label, so selecting it hides the arrow
            // again and clears the basis.
            durationSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Compares the label text instead of the position. Both sides come from the
                    // same string resources, so the match holds in any locale.
                    if (durationAry.size() > 0) {
                        if (durationAry.get(position).equals(getString(R.string.hourly_basis))) {
                            roomNext.setVisibility(View.VISIBLE);
                            durationType = "perhour";
                        } else if (durationAry.get(position).equals(getString(R.string.nightly_basis))) {
                            roomNext.setVisibility(View.VISIBLE);
                            durationType = "pernight";
                        } else {
                            roomNext.setVisibility(View.GONE);
                            durationType = "";
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            roomNext.setVisibility(View.VISIBLE);
            durationType = "pernight";
        }

        dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before showDialog sets the content view, which
        // is why it is done here once.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Shows the blocking dialog, then queues one POST built from the counters, the basis and the
     * earlier steps' static fields. Both the success and error listeners dismiss the dialog.
     */
    private void createListing() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_CREATE_LISTINGS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiParsing apiParsing = new ApiParsing(getActivity());
                HashMap<String, String> datas = new HashMap<>();
                datas.putAll(apiParsing.getMyListingResponse(response));
                Log.d(TAG, "onResponse: " + response);
                showDialog(false);

                // A reply whose status is false counts as a failure, and its message is shown as a
                // toast. Any other parsed reply is treated as a created listing.
                if ((datas.size() > 0) && (datas.get("status")).equalsIgnoreCase("false")) {
                    MeetDocApplication.normalToast(getActivity(),datas.get("message"));
                    // Account status 2 opens the Stripe host screen, while 1 or 0 fires a profile
                    // request. In each case the current activity is then finished.
                    if (datas.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("2")) {
                        Intent intent = new Intent(getActivity(), StripeHostAccount.class);
                        startActivity(intent);
                    } else if (datas.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("1") ||
                            datas.get(Constants.TAG_ACCOUNT_STATUS).equalsIgnoreCase("0")) {
                        getprofiledata();
                    }
                    getActivity().finish();
                } else {
                    // The activity is finished before ListSpaceStepTwo starts, so going back from
                    // the next step skips this screen.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                    intent.putExtra("status", "add");
                    // The parsed reply travels as a HashMap extra, together with the add marker
                    // that tells the next step it is creating a listing.
                    intent.putExtra(Constants.TAG_DATA, datas);
                    startActivity(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only the dialog is dismissed, so the user stays
                // here and can tap next again.
                Logger.e("Login Error", "Error: " + error.getMessage());
                showDialog(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                map.put("home_type", ListSpaceStepOne.propertyTypeId);
                map.put("room_type", ListSpaceStepOne.roomTypeId);
                map.put("accomodates", String.valueOf(guestCount));
                map.put("bedrooms", String.valueOf(bedCount));
                map.put("beds", String.valueOf(bedsCount));
                map.put("bathrooms", String.valueOf(bathsCount));
                map.put("city", ListSpaceStepOne.city);
                map.put("state", ListSpaceStepOne.state);
                map.put("country_id", ListSpaceStepOne.countryId);
                // The coordinates are sent as the decimal strings that String.valueOf produces
                // from the map-screen fields.
                map.put("latitude", String.valueOf(SelectLocationMap.lat));
                map.put("longitude", String.valueOf(SelectLocationMap.lon));
                map.put("duration_type", durationType);
                Logger.v(TAG, "map=" + map);
                return map;
            }
        };
        showDialog(true);
        // Uses a 20000 ms timeout and zero retries, so each tap on next sends the request once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(request);
    }

    /**
     * Posts the current user id to the profile endpoint without a progress dialog. Errors are only
     * logged.
     */
    private void getprofiledata() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiParsing apiParsing = new ApiParsing(getContext());
                apiParsing.new getProfiledata();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("host_id", "");
                map.put("user_id", GetSet.getUserId());
                Log.d(TAG, "getParams: " + map);
                return map;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(request);
    }

    /**
     * Rebuilds the dialog content on every call, whether it is showing or hiding it. The dialog
     * cannot be cancelled, so it blocks input until a listener dismisses it.
     */
    public void showDialog(boolean status) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        //initialize the dialog with custom view
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.switch_dialog_bg);
        // Sizes the dialog to 80 percent of the display width; for example, a 1080 px wide display
        // gives 1080 * 80 / 100 = 864 px.
        dialog.getWindow().setLayout(display.getWidth() * 80 / 100, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        TextView switchDialogText = (TextView) dialog.findViewById(R.id.switchText);
        switchDialogText.setText(this.getResources().getString(R.string.preparing));

        if (status)
            dialog.show();
        else {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roomNext:
                // Guards against a double tap before validating, so a quick second tap cannot
                // queue a second create request.
                MeetDocApplication.preventMultipleClick(roomNext);
                // Checks the listing type, property type, location and booking basis in that
                // order. Only the first missing one is reported, and the request is sent only when
                // none is empty.
                if (ListSpaceStepOne.roomTypeId.equals("")) {
                    MeetDocApplication.normalToast(getActivity(),
                            getString(R.string.Please_choose_listing_type));
                } else if (ListSpaceStepOne.propertyTypeId.equals("")) {
                    MeetDocApplication.normalToast(getActivity(),
                            getString(R.string.Please_choose_property_type));
                } else if (ListSpaceStepOne.countryId.equals("")) {
                    MeetDocApplication.normalToast(getActivity(),
                            getString(R.string.Please_choose_your_location));
                }else if (durationType.equals("")) {
                    MeetDocApplication.normalToast(getActivity(),
                            getString(R.string.Please_choose_booking_basics));
                }  else {
                    createListing();
                }
                break;

            case R.id.guestPlus:
                // The cap comes from the accommodates entry. For example, if it is "4" and
                // guestCount is 4, the count stays at 4 and the toast says the user can add 4
                // guests. An empty datas map also leads to the toast.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        guestCount < Integer.parseInt(ListSpaceStepOne.datas.get("accommodates"))) {
                    guestCount++;
                    guest.setText(guestCount + " " + getString(R.string.guest));
                } else {
                    MeetDocApplication.normalToast(getContext(),
                            getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("accommodates") + " " + getString(R.string.guests));
                }
                break;

            case R.id.guestMinus:
                // Stops at one, so the lowest value a counter can be sent with is 1.
                if (1 < guestCount) {
                    guestCount--;
                    guest.setText(guestCount + " " + getString(R.string.guest));
                }
                break;

            case R.id.bedPlus:
                // Same cap rule as guests, using the bedrooms entry of ListSpaceStepOne.datas.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        bedCount < Integer.parseInt(ListSpaceStepOne.datas.get("bedrooms"))) {
                    bedCount++;
                    bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
                } else {
                    MeetDocApplication.normalToast(getContext(),
                            getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("bedrooms") + " " + getString(R.string.bedrooms));
                }
                break;

            case R.id.bedMinus:
                if (1 < bedCount) {
                    bedCount--;
                    bedrooms.setText(bedCount + " " + getString(R.string.bedrooms));
                }
                break;

            case R.id.bedsPlus:
                // Same cap rule, using the beds entry; the bed count is kept apart from the
                // bedroom count.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        bedsCount < Integer.parseInt(ListSpaceStepOne.datas.get("beds"))) {
                    bedsCount++;
                    beds.setText(bedsCount + " " + getString(R.string.beds));
                } else {
                    MeetDocApplication.normalToast(getContext(),
                            getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("beds") + " " + getString(R.string.beds));
                }
                break;

            case R.id.bedsMinus:
                if (1 < bedsCount) {
                    bedsCount--;
                    beds.setText(bedsCount + " " + getString(R.string.beds));
                }
                break;

            case R.id.bathsPlus:
                // Same cap rule, using the bathrooms entry; the minus case below keeps the same
                // floor of one.
                if (ListSpaceStepOne.datas.size() > 0 &&
                        bathsCount < Integer.parseInt(ListSpaceStepOne.datas.get("bathrooms"))) {
                    bathsCount++;
                    baths.setText(bathsCount + " " + getString(R.string.bathrooms));
                } else {
                    MeetDocApplication.normalToast(getContext(),
                            getString(R.string.you_can_add) + " " + ListSpaceStepOne.datas.get("bathrooms") + " " + getString(R.string.bathrooms));
                }
                break;

            case R.id.bathsMinus:
                if (1 < bathsCount) {
                    bathsCount--;
                    baths.setText(bathsCount + " " + getString(R.string.bathrooms));
                }
                break;
        }
    }
}
