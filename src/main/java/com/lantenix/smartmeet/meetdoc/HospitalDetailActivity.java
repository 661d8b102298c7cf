/*
 * Shows one hospital, fetched by a single hospitaldetails request made in onCreate with the
 * caller's hospital id and the signed-in user id. The response fields are copied into
 * hospitalDetails and its doctors into doctorAry. DoctorAdapter holds that same list object, and
 * setData fills the views, hiding any row whose value is empty. The phone, e-mail and directions
 * rows read hospitalDetails when tapped to build dial, mail and map intents, which start only if
 * some app can handle them. Until the answer arrives, the title shows the hospital_name extra; a
 * failed request shows nullText instead.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A hospital's page, opened from DoctorDetailsActivity with the extras "hospital_id" and
 * "hospital_name": picture, address, contact, description, directions and the doctors who work
 * there (a tap opens DoctorDetailsActivity).
 */
public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "HospitalDetailActivity";
    ImageView backImg, hospitalImage;
    TextView titleTxt, nameTxt, addressTxt, phoneTxt, emailTxt, directionTxt, aboutTitle, descTxt, doctorsTitle, nullText;
    NestedScrollView scrollView;
    RecyclerView doctorList;
    AVLoadingIndicatorView loading;
    DoctorAdapter doctorAdapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place; assigning a
     * new list here would leave the adapter showing the old one.
     */
    ArrayList<HashMap<String, String>> doctorAry = new ArrayList<>();
    /**
     * Stays empty until a successful response. Until then the phone and e-mail taps find no value
     * and do nothing.
     */
    HashMap<String, String> hospitalDetails = new HashMap<>();
    String hospitalId = "", hospitalName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_detail);

        backImg = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        scrollView = findViewById(R.id.scrollView);
        hospitalImage = findViewById(R.id.hospitalImage);
        nameTxt = findViewById(R.id.hospitalName);
        addressTxt = findViewById(R.id.hospitalAddress);
        phoneTxt = findViewById(R.id.hospitalPhone);
        emailTxt = findViewById(R.id.hospitalEmail);
        directionTxt = findViewById(R.id.directions);
        aboutTitle = findViewById(R.id.aboutTitle);
        descTxt = findViewById(R.id.hospitalDescription);
        doctorsTitle = findViewById(R.id.doctorsTitle);
        doctorList = findViewById(R.id.doctorList);
        nullText = findViewById(R.id.nullText);
        loading = findViewById(R.id.loading);

        if (MeetDocApplication.isRTL(HospitalDetailActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        // Missing extras leave the ids as empty strings, and an empty hospitalId is still posted
        // as is.
        if (getIntent().getStringExtra("hospital_id") != null) {
            hospitalId = getIntent().getStringExtra("hospital_id");
        }
        if (getIntent().getStringExtra("hospital_name") != null) {
            hospitalName = getIntent().getStringExtra("hospital_name");
        }
        // Gives the screen a title from the caller right away; setData may replace it with the
        // server's name.
        if (!hospitalName.equals("")) {
            titleTxt.setText(hospitalName);
            nameTxt.setText(hospitalName);
        }

        doctorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        doctorAdapter = new DoctorAdapter(this, doctorAry);
        doctorList.setAdapter(doctorAdapter);

        backImg.setOnClickListener(this);
        phoneTxt.setOnClickListener(this);
        emailTxt.setOnClickListener(this);
        directionTxt.setOnClickListener(this);

        // The spinner is hidden by whichever listener answers first, since exactly one of them
        // runs per request.
        loading.setVisibility(View.VISIBLE);
        getHospitalDetails();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.hospitalPhone) {
            String phone = hospitalDetails.get(Constants.TAG_PHONE);
            if (phone != null && !phone.equals("")) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                startIfResolved(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        } else if (id == R.id.hospitalEmail) {
            String email = hospitalDetails.get(Constants.TAG_EMAIL);
            if (email != null && !email.equals("")) {
                startIfResolved(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
            }
        } else if (id == R.id.directions) {
            // Builds a geo URI from the stored coordinates with the address as a search term. For
            // example, latitude 12.9, longitude 80.2 and address "1 Main St" give
            // "geo:12.9,80.2?q=1%20Main%20St", because Uri.encode turns the spaces into %20.
            String uri = "geo:" + hospitalDetails.get(Constants.TAG_LATITUDE) + "," + hospitalDetails.get(Constants.TAG_LONGITUDE)
                    + "?q=" + Uri.encode(hospitalDetails.get(Constants.TAG_ADDRESS));
            startIfResolved(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    private void startIfResolved(Intent intent) {
        // resolveActivity returns null when no installed app handles the intent; startActivity
        // would then throw ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            MeetDocApplication.normalToast(HospitalDetailActivity.this, getString(R.string.something_went_wrong));
        }
    }

    private void getHospitalDetails() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_HOSPITALDETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.setVisibility(View.GONE);
                        Logger.v(TAG, "hospitaldetails=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = jsonObject.getJSONObject(Constants.TAG_RESULT);
                                // Each of the nine listed keys gets an entry from the result, so
                                // setData and the click handlers read all of them from one map.
                                String[] keys = {Constants.TAG_HOSPITAL_ID, Constants.TAG_HOSPITAL_NAME, "hospital_image",
                                        Constants.TAG_ADDRESS, Constants.TAG_PHONE, Constants.TAG_EMAIL,
                                        Constants.TAG_DESCRIPTION, Constants.TAG_LATITUDE, Constants.TAG_LONGITUDE};
                                for (String key : keys) {
                                    hospitalDetails.put(key, DefensiveClass.optString(result, key));
                                }
                                doctorAry.clear();
                                // A result without a doctors array is treated as an empty list,
                                // which later hides the doctors heading.
                                JSONArray doctors = result.has(Constants.TAG_DOCTORS) ? result.getJSONArray(Constants.TAG_DOCTORS) : new JSONArray();
                                for (int i = 0; i < doctors.length(); i++) {
                                    JSONObject doctor = doctors.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(Constants.TAG_DOCTOR_ID, DefensiveClass.optString(doctor, Constants.TAG_DOCTOR_ID));
                                    map.put(Constants.TAG_DOCTOR_NAME, DefensiveClass.optString(doctor, Constants.TAG_DOCTOR_NAME));
                                    map.put(Constants.TAG_DOCTOR_IMAGE, DefensiveClass.optString(doctor, Constants.TAG_DOCTOR_IMAGE));
                                    map.put(Constants.TAG_SPECIALITY_NAME, DefensiveClass.optString(doctor, Constants.TAG_SPECIALITY_NAME));
                                    map.put(Constants.TAG_AVERAGE_RATING, DefensiveClass.optString(doctor, Constants.TAG_AVERAGE_RATING));
                                    doctorAry.add(map);
                                }
                                // setData runs only after both the details map and the doctor list
                                // are filled.
                                setData();
                            } else if (status.equalsIgnoreCase("error")) {
                                // For status "error", disabledDialog is shown only when
                                // MeetDocConstant.dialog is absent or not showing, so repeated
                                // answers do not stack dialogs.
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(HospitalDetailActivity.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                // Any other status shows the empty-state text together with the
                                // server's message in an alert.
                                nullText.setVisibility(View.VISIBLE);
                                MeetDocApplication.showDialog(HospitalDetailActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the response cannot be parsed, only the empty-state text is
                            // shown, with no dialog.
                            nullText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                // On a network or server failure there is no retry or dialog; the screen just
                // shows nullText.
                nullText.setVisibility(View.VISIBLE);
                Logger.e(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A signed-out user is sent as an empty user id instead of null.
                params.put(Constants.TAG_USERID, GetSet.getUserId() == null ? "" : GetSet.getUserId());
                params.put(Constants.TAG_HOSPITAL_ID, hospitalId);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // One attempt with a 20 s timeout and no retries before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    private void setData() {
        // The content is made visible and the empty-state text is hidden, undoing any earlier
        // failure state.
        scrollView.setVisibility(View.VISIBLE);
        nullText.setVisibility(View.GONE);
        String name = hospitalDetails.get(Constants.TAG_HOSPITAL_NAME);
        // The server's name replaces the title taken from the extra, but only when it is not
        // empty.
        if (!name.equals("")) {
            titleTxt.setText(name);
            nameTxt.setText(name);
        }
        setOrHide(addressTxt, hospitalDetails.get(Constants.TAG_ADDRESS));
        setOrHide(phoneTxt, hospitalDetails.get(Constants.TAG_PHONE));
        setOrHide(emailTxt, hospitalDetails.get(Constants.TAG_EMAIL));
        setOrHide(descTxt, hospitalDetails.get(Constants.TAG_DESCRIPTION));
        // The "About" heading takes the description's visibility, so it is hidden whenever the
        // description is empty.
        aboutTitle.setVisibility(descTxt.getVisibility());
        // Directions are offered only when both latitude and longitude are non-empty.
        boolean hasLocation = !hospitalDetails.get(Constants.TAG_LATITUDE).equals("") && !hospitalDetails.get(Constants.TAG_LONGITUDE).equals("");
        directionTxt.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        String image = hospitalDetails.get("hospital_image");
        // With no image URL, hospitalImage keeps whatever the layout gives it; Picasso's
        // placeholder and error image apply only while loading.
        if (!image.equals("")) {
            Picasso.get().load(image).placeholder(R.drawable.home_icon).error(R.drawable.home_icon)
                    .centerCrop().fit().into(hospitalImage);
        }
        // The doctors heading hides when the list is empty, and notifyDataSetChanged redraws the
        // shared list after it was refilled in place.
        doctorsTitle.setVisibility(doctorAry.isEmpty() ? View.GONE : View.VISIBLE);
        doctorAdapter.notifyDataSetChanged();
    }

    private void setOrHide(TextView textView, String value) {
        // Null and empty values both hide the view, so a missing field leaves no blank row.
        if (value == null || value.equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.MyViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> Items;

        public DoctorAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.Items = items;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hospital_doctor, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> doctor = Items.get(position);
            // The prefix is joined with no space between it and the name.
            holder.name.setText("Dr." + doctor.get(Constants.TAG_DOCTOR_NAME));
            holder.speciality.setText(doctor.get(Constants.TAG_SPECIALITY_NAME));
            // An empty or non-numeric average_rating gives 0 stars. For example, "4.5" shows four
            // and a half stars, while "" throws NumberFormatException and falls back to 0.
            float rating = 0;
            try {
                rating = Float.parseFloat(doctor.get(Constants.TAG_AVERAGE_RATING));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            holder.rating.setRating(rating);
            // An empty image URL uses the placeholder directly, because Picasso would reject an
            // empty path.
            if (doctor.get(Constants.TAG_DOCTOR_IMAGE).equals("")) {
                holder.image.setImageResource(R.drawable.doctorplaceholder);
            } else {
                Picasso.get().load(doctor.get(Constants.TAG_DOCTOR_IMAGE)).placeholder(R.drawable.doctorplaceholder)
                        .error(R.drawable.doctorplaceholder).centerCrop().fit().into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout doctorLay;
            RoundedImageView image;
            TextView name, speciality;
            RatingBar rating;

            public MyViewHolder(View itemView) {
                super(itemView);
                doctorLay = itemView.findViewById(R.id.doctorLay);
                image = itemView.findViewById(R.id.doctorImage);
                name = itemView.findViewById(R.id.doctorName);
                speciality = itemView.findViewById(R.id.doctorSpeciality);
                rating = itemView.findViewById(R.id.doctorRating);
                doctorLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the list is being rebound, so a tap
                // in that moment is ignored rather than indexing Items with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(HospitalDetailActivity.this, DoctorDetailsActivity.class);
                // Passes the doctor's id and plain name, without the "Dr." prefix, to the doctor
                // page.
                intent.putExtra("doctor_id", Items.get(position).get(Constants.TAG_DOCTOR_ID));
                intent.putExtra("name", Items.get(position).get(Constants.TAG_DOCTOR_NAME));
                startActivity(intent);
            }
        }
    }
}
