/*
 * Lets the user build a doctor search filter and keeps it in two static maps: filterParam holds
 * ids, flags and the availability timestamp, and dataParam holds the matching display text.
 * Speciality, location, insurance, illness and language are chosen on other screens started for
 * result, and onActivityResult copies their extras into fields and labels. Gender, video visit and
 * nearby toggle in place, and availability comes from a Caldroid dialog. Apply writes the fields
 * into both maps, sets isFilter and finishes. While isFilter is true, onCreate calls setData to
 * load the maps back, with availability kept as seconds at GMT midnight.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.Utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All clicks land in the single onClick below, which switches on the view id.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {

    TextView titleTxt, specialitytxt, locationTxt, insuranceTxt, availableTxt, illnesstxt, languageTxt, applyTxt, saveLay;
    RelativeLayout specialitylay, locationlay, insurancelay, availabilelay, illnesslay, languagelay, videovisitlay, nearbylay, activatelay, editlay, availabileDatelay;
    RadioGroup radioGroupCheck;
    RadioButton genderradioButton, male, female, allRadio;
    ImageView backImg, videocheck, nearbycheck;
    /**
     * Static, so values written on apply outlive this activity and are read back by setData the
     * next time it is created. Keys: speciality_id, latitude, longitude, insurance_id, illness_id,
     * doctor_language, gender, isNearby, isVideovisit, availability.
     */
    public static HashMap<String, String> filterParam = new HashMap<>();
    /**
     * Display counterparts of filterParam, keyed speciality_name, location, insurance_name,
     * illness_name, doctor_language and availability. Its availability holds the same seconds
     * string, not formatted text.
     */
    public static HashMap<String, String> dataParam = new HashMap<>();
    /**
     * Set only by apply; while it is true, onCreate restores the saved filter through setData.
     */
    public static boolean isFilter = false;
    /**
     * isNearby uses "true"/"false", while isVideo uses "true"/"". gender is "male", "female" or ""
     * for all. The toggles in onClick and the checks in setData compare against exactly these
     * strings.
     */
    String speciality_id = "", gender = "", latitude = "", longitude = "", insurance_id = "", illness_id = "", isNearby = "false", isVideo = "";
    String speciality_name = "", location_name = "", insurance_name = "", illness_name = "", language_name = "";
    /**
     * Selected language names; sent as its JSON text, or as "" when empty.
     */
    JSONArray languageParam = new JSONArray();
    boolean isClickMale = false, isClickFemale = false;
    /**
     * Day boundaries for availability are computed in GMT both when saving and when restoring.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    /*Calendar*/
    CaldroidFragment calendar;
    ImageView closeCalendarBtn;
    ImageView settingIcon;
    /**
     * Last result of convertToServerTime; because it lives in a field, a parse failure returns the
     * value from the previous call.
     */
    String selectedTimestamp;
    /**
     * dateSeleted is the chosen availability day at local midnight; null means no availability
     * filter is applied.
     */
    Date tempFrom = null, tempTo = null, dateSeleted;
    /**
     * Handed to the calendar as disabled days when it is not empty.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    public ArrayList<Date> selectedDates = new ArrayList<>();
    public ArrayList<Date> selectedDatesBefore = new ArrayList<>();
    public ArrayList<Date> selectedDatesBooked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);

        titleTxt = findViewById(R.id.title);
        backImg = findViewById(R.id.back);
        specialitylay = findViewById(R.id.specialitylay);
        locationlay = findViewById(R.id.locationlay);
        insurancelay = findViewById(R.id.insurancelay);
        availabilelay = findViewById(R.id.availabilelay);
        availabileDatelay = findViewById(R.id.availabileDateLayout);
        illnesslay = findViewById(R.id.illnesslay);
        languagelay = findViewById(R.id.langlay);
        videovisitlay = findViewById(R.id.videovisitlay);
        nearbylay = findViewById(R.id.nearbylay);

        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        allRadio = findViewById(R.id.allRadio);

        specialitytxt = findViewById(R.id.speciality);
        locationTxt = findViewById(R.id.locationtxt);
        insuranceTxt = findViewById(R.id.insurance);
        availableTxt = findViewById(R.id.available);
        illnesstxt = findViewById(R.id.illness);
        languageTxt = findViewById(R.id.language);
        videocheck = findViewById(R.id.videocheck);
        nearbycheck = findViewById(R.id.nearbychk);

        applyTxt = findViewById(R.id.apply);

        // A missing name becomes "" so the field always holds a string.
        speciality_id = getIntent().getStringExtra("speciality_id");
        speciality_name = getIntent().getStringExtra("speciality_name");
        if (speciality_name == null)
            speciality_name = "";
        specialitytxt.setText(speciality_name);
        // Mirrors the back arrow for right-to-left layouts.
        if (MeetDocApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
        male.setTypeface(typeface);
        female.setTypeface(typeface);
        allRadio.setTypeface(typeface);
        /*lang list*/
        getApiDatas();

        Log.e("isFilter", "activityfile" + isFilter);
        // This runs after the intent defaults above, so a saved filter replaces the speciality
        // passed in.
        if (isFilter) {
            setData();
        }

        titleTxt.setText(getString(R.string.filter));
        titleTxt.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);

        backImg.setOnClickListener(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        allRadio.setOnClickListener(this);
        specialitylay.setOnClickListener(this);
        locationlay.setOnClickListener(this);
        insurancelay.setOnClickListener(this);
        availabilelay.setOnClickListener(this);
        illnesslay.setOnClickListener(this);
        languagelay.setOnClickListener(this);
        videovisitlay.setOnClickListener(this);
        nearbylay.setOnClickListener(this);
        nearbycheck.setOnClickListener(this);
        videocheck.setOnClickListener(this);
        backImg.setOnClickListener(this);
        applyTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Gender uses three radio buttons managed by hand: each case checks one, clears the
            // other two and sets the matching gender string.
            case R.id.male:
                male.setChecked(true);
                female.setChecked(false);
                allRadio.setChecked(false);
                gender = "male";
                break;

            case R.id.female:
                male.setChecked(false);
                female.setChecked(true);
                allRadio.setChecked(false);
                gender = "female";
                break;

            case R.id.allRadio:
                allRadio.setChecked(true);
                male.setChecked(false);
                female.setChecked(false);
                gender = "";
                break;

            // Request codes 2 to 6 tell onActivityResult which picker is answering. The current
            // ids are passed along in the intent.
            case R.id.specialitylay:
                Intent i = new Intent(this, SpecialityActivity.class);
                i.putExtra("wayType", "filter");
                i.putExtra("speciality_id", speciality_id);
                i.putExtra("illness_id", illness_id);
                startActivityForResult(i, 2);
                break;

            case R.id.locationlay:
                Intent i1 = new Intent(this, ChooseLocation.class);
                i1.putExtra("wayType", "filter");
                startActivityForResult(i1, 3);
                break;

            case R.id.insurancelay:
                Intent i2 = new Intent(this, InsuranceListActivity.class);
                i2.putExtra("insurance_id", insurance_id);
                i2.putExtra("wayType", "filter");
                startActivityForResult(i2, 4);
                break;

            case R.id.availabilelay:
                chooseDates();
                break;

            case R.id.illnesslay:
                Intent i3 = new Intent(this, IllnessList.class);
                i3.putExtra("speciality_id", speciality_id);
                i3.putExtra("illness_id", illness_id);
                i3.putExtra("wayType", "filter");
                startActivityForResult(i3, 5);
                break;

            case R.id.langlay:
                Intent i4 = new Intent(this, LanguageListActivity.class);
                i4.putExtra("wayType", "filter");
                startActivityForResult(i4, 6);
                break;

            case R.id.videovisitlay:
                if (isVideo.equalsIgnoreCase("")) {
                    isVideo = "true";
                    videocheck.setImageResource(R.drawable.primary_checkbox);
                } else {
                    isVideo = "";
                    videocheck.setImageResource(R.drawable.blank_checkbox);
                }

                break;
            case R.id.nearbylay:
                // Nearby needs coordinates, which come only from the location picker (code 3) or a
                // restored filter. Without them a toast asks the user to choose a location first.
                if (!latitude.equalsIgnoreCase("")) {
                    if (isNearby.equalsIgnoreCase("false")) {
                        isNearby = "true";
                        nearbycheck.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        isNearby = "false";
                        nearbycheck.setImageResource(R.drawable.blank_checkbox);
                    }
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.choose_loc), Toast.LENGTH_SHORT).show();
                break;
            case R.id.apply:
                // Every key is written on each apply, even when empty, so setData later finds all
                // keys present in the maps.
                filterParam.put("speciality_id", speciality_id);
                filterParam.put("latitude", latitude);
                filterParam.put("longitude", longitude);
                filterParam.put("insurance_id", insurance_id);
                filterParam.put("illness_id", illness_id);
                // An empty array is stored as ""; otherwise it is stored as JSON text such as
                // ["A","B"], which setData parses back into languageParam.
                filterParam.put("doctor_language", languageParam.length() == 0 ? "" : languageParam.toString());
                filterParam.put("gender", gender);
                filterParam.put("isNearby", isNearby);
                filterParam.put("isVideovisit", isVideo);
                // Both maps store the seconds string from convertToServerTime, and setData
                // rebuilds the visible label from it.
                if (dateSeleted != null)
                    filterParam.put("availability", convertToServerTime(dateSeleted));
                else
                    filterParam.put("availability", "");

                dataParam.put("speciality_name", speciality_name);
                dataParam.put("location", location_name);
                dataParam.put("insurance_name", insurance_name);
                dataParam.put("illness_name", illness_name);
                dataParam.put("doctor_language", language_name);
                if (dateSeleted != null)
                    dataParam.put("availability", convertToServerTime(dateSeleted));
                else
                    dataParam.put("availability", "");

                // Marks the maps as holding a filter before closing, so the next creation of this
                // screen restores from them.
                isFilter = true;
                finish();
                Log.e("FilterParam", "-" + filterParam.toString());
                break;
        }
    }

    /**
     * Restores fields and views from the static maps; it is only called while isFilter is true,
     * which means apply has already filled every key.
     */
    public void setData() {
        speciality_id = filterParam.get("speciality_id");
        latitude = filterParam.get("latitude");
        longitude = filterParam.get("longitude");
        insurance_id = filterParam.get("insurance_id");
        illness_id = filterParam.get("illness_id");
        String language = filterParam.get("doctor_language");
        String gender1 = filterParam.get("gender");
        String near = filterParam.get("isNearby");
        String video = filterParam.get("isVideovisit");

        speciality_name = dataParam.get("speciality_name");
        location_name = dataParam.get("location");
        insurance_name = dataParam.get("insurance_name");
        illness_name = dataParam.get("illness_name");
        String language1 = dataParam.get("doctor_language");
        // Round trip of the stored seconds: the GMT year, month and day are read back and rebuilt
        // at local midnight, so dateSeleted names the same calendar day the user picked whatever
        // the device offset. For example, 86400 is GMT midnight one day after the epoch and
        // becomes local midnight of that same day.
        if (dataParam.get("availability") != null && !dataParam.get("availability").equalsIgnoreCase("")) {
            String convertedDate = getDate(Long.parseLong(dataParam.get("availability")));
            availableTxt.setText(convertedDate);
            Calendar gmtCal = Calendar.getInstance(gmtTime);
            gmtCal.setTimeInMillis(Long.parseLong(dataParam.get("availability")) * 1000);
            Calendar localCal = Calendar.getInstance();
            // clear() drops the current time of day, so only year, month and day remain in the
            // result.
            localCal.clear();
            localCal.set(gmtCal.get(Calendar.YEAR), gmtCal.get(Calendar.MONTH), gmtCal.get(Calendar.DAY_OF_MONTH));
            dateSeleted = localCal.getTime();
        }


        // Empty names leave the layout's default label text in place.
        if (!speciality_name.equalsIgnoreCase(""))
            specialitytxt.setText(speciality_name);
        if (!location_name.equalsIgnoreCase(""))
            locationTxt.setText(location_name);
        if (!insurance_name.equalsIgnoreCase(""))
            insuranceTxt.setText(insurance_name);
        if (!illness_name.equalsIgnoreCase(""))
            illnesstxt.setText(illness_name);
        if (!language1.equalsIgnoreCase(""))
            languageTxt.setText(language1);

        // Any value other than "male", "female" or "" leaves the radios and gender unchanged.
        if (gender1.equalsIgnoreCase("male")) {
            male.setChecked(true);
            female.setChecked(false);
            allRadio.setChecked(false);
            gender = "male";
        } else if (gender1.equalsIgnoreCase("female")) {
            female.setChecked(true);
            male.setChecked(false);
            allRadio.setChecked(false);
            gender = "female";
        } else if (gender1.equalsIgnoreCase("")) {
            female.setChecked(false);
            male.setChecked(false);
            allRadio.setChecked(true);
            gender = "";
        }

        // isNearby and isVideo are set here only when true; otherwise they keep their defaults of
        // "false" and "".
        if (near.equalsIgnoreCase("true")) {
            isNearby = "true";
            nearbycheck.setImageResource(R.drawable.primary_checkbox);
        } else {
            nearbycheck.setImageResource(R.drawable.blank_checkbox);
        }

        if (video.equalsIgnoreCase("true")) {
            isVideo = "true";
            videocheck.setImageResource(R.drawable.primary_checkbox);
        } else {
            videocheck.setImageResource(R.drawable.blank_checkbox);
        }

        // A saved empty language string is not valid JSON, so parsing throws and languageParam
        // stays the empty array.
        try {
            languageParam = new JSONArray(language);
        } catch (Exception e) {
        }
    }


    /**
     * Each branch acts only on RESULT_OK, so a cancelled picker leaves the earlier choice
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("getFilter from", "-" + requestCode + " data " + data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            speciality_id = data.getStringExtra("id");
            speciality_name = data.getStringExtra("name");
            specialitytxt.setText(speciality_name);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            Log.e("getlocation", data.getStringExtra("name") + " lat " + data.getStringExtra("lat"));
            location_name = data.getStringExtra("name");
            latitude = data.getStringExtra("lat");
            longitude = data.getStringExtra("lon");
            locationTxt.setText(location_name);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            insurance_id = data.getStringExtra("id");
            insurance_name = data.getStringExtra("name");
            String sub_id = data.getStringExtra("sub_id");
            insuranceTxt.setText(insurance_name);

        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            illness_id = data.getStringExtra("id");
            illness_name = data.getStringExtra("name");
            illnesstxt.setText(illness_name);

        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            // Builds the label from the picker's static list; for example, A, B and C give "A, B,
            // C", with no separator after the last item.
            String lang_name = "";
            for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {
                if (i == LanguageListActivity.languagearray.size() - 1)
                    lang_name += LanguageListActivity.languagearray.get(i);
                else
                    lang_name += LanguageListActivity.languagearray.get(i) + ", ";
            }
            // languageParam is rebuilt from the same list, replacing any earlier selection rather
            // than adding to it.
            languageParam = new JSONArray(LanguageListActivity.languagearray);
            language_name = lang_name;
            languageTxt.setText(lang_name);

        }
    }


    /**
     * Posts to the admin listing and refills DoctorSignUpActivity.languagedetails with one id/name
     * map per returned language.
     */
    private void getApiDatas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_ADMIN_LISTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The list is cleared before parsing, so a status other than "true" or a parse
                // error leaves it empty rather than stale.
                DoctorSignUpActivity.languagedetails.clear();
                ApiParsing apiParsing = new ApiParsing(FilterActivity.this);
                apiParsing.new getAdminListing();

                try {
                    JSONObject object = new JSONObject(response);
                    String status = "";
                    if (object.has("status")) {
                        status = object.getString("status");
                    }
                    if (status.equalsIgnoreCase("true")) {
                        JSONArray languagearray = object.getJSONArray("languages");
                        for (int i = 0; i < languagearray.length(); i++) {
                            String id = languagearray.getJSONObject(i).getString("id");
                            String name = languagearray.getJSONObject(i).getString("name");
                            HashMap<String, String> countryMap = new HashMap<>();
                            countryMap.put("id", id);
                            countryMap.put("name", name);
                            DoctorSignUpActivity.languagedetails.add(countryMap);
                        }
                    }

                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.e("Login Error", "Error" + ": " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No form fields are sent; the POST body is empty.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // A 20-second timeout with zero retries means one attempt only; a failure is only logged.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(this.getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a Caldroid dialog for picking a single availability day between today and one year
     * ahead.
     */
    private void chooseDates() {
        Calendar now = Calendar.getInstance();
        now.setTimeZone(gmtTime);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 month number that this factory
        // takes.
        calendar = CaldroidFragment.newInstance("Select a date", (now.get(Calendar.MONTH) + 1), now.get(Calendar.YEAR));
        calendar.setwayType("activate");
        tempFrom = null;
        tempTo = null;
        HashMap<Date, Drawable> disabledDates = new HashMap<>();
        final ArrayList<Date> disabledDatesList = new ArrayList<>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }

        // getTime() copies the instant into a Date before add() moves the same Calendar a year
        // ahead, so the minimum stays today. Reordering these calls would move the minimum as
        // well.
        Calendar today = Calendar.getInstance();
        calendar.setMinDate(today.getTime());

        today.add(Calendar.YEAR, 1);
        calendar.setMaxDate(today.getTime());

        // On reopening, the dialog highlights the day chosen earlier or restored by setData.
        if (dateSeleted != null) {
            calendar.setSelectedDate(dateSeleted);
            calendar.setBackgroundDrawableForDate(this.getDrawable(R.drawable.button_bg),
                    dateSeleted);

        }
        calendar.refreshView();
        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                calendar.setEnableSwipe(false);
                // titleTxt is reassigned here to the dialog's title view, so once the calendar has
                // opened the field no longer points at the screen's own title.
                titleTxt = calendar.getTitle();
                titleTxt.setText("Availability Dates");
                settingIcon = calendar.getSetting();
                settingIcon.setVisibility(View.GONE);
                closeCalendarBtn = calendar.getCloseButton();
                closeCalendarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendar.dismiss();
                    }
                });
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
            }

            @Override
            public void onSelectDate(Date date, View view) {
                // Clearing first keeps at most one day highlighted.
                calendar.clearSelectedDates();
                calendar.setSelectedDate(date);
                calendar.setBackgroundDrawableForDate(getApplicationContext().getDrawable(R.drawable.button_bg),
                        date);
                calendar.refreshView();
                dateSeleted = date;
                Log.e("vsss", "-" + date);
                calendar.dismiss();
                // This label uses "MMM d, yyyy" in local time, while a restored label comes from
                // getDate as "MM-dd-yyyy" in GMT; both name the same day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy");
                String sdate = simpleDateFormat.format(date);
                availableTxt.setText(sdate);
            }

        });
        calendar.show(getSupportFragmentManager(), "");
    }

    /**
     * Turns the local calendar day of a Date into seconds at GMT midnight of that day. The day is
     * formatted as dd-MM-yyyy in the default zone and parsed back as GMT, which drops both time
     * and offset, so any moment of one local day gives the same whole multiple of 86400.
     */
    public String convertToServerTime(Date tempFrom) {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            String str = simpleDateFormat.format(tempFrom);
            cal.setTime(fmt.parse(str));
            // local calendar day as a GMT-midnight timestamp in seconds
            long timestamp = (fmt.parse(fmt.format(cal.getTime())).getTime()) / 1000;
            selectedTimestamp = timestamp + "";
            Log.e("timest", "- " + timestamp);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, the previous selectedTimestamp is returned, or the text "null" if none
        // was set yet.
        return String.valueOf(selectedTimestamp);
    }

    /**
     * Converts seconds to a date and formats it in GMT, so the shown day matches the stored
     * GMT-midnight day.
     */
    private String getDate(long time) {
        try {
            Calendar cal = Calendar.getInstance();
            // Stored values are seconds, so they are scaled to milliseconds; for example, 86400
            // becomes 86400000.
            cal.setTimeInMillis(time * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            sdf.setTimeZone(gmtTime);
            String date = sdf.format(cal.getTime());
            return date;
        } catch (Exception e) {
            // Any failure yields "", so the label is simply left blank.
            return "";
        }
    }
}
