/*
 * Runs a screen that loads a user's calendar settings from the server, lets them edit the
 * settings, and posts them back. The settings are booking type, up to five time slots each with a
 * visit type, consultation length, fee and currency, weekday holidays and cancellation policy.
 * onCreate starts the currency-list and settings requests, getSettings fills detailsParam, and
 * setData copies those values into the views. Slot rows live in slotlist, which SlotAdapter
 * renders and edits in place, and weekday choices live in dayList. When the "type" extra is
 * "dayoff", the form is hidden and two choices instead add or remove the passed dates from the
 * off-date list. Both the save path and the day-off path fill the shared inputParam map, which
 * setSettings posts before closing the screen on success.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.helper.CustomTimePickerDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for every view wired in onCreate, as the time listener for
 * openCustomDialog, and as the value listener for the consult-time number picker.
 */
public class CalendarSetting extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, NumberPicker.OnValueChangeListener {
    ImageView backImg, dayoffcheck, dayoncheck;
    LinearLayout mainLay;
    TextView clearTxt, saveTxt, titleTxt, consulttimeTxt, policy,miniAmt;
    EditText feesEdit;
    Dialog progressDialog;
    RelativeLayout dayofflay, monlay, tuelay, wedlay, thurlay, dayonlay, sunlay,
            frilay, satlay;
    RecyclerView recyclerView;
    /**
     * Static flag set to true after any successful save, so it stays true for the rest of the
     * process once set.
     */
    public static boolean isCalendarEdit;
    View view1, view2;
    /**
     * Backing list of slot rows, each a map with "from_time", "end_time" and "type" keys where an
     * empty string means not chosen; the adapter reads and writes this same list object.
     */
    private ArrayList<HashMap<String, String>> slotlist = new ArrayList<>();
    SlotAdapter slotAdapter;
    /**
     * Request body for setSettings; the save path and DayoffApiData each overwrite the same eleven
     * keys, so no stale value from an earlier attempt is sent.
     */
    HashMap<String, String> inputParam = new HashMap<>();
    /**
     * Server values read by getSettings, with every expected key present and empty strings for
     * missing ones, so setData can call equalsIgnoreCase on each without null checks.
     */
    HashMap<String, String> detailsParam = new HashMap<>();
    HashMap<String, String> map = new HashMap<>();
    RadioButton instantbook, request_book;
    TextView addslot;
    /**
     * Screen mode from the launching intent; "dayoff" shows the day-off choices, and any other
     * value shows the full settings form.
     */
    String type = "";
    TextView montxt, tuetxt, wedtxt, thutxt, fritxt, sattxt, suntxt;
    /**
     * Current off dates passed in by the caller; DayoffApiData grows or shrinks this list in place
     * before sending it.
     */
    ArrayList<String> offdatelist = new ArrayList<>();
    /**
     * Dates the caller selected, which the day-off actions add to or remove from offdatelist.
     */
    ArrayList<String> selectedList = new ArrayList<>();
    TextView currencyTextView;
    /**
     * Minimum fee copied from Constants.DEFAULT_MINIMUM_AMOUNT at save time; an empty value skips
     * the minimum-fee check.
     */
    String stringMinAmount="";
    String timezone = "";
    String isDayoff = "";
    String offdates = "";
    String TAG = CalendarSetting.class.getSimpleName();
    /**
     * Chosen booking mode, "instant" or "request"; it stays empty until a radio button is tapped
     * or the server returns one of those two values, and save refuses an empty value.
     */
    String book_type = "";
    String policy_name;
    /**
     * Selected cancellation policy id, filled from the server or from the PolicyList result; save
     * requires it to be non-empty.
     */
    String policy_id = "";
    String content = "";
    /**
     * Consultation length in minutes as a bare number string, such as "30"; this value is sent,
     * not the label text, which carries a " mins" suffix.
     */
    String consultTimeStr = "";
    /**
     * Seven day maps copied from MeetDocApplication.getDayList(). Index 0 is Monday through index
     * 6 is Sunday, as setDay and the tap handlers use them, and each map's "isSelect" string marks
     * that day as a holiday.
     */
    private final ArrayList<HashMap<String, String>> dayList = new ArrayList<>();

    String stringSlot;
    /**
     * Opens a time picker starting at hour 1 with the current minute plus five, rounded by
     * CustomTimePickerDialog; the chosen value arrives in this activity's onTimeSet, which keeps
     * only the minutes.
     */
    public  void openCustomDialog(){
        CustomTimePickerDialog timePickerDialogMaterial = new CustomTimePickerDialog(CalendarSetting.this, this, 1,
                CustomTimePickerDialog.getRoundedMinute(Calendar.getInstance().get(Calendar.MINUTE) + 5),
                false);
        timePickerDialogMaterial.setTitle("Select Time");
        timePickerDialogMaterial.show();
    }

    /**
     * Re-reads the shared static currency code and minimum amount each time the screen comes to
     * the front, for example after the currency picker opened from currencyTextView closes; if no
     * code is set, the labels are left unchanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!Constants.DEFAULT_CURRENCY_CODE.equalsIgnoreCase("")) {
            currencyTextView.setText(Constants.DEFAULT_CURRENCY_CODE);
            miniAmt.setText(getResources().getString(R.string.miniamt) + " " + Constants.DEFAULT_MINIMUM_AMOUNT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_setting);
        backImg = (ImageView) findViewById(R.id.back);
        dayoffcheck = (ImageView) findViewById(R.id.dayoffcheck);
        dayoncheck = (ImageView) findViewById(R.id.dayoncheck);
        clearTxt = (TextView) findViewById(R.id.reset);
        titleTxt = (TextView) findViewById(R.id.title);
        consulttimeTxt = (TextView) findViewById(R.id.consulttime);
        instantbook = (RadioButton) findViewById(R.id.instant);
        request_book = (RadioButton) findViewById(R.id.request);
        policy = (TextView) findViewById(R.id.policy);
        feesEdit = (EditText) findViewById(R.id.fees);
        saveTxt = (TextView) findViewById(R.id.save);
        addslot = (TextView) findViewById(R.id.addslot);
        miniAmt = (TextView) findViewById(R.id.miniamt);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mainLay = (LinearLayout) findViewById(R.id.contentlay);
        dayofflay = (RelativeLayout) findViewById(R.id.dayofflay);
        dayonlay = (RelativeLayout) findViewById(R.id.dayonlay);
        sunlay = (RelativeLayout) findViewById(R.id.sunLay);
        monlay = (RelativeLayout) findViewById(R.id.monlay);
        tuelay = (RelativeLayout) findViewById(R.id.tuelay);
        wedlay = (RelativeLayout) findViewById(R.id.wedlay);
        thurlay = (RelativeLayout) findViewById(R.id.thurlay);
        frilay = (RelativeLayout) findViewById(R.id.frilay);
        satlay = (RelativeLayout) findViewById(R.id.satlay);
        suntxt = (TextView) findViewById(R.id.suntxt);
        montxt = (TextView) findViewById(R.id.montxt);
        tuetxt = (TextView) findViewById(R.id.tuetxt);
        wedtxt = (TextView) findViewById(R.id.wedtxt);
        thutxt = (TextView) findViewById(R.id.thutxt);
        fritxt = (TextView) findViewById(R.id.fritxt);
        sattxt = (TextView) findViewById(R.id.sattxt);
        currencyTextView = findViewById(R.id.currencyTextView);
        view1 = findViewById(R.id.divider1);
        view2 = findViewById(R.id.divider2);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
        instantbook.setTypeface(font);
        request_book.setTypeface(font);
        slotlist = new ArrayList<>();
        type = getIntent().getStringExtra("type");
        // Both date lists are replaced only when the caller sent "offdates"; otherwise they stay
        // the empty lists created with the fields.
        if (getIntent().hasExtra("offdates")) {
            offdatelist = getIntent().getStringArrayListExtra("offdates");
            selectedList = getIntent().getStringArrayListExtra("selectedDates");
        }
        // The progress dialog must exist before getSettings runs, because getSettings shows it
        // immediately and its callbacks dismiss it.
        progressDialog = MeetDocConstant.showProgressBar(CalendarSetting.this, getString(R.string.loading));
        // Both requests run asynchronously on the Volley queue, so the views below are set up
        // before either response arrives and fills them.
        getCurrencyList();
        getSettings();
        // In day-off mode only the two day-off choices are shown and the save button is hidden;
        // the form and both dividers are hidden or shown as the opposite set.
        if (type.equalsIgnoreCase("dayoff")) {
            dayofflay.setVisibility(View.VISIBLE);
            dayonlay.setVisibility(View.VISIBLE);
            mainLay.setVisibility(View.GONE);
            saveTxt.setVisibility(View.GONE);
        } else {
            dayofflay.setVisibility(View.GONE);
            dayonlay.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            mainLay.setVisibility(View.VISIBLE);
        }

        GregorianCalendar gc = new GregorianCalendar();
        // The raw offset ignores daylight saving, and the hour conversion truncates, so an offset
        // of 19800000 ms becomes "5"; the value is only logged.
        int offsetInMillis = gc.getTimeZone().getRawOffset();
        String name = TimeUnit.HOURS.convert(offsetInMillis, TimeUnit.MILLISECONDS) + "";
        Log.e("GMT timeset", "-" + name);
        // The day maps are appended to this screen's list, so the tap handlers and setDay write
        // into those maps.
        dayList.addAll(MeetDocApplication.getDayList());
        getGMT();
        backImg.setVisibility(View.VISIBLE);
        clearTxt.setVisibility(View.GONE);
        clearTxt.setText(getResources().getString(R.string.clear));
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.actcalendar));
        backImg.setOnClickListener(this);
        consulttimeTxt.setOnClickListener(this);
        instantbook.setOnClickListener(this);
        request_book.setOnClickListener(this);
        policy.setOnClickListener(this);
        saveTxt.setOnClickListener(this);
        addslot.setOnClickListener(this);
        sunlay.setOnClickListener(this);
        monlay.setOnClickListener(this);
        tuelay.setOnClickListener(this);
        wedlay.setOnClickListener(this);
        thurlay.setOnClickListener(this);
        frilay.setOnClickListener(this);
        satlay.setOnClickListener(this);
        dayofflay.setOnClickListener(this);
        dayonlay.setOnClickListener(this);
        // The adapter gets the same slotlist object, so adding or removing rows here only needs a
        // notifyDataSetChanged call to refresh the list.
        slotAdapter = new SlotAdapter(CalendarSetting.this, slotlist);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(slotAdapter);
        // The fee field blocks emoji input and accepts at most six characters.
        feesEdit.setFilters(new InputFilter[]{
                MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(6)
        });
        // Opening the currency picker leaves this screen alive, and onResume refreshes the
        // currency label when it returns.
        currencyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarSetting.this, CurrencyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Dispatches on the tapped view's id; views without a case do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.save:
                // Save checks run in a fixed order, and only the first failing check shows a
                // message: booking type, at least one complete slot, a type on every row,
                // currency, fee, minimum fee, consult time, at least one working day, then policy.
                String slot = getSlotParam();
                String fees = feesEdit.getText().toString().trim();
                String times = consulttimeTxt.getText().toString().trim();
                // The minimum is re-read here rather than kept from onCreate, because the currency
                // picker can change it while this screen is open.
                if (!Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("")){
                    stringMinAmount = Constants.DEFAULT_MINIMUM_AMOUNT;
                }
                Log.d("DEFAULTCU", "onClick: "+ stringMinAmount);
                if (book_type.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosebook_type), Toast.LENGTH_SHORT).show();
                } else if (slot.equalsIgnoreCase("[]")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.minislot), Toast.LENGTH_SHORT).show();
                } else if (!SlotValidation()) {
                    Toast.makeText(getApplicationContext(), "Choose type in Slot", Toast.LENGTH_SHORT).show();
                }else if (currencyTextView.getText().equals("Choose Currency")){
                    Toast.makeText(getApplicationContext(), "Select Your Currency", Toast.LENGTH_SHORT).show();
                }else if (fees.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.feealert), Toast.LENGTH_SHORT).show();
                } else if(!stringMinAmount.equalsIgnoreCase("") &&  Float.parseFloat(stringMinAmount) >= Float.parseFloat(fees)){
                    Toast.makeText(getApplicationContext(), "Please Enter your Consulting Fee Higher.", Toast.LENGTH_SHORT).show();
                }
                else if (times.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.timealert), Toast.LENGTH_SHORT).show();
                } else if (!isValidHoliday()) {
                    Toast.makeText(getApplicationContext(), "All day should not holiday", Toast.LENGTH_SHORT).show();
                } else if (policy_id.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosepolicy), Toast.LENGTH_SHORT).show();
                } else {
                    // Builds the full settings body; dayoff is "false" and offdate is empty
                    // because this path saves the weekly schedule, not dates.
                    inputParam.put(Constants.TAG_USERID, GetSet.getUserId());
                    inputParam.put(Constants.TAG_DAYOFF, "false");
                    inputParam.put(Constants.TAG_BOOKING_TYPE, book_type);
                    inputParam.put(Constants.TAG_SLOTS, slot);
                    inputParam.put(Constants.TAG_CONSULT_TIME, consultTimeStr);
                    inputParam.put(Constants.TAG_CONSULT_FEES, fees);
                    inputParam.put(Constants.TAG_HOLIDAY, holidayparam());
                    inputParam.put("policy_id", policy_id);
                    inputParam.put("timezone", getTimezoneStr());
                    inputParam.put("offdate", "");
                    inputParam.put("language", "en");
                    Log.e("inputparam", "-" + inputParam);
                    setSettings("");
                }
                break;
            // Both day-off choices swap the two checkbox images and send immediately; isDayoff
            // only decides whether the selected dates are added to or removed from the off list.
            case R.id.dayofflay:
                dayoffcheck.setImageResource(R.drawable.primary_checkbox);
                dayoncheck.setImageResource(R.drawable.blank_checkbox);
                isDayoff = "true";
                DayoffApiData();
                break;
            case R.id.dayonlay:
                dayoncheck.setImageResource(R.drawable.primary_checkbox);
                dayoffcheck.setImageResource(R.drawable.blank_checkbox);
                isDayoff = "false";
                DayoffApiData();
                break;
            // The two radio buttons are unchecked by hand here, so each handler clears the other
            // button.
            case R.id.instant:
                book_type = "instant";
                request_book.setChecked(false);
                break;
            case R.id.request:
                book_type = "request";
                instantbook.setChecked(false);
                break;
            case R.id.consulttime:
                show();
                break;

            case R.id.addslot:
                // Caps the list at five rows; a new row starts with empty fields, and getSlotParam
                // skips it until all three are filled.
                if (slotlist.size() < 5) {
                    HashMap<String, String> slotmap = new HashMap<>();
                    slotmap.put("from_time", "");
                    slotmap.put("end_time", "");
                    slotmap.put("type", "");
                    slotlist.add(slotmap);
                    slotAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "Maximum slots added", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.policy:
                Intent policyIntent = new Intent(CalendarSetting.this, PolicyList.class);
                policyIntent.putExtra("id", policy_id);
                // Request code 1 is the one onActivityResult checks to read the chosen policy.
                startActivityForResult(policyIntent, 1);

                break;

            // Each weekday tap flips that day's "isSelect" string and swaps the background and
            // text colour to match; a selected day is sent as a holiday.
            case R.id.sunLay:
                if (dayList.get(6).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(6).put("isSelect", "false");
                    sunlay.setBackgroundResource(R.drawable.edittext_bg);
                    suntxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(6).put("isSelect", "true");
                    sunlay.setBackgroundResource(R.drawable.button_bg);
                    suntxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case R.id.monlay:
                if (dayList.get(0).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(0).put("isSelect", "false");
                    monlay.setBackgroundResource(R.drawable.edittext_bg);
                    montxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(0).put("isSelect", "true");
                    monlay.setBackgroundResource(R.drawable.button_bg);
                    montxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case R.id.tuelay:
                if (dayList.get(1).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(1).put("isSelect", "false");
                    tuelay.setBackgroundResource(R.drawable.edittext_bg);
                    tuetxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(1).put("isSelect", "true");
                    tuelay.setBackgroundResource(R.drawable.button_bg);
                    tuetxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case R.id.wedlay:
                if (dayList.get(2).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(2).put("isSelect", "false");
                    wedlay.setBackgroundResource(R.drawable.edittext_bg);
                    wedtxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(2).put("isSelect", "true");
                    wedlay.setBackgroundResource(R.drawable.button_bg);
                    wedtxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case R.id.thurlay:
                if (dayList.get(3).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(3).put("isSelect", "false");
                    thurlay.setBackgroundResource(R.drawable.edittext_bg);
                    thutxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(3).put("isSelect", "true");
                    thurlay.setBackgroundResource(R.drawable.button_bg);
                    thutxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case R.id.frilay:
                if (dayList.get(4).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(4).put("isSelect", "false");
                    frilay.setBackgroundResource(R.drawable.edittext_bg);
                    fritxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(4).put("isSelect", "true");
                    frilay.setBackgroundResource(R.drawable.button_bg);
                    fritxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;

            case R.id.satlay:
                if (dayList.get(5).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(5).put("isSelect", "false");
                    satlay.setBackgroundResource(R.drawable.edittext_bg);
                    sattxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(5).put("isSelect", "true");
                    satlay.setBackgroundResource(R.drawable.button_bg);
                    sattxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;

        }
    }

    /**
     * Appends each selected date that is not already in offdatelist, comparing without regard to
     * case. A date is new when it mismatches every existing entry, so when offdatelist is empty
     * every selected date is added.
     */
    public void getOffdates() {
        ArrayList<String> comaparedate = new ArrayList<>();
        for (int i = 0; i < selectedList.size(); i++) {
            int currentCount = 0;
            for (int j = 0; j < offdatelist.size(); j++) {
                if (!offdatelist.get(j).equalsIgnoreCase(selectedList.get(i))) {
                    currentCount = currentCount + 1;
                }

            }

            // Example: with off dates [a, b] and selected [b, c], only c mismatches both entries,
            // giving [a, b, c].
            if (currentCount == offdatelist.size()) {
                comaparedate.add(selectedList.get(i));
            }

        }
        // New dates are added only after the loop, so a date listed twice in selectedList and
        // absent from offdatelist is added twice.
        offdatelist.addAll(comaparedate);
        Log.e("checkList", "-" + offdatelist);
    }

    /**
     * Keeps only the off dates that match none of the selected dates: off [a, b, c] with selected
     * [b] leaves [a, c], and an empty selection keeps all of them.
     */
    public void getRemovedOnDates() {
        ArrayList<String> comaparedate = new ArrayList<>();
        for (int i = 0; i < offdatelist.size(); i++) {
            int currentCount = 0;
            for (int j = 0; j < selectedList.size(); j++) {
                if (!offdatelist.get(i).equalsIgnoreCase(selectedList.get(j))) {
                    currentCount = currentCount + 1;
                }

            }

            if (currentCount == selectedList.size()) {
                comaparedate.add(offdatelist.get(i));
            }

        }

        // The list is replaced in place, so a later tap works from this reduced list rather than
        // from the caller's original.
        offdatelist.clear();
        offdatelist.addAll(comaparedate);
        Log.e("checkList", "-" + offdatelist);

    }

    /**
     * Sends only the off-date change: the dates go in as the list's toString text, such as "[a,
     * c]", and every schedule field is sent empty.
     */
    public void DayoffApiData() {
        progressDialog.show();
        if (isDayoff.equalsIgnoreCase("true")) {
            getOffdates();
            inputParam.put("offdate", offdatelist.toString());
        } else {
            getRemovedOnDates();
            // On removal, an emptied list is sent as "" rather than "[]"; the add path sends "[]"
            // if nothing results.
            inputParam.put("offdate", offdatelist.size() > 0 ? offdatelist.toString() : "");
        }
        inputParam.put(Constants.TAG_USERID, GetSet.getUserId());
        // The dayoff flag is "true" for both add and remove requests.
        inputParam.put(Constants.TAG_DAYOFF, "true");
        inputParam.put(Constants.TAG_BOOKING_TYPE, "");
        inputParam.put(Constants.TAG_SLOTS, "");
        inputParam.put(Constants.TAG_CONSULT_TIME, "");
        inputParam.put(Constants.TAG_CONSULT_FEES, "");
        inputParam.put(Constants.TAG_HOLIDAY, "");
        inputParam.put("policy_id", "");
        inputParam.put("timezone", "");
        inputParam.put("language", "en");
        Log.e("inputparam", "-" + inputParam.toString());
        setSettings("offdates");
    }


    /**
     * Copies the values fetched by getSettings into the form; it must run after detailsParam has
     * been filled, or the get calls return null.
     */
    public void setData() {

        // A booking type other than "instant" or "request" leaves book_type empty, so the user
        // must pick one before saving.
        if (detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
            book_type = "instant";
            instantbook.setChecked(true);

        } else if (detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
            book_type = "request";
            request_book.setChecked(true);
        }


        if (!detailsParam.get(Constants.TAG_SLOTS).equalsIgnoreCase("")) {
            ApiParsing apiParsing = new ApiParsing(getApplicationContext());
            // Server slots are appended, not swapped in, so they follow any rows that were added
            // before the response arrived.
            slotlist.addAll(apiParsing.getSlotList(detailsParam.get(Constants.TAG_SLOTS)));
        }

        slotAdapter.notifyDataSetChanged();

        feesEdit.setText(detailsParam.get(Constants.TAG_CONSULT_FEES) + "");

        // An empty consult time keeps the picker's default label, but consultTimeStr is still set
        // to the empty string, which the save check then sees through the label.
        if (!detailsParam.get(Constants.TAG_CONSULT_TIME).equalsIgnoreCase("")) {
            consulttimeTxt.setText(detailsParam.get(Constants.TAG_CONSULT_TIME) + " mins");
        }
        consultTimeStr = detailsParam.get(Constants.TAG_CONSULT_TIME);

        if (!detailsParam.get("policy_name").equalsIgnoreCase("")) {
            policy.setText(detailsParam.get("policy_name"));
        }
        // The policy id is taken even when empty, and the save check then requires a choice.
        policy_id = detailsParam.get("policy_id");


        if (!detailsParam.get(Constants.TAG_HOLIDAY).equalsIgnoreCase("")) {
            Log.e("holidaydata", "-" + detailsParam.get(Constants.TAG_HOLIDAY));
            try {
                // Holidays arrive as a JSON array of day names, and each name is marked through
                // setDay. A parse error skips the rest silently, and days not named keep their
                // current state.
                JSONArray jsonArray = new JSONArray(detailsParam.get(Constants.TAG_HOLIDAY));
                for (int i = 0; i < jsonArray.length(); i++) {
                    String dayStr = jsonArray.get(i) + "";
                    setDay(dayStr);
                }
            } catch (Exception e) {

            }

        }

    }

    /**
     * Fetches the saved settings for the current user, with the progress dialog shown until the
     * response or error arrives.
     */
    private void getSettings() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_CALENDARSETTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Logger.v(TAG, "response==" + jsonObject);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {

                                if (jsonObject.has("result")) {
                                    JSONObject object;
                                    if (jsonObject.has("result")) {
                                        object = jsonObject.getJSONObject("result");
                                    } else {
                                        object = new JSONObject();
                                    }
                                    // Every key gets a value, using "" for missing ones, which
                                    // setData depends on for its null-free string checks.
                                    detailsParam.put(Constants.TAG_DAYOFF, object.has(Constants.TAG_DAYOFF) ? object.getString(Constants.TAG_DAYOFF) : "");
                                    detailsParam.put(Constants.TAG_BOOKING_TYPE, object.has(Constants.TAG_BOOKING_TYPE) ? object.getString(Constants.TAG_BOOKING_TYPE) : "");
                                    detailsParam.put(Constants.TAG_SLOTS, object.has(Constants.TAG_SLOTS) ? object.getString(Constants.TAG_SLOTS) : "");
                                    detailsParam.put("offdate", object.has("offdate") ? object.getString("offdate") : "");
                                    detailsParam.put(Constants.TAG_CONSULT_TIME, object.has(Constants.TAG_CONSULT_TIME) ? object.getString(Constants.TAG_CONSULT_TIME) : "");
                                    detailsParam.put(Constants.TAG_CONSULT_FEES, object.has(Constants.TAG_CONSULT_FEES) ? object.getString(Constants.TAG_CONSULT_FEES) : "");
                                    detailsParam.put(Constants.TAG_HOLIDAY, object.has(Constants.TAG_HOLIDAY) ? object.getString(Constants.TAG_HOLIDAY) : "");
                                    detailsParam.put("policy_id", object.has("policy_id") ? object.getString("policy_id") : "");
                                    detailsParam.put("policy_name", object.has("policy_name") ? object.getString("policy_name") : "");
                                    // Publishes the saved fee through a shared static so other
                                    // screens can read it.
                                    Constants.DOCTOR_CONSULT_FEE = detailsParam.get(Constants.TAG_CONSULT_FEES);
                                    setData();
                                } else {
                                    // With no saved result, a single blank row is provided so the
                                    // form always has one slot to fill; the size check avoids
                                    // adding a second row.
                                    if (slotlist.size() == 0) {
                                        HashMap<String, String> slotmap = new HashMap<>();
                                        slotmap.put("from_time", "");
                                        slotmap.put("end_time", "");
                                        slotmap.put("type", "");
                                        slotlist.add(slotmap);
                                        slotAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (status.equalsIgnoreCase("false")) {
                                // A "false" or "error" status shows the server's message in an
                                // alert, and any other status does nothing.
                                MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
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
                // On any network or server error, the dialog is closed and checkNetwork decides
                // whether to warn about connectivity.
                Log.e("Error", "severerror" + error.toString());
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the user id is posted.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // Waits up to 20 seconds with zero retries, so a failure reaches the error listener after
        // a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Reads the policy chosen in PolicyList; an empty id resets the label to the choose-policy
     * prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            policy_id = data.getStringExtra("id");
            policy_name = data.getStringExtra("policy_name");
            if (!policy_id.equalsIgnoreCase("")) {
                policy.setText(policy_name);
            } else {
                policy.setText(getResources().getString(R.string.choose_cancellation));
            }

        }
    }


    /**
     * Shows a number picker over the string-array resource numberValues, and the chosen entry
     * becomes the consultation length.
     */
    public void show() {
        final String[] slots = getResources().getStringArray(R.array.numberValues);
        final Dialog d = new Dialog(CalendarSetting.this);
        d.setTitle("NumberPicker");
        d.setContentView(R.layout.time_dialog);
        Button b1 = (Button) d.findViewById(R.id.button1);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        // Picker values are indexes from 0 to length − 1, and the displayed strings are the array
        // entries at those indexes.
        np.setMaxValue(slots.length - 1);
        np.setDisplayedValues(slots);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read only when the button is pressed, so onValueChange needs no
                // work.
                int pos = np.getValue();
                consultTimeStr = slots[pos] + "";
                // If the chosen entry is "30", consultTimeStr becomes "30" and the label becomes
                // "30mins", with no space, unlike the " mins" label setData writes.
                consulttimeTxt.setText(slots[pos] + "mins");
                d.dismiss();

            }
        });
        d.show();
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {

    }

    /**
     * Posts inputParam to the save endpoint; the same request serves both the full settings save
     * and the day-off update.
     */
    private void setSettings(String mode) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_SET_CALENDARSETTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Logger.v(TAG, "response==" + jsonObject);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // On success it marks the calendar as set up, stores the sent fee
                                // and raises isCalendarEdit before closing the screen.
                                GetSet.setIsCalendar("true");
                                // On the day-off path the fee key was sent as "", so this shared
                                // fee becomes empty after such a save.
                                Constants.DOCTOR_CONSULT_FEE = inputParam.get(Constants.TAG_CONSULT_FEES);
                                isCalendarEdit = true;
                                String message = jsonObject.has("message") ? jsonObject.getString("message") : "";
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                // The screen closes only on success; a failure keeps it open with
                                // the entered values.
                                finish();
                            } else if (status.equalsIgnoreCase("false")) {
                                MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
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
                Log.e("Error", "severerror" + error.toString());
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.d(TAG, "getParams: " + inputParam);
                // Returns the live map, so the body holds whatever inputParam contains when Volley
                // builds the request.
                return inputParam;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Receives times from openCustomDialog and keeps only the minutes as the consult length; the
     * hour is ignored.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (minute == 0){
            Toast.makeText(getApplicationContext(),"Choose minimum 5 mins",Toast.LENGTH_SHORT).show();
        }else {
            // Minutes must be a non-zero multiple of five: 1:25 gives "25", while 1:23 shows an
            // error and leaves the value unchanged.
            if (minute % 5 != 0) {
                Toast.makeText(getApplicationContext(), "Choose valid time", Toast.LENGTH_SHORT).show();
            } else {
                consultTimeStr = minute + "";
                consulttimeTxt.setText(minute + " mins");
            }
        }
    }

    private void showAlertDialog(ArrayList<HashMap<String, String>> days) {

    }

    /**
     * Returns true when at least one day is not marked as a holiday; an empty day list also gives
     * false.
     */
    public boolean isValidHoliday() {
        boolean isSelect = false;
        for (int i = 0; i < dayList.size(); i++) {

            if (dayList.get(i).get("isSelect").equalsIgnoreCase("false")) {
                isSelect = true;
            }

        }

        return isSelect;
    }

    /**
     * Stores the default zone's short standard-time name in timezone, such as "GMT+05:30" or an
     * abbreviation, ignoring daylight saving.
     */
    private void getGMT() {
        TimeZone.getAvailableIDs();
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        Log.e("timezoneget", "-" + timezone);
    }

    /**
     * Loads the currency list without the progress dialog, and uses the server's default currency
     * id to set the shared currency code and symbol.
     */
    private void getCurrencyList() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_CURRENCY_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // A non-numeric default_currency throws NumberFormatException,
                                // which is caught, so the loop is skipped and the currency label
                                // keeps its old text.
                                int offset = Integer.parseInt(DefensiveClass.optString(jsonObject, "default_currency"));
                                JSONArray jsonArray = jsonObject.getJSONArray("currencylist");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject result = jsonArray.getJSONObject(i);
                                    map.put("currency_id", DefensiveClass.optString(result, "currency_id"));
                                    map.put("currency_name", DefensiveClass.optString(result, "currency_name"));
                                    map.put("currency_symbol", DefensiveClass.optString(result, "currency_symbol"));
                                    map.put("currency_code", DefensiveClass.optString(result, "currency_code"));
                                    map.put("country_name", DefensiveClass.optString(result, "country_name"));
                                    map.put("country_code", DefensiveClass.optString(result, "country_code"));
                                    map.put("minimum_amount", DefensiveClass.optString(result, "minimum_amount"));

                                    // The ids are compared as strings, so an entry's id must equal
                                    // the integer's decimal text exactly.
                                    if (map.get("currency_id").equalsIgnoreCase(String.valueOf(offset))) {
                                        Constants.DEFAULT_CURRENCY_CODE = DefensiveClass.optString(result, "currency_code");
                                        Constants.DEFAULT_CURRENCY = DefensiveClass.optString(result, "currency_symbol");
                                    }


                                }
                                // Shows the slot list once the currency list has loaded.
                                recyclerView.setVisibility(View.VISIBLE);

                                if (!Constants.DEFAULT_CURRENCY_CODE.equalsIgnoreCase("")) {
                                    currencyTextView.setText(Constants.DEFAULT_CURRENCY_CODE);
                                }

                                // This label uses fixed English text, while onResume builds it
                                // from the miniamt string resource.
                                if(!Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("")){
                                    miniAmt.setText("Minimum Amount : " + Constants.DEFAULT_MINIMUM_AMOUNT);
                                    }

                            } else if (status.equalsIgnoreCase("error")) {
                                // Shows the disabled-account dialog only if no such dialog is
                                // already showing, so repeated responses do not stack dialogs.
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(CalendarSetting.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors here are only logged, so a failed currency load leaves the labels
                // unchanged and shows no message.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",GetSet.getUserId());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Marks one day as a holiday by its lowercase English name: index 0 is "monday" through index
     * 6 is "sunday". Matching is case-sensitive, so any other spelling is ignored, and this method
     * never clears a day.
     */
    public void setDay(String day) {
        switch (day) {
            case "monday":
                dayList.get(0).put("isSelect", "true");
                monlay.setBackgroundResource(R.drawable.button_bg);
                montxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "tuesday":
                dayList.get(1).put("isSelect", "true");
                tuelay.setBackgroundResource(R.drawable.button_bg);
                tuetxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "wednesday":
                dayList.get(2).put("isSelect", "true");
                wedlay.setBackgroundResource(R.drawable.button_bg);
                wedtxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "thursday":
                dayList.get(3).put("isSelect", "true");
                thurlay.setBackgroundResource(R.drawable.button_bg);
                thutxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "friday":
                dayList.get(4).put("isSelect", "true");
                frilay.setBackgroundResource(R.drawable.button_bg);
                fritxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "saturday":
                dayList.get(5).put("isSelect", "true");
                satlay.setBackgroundResource(R.drawable.button_bg);
                sattxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "sunday":
                dayList.get(6).put("isSelect", "true");
                sunlay.setBackgroundResource(R.drawable.button_bg);
                suntxt.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Builds the slots JSON from complete rows only, renaming from_time to slot_fromtime and
     * end_time to slot_totime.
     */
    public String getSlotParam() {
        ArrayList<HashMap<String, String>> slot = new ArrayList<>();
        for (int i = 0; i < slotlist.size(); i++) {
            if (!slotlist.get(i).get("from_time").isEmpty() && !slotlist.get(i).get("end_time").isEmpty() && !slotlist.get(i).get("type").isEmpty()) {
                HashMap<String, String> slotmap = new HashMap<>();
                slotmap.put("slot_fromtime", slotlist.get(i).get("from_time"));
                slotmap.put("slot_totime", slotlist.get(i).get("end_time"));
                slotmap.put("type", slotlist.get(i).get("type"));
                slot.add(slotmap);
            }

        }
        // Rows {9:00, 10:30, videovisit} and {"", "", ""} yield a one-element array, and no
        // complete rows yield "[]", which the save check looks for.
        return new JSONArray(slot).toString();
    }

    /**
     * Returns false if any row, complete or blank, has an empty type.
     */
    public boolean SlotValidation() {
        ArrayList<HashMap<String, String>> slot = new ArrayList<>();
        boolean isValid = true;
        for (int i = 0; i < slotlist.size(); i++) {
            if (slotlist.get(i).get("type").isEmpty()) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Returns true when any day is marked as a holiday.
     */
    public boolean isDaySelect() {
        boolean isSelect = false;
        for (int i = 0; i < dayList.size(); i++) {

            if (dayList.get(i).get("isSelect").equalsIgnoreCase("true")) {
                isSelect = true;
            }

        }

        return isSelect;
    }

    /**
     * Turns the marked days into a JSON array of strings, each converted by
     * MeetDocApplication.getDay from the map's "day" value.
     */
    public String holidayparam() {
        ArrayList<String> day = new ArrayList<>();
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).get("isSelect").equalsIgnoreCase("true")) {
                day.add(MeetDocApplication.getDay(dayList.get(i).get("day")));
            }
        }
        return new JSONArray(day).toString();
    }

    /**
     * Recomputes the zone name at save time so the value sent matches the device's current default
     * zone.
     */
    public String getTimezoneStr() {
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        return timezone;
    }

    /**
     * Renders one editable row per slotlist entry, and writes time and type choices straight back
     * into those maps.
     */
    public class SlotAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        Context context;
        /**
         * Holds the same list object as slotlist, but binding and counting read slotlist directly.
         */
        ArrayList<HashMap<String, String>> Items;

        public SlotAdapter(Context context, ArrayList<HashMap<String, String>> mItems) {
            this.Items = mItems;
            this.context = context;
        }

        /**
         * getItemViewType always returns TYPE_ITEM, so every row gets a MyViewHolder built from
         * slot_item.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_item, parent, false);
                return new MyViewHolder(view);
            } else {
                return null;
            }
        }

        /**
         * Binds the times, a one-based label such as "Slot:1", the visit type and the click
         * handlers for the row at this position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
            if (holders instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holders;
                holder.slot1_time.setText(slotlist.get(position).get("from_time"));
                holder.slot2_time.setText(slotlist.get(position).get("end_time"));
                holder.textViewSlotName.setText("Slot:" + (position + 1));
                // Recycled holders can carry old radio states, so a row with no type clears both
                // buttons.
                if (slotlist.get(position).get("type").equalsIgnoreCase("videovisit"))
                    holder.video.setChecked(true);
                else if (slotlist.get(position).get("type").equalsIgnoreCase("directvisit"))
                    holder.direct.setChecked(true);
                else {
                    holder.direct.setChecked(false);
                    holder.video.setChecked(false);
                }
                // The first row has no delete button, so the list cannot be emptied through the
                // adapter.
                if (position == 0) {
                    holder.delete.setVisibility(View.GONE);
                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                }
                // Each handler captures the position at bind time; notifyDataSetChanged after a
                // deletion rebinds every row so the captured positions match the list again.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
                        alertDialog.setMessage("Do you want to delete the slot?");
                        alertDialog.setButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                slotlist.get(position).put("type", "");
                                // Removing shifts later rows up, and the full refresh renumbers
                                // the "Slot:" labels.
                                slotlist.remove(position);
                                notifyDataSetChanged();
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });

                // Tapping either time opens the picker for this row; "slot1" edits the start time
                // and "slot2" the end time.
                holder.slot1_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTimerDialog(holder, "slot1", position);
                    }
                });

                holder.slot2_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTimerDialog(holder, "slot2", position);
                    }
                });

                // Each visit-type button writes its type into the row map and unchecks the other
                // by hand.
                holder.direct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.video.setChecked(false);
                        slotlist.get(position).put("type", "directvisit");
                    }
                });


                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.direct.setChecked(false);
                        slotlist.get(position).put("type", "videovisit");
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return slotlist.size();
        }

        /**
         * Caches the row's views and applies the bundled font to both radio buttons.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView delete;
            TextView slot1_time, slot2_time, textViewSlotName;
            RadioButton direct, video;
            public File[] files;

            public MyViewHolder(View itemView) {
                super(itemView);
                delete = itemView.findViewById(R.id.delete);
                slot1_time = itemView.findViewById(R.id.slot1_time);
                slot2_time = itemView.findViewById(R.id.slot2_time);
                direct = itemView.findViewById(R.id.direct);
                video = itemView.findViewById(R.id.video);
                textViewSlotName = itemView.findViewById(R.id.slotno);
                delete.setOnClickListener(this);
                // The font asset is loaded again for each holder created.
                Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
                direct.setTypeface(font);
                video.setTypeface(font);
            }


            @Override
            public void onClick(View view) {
                int i = view.getId();
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Pads only 0 and 5, giving "00" and "05"; 30 stays "30", while 7 stays "7", which HH:mm
     * parsing still reads as seven minutes past nine.
     */
    public String getMinutes(int minutes) {
        if (minutes == 0) {
            return "00";
        } else if (minutes == 5) {
            return "05";
        } else {
            return minutes + "";
        }
    }

    /**
     * Shows a 24-hour picker starting at 1:00, checks the chosen time against the row's other end
     * and against every other row, then stores it or shows a message.
     */
    public void openTimerDialog(final SlotAdapter.MyViewHolder holder, final String type, int pos) {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(CalendarSetting.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                Log.e("checkTime", "- hour " + i + " mns" + i1);
                // Start-time edit: the new start is checked with the row's current end, which may
                // be empty.
                if (type.equalsIgnoreCase("slot1")) {
                    String mFromTime = i + ":" + getMinutes(i1);
                    String mToTime = slotlist.get(pos).get("end_time");
                    boolean isClear= true;
                    // Checks every other row; any one overlap is enough to reject the new time.
                    for (int j = 0;j<slotlist.size();j++){
                        String mfromTime = i + ":" + getMinutes(i1);
                        String mToTimes = slotlist.get(j).get("from_time");
                        String mAfterTimes = slotlist.get(j).get("end_time");
                        if (j!=pos){
                            Log.e("checkTime", "-" + checkWithBefore(mfromTime, mToTimes) + " ti" + mToTimes + " End " + checkWithBefore(slotlist.get(pos).get("end_time"), mToTimes) + " ti" + mAfterTimes + " TOCHeck " + checkWithEnd(slotlist.get(pos).get("end_time"), mAfterTimes) +" end "+checkWithEnd(slotlist.get(pos).get("end_time"), mAfterTimes));
                            // A row is clear of another when both of its times are at or before
                            // the other's start, or both are at or after the other's end; an empty
                            // time parses as true in both checks.
                            if (checkWithBefore(mfromTime, mToTimes) && checkWithBefore(slotlist.get(pos).get("end_time"), mToTimes)){
//                            is clear
                            }else if (checkWithEnd(mfromTime, mAfterTimes) && checkWithEnd(slotlist.get(pos).get("end_time"), mAfterTimes)){
//                            checkTime is clear

                            } else{
                                // Example: another slot 10:00–12:00, this row ending 13:00 and a
                                // new start of 11:00; neither test passes, so the time is
                                // rejected.
                                isClear = false;
                            }
                        }
                    }
                    // This branch stores the time without further checks when the row has neither
                    // time set.
                    if (mFromTime.isEmpty() && mToTime.isEmpty()) {
                        holder.slot1_time.setText(i + ":" + getMinutes(i1));
                        slotlist.get(pos).put("from_time", i + ":" + getMinutes(i1));
                    }else if (isClear == false){
                        Toast.makeText(getApplicationContext(), "check with other slot time", Toast.LENGTH_SHORT).show();
                    } else if (!checktimings(mFromTime, mToTime)) {
                        Toast.makeText(getApplicationContext(), "Invalid time", Toast.LENGTH_SHORT).show();
                    } else if (!getTiming(mFromTime, mToTime).equalsIgnoreCase("0")) {
                        holder.slot1_time.setText(i + ":" + getMinutes(i1));
                        slotlist.get(pos).put("from_time", i + ":" + getMinutes(i1));
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid time", Toast.LENGTH_SHORT).show();
                    }

                } else if (type.equalsIgnoreCase("slot2")) {
                    String mFromTime = slotlist.get(pos).get("from_time");
                    String mToTime = i + ":" + getMinutes(i1);
                    boolean isClear = true;
                    for (int j = 0;j<slotlist.size();j++){
                        String mfromTime = i + ":" + getMinutes(i1);
                        String mToTimes = slotlist.get(j).get("from_time");
                        String mAfterTimes = slotlist.get(j).get("end_time");
                        if (j!=pos){
                            Log.e("checkTime", "-" + checkWithBefore(mfromTime, mToTimes) + " ti" + mToTimes + " End " + checkWithBefore(slotlist.get(pos).get("end_time"), mToTimes) + " ti" + mAfterTimes + " TOCHeck " + checkWithEnd(slotlist.get(pos).get("end_time"), mAfterTimes) +" end "+checkWithEnd(slotlist.get(pos).get("end_time"), mAfterTimes));
                            // The overlap test here pairs the new end with the row's current
                            // start: for another slot 10:00–12:00 and a start of 9:00, an end of
                            // 11:00 is rejected and an end of 10:00 passes.
                            if (checkWithBefore(mfromTime, mToTimes) && checkWithBefore(slotlist.get(pos).get("from_time"), mToTimes)){
//                            is clear
                            }else if (checkWithEnd(mfromTime, mAfterTimes) && checkWithEnd(slotlist.get(pos).get("from_time"), mAfterTimes)){
//                            checkTime is clear
                            } else{
                                isClear = false;
                            }
                        }
                    }
                    if (mFromTime.isEmpty() && mToTime.isEmpty()) {
                        holder.slot2_time.setText(i + ":" + getMinutes(i1));
                        slotlist.get(pos).put("end_time", i + ":" + getMinutes(i1));
                    } else if (isClear == false){
                        Toast.makeText(getApplicationContext(), "check with other slot time", Toast.LENGTH_SHORT).show();
                    } else if (!checktimings(mFromTime, mToTime)) {
                        Toast.makeText(getApplicationContext(), "Invalid time", Toast.LENGTH_SHORT).show();
                    } else if (!getTiming(mFromTime, mToTime).equalsIgnoreCase("0")) {
                        holder.slot2_time.setText(i + ":" + getMinutes(i1));
                        slotlist.get(pos).put("end_time", i + ":" + getMinutes(i1));
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid time", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, 1, 0, true);
        timePickerDialog.show();

    }


    /**
     * Returns the whole hours between two HH:mm times as a string, truncating leftover minutes, or
     * "empty" if either time fails to parse.
     */
    public String getTiming(String from, String to) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Date d1 = df.parse(from);
            Date d2 = df.parse(to);

            long diffs = d2.getTime() - d1.getTime();

            // end before start: count the span across midnight
            if (diffs < 0) {
                // With the lenient default parsing, "24:00" becomes midnight of the next day, so
                // 22:00 to 01:00 gives two hours plus one hour, returned as "3".
                Date validUntil = df.parse("24:00");
                Date now = df.parse("00:00");
                diffs = (validUntil.getTime() - d1.getTime()) + (d2.getTime() - now.getTime());
            }

            // Drops whole days from the span before converting to hours, so the result stays below
            // 24.
            long remainder = diffs - (int) (diffs / 86400000L) * 86400000;
            int diffHours = (int) (remainder / 3600000L);
            Log.e("log_tag", "Hours: " + diffHours + ", Mins: " + (int) (remainder - 3600000 * diffHours) / 60000);
            return String.valueOf(diffHours);

        } catch (Exception e) {
            return "empty";
        }
    }

    /**
     * True when the first time is strictly earlier; equal times give false, and an unparseable
     * time, such as an empty string, gives true.
     */
    private boolean checktimings(String currentTime, String endTime) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");

        try {
            Date currentDate = parser.parse(currentTime);
            Date endDate = parser.parse(endTime);
            if (currentDate.before(endDate)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }


    // True when the first time is at or before the second one
    private boolean checkWithBefore(String currentTime, String end_Time) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        try {
            Date currentDate = parser.parse(currentTime);
            Date endDate = parser.parse(end_Time);
            if (currentDate.before(endDate) || currentDate.equals(endDate)) {
                return true;
            } else {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable time, such as a row's empty field, counts as at or before, so rows
            // without times never block another row.
            return true;
        }
    }


    // True when the first time is at or after the second one
    private boolean checkWithEnd(String currentTime, String end_Time) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        try {
            Date currentDate = parser.parse(currentTime);
            Date endDate = parser.parse(end_Time);
            if (currentDate.after(endDate) || currentDate.equals(endDate)) {
                return true;
            } else {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            // Parse failure counts as at or after, matching checkWithBefore, so empty fields pass
            // both overlap tests.
            return true;
        }
    }

    /**
     * Called after request errors: shows the no-network toast only when there is no active network
     * or it is neither connected nor connecting; otherwise it only logs.
     */
    private void checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null
                && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");

        } else {
            MeetDocApplication.normalToast(CalendarSetting.this,getString(R.string.neterror));

        }
    }
}
