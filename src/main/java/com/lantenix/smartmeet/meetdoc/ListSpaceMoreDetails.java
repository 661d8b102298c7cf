/*
 * Edits one section of a space listing, chosen by the tabPosition extra: 0 for the cancellation
 * policy, 1 for instant or request booking with house rules, and any other value for availability,
 * stay limits, check-in and check-out hours and hourly ranges. onCreate builds a 24-cell hour
 * table and the lists, then setValues fills the widgets from shared static listing data:
 * MyListings.listingAry for an incomplete or completed listing, or ListSpaceStepTwo.datas when
 * adding. The save button checks the fields of the shown section and calls createListing, which
 * posts them with Volley. Its success handler writes the same values back into that static data,
 * ticks the matching step checkbox in ListSpaceStepTwo except for a completed listing, and closes
 * the screen. Date ranges come from a Caldroid dialog, times from two chained time pickers, and
 * hourly ranges from a dialog grid whose taps share startPosition, endPosition, selectedPositions
 * and disabledPositions with the adapters.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RecyclerItemClickListener;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The activity is its own click, checkbox, time-set and Caldroid dialog-close listener, so each
 * callback below tells its sources apart by view id or by shared fields such as showEndDialog.
 */
public class ListSpaceMoreDetails extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener, MyDialogCloseListener {

    /**
     * startPosition and endPosition hold hour indexes 0 to 23 for a range being picked in the hour
     * dialog; 30 lies outside that range and means no tap yet. mCheckedPostion is the cancellation
     * row tapped in this session, and stays -1 until one is tapped.
     */
    int startPosition = 30, endPosition = 30,mCheckedPostion = -1;
    ImageView back;
    LinearLayout instantLay, mainLay, availableLay,houseruleslay, timeLay,calendarSettingsLay,hourlyDetailLay,checkInOutLay;
    CheckBox instantCheck, requestCheck, always, oneTime;
    RelativeLayout dateLay,hourlyLay,saveLay;
    EditText minStay, maxStay,houserules;
    TextView checkIn, checkOut,checkInTime,checkOutTime,startTime,endTime,clear,save,startDate,endDate;
    /**
     * fromDate and toDate are the one-time availability range; toDate stays null while only a
     * start day is picked, and the save check for one-time availability needs both. minDate and
     * maxDate bound the days the calendar lets the user pick.
     */
    Date minDate, maxDate, fromDate, toDate;
    CaldroidFragment calendar;
    Display display;
    /**
     * booking and calendarText are set by the checkbox listener rather than read from the boxes at
     * save time, and an empty value makes the save button refuse with a toast. cancellationPolicy
     * holds the chosen policy id, and listId is sent with every request.
     */
    String TAG = "ListSpaceMoreDetails",status="",booking="",calendarText="",listId="",durationType = "",cancellationPolicy="";
    /**
     * Formats the chosen check-in and check-out days for the labels as two-digit day, three-letter
     * month and four-digit year.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
    RecyclerView recyclerView,cancellationRecyclerView;
    /**
     * startHour and endHour keep the 24-hour values last returned by the time pickers; tabPosition
     * selects which section is shown, validated and saved.
     */
    int position,startHour,endHour,tabPosition;
    private TimePickerDialog timePickerDialog;
    /**
     * True between opening the check-in picker and receiving its result, so onTimeSet knows that
     * result is the check-in hour and must open the check-out picker next.
     */
    boolean showEndDialog = false;
    /**
     * One map per hour of the day, index 0 for 12 AM through 23 for 11 PM, holding the label parts
     * and two marks; each mark is empty or the map's own index, set when a saved range starts or
     * ends at that hour.
     */
    ArrayList<HashMap<String, String>>hoursList = new ArrayList<>();
    /**
     * Saved hourly ranges, shown under the hourly section and sent on save; each map has
     * timeRange, 24hrsTime, startPosition, endPosition and selectedPositions, and the list is
     * re-sorted by startPosition after each addition made in the hour dialog.
     */
    ArrayList<HashMap<String, String>>selectedHours = new ArrayList<>();
    /**
     * Cancellation policies passed in the intent; the list is only filled when the screen opens on
     * tab 0.
     */
    ArrayList<HashMap<String, String>>cancellationPolicyAry = new ArrayList<>();
    SelectedHourAdapter selectedHourAdapter;
    CancellationRecyclerAdapter cancellationRecyclerAdapter;
    /**
     * Text last built in getParams for the hourly and nightly parameters.
     */
    String hoursAvailableTime = "",checkInOutTime = "";
    /**
     * Days currently picked in the calendar dialog, from none to two; once two are picked they are
     * in ascending order.
     */
    ArrayList<Date>selectedDates = new ArrayList<>();
    /**
     * Hour indexes of the range just picked in the dialog, end points included, waiting for the
     * dialog's save button.
     */
    ArrayList<Integer>selectedPositions = new ArrayList<>();
    /**
     * Hour indexes inside saved ranges, end points excluded; taps on these cells are ignored, they
     * are drawn grey, and a new range may not pass through them.
     */
    ArrayList<Integer>disabledPositions = new ArrayList<>();
    /**
     * The range being built in the dialog; it only gets entries after a second tap gives a valid
     * range, and the dialog's save button tests exactly that.
     */
    HashMap<String, String>selectedMap = new HashMap<>();
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    ImageView leftButton, rightButton, close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_space_more_details);
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
        back = (ImageView) findViewById(R.id.back);
        instantLay = (LinearLayout) findViewById(R.id.instantLay);
        mainLay = (LinearLayout) findViewById(R.id.mainLay);
        availableLay = (LinearLayout) findViewById(R.id.availableLay);
        instantCheck = (CheckBox) findViewById(R.id.instantCheck);
        requestCheck = (CheckBox) findViewById(R.id.requestCheck);
        always = (CheckBox) findViewById(R.id.always);
        oneTime = (CheckBox) findViewById(R.id.oneTime);
        minStay = (EditText) findViewById(R.id.minStay);
        maxStay = (EditText) findViewById(R.id.maxStay);
        houseruleslay = (LinearLayout) findViewById(R.id.houseruleslay);
        houserules = (EditText) findViewById(R.id.houserules);
        dateLay = (RelativeLayout) findViewById(R.id.dateLay);
        checkIn = (TextView) findViewById(R.id.checkIn);
        checkOut = (TextView) findViewById(R.id.checkOut);
        checkInTime = (TextView) findViewById(R.id.checkInTime);
        checkOutTime = (TextView) findViewById(R.id.checkOutTime);
        timeLay = (LinearLayout) findViewById(R.id.timeLay);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        hourlyLay = (RelativeLayout) findViewById(R.id.hourlyLay);
        calendarSettingsLay = (LinearLayout) findViewById(R.id.calendarSettingsLay);
        hourlyDetailLay = (LinearLayout) findViewById(R.id.hourlyDetailLay);
        checkInOutLay = (LinearLayout) findViewById(R.id.checkInOutLay);
        saveLay = (RelativeLayout) findViewById(R.id.saveLay);
        cancellationRecyclerView = (RecyclerView) findViewById(R.id.cancellationRecyclerView);

        // Extras read here: status decides where setValues loads from, position indexes
        // MyListings.listingAry, and tabPosition picks the section; each must be present, since
        // the values are cast and unboxed or dereferenced directly.
        status = (String)getIntent().getExtras().get("status");
        position = (int)getIntent().getExtras().get("position");
        tabPosition = (int)getIntent().getExtras().get("tabPosition");
        // Mirrors the back arrow for right-to-left layouts.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        // The policy list only travels with the intent for the cancellation tab; the cast expects
        // a collection of string maps.
        if (tabPosition == 0) {
            cancellationPolicyAry.addAll((Collection<HashMap<String, String>>)getIntent().getExtras().get("cancellationAry"));
        }
        MeetDocApplication.hideKeyboard(this, findViewById(R.id.parentLay));
        back.setOnClickListener(this);
        // These listeners are attached before setValues runs, so the setChecked calls there fire
        // onCheckedChanged and set booking and calendarText from the stored listing, which the
        // save checks then rely on.
        instantCheck.setOnCheckedChangeListener(this);
        requestCheck.setOnCheckedChangeListener(this);
        always.setOnCheckedChangeListener(this);
        oneTime.setOnCheckedChangeListener(this);
        dateLay.setOnClickListener(this);
        timeLay.setOnClickListener(this);
        hourlyLay.setOnClickListener(this);
        saveLay.setOnClickListener(this);

        back.setVisibility(View.VISIBLE);

        display = getWindowManager().getDefaultDisplay();

        // Builds the 24 hour cells so that the list index equals the hour of day. hour counts 12,
        // 1, 2 and wraps after 12; format counts steps and flips zone each time it reaches 12.
        // Trace: at i=0 format 12 flips PM to AM, giving 12 AM; i=1 gives 1 AM; at i=12 format is
        // back at 12 and flips to PM, giving 12 PM; i=23 gives 11 PM.
        int hour = 12;
        String zone= "PM";
        int format = 12;
        for (int i = 0;i < 24;i++){
            if (hour > 12){
                hour = hour - 12;
            }
            if (format >= 12){
                format = format - 12;
                if (zone.equals("PM")){
                    zone = "AM";
                }else {
                    zone = "PM";
                }
            }
            format = format + 1;
            HashMap<String, String> hoursMap = new HashMap<>();
            hoursMap.put("hour", String.valueOf(hour));
            hoursMap.put("format", zone);
            // Both marks start empty, meaning no saved range begins or ends at this hour yet.
            hoursMap.put("startPosition", "");
            hoursMap.put("endPosition", "");
            hoursList.add(hoursMap);
            hour = hour +1;
        }

        recyclerView.setHasFixedSize(true);
        // Saved ranges appear two per row; SelectedHourAdapter shows its spacer only in the
        // right-hand column.
        GridLayoutManager layoutManager = new GridLayoutManager(ListSpaceMoreDetails.this,2,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps the same selectedHours list object, so adding or removing ranges
        // elsewhere only needs notifyDataSetChanged.
        selectedHourAdapter = new SelectedHourAdapter(ListSpaceMoreDetails.this,selectedHours);
        recyclerView.setAdapter(selectedHourAdapter);

        LinearLayoutManager cancellationManager = new LinearLayoutManager(ListSpaceMoreDetails.this,LinearLayoutManager.VERTICAL,false);
        cancellationRecyclerView.setLayoutManager(cancellationManager);
        // Same sharing as above: the adapter reads cancellationPolicyAry directly, along with the
        // activity's cancellationPolicy and mCheckedPostion.
        cancellationRecyclerAdapter = new CancellationRecyclerAdapter(ListSpaceMoreDetails.this,cancellationPolicyAry);
        cancellationRecyclerView.setAdapter(cancellationRecyclerAdapter);

        // Both status groups run the same loading; any other status loads nothing and leaves the
        // three section layouts as the layout file sets them.
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("add")){
            setValues();
            setTab();
        }

        if (status.equalsIgnoreCase("completed")){
            setValues();
            setTab();
        }
    }

    /**
     * Shows one section by tabPosition: mainLay for 0, instantLay for 1 and availableLay for any
     * other value, with the save bar visible in each case.
     */
    private void setTab()
    {
        if (tabPosition == 0){
            mainLay.setVisibility(View.VISIBLE);
            instantLay.setVisibility(View.GONE);
            availableLay.setVisibility(View.GONE);
            saveLay.setVisibility(View.VISIBLE);
        }else if (tabPosition == 1){
            mainLay.setVisibility(View.GONE);
            instantLay.setVisibility(View.VISIBLE);
            availableLay.setVisibility(View.GONE);
            saveLay.setVisibility(View.VISIBLE);
        }else{
            mainLay.setVisibility(View.GONE);
            instantLay.setVisibility(View.GONE);
            availableLay.setVisibility(View.VISIBLE);
            saveLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the stored listing into the widgets and into the hour state. The two branches do the
     * same work on different sources: MyListings.listingAry at position for incomplete or
     * completed listings, and ListSpaceStepTwo.datas when adding. If neither test passes, the
     * widgets keep their layout defaults.
     */
    private void setValues(){
        if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))){
            HashMap<String, String>list = MyListings.listingAry.get(position);
            // listId is kept for the request parameters in getParams.
            listId = list.get("list_id");
            // Checking either box fires onCheckedChanged, which sets booking; the house rules
            // block is only revealed for instant booking.
            if (list.get("instant_book").equalsIgnoreCase("true")){
                instantCheck.setChecked(true);
                houseruleslay.setVisibility(View.VISIBLE);
                houserules.setText(list.get("home_rules"));
            }else if (list.get("instant_book") != null && list.get("instant_book").equalsIgnoreCase("false")){
                requestCheck.setChecked(true);
            }

            // An empty availability leaves both boxes unchecked, so calendarText stays empty until
            // the user picks one; any value other than always counts as one-time and reveals the
            // date row.
            if (!list.get("availability").equalsIgnoreCase("")) {
                if (list.get("availability").equalsIgnoreCase("always")) {
                    always.setChecked(true);
                } else {
                    oneTime.setChecked(true);
                    dateLay.setVisibility(View.VISIBLE);
                }
            }

            durationType = list.get("duration_type");
            // With hourly booking enabled, perhour hides the day-based settings and the
            // check-in/out block, pernight hides the hourly block, and other types leave all three
            // as they are; with it disabled the hourly block is hidden.
            if(Constants.ENABLE_HOURLY_BOOK) {
                if (durationType.equals("perhour")) {
                    calendarSettingsLay.setVisibility(View.GONE);
                    checkInOutLay.setVisibility(View.GONE);
                } else if (durationType.equals("pernight")) {
                    hourlyDetailLay.setVisibility(View.GONE);
                }
            }else{
                hourlyDetailLay.setVisibility(View.GONE);
            }


            // A stored nightly time is only shown when it contains " - "; it goes through
            // convertToHours, is split back on " - ", and each side has ":00" removed before
            // filling the two labels.
            String nightTime = list.get("night_availabletime");
            if (!nightTime.equalsIgnoreCase("")) {
                if (nightTime.contains(" - ")){
                    String getTime = MeetDocApplication.convertToHours(nightTime);
                    String[] times = getTime.split(" - ");
                    String check_in = times[0].replace(":00", "");
                    String check_out = times[1].replace(":00", "");
                    checkInTime.setText(check_in);
                    checkOutTime.setText(check_out);
                }
            }

            minStay.setText(list.get("minimum_stay"));
            maxStay.setText(list.get("maximum_stay"));

            // Rebuilds each saved hourly range. Entries are comma separated and each must read
            // start - end in 24-hour form. Trace for 9:00 - 12:00: start 9, end 12, count 3,
            // positions 9, 10, 11, 12.
            String hoursTime = list.get("hours_availabletime");
            if (!hoursTime.equals("")) {
                String[] Availabletime;
                // A string with a single range and no comma still yields one entry.
                if (hoursTime.contains(",")) {
                    Availabletime = hoursTime.split(",");
                }else {
                    Availabletime = hoursTime.split(",");
                }

                for (int i = 0;i < Availabletime.length;i++) {
                    HashMap<String, String>map = new HashMap<>();
                    String str = Availabletime[i];
                    String displayTime = MeetDocApplication.convertToHours(str);
                    String[] startEnd = str.split(" - ");
                    String startPosition = startEnd[0].replace(":00", "").trim();
                    String endPosition = startEnd[1].replace(":00", "").trim();
                    int count = Integer.parseInt(endPosition) - Integer.parseInt(startPosition);
                    int selected = Integer.parseInt(startPosition);
                    ArrayList<Integer>positions = new ArrayList<>();
                    for (int j = 0;j <= count;j++){
                        positions.add(selected);
                        selected = selected + 1;
                    }
                    map.put("timeRange", displayTime);
                    map.put("24hrsTime", str);
                    map.put("startPosition", startPosition);
                    map.put("endPosition", endPosition);
                    // Here selectedPositions is stored before the end points are removed, so for 9
                    // to 12 it reads 9,10,11,12; the regex drops the brackets and the space after
                    // each comma.
                    map.put("selectedPositions", positions.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                    selectedHours.add(map);

                    // Marks the cells where this range starts and ends, so the dialog greys them
                    // and refuses new ranges that pass through them.
                    int a = Integer.parseInt(startPosition);
                    hoursList.get(Integer.parseInt(startPosition)).put("startPosition", String.valueOf(Math.round(a)));
                    int b = Integer.parseInt(endPosition);
                    hoursList.get(Integer.parseInt(endPosition)).put("endPosition", String.valueOf(Math.round(b)));

                    // Both calls take int arguments, so they remove by index: first the start,
                    // then the end. What remains, 10 and 11 in the example, becomes disabled.
                    positions.remove(0);
                    positions.remove(positions.size()-1);
                    disabledPositions.addAll(positions);
                }
                selectedHourAdapter.notifyDataSetChanged();
            }else{
                selectedHourAdapter.notifyDataSetChanged();
            }

            // The stored values are parsed as longs; each is formatted by getDate as a day string
            // and parsed back with the same pattern, so fromDate and toDate land at midnight of
            // that day in the default time zone.
            if (!list.get("start_date").equals("") && !list.get("end_date").equals("")) {
                long serverStartDate = Long.parseLong(list.get("start_date"));
                long serverEndDate = Long.parseLong(list.get("end_date"));

                SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    fromDate = simpledateformat.parse(MeetDocApplication.getDate(serverStartDate, "dd-MM-yyyy"));
                    toDate = simpledateformat.parse(MeetDocApplication.getDate(serverEndDate, "dd-MM-yyyy"));
                }catch (ParseException e){
                    // On a parse failure the dates stay as they were, while the labels below are
                    // still set.
                    e.printStackTrace();
                }

                String joinStart = MeetDocApplication.getDate(serverStartDate, "dd-MMM-yyyy");
                String joinEnd = MeetDocApplication.getDate(serverEndDate, "dd-MMM-yyyy");

                checkIn.setText(joinStart);
                checkOut.setText(joinEnd);
            }
            // A stored policy id lets the cancellation adapter tick the matching row when it is
            // first drawn.
            if(list.get("cancellation_type") != null && !list.get("cancellation_type").equalsIgnoreCase("")) {
                cancellationPolicy = list.get("cancellation_type");
            }
        }else if (ListSpaceStepTwo.datas.size() > 0 && status.equalsIgnoreCase("add")){
            listId = ListSpaceStepTwo.datas.get("list_id");
            if (ListSpaceStepTwo.datas.get("instant_book").equalsIgnoreCase("true")){
                instantCheck.setChecked(true);
                houseruleslay.setVisibility(View.VISIBLE);
                houserules.setText(ListSpaceStepTwo.datas.get("home_rules"));
            }else if (ListSpaceStepTwo.datas.get("instant_book") != null && ListSpaceStepTwo.datas.get("instant_book").equalsIgnoreCase("false")){
                requestCheck.setChecked(true);
            }
            if (!ListSpaceStepTwo.datas.get("availability").equalsIgnoreCase("")) {
                if (ListSpaceStepTwo.datas.get("availability").equalsIgnoreCase("always")) {
                    always.setChecked(true);
                } else {
                    oneTime.setChecked(true);
                    dateLay.setVisibility(View.VISIBLE);
                }
            }

            durationType = ListSpaceStepTwo.datas.get("duration_type");
            if(Constants.ENABLE_HOURLY_BOOK) {
                if (durationType.equals("perhour")) {
                    calendarSettingsLay.setVisibility(View.GONE);
                    checkInOutLay.setVisibility(View.GONE);
                } else if (durationType.equals("pernight")) {
                    hourlyDetailLay.setVisibility(View.GONE);
                }
            }else{
                hourlyDetailLay.setVisibility(View.GONE);
            }


            String nightTime = ListSpaceStepTwo.datas.get("night_availabletime");
            if (!nightTime.equalsIgnoreCase("")) {
                if (nightTime.contains(" - ")){
                    String getTime = MeetDocApplication.convertToHours(nightTime);
                    String[] times = getTime.split(" - ");
                    String check_in = times[0].replace(":00", "");
                    String check_out = times[1].replace(":00", "");
                    checkInTime.setText(check_in);
                    checkOutTime.setText(check_out);
                }
            }

            minStay.setText(ListSpaceStepTwo.datas.get("minimum_stay"));
            maxStay.setText(ListSpaceStepTwo.datas.get("maximum_stay"));

            // Any exception while rebuilding hourly ranges is printed and stops the remaining
            // ranges; the ones added before the failure stay in the lists.
            try {
                String hoursTime = ListSpaceStepTwo.datas.get("hours_availabletime");
                if (!hoursTime.equals("")) {
                    String[] Availabletime;
                    if (hoursTime.contains(",")) {
                        Availabletime = hoursTime.split(",");
                    }else {
                        Availabletime = hoursTime.split(",");
                    }
                    for (int i = 0;i < Availabletime.length;i++) {
                        HashMap<String, String>map = new HashMap<>();
                        String str = Availabletime[i];
                        String displayTime = MeetDocApplication.convertToHours(str);
                        String[] startEnd = str.split(" - ");
                        String startPosition = startEnd[0].replace(":00", "").trim();
                        String endPosition = startEnd[1].replace(":00", "").trim();
                        int count = Integer.parseInt(endPosition) - Integer.parseInt(startPosition);
                        int selected = Integer.parseInt(startPosition);
                        ArrayList<Integer>positions = new ArrayList<>();
                        for (int j = 0;j <= count;j++){
                            positions.add(selected);
                            selected = selected + 1;
                        }

                        int a = Integer.parseInt(startPosition);
                        hoursList.get(Integer.parseInt(startPosition)).put("startPosition", String.valueOf(Math.round(a)));
                        int b = Integer.parseInt(endPosition);
                        hoursList.get(Integer.parseInt(endPosition)).put("endPosition", String.valueOf(Math.round(b)));

                        // Unlike the branch above, the end points are removed before
                        // selectedPositions is stored, so for 9 to 12 it reads 10,11.
                        positions.remove(0);
                        positions.remove(positions.size()-1);
                        disabledPositions.addAll(positions);

                        map.put("timeRange", displayTime);
                        map.put("24hrsTime", str);
                        map.put("startPosition", startPosition);
                        map.put("endPosition", endPosition);
                        map.put("selectedPositions", positions.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));

                        selectedHours.add(map);
                    }
                    selectedHourAdapter.notifyDataSetChanged();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            if (!ListSpaceStepTwo.datas.get("start_date").equals("") && !ListSpaceStepTwo.datas.get("end_date").equals("")) {
                long serverStartDate = Long.parseLong(ListSpaceStepTwo.datas.get("start_date"));
                long serverEndDate = Long.parseLong(ListSpaceStepTwo.datas.get("end_date"));

                // The stored value is in seconds, so it is scaled to the milliseconds that the Date
                // constructor takes.
                fromDate = new Date(serverStartDate * 1000L);
                toDate = new Date(serverEndDate * 1000L);

                String joinStart = MeetDocApplication.getDate(serverStartDate, "dd-MMM-yyyy");
                String joinEnd = MeetDocApplication.getDate(serverEndDate, "dd-MMM-yyyy");

                checkIn.setText(joinStart);
                checkOut.setText(joinEnd);
            }
            if(ListSpaceStepTwo.datas.get("cancellation_type") != null && !ListSpaceStepTwo.datas.get("cancellation_type").equalsIgnoreCase("")) {
                cancellationPolicy = ListSpaceStepTwo.datas.get("cancellation_type");
            }
        }
    }

    /**
     * Keeps each pair of boxes exclusive: checking one unchecks its partner, which calls this
     * method again for the partner with bool false. booking and calendarText only change when a
     * box is checked; unchecking leaves the last value in place.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean bool) {
        int id = compoundButton.getId();
        if (id == R.id.instantCheck) {
            MeetDocApplication.preventMultipleClick(instantCheck);
            if (bool){
                houseruleslay.setVisibility(View.VISIBLE);
                booking = "instant";
                if (requestCheck.isChecked()){
                    requestCheck.setChecked(false);
                }
            }else{
                MeetDocApplication.hideSoftKeyboard(ListSpaceMoreDetails.this);
                // Unchecking instant booking hides the house rules field; its text stays in the
                // field, but createListing sends house rules only when booking is instant.
                houseruleslay.setVisibility(View.GONE);
            }
        } else if (id == R.id.requestCheck) {
            MeetDocApplication.preventMultipleClick(requestCheck);
            if (bool){
                booking = "request";
                if (instantCheck.isChecked()){
                    instantCheck.setChecked(false);
                }
            }
        } else if (id == R.id.always) {
            MeetDocApplication.preventMultipleClick(always);
            if (bool){
                // Hiding dateLay here covers the case where oneTime was checked; unchecking
                // oneTime also hides it in its own branch.
                calendarText = "always";
                if (oneTime.isChecked()){
                    oneTime.setChecked(false);
                    dateLay.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.oneTime) {
            MeetDocApplication.preventMultipleClick(oneTime);
            if (bool){
                // The values always and onetime are what getParams sends as available_booking, and
                // what setValues compares against when loading.
                calendarText = "onetime";
                dateLay.setVisibility(View.VISIBLE);
                if (always.isChecked()){
                    always.setChecked(false);
                }
            }else {
                dateLay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the shown section to API_CREATE_LISTINGS. Volley calls getParams when it builds the
     * request body, so the widgets are read then. On a response the handler mirrors the values
     * into the static listing data and finishes the screen; on an error it only logs, and the
     * screen stays open.
     */
    private void createListing()
    {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_CREATE_LISTINGS, new Response.Listener<String>() {
            @Override
            public void onResponse(String createCourseResponse) {
                Logger.v(TAG, "createlisting+res:"+createCourseResponse);
                ApiParsing apiParsing = new ApiParsing(ListSpaceMoreDetails.this);
                HashMap<String, String>map = new HashMap<>();
                // The parsed response supplies the server's night and hourly time strings, and
                // these are stored in place of the locally built ones.
                map.putAll(apiParsing.getMyListingResponse(createCourseResponse));

                // The same status test as setValues picks which static store is updated, so the
                // entry that was loaded is the one that changes.
                if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))){
                    if (tabPosition == 1){
                        if (booking.equals("instant")){
                            // Any booking other than instant is saved as false with empty house
                            // rules.
                            MyListings.listingAry.get(position).put("instant_book", "true");
                            MyListings.listingAry.get(position).put("home_rules", houserules.getText().toString().trim());
                        }else{
                            MyListings.listingAry.get(position).put("instant_book", "false");
                            MyListings.listingAry.get(position).put("home_rules", "");
                        }
                        // Only an incomplete listing ticks the booking step; a completed one just
                        // updates its list entry.
                        if (status.equalsIgnoreCase("incomplete")) {
                            ListSpaceStepTwo.bookingCheck.setChecked(true);
                        }
                    }else if (tabPosition == 2){
                        MyListings.listingAry.get(position).put("availability", calendarText);
                        MyListings.listingAry.get(position).put("minimum_stay", minStay.getText().toString().trim());
                        MyListings.listingAry.get(position).put("maximum_stay", maxStay.getText().toString().trim());

                        if (calendarText.equals("onetime") && fromDate != null && toDate != null){
                            // Dates are stored as epoch seconds by dividing the millisecond time
                            // by 1000, the form setValues parses back.
                            MyListings.listingAry.get(position).put("start_date", Long.toString(fromDate.getTime() / 1000));
                            MyListings.listingAry.get(position).put("end_date", Long.toString(toDate.getTime() / 1000));
                        }else{
                            MyListings.listingAry.get(position).put("start_date", "");
                            MyListings.listingAry.get(position).put("end_date", "");
                        }
                        // Night time is stored only if the check-in block is visible and the two
                        // labels are not both still their default prompts; otherwise it is
                        // cleared.
                        if(checkInOutLay.getVisibility() == View.VISIBLE && !(checkInTime.getText().equals(ListSpaceMoreDetails.this.getString(R.string.check_in)) &&checkOutTime.getText().equals(ListSpaceMoreDetails.this.getString(R.string.check_out))))
                        {
                            MyListings.listingAry.get(position).put("night_availabletime", map.get("night_availabletime"));
                        }
                        else
                        {
                            MyListings.listingAry.get(position).put("night_availabletime", "");
                        }
                        // An empty or missing hourly value in the response clears the stored one.
                        if((map.get("hours_availabletime") != null && !map.get("hours_availabletime").equalsIgnoreCase(""))) {
                            MyListings.listingAry.get(position).put("hours_availabletime", map.get("hours_availabletime"));
                        }
                        else
                        {
                            MyListings.listingAry.get(position).put("hours_availabletime", "");
                        }
                        if (status.equalsIgnoreCase("incomplete")) {
                            ListSpaceStepTwo.calendarCheck.setChecked(true);
                        }
                    } else if (tabPosition == 0){
                        MyListings.listingAry.get(position).put("cancellation_type", cancellationPolicy);
                        if (status.equalsIgnoreCase("incomplete")) {
                            ListSpaceStepTwo.cancellationCheck.setChecked(true);
                        }
                    }
                }else if (ListSpaceStepTwo.datas.size() > 0 && status.equalsIgnoreCase("add")){
                    if (tabPosition == 1){
                        if (booking.equals("instant")){
                            ListSpaceStepTwo.datas.put("instant_book", "true");
                            ListSpaceStepTwo.datas.put("home_rules", houserules.getText().toString().trim());
                        }else{
                            ListSpaceStepTwo.datas.put("instant_book", "false");
                            ListSpaceStepTwo.datas.put("home_rules", "");
                        }
                        ListSpaceStepTwo.bookingCheck.setChecked(true);
                    }else if (tabPosition == 2){
                        ListSpaceStepTwo.datas.put("availability", calendarText);
                        ListSpaceStepTwo.datas.put("minimum_stay", minStay.getText().toString().trim());
                        ListSpaceStepTwo.datas.put("maximum_stay", maxStay.getText().toString().trim());

                        if (calendarText.equals("onetime") && fromDate != null && toDate != null){
                            ListSpaceStepTwo.datas.put("start_date", Long.toString(fromDate.getTime() / 1000));
                            ListSpaceStepTwo.datas.put("end_date", Long.toString(toDate.getTime() / 1000));
                        }else{
                            ListSpaceStepTwo.datas.put("start_date", "");
                            ListSpaceStepTwo.datas.put("end_date", "");
                        }
                        if(checkInOutLay.getVisibility() == View.VISIBLE && !(checkInTime.getText().equals(ListSpaceMoreDetails.this.getString(R.string.check_in)) &&checkOutTime.getText().equals(ListSpaceMoreDetails.this.getString(R.string.check_out))))
                        {
                            ListSpaceStepTwo.datas.put("night_availabletime", map.get("night_availabletime"));
                        }
                        else
                        {
                            ListSpaceStepTwo.datas.put("night_availabletime", "");
                        }
                        if((map.get("hours_availabletime") != null && !map.get("hours_availabletime").equalsIgnoreCase(""))) {
                            ListSpaceStepTwo.datas.put("hours_availabletime", map.get("hours_availabletime"));
                        }
                        else
                        {
                            ListSpaceStepTwo.datas.put("hours_availabletime", "");
                        }
                        ListSpaceStepTwo.calendarCheck.setChecked(true);
                    } else if (tabPosition == 0){
                        ListSpaceStepTwo.datas.put("cancellation_type", cancellationPolicy);
                        ListSpaceStepTwo.cancellationCheck.setChecked(true);
                    }
                }
                MeetDocApplication.hideSoftKeyboard(ListSpaceMoreDetails.this);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // There is no toast or retry here; the user stays on the screen and can press save
                // again.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);

                if (tabPosition == 1){
                    if (booking.equals("instant")){
                        params.put("instant_book", "true");
                        params.put("home_rules", houserules.getText().toString().trim());
                    }else{
                        params.put("instant_book", "false");
                        params.put("home_rules", "");
                    }
                }else if (tabPosition == 2){
                    params.put("available_booking", calendarText);
                    params.put("minimum_stay", minStay.getText().toString().trim());
                    params.put("maximum_stay", maxStay.getText().toString().trim());

                    if (calendarText.equals("onetime") && fromDate != null && toDate != null){
                        params.put("start_date", String.valueOf(MeetDocApplication.getTimeStamp(fromDate)));
                        params.put("end_date", String.valueOf(MeetDocApplication.getTimeStamp(toDate)));
                    }else{
                        params.put("start_date", "");
                        params.put("end_date", "");
                    }
                    // Builds the night time from the two labels, such as 9 AM - 5 PM, converts it
                    // with convertTo24Hours, and removes every space.
                    if(checkInOutLay.getVisibility() == View.VISIBLE && !(checkInTime.getText().equals(ListSpaceMoreDetails.this.getString(R.string.check_in)) &&checkOutTime.getText().equals(ListSpaceMoreDetails.this.getString(R.string.check_out))))
                    {
                        checkInOutTime = checkInTime.getText().toString()+" - "+checkOutTime.getText().toString();
                        checkInOutTime = MeetDocApplication.convertTo24Hours(checkInOutTime).replaceAll(" ", "");
                        params.put("night_availabletime", checkInOutTime);
                    }
                    else
                    {
                        params.put("night_availabletime", "");
                    }
                    // Joins each saved range's 24hrsTime with its spaces removed. A range stored
                    // as 9:00 - 12:00 becomes 9:00-12:00, and two ranges join as
                    // 9:00-12:00,14:00-17:00 once the list brackets and the space after each comma
                    // are stripped.
                    if(hourlyDetailLay.getVisibility() == View.VISIBLE && selectedHours.size() > 0 ) {
                        ArrayList<String>hourlyTime = new ArrayList<>();
                        for (int i = 0;i <selectedHours.size();i++){
                            hourlyTime.add(selectedHours.get(i).get("24hrsTime").replaceAll(" ", ""));
                        }
                        hoursAvailableTime = hourlyTime.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", "");
                        params.put("hours_availabletime", hoursAvailableTime);
                    }
                    else
                    {
                        params.put("hours_availabletime", "");
                    }
                }else{
                    // An empty policy is left out of the request; the save button already refuses
                    // that case before calling createListing.
                    if (!cancellationPolicy.equals("")){
                        params.put("cancellation_policy", cancellationPolicy);
                    }
                }

                Log.d(TAG, "createlisting+getParams: " + params);

                return params;
            }
        };
        // A 20-second timeout with no retries, so a slow server gives a single error callback
        // rather than repeated posts.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Opens the Caldroid dialog for a one-time range. Selection state lives in fromDate, toDate
     * and selectedDates; the dialog's save button copies the range into the checkIn and checkOut
     * labels and dismisses.
     */
    private void chooseDates() {
        Logger.v("openChooseDates", "openChooseDates");
        Calendar min = Calendar.getInstance();
        min.setTimeZone(gmtTime);
        // Caldroid takes a 1-based month, hence the +1 on Calendar.MONTH.
        calendar = CaldroidFragment.newInstance("Select a date", min.get(Calendar.MONTH) + 1,
                min.get(Calendar.YEAR));
        min.add(Calendar.DATE, 0);
        minDate = min.getTime();
        Calendar max = min;
        max.add(Calendar.YEAR, 1);
        maxDate = max.getTime();

        // Days before minDate or after maxDate cannot be picked.
        calendar.setMinDate(minDate);
        calendar.setMaxDate(maxDate);

        final Map<Date, Drawable> bgDrawable = new HashMap<Date, Drawable>();

        // A range chosen earlier is drawn again, start and end pieces mirrored in right-to-left
        // layouts. selectedDates is then emptied so that the next tap starts a fresh range instead
        // of extending the old one.
        selectedDates.clear();
        if (fromDate != null) {
            if (toDate != null) {
                selectedDates.add(fromDate);
                selectedDates.add(toDate);
                if(MeetDocApplication.isRTL(ListSpaceMoreDetails.this))
                {
                    for (int i = 0; i < selectedDates.size(); i++) {
                        if (i == 0) {
                            bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_right_selector));
                        } else if (i == selectedDates.size() - 1) {
                            bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_left_selector));
                        } else {
                            bgDrawable.put(selectedDates.get(i), new ColorDrawable(ListSpaceMoreDetails.this.getResources().getColor(R.color.accent)));
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < selectedDates.size(); i++) {
                        if (i == 0) {
                            bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_left_selector));
                        } else if (i == selectedDates.size() - 1) {
                            bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_right_selector));
                        } else {
                            bgDrawable.put(selectedDates.get(i), new ColorDrawable(ListSpaceMoreDetails.this.getResources().getColor(R.color.accent)));
                        }
                    }
                }
                calendar.refreshView();
                calendar.setSelectedDates(fromDate, toDate);
                calendar.setBackgroundDrawableForDates(bgDrawable);

                bgDrawable.clear();
                selectedDates.clear();
            }
        }
        calendar.refreshView();

        // Listener for the dialog's view creation, month paging and day taps; every handler works
        // on the shared fromDate, toDate and selectedDates.
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Swipe paging is turned off, so the arrow buttons are the only way to change
                // month.
                calendar.setEnableSwipe(false);

                // These views belong to the dialog's layout and only exist once its view is
                // created, which is why they are fetched here instead of in chooseDates.
                leftButton = calendar.getLeftArrowButton();
                rightButton = calendar.getRightArrowButton();
                close = calendar.getCloseButton();
                clear = calendar.getClear();
                save = calendar.getSave();
                startDate = calendar.getStartDate();
                endDate = calendar.getEndDate();
                save.setText(ListSpaceMoreDetails.this.getString(R.string.save));
                if (MeetDocApplication.isRTL(ListSpaceMoreDetails.this.getBaseContext())) {
                    leftButton.setRotation(180);
                    rightButton.setRotation(180);
                } else {
                    leftButton.setRotation(0);
                    rightButton.setRotation(0);
                }


                // save starts hidden and appears only when a second, different day completes a
                // range.
                save.setVisibility(View.GONE);

                if (save != null) {
                    save.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // With only a start day picked the labels stay unchanged, though
                            // fromDate keeps that day.
                            if (toDate != null) {
                                Logger.v("check_in","check_in=="+fromDate+"  check_out=="+toDate);
                                checkIn.setText(formatter.format(fromDate));
                                checkOut.setText(formatter.format(toDate));
                            }
                            calendar.dismiss();
                        }
                    });
                }

                // The left arrow starts hidden because the dialog opens on the month of minDate.
                leftButton.setVisibility(View.INVISIBLE);
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Closing drops the picked days from selectedDates but leaves fromDate
                            // and toDate as they are.
                            selectedDates.clear();
                            calendar.dismiss();
                        }
                    });
                }

                if (clear != null) {
                    clear.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Clear resets everything, including fromDate and toDate, so a later
                            // save with one-time availability asks for dates again.
                            save.setVisibility(View.GONE);
                            calendar.clearBackgroundDrawableForDates(selectedDates);
                            calendar.clearSelectedDates();
                            selectedDates.clear();
                            fromDate = null;
                            toDate = null;
                            calendar.refreshView();
                            startDate.setText(getString(R.string.start_date));
                            endDate.setText(getString(R.string.end_date));
                        }
                    });
                }

            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                if (leftButton != null) {
                    if (month == min.get(Calendar.MONTH) + 1 &&
                            year == min.get(Calendar.YEAR)) {
                        leftButton.setVisibility(View.INVISIBLE);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
                if (rightButton != null) {
                    if (month == min.get(Calendar.MONTH) + 1 && year == min.get(Calendar.YEAR) + 1) {
                        rightButton.setVisibility(View.INVISIBLE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onSelectDate(Date date, View view) {
                if(save.getVisibility() == View.VISIBLE){
                    save.setVisibility(View.GONE);
                }
                if (selectedDates.isEmpty()) {
                    // The lone start day is drawn as a circle and the end label goes back to its
                    // prompt.
                    calendar.clearSelectedDates();
                    fromDate = date;
                    toDate = null;
                    selectedDates.add(fromDate);

                    calendar.setSelectedDate(fromDate);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), fromDate);

                    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf.format(fromDate));
                    endDate.setText(getString(R.string.end_date));
                } else if (selectedDates.size() > 1) {
                    Logger.v("onSelectDate","else if1=="+date);
                    calendar.clearBackgroundDrawableForDate(fromDate);
                    calendar.clearBackgroundDrawableForDate(toDate);
                    calendar.clearSelectedDates();
                    calendar.clearSelectedDate(fromDate);

                    selectedDates.clear();

                    fromDate = date;
                    toDate = null;

                    selectedDates.add(fromDate);
                    calendar.setSelectedDate(fromDate);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), fromDate);

                    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf.format(fromDate));
                    endDate.setText(getString(R.string.end_date));
                } else {
                    // Tapping the start day again matches neither test and changes nothing.
                    if (date.before(fromDate) || date.after(fromDate)) {
                        save.setVisibility(View.VISIBLE);
                        Logger.v("onSelectDate","else=="+date);

                        bgDrawable.clear();
                        // An earlier day swaps roles with the start: with a start on the 10th,
                        // tapping the 5th makes the 5th the start and the 10th the end, keeping
                        // selectedDates in ascending order.
                        if (date.before(fromDate)) {
                            Date dummy = fromDate;
                            fromDate = date;
                            date = dummy;
                            selectedDates.remove(0);
                            selectedDates.add(fromDate);
                        }
                        toDate = date;
                        selectedDates.add(toDate);
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                        startDate.setText(sdf.format(fromDate));
                        endDate.setText(sdf.format(toDate));

                        if(MeetDocApplication.isRTL(ListSpaceMoreDetails.this))
                        {
                            for (int i = 0; i < selectedDates.size(); i++) {
                                if (i == 0) {
                                    bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_right_selector));
                                } else if (i == selectedDates.size() - 1) {
                                    bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_left_selector));
                                } else {
                                    bgDrawable.put(selectedDates.get(i), new ColorDrawable(ListSpaceMoreDetails.this.getResources().getColor(R.color.accent)));
                                }
                            }
                        }
                        else
                        {
                            for (int i = 0; i < selectedDates.size(); i++) {
                                if (i == 0) {
                                    bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_left_selector));
                                } else if (i == selectedDates.size() - 1) {
                                    bgDrawable.put(selectedDates.get(i), ListSpaceMoreDetails.this.getResources().getDrawable(R.drawable.calendar_right_selector));
                                } else {
                                    bgDrawable.put(selectedDates.get(i), new ColorDrawable(ListSpaceMoreDetails.this.getResources().getColor(R.color.accent)));
                                }
                            }
                        }
                        calendar.refreshView();
                        calendar.setSelectedDates(fromDate, toDate);
                        calendar.setBackgroundDrawableForDates(bgDrawable);
                        bgDrawable.clear();
                    }
                }
                calendar.refreshView();
            }
        };

        // Setup Caldroid

        calendar.setCaldroidListener(listener);
        calendar.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Called when the Caldroid dialog closes; removes the calendar fragment from the fragment
     * manager.
     */
    @Override
    public void handleDialogClose(DialogInterface dialog) {
        getSupportFragmentManager().beginTransaction().remove(calendar).commit();
    }

    /**
     * Receives the results of both pickers. The hour becomes 12-hour text: 0 gives 12 AM, 1 to 11
     * keep their value with AM, 12 gives 12 PM, and 13 to 23 lose 12 with PM, so 17 becomes 5 PM.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String hour = "";
        int hrs = 12;
        Log.v("onTimeSet", "hour=" + hourOfDay + "& minute=" + minute);
        if (hourOfDay > 12) {
            hour = "PM";
            hrs = hourOfDay - 12;
        } else if (hourOfDay == 0) {
            hour = "AM";
            hrs = 12;
        } else {
            if (hourOfDay == 12) {
                hour = "PM";
                hrs = hourOfDay;
            } else {
                hour = "AM";
                hrs = hourOfDay;
            }
        }

        // showEndDialog marks this as the check-in result: it is cleared, the check-out picker
        // opens, and the check-in label and startHour are set. The next result then takes the else
        // branch and sets the check-out label and endHour.
        if (showEndDialog) {
            showEndDialog = false;
            Calendar now = Calendar.getInstance();
            Calendar calendar;
            // An empty check-out label opens the picker at the current hour; otherwise the label,
            // such as 5 PM, is parsed back to 17 to preselect it.
            if (checkOutTime.getText().equals("")){
                timePickerDialog = TimePickerDialog.newInstance(ListSpaceMoreDetails.this,now.get(Calendar.HOUR_OF_DAY),now.get(Calendar.MINUTE),false);
            }else{
                String time = checkOutTime.getText().toString();
                String[] array = time.split(" ");
                String selectedTime = array[0].replace(":00","");
                String selectedTimeMode = array[1].replace(":00","");
                int selectedhour = Integer.parseInt(selectedTime);
                // 12 PM stays 12 and 12 AM becomes 24; the Calendar below is lenient, so an hour
                // of 24 rolls over and HOUR_OF_DAY reads back as 0, and only that field is read
                // from it.
                if (selectedTimeMode.equals("PM") && selectedhour != 12) {
                    selectedhour = selectedhour + 12;
                } else if (selectedTimeMode.equals("AM") && selectedhour == 12) {
                    selectedhour = selectedhour + 12;
                }

                calendar = Calendar.getInstance();
                calendar.set(now.get(Calendar.DAY_OF_YEAR),now.get(Calendar.DAY_OF_MONTH),now.get(Calendar.DAY_OF_MONTH),selectedhour,now.get(Calendar.MINUTE));
                timePickerDialog = TimePickerDialog.newInstance(
                        ListSpaceMoreDetails.this,
                        calendar.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false
                );
            }
            // Minutes are turned off, so only whole hours can be chosen, matching the hour-only
            // labels.
            timePickerDialog.enableMinutes(false);
            timePickerDialog.setTitle(getString(R.string.checkout));
            timePickerDialog.show(getFragmentManager(),"TimePickerDialog");
            checkInTime.setText(String.valueOf(hrs)+" "+hour);
            startHour = hourOfDay;
        }else{
            checkOutTime.setText(String.valueOf(hrs)+" "+hour);
            endHour = hourOfDay;
        }
    }

    /**
     * Opens a full-screen dialog with the 24 hour cells in six columns. Taps go through
     * recyclerItemClick, which builds one pending range; the dialog's save button turns that range
     * into a saved entry in selectedHours.
     */
    private void showHourSelectionDialog(){
        //Dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.hour_selection_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);


        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        TextView save = (TextView) dialog.findViewById(R.id.save);
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        startTime = (TextView) dialog.findViewById(R.id.startTime);
        endTime = (TextView) dialog.findViewById(R.id.endTime);

        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(ListSpaceMoreDetails.this,6,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Taps are caught by an item touch listener, so the per-tap logic lives in
        // recyclerItemClick rather than in the view holder.
        recyclerView.addOnItemTouchListener(recyclerItemClick(ListSpaceMoreDetails.this,recyclerView));
        // Each opening makes a new adapter over the shared hoursList, so marks made by earlier
        // saves and by setValues show every time.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(ListSpaceMoreDetails.this,hoursList);
        recyclerView.setAdapter(adapter);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // selectedMap only has entries when the last pair of taps gave a valid range;
                // otherwise the pending start is dropped by resetting both markers to 30.
                if (!selectedMap.isEmpty()) {
                    // Inner hours become disabled: for 9 to 12 that is 10 and 11. For a range
                    // ending at midnight, 22 to 0, the list is 22, 23, 24, 0, so 23 and 24 are
                    // disabled.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        if (i != 0 && i != selectedPositions.size() - 1) {
                            Log.v("i", "i=" + i);
                            disabledPositions.add(selectedPositions.get(i));
                        }
                    }

                    int a = selectedPositions.get(0);
                    int b = selectedPositions.get(selectedPositions.size() - 1);

                    int c, d;

                    // Orders the end points so that c is the start. A backward pick such as 15
                    // then 10 is stored as 15 down to 10 and flipped to c 10, d 15; when the last
                    // entry is 0 the order is kept, so 22 to 0 keeps c 22 and d 0.
                    if (a > b && b != 0) {
                        c = selectedPositions.get(selectedPositions.size() - 1);
                        d = selectedPositions.get(0);
                    } else {
                        c = selectedPositions.get(0);
                        d = selectedPositions.get(selectedPositions.size() - 1);
                    }
                    hoursList.get(c).put("startPosition", String.valueOf(c));
                    hoursList.get(d).put("endPosition", String.valueOf(d));

                    selectedMap.put("startPosition", String.valueOf(c));
                    selectedMap.put("endPosition", String.valueOf(d));
                    selectedPositions.clear();
                    selectedHours.add(selectedMap);
                    // A fresh map, so the entry just added to selectedHours is not changed by the
                    // next selection.
                    selectedMap = new HashMap<String, String>();

                    Log.v("selectedHours", "selectedHours=" + selectedHours);

                    // Sorts the saved ranges by start hour in place with pairwise swaps, so the
                    // chips appear in time order; starts 14 and 9 end up as 9 and 14.
                    HashMap<String,String>temp = new HashMap<>();
                    for (int i = 0;i < selectedHours.size();i++){
                        int next = i + 1;
                        for (int j = next;j < selectedHours.size();j++){
                            if (Integer.parseInt(selectedHours.get(i).get("startPosition")) > Integer.parseInt(selectedHours.get(j).get("startPosition"))){
                                temp = selectedHours.get(i);
                                selectedHours.set(i,selectedHours.get(j));
                                selectedHours.set(j,temp);
                            }
                        }
                    }

                    Log.v("selectedHours", "selectedHours=" + selectedHours);
                    selectedHourAdapter.notifyDataSetChanged();
                }else{
                    // Nothing valid was picked, so a pending start tap is dropped.
                    startPosition = 30;
                    endPosition = 30;
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses; startPosition and selectedPositions keep their values
                // for the next opening.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Draws the 24 hour cells of the dialog from hoursList, colouring them from the activity's
     * selection state, which it reads but does not change.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>{
        ArrayList<HashMap<String, String>>Hours = new ArrayList<>();
        Context context;


        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView hourText,formatText;
            RelativeLayout mainLay;
            int hourColor, formatColor;

            public MyViewHolder(View view) {
                super(view);

                hourText = (TextView) view.findViewById(R.id.hourText);
                formatText = (TextView) view.findViewById(R.id.formatText);
                // The layout's own text colours are saved once so each bind can restore them after
                // the cell was drawn white on accent.
                hourColor = hourText.getCurrentTextColor();
                formatColor = formatText.getCurrentTextColor();
                mainLay = (RelativeLayout) view.findViewById(R.id.mainLay);

                mainLay.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                view.getId();
            }
        }

        public RecyclerViewAdapter(Context context,ArrayList<HashMap<String, String>>Hours){
            this.Hours = Hours;
            this.context = context;
        }

        @Override
        public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hour_selection_items, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int pos) {
            final HashMap<String, String>map = Hours.get(pos);

            holder.hourText.setText(map.get("hour"));
            holder.formatText.setText(map.get("format"));
            // Colours are reset first because recycled holders keep those of the cell they showed
            // before.
            holder.hourText.setTextColor(holder.hourColor);
            holder.formatText.setTextColor(holder.formatColor);

            // Grey: a cell that is both the end of one saved range and the start of another, or an
            // inner hour of a saved range.
            if ((map.get("startPosition").equals(String.valueOf(pos)) && map.get("endPosition").equals(String.valueOf(pos))) || disabledPositions.contains(pos)){
                holder.mainLay.setBackgroundColor(getResources().getColor(R.color.sixth_text));
            }else{
                // Accent with white text: the pending start, or any hour of a range picked but not
                // yet saved.
                if (startPosition == pos || selectedPositions.contains(pos)){
                    holder.mainLay.setBackgroundColor(getResources().getColor(R.color.accent));
                    holder.formatText.setTextColor(getResources().getColor(R.color.white));
                    holder.hourText.setTextColor(getResources().getColor(R.color.white));
                }else{
                    // A single start or end mark also greys the cell, but the cell stays tappable,
                    // since only disabledPositions blocks taps.
                    if (map.get("startPosition").equals(String.valueOf(pos)) || map.get("endPosition").equals(String.valueOf(pos))){
                        holder.mainLay.setBackgroundColor(getResources().getColor(R.color.sixth_text));
                    }else{
                        holder.mainLay.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return Hours.size();
        }
    }

    /**
     * Lists the saved hourly ranges as chips with a remove button; removing one frees its hours in
     * the dialog.
     */
    public class SelectedHourAdapter extends RecyclerView.Adapter<SelectedHourAdapter.MyViewHolder>{
        ArrayList<HashMap<String, String>>Hours = new ArrayList<>();
        Context context;


        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView timeRange;
            ImageView cancel;
            View space;
            public MyViewHolder(View view) {
                super(view);

                timeRange = (TextView) view.findViewById(R.id.timeRange);
                cancel = (ImageView) view.findViewById(R.id.cancel);
                space = view.findViewById(R.id.space);

                cancel.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.cancel) {
                    // Every hour listed in the entry's selectedPositions string is taken out of
                    // disabledPositions; listed end points that were never disabled are simply not
                    // found.
                    if (!selectedHours.get(getAdapterPosition()).get("selectedPositions").equalsIgnoreCase("")) {
                        String[] list = selectedHours.get(getAdapterPosition()).get("selectedPositions").split(",");
                        for (int i = 0; i < list.length; i++) {
                            // Integer.valueOf makes remove match by value instead of by index, so
                            // hour 10 is removed, not the entry at index 10.
                            disabledPositions.remove(Integer.valueOf(list[i]));
                        }
                    }

                    // Clearing both marks makes the end hours white and free again in the dialog.
                    int a = Integer.parseInt(selectedHours.get(getAdapterPosition()).get("startPosition"));
                    int b = Integer.parseInt(selectedHours.get(getAdapterPosition()).get("endPosition"));
                    hoursList.get(a).put("startPosition", "");
                    hoursList.get(b).put("endPosition", "");
                    selectedHours.remove(getAdapterPosition());
                    selectedHourAdapter.notifyDataSetChanged();
                }
            }
        }

        public SelectedHourAdapter(Context context,ArrayList<HashMap<String, String>>Hours){
            this.Hours = Hours;
            this.context = context;
        }

        @Override
        public SelectedHourAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.selected_hours_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int pos) {
            final HashMap<String, String>map = Hours.get(pos);

            holder.timeRange.setText(map.get("timeRange"));

            // The spacer is hidden for even positions, the left column of the two-column grid, and
            // shown for odd ones.
            if (pos%2 == 0){
                holder.space.setVisibility(View.GONE);
            }else{
                holder.space.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return Hours.size();
        }
    }

    /**
     * Shows the cancellation policies with a tick image. A row is ticked if it was tapped in this
     * session or its id matches cancellationPolicy, which may come from the stored listing.
     */
    public class CancellationRecyclerAdapter extends RecyclerView.Adapter{


        private Context mContext;
        ArrayList<HashMap<String, String>> Items = new ArrayList<HashMap<String, String>>();

        public CancellationRecyclerAdapter(Context context, ArrayList<HashMap<String, String>> obj) {

            mContext = context;
            Items = obj;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cancellation_list_item, parent, false);
            return new CancellationRecyclerAdapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CancellationRecyclerAdapter.MyViewHolder) {
                CancellationRecyclerAdapter.MyViewHolder myHolder = (CancellationRecyclerAdapter.MyViewHolder) holder;
                try {
                    HashMap<String, String> dataItem = Items.get(position);
                    myHolder.typeName.setText(dataItem.get("name"));
                    myHolder.description.setText(dataItem.get("description"));
                    // After a tap both tests point at the same row, since the click sets
                    // mCheckedPostion and cancellationPolicy together; on first show only the
                    // stored id can tick a row.
                    if (position == mCheckedPostion || (!cancellationPolicy.equals("") && cancellationPolicy.equals(dataItem.get("id")))) {
                        myHolder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        myHolder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                    // The last row hides its divider.
                    if (position == Items.size() - 1) {
                        myHolder.divider.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView typeName, description;
            ImageView typeCheckImage;
            RelativeLayout mainLay;
            LinearLayout descriptionLay;
            View divider;

            public MyViewHolder(View itemView) {

                super(itemView);

                typeName = (TextView) itemView.findViewById(R.id.typeName);
                mainLay = (RelativeLayout) itemView.findViewById(R.id.mainLay);
                description = (TextView) itemView.findViewById(R.id.description);
                descriptionLay = (LinearLayout) itemView.findViewById(R.id.descriptionLay);
                typeCheckImage = (ImageView) itemView.findViewById(R.id.typeCheckImage);
                divider = (View) itemView.findViewById(R.id.divider);

                typeCheckImage.setVisibility(View.VISIBLE);
                descriptionLay.setVisibility(View.VISIBLE);

                mainLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.mainLay) {
                    // Tapping the row that is already chosen does nothing.
                    if (getAdapterPosition() != mCheckedPostion) {
                        mCheckedPostion = getAdapterPosition();
                        // The row's id is what is saved in the listing data and sent as
                        // cancellation_policy.
                        cancellationPolicy = Items.get(getAdapterPosition()).get("id");
                        cancellationRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Builds the tap handler for the hour grid. Each tap either sets a start, or, with a start
     * set, tries to close a range from the start to the tapped hour and checks it against the
     * saved ranges. Taps on disabled hours, and the no-position value -1, only trigger the redraw.
     */
    private RecyclerItemClickListener recyclerItemClick(Context context,final RecyclerView recyclerView){


        return new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!disabledPositions.contains(position) && position != -1){

                    // First tap: the tapped hour becomes the start, the end label resets, and any
                    // earlier valid but unsaved pick is thrown away, so each dialog save adds at
                    // most one range.
                    if (startPosition == 30){
                        Log.v("if", "if");
                        startTime.setText(hoursList.get(position).get("hour") +" "+ hoursList.get(position).get("format"));
                        endTime.setText(ListSpaceMoreDetails.this.getString(R.string.end_time));
                        selectedPositions.clear();
                        selectedMap = new HashMap<>();
                        startPosition = position;
                    }else if (endPosition == 30 && position != startPosition){
                        Log.v("else if", "else if");
                        endPosition = position;
                        ArrayList<Integer>positions = new ArrayList<>();
                        // Tapping an hour before the start makes a backward range, and the labels
                        // swap so that startTime shows the earlier hour.
                        if (startPosition > endPosition){
                            endTime.setText(startTime.getText().toString());
                            startTime.setText(hoursList.get(position).get("hour") +" "+ hoursList.get(position).get("format"));
                            // An end at hour 0 runs the range to midnight: from start 22, count is
                            // 2 and the positions are 22, 23, 24, then 0 is appended.
                            if (endPosition == 0){
                                int count = 24 - startPosition;
                                int selected = startPosition;
                                for (int i = 0;i <= count;i++){
                                    positions.add(selected);
                                    selected = selected + 1;
                                }
                                positions.add(0);
                            }else{
                                // Otherwise the hours are listed downward from the start: start 15
                                // and tap 10 give 15, 14, 13, 12, 11, 10.
                                int count = startPosition - endPosition;
                                int selected = startPosition;
                                for (int i = 0;i <= count;i++){
                                    positions.add(selected);
                                    selected = selected - 1;
                                }
                            }
                        }else{
                            endTime.setText(hoursList.get(position).get("hour") +" "+ hoursList.get(position).get("format"));
                            // Forward: start 9 and tap 12 give 9, 10, 11, 12.
                            int count = endPosition - startPosition;
                            int selected = startPosition;

                            for (int i = 0;i <= count;i++){
                                positions.add(selected);
                                selected = selected + 1;
                            }
                        }
                        // The range is refused if any of its hours is disabled, or if an inner
                        // hour is the start or end of a saved range; hour 24 is skipped because
                        // hoursList only has indexes 0 to 23.
                        boolean isSelected = true;
                        for (int i = 0;i < positions.size();i++){
                            if (disabledPositions.contains(positions.get(i))){
                                isSelected = false;
                                break;
                            }else{
                                if (i != 0 && i != positions.size() - 1){
                                    if (positions.get(i) == 24){
                                    }else{
                                        String start = hoursList.get(positions.get(i)).get("startPosition");
                                        String end = hoursList.get(positions.get(i)).get("endPosition");
                                        if (start.equals(String.valueOf(positions.get(i))) || end.equals(String.valueOf(positions.get(i)))){
                                            isSelected = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // These are local names; endTime here is a String that hides the endTime
                        // field, which is why the TextView below is reached through
                        // ListSpaceMoreDetails.this.
                        String startTIme = hoursList.get(startPosition).get("startPosition");
                        String endTime = hoursList.get(position).get("endPosition");
                        String oppStart = hoursList.get(startPosition).get("endPosition");
                        String oppEnd = hoursList.get(position).get("startPosition");
                        int diff = Math.abs(endPosition - startPosition);

                        // an adjacent pair that already bounds an existing range cannot be picked again
                        if (((startTIme.equals(String.valueOf(startPosition)) && endTime.equals(String.valueOf(endPosition))) || (oppStart.equals(String.valueOf(startPosition)) && oppEnd.equals(String.valueOf(endPosition)))) && diff == 1){
                            isSelected = false;
                        }
                        // Valid: both markers go back to 30 so the next tap starts a new range,
                        // and the pick waits in selectedPositions and selectedMap for the dialog's
                        // save button.
                        if (isSelected){
                            startPosition = 30;
                            endPosition = 30;
                            selectedPositions.addAll(positions);

                            selectedMap.put("timeRange", startTime.getText().toString()+" - "+ ListSpaceMoreDetails.this.endTime.getText().toString());
                            // 24hrsTime is the form getParams later sends, with its spaces
                            // removed.
                            selectedMap.put("24hrsTime", MeetDocApplication.convertTo24Hours(startTime.getText().toString()+" - "+ListSpaceMoreDetails.this.endTime.getText().toString()));
                            selectedMap.put("selectedPositions", selectedPositions.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                        }else{
                            // Refused: the tapped hour becomes the new start so the user can try
                            // again from there, and the pending map is emptied.
                            startPosition = position;
                            ListSpaceMoreDetails.this.endPosition = 30;
                            selectedMap = new HashMap<>();
                            startTime.setText(hoursList.get(position).get("hour") +":00 "+ hoursList.get(position).get("format"));
                        }
                    }else{
                        Log.v("else", "else");
                    }
                }

                // Redraws the grid after every tap, including refused and disabled ones.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
    }

    /**
     * The receiver is unregistered on every pause and registered again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    /**
     * Handles all registered clicks by view id: back, tab switches, other listing screens, save,
     * the date row, the time row and the hourly row.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            MeetDocApplication.hideSoftKeyboard(ListSpaceMoreDetails.this);
            // The calendar only exists once chooseDates has run, hence the null check.
            if (calendar != null){
                calendar.dismiss();
            }
            finish();
        } else if (id == R.id.gridLay) {
            // The tab switches only change which section is shown; nothing is loaded again.
            tabPosition = 2;
            setTab();
        } else if (id == R.id.bookingLay) {
            tabPosition = 1;
            setTab();
        } else if (id == R.id.amenitiesLay) {
            // Amenities and safety open their own screens with the same status and position, so
            // they edit the same listing entry.
            Intent amenitiesLay = new Intent(ListSpaceMoreDetails.this, SelectAmenities.class);
            amenitiesLay.putExtra("status", status);
            amenitiesLay.putExtra("position", position);
            startActivity(amenitiesLay);
        } else if (id == R.id.safetyLay) {
            Intent safetyLay = new Intent(ListSpaceMoreDetails.this, HomeSafety.class);
            safetyLay.putExtra("status", status);
            safetyLay.putExtra("position", position);
            startActivity(safetyLay);
        } else if (id == R.id.saveLay) {
            // Tab 2 checks in order: an availability choice; both stay limits filled and neither
            // equal to 0 when the calendar block is visible; minimum not above maximum; both dates
            // for one-time; both check-in/out labels when that block is visible; at least one
            // hourly range when the hourly block is visible. The first failure shows its toast and
            // nothing is sent.
            if (tabPosition == 2) {
                if (calendarText.equals("")) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, ListSpaceMoreDetails.this.getString(R.string.fill_details));
                } else if (calendarSettingsLay.getVisibility() == View.VISIBLE && (minStay.getText().toString().trim().length() == 0 || maxStay.getText().toString().trim().length() == 0)) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, ListSpaceMoreDetails.this.getString(R.string.fill_details));
                } else if (calendarSettingsLay.getVisibility() == View.VISIBLE && (minStay.getText().toString().trim().equals("0") || maxStay.getText().toString().trim().equals("0"))) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, ListSpaceMoreDetails.this.getString(R.string.stay_zero));
                } else if (calendarSettingsLay.getVisibility() == View.VISIBLE && (minStay.getText().toString().trim().length() != 0 || maxStay.getText().toString().trim().length() != 0) && Integer.parseInt(minStay.getText().toString().trim()) > (Integer.parseInt(maxStay.getText().toString().trim()))) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, ListSpaceMoreDetails.this.getString(R.string.minstayhiger));
                } else if (calendarText.equals("onetime") && (fromDate == null || toDate == null)) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.please_choose_start_and_end_date));
                }else if(checkInOutLay.getVisibility() == View.VISIBLE && (checkInTime.getText().toString().equals("") || checkOutTime.getText().toString().equals("")))
                {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.please_choose_checkin_and_checkout_time));
                }
                else if(hourlyDetailLay.getVisibility() == View.VISIBLE && selectedHours.size() == 0) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.please_choose_hourly_basis_time));
                } else {
                    createListing();
                }
            } else if (tabPosition == 1) {
                // Without a checked booking box booking stays empty, so nothing is sent.
                if (booking.equals("")) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, ListSpaceMoreDetails.this.getString(R.string.fill_details));
                } else {
                    createListing();
                }
            } else if (tabPosition == 0) {
                if (cancellationPolicy.equals("")) {
                    MeetDocApplication.normalToast(ListSpaceMoreDetails.this, ListSpaceMoreDetails.this.getString(R.string.choose_cancellation));
                } else {
                    createListing();
                }
            }
        } else if (id == R.id.dateLay) {
            chooseDates();
        } else if (id == R.id.timeLay) {
            // Opens the check-in picker; showEndDialog is set before show so that onTimeSet chains
            // to the check-out picker. A label such as 9 PM is parsed back to 21 to preselect that
            // hour.
            Calendar now = Calendar.getInstance();
            Calendar calendar;
            if (checkInTime.getText().equals("")){
                timePickerDialog = TimePickerDialog.newInstance(ListSpaceMoreDetails.this,now.get(Calendar.HOUR_OF_DAY),now.get(Calendar.MINUTE),false);
            }else{
                String time = checkInTime.getText().toString();
                String[] array = time.split(" ");
                String selectedTime = array[0];
                String selectedTimeMode = array[1];
                int selectedhour = Integer.parseInt(selectedTime);
                if (selectedTimeMode.equals("PM") && selectedhour != 12) {
                    selectedhour = selectedhour + 12;
                } else if (selectedTimeMode.equals("AM") && selectedhour == 12) {
                    selectedhour = selectedhour + 12;
                }

                calendar = Calendar.getInstance();
                calendar.set(now.get(Calendar.DAY_OF_YEAR),now.get(Calendar.DAY_OF_MONTH),now.get(Calendar.DAY_OF_MONTH),selectedhour,now.get(Calendar.MINUTE));
                timePickerDialog = TimePickerDialog.newInstance(
                        ListSpaceMoreDetails.this,
                        calendar.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false
                );
            }
            timePickerDialog.enableMinutes(false);
            timePickerDialog.setTitle(getResources().getString(R.string.checkin));
            showEndDialog = true;
            timePickerDialog.show(getFragmentManager(),"TimePickerDialog");
        } else if (id == R.id.hourlyLay) {
            // Hourly ranges are picked in their own dialog; only a valid range confirmed with the
            // dialog's save button reaches selectedHours.
            showHourSelectionDialog();
        }
    }
}
