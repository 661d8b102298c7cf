/*
 * Edits one field of either the user's profile or a space listing, chosen by the intent extras
 * "from", "type" and "status", then posts the change and writes it back into static collections
 * that other screens read. onCreate copies the caller's data, shows one layout and fills it.
 * onClick validates the input and sends it through Editprofile or createListing, whose response
 * handlers update the shared maps and finish. For a listing address, a picked place goes to
 * getLocationFromString, which geocodes it and hands the country code to getTimeZone, which
 * refills the time-zone spinner. Choosing a currency calls getBasePrice, whose result sets the
 * lower bound for prices on save.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.helper.PlacesAutoCompleteAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so save and back route to onClick, which dispatches on the view
 * id.
 */
public class Edititem extends BaseActivity implements OnClickListener {

    /**
     * save and back are the only views that onCreate registers with this activity as click
     * listener.
     */
    TextView subtext, save, title,searchviewtext;
    LinearLayout namelayout, aboutlay, otherlay, timeZoneLay, phonelay, countryEditLay,
            spinnerLay, emergencyLay, addressLay, currencyLay, countrySpinLay, hourlyPriceLay, nightlyPriceLay, doneLay;
    RelativeLayout  cancellay;
    EditText firstname, subedittext,aboutme, lastname, phoneedit,
            streetEdit, aptEdit, cityEdit, stateEdit, zipEdit, countryEdit, nightlyPrice,
            securityDeposit, hourlyPrice, cleaningFee, weekendFee, serviceFee,emerg_name,emerg_phone,emerg_email,emerg_relation;
    /**
     * Labels that show the base price fetched for the chosen currency.
     */
    TextView basePrice,baseWeekendPrice;
    /**
     * timeZoneSpin serves the listing address, spinner the profile time zone, countrySpin the
     * profile address and currencySpin the price screen.
     */
    Spinner timeZoneSpin, countrySpin, currencySpin,spinner;
    ArrayAdapter timezoneadapter;
    AutoCompleteTextView searchView;
    /**
     * position indexes MyListings.listingAry and is read from the intent only for an incomplete or
     * completed listing; otherwise it stays 0. basePriceText holds the whole-number base price
     * from the last successful getBasePrice response. It is 0 until a response arrives, so before
     * then every price passes the base-price checks.
     */
    int spinpos = -1, position,basePriceText;
    /**
     * Static coordinates of the listing address. They are loaded from the stored listing,
     * overwritten by each geocoding response, sent as latitude and longitude on save, and written
     * back as strings.
     */
    public static double lat, lon;
    /**
     * countryId, zoneId and currencyId start empty, and the save checks treat an empty value as
     * not yet chosen. zone is set by the profile time-zone spinner and timeZone by the listing
     * one. durationType decides which price rows the currency screen shows.
     */
    String From = "", Type, countryId = "", zoneId = "", currencyId = "", query, status = "", listId = "",
            zone = "", durationType = "", TAG = "Edititem", listCurrency = "", timeZone = "";
    /**
     * Reference list passed in the intent under Constants.TAG_DATA. Its maps carry name and id for
     * countries, code, id and symbol for currencies, or id and zone for time zones, depending on
     * the screen.
     */
    ArrayList<HashMap<String, String>> data = new ArrayList<>();
    /**
     * Static working copy of the calling profile screen's data, cleared and refilled in onCreate
     * so values from an earlier edit do not linger.
     */
    public static HashMap<String, String> profilecopy = new HashMap<>();
    /**
     * Static form parameters for the profile update. Editprofile returns this map itself from
     * getParams, and this class only ever adds entries to it, so keys put by earlier saves in the
     * same process stay in it.
     */
    public static HashMap<String, String> map = new HashMap<>();
    /**
     * Form parameters for a listing update, cleared before each save so only the current screen's
     * fields are sent.
     */
    HashMap<String, String> createhMap = new HashMap<>();
    /**
     * zoneAry and zoneIdAry are parallel, so the same index pairs a zone name with its id. Both
     * time-zone adapters are built on zoneAry, so the lists are cleared and refilled in place
     * rather than replaced, and notifyDataSetChanged then shows the new entries.
     */
    ArrayList<String> zoneAry = new ArrayList<>();
    ArrayList<String> zoneIdAry = new ArrayList<>();
   ImageView back;
    SharedPreferences pref;
    /**
     * Created once in onCreate and shown by getTimeZone and getBasePrice, which dismiss it on a
     * response or an error.
     */
    Dialog progressDialog;
    SharedPreferences.Editor editor;
    /**
     * Fetched only for the listing address screen, where it hides the keyboard after a place is
     * picked.
     */
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item);

        // Init and register run again in onResume and pair with the unregister in onPause across
        // pause and resume cycles.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(Edititem.this);

        searchView = (AutoCompleteTextView) findViewById(R.id.searchView);
        searchviewtext = (TextView) findViewById(R.id.searchviewtext);
        save = (TextView) findViewById(R.id.save);
        spinpos = -1;
        namelayout = (LinearLayout) findViewById(R.id.layoutforname);
        aboutlay = (LinearLayout) findViewById(R.id.layoutforabout);
        otherlay = (LinearLayout) findViewById(R.id.layoutforother);
        phonelay = (LinearLayout) findViewById(R.id.layoutforphone);
        otherlay = (LinearLayout) findViewById(R.id.layoutforother);
        spinnerLay = (LinearLayout) findViewById(R.id.spinnerLay);
        emergencyLay = (LinearLayout) findViewById(R.id.layoutforemergency);
        doneLay = (LinearLayout) findViewById(R.id.doneLay);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        cancellay = (RelativeLayout) findViewById(R.id.cancelLay);
        subedittext = (EditText) findViewById(R.id.subedittext);
        aboutme = (EditText) findViewById(R.id.aboutme);
        subtext = (TextView) findViewById(R.id.subtext);
        firstname = (EditText) findViewById(R.id.firstname);
        lastname = (EditText) findViewById(R.id.lastname);
        aboutme = (EditText) findViewById(R.id.aboutme);
        subedittext = (EditText) findViewById(R.id.subedittext);
        timeZoneSpin = (Spinner) findViewById(R.id.timeZoneSpin);
        spinner = (Spinner) findViewById(R.id.spinner);
        firstname = (EditText) findViewById(R.id.firstname);
        lastname = (EditText) findViewById(R.id.lastname);
        aboutme = (EditText) findViewById(R.id.aboutme);
        subedittext = (EditText) findViewById(R.id.subedittext);
        phoneedit = (EditText) findViewById(R.id.phonenumber);
        emerg_name = (EditText) findViewById(R.id.name);
        emerg_phone = (EditText) findViewById(R.id.Phone);
        emerg_email = (EditText) findViewById(R.id.emailaddress);
        emerg_relation = (EditText) findViewById(R.id.relationship);
        addressLay = (LinearLayout) findViewById(R.id.addressLay);
        streetEdit = (EditText) findViewById(R.id.streetEdit);
        aptEdit = (EditText) findViewById(R.id.aptEdit);
        cityEdit = (EditText) findViewById(R.id.cityEdit);
        stateEdit = (EditText) findViewById(R.id.stateEdit);
        zipEdit = (EditText) findViewById(R.id.zipEdit);
        countrySpin = (Spinner) findViewById(R.id.countrySpin);
        countryEdit = (EditText) findViewById(R.id.countryEdit);
        countryEditLay = (LinearLayout) findViewById(R.id.countryEditLay);
        countrySpinLay = (LinearLayout) findViewById(R.id.countrySpinLay);
        timeZoneLay = (LinearLayout) findViewById(R.id.timeZoneLay);
        currencyLay = (LinearLayout) findViewById(R.id.currencyLay);
        nightlyPrice = (EditText) findViewById(R.id.nightlyPrice);
        securityDeposit = (EditText) findViewById(R.id.securityDeposit);
        currencySpin = (Spinner) findViewById(R.id.currencySpin);
        hourlyPriceLay = (LinearLayout) findViewById(R.id.hourlyPriceLay);
        nightlyPriceLay = (LinearLayout) findViewById(R.id.nightlyPriceLay);
        hourlyPrice = (EditText) findViewById(R.id.hourlyPrice);
        cleaningFee = (EditText) findViewById(R.id.cleaningFee);
        weekendFee = (EditText) findViewById(R.id.weekendFee);
        serviceFee = (EditText) findViewById(R.id.serviceFee);
        basePrice = (TextView) findViewById(R.id.basePrice);
        baseWeekendPrice = (TextView) findViewById(R.id.baseWeekendPrice);

        // Mirrors the back arrow for right-to-left layouts. Setting 0 in the other branch makes
        // the rotation explicit either way.
        if (MeetDocApplication.isRTL(Edititem.this)) {
            back.setRotation(180);
        }else{
            back.setRotation(0);
        }

        // getExtras() must be non-null and "from" must be present, since From is compared with
        // equals below. status is read only when From is not one of the profile values.
        From = (String) getIntent().getExtras().get("from");
        Type = getIntent().getStringExtra("type");
        status = (String) getIntent().getExtras().get("status");


        MeetDocApplication.hideKeyboard(Edititem.this, findViewById(R.id.parentLay));
        save.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        back.setOnClickListener(this);
        // The editor is used by the Name save to persist the first and last names.
        pref = getApplicationContext().getSharedPreferences("meetdocpref", MODE_PRIVATE);
        editor = pref.edit();
        // Profile entries copy the caller's map into profilecopy. Listing entries resolve listId
        // instead: from MyListings.listingAry at the intent's position for an existing listing, or
        // from ListSpaceStepTwo.datas for one being added. An empty source leaves listId empty.
        if (From.equals("editProfile")) {
            profilecopy.clear();
            profilecopy.putAll(EditprofileActivityTest.profiledetails);
        } else if (From.equals("profile")) {
            profilecopy.clear();
            profilecopy.putAll(AboutHost.details);
        } else if (status.equalsIgnoreCase("incomplete") == true || status.equalsIgnoreCase("completed") == true){
            // The position extra must be an Integer, since it is cast and then unboxed.
            position = (Integer) getIntent().getExtras().get("position");
            if(MyListings.listingAry.size() > 0) {
                listId = MyListings.listingAry.get(position).get("list_id");
            }
        } else if (status.equalsIgnoreCase("add") == true){
            if(ListSpaceStepTwo.datas.size() > 0) {
                listId = ListSpaceStepTwo.datas.get("list_id");
            }
        }

        // handle emoji
        firstname.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        lastname.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        subedittext.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        aboutme.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        streetEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        aptEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        cityEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        stateEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        zipEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        nightlyPrice.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        securityDeposit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        phoneedit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        emerg_name.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        emerg_phone.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        emerg_email.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        emerg_relation.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        hourlyPrice.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        cleaningFee.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        serviceFee.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        weekendFee.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});

        // Built before any network call, because setAddressLay below can reach getTimeZone, which
        // shows this dialog.
        progressDialog = MeetDocConstant.showProgressBar(Edititem.this, getString(R.string.please_wait));
        Log.v("type", "" + Type);
        // Type selects which layout is shown. A Type that matches no case shows no editor, and
        // Save then sends nothing for it.
        if (From.equals("editProfile") || From.equals("profile")) {
            switch (Type) {
                // The profile time-zone case uses the spinner inside spinnerLay, not timeZoneSpin.
                case "timezone":
                    settimezone();
                    break;
                case "Name":
                    namelayout.setVisibility(View.VISIBLE);
                    // full_name fills the first-name field and last_name the second, matching the
                    // keys that Save sends.
                    firstname.setText(profilecopy.get("full_name"));
                    lastname.setText(profilecopy.get("last_name"));
                    break;
                case "aboutme":
                    aboutlay.setVisibility(View.VISIBLE);
                    aboutme.setText(profilecopy.get("about_me"));
                    break;
                case "location":
                    otherlay.setVisibility(View.VISIBLE);
                    subtext.setText(getResources().getString(R.string.location));
                    // Location, work and school share the single subedittext, so the label and the
                    // 120-character limit are set per case.
                    MeetDocApplication.setMaxCharacter(subedittext, 120);
                    subedittext.setText(profilecopy.get("location"));
                    break;
                case "work":
                    otherlay.setVisibility(View.VISIBLE);
                    subtext.setText(getResources().getString(R.string.work));
                    subedittext.setText(profilecopy.get("work"));
                    MeetDocApplication.setMaxCharacter(subedittext, 120);
                    break;
                case "school":
                    otherlay.setVisibility(View.VISIBLE);
                    subtext.setText(getResources().getString(R.string.school));
                    subedittext.setText(profilecopy.get("school"));
                    MeetDocApplication.setMaxCharacter(subedittext, 120);
                    break;
                case "phone":
                    phonelay.setVisibility(View.VISIBLE);
                    phoneedit.setText(profilecopy.get("phone"));
                    break;
                // The profile address uses the country spinner instead of the search field. The
                // search box, its label, the read-only country field and the time-zone row are
                // hidden before setAddressLay fills the form.
                case "address":
                    countryEditLay.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    searchviewtext.setVisibility(View.GONE);
                    timeZoneLay.setVisibility(View.GONE);
                    setAddressLay();
                    break;
                case "emergency":
                    emergencyLay.setVisibility(View.VISIBLE);
                    HashMap<String, String> emergencycontact = new HashMap<>();
                    // Emergency fields read EditprofileActivityTest.emergencycontact directly
                    // rather than profilecopy, and Save writes the same keys back.
                    emerg_name.setText(EditprofileActivityTest.emergencycontact.get("name"));
                    emerg_email.setText(EditprofileActivityTest.emergencycontact.get(Constants.TAG_EMAIL));
                    emerg_phone.setText(EditprofileActivityTest.emergencycontact.get("phone"));
                    emerg_relation.setText(EditprofileActivityTest.emergencycontact.get("relationship"));
                    break;
            }
        } else if (From.equals("listing")) {
            switch (Type) {
                case "title":
                    // Title and summary reuse subedittext, with limits of 35 and 2500 characters.
                    otherlay.setVisibility(View.VISIBLE);
                    subtext.setText(getString(R.string.write_title));
                    MeetDocApplication.setMaxCharacter(subedittext, 35);
                    // The stored title comes from whichever shared source the status selects,
                    // guarded by that source's size.
                    if ((From.equals("listing") == true) && (status.equalsIgnoreCase("incomplete") == true || status.equalsIgnoreCase("completed") == true)) {
                        if(MyListings.listingAry.size() > 0) {
                            String name = MyListings.listingAry.get(position).get("list_name");
                            subedittext.setText(name);
                            // The stored list_name must be non-null, since its length is used to
                            // put the cursor at the end.
                            subedittext.setSelection(name.length());
                        }
                    } else if (From.equals("listing") == true && status.equalsIgnoreCase("add") == true){
                        if(ListSpaceStepTwo.datas.size() > 0) {
                            String name = ListSpaceStepTwo.datas.get("list_name");
                            subedittext.setText(name);
                            subedittext.setSelection(name.length());
                        }
                    }
                    break;
                case "summary":
                    otherlay.setVisibility(View.VISIBLE);
                    subtext.setText(getString(R.string.write_summary));
                    MeetDocApplication.setMaxCharacter(subedittext, 2500);
                    if ((From.equals("listing") == true) && (status.equalsIgnoreCase("incomplete") == true || status.equalsIgnoreCase("completed") == true)) {
                        if(MyListings.listingAry.size() > 0) {
                            String desc = MyListings.listingAry.get(position).get("description");
                            subedittext.setText(desc);
                            subedittext.setSelection(desc.length());
                        }
                    } else if (From.equals("listing") == true && status.equalsIgnoreCase("add") == true){
                        if(ListSpaceStepTwo.datas.size() > 0) {
                            String desc = ListSpaceStepTwo.datas.get("description");
                            subedittext.setText(desc);
                            subedittext.setSelection(desc.length());
                        }
                    }
                    break;
                case "address":
                    // Hiding countrySpinLay before setAddressLay runs is what makes that method
                    // skip the country spinner. City, state and country are disabled so they
                    // change only through a picked search result.
                    countrySpinLay.setVisibility(View.GONE);
                    cityEdit.setEnabled(false);
                    stateEdit.setEnabled(false);
                    countryEdit.setEnabled(false);

                    searchView.setAdapter(new PlacesAutoCompleteAdapter(Edititem.this, R.layout.dropdown_layout,"listing"));
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    setAddressLay();

                    searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A pick geocodes the full text first, whatever its shape. City, state
                            // and country are filled only when the text splits into exactly three
                            // comma-separated parts. For example, "Austin, Texas, United States"
                            // gives city "Austin", state " Texas" with its leading space, and
                            // country "United States", whose id is then matched by name.
                            try {
                                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                                query = searchView.getText().toString();
                                // Kept on the adapter as the last accepted text.
                                PlacesAutoCompleteAdapter.prevValue = query;
                                String[] values = searchView.getText().toString().split(",");
                                // Runs asynchronously. lat, lon and the time-zone list change
                                // later, in its response, not before the fields below are set.
                                getLocationFromString(query);

                                Logger.v("query size", "size=" + values.length);
                                // Any other part count, such as "Texas, United States", only shows
                                // the toast and leaves the fields unchanged, though the geocoding
                                // request is already queued.
                                if (values.length == 3) {

                                    values[2] = values[2].trim();
                                    Logger.v("values[2]", "values[2]=" + values[2]);

                                    // The country name is matched against the intent's country
                                    // list, ignoring case. With no match, countryId keeps its
                                    // earlier value.
                                    for (int m = 0; m < data.size(); m++) {
                                        if (data.get(m).get("name").equalsIgnoreCase(values[2])) {
                                            spinpos = -1;
                                            countryId = (data.get(m).get("id"));
                                            break;
                                        }
                                    }

                                    // These fields come from the split text, not from the
                                    // geocoding result, which only updates lat, lon and the time
                                    // zones.
                                    cityEdit.setText(values[0]);
                                    stateEdit.setText(values[1]);
                                    countryEdit.setText(values[2]);
                                } else {
                                    Toast.makeText(Edititem.this, "Please select the complete location (like city, state, country)", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Search or Done only records the trimmed text in query. Returning false lets
                    // the keyboard handle the action as usual.
                    searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                                Logger.i("TAG", "Enter pressed");
                                try {
                                    query = searchView.getText().toString().trim();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }
                    });

                    // A spinner holds one selection listener, so this replaces the one
                    // setAddressLay installed and is the one that runs on this screen. It stores
                    // both the id and the name of the chosen zone.
                    timeZoneSpin.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // The id and name are read at the same position, which the parallel
                            // lists keep in step.
                            zoneId = zoneIdAry.get(position);
                            timeZone = zoneAry.get(position);
                            timeZoneSpin.setSelection(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    break;
                // The currency screen also holds every price field, so all fee editing goes
                // through setCurrencyLay.
                case "currency":
                    setCurrencyLay();
                    break;
            }
        }
    }

    /**
     * Shows the address form, builds the country lists from the intent data and binds the
     * time-zone spinner, then prefills from the source that matches From and status. For a
     * listing, it also derives countryId from the stored country name and loads the time zones.
     * For the profile, it selects the country by its stored id.
     */
    private void setAddressLay() {
        addressLay.setVisibility(View.VISIBLE);
        // Expects a list of country maps with name and id under Constants.TAG_DATA.
        data = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get(Constants.TAG_DATA);
        /** get country list**/
        final ArrayList<String> country = new ArrayList<>();
        final ArrayList<String> countryIds = new ArrayList<>();
        // country and countryIds are parallel, so a spinner position or a name match at index m
        // gives the id at the same m.
        for (int m = 0; m < data.size(); m++) {
            country.add(data.get(m).get("name"));
            countryIds.add(data.get(m).get("id"));
        }

        // The country spinner is populated only while its layout is visible. The listing address
        // screen hides it first, so there countryId comes from the search result or the
        // listing's stored country name.
        if (countrySpinLay.getVisibility() == View.VISIBLE) {
            //Creating the ArrayAdapter instance having the country list
            ArrayAdapter aa = new ArrayAdapter(this, R.layout.dropdown_layout, country);
            aa.setDropDownViewResource(R.layout.dropdown_layout);
            //Setting the ArrayAdapter data on the Spinner
            countrySpin.setAdapter(aa);
            countrySpin.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    // The size check covers an empty country list.
                    if (countryIds.size() > 0) {
                        countryId = countryIds.get(arg2);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        // The adapter wraps zoneAry itself, which may still be empty here. Entries added later by
        // this method or by getTimeZone appear through notifyDataSetChanged.
        timezoneadapter = new ArrayAdapter(this, R.layout.dropdown_layout, zoneAry);
        timezoneadapter.setDropDownViewResource(R.layout.dropdown_layout);
        timeZoneSpin.setAdapter(timezoneadapter);
        timeZoneSpin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Callbacks are ignored while the zone list is empty.
                if (zoneIdAry.size() > 0) {
                    zoneId = zoneIdAry.get(position);
                    timeZone = zoneAry.get(position);
                    timeZoneSpin.setSelection(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // An existing listing's stored fields prefill the form, and the search text is rebuilt as
        // "city, state, country".
        if ((From.equals("listing") == true) && (status.equalsIgnoreCase("incomplete") == true || status.equalsIgnoreCase("completed") == true)) {
            if(MyListings.listingAry.size() > 0) {
                streetEdit.setText(MyListings.listingAry.get(position).get("street_address"));
                aptEdit.setText(MyListings.listingAry.get(position).get("apt_address"));
                cityEdit.setText(MyListings.listingAry.get(position).get("city"));
                stateEdit.setText(MyListings.listingAry.get(position).get("state"));
                countryEdit.setText(MyListings.listingAry.get(position).get("country_name"));
                zipEdit.setText(MyListings.listingAry.get(position).get("zipcode"));

                String countryname = MyListings.listingAry.get(position).get("country_name");

                searchView.setText(MyListings.listingAry.get(position).get("city") + ", " +
                        MyListings.listingAry.get(position).get("state") + ", " +
                        countryname);

                // lat and lon must be numeric strings. Double.parseDouble throws on null or
                // non-numeric text, and the exception would leave onCreate.
                lat = Double.parseDouble(MyListings.listingAry.get(position).get("lat"));
                lon = Double.parseDouble(MyListings.listingAry.get(position).get("lon"));

                if (countryname.equals(null) || countryname.equals("")) {
                } else {
                    for (int m = 0; m < country.size(); m++) {
                        // When a country name exists, countryId is looked up by that name in the
                        // country list.
                        if (countryname.equalsIgnoreCase(country.get(m))) {
                            countryId = countryIds.get(m);
                            break;
                        }
                    }
                }

                // A stored timezone_id becomes the only spinner entry, so no network call is made.
                // Otherwise a non-empty country_code fetches that country's zones. With neither,
                // the spinner stays empty and Save refuses the address.
                if (MyListings.listingAry.get(position).get("timezone_id") != null && !MyListings.listingAry.get(position).get("timezone_id").equalsIgnoreCase("")) {
                    zoneAry.clear();
                    zoneIdAry.clear();
                    zoneAry.add(MyListings.listingAry.get(position).get("timezone"));
                    zoneIdAry.add(MyListings.listingAry.get(position).get("timezone_id"));
                    timezoneadapter.notifyDataSetChanged();
                } else {
                    if (MyListings.listingAry.get(position).get("country_code") != null && !MyListings.listingAry.get(position).get("country_code").equalsIgnoreCase("")) {
                        getTimeZone(MyListings.listingAry.get(position).get("country_code"));
                    }
                }
            }
        } else if ((From.equals("listing") == true) && (status.equalsIgnoreCase("add") == true)) {
            if(ListSpaceStepTwo.datas.size() > 0) {
                streetEdit.setText(ListSpaceStepTwo.datas.get("street_address"));
                aptEdit.setText(ListSpaceStepTwo.datas.get("apt_address"));
                cityEdit.setText(ListSpaceStepTwo.datas.get("city"));
                stateEdit.setText(ListSpaceStepTwo.datas.get("state"));
                zipEdit.setText(ListSpaceStepTwo.datas.get("zipcode"));
                countryEdit.setText(ListSpaceStepTwo.datas.get("country_name"));

                // As above, the stored lat and lon must parse as doubles.
                lat = Double.parseDouble(ListSpaceStepTwo.datas.get("lat"));
                lon = Double.parseDouble(ListSpaceStepTwo.datas.get("lon"));

                String countryname = ListSpaceStepTwo.datas.get("country_name");
                searchView.setText(ListSpaceStepTwo.datas.get("city")+", "+ListSpaceStepTwo.datas.get("state")+", "+countryname);

                if (countryname.equals(null) || countryname.equals("")) {
                } else {
                    for (int m = 0; m < country.size(); m++) {
                        // Same case-insensitive name lookup as for existing listings.
                        if (countryname.equalsIgnoreCase(country.get(m))) {
                            countryId = countryIds.get(m);
                            break;
                        }
                    }
                }

                getTimeZone(ListSpaceStepTwo.datas.get("country_code"));
            }
        }else if (From.equals("editProfile") == true) {
            if (profilecopy.get("country_id") != null && !profilecopy.get("country_id").equals("")) {

                // Integer.parseInt throws on non-numeric text, so country_id must be digits.
                int pos = Integer.parseInt(profilecopy.get("country_id"));

                countrySpin.setSelection(pos - 1);
                streetEdit.setText(profilecopy.get("address_one"));
                aptEdit.setText(profilecopy.get("address_two"));
                cityEdit.setText(profilecopy.get("city"));
                stateEdit.setText(profilecopy.get("state"));
                zipEdit.setText(profilecopy.get("zipcode"));
            }
        }
    }

    /**
     * Shows the price form and picks which price rows apply from the listing's duration type. It
     * then binds the currency spinner and prefills the stored prices, selecting the stored
     * currency last.
     */
    private void setCurrencyLay() {
        currencyLay.setVisibility(View.VISIBLE);
        // Expects currency maps with code, id and symbol.
        data = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get(Constants.TAG_DATA);

        if ((From.equals("listing") == true) && (status.equalsIgnoreCase("incomplete") == true || status.equalsIgnoreCase("completed") == true)) {
            if(MyListings.listingAry.size() > 0) {
                // durationType stays empty when no listing data exists. With hourly booking on,
                // that shows both price rows.
                durationType = MyListings.listingAry.get(position).get("duration_type");
            }
        } else if ((From.equals("listing") == true) && (status.equalsIgnoreCase("add") == true)) {
            if (ListSpaceStepTwo.datas.size() > 0) {
                durationType = ListSpaceStepTwo.datas.get("duration_type");
            }
        }

        // The visible rows decide which prices Save checks. With hourly booking on, "pernight"
        // shows the nightly row only, "perhour" the hourly row only, and any other value, "perday"
        // included, shows both. With it off, only the nightly row shows.
        if (Constants.ENABLE_HOURLY_BOOK == true) {
            if (durationType.equals("pernight")) {
                nightlyPriceLay.setVisibility(View.VISIBLE);
                hourlyPriceLay.setVisibility(View.GONE);
            } else if(durationType.equals("perhour")) {
                nightlyPriceLay.setVisibility(View.GONE);
                hourlyPriceLay.setVisibility(View.VISIBLE);
            } else {
                nightlyPriceLay.setVisibility(View.VISIBLE);
                hourlyPriceLay.setVisibility(View.VISIBLE);
            }
        } else {
            nightlyPriceLay.setVisibility(View.VISIBLE);
            hourlyPriceLay.setVisibility(View.GONE);
        }

        /** get currency list**/
        final ArrayList<String> currencyCode = new ArrayList<>();
        final ArrayList<String> currencyIds = new ArrayList<>();
        final ArrayList<String> currencySym = new ArrayList<>();
        // Three parallel lists indexed by spinner position.
        for (int m = 0; m < data.size(); m++) {
            currencyCode.add(data.get(m).get("code"));
            currencyIds.add(data.get(m).get("id"));
            currencySym.add(data.get(m).get("symbol"));
        }

        //Creating the ArrayAdapter instance having the currency list
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.dropdown_layout, currencyCode);
        aa.setDropDownViewResource(R.layout.dropdown_layout);
        //Setting the ArrayAdapter data on the Spinner
        currencySpin.setAdapter(aa);

        // Runs on every currency selection, including the one made below. It stores the id and
        // symbol and shows the symbol as a hint. It refills the stored prices only when the chosen
        // code equals the listing's stored currency code; picking another currency empties every
        // price field. Each selection also fetches the base price for that currency.
        currencySpin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                if (currencyIds.size() > 0) {
                    currencyId = currencyIds.get(arg2);
                    listCurrency = currencySym.get(arg2);
                    // Only the nightly, hourly, cleaning and service fields get the symbol hint;
                    // the weekend fee and deposit do not.
                    nightlyPrice.setHint(currencySym.get(arg2));
                    hourlyPrice.setHint(currencySym.get(arg2));
                    cleaningFee.setHint(currencySym.get(arg2));
                    serviceFee.setHint(currencySym.get(arg2));

                    if ((From.equals("listing") == true) && (status.equalsIgnoreCase("incomplete") == true || status.equalsIgnoreCase("completed") == true)) {
                        if(MyListings.listingAry.size() > 0) {
                            if (MyListings.listingAry.get(position).get("currency_code").equalsIgnoreCase(currencyCode.get(arg2))) {

                                // In this branch every stored price key must be present, since
                                // equalsIgnoreCase is called on each value directly. The add
                                // branch below checks for null first.
                                if(!MyListings.listingAry.get(position).get("price").equalsIgnoreCase("")) {
                                    nightlyPrice.setText(MyListings.listingAry.get(position).get("price"));
                                }

                                if(!MyListings.listingAry.get(position).get("hour_price").equalsIgnoreCase("")) {
                                    hourlyPrice.setText(MyListings.listingAry.get(position).get("hour_price"));
                                }

                                if(!MyListings.listingAry.get(position).get(Constants.TAG_WEEKEND_FEE).equalsIgnoreCase("")) {
                                    weekendFee.setText(MyListings.listingAry.get(position).get(Constants.TAG_WEEKEND_FEE));
                                }

                                if(!MyListings.listingAry.get(position).get("security_deposit").equalsIgnoreCase("")) {
                                    securityDeposit.setText(MyListings.listingAry.get(position).get("security_deposit"));
                                }

                                // A stored fee of exactly "0" shows as the localized free label.
                                // The input filter lets that label through, and Save turns it back
                                // into "0".
                                if (MyListings.listingAry.get(position).get("cleaning_fee").equalsIgnoreCase("0")) {
                                    cleaningFee.setText(getString(R.string.free));
                                } else {
                                    cleaningFee.setText(MyListings.listingAry.get(position).get("cleaning_fee"));
                                }

                                if (MyListings.listingAry.get(position).get("service_fee").equalsIgnoreCase("0")){
                                    serviceFee.setText(getString(R.string.free));
                                } else {
                                    serviceFee.setText(MyListings.listingAry.get(position).get("service_fee"));
                                }

                            } else {
                                nightlyPrice.setText("");
                                hourlyPrice.setText("");
                                cleaningFee.setText("");
                                serviceFee.setText("");
                                weekendFee.setText("");
                                securityDeposit.setText("");
                            }
                        }
                    } else if ((From.equals("listing") == true) && (status.equalsIgnoreCase("add") == true)) {
                        if(ListSpaceStepTwo.datas.size() > 0) {
                            if (ListSpaceStepTwo.datas.get("currency_code").equalsIgnoreCase(currencyCode.get(arg2))) {

                                if(ListSpaceStepTwo.datas.get("price") != null && !ListSpaceStepTwo.datas.get("price").equalsIgnoreCase("")) {
                                    nightlyPrice.setText(ListSpaceStepTwo.datas.get("price"));
                                }

                                if(ListSpaceStepTwo.datas.get("hour_price") != null && !ListSpaceStepTwo.datas.get("hour_price").equalsIgnoreCase("")) {
                                    hourlyPrice.setText(ListSpaceStepTwo.datas.get("hour_price"));
                                }

                                if(ListSpaceStepTwo.datas.get(Constants.TAG_WEEKEND_FEE) != null && !ListSpaceStepTwo.datas.get(Constants.TAG_WEEKEND_FEE).equalsIgnoreCase("")) {
                                    weekendFee.setText(ListSpaceStepTwo.datas.get(Constants.TAG_WEEKEND_FEE));
                                }

                                if(ListSpaceStepTwo.datas.get("security_deposit") != null && !ListSpaceStepTwo.datas.get("security_deposit").equalsIgnoreCase("")) {
                                    securityDeposit.setText(ListSpaceStepTwo.datas.get("security_deposit"));
                                }

                                if(ListSpaceStepTwo.datas.get("cleaning_fee") != null && ListSpaceStepTwo.datas.get("cleaning_fee").equalsIgnoreCase("0")){
                                    cleaningFee.setText(getString(R.string.free));
                                } else {
                                    cleaningFee.setText(ListSpaceStepTwo.datas.get("cleaning_fee"));
                                }

                                if(ListSpaceStepTwo.datas.get("service_fee") != null && ListSpaceStepTwo.datas.get("service_fee").equalsIgnoreCase("0")){
                                    serviceFee.setText(getString(R.string.free));
                                } else {
                                    serviceFee.setText(ListSpaceStepTwo.datas.get("service_fee"));
                                }

                            } else {
                                nightlyPrice.setText("");
                                hourlyPrice.setText("");
                                cleaningFee.setText("");
                                serviceFee.setText("");
                                weekendFee.setText("");
                                securityDeposit.setText("");
                            }

                        }
                    }
                    // Called for each selection, so switching currencies quickly can leave several
                    // requests open. Whichever response arrives last sets basePriceText.
                    getBasePrice(currencyCode.get(arg2),currencySym.get(arg2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // setFilters replaces the whole filter array, so these decimal filters take the place of
        // the emoji filters set in onCreate on the same six fields.
        nightlyPrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        hourlyPrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        securityDeposit.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        cleaningFee.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        serviceFee.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        weekendFee.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});

        // Initial prefill. The stored currency_code must be non-null, since equals is called on
        // it.
        if ((From.equals("listing") == true) && (status.equalsIgnoreCase("incomplete") == true || status.equalsIgnoreCase("completed") == true)) {
            if(MyListings.listingAry.size() > 0) {
                nightlyPrice.setText(MyListings.listingAry.get(position).get("price"));
                hourlyPrice.setText(MyListings.listingAry.get(position).get("hour_price"));
                securityDeposit.setText(MyListings.listingAry.get(position).get("security_deposit"));

                if (MyListings.listingAry.get(position).get("cleaning_fee").equalsIgnoreCase("0")) {
                    cleaningFee.setText(getString(R.string.free));
                } else {
                    cleaningFee.setText(MyListings.listingAry.get(position).get("cleaning_fee"));
                }

                if (MyListings.listingAry.get(position).get("service_fee").equalsIgnoreCase("0")){
                    serviceFee.setText(getString(R.string.free));
                } else {
                    serviceFee.setText(MyListings.listingAry.get(position).get("service_fee"));
                }

                weekendFee.setText(MyListings.listingAry.get(position).get(Constants.TAG_WEEKEND_FEE));

                String currencycode = MyListings.listingAry.get(position).get("currency_code");

                if (currencycode.equals(null) || currencycode.equals("")) {
                } else {
                    // getPosition finds the code by equality in the adapter's list, and the
                    // resulting selection triggers the listener above.
                    int spinnerPosition = aa.getPosition(currencycode);
                    currencySpin.setSelection(spinnerPosition);
                }
            }
        } else if ((From.equals("listing") == true) && (status.equalsIgnoreCase("add") == true)) {
            if (ListSpaceStepTwo.datas.size() > 0) {
                nightlyPrice.setText(ListSpaceStepTwo.datas.get("price"));
                securityDeposit.setText(ListSpaceStepTwo.datas.get("security_deposit"));
                hourlyPrice.setText(ListSpaceStepTwo.datas.get("hour_price"));
                // Unlike the existing-listing branch, a stored "0" fee shows here as "0" rather
                // than as the free label.
                cleaningFee.setText(ListSpaceStepTwo.datas.get("cleaning_fee"));
                serviceFee.setText(ListSpaceStepTwo.datas.get("service_fee"));
                weekendFee.setText(ListSpaceStepTwo.datas.get(Constants.TAG_WEEKEND_FEE));

                String currencycode = ListSpaceStepTwo.datas.get("currency_code");
                if (currencycode.equals(null) || currencycode.equals("")) {
                } else {
                    int spinnerPosition = aa.getPosition(currencycode);
                    currencySpin.setSelection(spinnerPosition);
                }
            }
        }
    }

    /**
     * Set timezone
     */
    private void settimezone() {
        // zonePos stays -1 when no entry's id equals the profile's stored id. When several entries
        // match, the last one wins.
        spinnerLay.setVisibility(View.VISIBLE);
        data = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get(Constants.TAG_DATA);
        int zonePos = -1;
        Log.d(TAG, "settimezone: "+data);
        for (int i = 0; i < data.size(); i++) {
            zoneIdAry.add(data.get(i).get("id"));
            zoneAry.add(data.get(i).get("zone"));

            // The profile's time-zone id is held under the plain key "id" in profilecopy, and this
            // screen's Save writes it back under the same key.
            if (profilecopy != null && profilecopy.get("id") != null && !profilecopy.get("id").equals("") && profilecopy.get("id").equalsIgnoreCase(data.get(i).get("id"))) {
                zonePos = i;
            }
        }
        // The same zoneAry-backed adapter kind as the listing screen, but bound to spinner.
        timezoneadapter = new ArrayAdapter(this, R.layout.dropdown_layout, zoneAry);
        timezoneadapter.setDropDownViewResource(R.layout.dropdown_layout);
        spinner.setAdapter(timezoneadapter);
        spinner.setSelection(zonePos);
        // The chosen id and name go to zoneId and zone, which the timezone Save sends.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (zoneIdAry.size() > 0) {
                    zoneId = zoneIdAry.get(position);
                    zone = zoneAry.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Create or update listing
     */
    private void createListing(final HashMap<String, String> createhMap) {

        // Posts the listing update to Constants.API_CREATE_LISTINGS with createhMap as form
        // fields. Each screen sends only its own fields plus user_id and list_id.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_CREATE_LISTINGS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        JSONObject settingsresponse = null;
                        try {
                            settingsresponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An "error" status shows the server message, unless a dialog is already
                        // showing, and skips the write-back.
                        String responseStatus = DefensiveClass.optString(settingsresponse, "status");
                        if (responseStatus.equalsIgnoreCase("error")) {
                            if (MeetDocConstant.dialog != null && MeetDocConstant.dialog.isShowing() == true) {
                            } else {
                                MeetDocApplication.disabledDialog(Edititem.this, DefensiveClass.optString(settingsresponse, "message"));
                            }
                        } else {
                            // Any other status copies the edited values into whichever shared data
                            // the caller reads: MyListings.listingAry at position for completed
                            // and incomplete listings, or ListSpaceStepTwo.datas while adding.
                            // Completed listings also update EditListing's static views, while
                            // incomplete and added ones tick the matching ListSpaceStepTwo
                            // checkbox.
                            if (From.equals("listing")) {
                                if (Type.equals("title")) {
                                    if ((status.equalsIgnoreCase("completed")) && MyListings.listingAry.size() > 0) {
                                        // Only title edits notify MyListings.listingAdapter, and
                                        // only when it exists.
                                        MyListings.listingAry.get(position).put("list_name", subedittext.getText().toString().trim());
                                        if (MyListings.listingAdapter != null) {
                                            MyListings.listingAdapter.notifyDataSetChanged();
                                        }
                                        EditListing.listName.setText(subedittext.getText().toString().trim());
                                    } else if ((status.equalsIgnoreCase("incomplete")) && MyListings.listingAry.size() > 0) {
                                        MyListings.listingAry.get(position).put("list_name", subedittext.getText().toString().trim());
                                        if (MyListings.listingAdapter != null) {
                                            MyListings.listingAdapter.notifyDataSetChanged();
                                        }
                                        ListSpaceStepTwo.titleCheck.setChecked(true);
                                    } else if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0) {
                                        ListSpaceStepTwo.datas.put("list_name", subedittext.getText().toString().trim());
                                        ListSpaceStepTwo.titleCheck.setChecked(true);
                                    }
                                } else if (Type.equals("summary")) {
                                    if ((status.equalsIgnoreCase("completed")) && MyListings.listingAry.size() > 0) {
                                        MyListings.listingAry.get(position).put("description", subedittext.getText().toString().trim());
                                        // EditListing.summary and the other EditListing views are
                                        // reached statically, so they must be set whenever a
                                        // completed listing is edited.
                                        EditListing.summary.setText(subedittext.getText().toString().trim());
                                    } else if ((status.equalsIgnoreCase("incomplete")) && MyListings.listingAry.size() > 0) {
                                        MyListings.listingAry.get(position).put("description", subedittext.getText().toString().trim());
                                        ListSpaceStepTwo.summaryCheck.setChecked(true);
                                    } else if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0) {
                                        ListSpaceStepTwo.datas.put("description", subedittext.getText().toString().trim());
                                        ListSpaceStepTwo.summaryCheck.setChecked(true);
                                    }
                                } else if (Type.equals("address")) {
                                    // Text is stored trimmed. lat and lon go back as strings from
                                    // Double.toString, e.g. 30.27 becomes "30.27".
                                    if ((status.equalsIgnoreCase("completed")) && MyListings.listingAry.size() > 0) {
                                        MyListings.listingAry.get(position).put("address", searchView.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("street_address", streetEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("apt_address", aptEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("city", cityEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("state", stateEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("zipcode", zipEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("country_name", countryEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("country_id", countryId);
                                        MyListings.listingAry.get(position).put("timezone_id", zoneId);
                                        MyListings.listingAry.get(position).put("timezone", timeZone);
                                        MyListings.listingAry.get(position).put("lat", Double.toString(lat));
                                        MyListings.listingAry.get(position).put("lon", Double.toString(lon));

                                        EditListing.address.setText(searchView.getText().toString().trim());
                                    } else if ((status.equalsIgnoreCase("incomplete")) && MyListings.listingAry.size() > 0) {
                                        MyListings.listingAry.get(position).put("address", searchView.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("street_address", streetEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("apt_address", aptEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("city", cityEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("state", stateEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("zipcode", zipEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("country_name", countryEdit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("country_id", countryId);
                                        MyListings.listingAry.get(position).put("timezone_id", zoneId);
                                        MyListings.listingAry.get(position).put("timezone", timeZone);
                                        MyListings.listingAry.get(position).put("lat", Double.toString(lat));
                                        MyListings.listingAry.get(position).put("lon", Double.toString(lon));

                                        ListSpaceStepTwo.addressCheck.setChecked(true);
                                    } else if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0) {
                                        // The add branch stores the same fields except the
                                        // combined "address" text.
                                        ListSpaceStepTwo.datas.put("street_address", streetEdit.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("apt_address", aptEdit.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("city", cityEdit.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("state", stateEdit.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("zipcode", zipEdit.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("country_name", countryEdit.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("country_id", countryId);
                                        ListSpaceStepTwo.datas.put("timezone_id", zoneId);
                                        ListSpaceStepTwo.datas.put("timezone", timeZone);
                                        ListSpaceStepTwo.datas.put("lat", Double.toString(lat));
                                        ListSpaceStepTwo.datas.put("lon", Double.toString(lon));

                                        ListSpaceStepTwo.addressCheck.setChecked(true);
                                    }
                                } else if (Type.equals("currency")) {
                                    // The currency code is read from the spinner's selected item,
                                    // and the symbol from listCurrency, which its listener set.
                                    if ((status.equalsIgnoreCase("completed")) && MyListings.listingAry.size() > 0) {
                                        MyListings.listingAry.get(position).put("currency_symbol", listCurrency);
                                        MyListings.listingAry.get(position).put("currency_code", currencySpin.getSelectedItem().toString());
                                        MyListings.listingAry.get(position).put("currency_id", currencyId);
                                        MyListings.listingAry.get(position).put("security_deposit", securityDeposit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("cleaning_fee", cleaningFee.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("service_fee", serviceFee.getText().toString().trim());
                                        MyListings.listingAry.get(position).put(Constants.TAG_WEEKEND_FEE, weekendFee.getText().toString().trim());
                                        // Which prices are kept depends on durationType. "perday"
                                        // stores both and shows e.g. "$50  |  $10/hr" for symbol
                                        // "$", nightly 50 and hourly 10. "perhour" stores only the
                                        // hourly price, and any other value stores only the
                                        // nightly price.
                                        if(durationType.equals("perday")) {
                                            MyListings.listingAry.get(position).put("price", nightlyPrice.getText().toString().trim());
                                            MyListings.listingAry.get(position).put("hour_price", hourlyPrice.getText().toString().trim());
                                            EditListing.price.setText(listCurrency + nightlyPrice.getText().toString().trim() + "  |  " + listCurrency + hourlyPrice.getText().toString().trim() + "/hr");
                                        } else if(durationType.equals("perhour")) {
                                            MyListings.listingAry.get(position).put("hour_price", hourlyPrice.getText().toString().trim());
                                            EditListing.price.setText(listCurrency + hourlyPrice.getText().toString().trim() + "/hr");
                                        } else {
                                            MyListings.listingAry.get(position).put("price", nightlyPrice.getText().toString().trim());
                                            EditListing.price.setText(listCurrency + nightlyPrice.getText().toString().trim());
                                        }
                                    } else if ((status.equalsIgnoreCase("incomplete")) && MyListings.listingAry.size() > 0) {
                                        MyListings.listingAry.get(position).put("currency_symbol", listCurrency);
                                        MyListings.listingAry.get(position).put("currency_code", currencySpin.getSelectedItem().toString());
                                        MyListings.listingAry.get(position).put("currency_id", currencyId);
                                        MyListings.listingAry.get(position).put("security_deposit", securityDeposit.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("cleaning_fee", cleaningFee.getText().toString().trim());
                                        MyListings.listingAry.get(position).put("service_fee", serviceFee.getText().toString().trim());
                                        MyListings.listingAry.get(position).put(Constants.TAG_WEEKEND_FEE, weekendFee.getText().toString().trim());
                                        ListSpaceStepTwo.priceCheck.setChecked(true);
                                        if(durationType.equals("perday")) {
                                            MyListings.listingAry.get(position).put("price", nightlyPrice.getText().toString().trim());
                                            MyListings.listingAry.get(position).put("hour_price", hourlyPrice.getText().toString().trim());
                                        } else if(durationType.equals("perhour")) {
                                            MyListings.listingAry.get(position).put("hour_price", hourlyPrice.getText().toString().trim());
                                        } else {
                                            MyListings.listingAry.get(position).put("price", nightlyPrice.getText().toString().trim());
                                        }
                                    } else if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0) {
                                        ListSpaceStepTwo.datas.put("currency_symbol", listCurrency);
                                        ListSpaceStepTwo.datas.put("currency_code", currencySpin.getSelectedItem().toString());
                                        ListSpaceStepTwo.datas.put("currency_id", currencyId);
                                        ListSpaceStepTwo.datas.put("security_deposit", securityDeposit.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("cleaning_fee", cleaningFee.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put("service_fee", serviceFee.getText().toString().trim());
                                        ListSpaceStepTwo.datas.put(Constants.TAG_WEEKEND_FEE, weekendFee.getText().toString().trim());
                                        ListSpaceStepTwo.priceCheck.setChecked(true);
                                        if(durationType.equals("perday")) {
                                            ListSpaceStepTwo.datas.put("price", nightlyPrice.getText().toString().trim());
                                            ListSpaceStepTwo.datas.put("hour_price", hourlyPrice.getText().toString().trim());
                                        } else if(durationType.equals("perhour")) {
                                            ListSpaceStepTwo.datas.put("hour_price", hourlyPrice.getText().toString().trim());
                                        } else {
                                            ListSpaceStepTwo.datas.put("price", nightlyPrice.getText().toString().trim());
                                        }
                                    }
                                }
                            }
                        }
                        // finish sits after the status check, so it also runs after an "error"
                        // response. A network failure reaches only the error listener and leaves
                        // the screen open.
                        finish();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A fresh map is returned, copying createhMap's fields at the moment Volley asks
                // for them.
                params.putAll(createhMap);
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };

        // A 20-second timeout with 0 retries, so each update is sent at most once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Update user profile
     */
    private void Editprofile() {

        // Posts the static map to Constants.API_EDIT_PROFILE. The response body is logged but not
        // inspected, so any reply counts as success.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_EDIT_PROFILE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: "+response );
                        // The editProfile entry also merges the sent values into
                        // EditprofileActivityTest.profiledetails before closing; the profile entry
                        // only sets the flag.
                        if (From.equalsIgnoreCase("profile")) {
                            // Both branches mark AboutHost for a refresh.
                            AboutHost.oncreate = 2;
                            finish();
                        } else {
                            AboutHost.oncreate = 2;
                            EditprofileActivityTest.profiledetails.putAll(map);
                            finish();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only logs, so the screen stays open with its values.
                        Log.d(TAG, "onErrorResponse: "+error);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "getParams: "+map);
                // Returns the static map itself, so every key ever put into it is sent.
                return map;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }

    /**
     * Get timezones for a country code
     */

    private void getTimeZone(final String countrycode) {
        // Shown before queuing. Both the response and the error paths dismiss it.
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_TIME_ZONE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject settingsresponse = null;
                        try {
                            // The dialog is dismissed as soon as any response arrives, whatever
                            // its status.
                            progressDialog.dismiss();
                            settingsresponse = new JSONObject(response);
                            // This local status shadows the field of the same name, which keeps
                            // the intent's value. Only "true" changes the zone lists; any other
                            // status leaves them as they were.
                            String status = DefensiveClass.optString(settingsresponse, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // Emptied before refilling so zones from a previous country do not
                                // remain.
                                if (zoneIdAry.isEmpty() == false || zoneAry.isEmpty() == false) {
                                    zoneIdAry.clear();
                                    zoneAry.clear();
                                }
                                // getJSONArray throws if "result" is missing, and the catch below
                                // absorbs it.
                                final JSONArray jArray = settingsresponse.getJSONArray("result");
                                // Each result entry adds its zone name and id at the same index of
                                // both lists.
                                for (int m = 0; m < jArray.length(); m++) {
                                    JSONObject json_data = jArray.getJSONObject(m);
                                    zoneAry.add(DefensiveClass.optString(json_data,"zone"));
                                    zoneIdAry.add(DefensiveClass.optString(json_data,"id"));
                                }

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        timezoneadapter.notifyDataSetChanged();
                                        // The same position may stay selected, which raises no
                                        // selection callback, so the chosen zone, or else the first
                                        // new zone, is applied here.
                                        if (zoneIdAry.isEmpty() == false) {
                                            int keep = Math.max(zoneIdAry.indexOf(zoneId), 0);
                                            timeZoneSpin.setSelection(keep);
                                            zoneId = zoneIdAry.get(keep);
                                            timeZone = zoneAry.get(keep);
                                        } else {
                                            zoneId = "";
                                            timeZone = "";
                                        }
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        progressDialog.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the country code as given, plus the user id.
                params.put("country_code", countrycode);
                params.put("user_id", GetSet.getUserId());
                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }

    /**
     * Get base price
     */

    private void getBasePrice(final String currencycode,final String symbol) {
        // Shown before queuing. The response and error handlers dismiss it.
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_BASE_PRICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject settingsresponse = null;
                        try {
                            Log.d(TAG, "getBasePrice: "+response);
                            progressDialog.dismiss();
                            settingsresponse = new JSONObject(response);
                            // As in getTimeZone, this local status shadows the intent's status
                            // field.
                            String status = DefensiveClass.optString(settingsresponse, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // Integer.parseInt accepts only whole numbers. A price such as
                                // "10.50" throws, the generic catch absorbs it, and neither
                                // basePriceText nor the labels change.
                                basePriceText = Integer.parseInt(DefensiveClass.optString(settingsresponse, "price"));
                                // Both labels show the same base price, e.g. the base_price text
                                // followed by ": $ 25" for symbol "$" and price "25".
                                basePrice.setText(getString(R.string.base_price)+": "+ symbol + " " +
                                        DefensiveClass.optString(settingsresponse, "price"));
                                baseWeekendPrice.setText(getString(R.string.base_price)+": "+ symbol + " " +
                                        DefensiveClass.optString(settingsresponse, "price"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        progressDialog.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the currency code is sent.
                params.put("currency_code", currencycode);
                Log.d(TAG, "getBasePrice: "+currencycode);
                return params;
            }

        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }

    /**
     * An inner class rather than a static one, because filter calls the enclosing activity's
     * getString to accept the free label.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Compiled once per filter instance from the two bounds.
         */
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // Each bound goes into the pattern as given, so (6, 2) compiles to
            // "[0-9]{0,6}+((\.[0-9]{0,2})?)||(\.)?". That accepts up to six digits with an
            // optional dot and at most two decimal digits, an empty string, or a lone dot.
            mPattern=Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // The pattern is tested against the text the edit would produce.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher=mPattern.matcher(result);
            // Returning an empty string drops the typed characters, so the edit is rejected
            // whenever the resulting text fails the pattern. The localized "free" label passes.
            if(!matcher.matches() && !result.equals(getString(R.string.free)))
                return "";
            return null;
        }

    }

    @Override
    protected void onResume() {
        // Re-initialises and re-registers on each resume, pairing with the unregister in onPause.
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(Edititem.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(Edititem.this);
    }

    /**
     * Get latitude and longitude based on address
     */
    private void getLocationFromString(String address) throws UnsupportedEncodingException {
        // Geocodes the URL-encoded address with the Maps geocoding API. From the first result, it
        // stores lng and lat in the static lon and lat. It then calls getTimeZone with the
        // short_name of every address component whose first type is "country". An empty or missing
        // results array throws inside the try and leaves lat and lon unchanged. UTF-8 is a
        // required charset, so the declared encoding exception does not occur.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, Configs.GOOGLE_MAPS_URL + "maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&ka&sensor=false&key="+getString(R.string.map_key), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            Logger.v("response", "response=" + response.toString());
                            lon=((JSONArray)response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                            lat = ((JSONArray)response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                            JSONArray addrAry = ((JSONArray)response.get("results")).getJSONObject(0).getJSONArray("address_components");
                            for (int counter = 0; counter < addrAry.length(); counter++) {
                                if (addrAry.getJSONObject(counter).getJSONArray("types").get(0).toString().equalsIgnoreCase("country")) {
                                    getTimeZone(addrAry.getJSONObject(counter).getString("short_name"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Error", "Error: " + error.getMessage());
                    }
                });

        // Same single-attempt, 20-second policy as the other requests.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelLay:
                MeetDocApplication.preventMultipleClick(cancellay);
                MeetDocApplication.preventMultipleClick(back);
                // Also blocks repeat clicks on back before closing.
                finish();
                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
            case R.id.save:
                MeetDocApplication.preventMultipleClick(save);
                // Profile screens fill the static map and call Editprofile. Every other From value
                // goes to the listing branch, keyed on Type.
                if (From.equals("editProfile") || From.equals("profile")) {
                    /*------------------- meetdoc profile ------------------*/
                    map.put("user_id", GetSet.getUserId());
                    switch (Type) {
                        case "timezone":
                            // The selection is sent without validation and copied into
                            // profiledetails before the request, so the caller's copy changes even
                            // if the request fails.
                            map.put("timezone_id", zoneId);
                            map.put("timezone", zone);

                            EditprofileActivityTest.profiledetails.put("id", zoneId);
                            EditprofileActivityTest.profiledetails.put("timezone", zone);
                            // profiledetails gets the id under "id", the key settimezone matches
                            // on the next visit.
                            Editprofile();
                            break;
                        case "Name":
                            // Both names must be non-blank. The trimmed names update GetSet and
                            // the preferences before the request. commit writes them
                            // synchronously, so the local name changes even if the request fails.
                            if (firstname.getText().toString().trim().length() != 0 && lastname.getText().toString().trim().length() != 0) {
                                map.put("full_name", firstname.getText().toString().trim());
                                map.put("last_name", lastname.getText().toString().trim());
                                GetSet.setFirstName(firstname.getText().toString().trim());
                                GetSet.setLastName(lastname.getText().toString().trim());
                                editor.remove(Constants.TAG_FIRSTNAME);
                                editor.remove(Constants.TAG_LASTNAME);
                                editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                                editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                                editor.commit();
                                Editprofile();
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "aboutme":
                            if (aboutme.getText().toString().trim().length() != 0) {
                                map.put("about_me", aboutme.getText().toString().trim());
                                Editprofile();
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "location":
                            // Location, work and school share subedittext and differ only in the
                            // key they send.
                            if (subedittext.getText().toString().trim().length() != 0) {
                                map.put("location", subedittext.getText().toString().trim());
                                Editprofile();
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "work":
                            if (subedittext.getText().toString().trim().length() != 0) {
                                map.put("work", subedittext.getText().toString().trim());
                                Editprofile();
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "school":
                            if (subedittext.getText().toString().trim().length() != 0) {
                                map.put("school", subedittext.getText().toString().trim());

                                Editprofile();
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "phone":
                            if (phoneedit.getText().toString().trim().length() != 0) {
                                // The phone number is sent trimmed with no format check; the field
                                // only filters emoji.
                                map.put("phone", phoneedit.getText().toString().trim());
                                Editprofile();
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "address":
                            // Every field except the apartment must be non-blank, and a country
                            // must be chosen. The values go out untrimmed, though the checks use
                            // trimmed text.
                            if ((streetEdit.getText().toString().trim().length() != 0) &&
                                    (cityEdit.getText().toString().trim().length() != 0) &&
                                    (stateEdit.getText().toString().trim().length() != 0) &&
                                    (zipEdit.getText().toString().trim().length() != 0) &&
                                    (!countryId.equals("")) && (!countryId.equals(null))) {

                                map.put("country_id", countryId);
                                map.put("address_one", streetEdit.getText().toString());
                                map.put("address_two", aptEdit.getText().toString());
                                map.put("city", cityEdit.getText().toString());
                                map.put("state", stateEdit.getText().toString());
                                map.put("zipcode", zipEdit.getText().toString());

                                Editprofile();
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "emergency":
                            // Emergency details are sent without validation and copied into
                            // EditprofileActivityTest.emergencycontact before the request.
                            map.put("emergency_name", emerg_name.getText().toString().trim());
                            map.put("emergency_email", emerg_email.getText().toString().trim());
                            map.put("emergency_phone", emerg_phone.getText().toString().trim());
                            map.put("emergency_relationship", emerg_relation.getText().toString().trim());

                            EditprofileActivityTest.emergencycontact.put("name", emerg_name.getText().toString().trim());
                            EditprofileActivityTest.emergencycontact.put(Constants.TAG_EMAIL, emerg_email.getText().toString().trim());
                            EditprofileActivityTest.emergencycontact.put("phone", emerg_phone.getText().toString().trim());
                            EditprofileActivityTest.emergencycontact.put("relationship", emerg_relation.getText().toString().trim());
                            Editprofile();
                            break;
                    }

                } else {
                    /*------------------- listings ------------------*/
                    switch (Type) {
                        // Listing saves rebuild createhMap from scratch with user_id and list_id
                        // plus the screen's own fields.
                        case "title":
                            if (subedittext.getText().toString().trim().length() != 0) {
                                createhMap.clear();

                                createhMap.put("user_id", GetSet.getUserId());
                                // listId was resolved in onCreate. For an unresolved listing it is
                                // empty and still sent.
                                createhMap.put("list_id", listId);
                                createhMap.put("list_name", subedittext.getText().toString().trim());

                                createListing(createhMap);
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "summary":
                            if (subedittext.getText().toString().trim().length() != 0) {
                                createhMap.clear();

                                createhMap.put("user_id", GetSet.getUserId());
                                createhMap.put("list_id", listId);
                                // The summary is sent as "list_des", while the write-back stores
                                // it as "description".
                                createhMap.put("list_des", subedittext.getText().toString().trim());

                                createListing(createhMap);
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "address":
                            Logger.v("countryId", "countryId==" + countryId);
                            // Besides the non-blank fields, countryId and zoneId must both be set.
                            // zoneId comes from the stored listing or from the asynchronous
                            // getTimeZone, so Save is refused until the zone list has loaded and a
                            // zone is selected.
                            if ((streetEdit.getText().toString().trim().length() != 0) &&
                                    (cityEdit.getText().toString().trim().length() != 0) &&
                                    (stateEdit.getText().toString().trim().length() != 0) &&
                                    (zipEdit.getText().toString().trim().length() != 0) &&
                                    (!countryId.equals("") ) && (!zoneId.equals(""))){
                                createhMap.clear();

                                createhMap.put("user_id", GetSet.getUserId());
                                createhMap.put("list_id", listId);
                                createhMap.put("country_id", countryId);
                                createhMap.put("latitude", String.valueOf(lat));
                                createhMap.put("longitude", String.valueOf(lon));
                                createhMap.put("street_address", streetEdit.getText().toString().trim());
                                createhMap.put("apt_address", aptEdit.getText().toString().trim());
                                createhMap.put("city", cityEdit.getText().toString().trim());
                                createhMap.put("state", stateEdit.getText().toString().trim());
                                createhMap.put("zipcode", zipEdit.getText().toString().trim());
                                createhMap.put("timezone_id", zoneId);

                                createListing(createhMap);
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "currency":
                            // Checks run in order, and the first failure shows its message and
                            // stops. The order is: required hourly and nightly prices, service and
                            // cleaning fees, prices below the base price, a weekend fee below it,
                            // and prices equal to the weekend fee.
                            if (!currencyId.equals("") && !currencyId.equals(null)) {
                                // An empty field, exactly "0" or a lone "." is refused. A value
                                // such as "0.00" is not the exact string "0", so it passes here
                                // and is held only by the base-price comparison.
                                if(hourlyPriceLay.getVisibility() == View.VISIBLE && (hourlyPrice.getText().toString().trim().length() == 0 || hourlyPrice.getText().toString().equals("0") || hourlyPrice.getText().toString().trim().equals("."))){
                                    Toast.makeText(Edititem.this, getString(R.string.hourly_price)+" "+getString(R.string.no_zero), Toast.LENGTH_SHORT).show();
                                }
                                else if(nightlyPriceLay.getVisibility() == View.VISIBLE && (nightlyPrice.getText().toString().trim().length() == 0 || nightlyPrice.getText().toString().equals("0") || nightlyPrice.getText().toString().trim().equals("."))) {
                                    Toast.makeText(Edititem.this, getString(R.string.nightly_price)+" "+getString(R.string.no_zero), Toast.LENGTH_SHORT).show();
                                }
                                else if (serviceFee.getText().toString().trim().length() == 0) {
                                    // Service and cleaning fees must be non-blank, and the free
                                    // label counts as filled.
                                    Toast.makeText(Edititem.this, getString(R.string.service_fee)+" "+getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                                }
                                else if (cleaningFee.getText().toString().trim().length() == 0) {
                                    Toast.makeText(Edititem.this, getString(R.string.cleaning_fees)+" "+getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                                }
                                else if(hourlyPriceLay.getVisibility() == View.VISIBLE && Double.parseDouble(hourlyPrice.getText().toString()) < basePriceText){
                                    MeetDocApplication.normalToast(Edititem.this,getString(R.string.hourly_price)+" "+getString(R.string.greater_than_baseprice));
                                }
                                else if(nightlyPriceLay.getVisibility() == View.VISIBLE && Double.parseDouble(nightlyPrice.getText().toString()) < basePriceText){
                                    MeetDocApplication.normalToast(Edititem.this,getString(R.string.nightly_price)+" "+getString(R.string.greater_than_baseprice));
                                }
                                else if(weekendFee.getText().toString().trim().length() != 0
                                        && !weekendFee.getText().toString().equals("0") && (weekendFee.getText().toString().trim().equals(".") || Double.parseDouble(weekendFee.getText().toString()) < basePriceText)){
                                    MeetDocApplication.normalToast(Edititem.this,getString(R.string.weekend_price)+" "+getString(R.string.greater_than_baseprice));
                                }
                                else if(hourlyPriceLay.getVisibility() == View.VISIBLE &&
                                        hourlyPrice.getText().toString().trim().equals(weekendFee.getText().toString().trim())){
                                    Toast.makeText(Edititem.this, getString(R.string.hourly_price)+" "+getString(R.string.not_equal_weekend_price), Toast.LENGTH_SHORT).show();
                                }
                                else if(nightlyPriceLay.getVisibility() == View.VISIBLE &&
                                        nightlyPrice.getText().toString().trim().equals(weekendFee.getText().toString().trim())){
                                    Toast.makeText(Edititem.this, getString(R.string.nightly_price)+" "+getString(R.string.not_equal_weekend_price), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // The localized "free" label stands for a zero fee.
                                    if (cleaningFee.getText().toString().trim().equals(getString(R.string.free))) {
                                        // Replacing the label in the field itself means the
                                        // write-back in createListing also stores "0".
                                        cleaningFee.setText("0");
                                    }
                                    if (serviceFee.getText().toString().trim().equals(getString(R.string.free))) {
                                        serviceFee.setText("0");
                                    }
                                    // Both price fields are sent whichever rows are visible, so a
                                    // hidden row sends its current text, possibly empty.
                                    createhMap.clear();
                                    createhMap.put("user_id", GetSet.getUserId());
                                    createhMap.put("list_id", listId);
                                    createhMap.put("currency_id", currencyId);
                                    createhMap.put("security_deposit", securityDeposit.getText().toString().trim());
                                    createhMap.put("price", nightlyPrice.getText().toString().trim());
                                    createhMap.put("hour_price", hourlyPrice.getText().toString().trim());
                                    createhMap.put(Constants.TAG_WEEKEND_FEE, weekendFee.getText().toString().trim());
                                    createhMap.put("service_fee", serviceFee.getText().toString().trim());
                                    createhMap.put("cleaning_fee", cleaningFee.getText().toString().trim());

                                    // createListing closes the screen once a response arrives.
                                    createListing(createhMap);
                                }
                            } else {
                                Toast.makeText(Edititem.this, getString(R.string.fill_details), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }

                }
        }
    }
}
