/*
 * Drives booking through fields that every step shares. onCreate reads the extras and fills the
 * header (setDoctorData) and the day strip (buildDays). It then selects the first day that is not
 * an off day. selectDay clears the slot state and calls getSlotList, whose answer fills slotAry
 * and, through readPrices, slotDetails. The two inner adapters read dayList, selectedDay, slotAry
 * and selectedSlot directly, and their clicks call selectDay or set selectedSlot. proceedToPayment
 * checks day, slot and reasons, then packs them into one map for StripeActivityTemp. The static
 * illnessArray is shared with IllnessList and is shown again on every onResume.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Books a doctor: the patient picks a day (the doctor's off days cannot be picked), one free slot
 * of that day (from the getslot endpoint, for the visit type) and the reasons (IllnessList in
 * "book" mode fills illnessArray), then StripeActivityTemp takes the card and sends the booking.
 * Opened from DoctorDetailsActivity with "wayType" ("directvisit" or "videovisit"),
 * "specialityparam" (JSON array text of the doctor's speciality ids) and "data" (the doctor's
 * details map).
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The reasons chosen for this booking, rows with "id" and "name". IllnessList reads it to
     * pre-select rows and replaces its content on apply.
     */
    public static ArrayList<HashMap<String, String>> illnessArray = new ArrayList<>();

    /**
     * Number of days offered, counted from today, so index 0 of dayList is always today.
     */
    private static final int DAYS_SHOWN = 30;
    String TAG = "AppointmentActivity";
    ImageView backImg;
    RoundedImageView doctorImage;
    TextView titleTxt, doctorName, doctorSpeciality, visitType, slotTitle, noSlots, reasonTxt, feeTxt, proceedTxt;
    RecyclerView dateList, slotList;
    AVLoadingIndicatorView slotLoading;
    DateAdapter dateAdapter;
    SlotAdapter slotAdapter;

    /**
     * An empty or unknown wayType takes the clinic branch in setDoctorData and is still sent as
     * "type" to getslot.
     */
    String wayType = "", specialityParam = "";
    HashMap<String, String> doctorDetails = new HashMap<>();
    /**
     * Index 0 is today; isSlotAvailable relies on this to hide slots that have already started.
     */
    ArrayList<Calendar> dayList = new ArrayList<>();
    /**
     * Holds epoch seconds as decimal text so it can be compared directly with getServerDate's
     * output.
     */
    HashSet<String> offDates = new HashSet<>();
    ArrayList<HashMap<String, String>> slotAry = new ArrayList<>();
    /**
     * Prices, currency and payment key answered by getslot for the selected day.
     */
    HashMap<String, String> slotDetails = new HashMap<>();
    /**
     * -1 means nothing is chosen; selectedSlot indexes slotAry and is reset on every day change.
     */
    int selectedDay = -1, selectedSlot = -1;
    /**
     * Day of the request in flight; a late answer for another day is dropped.
     */
    String requestedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        backImg = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        doctorImage = findViewById(R.id.doctorImage);
        doctorName = findViewById(R.id.doctorName);
        doctorSpeciality = findViewById(R.id.doctorSpeciality);
        visitType = findViewById(R.id.visitType);
        dateList = findViewById(R.id.dateList);
        slotTitle = findViewById(R.id.slotTitle);
        slotList = findViewById(R.id.slotList);
        noSlots = findViewById(R.id.noSlots);
        slotLoading = findViewById(R.id.slotLoading);
        reasonTxt = findViewById(R.id.reason);
        feeTxt = findViewById(R.id.fee);
        proceedTxt = findViewById(R.id.proceed);

        if (MeetDocApplication.isRTL(AppointmentActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        // Each extra keeps its default when absent.
        if (getIntent().getStringExtra("wayType") != null) {
            wayType = getIntent().getStringExtra("wayType");
        }
        if (getIntent().getStringExtra("specialityparam") != null) {
            specialityParam = getIntent().getStringExtra("specialityparam");
        }
        if (getIntent().getSerializableExtra(Constants.TAG_DATA) != null) {
            // An unchecked cast; the map is read only through value(), which turns missing keys
            // into "".
            doctorDetails = (HashMap<String, String>) getIntent().getSerializableExtra(Constants.TAG_DATA);
        }
        // A new booking starts without reasons.
        illnessArray.clear();

        // Both must run before the adapters below: DateAdapter counts dayList, and the selection
        // loop uses offDates.
        setDoctorData();
        buildDays();

        // The adapters are created before the selection loop because selectDay calls
        // notifyDataSetChanged on both.
        dateList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        dateAdapter = new DateAdapter(this);
        dateList.setAdapter(dateAdapter);

        // Slots are laid out in a grid of three columns.
        slotList.setLayoutManager(new GridLayoutManager(this, 3));
        slotAdapter = new SlotAdapter(this);
        slotList.setAdapter(slotAdapter);

        backImg.setOnClickListener(this);
        reasonTxt.setOnClickListener(this);
        proceedTxt.setOnClickListener(this);

        // The first day that is not an off day is selected at once.
        for (int i = 0; i < dayList.size(); i++) {
            if (!isOffDay(i)) {
                selectDay(i);
                break;
            }
        }
        // If all 30 days are off days, no day is selected, no request is sent, and only the
        // no-slots text shows.
        if (selectedDay == -1) {
            noSlots.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IllnessList writes the chosen reasons into illnessArray before it finishes.
        showReasons();
    }

    private void setDoctorData() {
        // A missing name leaves just "Dr.".
        doctorName.setText("Dr." + value(doctorDetails, "doctor_name"));
        String speciality = "";
        try {
            // speciality is a JSON array of objects; non-empty names are joined with ", ", e.g.
            // [{"name":"ENT"},{"name":""},{"name":"Skin"}] gives "ENT, Skin". A missing key gives
            // "", which the JSONArray constructor rejects, so the line is hidden.
            JSONArray specialityArray = new JSONArray(value(doctorDetails, "speciality"));
            for (int i = 0; i < specialityArray.length(); i++) {
                String name = DefensiveClass.optString(specialityArray.optJSONObject(i), "name");
                if (!name.equals("")) {
                    speciality = speciality.equals("") ? name : speciality + ", " + name;
                }
            }
        } catch (JSONException e) {
            speciality = "";
        }
        doctorSpeciality.setText(speciality);
        doctorSpeciality.setVisibility(speciality.equals("") ? View.GONE : View.VISIBLE);
        // Only "videovisit" (any case) is treated as a video visit; every other value is a clinic
        // visit.
        if (wayType.equalsIgnoreCase("videovisit")) {
            titleTxt.setText("Video visit");
            visitType.setText("Video visit");
        } else {
            titleTxt.setText("Book appointment");
            // The hospital name is added after a middle dot only when it is not empty.
            visitType.setText("Visit at the clinic" + (value(doctorDetails, "hospital_name").equals("") ? "" : " · " + value(doctorDetails, "hospital_name")));
        }
        String image = value(doctorDetails, "doctor_image");
        if (image.equals("")) {
            doctorImage.setImageResource(R.drawable.doctorplaceholder);
        } else {
            Picasso.get().load(image).placeholder(R.drawable.doctorplaceholder).error(R.drawable.doctorplaceholder)
                    .centerCrop().fit().into(doctorImage);
        }
        // This is the fee from the doctor's details; readPrices overwrites it once getslot
        // answers.
        feeTxt.setText(value(doctorDetails, "currency_symbol") + value(doctorDetails, "consult_fees"));
    }

    /**
     * Today and the next DAYS_SHOWN - 1 days; off days come from the doctor's "offdate" (JSON array
     * of GMT-midnight epoch seconds).
     */
    private void buildDays() {
        dayList.clear();
        // The current time of day stays in every clone, which is harmless because getServerDate
        // keeps only the date.
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < DAYS_SHOWN; i++) {
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DATE, i);
            dayList.add(day);
        }
        offDates.clear();
        try {
            if (!value(doctorDetails, "offdate").equals("")) {
                JSONArray offArray = new JSONArray(value(doctorDetails, "offdate"));
                for (int i = 0; i < offArray.length(); i++) {
                    // optLong turns an entry that is not a number into 0, and String.valueOf gives
                    // the same text form that getServerDate returns.
                    offDates.add(String.valueOf(offArray.optLong(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isOffDay(int position) {
        return offDates.contains(getServerDate(dayList.get(position)));
    }

    /**
     * The day as Unix seconds at GMT midnight, as the server stores days: formatting the local
     * date and parsing it back in GMT drops the time of day.
     */
    public String getServerDate(Calendar day) {
        try {
            SimpleDateFormat local = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            SimpleDateFormat gmt = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The local date is parsed as midnight GMT, so a local day at 23:30 or at 00:10 maps
            // to the same value, always a multiple of 86400.
            Date date = gmt.parse(local.format(day.getTime()));
            return String.valueOf(date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On failure "" is returned; it matches no off day and is sent to getslot as the date.
        return "";
    }

    /**
     * The local moment of the slot start on the selected day, in Unix seconds.
     */
    private String getAppointmentTimestamp(Calendar day, String time) {
        try {
            // Expects "HH:mm" text, e.g. "14:30" gives 14:30 on that day in the device zone; extra
            // parts after the minutes are ignored; text without a colon throws, is caught, and
            // gives "".
            String[] parts = time.split(":");
            // The clone keeps the dayList entry unchanged.
            Calendar calendar = (Calendar) day.clone();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return String.valueOf(calendar.getTimeInMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The device's UTC offset, e.g. "+05:30".
     */
    public String getTimezoneStr() {
        TimeZone mTimeZone = TimeZone.getDefault();
        // The offset is taken for the current moment, so daylight saving time is included.
        int mGMTOffset = mTimeZone.getOffset(GregorianCalendar.getInstance(mTimeZone).getTimeInMillis());
        // For 19800000 ms this gives 5 hours and 330 % 60 = 30 minutes, so "+05:30"; for -12600000
        // it gives abs(-3) and abs(-210 % 60), so "-03:30".
        String timeZone = String.format(Locale.ENGLISH, "%02d:%02d", Math.abs(mGMTOffset / (60 * 60 * 1000)), Math.abs((mGMTOffset / (60 * 1000)) % 60));
        return ((mGMTOffset >= 0) ? "+" : "-") + timeZone;
    }

    private void selectDay(int position) {
        // Slots and prices are cleared before the request, so a slot from the previous day cannot
        // stay selected or be paid at the previous day's price.
        selectedDay = position;
        selectedSlot = -1;
        slotAry.clear();
        slotDetails.clear();
        slotAdapter.notifyDataSetChanged();
        // Redrawing the date strip moves the highlight to the new day.
        dateAdapter.notifyDataSetChanged();
        noSlots.setVisibility(View.GONE);
        slotLoading.setVisibility(View.VISIBLE);
        getSlotList(getServerDate(dayList.get(position)));
    }

    private void showReasons() {
        String reasons = "";
        for (HashMap<String, String> illness : illnessArray) {
            // Names are joined with ", ", e.g. Fever and Cough give "Fever, Cough"; an empty list
            // leaves the field blank.
            reasons = reasons.equals("") ? illness.get("name") : reasons + ", " + illness.get("name");
        }
        reasonTxt.setText(reasons);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.reason) {
            MeetDocApplication.preventMultipleClick(reasonTxt);
            Intent intent = new Intent(AppointmentActivity.this, IllnessList.class);
            // "book" mode makes IllnessList write its choice into illnessArray, which onResume
            // then shows.
            intent.putExtra("wayType", "book");
            intent.putExtra("speciality_id", specialityParam);
            intent.putExtra("illness_id", "");
            startActivity(intent);
        } else if (id == R.id.proceed) {
            MeetDocApplication.preventMultipleClick(proceedTxt);
            proceedToPayment();
        }
    }

    private void proceedToPayment() {
        if (selectedDay == -1) {
            MeetDocApplication.normalToast(this, getString(R.string.selectDate));
            return;
        }
        // The upper bound also rejects an index left over from a slot list that has since become
        // shorter.
        if (selectedSlot == -1 || selectedSlot >= slotAry.size()) {
            MeetDocApplication.normalToast(this, "Please choose a time slot");
            return;
        }
        if (illnessArray.isEmpty()) {
            MeetDocApplication.normalToast(this, "Please choose the reason for your visit");
            return;
        }
        Calendar day = dayList.get(selectedDay);
        // The raw start time is sent as "time" and is also turned into the local "appdate" below.
        String time = slotAry.get(selectedSlot).get(Constants.TAG_STARTTIME);
        ArrayList<String> illnessIds = new ArrayList<>();
        for (HashMap<String, String> illness : illnessArray) {
            illnessIds.add(illness.get("id"));
        }

        HashMap<String, String> paymentData = new HashMap<>();
        paymentData.put("doctor_id", value(doctorDetails, "doctor_id"));
        paymentData.put(Constants.TAG_STRIPE_PUBLISHKEY, value(slotDetails, Constants.TAG_STRIPE_PUBLISHKEY));
        paymentData.put("timezone", getTimezoneStr());
        // The ids are sent as JSON array text, e.g. ids 3 and 7 give ["3","7"].
        paymentData.put("illness_id", new JSONArray(illnessIds).toString());
        // "date" is GMT midnight of the day, while "appdate" is the local start moment of the
        // slot.
        paymentData.put("date", getServerDate(day));
        paymentData.put("time", time);
        // slotDetails is filled here because a slot can be selected only after a "true" getslot
        // answer has run readPrices.
        paymentData.put(Constants.TAG_BOOKING_TYPE, value(slotDetails, Constants.TAG_BOOKING_TYPE));
        paymentData.put(Constants.TAG_SLOTBOOKING_TYPE, wayType);
        paymentData.put("currency", value(slotDetails, "currency"));
        paymentData.put("language", "en");
        paymentData.put("grand_total", value(slotDetails, "grand_total"));
        paymentData.put("doctor_fees", value(slotDetails, "doctor_fees"));
        paymentData.put("tax", value(slotDetails, "tax"));
        paymentData.put("sitefees", value(slotDetails, "sitefees"));
        paymentData.put("appdate", getAppointmentTimestamp(day, time));
        paymentData.put("currencycode", value(slotDetails, "currencycode"));
        paymentData.put("convertedcurrencycode", value(slotDetails, "convertedcurrencycode"));
        paymentData.put("price", value(slotDetails, "price"));
        paymentData.put("paymentprice", value(slotDetails, "paymentprice"));
        paymentData.put("cancelpercentage", value(slotDetails, "cancelpercentage"));
        paymentData.put("usercurrencyrate", value(slotDetails, "usercurrencyrate"));
        paymentData.put("doctorcurrencyrate", value(slotDetails, "doctorcurrencyrate"));
        Log.d(TAG, "paymentData: " + paymentData);

        Intent intent = new Intent(AppointmentActivity.this, StripeActivityTemp.class);
        intent.putExtra(Constants.TAG_DATA, paymentData);
        intent.putExtra("wayType", wayType);
        startActivity(intent);
    }

    /**
     * Loads the slots of one day (GMT-midnight epoch seconds) for this visit type, with the prices
     * and the payment key.
     */
    private void getSlotList(final String date) {
        // Set before queueing; each callback compares it with its own captured date, so only the
        // latest day's answer updates the screen.
        requestedDate = date;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_SLOT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A late answer is dropped entirely, leaving the loading indicator to the newer
                // request.
                if (!date.equals(requestedDate)) {
                    return;
                }
                slotLoading.setVisibility(View.GONE);
                Logger.v(TAG, "getslot=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // A "true" status fills slots and prices, "error" shows the disabled dialog,
                    // and any other status shows the no-slots text and the server message.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = jsonObject.getJSONObject(Constants.TAG_RESULT);
                        readPrices(result);
                        slotAry.clear();
                        // A result without slots gives an empty list, so the no-slots text shows.
                        JSONArray slots = result.has(Constants.TAG_SLOTS) ? result.getJSONArray(Constants.TAG_SLOTS) : new JSONArray();
                        for (int i = 0; i < slots.length(); i++) {
                            JSONObject slot = slots.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Constants.TAG_STARTTIME, DefensiveClass.optString(slot, Constants.TAG_STARTTIME));
                            map.put(Constants.TAG_ENDTIME, DefensiveClass.optString(slot, Constants.TAG_ENDTIME));
                            map.put("isbooked", DefensiveClass.optString(slot, "isbooked"));
                            // Slots without a start time are dropped, so positions in slotAry
                            // count only slots with one.
                            if (!map.get(Constants.TAG_STARTTIME).equals("")) {
                                slotAry.add(map);
                            }
                        }
                        slotAdapter.notifyDataSetChanged();
                        // Only free slots are counted, so a day whose slots are all booked or
                        // already past shows the dimmed slots together with the no-slots text.
                        noSlots.setVisibility(freeSlotCount() == 0 ? View.VISIBLE : View.GONE);
                    } else if (status.equalsIgnoreCase("error")) {
                        // The dialog is opened only when none is already showing, so repeated
                        // answers do not stack dialogs.
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(AppointmentActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else {
                        noSlots.setVisibility(View.VISIBLE);
                        String message = DefensiveClass.optString(jsonObject, "message");
                        if (!message.equals("")) {
                            MeetDocApplication.normalToast(AppointmentActivity.this, message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or a true status without a result object, is
                    // treated as no slots.
                    noSlots.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!date.equals(requestedDate)) {
                    return;
                }
                Logger.e(TAG, "Error: " + error.getMessage());
                slotLoading.setVisibility(View.GONE);
                noSlots.setVisibility(View.VISIBLE);
                MeetDocApplication.normalToast(AppointmentActivity.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId() == null ? "" : GetSet.getUserId());
                params.put("doctor_id", value(doctorDetails, "doctor_id"));
                params.put("date", date);
                params.put("type", wayType);
                Log.d(TAG, "getslot params: " + params);
                return params;
            }
        };
        // The timeout is 20000 ms with zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Amounts come from the server when it sends them; otherwise the doctor's fee with no service
     * fee or tax.
     */
    private void readPrices(JSONObject result) {
        slotDetails.clear();
        // Each amount uses the server value when optString gives non-empty text, and the local
        // default otherwise.
        String fee = orDefault(result, "doctor_fees", value(doctorDetails, "consult_fees"));
        String siteFee = orDefault(result, "sitefees", "0");
        String tax = orDefault(result, "tax", "0");
        // The fallback total is fee + site fee + tax, e.g. "99.50" + "0.50" + "0" gives "100".
        String total = orDefault(result, "grand_total", sum(fee, siteFee, tax));
        String currencyCode = orDefault(result, "currencycode", "");
        slotDetails.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(result, Constants.TAG_STRIPE_PUBLISHKEY));
        // The booking type falls back to the value in the doctor's details.
        slotDetails.put(Constants.TAG_BOOKING_TYPE, orDefault(result, Constants.TAG_BOOKING_TYPE, value(doctorDetails, Constants.TAG_BOOKING_TYPE)));
        slotDetails.put("doctor_fees", fee);
        slotDetails.put("sitefees", siteFee);
        slotDetails.put("tax", tax);
        slotDetails.put("grand_total", total);
        slotDetails.put("currency", orDefault(result, "currency", value(doctorDetails, "currency_symbol")));
        slotDetails.put("currencycode", currencyCode);
        // Without a converted code the plain currency code is used.
        slotDetails.put("convertedcurrencycode", orDefault(result, "convertedcurrencycode", currencyCode));
        slotDetails.put("price", orDefault(result, "price", fee));
        slotDetails.put("paymentprice", orDefault(result, "paymentprice", total));
        slotDetails.put("cancelpercentage", orDefault(result, "cancelpercentage", "0"));
        slotDetails.put("usercurrencyrate", orDefault(result, "usercurrencyrate", currencyCode));
        slotDetails.put("doctorcurrencyrate", orDefault(result, "doctorcurrencyrate", currencyCode));
        // The fee line now shows the server's currency and fee for the selected day.
        feeTxt.setText(slotDetails.get("currency") + fee);
    }

    private static String orDefault(JSONObject object, String key, String fallback) {
        String text = DefensiveClass.optString(object, key);
        // An empty value counts as missing and takes the fallback.
        return text.equals("") ? fallback : text;
    }

    private static String sum(String... amounts) {
        BigDecimal total = BigDecimal.ZERO;
        for (String amount : amounts) {
            try {
                // Text that is not a number adds nothing, e.g. "10", "x", "2" sum to 12.
                total = total.add(new BigDecimal(amount.trim()));
            } catch (NumberFormatException e) {
                // An amount that is not a number counts as nothing.
            }
        }
        // stripTrailingZeros turns "100.00" into 1E+2, and toPlainString writes it back as "100".
        return total.stripTrailingZeros().toPlainString();
    }

    private static String value(HashMap<String, String> map, String key) {
        // A null map or a missing key both give "".
        String text = map == null ? null : map.get(key);
        return text == null ? "" : text;
    }

    /**
     * Booked slots, and today's slots that have already started, cannot be chosen.
     */
    private boolean isSlotAvailable(int position) {
        HashMap<String, String> slot = slotAry.get(position);
        // A slot marked "true" (any case) for isbooked is never available.
        if (slot.get("isbooked").equalsIgnoreCase("true")) {
            return false;
        }
        // Only today's slots are compared with the clock, e.g. at 14:10 a "14:00" slot is past and
        // a "14:30" slot is open; a start time that cannot be parsed gives "", so the slot is
        // unavailable.
        if (selectedDay == 0) {
            String start = getAppointmentTimestamp(dayList.get(0), slot.get(Constants.TAG_STARTTIME));
            try {
                return Long.parseLong(start) > System.currentTimeMillis() / 1000;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used only to decide whether the no-slots text shows.
     */
    private int freeSlotCount() {
        int count = 0;
        for (int i = 0; i < slotAry.size(); i++) {
            if (isSlotAvailable(i)) {
                count++;
            }
        }
        return count;
    }

    public class DateAdapter extends RecyclerView.Adapter<DateAdapter.MyViewHolder> {
        Context context;

        public DateAdapter(Context context) {
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appointment_date, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Calendar day = dayList.get(position);
            // Short day name, two-digit day and short month name of that calendar day.
            holder.dayName.setText(DateFormat.format("EEE", day));
            holder.dayNumber.setText(DateFormat.format("dd", day));
            holder.monthName.setText(DateFormat.format("MMM", day));
            boolean off = isOffDay(position);
            boolean selected = position == selectedDay;
            // Off days are dimmed but can still be tapped; the click handler checks again.
            holder.dateLay.setAlpha(off ? 0.4f : 1f);
            holder.dateLay.setBackgroundColor(selected ? getResources().getColor(R.color.primary) : Color.parseColor("#F5F5F5"));
            int text = selected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.primary_text);
            holder.dayName.setTextColor(text);
            holder.dayNumber.setTextColor(text);
            holder.monthName.setTextColor(text);
        }

        @Override
        public int getItemCount() {
            return dayList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout dateLay;
            TextView dayName, dayNumber, monthName;

            public MyViewHolder(View itemView) {
                super(itemView);
                dateLay = itemView.findViewById(R.id.dateLay);
                dayName = itemView.findViewById(R.id.dayName);
                dayNumber = itemView.findViewById(R.id.dayNumber);
                monthName = itemView.findViewById(R.id.monthName);
                dateLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the list is being rebuilt; tapping the current day
                // sends no new request.
                if (position == RecyclerView.NO_POSITION || position == selectedDay) {
                    return;
                }
                if (isOffDay(position)) {
                    MeetDocApplication.normalToast(AppointmentActivity.this, "The doctor is not available on this day");
                    return;
                }
                selectDay(position);
            }
        }
    }

    public class SlotAdapter extends RecyclerView.Adapter<SlotAdapter.MyViewHolder> {
        Context context;

        public SlotAdapter(Context context) {
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appointment_slot, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> slot = slotAry.get(position);
            // When changeToAMPM returns "", the raw start time is shown instead.
            String label = MeetDocApplication.changeToAMPM(slot.get(Constants.TAG_STARTTIME));
            holder.slotTime.setText(label.equals("") ? slot.get(Constants.TAG_STARTTIME) : label);
            boolean available = isSlotAvailable(position);
            boolean selected = position == selectedSlot;
            // Unavailable slots are dimmed but still take taps, so onClick checks them again.
            holder.slotTime.setAlpha(available ? 1f : 0.4f);
            holder.slotTime.setBackgroundColor(selected ? getResources().getColor(R.color.primary) : Color.parseColor("#F5F5F5"));
            holder.slotTime.setTextColor(selected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.primary_text));
        }

        @Override
        public int getItemCount() {
            return slotAry.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView slotTime;

            public MyViewHolder(View itemView) {
                super(itemView);
                slotTime = itemView.findViewById(R.id.slotTime);
                slotTime.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The same rule as the dimming, so a booked or past slot is never stored in
                // selectedSlot.
                if (!isSlotAvailable(position)) {
                    MeetDocApplication.normalToast(AppointmentActivity.this, "This slot is not available");
                    return;
                }
                selectedSlot = position;
                // Every row is redrawn so the previous highlight is cleared.
                notifyDataSetChanged();
            }
        }
    }
}
