/*
 * Lets a host view or create a payout account and upload identity and address documents for it. On
 * launch the form stays hidden while getHostCountry posts the user id. The reply supplies the
 * country list and, when the host already has an account, its details, which fill and lock the
 * form through setData. Otherwise the host picks a country from the RecyclerViewAdapter dialog,
 * which also calls setData. Document images go through ImagePicker and ImageUploadTask, which
 * writes the server's file name into a label; submit validates what is visible and posts it all
 * via createAccount. selectCoutryMap is the shared state: it holds the chosen country, any loaded
 * account and the birth-date parts that createAccount reads.
 */
package com.lantenix.smartmeet.meetdoc;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.ImagePicker;
import com.lantenix.smartmeet.helper.ImageStorage;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_ACCOUNT_NO;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_ACCOUNT_STATUS;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_ADDRESS_LINE_ONE;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_ADDRESS_LINE_TWO;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_BIRTH_DAY;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_BIRTH_MONTH;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_BIRTH_YEAR;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_DATEOFBIRTH;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_EMAIL;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_FIRSTNAME;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_LASTNAME;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_PAYOUT_SCHEDULE;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_PAYOUT_STATUS;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_PERSONALID_NO;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_ROUTING_NO;
import static com.lantenix.smartmeet.JsonParsing.Constants.TAG_SSN_NO;
import static com.lantenix.smartmeet.JsonParsing.DefensiveClass.optString;

/**
 * Activity that also serves as the click listener for every tappable view and as the date picker's
 * callback, so onClick and onDateSet receive all user input.
 */
public class StripeHostAccount extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

    /**
     * Log tag used by the Log calls in this activity.
     */
    String TAG = "StripeHostAccount";

    /**
     * submit only becomes visible through setData. The views ending in Ex show per-country example
     * formats, which setData rewrites on each selection.
     */
    TextView submit,hostMailId,selectedCountry,country,payoutStatus,payoutSchedule,accountStatus,accountNoEx,routingNumberEx,personalIDNumberEx,ssnNumberEx, ibanEx,stateEx;
    /**
     * selectCountry opens the country dialog until setData removes its listener for an existing
     * account. verificationFailedLay appears only when the server sends a non-empty stripe_pending
     * text.
     */
    LinearLayout selectCountry,accountLay,verificationFailedLay;
    /**
     * Visibility of these inputs decides both what submit validates (checkField skips hidden
     * fields) and, for several of them, what createAccount sends.
     */
    EditText accountNo,routingNumber,personalIDNumber,ssnNumber,iban,line1,line2,city,state,postalCode,dob,firstname,lastname,phonenumber;
    /**
     * Empty until getHostCountry's successful reply sets it from the result's TAG_EMAIL.
     * createAccount sends it, and setData shows it in hostMailId.
     */
    String userMailId="";
    TextView countrySelected,addressPrivacy,phonePrivacy,stripePending;

    /**
     * One progress dialog shared by all network work. getHostCountry, submit and
     * ImageUploadTask.onPreExecute show it, and each success, error or post-execute path dismisses
     * it.
     */
    Dialog progressDialog;

    /**
     * accountNoLAy's visibility is the switch between the account-number path and the IBAN path,
     * both in submit's checks and in createAccount's parameters.
     */
    LinearLayout accountStatusLay,accountNoLAy,addressLay,personalInfoLay;
    /**
     * Filled from the country array of getHostCountry's reply, one three-key map per country. The
     * same list object is handed to each RecyclerViewAdapter.
     */
    ArrayList<HashMap<String, String>> countryList = new ArrayList<>();
    /**
     * Current selection and account data, keyed by the same names the server uses. It starts
     * empty, is replaced by a list entry when a country is picked, and gains TAG_BIRTH_DAY,
     * TAG_BIRTH_MONTH and TAG_BIRTH_YEAR from onDateSet and birthDateShown.
     */
    HashMap<String, String> selectCoutryMap = new HashMap<>();

    /**
     * Each File label shows either the nofile_selected text or the name the server returned for
     * that upload. submit compares against the former, and createAccount sends the label text as
     * the proof image.
     */
    TextView identityFront,identityFrontFile,identityBack,identityBackFile,identityFrontVerify,identityBackVerify,
            addressFront,addressFrontFile,addressBack,addressBackFile,addressFrontVerify,addressBackVerify;

    LinearLayout identityDocumentLay,identityAddressLay;

    TextView titleTxt;

    /**
     * Currency codes for which setData shows the IBAN field instead of the account-number group,
     * unless a country_code branch overrides that.
     */
    ArrayList<String> euroCountries = new ArrayList<>();
    ArrayList<String> stateCountries = new ArrayList<>();

    ImageView close;

    /**
     * Country dialog kept in a field so the adapter's row click can dismiss it after a pick.
     */
    Dialog dialog;
    /**
     * Adapter position of the picked country, starting at -1 so no row is checked. It belongs to
     * the activity, so reopening the dialog with a new adapter still shows the previous pick
     * checked.
     */
    int mCheckPosition = -1;
    RecyclerViewAdapter recyclerViewAdapter;

    /**
     * Binds every view and routes clicks to onClick. It hides the form sections until data
     * arrives, fills euroCountries, and starts the host-country request. progressDialog must exist
     * before getHostCountry runs, because that method shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_host_account);

        selectCountry = (LinearLayout)findViewById(R.id.selectCountry);
        firstname = (EditText)findViewById(R.id.firstname);
        lastname = (EditText)findViewById(R.id.lastname);
        phonenumber = (EditText)findViewById(R.id.phonenumber);
        hostMailId = (TextView)findViewById(R.id.hostMailId);

        accountLay = (LinearLayout)findViewById(R.id.accountLay);
        accountNo = (EditText)findViewById(R.id.accountNo);
        routingNumber = (EditText)findViewById(R.id.routingNumber);
        personalIDNumber = (EditText)findViewById(R.id.personalIDNumber);
        ssnNumber = (EditText)findViewById(R.id.ssnNumber);
        iban = (EditText)findViewById(R.id.iban);
        line1 = (EditText)findViewById(R.id.line1);
        line2 = (EditText)findViewById(R.id.line2);
        city = (EditText)findViewById(R.id.city);
        state = (EditText)findViewById(R.id.state);
        postalCode = (EditText)findViewById(R.id.postalCode);
        country = (TextView)findViewById(R.id.country);
        submit = (TextView)findViewById(R.id.submit);
        selectedCountry = (TextView)findViewById(R.id.selectedCountry);
        accountNoLAy = (LinearLayout)findViewById(R.id.accountNoLAy);
        addressLay = (LinearLayout)findViewById(R.id.addressLay);
        personalInfoLay = (LinearLayout)findViewById(R.id.personalInfoLay);
        addressPrivacy = (TextView)findViewById(R.id.addressPrivacy);
        phonePrivacy = (TextView)findViewById(R.id.phonePrivacy);
        accountStatusLay = (LinearLayout)findViewById(R.id.accountStatusLay);
        accountStatus = (TextView)findViewById(R.id.accountStatus);
        payoutStatus = (TextView)findViewById(R.id.payoutStatus);
        payoutSchedule = (TextView)findViewById(R.id.payoutSchedule);
        dob = (EditText)findViewById(R.id.dob);
        close = (ImageView)findViewById(R.id.back);
        countrySelected = (TextView)findViewById(R.id.countrySelected);
        accountNoEx = (TextView)findViewById(R.id.accountNoEx);
        routingNumberEx = (TextView)findViewById(R.id.routingNumberEx);

        identityDocumentLay = (LinearLayout)findViewById(R.id.identityDocumentLay);
        identityAddressLay = (LinearLayout)findViewById(R.id.identityAddressLay);
        ibanEx = (TextView)findViewById(R.id.ibanEx);
        stateEx = (TextView)findViewById(R.id.stateEx);
        personalIDNumberEx = (TextView)findViewById(R.id.personalIDNumberEx);
        ssnNumberEx = (TextView)findViewById(R.id.ssnNumberEx);

        identityFront = (TextView)findViewById(R.id.identityFront);
        identityFrontFile = (TextView)findViewById(R.id.identityFrontFile);
        identityBack = (TextView)findViewById(R.id.identityBack);
        identityBackFile = (TextView)findViewById(R.id.identityBackFile);
        addressFront = (TextView)findViewById(R.id.addressFront);
        addressFrontFile = (TextView)findViewById(R.id.addressFrontFile);
        addressBack = (TextView)findViewById(R.id.addressBack);
        addressBackFile = (TextView)findViewById(R.id.addressBackFile);
        identityFrontVerify = (TextView)findViewById(R.id.identityFrontVerify);
        identityBackVerify = (TextView)findViewById(R.id.identityBackVerify);
        addressFrontVerify = (TextView)findViewById(R.id.addressFrontVerify);
        addressBackVerify = (TextView)findViewById(R.id.addressBackVerify);

        verificationFailedLay = (LinearLayout)findViewById(R.id.verificationFailedLay);
        stripePending = (TextView)findViewById(R.id.stripePending);

        titleTxt = (TextView)findViewById(R.id.title);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.payout_preferences));

        // Turns the back arrow 180 degrees in right-to-left layouts so it points toward the
        // reading start.
        if (MeetDocApplication.isRTL(this)){
            close.setRotation(180);
        } else {
            close.setRotation(0);
        }

        // Created once here and reused by every request; getHostCountry shows it a few lines after
        // this.
        progressDialog = MeetDocConstant.showProgressBar(StripeHostAccount.this, getString(R.string.loading));

        // All of these listeners resolve to onClick, which branches on the view id.
        selectCountry.setOnClickListener(this);
        submit.setOnClickListener(this);
        dob.setOnClickListener(this);
        close.setOnClickListener(this);
        identityFront.setOnClickListener(this);
        identityBack.setOnClickListener(this);
        addressFront.setOnClickListener(this);
        addressBack.setOnClickListener(this);


        // The account, address and personal sections and submit stay hidden until setData runs,
        // either for an existing account or after a country pick.
        accountLay.setVisibility(View.GONE);
        addressLay.setVisibility(View.GONE);
        personalInfoLay.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        MeetDocApplication.hideKeyboard(StripeHostAccount.this, findViewById(R.id.parentLay));

        // setData matches a selection's currency_code against these strings with contains, so a
        // match must be exact and case-sensitive.
        euroCountries.add("EUR");
        euroCountries.add("CHF");
        euroCountries.add("DKK");
        euroCountries.add("NOK");
        euroCountries.add("SEK");

        stateCountries.add("AU");
        stateCountries.add("US");
        stateCountries.add("CA");

        // The only request made at launch. Its reply either fills the form via setData or leaves
        // the host to open the country dialog.
        getHostCountry();
    }

    /**
     * Rebuilds the form for one country in three passes. First it resets the fields that only some
     * countries change. Then it applies the currency rule and the per-country_code overrides.
     * Last, if the map carries a non-empty TAG_ACCOUNT_STATUS, it fills the fields from the stored
     * account and enables or disables them. It is called from getHostCountry's reply and from a
     * row click, so it must leave a valid form whichever country came before.
     */
    private void setData(HashMap<String, String> selectCoutryMap) {
        // Shown for every selection; the account-status branch below may hide submit again.
        submit.setVisibility(View.VISIBLE);
        personalInfoLay.setVisibility(View.VISIBLE);
        accountLay.setVisibility(View.VISIBLE);

        identityDocumentLay.setVisibility(View.VISIBLE);
        identityAddressLay.setVisibility(View.VISIBLE);

        // Both labels are set on every call, so a later pick replaces the previous country's name.
        setTextView(countrySelected,getString(R.string.host_country));
        setTextView(hostMailId,userMailId);

        setTextView(selectedCountry,selectCoutryMap.get("country_name"));

        setTextView(country,selectCoutryMap.get("country_name"));

        // The hint is the birth_date string followed directly by the age-limit string, with
        // nothing between them.
        dob.setHint(getResources().getString(R.string.birth_date)+getResources().getString(R.string.stripe_host_age_limit));
        // Fields that only some countries change start from their usual state for each selection.
        postalCode.setVisibility(View.VISIBLE);
        city.setVisibility(View.VISIBLE);
        routingNumber.setVisibility(View.VISIBLE);
        routingNumberEx.setVisibility(View.VISIBLE);
        // ID and SSN fields start hidden, and only the branches below reveal them. Picking DE
        // after US therefore hides the SSN field, so submit no longer asks for it.
        personalIDNumber.setVisibility(View.GONE);
        personalIDNumberEx.setVisibility(View.GONE);
        ssnNumber.setVisibility(View.GONE);
        ssnNumberEx.setVisibility(View.GONE);
        state.setVisibility(View.VISIBLE);
        stateEx.setVisibility(View.GONE);
        ibanEx.setVisibility(View.GONE);
        // Currency rule. A currency_code in euroCountries shows the IBAN field; any other shows
        // the account-number group. For example, a US selection whose currency is outside the list
        // gets accountNoLAy plus the ID and SSN fields. The country_code chain further down can
        // override either choice.
        if (euroCountries.contains(selectCoutryMap.get("currency_code"))){
            iban.setVisibility(View.VISIBLE);
            accountNoLAy.setVisibility(View.GONE);
        } else {
            accountNoLAy.setVisibility(View.VISIBLE);
            iban.setVisibility(View.GONE);
            // Without a country code, ID and SSN fields stay hidden.
            if (selectCoutryMap.get("country_code") != null){
                // Matching ignores case. Here US reveals ID and SSN and CA, HK and SG reveal ID
                // only; the chain below repeats this and also shows their example texts.
                if (selectCoutryMap.get("country_code").equalsIgnoreCase("US")){
                    personalIDNumber.setVisibility(View.VISIBLE);
                    ssnNumber.setVisibility(View.VISIBLE);
                } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("CA") || selectCoutryMap.get("country_code").equalsIgnoreCase("HK") || selectCoutryMap.get("country_code").equalsIgnoreCase("SG")){
                    personalIDNumber.setVisibility(View.VISIBLE);
                }
            }
        }
        stateEx.setVisibility(View.GONE);
        // Per-country overrides. Each branch chooses the bank field, example texts and state
        // visibility, and fills phonePrivacy. Codes missing from the chain keep what the reset and
        // the currency rule left.
        if (selectCoutryMap.get("country_code") != null){
            // AU shows the account group and state, and relabels the routing field as a BSB number
            // with a 6-character example.
            if (selectCoutryMap.get("country_code").equalsIgnoreCase("AU")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex)+" 000123456"+" (5-9 "+getString(R.string.characters)+")");
                routingNumber.setHint(getString(R.string.bsb_number));
                routingNumberEx.setText(getString(R.string.bsb_number_ex)+" 110000"+" (6 "+getString(R.string.characters)+")");
                // phone_number_ex takes four arguments in this order: country name, dialing
                // prefix, compact example number, spaced example number. Every branch passes them
                // in that order.
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+61","+61298765432","+61 2 9876 5432"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("AT")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                // iban_ex takes one argument, the example IBAN. Some branches append a character
                // count inside that same argument, as CZ does just below.
                ibanEx.setText(String.format(getString(R.string.iban_ex),"AT611904300234573201"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+43","+433169876543","+43 316 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("BE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"BE12345678912345"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+32","+32819876543","+32 81 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("CA")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                stateEx.setVisibility(View.VISIBLE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex)+" 000123456789");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex)+" 11000-000"+" "+getString(R.string.combine_transit_institution));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+1","+15143138652","+1 (514) 313-8652"));
                state.setHint(getString(R.string.canada_state));
                // A single LengthFilter of 2 replaces any filters state had, so state accepts at
                // most two characters. In the shown code this is the only branch that sets
                // filters.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(2);
                state.setFilters(filterArray);
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("CZ")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"CZ6508000000192000145399 (24 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+420","+420389876543","+420 38 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("DK")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"DK5000400440116243"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+45","+4578725769","+45 78 725769"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("EE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"EE382200221020145685 (20 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+372","+372399876543","+372 39 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("FI")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"FI2112345600000785"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+358","+358149876543","+358 14 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("FR")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"FR1420041010050500013M02606 (27 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+33","+33198765432","+33 1 98 76 54 32"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("DE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"DE89370400440532013000 (22 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+49","+4930987654","+49 30 987654"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("GR")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"GR1601101250000000012300695 (27 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+30","+3024949876543","+30 2494 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("HK")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                postalCode.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex)+" 123456789 (6-9 "+getString(R.string.characters)+")");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex)+" 110-000"+" "+getString(R.string.combine_bank_branch));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+852","+85229212222","+852 2921 2222"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("IE")){
                accountNoLAy.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"IE29AIBK93115212345678 (22 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+353","+353217059783","+353 21 705 9783"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("IT")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"IT60X0542811101000000123456 (27 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+39","+39987654321","+39 987654321"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("LT")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"LT121000011101001000 (20 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+370","+3704509876543","+370 450 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("LU")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"LU280019400644750000 (20 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+352","+352601987654","+352 601 987 654"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("LV")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"LV80BANK0000435195001 (21 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+371","+371549876543","+371 54 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("MY")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                state.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex)+" 1234567890 (5-17 "+getString(R.string.characters)+")");
                routingNumber.setHint(getString(R.string.routing_number));
                // This replaces routingNumber's input type on the EditText, and later calls in
                // this method do not set it again.
                routingNumber.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                routingNumberEx.setText(getString(R.string.routing_number_ex)+" TESTMYKL");
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+60","+60398765432","+60 3 98765432"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("NL")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"NL39RABO0300065264 (18 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+31","+31739876543","+31 73 987 6543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("NZ")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                routingNumber.setVisibility(View.GONE);
                routingNumberEx.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_nz));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+64","+6433456789","+64 3 345 6789"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("NO")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"NO9386011117947 (15 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+47","+4763987654","+47 63 987654"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("PL")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"PL61109010140000071219812874 (28 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+48","+48229876543","+48 229876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("PT")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"PT50123443211234567890172 (25 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+351","+351234987643","+351 234 987 643"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("SG")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                // city is the only address field hidden here; line1 and postalCode stay required.
                city.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_ex)+" 123456789012"+" (6-12 "+getString(R.string.characters)+")");
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+65","+6598765432","+65 9876 5432"));
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex)+" 1100-000"+" "+getString(R.string.combine_bank_branch));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("SK")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"SK3112000000198742637541 (24 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+421","+421489876543","+421 48 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("SI")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"SI56263300012039086 (19 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+386","+38649876543","+386 4 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("ES")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"ES9121000418450200051332 (24 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+34","+34945987654","+34 945 98 76 54"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("SE")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"SE3550000000054910000003 (24 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+46","+46941987654","+46 941 987654"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("CH")){
                accountNoLAy.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                iban.setVisibility(View.VISIBLE);
                ibanEx.setVisibility(View.VISIBLE);
                ibanEx.setText(String.format(getString(R.string.iban_ex),"CH9300762011623852957 (21 "+getString(R.string.characters)+")"));
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+41","+41229876543","+41 22 9876543"));
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("GB")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                accountNoEx.setText(getString(R.string.account_number_ex)+" 00012345");
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+44","+447747665929","+44 7747 665929"));
                routingNumber.setHint(getString(R.string.sort_code));
                routingNumberEx.setText(getString(R.string.sort_code_ex)+" 108800");
            } else if (selectCoutryMap.get("country_code").equalsIgnoreCase("US")){
                accountNoLAy.setVisibility(View.VISIBLE);
                iban.setVisibility(View.GONE);
                ibanEx.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                personalIDNumber.setVisibility(View.VISIBLE);
                personalIDNumberEx.setVisibility(View.VISIBLE);
                ssnNumber.setVisibility(View.VISIBLE);
                ssnNumberEx.setVisibility(View.VISIBLE);
                accountNoEx.setText(getString(R.string.account_number_ex)+" 000123456789");
                routingNumber.setHint(getString(R.string.routing_number));
                routingNumberEx.setText(getString(R.string.routing_number_ex)+" 110000000");
                phonePrivacy.setText(String.format(getString(R.string.phone_number_ex),selectCoutryMap.get("country_name"),"+1","+19292240694","+1(929)2240694"));
            }
        }

        // addressLay becomes visible for every selection, which enables submit's address checks.
        // The privacy text is the two alert strings with the country name between them.
        addressLay.setVisibility(View.VISIBLE);
        setTextView(addressPrivacy,getResources().getString(R.string.stripe_address_alert1)+selectCoutryMap.get("country_name")+getResources().getString(R.string.stripe_address_alert2));

        // Existing-account branch. getHostCountry sets TAG_ACCOUNT_STATUS only when the server
        // reports one, and countryList maps never have that key, so a fresh country pick skips
        // this block.
        if (selectCoutryMap.get(TAG_ACCOUNT_STATUS) != null && !selectCoutryMap.get(TAG_ACCOUNT_STATUS).equalsIgnoreCase("")){
            selectCountry.setVisibility(View.VISIBLE);
            accountStatusLay.setVisibility(View.VISIBLE);
            Boolean allEnabled = true;
            // With the listener removed, the country of an existing account can no longer be
            // changed from this screen.
            selectCountry.setOnClickListener(null);
            // A status of "verified" disables the personal fields, removes the date picker and
            // hides submit. Any other non-empty status leaves them editable and shows submit again
            // so details can be resent.
            if (selectCoutryMap.get(TAG_ACCOUNT_STATUS).equalsIgnoreCase("verified")){
                allEnabled = false;
                dob.setOnClickListener(null);
                submit.setVisibility(View.GONE);
            } else {
                allEnabled = true;
                submit.setVisibility(View.VISIBLE);
            }
            // Bank details of an existing account are never editable
            setTextField(false,accountNo,selectCoutryMap.get(TAG_ACCOUNT_NO));
            setTextField(false,routingNumber,selectCoutryMap.get(TAG_ROUTING_NO));
            setTextField(false,personalIDNumber,selectCoutryMap.get(TAG_PERSONALID_NO));
            setTextField(false,ssnNumber,selectCoutryMap.get(TAG_SSN_NO));
            setTextField(false,iban,selectCoutryMap.get(TAG_ACCOUNT_NO));
            // Personal and address fields follow allEnabled: editable unless the account is
            // verified.
            setTextField(allEnabled,firstname,selectCoutryMap.get(TAG_FIRSTNAME));
            setTextField(allEnabled,lastname,selectCoutryMap.get(TAG_LASTNAME));
            setTextField(allEnabled,phonenumber,selectCoutryMap.get("phone"));
            setTextField(allEnabled,line1,selectCoutryMap.get(TAG_ADDRESS_LINE_ONE));
            // line2 is filled only when the stored value is non-empty; otherwise it is hidden.
            // createAccount still sends line2's text either way.
            if (selectCoutryMap.get(TAG_ADDRESS_LINE_TWO) != null && !selectCoutryMap.get(TAG_ADDRESS_LINE_TWO).equals("")){
                setTextField(allEnabled,line2,selectCoutryMap.get(TAG_ADDRESS_LINE_TWO));
            } else {
                line2.setVisibility(View.GONE);
            }

            setTextField(allEnabled,city,selectCoutryMap.get("city"));
            setTextField(allEnabled,state,selectCoutryMap.get("state"));
            setTextField(allEnabled,postalCode,selectCoutryMap.get("zipcode"));
            // The stored birth date goes into dob as text. birthDateShown later splits that text
            // on "-", so a stored value with other than three dash-separated parts makes submit
            // report a missing birth date.
            setTextField(allEnabled,dob,selectCoutryMap.get(TAG_DATEOFBIRTH));
            setTextView(hostMailId,selectCoutryMap.get(TAG_EMAIL));
            setTextView(accountStatus,selectCoutryMap.get(TAG_ACCOUNT_STATUS));
            setTextView(payoutStatus,selectCoutryMap.get(TAG_PAYOUT_STATUS));
            setTextView(payoutSchedule,selectCoutryMap.get(TAG_PAYOUT_SCHEDULE));

            // The pending text comes from the server as is; this block never hides the layout
            // again.
            if (selectCoutryMap.get("stripe_pending") != null && !selectCoutryMap.get("stripe_pending").equalsIgnoreCase("")){
                verificationFailedLay.setVisibility(View.VISIBLE);
                stripePending.setText(selectCoutryMap.get("stripe_pending"));
            }
            // Once documents are verified, the tick marks replace the pick buttons and file
            // labels. Because the labels are then GONE, submit's file check passes, while
            // createAccount still sends their current text.
            if (selectCoutryMap.get("documentstatus") != null && selectCoutryMap.get("documentstatus").equalsIgnoreCase("verified")){
                identityFrontVerify.setVisibility(View.VISIBLE);
                identityBackVerify.setVisibility(View.VISIBLE);
                addressFrontVerify.setVisibility(View.VISIBLE);
                addressBackVerify.setVisibility(View.VISIBLE);
                identityFront.setVisibility(View.GONE);
                identityFrontFile.setVisibility(View.GONE);
                identityBack.setVisibility(View.GONE);
                identityBackFile.setVisibility(View.GONE);
                addressFront.setVisibility(View.GONE);
                addressFrontFile.setVisibility(View.GONE);
                addressBack.setVisibility(View.GONE);
                addressBackFile.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets enabled first and then the text, so a disabled field still shows the stored value.
     */
    private void setTextField(Boolean allEnabled, EditText text, String text1) {
        text.setEnabled(allEnabled);
        text.setText(text1);
    }

    /**
     * Plain setText wrapper, used for every label whatever it holds, not only country names.
     */
    private void setTextView(TextView textView, String countryName) {
        textView.setText(countryName);
    }

    /**
     * Posts user_id and handles the reply on the main thread. status "true" fills userMailId and
     * countryList and, when an account status is present, copies the whole account into
     * selectCoutryMap and calls setData. status "error" shows a disabled dialog, and any other
     * status shows its message as a toast. A JSON parse failure only prints the stack trace,
     * leaving the form hidden.
     */
    private void getHostCountry() {
        StringRequest getHostCountryRequest = new StringRequest(Request.Method.POST,
                Constants.API_GET_HOST_COUNTRY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even when parsing throws.
                        progressDialog.dismiss();
                        try {
                            Log.d(TAG, "onResponse: "+response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Compared ignoring case, so "True" and "TRUE" also count as success.
                            if (optString(jsonObject, "status").equalsIgnoreCase("true")) {
                                JSONObject resultArr = jsonObject.getJSONObject("result");
                                userMailId = optString(resultArr, TAG_EMAIL);
                                JSONArray countryArray = resultArr.getJSONArray("country");
                                // Each country entry becomes a fresh map with only name, code and
                                // currency. Those three keys are all that the dialog rows and
                                // setData's first passes read.
                                for (int i = 0; i < countryArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject innerObj = countryArray.getJSONObject(i);
                                    map.put("country_name", optString(innerObj, "country_name"));
                                    map.put("country_code", optString(innerObj, "country_code"));
                                    map.put("currency_code", optString(innerObj, "currency_code"));
                                    countryList.add(map);
                                }
                                // A non-empty account status is the sole sign that the host
                                // already has an account. Without one, only the list is filled and
                                // the host must pick a country.
                                if (optString(resultArr, TAG_ACCOUNT_STATUS) != null
                                        && !optString(resultArr, TAG_ACCOUNT_STATUS).equals("")) {
                                    // Cleared first, so no key from an earlier selection survives
                                    // into the stored-account copy.
                                    selectCoutryMap.clear();
                                    selectCoutryMap.put(TAG_ACCOUNT_STATUS, optString(resultArr, TAG_ACCOUNT_STATUS));
                                    selectCoutryMap.put("country_name", optString(resultArr, "country_name"));
                                    selectCoutryMap.put("country_code", optString(resultArr, "country_code"));
                                    selectCoutryMap.put("currency_code", optString(resultArr, "currency_code"));

                                    selectCoutryMap.put(TAG_FIRSTNAME, optString(resultArr, TAG_FIRSTNAME));
                                    selectCoutryMap.put(TAG_LASTNAME, optString(resultArr, TAG_LASTNAME));
                                    selectCoutryMap.put("phone", optString(resultArr, "phone"));
                                    selectCoutryMap.put(TAG_ACCOUNT_NO, optString(resultArr, TAG_ACCOUNT_NO));
                                    selectCoutryMap.put(TAG_ROUTING_NO, optString(resultArr, TAG_ROUTING_NO));
                                    selectCoutryMap.put(TAG_PERSONALID_NO, optString(resultArr, TAG_PERSONALID_NO));
                                    selectCoutryMap.put(TAG_SSN_NO, optString(resultArr, TAG_SSN_NO));
                                    selectCoutryMap.put(TAG_ADDRESS_LINE_ONE, optString(resultArr, TAG_ADDRESS_LINE_ONE));
                                    selectCoutryMap.put(TAG_ADDRESS_LINE_TWO, optString(resultArr, TAG_ADDRESS_LINE_TWO));
                                    selectCoutryMap.put("city", optString(resultArr, "city"));
                                    selectCoutryMap.put("state", optString(resultArr, "state"));
                                    selectCoutryMap.put("zipcode", optString(resultArr, "zipcode"));
                                    selectCoutryMap.put(TAG_DATEOFBIRTH, optString(resultArr, TAG_DATEOFBIRTH));
                                    selectCoutryMap.put(TAG_EMAIL, userMailId);
                                    selectCoutryMap.put(TAG_PAYOUT_STATUS, optString(resultArr, TAG_PAYOUT_STATUS));
                                    selectCoutryMap.put(TAG_PAYOUT_SCHEDULE, optString(resultArr, TAG_PAYOUT_SCHEDULE));
                                    selectCoutryMap.put("documentstatus", optString(resultArr, "documentstatus"));
                                    selectCoutryMap.put("charges_enabled", optString(resultArr, "charges_enabled"));
                                    selectCoutryMap.put("stripe_pending", optString(resultArr, "stripe_pending"));
                                    selectCoutryMap.put("stripe_doc_reason", optString(resultArr, "stripe_doc_reason"));
                                    // Runs with the stored account, taking setData into its
                                    // existing-account branch.
                                    setData(selectCoutryMap);
                                }
                            } else if (optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                // Skips a new disabled dialog while the shared
                                // MeetDocConstant.dialog is still on screen, so repeated errors do
                                // not stack dialogs.
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(StripeHostAccount.this, optString(jsonObject, "message"));
                                }
                            } else {
                                // Uses the application context, so the toast does not depend on
                                // this activity.
                                Toast.makeText(getApplicationContext(), optString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // Network failures only close the progress dialog and log; the form stays hidden and
            // no message reaches the host.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            // Volley calls this when it builds the request body, sending user_id as a form field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", GetSet.getUserId());
                Logger.v("map", "map=" + map);
                return map;
            }
        };
        // Shown before queueing; both listeners dismiss it.
        progressDialog.show();
        // Allows 20000 ms, that is 20 seconds, per attempt with 0 retries, so the backoff
        // multiplier never applies and a single timeout goes straight to onErrorResponse.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getHostCountryRequest.setRetryPolicy(policy);
        //Adding request the the queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(getHostCountryRequest);
    }

    /**
     * Dialog for country selection
     */
    private void selectCountryDialog() {
        // Full-screen white dialog that reuses the default_dialog layout: its other two sections
        // are hidden and only the recycler section is shown. A new adapter over countryList is
        // created on every opening.
        dialog = new Dialog(this, R.style.HomeTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Cancelable, so back dismisses it without changing the selection.
        dialog.setCancelable(true);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        LinearLayout oldLay = (LinearLayout) dialog.findViewById(R.id.oldLay);
        LinearLayout reviewLay = (LinearLayout) dialog.findViewById(R.id.reviewLay);
        LinearLayout recyclerViewLay = (LinearLayout) dialog.findViewById(R.id.recyclerViewLay);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.closeRecyclerView);
        oldLay.setVisibility(View.GONE);
        reviewLay.setVisibility(View.GONE);
        recyclerViewLay.setVisibility(View.VISIBLE);

        // Adapter and list share the same countryList object, so the rows show whatever
        // getHostCountry added. If its reply has not yet arrived, the list is empty.
        recyclerViewAdapter = new RecyclerViewAdapter(StripeHostAccount.this, countryList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);
        dialog.show();
        // The close icon dismisses without touching mCheckPosition or selectCoutryMap.
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists the countries as "name ( currency )" rows with a checkbox image. A tap on a new row
     * becomes the selection and rebuilds the form through setData.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        /**
         * Refers to the list passed in; it holds no copy of its own.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            public MyViewHolder(View view) {
                super(view);
                typeName = (TextView) view.findViewById(R.id.typeName);
                typeCheckImage = (ImageView) view.findViewById(R.id.typeCheckImage);
                mainLay = (RelativeLayout) view.findViewById(R.id.mainLay);
                // The checkbox image is always visible; onBindViewHolder chooses between the
                // checked and blank drawables.
                typeCheckImage.setVisibility(View.VISIBLE);
            }
        }


        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        /**
         * Inflates listing_type_items for each row; the inflater comes from the parent's context
         * rather than the stored one.
         */
        @Override
        public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listing_type_items, parent, false);

            return new RecyclerViewAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewAdapter.MyViewHolder holder, final int position) {
            // Final so the click listener below can use this position's map.
            final HashMap<String, String> tempMap = Items.get(position);

            // For a map with country_name "Canada" and currency_code "CAD" the row reads "Canada (
            // CAD )".
            holder.typeName.setText(tempMap.get("country_name") + " ( " + tempMap.get("currency_code") + " )");
            // Only the row whose position equals mCheckPosition gets the checked drawable; all
            // others get the blank one.
            if (mCheckPosition == position) {
                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
            } else {
                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
            }
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards the row against a quick second tap; the guard itself is in
                    // MeetDocApplication.
                    MeetDocApplication.preventMultipleClick(holder.mainLay);
                    // ignore a tap on the already selected country
                    if (position != mCheckPosition) {
                        // selectCoutryMap now points to the list entry itself, not a copy. Birth
                        // parts stored later by onDateSet or birthDateShown therefore land in that
                        // countryList map too.
                        mCheckPosition = position;
                        // setData runs before dismiss, so the form is already rebuilt when the
                        // dialog closes.
                        selectCoutryMap = tempMap;
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                        setData(selectCoutryMap);
                        dialog.dismiss();
                    }
                }
            });
        }

        /**
         * The row count follows the shared list's current size.
         */
        @Override
        public int getItemCount() {
            return Items.size();
        }
    }

    /**
     * Posts the whole form, with the caller having shown progressDialog first. status "true"
     * closes the activity and toasts the server message. status "error" shows the disabled dialog
     * unless one is already showing, and any other status just toasts. A network error toasts the
     * error message and dismisses the dialog.
     */
    private void createAccount() {
        StringRequest createAccRequest = new StringRequest(Request.Method.POST,
                Constants.API_CREATE_HOST_ACCOUNT,
                new Response.Listener<String>() {
                    // Dismisses inside the try, before parsing, so the dialog closes even if the
                    // reply is not JSON.
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            Log.d(TAG, "onResponse: "+response);
                            JSONObject jsonObject = new JSONObject(response);
                            // finish ends this screen only on success; every other outcome leaves
                            // the form open for another attempt.
                            if (optString(jsonObject, "status").equalsIgnoreCase("true")) {
                                finish();
                                MeetDocApplication.normalToast(StripeHostAccount.this, optString(jsonObject, "message"));
                            } else if (optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(StripeHostAccount.this, optString(jsonObject, "message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(StripeHostAccount.this, optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // Network failures print, log and toast the error message, then close the progress
            // dialog.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Logger.e("Login Error", "Error: " + error.getMessage());
                MeetDocApplication.normalToast(StripeHostAccount.this,error.getMessage());
                progressDialog.dismiss();
            }
        }) {

            // Volley calls this when sending, after onClick's checks, so it reads field text as it
            // is at that moment. Values are trimmed.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", GetSet.getUserId());
                map.put(TAG_FIRSTNAME, firstname.getText().toString().trim());
                map.put(TAG_LASTNAME, lastname.getText().toString().trim());
                map.put("phone", phonenumber.getText().toString().trim());

                // With the account group visible, it sends account and routing numbers plus ID and
                // SSN only when they are shown. Otherwise the IBAN text goes under the same
                // TAG_ACCOUNT_NO key. For example, a DE selection sends its IBAN as TAG_ACCOUNT_NO
                // and no routing key.
                if (accountNoLAy.getVisibility() == View.VISIBLE){
                    map.put(TAG_ACCOUNT_NO, accountNo.getText().toString().trim());
                    map.put(TAG_ROUTING_NO, routingNumber.getText().toString().trim());
                    if (personalIDNumber.getVisibility() == View.VISIBLE){
                        map.put(TAG_PERSONALID_NO, personalIDNumber.getText().toString().trim());
                    }
                    if (ssnNumber.getVisibility() == View.VISIBLE){
                        map.put(TAG_SSN_NO, ssnNumber.getText().toString().trim());
                    }
                } else {
                    // The IBAN path sends no routing, ID or SSN keys at all.
                    map.put(TAG_ACCOUNT_NO, iban.getText().toString().trim());
                }

                map.put(TAG_ADDRESS_LINE_ONE, line1.getText().toString().trim());
                // line2 is sent even when setData hid it, in which case it is just the field's
                // current text.
                map.put(TAG_ADDRESS_LINE_TWO, line2.getText().toString().trim());
                map.put("city", city.getText().toString().trim());
                // state is sent only when visible. For GB or any IBAN country that hides it, the
                // key is absent.
                if (state.getVisibility() == View.VISIBLE){
                    map.put("state", state.getText().toString().trim());
                }
                // Comes from getHostCountry's reply; it stays empty if that reply never succeeded.
                map.put(TAG_EMAIL, userMailId);
                map.put("zipcode", postalCode.getText().toString().trim());
                // The birth parts come from the date that dob shows, picked in this session or
                // loaded with a stored account. Submit is refused while none is shown.
                map.put("date_of_birth", selectCoutryMap.get(TAG_BIRTH_DAY)+"-"+ selectCoutryMap.get(TAG_BIRTH_MONTH)+"-"+ selectCoutryMap.get(TAG_BIRTH_YEAR));
                // The parts are strings from birthDateShown, for example day "5", month "1", so
                // date_of_birth becomes "5-1-" followed by the year, with no zero padding.
                map.put("birth_day", selectCoutryMap.get(TAG_BIRTH_DAY));
                map.put("birth_month", selectCoutryMap.get(TAG_BIRTH_MONTH));
                map.put("birth_year", selectCoutryMap.get(TAG_BIRTH_YEAR));
                // Country fields come from the selection map, not from the visible labels.
                map.put("country_name",selectCoutryMap.get("country_name"));
                map.put("country_code",selectCoutryMap.get("country_code"));
                map.put("currency_code",selectCoutryMap.get("currency_code"));

                // Four proof entries in a fixed order. Each doctype matches one that
                // onActivityResult passes to ImageUploadTask, and each image is the matching
                // label's text: the uploaded name, or the nofile_selected text when the labels
                // were hidden.
                ArrayList<HashMap<String, String>> stripeProof = new ArrayList<>();

                HashMap<String, String> proofMap1 = new HashMap<>();
                proofMap1.put("doctype","idfrontfile");
                proofMap1.put("image",identityFrontFile.getText().toString());
                stripeProof.add(proofMap1);

                HashMap<String, String> proofMap2 = new HashMap<>();
                proofMap2.put("doctype","idbackfile");
                proofMap2.put("image",identityBackFile.getText().toString());
                stripeProof.add(proofMap2);

                HashMap<String, String> proofMap3 = new HashMap<>();
                proofMap3.put("doctype","addrfrontfile");
                proofMap3.put("image",addressFrontFile.getText().toString());
                stripeProof.add(proofMap3);

                HashMap<String, String> proofMap4 = new HashMap<>();
                proofMap4.put("doctype","addrbackfile");
                proofMap4.put("image",addressBackFile.getText().toString());
                stripeProof.add(proofMap4);

                // new JSONArray over the list turns each map into a JSON object, so the field
                // carries text like [{"doctype":"idfrontfile","image":"..."}, ...] as one form
                // value.
                map.put("stripe_proof",String.valueOf(new JSONArray(stripeProof)));
                // Logs only the parameter names, not their values.
                Log.d(TAG, "getParams: "+map.keySet());
                return map;
            }
        };
        // 80000 ms, that is 80 seconds, with 0 retries, a longer wait than the 20 seconds used by
        // getHostCountry.
        int socketTimeout = 80000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        createAccRequest.setRetryPolicy(policy);
        //Adding request the the queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(createAccRequest);
    }

    /**
     * True means the field is visible and its untrimmed text is exactly empty. Hidden fields never
     * count as missing, which is how setData's visibility choices decide what submit requires.
     */
    private Boolean checkField(EditText text){
        if (text.getVisibility() == View.VISIBLE && text.getText().toString().equals("")){
            return true;
        }
        return false;
    }
    /**
     * Prefixes the please_enter string and a space to the field label, giving one toast per failed
     * check.
     */
    private void showToast(String msg){
        Toast.makeText(StripeHostAccount.this,getString(R.string.please_enter)+" "+msg,Toast.LENGTH_SHORT).show();
    }

    /* Show datepicker for date of birth */
    public void showDateDialog() {
        Calendar calendar = Calendar.getInstance();
        // One calendar, moved back 18 years, supplies both the picker's initial day and its
        // maximum date. The latest selectable birth date is therefore the same day 18 years before
        // today.
        calendar.add(Calendar.YEAR,-18);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                StripeHostAccount.this,
                calendar.get(Calendar.YEAR), // Initial year selection
                calendar.get(Calendar.MONTH), // Initial month selection
                calendar.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        // setMaxDate is applied to the dialog right after show, using the same shifted calendar.
        datePickerDialog.show(getFragmentManager(), "datepicker");
        datePickerDialog.setMaxDate(calendar);
    }

    /**
     * Takes the birth parts from the date that dob shows, as onDateSet writes it and a stored
     * account returns it (d-M-yyyy). Returns false when no such date is shown.
     */
    private boolean birthDateShown() {
        String[] birth = dob.getText().toString().trim().split("-");
        if (birth.length != 3)
            return false;
        selectCoutryMap.put(TAG_BIRTH_DAY, birth[0]);
        selectCoutryMap.put(TAG_BIRTH_MONTH, birth[1]);
        selectCoutryMap.put(TAG_BIRTH_YEAR, birth[2]);
        return true;
    }

    /**
     * Writes the picked date into dob as day-month-year with "-" separators and stores the same
     * parts in selectCoutryMap. submit later recomputes the parts from dob's text through
     * birthDateShown.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so one is added. For dayOfMonth 5 and monthOfYear 0, dob
        // reads "5-1-" followed by the year, the same form birthDateShown splits.
        dob.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        selectCoutryMap.put(TAG_BIRTH_DAY,String.valueOf(dayOfMonth));
        selectCoutryMap.put(TAG_BIRTH_MONTH,String.valueOf(monthOfYear + 1));
        selectCoutryMap.put(TAG_BIRTH_YEAR,String.valueOf(year));
    }

    /**
     * Handles the image picker's return. The bitmap is saved as a jpg named by the current Unix
     * time in seconds inside "doc". The request code then selects the doctype, and ImageUploadTask
     * receives the file's absolute path. If the save status is not "success", it shows a toast and
     * uploads nothing. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK passes this test, so the switch below always takes its first case.
        if (resultCode == RESULT_OK) {
            switch (resultCode) {
                case RESULT_OK:
                    // ImagePicker decodes the result for the given request code into a bitmap.
                    Bitmap image = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
                    ImageStorage fileStore = new ImageStorage(this);
                    // Seconds since the epoch, so the same timestamp serves for both saving and
                    // reading back the file.
                    String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

                    String status = fileStore.saveToSdCard(image, "doc", timeStamp + ".jpg");
                    String selectedImageFile;
                    // Only the exact string "success" counts; any other status from saveToSdCard
                    // skips the upload.
                    if (status.equals("success")) {
                        File file = fileStore.getImage("doc", timeStamp + ".jpg");
                        selectedImageFile = file.getAbsolutePath();
                        Log.i(TAG, "selectedImageFile: "+selectedImageFile);
                        // These codes match the ones onClick passes to ImagePicker.pickImage: 690
                        // identity front, 691 identity back, 692 address front, 693 address back.
                        // Any other code uploads nothing.
                        if (requestCode == 690) {
                            new ImageUploadTask().execute(selectedImageFile,"idfrontfile");
                        } else if (requestCode == 691) {
                            new ImageUploadTask().execute(selectedImageFile,"idbackfile");
                        } else if (requestCode == 692) {
                            new ImageUploadTask().execute(selectedImageFile,"addrfrontfile");
                        }  else if (requestCode == 693) {
                            new ImageUploadTask().execute(selectedImageFile,"addrbackfile");
                        }
                    } else
                        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    break;

                case RESULT_CANCELED:
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Dispatches on view id. The country and date views open their dialogs, the four document
     * buttons open the image picker, submit validates and sends, and back closes the screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.selectCountry) {
            MeetDocApplication.preventMultipleClick(selectCountry);
            selectCountryDialog();
        } else if (id == R.id.dob) {
            MeetDocApplication.preventMultipleClick(dob);
            showDateDialog();
        } else if (id == R.id.identityFront) {
            // Both camera and write-storage permission are needed. If either is missing, this
            // branch requests both and does not open the picker; the picker opens on a tap made
            // once both are granted. The other three document buttons follow the same pattern with
            // their own request codes.
            if ((ContextCompat.checkSelfPermission(StripeHostAccount.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(StripeHostAccount.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(StripeHostAccount.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 100);
            } else {
                ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image), 690, false);
            }
        } else if (id == R.id.identityBack) {
            if ((ContextCompat.checkSelfPermission(StripeHostAccount.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(StripeHostAccount.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(StripeHostAccount.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 100);
            } else {
                ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image), 691, false);
            }
        } else if (id == R.id.addressFront) {
            if ((ContextCompat.checkSelfPermission(StripeHostAccount.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(StripeHostAccount.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(StripeHostAccount.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 100);
            } else {
                ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image), 692, false);
            }
        } else if (id == R.id.addressBack) {
            if ((ContextCompat.checkSelfPermission(StripeHostAccount.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(StripeHostAccount.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(StripeHostAccount.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 100);
            } else {
                ImagePicker.pickImage(StripeHostAccount.this, getString(R.string.select_your_image), 693, false);
            }
        } else if (id == R.id.submit) {
            MeetDocApplication.preventMultipleClick(submit);
            if (checkField(firstname)){
                showToast(getString(R.string.firstName));
            } else if (checkField(lastname)){
                showToast(getString(R.string.lastName));
            } else if (checkField(phonenumber)){
                showToast(getString(R.string.phoneno));
            } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(accountNo)){
                showToast(getString(R.string.account_number));
            } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(routingNumber)){
                showToast(getString(R.string.routing_number));
            } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(personalIDNumber)){
                showToast(getString(R.string.personal_id_number));
            } else if (accountNoLAy.getVisibility() == View.VISIBLE && checkField(ssnNumber)){
                showToast(getString(R.string.ssn_number));
            } else if (checkField(iban)){
                showToast(getString(R.string.iban));
            } else if (addressLay.getVisibility() == View.VISIBLE && checkField(line1)){
                showToast(getString(R.string.address_line));
            } else if (addressLay.getVisibility() == View.VISIBLE && checkField(city)){
                showToast("city");
            } else if (addressLay.getVisibility() == View.VISIBLE && checkField(state)){
                showToast("state");
            }  else if (addressLay.getVisibility() == View.VISIBLE && checkField(postalCode)){
                showToast(getString(R.string.postal_code));
            } else if ((identityFrontFile.getVisibility() == View.VISIBLE && identityFrontFile.getText().toString().equals(getString(R.string.nofile_selected)))
                    || (identityBackFile.getVisibility() == View.VISIBLE && identityBackFile.getText().toString().equals(getString(R.string.nofile_selected)))
                    || (addressFrontFile.getVisibility() == View.VISIBLE && addressFrontFile.getText().toString().equals(getString(R.string.nofile_selected)))
                    || (addressBackFile.getVisibility() == View.VISIBLE && addressBackFile.getText().toString().equals(getString(R.string.nofile_selected)))){
                Toast.makeText(StripeHostAccount.this,getString(R.string.file_not_uploaded),Toast.LENGTH_SHORT).show();
            } else if (!birthDateShown()){
                showToast(getString(R.string.birth_date));
            } else {
                // The progress dialog is shown here because createAccount does not show it itself.
                progressDialog.show();
                createAccount();
            }
        } else if (id == R.id.back) {
            MeetDocApplication.preventMultipleClick(close);
            finish();
        }
    }

    /**
     * Uploads one saved image as a hand-built multipart POST, taking the file path and doctype as
     * its two parameters. The reply text is kept in Json. onPostExecute then parses it and writes
     * the returned file name into the label for that doctype, which submit checks and
     * createAccount sends.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {

        /**
         * Per-task state. doInBackground sets docType and Json, and onPostExecute reads them after
         * AsyncTask hands control back to the main thread.
         */
        JSONObject jsonobject = null;
        String Json = "";
        /**
         * Stays empty if doInBackground throws before reading params[1]; in that case
         * onPostExecute updates no label.
         */
        String docType = "";

        /**
         * Returns null in every case; the reply reaches onPostExecute only through the Json field.
         * Any exception is caught and logged, which leaves Json as "".
         */
        @Override
        protected String doInBackground(String... params) {
            // Stays null if the file or URL fails before openConnection. The second read below
            // then hits its NullPointerException catch.
            HttpURLConnection connection = null;
            StringBuilder sb = new StringBuilder();
            try {
                String selectedImageFile = params[0]; // image
                docType = params[1];
                Logger.v(" exsistingFileName", "file" + selectedImageFile);
                // Opening the file first means a missing path throws before any connection is
                // made.
                FileInputStream fis = new FileInputStream(new File(selectedImageFile));
                URL url = new URL(Constants.API_IMAGE_UPLOAD);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary is "*****". Each part is "--" plus boundary and CRLF, its header, a
                // blank line, the value and CRLF, and the body ends with "--" plus boundary plus
                // "--".
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                // Text fields sent in order: user_id, type fixed to "stripe", doctype, then
                // sitename.
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(GetSet.getUserId());
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"type\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes("stripe");
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"doctype\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(docType);
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes("https://smartmeet.example/");
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "\r\n");
                // The filename sent is the full absolute path from onActivityResult, not just the
                // base name.
                dos.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + selectedImageFile + "\"\r\n");
                dos.writeBytes("\r\n");
                Log.e(TAG, "doInBackground: " + dos);
                // Copies in chunks of min(available, 1 MiB). A 300 KB file is read as one 300 KB
                // chunk. The next available is 0, so the zero-length read returns 0 and the loop
                // ends.
                int bytesAvailable = fis.available();
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fis.read(buffer, 0, bufferSize);
                // Ends when read returns 0 or less: at end of stream or once available reports
                // nothing left.
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fis.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fis.read(buffer, 0, bufferSize);
                }
                // CRLF after the file bytes, then the closing boundary marks the end of the body.
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "--" + "\r\n"); // closing boundary
                Logger.v("in", "in11");
                // getInputStream sends the request and waits for the reply. Its lines are joined
                // with no separators into one string for the JSON parser.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                Logger.v("in", "in15");
                Logger.v("in", "in" + in);
                String decodedString;
                while ((decodedString = in.readLine()) != null) {
                    sb.append(decodedString);
                }
                Logger.e("MediaPlayer", "File is written");
                fis.close();
                // Set only when the whole exchange succeeds; any exception leaves Json as the
                // initial empty string.
                Json = sb.toString();
                dos.flush();
                dos.close();
            } catch (MalformedURLException ex) {
                Logger.v("MediaPlayer", "MalformedURL: " + ex.getMessage());
            } catch (IOException ioe) {
                Logger.v("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Responses from the server
            try {
                // Reads the reply stream again only to log its lines. IOException and a null
                // connection are both caught, so this step never changes the result.
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                String str;
                while ((str = inStream.readLine()) != null) {
                    Logger.e("MediaPlayer", "Server Response" + str);
                }
                inStream.close();
            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            }catch(NullPointerException e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread before the upload and shows the shared progress dialog.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Parses Json on the main thread. status "true" puts the returned name into the label for
         * docType. status "error" shows the disabled dialog unless one is already showing, and
         * anything else toasts the message. Parse failures are only logged.
         */
        @Override
        protected void onPostExecute(String s) {
            try{
                // Dismissed first, so a parse failure below still closes the dialog.
                progressDialog.dismiss();
                // An empty Json from a failed upload cannot be parsed, so control jumps to the
                // generic catch.
                jsonobject = new JSONObject(Json);
                Logger.v("json","json="+jsonobject);
                String status = optString(jsonobject,"status");
                // Compared ignoring case, as in the other reply handlers.
                if (status.equalsIgnoreCase("true")) {
                    JSONObject resultObj = jsonobject.optJSONObject("result");
                    String name = optString(resultObj,"name");
                    String url = optString(resultObj,"image");
                    // docType picks the label. After this, submit sees a name other than
                    // nofile_selected for that document, and createAccount sends that name.
                    if (docType.equals("idfrontfile")){
                        identityFrontFile.setText(name);
                    } else if (docType.equals("idbackfile")){
                        identityBackFile.setText(name);
                    } else if (docType.equals("addrfrontfile")){
                        addressFrontFile.setText(name);
                    } else if (docType.equals("addrbackfile")){
                        addressBackFile.setText(name);
                    }
                } else if (status.equalsIgnoreCase("error")){
                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()){
                        MeetDocApplication.disabledDialog(StripeHostAccount.this, optString(jsonobject, "message"));
                    }
                } else {
                    Toast.makeText(StripeHostAccount.this, optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }
            }catch(NullPointerException e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
                Logger.e(e.getClass().getName(),e.getMessage());
            }
        }
    }
}
