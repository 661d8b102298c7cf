/*
 * Shows one booking's details to either a patient ("user") or a doctor, with the role taken from
 * GetSet after the stored login is copied in from the "meetdocpref" preferences. onCreate reads
 * the booking map and list tab from the launching intent, wires role-specific buttons, and posts
 * the booking id to the details API. getList parses the reply into the static formList, points
 * listDetails at the parsed entry, and then decides the visible buttons and the label of the
 * shared pay button. That decision uses the status, the booking type, the slot type, the payment
 * token and whether the slot time has been reached today. onClick reads that label to open Stripe
 * payment, start a video call through checkRoom and callApi, or accept through
 * cancelAcceptBooking, which posts status changes and adjusts the buttons on success. Every
 * request goes through the application's shared Volley queue, so replies are handled on the main
 * thread.
 */
package com.lantenix.smartmeet.meetdoc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.appRTC.util.AppRTCUtils;
import com.lantenix.smartmeet.external.RoundedImageView;
import com.lantenix.smartmeet.helper.NetworkReceiver;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class booking accepted activity
 */

public class BookingDetails extends com.lantenix.smartmeet.meetdoc.BaseActivity implements View.OnClickListener {
    /**
     * Views filled from the booking-details reply. textViewButtonPayNow is a single button whose
     * label ("Pay", "Video Visit" or "Accept"), set in getList, decides what onClick does.
     * textViewBookingBtnAccept doubles as the doctor's chat button once relabelled "Chat".
     */
    TextView textViewBookingPrice, textViewBookingName, textViewTax, textviewGrandTotal, textViewSiteFee, textViewBookingReason, textViewPolicy, textViewBookingPayment, textViewBookingCancel,
            textViewBookingSpl, textViewBookingChat, textViewBookingBtnDecline, textViewBookingBtnAccept, textViewButtonPayNow, textViewPolicyName, tvPrescription, tvPrescription1, textViewBookingTime, textViewBookingDate, textViewBookingLocation;
    ImageView imageViewDoctorVideo, back;
    TextView title;
    RoundedImageView roundedImageViewPhoto;
    Intent intent;
    /**
     * stringFragmentStatus starts as the intent's "FragmentStatus" extra. getList replaces it with
     * each parsed entry's "type", so the later "Previous" checks follow the server's value rather
     * than the tab that opened the screen.
     */
    String stringBookingDateTime, stringFragmentStatus, stringPrice, stringSpl, stringUserImage, stringLocation, stringBookingTime, stringBookingDate, stringReason, stringPolicy, stringName, stringIsCancel;
    /**
     * Starts as the map passed in the intent and is replaced in getList by the last parsed entry.
     * The Pay, call, room and status requests read booking_id, doctor_id and the payment fields
     * from whichever map it holds when they run.
     */
    HashMap<String, String> listDetails;
    private static final String TAG = BookingDetails.class.getSimpleName();
    /**
     * Public and static, set to the newest instance in onCreate, so other classes can reach the
     * screen on display through it.
     */
    public static BookingDetails bookingdetails;
    /**
     * Filled from the last entry of the details reply and passed to the prescription list. Both
     * stay empty strings until that reply arrives.
     */
    String doctorId = "", patientId = "";
    /**
     * Created near the end of onCreate. Callers show it before a status or room request, and the
     * matching response or error handler dismisses it.
     */
    Dialog progressDialog;
    RelativeLayout videolay;
    /**
     * Static, so it outlives this activity and is shared by every instance. getList clears it
     * before refilling it, and the chat and prescription handlers read entry 0 from it.
     */
    public static ArrayList<HashMap<String, String>> formList = new ArrayList<>();
    AVLoadingIndicatorView loading;
    LinearLayout linearLayoutContent, applylay, layoutUser, layoutDoctor;

    //Preference
    public static SharedPreferences pref;
    /**
     * Static preference handles, rebound on every onCreate to the app-private "meetdocpref" file.
     */
    public static SharedPreferences.Editor editor;

    /**
     * Camera, microphone, phone-state and wake-lock permissions, in the array form that
     * checkPermissions accepts.
     */
    public String[] callPermissions = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_accepted);

        // setStatusBarColor exists only from API 21 onward, hence the version guard around it.
        if(Build.VERSION.SDK_INT>=21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.primary));
        }

        // Publishes this instance through the static field before any view lookups run.
        bookingdetails = this;

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        title.setText(getString(R.string.details));

        roundedImageViewPhoto = findViewById(R.id.userImage);
        videolay = findViewById(R.id.videolay);
        linearLayoutContent = findViewById(R.id.contentLay);
        applylay = findViewById(R.id.applyLay);
        textViewBookingBtnAccept = findViewById(R.id.textViewButtonAccept);
        textViewBookingBtnDecline = findViewById(R.id.textViewButtonDecline);
        textViewBookingDate = findViewById(R.id.textViewBookingDate);
        textViewBookingLocation = findViewById(R.id.textViewBookingLocation);
        textViewBookingName = findViewById(R.id.textViewBookingName);
        textViewBookingPrice = findViewById(R.id.textViewBookingPrice);
        textViewTax = findViewById(R.id.textViewTax);
        textViewSiteFee = findViewById(R.id.textViewSitefee);
        textviewGrandTotal = findViewById(R.id.textViewgrandTotal);
        textViewBookingReason = findViewById(R.id.textViewBookingReason);
        textViewBookingSpl = findViewById(R.id.textViewBookingSpeciality);
        textViewPolicyName = findViewById(R.id.textViewPolicyName);
        textViewButtonPayNow = findViewById(R.id.textViewButtonPayNow);
        textViewBookingPayment = findViewById(R.id.textViewBookingPayment);
        textViewPolicy = findViewById(R.id.textViewBookingCancellationPolicy);
        textViewBookingTime = findViewById(R.id.textViewBookingTime);
        textViewBookingChat = findViewById(R.id.textViewButtonChat);
        tvPrescription = findViewById(R.id.tvPrescription);
        tvPrescription1 = findViewById(R.id.tvPrescription1);
        textViewBookingCancel = findViewById(R.id.textViewButtonCancel);
        layoutUser = findViewById(R.id.layoutUserLay);
        layoutDoctor = findViewById(R.id.layoutDoctorLay);
        // Both role panels start hidden. The intent handling below reveals the one that matches
        // the signed-in role.
        layoutDoctor.setVisibility(View.GONE);
        layoutUser.setVisibility(View.GONE);
        loading = findViewById(R.id.loading);
        textViewBookingSpl.setVisibility(View.GONE);
        // The activity itself handles this button; see onClick for how its label picks the action.
        textViewButtonPayNow.setOnClickListener(this);
        applylay.setVisibility(View.GONE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Shared preferences get values
        pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
        // Copies the stored login into GetSet only when isLogged is true. Otherwise GetSet keeps
        // whatever values it already held, and every role check in this class reads from it.
        editor = pref.edit();
        if (pref.getBoolean("isLogged", false)) {
            GetSet.setLogged(true);
            GetSet.setUserType(pref.getString("user_type", ""));
            GetSet.setUserId(pref.getString("user_id", null));
            GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));

        }

        // Keeps the speciality line hidden for doctors. It was already hidden above for everyone,
        // and getList never makes it visible again.
        if (GetSet.getUserType().equalsIgnoreCase("doctor"))
            textViewBookingSpl.setVisibility(View.GONE);

        //Get Intent single list details
        intent = getIntent();
        if (intent != null) {
            stringFragmentStatus = intent.getStringExtra("FragmentStatus");
            // The caller must put booking_id in this map, because getList's parameters read it
            // before the reply replaces listDetails. stringIsCancel is read from the same map.
            listDetails = (HashMap<String, String>) intent.getSerializableExtra("ValuesBookingDetails");
            stringIsCancel = listDetails.get("iscancel");
            // Patient path: the pay button starts visible, and getList settles its final label and
            // visibility once the reply arrives.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                textViewButtonPayNow.setVisibility(View.VISIBLE);
                // The user panel is shown for both tabs. Which buttons inside it are visible is
                // decided later in getList.
                if (stringFragmentStatus.equalsIgnoreCase("Previous")) {
                    layoutUser.setVisibility(View.VISIBLE);
                    layoutDoctor.setVisibility(View.GONE);
                } else {
                    layoutUser.setVisibility(View.VISIBLE);
                    layoutDoctor.setVisibility(View.GONE);
                }
                // Shows the dialog before the request because cancelAcceptBooking dismisses it on
                // every outcome, including the case where no network is available.
                textViewBookingCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressDialog.show();
                        cancelAcceptBooking("cancelled");

                    }
                });
                // Relies on getList having filled formList. Because the list is static, until this
                // screen's reply arrives it still holds the entries of the last load. The
                // conversation screen gets the chat id, the booking id and a date-and-time line
                // built from the shown texts, and this screen then finishes.
                textViewBookingChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
                        Log.d("CHECKCHATID", formList.get(0).get("chat_id"));
                        intent.putExtra("id", formList.get(0).get("chat_id"));
                        intent.putExtra("from", TAG);
                        intent.putExtra("StringBookedDateTime", textViewBookingDate.getText().toString() + " - Time: " + textViewBookingTime.getText().toString());
                        intent.putExtra("booking_id", formList.get(0).get("booking_id"));

                        startActivity(intent);
                        finish();
                    }
                });
                // Sends the same extras as the chat handler plus doctorId and patientId from the
                // reply. Unlike chat, this screen stays open underneath.
                tvPrescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), PrescriptionListActivity.class);
                        Log.d("CHECKCHATID", formList.get(0).get("chat_id"));
                        intent.putExtra("id", formList.get(0).get("chat_id"));
                        intent.putExtra("from", TAG);
                        intent.putExtra("StringBookedDateTime", textViewBookingDate.getText().toString() + " - Time: " + textViewBookingTime.getText().toString());
                        intent.putExtra("booking_id", formList.get(0).get("booking_id"));
                        intent.putExtra("doctor_id", doctorId);
                        intent.putExtra("patient_id", patientId);
                        startActivity(intent);
                    }
                });
            } else {

                // Doctor path: the pay button starts as "Video Visit". getList may relabel it
                // "Accept" or hide it, depending on status and slot time.
                textViewButtonPayNow.setVisibility(View.VISIBLE);
                textViewButtonPayNow.setText("Video Visit");
                // This button either accepts a pending booking or opens the chat. getList relabels
                // it "Chat" for doctors, and the case-insensitive check here routes by that label.
                // Any other label sends an "accepted" status.
                textViewBookingBtnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (textViewBookingBtnAccept.getText().toString().equalsIgnoreCase("chat")) {
                            Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
                            Log.d("CHECKCHATID", formList.get(0).get("chat_id"));
                            intent.putExtra("id", formList.get(0).get("chat_id"));
                            intent.putExtra("from", TAG);
                            intent.putExtra("StringBookedDateTime", textViewBookingDate.getText().toString() + " - Time: " + textViewBookingTime.getText().toString());
                            intent.putExtra("booking_id", formList.get(0).get("booking_id"));

                            startActivity(intent);
                        } else {
                            progressDialog.show();
                            cancelAcceptBooking("accepted");
                        }

                    }
                });
                // The doctor's copy of the prescription shortcut, bound to the second prescription
                // view in the doctor panel, with the same extras as the patient version.
                tvPrescription1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getApplicationContext(), PrescriptionListActivity.class);
                        Log.d("CHECKCHATID", formList.get(0).get("chat_id"));
                        intent.putExtra("id", formList.get(0).get("chat_id"));
                        intent.putExtra("from", TAG);
                        intent.putExtra("StringBookedDateTime", textViewBookingDate.getText().toString() + " - Time: " + textViewBookingTime.getText().toString());
                        intent.putExtra("booking_id", formList.get(0).get("booking_id"));
                        intent.putExtra("doctor_id", doctorId);
                        intent.putExtra("patient_id", patientId);
                        startActivity(intent);
                    }
                });
                // Declining uses the same status endpoint as cancel and accept, with "declined" as
                // the status value.
                textViewBookingBtnDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressDialog.show();
                        cancelAcceptBooking("declined");

                    }
                });

                if (stringFragmentStatus.equalsIgnoreCase("Current")) {
                    layoutDoctor.setVisibility(View.VISIBLE);
                    layoutUser.setVisibility(View.GONE);

                } else if (stringFragmentStatus.equalsIgnoreCase("previous")) {
                    layoutDoctor.setVisibility(View.VISIBLE);
                    layoutUser.setVisibility(View.GONE);
                    textViewBookingBtnDecline.setVisibility(View.GONE);
                    textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                    tvPrescription1.setVisibility(View.VISIBLE);
                    textViewButtonPayNow.setVisibility(View.GONE);

                    setDoctorChatpadding();
                }
            }

            // Only patients can open the doctor's profile from the photo. For doctors the photo is
            // made unclickable.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                roundedImageViewPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BookingDetails.this, DoctorDetailsActivity.class);
                        intent.putExtra("doctor_id", listDetails.get("doctor_id"));
                        intent.putExtra("name", listDetails.get("doctor_name"));
                        startActivity(intent);
                    }
                });
            } else
                roundedImageViewPhoto.setClickable(false);

        }
        //Network check
        if (checkNetwork()) {
            // The details request is sent only when a connection is up. Without one, checkNetwork
            // has already shown a toast and the screen stays in its loading state.
            getList();
        }
        // Runs after getList is queued but before its reply. Volley delivers the reply on the main
        // thread, so it cannot arrive until onCreate returns. The spinner and hidden content set
        // here are therefore in place when the reply handler reverses them.
        progressDialog = MeetDocConstant.showProgressBar(BookingDetails.this, getString(R.string.loading));
        loading.setVisibility(View.VISIBLE);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat hrs = new SimpleDateFormat("HH:mm");
        linearLayoutContent.setVisibility(View.GONE);
        applylay.setVisibility(View.GONE);
    }

    //Get date format
    private String getLocalDate(long timeStr) {
        // Takes epoch seconds and converts them to milliseconds. It then shifts the instant
        // forward by the default zone's offset at that time before formatting month-day-year. For
        // a +05:30 zone that adds 19,800,000 ms. Any exception yields an empty string.
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timeStr * 1000);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM-dd-yyyy");
            Date currenTimeZone = (Date) calendar.getTime();
            return sdf.format(currenTimeZone);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * When this screen is the only one in its task, back opens the role's main screen in a fresh,
     * cleared task instead of leaving the app. For a role that is neither user nor doctor, back
     * does nothing there. Otherwise normal back behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent intent = new Intent(BookingDetails.this, UserMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                finish();
                Intent intent = new Intent(BookingDetails.this, DoctorMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Get date
    private String getDate(long time) {
        // Input is epoch seconds, and the result is day-month-year in the device's default zone,
        // the same pattern getList parses back. For 86400 the calendar is set to 86,400,000 ms,
        // which reads "02-01-1970" in a UTC zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }
    //Get Formatted date
    private String getFormatedDate(long time) {
        // Same seconds-to-date conversion with a three-letter month for display. For example,
        // 86400 in a UTC zone with an English locale shows as "02-Jan-1970".
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("dd-MMM-yyyy", cal).toString();
        return date;
    }

    //Network checking
    private boolean checkNetwork() {
        // Counts CONNECTING as online as well, so a request may be queued while the link is still
        // coming up. Any other state, or no active network, shows the network-error toast and
        // returns false.
        ConnectivityManager connManag = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInf = connManag.getActiveNetworkInfo();
        if (networkInf != null
                && (networkInf.getState() == NetworkInfo.State.CONNECTED || networkInf
                .getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication
                    .normalToast(BookingDetails.this, getString(R.string.neterror));
            return false;
        }
    }

    //API call Accept / cancel request
    private void cancelAcceptBooking(final String stringStatus) {
        //Network check
        if (checkNetwork()) {
            // Posts a status change for the current booking. Callers pass "cancelled", "accepted"
            // or "declined" and show progressDialog first. The status comparisons below ignore
            // case, so the lower-case values sent here match the capitalised names.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    Constants.API_CANCEL_BOOKING, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        // Dismissed first so the dialog closes even if parsing below throws. The
                        // later dismiss calls repeat this on each path.
                        progressDialog.dismiss();
                        Log.e("response", "- cancelBook " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        String status = DefensiveClass.optString(jsonObject, "status");
                        String message = DefensiveClass.optString(jsonObject, "message");
                        // On success only the buttons change. The booking data on screen is not
                        // reloaded, so texts such as the payment status keep their earlier values.
                        if (status.equalsIgnoreCase("true")) {

                            MeetDocApplication.normalToast(BookingDetails.this, message);

                            // A cancelled booking leaves no cancel, decline or pay action for the
                            // patient.
                            if (stringStatus.equalsIgnoreCase("Cancelled")) {
                                textViewBookingCancel.setVisibility(View.GONE);
                                textViewBookingBtnDecline.setVisibility(View.GONE);
                                textViewButtonPayNow.setVisibility(View.GONE);
                                setpadding();

                            } else if (stringStatus.equalsIgnoreCase("Accepted")) {
                                // After accepting, the doctor sees the chat button and
                                // prescriptions, while decline and the pay button, which may have
                                // read "Accept", disappear.
                                textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                                tvPrescription1.setVisibility(View.VISIBLE);
                                textViewButtonPayNow.setVisibility(View.GONE);
                                textViewBookingBtnDecline.setVisibility(View.GONE);
                                setDoctorChatpadding();
                            } else if (stringStatus.equalsIgnoreCase("pending")) {
                                textViewBookingCancel.setVisibility(View.VISIBLE);
                                textViewBookingBtnDecline.setVisibility(View.VISIBLE);

                            } else if (stringStatus.equalsIgnoreCase("declined")) {
                                textViewButtonPayNow.setVisibility(View.GONE);
                                textViewBookingBtnDecline.setVisibility(View.GONE);
                                setDoctorChatpadding();

                            }


                        } else if (status.equalsIgnoreCase("error")) {
                            MeetDocApplication.defaultdialog(BookingDetails.this,
                                    getResources().getString(R.string.alert), jsonObject.getString("message"));
                        } else if (status.equalsIgnoreCase("false")) {
                            MeetDocApplication.defaultdialog(BookingDetails.this,
                                    getResources().getString(R.string.alert), message);
                        }
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Error", "Error: " + error.getMessage());
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // booking_id comes from listDetails, which after the details reply is the last
                    // parsed entry. The date value is the epoch-millisecond string from
                    // getCurrentTimeStamp.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                    params.put("booking_id", listDetails.get("booking_id"));
                    params.put("type", GetSet.getUserType());
                    params.put("language", "en");
                    params.put("status", stringStatus);
                    params.put("date", getCurrentTimeStamp());
                    Log.e("parameters", " Filter api " + params.toString());
                    return params;
                }
            };

            // Uses a 20-second timeout with zero retries, so Volley does not post a timed-out
            // status change a second time. The error handler only logs and closes the dialog.
            strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
            requestQueue.add(strReq);
        } else {
            // Callers showed the dialog before calling, so it has to be closed here when no
            // request goes out.
            progressDialog.dismiss();
        }
    }

    //Api call for get List
    private void getList() {
        // Fetches the booking by id and drives the whole screen from the reply. It parses the
        // entries into formList, works out isVideoVst from today's date and the slot time, then
        // sets the texts and button visibility for each role.
        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_GET_BOOKING_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The spinner goes and the action bar appears for any reply that parses. A
                    // non-true status hides the action bar again in the else branch.
                    loading.setVisibility(View.GONE);
                    applylay.setVisibility(View.VISIBLE);
                    Log.d("ListResponse", "onResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String stringStatus = DefensiveClass.optString(jsonObject, "status");
                    if (stringStatus.equalsIgnoreCase("true")) {

                        linearLayoutContent.setVisibility(View.VISIBLE);
                        applylay.setVisibility(View.VISIBLE);

                        // Parsing json
                        formList.clear();
                        // These hold the last entry's date and time for the slot-time check after
                        // the loop.
                        String bookingtime = "";
                        String bookingdate = "";
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry becomes a map of strings read through
                            // DefensiveClass.optString. booking_reason is kept as a JSON array
                            // string, "[]" when absent, and is parsed again when the reason line
                            // is built.
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject object = jsonArray.getJSONObject(i);
                            map.put("booking_id", DefensiveClass.optString(object, "booking_id"));
                            map.put("orderstatus", DefensiveClass.optString(object, "orderstatus"));
                            map.put("doctor_id", DefensiveClass.optString(object, "doctor_id"));
                            // Overwritten on each pass, so when there are several entries the last
                            // one supplies the ids passed to the prescription list.
                            doctorId = DefensiveClass.optString(object, "doctor_id");
                            patientId = DefensiveClass.optString(object, "user_id");
                            // The user id is copied from listDetails, not from the reply. On the
                            // first pass that is the intent's map; on later passes it is the
                            // previous entry's copy, so every entry carries the intent's value.
                            // callApi uses it as the doctor's receiver id.
                            map.put(Constants.TAG_USERID, listDetails.get(Constants.TAG_USERID));

                            map.put("user_name", DefensiveClass.optString(object, "user_name"));
                            map.put("speciality", DefensiveClass.optString(object, "speciality"));
                            map.put("location", DefensiveClass.optString(object, "location"));
                            map.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(object, Constants.TAG_STRIPE_PUBLISHKEY));
                            map.put(Constants.TAG_PAYTOKEN, DefensiveClass.optString(object, Constants.TAG_PAYTOKEN));

                            map.put("booking_date", DefensiveClass.optString(object, "booking_date"));
                            map.put("slot_type", DefensiveClass.optString(object, "slot_type"));
                            // Replaces the tab name from the intent, so the "Previous" checks
                            // below follow the server's type field.
                            stringFragmentStatus = DefensiveClass.optString(object, "type");
                            map.put("booking_reason", (object.has("booking_reason") ? object.getJSONArray("booking_reason") : new JSONArray()) + "");
                            bookingdate = DefensiveClass.optString(object, "booking_date");
                            bookingtime = DefensiveClass.optString(object, "time");
                            map.put("time", DefensiveClass.optString(object, "time"));
                            map.put("status", DefensiveClass.optString(object, "status"));
                            map.put("user_image", DefensiveClass.optString(object, "user_image"));
                            map.put("last_message", DefensiveClass.optString(object, "last_message"));
                            map.put("chat_id", DefensiveClass.optString(object, "chat_id"));
                            map.put("currency", DefensiveClass.optString(object, "currency"));
                            map.put("policy_name", DefensiveClass.optString(object, "policy_name"));
                            map.put(Constants.TAG_BOOKING_TYPE, DefensiveClass.optString(object, Constants.TAG_BOOKING_TYPE));
                            map.put(Constants.TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(object, Constants.TAG_SLOTBOOKING_TYPE));
                            map.put("content", DefensiveClass.optString(object, "content"));
                            map.put("grand_total", DefensiveClass.optString(object, "grand_total"));
                            map.put("doctor_fees", DefensiveClass.optString(object, "doctor_fees"));
                            map.put("sitefees", DefensiveClass.optString(object, "sitefees"));
                            map.put("tax", DefensiveClass.optString(object, "tax"));
                            map.put("currencycode", DefensiveClass.optString(object, "currencycode"));
                            map.put("convertedcurrencycode", DefensiveClass.optString(object, "convertedcurrencycode"));
                            map.put("price", DefensiveClass.optString(object, "price"));
                            // Points listDetails at this entry, so after the loop it refers to the
                            // last one. The Pay, call and status requests read from it.
                            listDetails = map;
                            formList.add(map);
                        }
                        // Current local hour and minute, taken by formatting now as HH:mm and
                        // splitting. For example, 14:25 gives 14 and 25.
                        Date curentDate = new Date();
                        SimpleDateFormat formatHr = new SimpleDateFormat("HH:mm");
                        String hourandmns = formatHr.format(curentDate);
                        String hourandMn[] = hourandmns.split(":");
                        int curenthr = Integer.parseInt(hourandMn[0]);
                        int curentmns = Integer.parseInt(hourandMn[1]);
                        boolean isVideoVst = false;
                        // With no time in the reply, isVideoVst stays false and the slot-time
                        // check is skipped entirely.
                        if (!bookingtime.equalsIgnoreCase("")) {
                            // bookingtime is split as hours:minutes. booking_date is epoch
                            // seconds, formatted day-month-year and parsed back to that day's
                            // midnight so it can be compared with today's midnight.
                            String[] times = bookingtime.split(":");
                            Log.e("checktime", "-" + bookingdate);
                            String stringBookingDate = getDate(Long.parseLong(bookingdate));

                            try {

                                SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy");
                                Date date = dates.parse(stringBookingDate);
                                Calendar cal = Calendar.getInstance();
                                SimpleDateFormat dates1 = new SimpleDateFormat("dd-MM-yyyy");
                                Date todaydate = dates1.parse(dates1.format(cal.getTime()));
                                Log.e("dateCheck", "-" + todaydate + " coming date " + date);
                                // Both dates come from the same dd-MM-yyyy pattern in the same
                                // zone, so equal millisecond values mean the booking is today. Any
                                // other day leaves isVideoVst false, even for bookings in the
                                // past.
                                if (todaydate.getTime() == date.getTime()) {

                                    int bhr = Integer.parseInt(times[0]);
                                    int bmns = Integer.parseInt(times[1]);
                                    // isVideoVst is true only when the booking is today and the
                                    // slot time has been reached. For a 14:20 slot, 14:25 and
                                    // 15:05 both give true.
                                    if (bhr == curenthr) {
                                        if (curentmns == bmns || curentmns > bmns) {
                                            isVideoVst = true;
                                        }
                                    } else if (curenthr > bhr) {
                                        isVideoVst = true;
                                    }
                                    // Moves the slot back five minutes for the lead check: 14:20
                                    // becomes 14:15 and 14:00 becomes 13:55. Minutes 1 to 4 stay
                                    // unchanged, and 00:00 is left as is.
                                    if (bmns != 0) {
                                        if (bmns >= 5) {
                                            bmns = bmns - 5;
                                        }
                                    } else if (bmns == 0 && bhr != 0) {
                                        bhr = bhr - 1;
                                        bmns = 55;
                                    }
                                    // Same check five minutes before the slot; only logged
                                    boolean isLeadTimeReached = bhr == curenthr && (curentmns == bmns || curentmns > bmns);
                                    Log.e("isVideoVst", "-" + isLeadTimeReached + " hr mns" + bmns + " curentmns " + curentmns);
                                }
                            } catch (Exception e) {
                                Log.e("bookingException", "-" + e.toString());
                            }
                        }
                        // Every entry writes the same views, so when the reply holds more than one
                        // entry the last one is what shows. The policy text is always taken from
                        // entry 0.
                        for (int i = 0; i < formList.size(); i++) {

                            textViewBookingDate.setText(getFormatedDate(Long.parseLong(formList.get(i).get("booking_date"))));
                            textViewBookingTime.setText(formList.get(i).get("time"));
                            textViewBookingSpl.setText(formList.get(i).get("speciality"));
                            textViewBookingLocation.setText(formList.get(i).get("location"));

                            // Patients see the doctor's name with a "Dr." prefix. Doctors see the
                            // patient's name as sent.
                            if (GetSet.getUserType().equalsIgnoreCase("user"))
                                textViewBookingName.setText("Dr." + formList.get(i).get("user_name"));
                            else
                                textViewBookingName.setText(formList.get(i).get("user_name"));

                            textViewBookingPrice.setText(formList.get(i).get("currency") + " " + formList.get(i).get("doctor_fees"));
                            textViewTax.setText(formList.get(i).get("currency") + " " + formList.get(i).get("tax"));
                            textViewSiteFee.setText(formList.get(i).get("currency") + " " + formList.get(i).get("sitefees"));
                            textviewGrandTotal.setText(formList.get(i).get("currency") + " " + formList.get(i).get("grand_total"));
                            textViewPolicyName.setText(formList.get(i).get("policy_name"));
                            textViewPolicy.setText(formList.get(0).get("content"));
                            textViewBookingPayment.setText(formList.get(i).get("orderstatus"));
                            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                                // For past bookings a patient keeps chat only. Pay, decline and
                                // cancel are hidden.
                                if (stringFragmentStatus.equalsIgnoreCase("Previous")) {
                                    textViewButtonPayNow.setVisibility(View.GONE);
                                    textViewBookingBtnDecline.setVisibility(View.GONE);
                                    layoutUser.setVisibility(View.VISIBLE);
                                    textViewBookingChat.setVisibility(View.VISIBLE);
                                    textViewBookingCancel.setVisibility(View.GONE);
                                    setpadding();
                                } else {
                                    textViewBookingChat.setVisibility(View.VISIBLE);
                                    // Ended bookings (declined, cancelled or refunded) lose cancel
                                    // and pay, and the chat button stays.
                                    if (formList.get(i).get("status").equalsIgnoreCase("declined") || formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                        textViewBookingCancel.setVisibility(View.GONE);
                                        textViewButtonPayNow.setVisibility(View.GONE);
                                        setpadding();
                                    } else {
                                        // For video-visit bookings, a request waits while pending
                                        // and needs payment once accepted. Instant bookings go
                                        // straight to the call.
                                        if (formList.get(i).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
                                            if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                    textViewButtonPayNow.setVisibility(View.GONE);
                                                    textViewBookingCancel.setVisibility(View.GONE);
                                                    setpadding();
                                                }
                                                if (formList.get(i).get("status").equalsIgnoreCase("accepted")) {
                                                    // An empty payment token means the accepted booking
                                                    // is unpaid, so the button reads "Pay". Once the
                                                    // slot time has been reached today, payment and
                                                    // cancel are both withdrawn. A non-empty token turns
                                                    // the button into the call entry and removes cancel.
                                                    if (formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                        textViewButtonPayNow.setText("Pay");
                                                        if (isVideoVst) {
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                            textViewBookingCancel.setVisibility(View.GONE);
                                                            setpadding();
                                                        } else {
                                                            textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        textViewButtonPayNow.setText("Video Visit");
                                                        textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                        textViewBookingCancel.setVisibility(View.GONE);
                                                        setpadding();
                                                    }
                                                }
                                            } else if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
                                                // Instant video bookings that have not ended always
                                                // offer the call and never offer cancel, whatever
                                                // their status.
                                                textViewButtonPayNow.setText("Video Visit");
                                                textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                textViewBookingCancel.setVisibility(View.GONE);
                                                setpadding();
                                            }
                                        } else {
                                            // Non-video bookings hide the pay button in every case
                                            // except an unpaid accepted request before its slot
                                            // time. Where cancel is decided here, it is shown
                                            // until the slot time is reached today.
                                            if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                    if (isVideoVst) {
                                                        textViewBookingCancel.setVisibility(View.GONE);
                                                        setpadding();
                                                    } else {
                                                        textViewBookingCancel.setVisibility(View.VISIBLE);
                                                    }
                                                    textViewButtonPayNow.setVisibility(View.GONE);
                                                }
                                                if (formList.get(i).get("status").equalsIgnoreCase("accepted")) {
                                                    if (formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                        textViewButtonPayNow.setText("Pay");
                                                        if (isVideoVst) {
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                            textViewBookingCancel.setVisibility(View.GONE);
                                                            setpadding();
                                                        } else {
                                                            textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        textViewButtonPayNow.setVisibility(View.GONE);
                                                        if (isVideoVst) {
                                                            textViewBookingCancel.setVisibility(View.GONE);
                                                            setpadding();
                                                        } else {
                                                            textViewBookingCancel.setVisibility(View.VISIBLE);
                                                        }

                                                    }
                                                }
                                            } else {
                                                textViewButtonPayNow.setVisibility(View.GONE);
                                                if (isVideoVst) {
                                                    textViewBookingCancel.setVisibility(View.GONE);
                                                    setpadding();
                                                } else {
                                                    textViewBookingCancel.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        }

                                    }


                                }
                                // Builds the reason line from the "name" field of each object in
                                // the stored array. A "[]" array gives an empty line, and any
                                // parse error is only logged, which leaves the previous text in
                                // place.
                                try {
                                    if (!formList.get(i).get("booking_reason").equalsIgnoreCase("")) {
                                        JSONArray jsonArrayReason = new JSONArray(formList.get(i).get("booking_reason"));
                                        String value = "";
                                        for (int j = 0; j < jsonArrayReason.length(); j++) {
                                            if (jsonArrayReason.length() - 1 == j)
                                                value = value + jsonArrayReason.getJSONObject(j).getString("name");
                                            else {
                                                if (value.equalsIgnoreCase(""))
                                                    value = jsonArrayReason.getJSONObject(j).getString("name");
                                                else
                                                    value = value + "," + jsonArrayReason.getJSONObject(j).getString("name");

                                            }
                                        }
                                        textViewBookingReason.setText(value);
                                    } else {
                                        textViewBookingReason.setText("");

                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "-doctor " + e.toString());
                                }
                                // Without an image URL the doctorplaceholder drawable is used.
                                // Otherwise Picasso loads the URL, showing that drawable while
                                // loading or on failure, and centre-crops the image into the round
                                // view.
                                if (formList.get(i).get("user_image").equalsIgnoreCase("")) {
                                    roundedImageViewPhoto.setImageResource(R.drawable.doctorplaceholder);
                                } else {
                                    Picasso.get().load(formList.get(i).get("user_image")).error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder)
                                            .fit().centerCrop().into(roundedImageViewPhoto);
                                }

                                // The video section is shown only for video-visit slots.
                                if (formList.get(i).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
                                    videolay.setVisibility(View.VISIBLE);
                                } else {
                                    videolay.setVisibility(View.GONE);
                                }
                            } else {
                                // Relabelling to "Chat" makes the doctor's accept handler open the
                                // conversation instead of sending an accept. A pending booking is
                                // accepted instead through the pay button labelled "Accept".
                                textViewBookingBtnAccept.setText("Chat");
                                textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                                tvPrescription1.setVisibility(View.VISIBLE);
                                layoutDoctor.setVisibility(View.VISIBLE);
                                if (stringFragmentStatus.equalsIgnoreCase("Previous")) {
                                    textViewBookingBtnDecline.setVisibility(View.GONE);
                                    textViewButtonPayNow.setVisibility(View.GONE);
                                    setDoctorChatpadding();
                                    layoutDoctor.setVisibility(View.VISIBLE);
                                } else {
                                    // Ended bookings lose decline and the pay button, while chat
                                    // and prescriptions remain.
                                    if (formList.get(i).get("status").equalsIgnoreCase("declined") || formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                        textViewBookingBtnDecline.setVisibility(View.GONE);
                                        textViewButtonPayNow.setVisibility(View.GONE);
                                        setDoctorChatpadding();
                                    } else {
                                        if (formList.get(i).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
                                            videolay.setVisibility(View.VISIBLE);
                                            if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                // A pending video request can be accepted until its
                                                // slot time is reached today. After that, both
                                                // accept and decline are hidden.
                                                if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                    textViewButtonPayNow.setText("Accept");
                                                    if (isVideoVst) {
                                                        textViewButtonPayNow.setVisibility(View.GONE);
                                                        textViewBookingBtnDecline.setVisibility(View.GONE);
                                                        setDoctorChatpadding();
                                                    } else {
                                                        textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                    }

                                                }
                                                // Once the booking is accepted, decline goes away.
                                                // The call button appears only when the patient has
                                                // paid, shown by a non-empty payment token.
                                                if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                    textViewBookingBtnDecline.setVisibility(View.GONE);
                                                    if (!formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                        textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                        textViewButtonPayNow.setText("Video Visit");
                                                    } else {
                                                        textViewButtonPayNow.setVisibility(View.GONE);
                                                    }
                                                    setDoctorChatpadding();
                                                }
                                            } else {
                                                // Accepted video bookings of any other booking type
                                                // offer the call straight away, with no payment
                                                // check.
                                                if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                    textViewBookingBtnDecline.setVisibility(View.GONE);
                                                    setDoctorChatpadding();
                                                    textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                    textViewButtonPayNow.setText("Video Visit");
                                                }
                                            }
                                        } else {
                                            if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                // For non-video pending requests the pay button acts
                                                // only as "Accept". Once the slot time passes it is
                                                // hidden, but decline is left as it was.
                                                if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                    textViewButtonPayNow.setText("Accept");
                                                    if (isVideoVst) {
                                                        textViewButtonPayNow.setVisibility(View.GONE);

                                                    } else {
                                                        textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                    }

                                                }
                                                if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                    textViewBookingBtnDecline.setVisibility(View.GONE);
                                                    setDoctorChatpadding();
                                                    textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                                                    tvPrescription1.setVisibility(View.VISIBLE);
                                                    textViewButtonPayNow.setVisibility(View.GONE);
                                                }
                                            } else {
                                                if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                    textViewBookingBtnDecline.setVisibility(View.GONE);
                                                    setDoctorChatpadding();
                                                    textViewButtonPayNow.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Doctors see the patient's image, with the menplaceholder
                                // drawable as fallback while loading, on failure or when no URL is
                                // sent.
                                if (formList.get(i).get("user_image").equalsIgnoreCase("")) {
                                    roundedImageViewPhoto.setImageResource(R.drawable.menplaceholder);
                                } else {
                                    Picasso.get().load(formList.get(i).get("user_image")).error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder)
                                            .fit().centerCrop().into(roundedImageViewPhoto);
                                }
                                // Same reason-line build as in the patient branch, logged under
                                // the same tag on failure.
                                try {
                                    if (!formList.get(i).get("booking_reason").equalsIgnoreCase("")) {
                                        JSONArray jsonArrayReason = new JSONArray(formList.get(i).get("booking_reason"));
                                        String value = "";
                                        for (int j = 0; j < jsonArrayReason.length(); j++) {
                                            if (jsonArrayReason.length() - 1 == j)
                                                value = value + jsonArrayReason.getJSONObject(j).getString("name");
                                            else {
                                                if (value.equalsIgnoreCase(""))
                                                    value = jsonArrayReason.getJSONObject(j).getString("name");
                                                else
                                                    value = value + "," + jsonArrayReason.getJSONObject(j).getString("name");

                                            }
                                        }
                                        textViewBookingReason.setText(value);
                                    } else {
                                        textViewBookingReason.setText("");

                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "-doctor " + e.toString());
                                }

                                if (formList.get(i).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
                                    videolay.setVisibility(View.VISIBLE);
                                } else {
                                    videolay.setVisibility(View.GONE);
                                }
                            }

                        }
                    } else {
                        // A non-true status clears the main texts, hides the action bar and toasts
                        // the server message. The content area stays hidden as onCreate left it.
                        textViewBookingDate.setText("");
                        textViewBookingTime.setText("");
                        textViewBookingSpl.setText("");
                        textViewBookingLocation.setText("");
                        textViewBookingName.setText("");
                        textViewBookingPrice.setText("");
                        textViewPolicyName.setText("");
                        applylay.setVisibility(View.GONE);
                        MeetDocApplication.normalToast(BookingDetails.this, DefensiveClass.optString(jsonObject, "message"));

                    }

                } catch (JSONException e) {
                    // Only JSON errors are caught here. The spinner was already hidden at the
                    // start of the handler.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the spinner but leaves the content hidden and shows no
                // message.
                Logger.e("ErrorResponse", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the signed-in id, the role and the booking id from the intent's map.
                // getParams runs before the reply replaces listDetails.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                params.put("booking_id", listDetails.get("booking_id"));

                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }
        };

        // Same single-attempt, 20-second policy as the status request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(strReq);

    }

    /**
     * Returns epoch milliseconds as a string. The GMT calendar does not change the value, because
     * an instant's millisecond count is the same in every zone. It returns an empty string only if
     * an exception occurs.
     */
    public String getCurrentTimeStamp() {
        try {
            Log.e("getCurrentTi", "-" + new Date().getTime());
            return String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());

        } catch (Exception e) {

            e.printStackTrace();

        }
        return "";
    }

    //Click Listener
    @Override
    public void onClick(View v) {
        // The pay button's current label, set in getList or cancelAcceptBooking, selects the
        // action.
        switch (v.getId()) {
            case R.id.textViewButtonPayNow:
                if (textViewButtonPayNow.getText().equals("Pay")) {
                    // Hands the unpaid booking's fee breakdown, currency codes and Stripe
                    // publishable key from listDetails to the payment screen. The payment is
                    // marked "pendingpay", with the slot type passed as wayType.
                    HashMap<String, String> mapdataShow = new HashMap<>();
                    mapdataShow.put(Constants.TAG_USERID, GetSet.getUserId());
                    mapdataShow.put("doctor_id", listDetails.get("doctor_id"));
                    mapdataShow.put(Constants.TAG_STRIPE_PUBLISHKEY, listDetails.get(Constants.TAG_STRIPE_PUBLISHKEY));
                    mapdataShow.put("grand_total", listDetails.get("grand_total"));
                    mapdataShow.put("doctor_fees", listDetails.get("doctor_fees"));
                    mapdataShow.put("sitefees", listDetails.get("sitefees"));
                    mapdataShow.put("tax", listDetails.get("tax"));

                    mapdataShow.put("currency", listDetails.get("currency"));
                    mapdataShow.put("booking_id", listDetails.get("booking_id"));
                    mapdataShow.put("language", "en");
                    mapdataShow.put("currencycode", listDetails.get("currencycode"));
                    mapdataShow.put("convertedcurrencycode", listDetails.get("convertedcurrencycode"));
                    mapdataShow.put("price", listDetails.get("price"));
                    Log.e("paymentPend", "-" + mapdataShow.toString());
                    Intent intent = new Intent(this, StripeActivityTemp.class);
                    intent.putExtra(Constants.TAG_DATA, mapdataShow);
                    intent.putExtra("wayType", listDetails.get(Constants.TAG_SLOTBOOKING_TYPE));
                    intent.putExtra("paymenttype", "pendingpay");
                    startActivity(intent);
                } else if (textViewButtonPayNow.getText().equals("Video Visit")) {
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                        progressDialog.show();
                        checkRoom();
                    } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                        progressDialog.show();
                        checkRoom();
                    }
                } else if (textViewButtonPayNow.getText().toString().equalsIgnoreCase("Accept")) {
                    // Only doctors can accept through this button, and the label check here
                    // ignores case.
                    if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                        progressDialog.show();
                        cancelAcceptBooking("accepted");

                    }
                }
                break;

        }
    }

    /**
     * Returns false at the first missing permission and true only when every entry is granted. An
     * empty array also returns false, because granted never leaves its initial value. With CAMERA
     * granted and RECORD_AUDIO denied, the loop stops at the second entry.
     */
    private boolean checkPermissions(String[] permissions, Activity activity) {
        boolean granted = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            granted = true;
        }
        return granted;
    }

    /**
     * Called wherever patient buttons are hidden or shown. Its body is empty, so spacing is left
     * as the layout defines it.
     */
    public void setpadding() {
    }

    /**
     * Doctor-side counterpart of setpadding, also with an empty body.
     */
    public void setDoctorChatpadding() {
    }

    /**
     * Asks the server for the call room of this booking, sending the booking id as the chat id. On
     * success it stores the returned room_id in listDetails. It then notifies the other party
     * through callApi and opens the call screen that AppRTCUtils builds, with listDetails
     * attached.
     */
    private void checkRoom() {

        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_CHECKCHATROOM, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("Param", "checkApiRes" + response);
                try {
                    // Dismissed before parsing so the dialog closes even when the reply is
                    // malformed.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    String stringStatus = DefensiveClass.optString(jsonObject, "status");
                    if (stringStatus.equalsIgnoreCase("true")) {
                        String call_status = DefensiveClass.optString(jsonObject, "call_status");
                        String room_id = DefensiveClass.optString(jsonObject, "room_id");
                        listDetails.put("room_id", room_id);
                        // A "create" reply means this side opens the room. Patients send callApi
                        // before the connectivity check, so that request goes out even when the
                        // poor-connection toast is shown. Patients also pass wayType "patient",
                        // the booking id as room_id, and the platform.
                        if (call_status.equalsIgnoreCase("create")) {
                            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                                callApi();
                                if (NetworkReceiver.isConnected(getApplicationContext())) {
                                    Intent intent = new AppRTCUtils(getApplicationContext()).connectToRoom(listDetails.get(Constants.TAG_USERID), "send", "video", room_id);
                                    intent.putExtra("data", listDetails);
                                    intent.putExtra("wayType", "patient");
                                    intent.putExtra("room_id", listDetails.get("booking_id"));
                                    intent.putExtra("platform", "android");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                // A doctor creating the room has connectivity checked first, and
                                // only then are the call request and the call screen started.
                                if (NetworkReceiver.isConnected(getApplicationContext())) {
                                    callApi();
                                    Intent intent = new AppRTCUtils(getApplicationContext()).connectToRoom(listDetails.get(Constants.TAG_USERID), "send", "video", room_id);
                                    intent.putExtra("data", listDetails);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Any other call_status joins the existing room the same way for both
                            // roles, without the patient-only extras.
                            if (NetworkReceiver.isConnected(getApplicationContext())) {
                                callApi();
                                Intent intent = new AppRTCUtils(getApplicationContext()).connectToRoom(listDetails.get(Constants.TAG_USERID), "send", "video", room_id);
                                intent.putExtra("data", listDetails);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        // A non-true status leaves the stored room_id untouched and only shows a
                        // generic toast.
                        Toast.makeText(BookingDetails.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only log and close the dialog, and the user gets no message.
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                // The booking id doubles as the chat id for the room lookup, and only the sender
                // id and that id are sent.
                params.put("chat_id", listDetails.get("booking_id"));
                SharedPreferences prefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                Log.v("TAG", "checkApirooms: " + params);
                return params;
            }
        };
        // Adding request to request queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(strReq);
    }

    /**
     * Tells the server to ring the other party. For doctors the receiver is the user id copied
     * into listDetails; for patients it is doctor_id. The booking id is sent as room_id with
     * trigger_type "request".
     */
    private void callApi() {

        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_CALLING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("Param", "callApiRes" + response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String stringStatus = DefensiveClass.optString(jsonObject, "status");
                    // Success needs no action here, because the caller starts the call screen
                    // right after queuing this request. Any other status shows a generic toast.
                    if (stringStatus.equalsIgnoreCase("true")) {

                    } else {
                        Toast.makeText(BookingDetails.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. The call screen has already been started by checkRoom
                // regardless of this reply.
                VolleyLog.d("TAG", "Error: " + error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                    params.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                    params.put(Constants.TAG_RECEIVER_ID, listDetails.get(Constants.TAG_USERID));

                } else {
                    params.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                    params.put(Constants.TAG_RECEIVER_ID, listDetails.get("doctor_id"));
                }
                params.put("platform", "android");

                params.put("room_id", listDetails.get("booking_id"));
                params.put("trigger_type", "request");


                SharedPreferences prefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                Log.v("TAG", "requestcallapi: " + params);
                return params;
            }
        };
        // Adding request to request queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(strReq);
    }
}
