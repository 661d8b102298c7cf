/*
 * Shows a doctor's booking calendar and lets the user mark days to send to CalendarSetting. On
 * creation it posts the user id to the admin-data endpoint and caches the returned flags in
 * GetSet. Depending on ispayout and isCalendar it either shows a prompt or builds a
 * CaldroidFragment through chooseDates and then loads off dates, booked dates and weekly holidays
 * through getSettings. The date lists below are shared by chooseDates, getSettings and the
 * calendar listener, and each of them repaints the calendar from them. A reload happens on resume
 * only when the static CalendarSetting.isCalendarEdit flag is set, and that flag is reset to false
 * afterwards.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.ParseException;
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

public class ActivateCalendar extends Fragment implements View.OnClickListener{
    TextView titleTxt,alertTxt;
    CaldroidFragment calendar;
    LinearLayout blanklay,itemlay;
    RelativeLayout editlay,activatelay;
    ImageView backImg,settingIcon;
    TextView activateTxt;

    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    Date tempFrom = null, tempTo = null;
    ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * Days the user has tapped. onSelectDate toggles entries here, and the edit button sends them
     * as the "selectedDates" extra.
     */
    public ArrayList<Date> selectedDates = new ArrayList<Date>();
    /**
     * Filled from the "booked_dates" array in getSettings and drawn with the red dot. Only today
     * or later days are kept.
     */
    public ArrayList<Date> selectedDatesBefore = new ArrayList<Date>();
    /**
     * Filled from the "offdate" array in getSettings, drawn with the green dot, and sent as the
     * "offdates" extra.
     */
    public ArrayList<Date> selectedDatesBooked = new ArrayList<Date>();
    /**
     * Every date that falls on a holiday weekday, appended by getDisableDays. The reload paths
     * clear it before calling getSettings, because getDisableDays only appends.
     */
    public ArrayList<Date> disableDates = new ArrayList<Date>();
    ArrayList<Long> selectedTimeStamps = new ArrayList<>();
    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    AVLoadingIndicatorView loading;
    boolean isOnetime = false;
    /**
     * Today at local midnight, set by chooseDates. getSettings compares against it to drop past
     * days, so chooseDates has to run first.
     */
    Date fstDate;
    String TAG = "ActivateCalendar";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Views are looked up later through getView() in onActivityCreated, because they are not
       // found here.
       View v= inflater.inflate(R.layout.dashboard, container, false);
        return v;

    }
    /**
     * Sets up the views, shows the spinner and starts the asynchronous admin-data request. The
     * flag check at the end uses whatever GetSet held before that reply arrives, so a cached
     * "true"/"true" state shows the calendar area at once.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activatelay = (RelativeLayout) getView().findViewById(R.id.activatelay);
        activateTxt = (TextView) getView().findViewById(R.id.activate);
        itemlay = (LinearLayout) getView().findViewById(R.id.itemlay);

        activateTxt = (TextView) getView().findViewById(R.id.activate);
        titleTxt = (TextView)getView().findViewById(R.id.title);
        alertTxt=(TextView)getView().findViewById(R.id.alertTxt);
        loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
        titleTxt.setVisibility(View.VISIBLE);

        titleTxt.setText(getResources().getString(R.string.bookcalendar));
        // The spinner stays shown and both layouts stay hidden until getadmindata's response picks
        // which one to show.
        loading.setVisibility(View.VISIBLE);
        activatelay.setVisibility(View.GONE);
        itemlay.setVisibility(View.GONE);

        activateTxt.setOnClickListener(this);
        // Starts each new view with no tapped days. selectedDatesBefore is not cleared here.
        selectedDates.clear();
        selectedDatesBooked.clear();
        getadmindata();
        if(GetSet.getIspayout().equalsIgnoreCase("true")&&GetSet.getIsCalendar().equalsIgnoreCase("true"))
        {
            itemlay.setVisibility(View.VISIBLE);
            activatelay.setVisibility(View.GONE);
            titleTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the calendar only when CalendarSetting has set isCalendarEdit and both flags are
     * "true". The listener's own onResume reads and resets the same static flag, so the first of
     * them to run clears it for the other.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onRes", "activateFragm");
        if(CalendarSetting.isCalendarEdit)
        {
            if(GetSet.getIspayout().equalsIgnoreCase("true")&&GetSet.getIsCalendar().equalsIgnoreCase("true"))
            {
                itemlay.setVisibility(View.VISIBLE);
                activatelay.setVisibility(View.GONE);
                titleTxt.setVisibility(View.GONE);
                Log.e("onRes", " true condi");
                selectedDatesBooked.clear();
                selectedDatesBefore.clear();
                disableDates.clear();
                // chooseDates comes before getSettings because getSettings uses the calendar
                // instance and fstDate that chooseDates creates.
                chooseDates();
                getSettings();

            }
        }
        // Reset on every resume, so a later resume reloads only if CalendarSetting sets the flag
        // again.
        CalendarSetting.isCalendarEdit=false;
    }

    /**
     * Only the activate view is handled. ispayout "true" with isCalendar "false" opens
     * CalendarSetting with an empty type. Any ispayout other than "true" opens StripeHostAccount.
     * When both flags are "true" the click does nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.activate)
        {
            Log.e("calemdar", "- working calendar");
            if(GetSet.getIspayout().equalsIgnoreCase("true"))
            {
                if(GetSet.getIsCalendar().equalsIgnoreCase("false"))
                {
                    Intent i=new Intent(getActivity(),CalendarSetting.class);
                    i.putExtra("type","");
                    startActivity(i);
                }
            }
            else
            {
                Intent i=new Intent(getActivity(),StripeHostAccount.class);
                startActivity(i);
            }
        }
    }


    /**
     * Posts user_id and caches the result fields in GetSet and Constants. It then picks one of
     * three layouts from ispayout and isCalendar, and on the calendar branch it builds the
     * calendar and loads its settings.
     */
    private void getadmindata() {
        StringRequest request=new StringRequest(Request.Method.POST, Constants.API_ADMIN_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("response", "- admindata"+s.toString());
                try {
                    // Hidden before the body is parsed, so an unparseable reply also hides it. The
                    // error listener only logs, so on a network error it stays shown.
                    loading.setVisibility(View.GONE);
                    JSONObject ob=new JSONObject(s);
                    String status=DefensiveClass.optString(ob,"status");
                    if(status.equalsIgnoreCase("true"))
                    {
                        // A "true" status without a "result" object throws JSONException here,
                        // which is caught below, and no flags are updated.
                        JSONObject object=ob.getJSONObject("result");
                        if (object.has(Constants.TAG_CONSULT_FEES)) {
                            Constants.DOCTOR_CONSULT_FEE = object.getString(Constants.TAG_CONSULT_FEES);
                        } else {
                            Constants.DOCTOR_CONSULT_FEE = "";
                        }
                        // Missing keys are stored as empty strings, and those match neither "true"
                        // nor "false" in the checks below.
                        GetSet.setHospital_status(object.has("hospital_status") ? object.getString("hospital_status") : "");
                        GetSet.setIsCalendar(object.has("isCalendar") ? object.getString("isCalendar") : "");
                        GetSet.setIspayout(object.has("ispayout") ? object.getString("ispayout") : "");
                        GetSet.setMsgCount(object.has("message_count") ? object.getString("message_count") : "");
                        GetSet.setReviewCount(object.has("review_count") ? object.getString("review_count") : "");
                        GetSet.setBookingCount(object.has("booking_count") ? object.getString("booking_count") : "");
                        GetSet.setNotifyCount(object.has("notification_count") ? object.getString("notification_count") : "");
                        // Example: ispayout "true" with isCalendar "" fails both tests and falls
                        // through to the payout-account prompt. Only "true"/"true" builds the
                        // calendar.
                        if(GetSet.getIspayout().equalsIgnoreCase("true")&&GetSet.getIsCalendar().equalsIgnoreCase("true"))
                        {
                            itemlay.setVisibility(View.VISIBLE);
                            activatelay.setVisibility(View.GONE);
                            chooseDates();
                            // getSettings is skipped when the fragment is detached or offline.
                            // checkNetwork also shows a toast in that case.
                            if (getActivity() != null && checkNetwork()) {
                                getSettings();
                            }
                        }
                       else  if(GetSet.getIsCalendar().equalsIgnoreCase("false")&&GetSet.getIspayout().equalsIgnoreCase("true"))
                        {
                            itemlay.setVisibility(View.GONE);
                            activatelay.setVisibility(View.VISIBLE);
                            alertTxt.setText("Activate Calendar");
                        }
                        else
                        {
                            itemlay.setVisibility(View.GONE);
                            activatelay.setVisibility(View.VISIBLE);
                            alertTxt.setText("Create your payout account to activate calendar");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Logger.e("Admin Error", "Error: " + volleyError.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        // 20-second timeout and zero retries, so a slow reply fails once and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue reqQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        reqQueue.add(request);

    }

    /**
     * Posts the user id to the calendar-setting endpoint and turns the reply into dates. "offdate"
     * entries become green days, "booked_dates" entries become red days, and each "holiday"
     * weekday name becomes a greyed, disabled day for the next twelve months. It then refreshes
     * the calendar. The date lists are appended to, not replaced.
     */
    private void getSettings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_CALENDARSETTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Logger.v(TAG, "response==calendar" + obj);
                            String status = DefensiveClass.optString(obj, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONArray dayoffarray = null,mainArray=null;
                                JSONObject object;
                                // A reply without "result" is treated as an empty object, so
                                // nothing is marked, the disabled list is applied as it stands,
                                // and the view still refreshes.
                                if (obj.has("result")) {
                                    object = obj.getJSONObject("result");
                                } else {
                                    object = new JSONObject();
                                }

                                String dayoff = "";
                                if (object.has(Constants.TAG_DAYOFF)) {
                                    dayoff = object.getString(Constants.TAG_DAYOFF);
                                } else {
                                    dayoff = "";
                                }
                                String offdate="";
                                if (object.has("offdate")) {
                                    offdate= object.getString("offdate");
                                } else {
                                    offdate="";
                                }
                                String booked="";
                                if (object.has("booked_dates")) {
                                    booked= object.getString("booked_dates");
                                } else {
                                    booked="";
                                }
                                // Drops the current selection before the lists are re-selected
                                // below.
                                calendar.clearSelectedDates();
                                if(!offdate.equalsIgnoreCase(""))
                                {
                                    // The string is parsed as a JSON array of epoch seconds.
                                    // getDate gives the GMT day as MM-dd-yyyy, and parsing that in
                                    // the device zone gives local midnight of the same day.
                                    // Example: 86400 becomes "01-02-1970", which becomes 2 January
                                    // 1970 at 00:00 local.
                                    dayoffarray = new JSONArray(offdate);

                                    for(int i=0;i<dayoffarray.length();i++)
                                    {
                                        String dayOfMonth = dayoffarray.get(i) + "";
                                        // A non-numeric entry throws from Long.parseLong outside
                                        // the inner try. The outer catch then ends the whole
                                        // handler, and nothing is painted.
                                        String getDate = getDate(Long.parseLong(dayOfMonth + ""));
                                        try {
                                            DateFormat f = new SimpleDateFormat("MM-dd-yyyy");
                                            Date dayoft = f.parse(getDate);
                                            Log.e("offChkd","-"+dayoft.getTime());
                                            try
                                            {
                                                // Keeps only days from today onward. If getDate
                                                // returned an empty string, or fstDate is null, the
                                                // exception is swallowed and that entry is skipped.
                                                if (fstDate.getTime()<=dayoft.getTime())
                                                {
                                                    selectedDatesBooked.add(dayoft);
                                                }
                                            }
                                            catch (Exception e)
                                            {}

                                        } catch (Exception e) {
                                        }

                                    }
                                }
                                if(!booked.equalsIgnoreCase(""))
                                {
                                    mainArray = new JSONArray(booked);

                                    for(int i=0;i<mainArray.length();i++)
                                    {
                                        String dayOfMonth =  mainArray.get(i)+ "";
                                        String getDate = getDate(Long.parseLong(dayOfMonth + ""));
                                        try {
                                            DateFormat f = new SimpleDateFormat("MM-dd-yyyy");
                                            Date dayoft = f.parse(getDate);
                                            try
                                            {
                                                if (fstDate.getTime()<=dayoft.getTime())
                                                {
                                                    selectedDatesBefore.add(dayoft);
                                                }
                                            }
                                            catch (Exception e)
                                            {

                                            }

                                        } catch (Exception e) {
                                        }

                                    }
                                    Log.d("SelectedDates", selectedDatesBefore.toString());
                                    // The first pass only selects. The second pass selects again
                                    // and adds the red dot. Text colour is set only on API 23 and
                                    // above, because Context.getColor needs that level.
                                    for (int i = 0; i < selectedDatesBefore.size(); i++) {
                                        calendar.setSelectedDate(selectedDatesBefore.get(i));
                                    }
                                    for (int i=0;i<selectedDatesBefore.size();i++)
                                    {
                                        calendar.setSelectedDate(selectedDatesBefore.get(i));

                                        calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(i));
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(i));
                                        }
                                    }
                                }

                                Log.d("SelectedDates", selectedDatesBooked.toString());
                                // Off days are painted after booked days, so a day in both lists
                                // ends with the green style.
                                for (int i = 0; i < selectedDatesBooked.size(); i++) {
                                    calendar.setSelectedDate(selectedDatesBooked.get(i));
                                }
                                for (int i=0;i<selectedDatesBooked.size();i++)
                                {
                                    calendar.setSelectedDate(selectedDatesBooked.get(i));
                                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green), selectedDatesBooked.get(i));
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDatesBooked.get(i));
                                    }
                                }


                                // "holiday" holds weekday names. Each name adds every matching day
                                // for twelve months to disableDates, and repeated names add
                                // duplicates.
                                JSONArray holiday =new JSONArray();
                               if (object.has("holiday")) {
                                   holiday= object.getJSONArray("holiday");
                                } else {
                                    holiday = new JSONArray();
                                }
                                for (int i = 0; i < holiday.length(); i++) {

                                    getDisableDays(holiday.get(i).toString());
                                }
                                // Disabled days lose any dot and get the divider colour.
                                // setDisableDates runs in both branches, so an empty list is
                                // passed as well.
                                if(!disableDates.isEmpty())
                                {
                                    calendar.clearTextColorForDates(disableDates);
                                    for (int i = 0; i < disableDates.size(); i++) {
                                        calendar.clearBackgroundDrawableForDate(disableDates.get(i));
                                        calendar.setTextColorForDate(getResources().getColor(R.color.divider), disableDates.get(i));
                                    }
                                    calendar.setDisableDates(disableDates);
                                }
                                else
                                {
                                    calendar.setDisableDates(disableDates);
                                }
                                // Needed so the drawables and colours set above are redrawn.
                                calendar.refreshView();
                            } else if (status.equalsIgnoreCase("false")) {
                                MeetDocApplication.showDialog(getActivity(),
                                        getString(R.string.alert),
                                        DefensiveClass.optString(obj, "message"));

                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.showDialog(getActivity(),
                                        getString(R.string.alert),
                                        DefensiveClass.optString(obj, "message"));
                            }
                        } catch (JSONException ex)

                        {
                            ex.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error" , "severerror"+error.toString());
                        // Called only for its offline toast. Its return value is ignored.
                        checkNetwork();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID , GetSet.getUserId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };


        // Same single-try, 20-second policy as getadmindata.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Every call uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Appends to disableDates every day whose weekday matches the given name. The walk starts on
     * day 1 of the current month and covers twelve whole calendar months. It returns nothing.
     */
    public void getDisableDays(String day) {

        final ArrayList<Date> days = new ArrayList<>();
        try {
            // The current time of day is kept while walking. The format-and-parse step below
            // resets each hit to local midnight, so it compares equal to the calendar's day dates.
            Calendar mCal = Calendar.getInstance();
            mCal.set(Calendar.DAY_OF_MONTH, 1);
            Log.e("holiday array", "-" + day);
            for (int i = 1; i < 13; i++) {
                int month = mCal.get(Calendar.MONTH);
                // walks to the first day of the next month
                do {
                    // getDay returns 0 for an unknown name, and that matches no DAY_OF_WEEK value
                    // (1 to 7), so nothing is added. Example: "Friday" adds about 52 dates.
                    if (mCal.get(Calendar.DAY_OF_WEEK) == getDay(day))
                        days.add(mCal.getTime());
                    mCal.add(Calendar.DAY_OF_MONTH, 1);
                } while (mCal.get(Calendar.MONTH) == month);
            }
            // Example: a hit at 15:30 formats as its dd-MM-yyyy day and parses back to 00:00 of
            // that day.
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
            for (Date inActiveDate : days) {
                System.out.println(f.format(inActiveDate));
                String tempFrom = f.format(inActiveDate.getTime());
                Date tempDate = f.parse(tempFrom);
                Log.e("Chkoftime", "-" + tempDate.getTime());
                disableDates.add(tempDate);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * This turns epoch seconds into an MM-dd-yyyy string of their GMT calendar day, and returns an
     * empty string on failure.
     */
    private String getDate(long milliSeconds) {
        // Stays empty if formatting throws. Callers then fail to parse it, and that date is
        // skipped.
        String strDate = "";
        try {
            Calendar instance = Calendar.getInstance();
            TimeZone timeZone = TimeZone.getDefault();
            instance.setTimeInMillis(1000L * milliSeconds);
            // This subtracts the device zone's offset at that instant before formatting in the same
            // zone, so the GMT calendar day is kept. With a +05:30 zone and input 0, 19,800,000 ms
            // are subtracted and the result formats as 01-01-1970.
            instance.add(Calendar.MILLISECOND, -timeZone.getOffset(instance.getTimeInMillis()));
            DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
            Calendar currentCal = instance;
            final String day = formatter.format(currentCal.getTime());
            strDate = day;
            return strDate;
        } catch (Exception e) {
        }
        return strDate;

    }


    /**
     * Creates a new CaldroidFragment on each call. It limits the range to today through one year
     * ahead, sets fstDate, repaints the three stored date lists, attaches the listener and swaps
     * the calendar into DoctorMainActivity. Because the instance is replaced, later calls to
     * getSettings paint the newest one.
     */
    private void chooseDates() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);
        // Month and year are read in GMT, and the +1 turns the zero-based Calendar month into the
        // 1 to 12 value. Example: at 00:30 on the 1st in a +05:30 zone, GMT is still on the
        // previous day, so the calendar opens on the previous month.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR));

        calendar.setwayType("activate");
        tempFrom = null;
        tempTo = null;
        final HashMap<Date, TextView> dateButtons = new HashMap<Date, TextView>();
        final ArrayList<Date> minStayDates = new ArrayList<Date>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }

        // Today through the same moment next year.
        Calendar minCal = Calendar.getInstance();
        calendar.setMinDate(minCal.getTime());
        minCal.add(Calendar.YEAR, 1);
        calendar.setMaxDate(minCal.getTime());

        try {
            Calendar instance = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            // Formatting and parsing drops the time of day, which leaves local midnight today.
            fstDate = formatter.parse(formatter.format(instance.getTime()));
            Log.e("TodayDate", "-" + fstDate.getTime());
        } catch (Exception e) {
        }





        // Repaints from the lists kept across rebuilds: red for booked, green for off, button_bg
        // for tapped days. A day in several lists keeps the style painted last.
        for(int i=0;i<selectedDatesBefore.size();i++)
        {
            calendar.setSelectedDate(selectedDatesBefore.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(i));
            if (Build.VERSION.SDK_INT >= 23) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(i));
            }
        }

        for(int i=0;i<selectedDatesBooked.size();i++)
        {
            calendar.setSelectedDate(selectedDatesBooked.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green), selectedDatesBooked.get(i));
            if (Build.VERSION.SDK_INT >= 23) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDatesBooked.get(i));
            }
        }

        for (int i = 0; i < selectedDates.size(); i++) {
            calendar.setSelectedDate(selectedDates.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));
            if (Build.VERSION.SDK_INT >= 23) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
            }
        }
        Log.e("checkDate", "-" + selectedDates);
        calendar.refreshView();


        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {
            // The edit, blank, settings, close and title views belong to the calendar's own
            // layout. They exist only once its view is created, so they are fetched here rather
            // than in chooseDates.
            @Override
            public void onCaldroidViewCreated() {
                        super.onCaldroidViewCreated();
                        calendar.setEnableSwipe(false);
                        editlay = calendar.getEdit();
                        blanklay = calendar.getBlanklay();
                        settingIcon = calendar.getSetting();
                        backImg = calendar.getCloseButton();
                        // From here on titleTxt points at the calendar's title view. Later
                        // visibility changes on titleTxt, as in onResume, act on that view.
                        titleTxt = calendar.getTitle();
                        editlay.setVisibility(View.VISIBLE);
                        blanklay.setVisibility(View.VISIBLE);
                        titleTxt.setText("   Booking Calendar");
                        backImg.setVisibility(View.GONE);
                        Logger.v("calendarText.getMonth()","=="+calendar.getMonth());
                        Logger.v("Calendar.MONTH","=="+cal.get(Calendar.MONTH));

                        // Converts tapped and off days to GMT-midnight epoch-second strings. It
                        // needs at least one tapped day and isCalendar "true", and then opens
                        // CalendarSetting with type "dayoff" and both lists.
                        editlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ArrayList<String> dateparams = new ArrayList<>();
                                ArrayList<String> offdatepara = new ArrayList<>();

                                for (int i = 0; i < selectedDates.size(); i++) {
                                    String tempTime = convertToServerTime(selectedDates.get(i));
                                    dateparams.add(tempTime);

                                }

                                for (int i = 0; i < selectedDatesBooked.size(); i++) {
                                    String tempTime = convertToServerTime(selectedDatesBooked.get(i));
                                    offdatepara.add(tempTime);
                                }

                                Log.e("dateparam", "-" + dateparams.toString()+" offdada"+offdatepara);
                                if (dateparams.size() > 0) {
                                    if(GetSet.getIsCalendar().equalsIgnoreCase("true"))
                                    {
                                        Intent i=new Intent(getActivity(),CalendarSetting.class);
                                        i.putExtra("type","dayoff");
                                        i.putStringArrayListExtra("selectedDates",dateparams);
                                        i.putStringArrayListExtra("offdates",offdatepara);

                                        startActivity(i);
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), "Before off the date, Please add time slot", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.choose_dates), Toast.LENGTH_LONG).show();
                                }


                            }
                        });

                // Opens CalendarSetting with an empty type, the same as the activate click.
                settingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(getActivity(),CalendarSetting.class);
                        i.putExtra("type","");
                        startActivity(i);
                    }
                });
            }


            public void resetCalendar() {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates);
                selectedDates.clear();
                minStayDates.clear();
                tempFrom = null;
                tempTo = null;

                if (!bookedDates.isEmpty()) {
                    calendar.setDisableDates(bookedDates);
                }
                calendar.refreshView();

            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);

                Logger.v("onChangeMonth", "month==" + month + " year==" + year);

            }


            // When CalendarSetting flagged an edit and the device is online, it clears the styling
            // of off and tapped days, empties every list and reloads through getSettings. When
            // offline nothing is cleared, but the flag is still reset, so this resume does not
            // retry.
            @Override
            public void onResume() {
                super.onResume();
                Log.e("onRes","-"+CalendarSetting.isCalendarEdit);
                if(CalendarSetting.isCalendarEdit)

                {
                    if(checkNetwork())
                    {
                        calendar.clearTextColorForDates(selectedDatesBooked);
                        for (int i = 0; i < selectedDatesBooked.size(); i++) {
                            calendar.clearBackgroundDrawableForDate(selectedDatesBooked.get(i));
                        }
                        selectedDatesBooked.clear();
                        selectedDatesBefore.clear();
                        disableDates.clear();
                        calendar.clearTextColorForDates(selectedDates);
                        for (int i = 0; i < selectedDates.size(); i++) {
                            calendar.clearBackgroundDrawableForDate(selectedDates.get(i));
                        }
                        calendar.clearSelectedDates();
                        selectedDates.clear();
                        calendar.refreshView();
                        Log.e("onRes", "-cccc getsetting");
                        getSettings();

                    }

                }
                CalendarSetting.isCalendarEdit=false;
            }

            // Toggles the tapped day in selectedDates, matched by exact millisecond value.
            // Example: tapping D adds it. Tapping D again finds it, clears its background and
            // removes it. The red and green lists are repainted and re-selected only on that
            // removal path, so a removed day that is also booked or off gets its dot back.
            @Override
            public void onSelectDate(Date date, View view) {
                // After this call only the days selected again below stay selected.
                calendar.clearSelectedDates();
                int helper_flag = -1;
                for (int i = 0; i < selectedDates.size(); i++) {

                    if (selectedDates.get(i).getTime() == date.getTime()) {
                        helper_flag = i;

                        calendar.clearBackgroundDrawableForDate(selectedDates.get(i));
                        if (Build.VERSION.SDK_INT >= 23) {
                            calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
                        }
                        for(int x=0;x<selectedDatesBefore.size();x++)
                        {
                            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(x));
                            calendar.setSelectedDate(selectedDatesBefore.get(x));
                            if (Build.VERSION.SDK_INT >= 23) {
                                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(x));

                            }
                        }
                        for(int x=0;x<selectedDatesBooked.size();x++)
                        {


                            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green), selectedDatesBooked.get(x));
                            calendar.setSelectedDate(selectedDatesBooked.get(x));
                            if (Build.VERSION.SDK_INT >= 23) {
                                calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDatesBooked.get(x));
                            }
                        }
                    }


                }

                // The removal comes after the loop, so the loop's index stays valid while it runs.
                if (helper_flag != -1) {
                    selectedDates.remove(helper_flag);

                } else {
                    selectedDates.add(date);

                }
                // Every tapped day is redrawn with the button background and white text.
                for (int i = 0; i < selectedDates.size(); i++) {

                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));
                    calendar.setSelectedDate(selectedDates.get(i));
                    if (Build.VERSION.SDK_INT >= 23) {
                        calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDates.get(i));
                    }
                }
                // Disabled days are restyled last, so they show greyed even if a list above
                // painted them.
                calendar.clearTextColorForDates(disableDates);
                for (int i = 0; i < disableDates.size(); i++) {

                    calendar.clearBackgroundDrawableForDate(disableDates.get(i));
                    calendar.setTextColorForDate(getResources().getColor(R.color.divider), disableDates.get(i));
                }


                // Keeps the edit control visible after every tap.
                editlay.setVisibility(View.VISIBLE);
                calendar.refreshView();
                Log.e("vsss", "-" + date.getTime());

            }
        };

        // Set calendar listener
        calendar.setCaldroidListener(listener);
        // The swap happens only while this fragment's view exists. The cast means the host
        // activity has to be a DoctorMainActivity.
        if (getView() != null) {
            ((DoctorMainActivity) getActivity()).switchContent(calendar);
        }

    }


    /**
     * Takes the date's local calendar day, reads it as midnight GMT and returns epoch seconds as a
     * string. Example: 2 January 1970 local becomes "02-01-1970", which gives 86400000 ms and
     * returns "86400", so it round-trips with getDate. A parse failure returns "0".
     */
    public String convertToServerTime(Date date) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(date.getTime());
        long time = 0;

        try {
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat f1 = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formatting in the device zone and parsing in GMT moves to GMT midnight of the same
            // day number. Formatting and parsing again in GMT leaves that value unchanged.
            cal1.setTime(formatter.parse(f1.format(date)));

            String f2 = formatter.format(cal1.getTime());

            Date tempDate = formatter.parse(f2);
            time = tempDate.getTime() / 1000;
            Log.e("timest", "- " + time);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(time);
    }

    /**
     * Matches English weekday names ignoring case and returns the Calendar constants 1 (Sunday) to
     * 7 (Saturday). Any other string, including an empty one, returns 0. A null argument throws.
     */
    public int getDay(String day){
        if(day.equalsIgnoreCase("sunday")){
            return Calendar.SUNDAY;
        }else if(day.equalsIgnoreCase("monday")){
            return Calendar.MONDAY;
        }else if(day.equalsIgnoreCase("tuesday")){
            return Calendar.TUESDAY;
        }else if(day.equalsIgnoreCase("wednesday")){
            return Calendar.WEDNESDAY;
        }else if(day.equalsIgnoreCase("thursday")){
            return Calendar.THURSDAY;
        }else if(day.equalsIgnoreCase("friday")){
            return Calendar.FRIDAY;
        }else if(day.equalsIgnoreCase("saturday")){
            return Calendar.SATURDAY;
        }else{
            return 0;
        }
    }
    /**
     * Connected or connecting counts as online. Otherwise it shows the network-error toast and
     * returns false. It calls getActivity(), so the fragment has to be attached.
     */
    private boolean checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && ((netInfo.getState() == NetworkInfo.State.CONNECTED) || (netInfo.getState() == NetworkInfo.State.CONNECTING))) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }
}
