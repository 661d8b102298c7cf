/*
 * Shows the user's profile from the static profiledetails map and lets each field be changed.
 * Name, about, location, school, work, address, timezone and emergency contact open the Edititem
 * screen through one reused intent. Gender, birth date and languages are picked in dialogs here
 * and posted at once through editprofile. A phone number is confirmed with Firebase UI phone
 * sign-in. A picked photo is saved to local storage, uploaded by ImageUploadTask, then recorded
 * with changeprofile. getApiDatas fills the country, timezone and language lists those editors
 * need, and onResume redraws from the shared map each time the screen comes back.
 */
package com.lantenix.smartmeet.meetdoc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomTextView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every field tap by switching on the view id, and onDateSet receives the
 * birth date chosen in the picker opened by datepicker.
 */
public class EditprofileActivityTest extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {


    /**
     * Static map shared with other screens. Settexts calls equals on about_me, gender,
     * phone_verified and email_verified, so those keys must hold non-null values whenever the map
     * is non-empty. An empty map hides the whole form instead.
     */
    public static HashMap<String, String> profiledetails = new HashMap();
    public static HashMap<String, String> emergencycontact = new HashMap();
    /**
     * Committed language names. Settexts shows them joined with commas and getlanguage serializes
     * them; the language dialog edits languagearraycopy and only replaces this list on apply.
     */
    public static ArrayList<String> languagearray = new ArrayList();

    /**
     * Payload that builds up over the session: gender, date_of_birth and languages are put in and
     * the whole map is posted each time, so earlier edits are sent again with later ones, and
     * editprofile also adds user_id to it.
     */
    HashMap<String, String> namevaluepairs = new HashMap();
    LinearLayout genderlay, birthdatelay, locationlay, phonelay, worklay, languagelay, schoollay, addresslay, timezonelay, emergencylay, malelay, femalelay, otherslay;
    Intent editIntent;
    TextView title, about, editname, editaboutme;
    TextView work, location, school, name, gender, email, phone, timezone, language, emailaddress;
    ScrollView mainLay;
    DisplayMetrics displayMetrics;
    ImageView back, mobileVerify, emailVerify;
    ImageView camera, userimage;
    RadioButton radiomale, radiofemale, radioothers;
    Dialog progressDialog, dialog, languagedialog, genderdialog;
    RelativeLayout emailVerifyLay;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int noOfTimesCalled = 0, mDay, mMonth, mYear;
    /**
     * Request code for the phone sign-in result; onActivityResult tells it apart from the image
     * picker result, which arrives with code 234.
     */
    int APP_REQUEST_CODE = 99;
    TextView birthdate;
    /**
     * One format for display, for parsing the shown date and for what is sent, so the first day of
     * 1990 reads and posts as "01-01-1990".
     */
    private SimpleDateFormat dateFormatter;
    String TAG = "EditprofileActivity";
    /**
     * Collects the URL of each successfully uploaded image, in upload order.
     */
    ArrayList<String> addedAry = new ArrayList<>();
    /**
     * Filled by getApiDatas and passed to the address and timezone editors as the TAG_DATA extra;
     * empty until that request answers.
     */
    ArrayList<HashMap<String, String>> countryAry = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> timezoneAry = new ArrayList<HashMap<String, String>>();
    /**
     * Working copy of languagearray while the language dialog is open; checkbox taps change only
     * this list, so cancel can drop them.
     */
    ArrayList<String> languagearraycopy = new ArrayList<>();
    /**
     * Rows for the language dialog, each a map whose "name" is both the label shown and the value
     * stored when checked.
     */
    ArrayList<HashMap<String, String>> languagedetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        MeetDocConstant.init(getApplicationContext());
        // The receiver is registered here and again in onResume, and unregistered in onPause.
        MeetDocConstant.registerReceiver(EditprofileActivityTest.this);
        initialisation();


    }

    /**
     * Binds views and listeners, starts the admin listing request, builds the upload dialog and
     * the edit intent, loads the photo, then fills the texts or hides the form.
     */
    private void initialisation() {
        dateFormatter = new SimpleDateFormat("MM-dd-yyyy");
        title = (TextView) findViewById(R.id.title);
        mainLay = (ScrollView) findViewById(R.id.mainLay);
        genderlay = (LinearLayout) findViewById(R.id.genderlay);
        birthdatelay = (LinearLayout) findViewById(R.id.bithdatelay);
        locationlay = (LinearLayout) findViewById(R.id.locationlay);
        phonelay = (LinearLayout) findViewById(R.id.phonelay);
        worklay = (LinearLayout) findViewById(R.id.worklay);
        languagelay = (LinearLayout) findViewById(R.id.languagelay);
        schoollay = (LinearLayout) findViewById(R.id.schoollay);
        back = (ImageView) findViewById(R.id.back);
        userimage = (ImageView) findViewById(R.id.userImage);
        addresslay = (LinearLayout) findViewById(R.id.shippingAddress);
        timezonelay = (LinearLayout) findViewById(R.id.Timezonelay);
        emergencylay = (LinearLayout) findViewById(R.id.emergencycontact);
        emailVerifyLay = findViewById(R.id.emailVerifyLay);
        emailaddress = (TextView) findViewById(R.id.emailaddress);
        displayMetrics = new DisplayMetrics();
        // Screen size is read once here; genderdialog sizes its window from these metrics.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The request is asynchronous, so the country, timezone and language lists stay empty
        // until it answers; opening those editors earlier passes empty lists.
        getApiDatas();


        // Built here before the gender and language dialogs are created, because both read
        // FEATURE_NO_TITLE through this dialog's window.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        mobileVerify = (ImageView) findViewById(R.id.mobileverify);
        emailVerify = (ImageView) findViewById(R.id.mailverify);
        timezone = (TextView) findViewById(R.id.Timezone);

        name = (TextView) findViewById(R.id.name);
        about = (TextView) findViewById(R.id.aboutme);
        gender = (TextView) findViewById(R.id.gender);
        birthdate = (TextView) findViewById(R.id.bithdate);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        location = (TextView) findViewById(R.id.locationText);
        school = (TextView) findViewById(R.id.school);
        work = (TextView) findViewById(R.id.work);
        language = (TextView) findViewById(R.id.language);
        editname = (TextView) findViewById(R.id.editname);
        editaboutme = (TextView) findViewById(R.id.editabout);
        camera = (ImageView) findViewById(R.id.camera);

        // Editor is kept for ImageUploadTask, which stores the new image URL under "userImage".
        pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (MeetDocApplication.isRTL(EditprofileActivityTest.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
            camera.setRotation(0);
        }

        title.setText(getResources().getString(R.string.edit_profile));

        back.setOnClickListener(this);
        genderlay.setOnClickListener(this);
        birthdatelay.setOnClickListener(this);
        locationlay.setOnClickListener(this);
        schoollay.setOnClickListener(this);
        worklay.setOnClickListener(this);
        languagelay.setOnClickListener(this);
        phonelay.setOnClickListener(this);
        editname.setOnClickListener(this);
        editaboutme.setOnClickListener(this);
        addresslay.setOnClickListener(this);
        timezonelay.setOnClickListener(this);
        emergencylay.setOnClickListener(this);
        camera.setOnClickListener(this);
        userimage.setOnClickListener(this);
        emailVerifyLay.setOnClickListener(this);

        back.setVisibility(View.VISIBLE);
        camera.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        // Shown by resendEmailVerification and dismissed in both of its callbacks.
        progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.please_wait));
        Display display = this.getWindowManager().getDefaultDisplay();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.switch_dialog_bg);
        // Width is 80 percent of the display, for example 864 pixels on a 1080-pixel-wide screen;
        // height wraps the content.
        dialog.getWindow().setLayout(display.getWidth() * 80 / 100, WindowManager.LayoutParams.WRAP_CONTENT);

        // Not cancelable, so back and outside taps cannot close it.
        dialog.setCancelable(false);
        TextView switchText = (TextView) this.dialog.findViewById(R.id.switchText);
        switchText.setText(getResources().getString(R.string.uploading));
        // Created once and reused for every editor: each tap overwrites "type", but a TAG_DATA
        // extra put for address or timezone stays on the intent for later launches until replaced.
        editIntent = new Intent(EditprofileActivityTest.this, Edititem.class);
        editIntent.putExtra("from", "editProfile");
        String imageUrl = profiledetails.get("user_image");
        Picasso.get().load(imageUrl)
                .placeholder(R.drawable.logo) // optional
                .error(R.drawable.logo)         // optional
                .into(userimage);
        // An empty map hides the scroll view entirely instead of showing blank fields.
        if (profiledetails.size() != 0) {
            Settexts();
        } else {
            mainLay.setVisibility(View.GONE);
        }

    }

    public void Settexts() {
        // First and last name are joined with nothing between them, so any space must already be
        // in the stored values.
        name.setText(profiledetails.get("full_name") + profiledetails.get("last_name"));
        // The about text is only ever made visible here, never hidden again, so once shown it
        // stays shown.
        if (!profiledetails.get("about_me").equals("")) {
            about.setVisibility(View.VISIBLE);
            about.setText(profiledetails.get("about_me"));
        }
        String personGenger;
        // Stored values are the English words; "Male" and "Female" match ignoring case and
        // anything else, including the "Others" the dialog saves, shows as the localized other
        // text.
        if (profiledetails.get("gender").equalsIgnoreCase("Male")) {
            personGenger = getString(R.string.male);
        } else if (profiledetails.get("gender").equalsIgnoreCase("Female")) {
            personGenger = getString(R.string.female);
        } else {
            personGenger = getString(R.string.other);
        }
        gender.setText(personGenger);
        birthdate.setText(profiledetails.get("date_of_birth"));
        email.setText(profiledetails.get(Constants.TAG_EMAIL));
        phone.setText(profiledetails.get("phone"));
        location.setText(profiledetails.get("location"));
        school.setText(profiledetails.get("school"));
        work.setText(profiledetails.get("work"));
        // Phone counts as verified for either "true" or "1", since onActivityResult stores "1";
        // the icon is tinted with the positive or negative color by multiplying.
        if (profiledetails.get("phone_verified").equals("true") || profiledetails.get("phone_verified").equals("1")) {
            mobileVerify.setColorFilter(getResources().getColor(R.color.positive), PorterDuff.Mode.MULTIPLY);
        } else {
            mobileVerify.setColorFilter(getResources().getColor(R.color.negative), PorterDuff.Mode.MULTIPLY);
        }
        // Email counts as verified only for "true"; then the address text is hidden and the
        // verified icon shown, otherwise both keep their layout state.
        if (profiledetails.get("email_verified").equals("true")) {
            emailaddress.setVisibility(View.GONE);
            emailVerify.setVisibility(View.VISIBLE);
            emailVerify.setColorFilter(getResources().getColor(R.color.positive), PorterDuff.Mode.MULTIPLY);
        }
        timezone.setText(profiledetails.get("timezone"));
        String languageText = "";
        // Joins names with ", " and none after the last, so [English, French] becomes "English,
        // French" and an empty list gives "".
        for (int i = 0; i < languagearray.size(); i++) {
            if (i == languagearray.size() - 1) {
                languageText = languageText + languagearray.get(i);
            } else {
                languageText = languageText + languagearray.get(i) + ", ";
            }
        }
        language.setText(languageText);
    }

    @Override
    public void onClick(View v) {
        // Every case first passes the tapped view to preventMultipleClick before acting.
        switch (v.getId()) {

            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                // finish only schedules the close, so the two lines below still run and hand
                // profiledetails to AboutHost.details along with the oncreate value 2.
                EditprofileActivityTest.this.finish();
                AboutHost.oncreate = 2;
                AboutHost.details.putAll(profiledetails);
                break;
            case R.id.genderlay:
                MeetDocApplication.preventMultipleClick(genderlay);
                genderdialog();
                break;
            case R.id.bithdatelay:
                MeetDocApplication.preventMultipleClick(birthdatelay);
                noOfTimesCalled = 0;
                datepicker();
                break;
            case R.id.editname:
                MeetDocApplication.preventMultipleClick(editname);
                // "type" tells Edititem which field to edit; the same intent is started for each
                // text field.
                editIntent.putExtra("type","Name");
                startActivity(editIntent);
                break;
            case R.id.editabout:
                MeetDocApplication.preventMultipleClick(editaboutme);
                editIntent.putExtra("type","aboutme");
                startActivity(editIntent);
                break;
            case R.id.phonelay:
                MeetDocApplication.preventMultipleClick(phonelay);
                verifyMobileNo();
                break;
            case R.id.locationlay:
                MeetDocApplication.preventMultipleClick(locationlay);
                editIntent.putExtra("type","location");
                startActivity(editIntent);
                break;
            case R.id.schoollay:
                MeetDocApplication.preventMultipleClick(schoollay);
                editIntent.putExtra("type","school");
                startActivity(editIntent);
                break;
            case R.id.worklay:
                MeetDocApplication.preventMultipleClick(worklay);
                editIntent.putExtra("type","work");
                startActivity(editIntent);
                break;
            case R.id.shippingAddress:
                MeetDocApplication.preventMultipleClick(addresslay);
                editIntent.putExtra("type","address");
                // The address editor gets the country list from the admin listing.
                editIntent.putExtra(Constants.TAG_DATA, countryAry);
                startActivity(editIntent);
                break;
            case R.id.Timezonelay:
                MeetDocApplication.preventMultipleClick(timezonelay);
                editIntent.putExtra("type","timezone");
                // The timezone editor gets the timezone list from the admin listing.
                editIntent.putExtra(Constants.TAG_DATA, timezoneAry);
                startActivity(editIntent);
                break;
            case R.id.emergencycontact:
                MeetDocApplication.preventMultipleClick(emergencylay);
                editIntent.putExtra("type","emergency");
                startActivity(editIntent);
                break;
            case R.id.languagelay:
                MeetDocApplication.preventMultipleClick(languagelay);
                languagedialog();
                break;
            case R.id.userImage:
                MeetDocApplication.preventMultipleClick(userimage);
                // The camera button is blocked too, so both entry points cannot open the picker at
                // once.
                MeetDocApplication.preventMultipleClick(camera);
                // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; otherwise they are
                // requested with code 100 and onRequestPermissionsResult opens the picker once
                // both are granted.
                if (ContextCompat.checkSelfPermission(EditprofileActivityTest.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditprofileActivityTest.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(EditprofileActivityTest.this, getString(R.string.select_your_image));
                } else {
                    ActivityCompat.requestPermissions(EditprofileActivityTest.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                }
                break;
            case R.id.camera:
                MeetDocApplication.preventMultipleClick(camera);
                if (ContextCompat.checkSelfPermission(EditprofileActivityTest.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditprofileActivityTest.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(EditprofileActivityTest.this, getString(R.string.select_your_image));
                } else {
                    ActivityCompat.requestPermissions(EditprofileActivityTest.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
            case R.id.emailVerifyLay:
                MeetDocApplication.preventMultipleClick(emailVerifyLay);
                // A resend is only requested while email_verified is not "true"; tapping a
                // verified row does nothing.
                if (!profiledetails.get("email_verified").equals("true")) {
                    resendEmailVerification();
                }
                break;


        }
    }

    /**
     * Starts Firebase UI sign-in with the phone provider as the only option, styled with OTPTheme;
     * the result comes back to onActivityResult under APP_REQUEST_CODE.
     */
    public void verifyMobileNo() {
        List<AuthUI.IdpConfig> phoneConfig = Arrays.asList(new AuthUI.IdpConfig.PhoneBuilder().build());
        Intent intent = AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(phoneConfig).setTheme(R.style.OTPTheme).build();
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * Posts only user_id. A status of "error" opens the shared blocking dialog with the server
     * message, any other parsed reply shows the message as a toast.
     */
    private void resendEmailVerification() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_EMAIL_VERIFICATIONS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    // The spinner is closed before parsing, so it goes away even when the body is
                    // not JSON and an exception is caught below.
                    progressDialog.dismiss();
                    json = new JSONObject(response);
                    if (DefensiveClass.optString(json, "status").equalsIgnoreCase("error")) {
                        // The shared dialog is only opened when none is already showing, so two
                        // failures do not stack dialogs.
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(EditprofileActivityTest.this, DefensiveClass.optString(json, "message"));
                        }
                    } else {
                        Toast.makeText(EditprofileActivityTest.this, DefensiveClass.optString(json, "message"), Toast.LENGTH_SHORT).show();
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
                progressDialog.dismiss();
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());

                Log.d(TAG, "getParams: " + params);

                return params;
            }
        };
        // 20-second timeout with zero retries, so a slow POST is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Reuses the gender_dialog layout with the gender section shown and the language list and
     * buttons hidden; a choice is committed as soon as a row or radio button is tapped.
     */
    public void genderdialog() {
        genderdialog = new Dialog(this);
        getWindowManager().getDefaultDisplay();
        // FEATURE_NO_TITLE is a static Window constant, read here through the upload dialog's
        // window.
        genderdialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        genderdialog.setContentView(R.layout.gender_dialog);
        // 90 percent of the width and half the height, for example 972 by 960 pixels on a 1080 by
        // 1920 screen.
        genderdialog.getWindow().setLayout(displayMetrics.widthPixels * 90 / 100, (displayMetrics.heightPixels * 1) / 2);
        genderdialog.setCanceledOnTouchOutside(false);
        RelativeLayout genderlay = (RelativeLayout) genderdialog.findViewById(R.id.genderlayout);
        RelativeLayout languagelist = (RelativeLayout) genderdialog.findViewById(R.id.languagelist);
        TextView applybtn = (TextView) genderdialog.findViewById(R.id.apply);
        TextView cancelbtn = (TextView) genderdialog.findViewById(R.id.cancel);
        applybtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.GONE);
        genderlay.setVisibility(View.VISIBLE);
        languagelist.setVisibility(View.GONE);
        // The current choice is found by comparing the shown localized text, so it must match the
        // strings Settexts sets.
        String selectedgender = gender.getText().toString();
        radiomale = (RadioButton) genderdialog.findViewById(R.id.radiomale);
        radiofemale = (RadioButton) genderdialog.findViewById(R.id.radiofemale);
        radioothers = (RadioButton) genderdialog.findViewById(R.id.radioothers);
        malelay = (LinearLayout) genderdialog.findViewById(R.id.malelay);
        femalelay = (LinearLayout) genderdialog.findViewById(R.id.femalelay);
        otherslay = (LinearLayout) genderdialog.findViewById(R.id.otherslay);
        if (selectedgender.equals(getString(R.string.male))) {
            radiomale.setChecked(true);
        }
        if (selectedgender.equals(getString(R.string.female))) {
            radiofemale.setChecked(true);
        }
        if (selectedgender.equals(getString(R.string.other))) {
            radioothers.setChecked(true);
        }
        // Each of the three rows and three radio buttons does the same work for its value: check
        // only its own radio, show the localized text, store the English value in both maps, post
        // the accumulated payload and close the dialog.
        malelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender.setText(getString(R.string.male));
                radiomale.setChecked(true);
                radiofemale.setChecked(false);
                radioothers.setChecked(false);
                profiledetails.put("gender", "Male");
                namevaluepairs.put("gender", "Male");
                editprofile(namevaluepairs);
                genderdialog.dismiss();
            }
        });
        femalelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radiofemale.setChecked(true);

                gender.setText(getString(R.string.female));
                radiomale.setChecked(false);
                radioothers.setChecked(false);
                profiledetails.put("gender", "Female");
                namevaluepairs.put("gender", "Female");
                editprofile(namevaluepairs);
                genderdialog.dismiss();
            }
        });
        otherslay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioothers.setChecked(true);

                gender.setText(getString(R.string.other));
                radiofemale.setChecked(false);
                radiomale.setChecked(false);
                profiledetails.put("gender", "Others");
                namevaluepairs.put("gender", "Others");
                editprofile(namevaluepairs);
                genderdialog.dismiss();
            }
        });

        // The radio buttons take their own clicks, so the same commit is repeated here for taps
        // that land on the button instead of its row.
        radiomale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radiomale.setChecked(true);

                gender.setText(getString(R.string.male));
                radiofemale.setChecked(false);
                radioothers.setChecked(false);
                profiledetails.put("gender", "Male");
                namevaluepairs.put("gender", "Male");
                editprofile(namevaluepairs);
                genderdialog.dismiss();
            }
        });
        radiofemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender.setText(getString(R.string.female));
                radiofemale.setChecked(true);
                radiomale.setChecked(false);
                radioothers.setChecked(false);
                profiledetails.put("gender", "Female");
                namevaluepairs.put("gender", "Female");
                editprofile(namevaluepairs);
                genderdialog.dismiss();
            }
        });
        radioothers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender.setText(getString(R.string.other));
                radioothers.setChecked(true);
                radiofemale.setChecked(false);
                radiomale.setChecked(false);
                profiledetails.put("gender", "Others");
                namevaluepairs.put("gender", "Others");
                editprofile(namevaluepairs);
                genderdialog.dismiss();
            }
        });

        genderdialog.show();


    }

    /**
     * Reuses the gender_dialog layout in language mode at 95 percent width. Checkbox changes go
     * into languagearraycopy and are only committed and posted when apply is pressed.
     */
    public void languagedialog() {
        languagedialog = new Dialog(this);
        Display display = this.getWindowManager().getDefaultDisplay();
        languagedialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        languagedialog.setContentView(R.layout.gender_dialog);
        languagedialog.getWindow().setLayout(display.getWidth() * 95 / 100, WindowManager.LayoutParams.WRAP_CONTENT);
        languagedialog.setCanceledOnTouchOutside(false);
        // The copy is rebuilt from the committed list on every open, so choices from a cancelled
        // session are dropped.
        languagearraycopy.clear();
        languagearraycopy.addAll(languagearray);
        RelativeLayout genderlayout = (RelativeLayout) languagedialog.findViewById(R.id.genderlayout);
        RelativeLayout listlay = (RelativeLayout) languagedialog.findViewById(R.id.languagelist);
        TextView dialodtitle = (TextView) languagedialog.findViewById(R.id.dialogtitled);
        TextView apply = (TextView) languagedialog.findViewById(R.id.apply);

        genderlayout.setVisibility(View.GONE);
        apply.setVisibility(View.VISIBLE);
        listlay.setVisibility(View.VISIBLE);
        dialodtitle.setText(getString(R.string.language));


        ListView list = (ListView) languagedialog.findViewById(R.id.custom_list);

        // Rows come from languagedetails, which stays empty until getApiDatas has answered.
        list.setAdapter(new CustomListAdapterDialog(this, languagedetails));
        CustomTextView cancel = (CustomTextView) languagedialog.findViewById(R.id.cancel);
        languagedialog.show();
        // Order matters: the copy replaces languagearray first, because getlanguage serializes
        // languagearray and Settexts redraws from it.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languagearray.clear();
                languagearray.addAll(languagearraycopy);
                languagedialog.dismiss();
                String language = getlanguage();
                namevaluepairs.put("languages", language);
                editprofile(namevaluepairs);
                Settexts();
            }
        });
        // Cancel only closes the dialog; languagearray is untouched, so the changes left in the
        // copy are discarded on the next open.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languagedialog.dismiss();

            }
        });

    }

    /**
     * Opens the picker at the first day of 1990 while the field still shows the "select"
     * placeholder, otherwise at the date shown. If parsing fails, the calendar keeps today's date.
     */
    public void datepicker() {
        Calendar c = Calendar.getInstance();
        if (birthdate.getText().toString().equalsIgnoreCase(getString(R.string.select))) {
            try {
                c.setTime(dateFormatter.parse("01-01-1990"));
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                c.setTime(dateFormatter.parse(birthdate.getText().toString()));
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar months are zero-based, as the picker expects, so "01-01-1990" opens at year
        // 1990, month 0, day 1.
        int mYears = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog pickerDialog = DatePickerDialog.newInstance(this, mYears, mMonth, mDay);
        pickerDialog.show(getFragmentManager(), "datepicker");


    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newCalendar = Calendar.getInstance();
        // Only the date fields are set and the time of day is kept, but formatting drops the time,
        // so (1990, 0, 1) gives "01-01-1990".
        newCalendar.set(year, monthOfYear, dayOfMonth);
        if (!compareDates(dateFormatter.format(newCalendar.getTime()))) {
            MeetDocApplication.defaultdialog(this, getString(R.string.alert), getString(R.string.DOBerror));
            birthdate.setText(getString(R.string.select));
        } else {
            profiledetails.put("date_of_birth", dateFormatter.format(newCalendar.getTime()));
            namevaluepairs.put("date_of_birth", dateFormatter.format(newCalendar.getTime()));
            editprofile(namevaluepairs);
            birthdate.setText(dateFormatter.format(newCalendar.getTime()));
        }

    }

    /***
     * Returns true if dateOne is before the current date, false otherwise.
     */
    @SuppressLint("SimpleDateFormat")
    private boolean compareDates(String dateOne) {
        Calendar c = Calendar.getInstance();
        Date dateCompareOne, currentdate, dateCompareTwo;
        dateCompareOne = parseDate(dateOne);
        currentdate = parseDate((c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR));
        Log.e("Curentdate=", currentdate.toString());
        dateCompareTwo = currentdate;
        Log.e("dateCompareOne=", dateCompareOne.toString());
        if (dateCompareOne.before(dateCompareTwo)) {

            return true;
        }

        return false;
    }

    /**
     * Any string that does not parse becomes the epoch, so in compareDates it always counts as
     * before today.
     */
    private Date parseDate(String date) {
        try {
            return dateFormatter.parse(date);
        } catch (ParseException e) {

            return new Date(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {


            if (resultCode == Activity.RESULT_OK && requestCode == 234) {
                Bitmap bitmap = ImagePicker.getImageFromResult(EditprofileActivityTest.this, requestCode, resultCode, data);

                ImageStorage imageStorage = new ImageStorage(EditprofileActivityTest.this);
                // The file is named from seconds since the epoch, so 12345678 ms gives
                // "12345.jpg", and two picks in the same second share a name.
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                // saveToSdCard signals success with the string "success"; only then is the same
                // folder and name read back and its absolute path handed to the upload task.
                if (imageStorage.saveToSdCard(bitmap, "profile", time + ".jpg").equals("success")) {
                    File selectedImageFile = imageStorage.getImage("profile", time + ".jpg");
                    String selectedImagePath = selectedImageFile.getAbsolutePath();
                    Log.i(TAG, "selectedImageFile: " + selectedImagePath);

                    ImageUploadTask task = new ImageUploadTask();
                    task.execute(selectedImagePath);
                } else {
                    Toast.makeText(EditprofileActivityTest.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == APP_REQUEST_CODE) {

                if (resultCode == Activity.RESULT_OK) {
                    // Reads the number from the Firebase user signed in by the phone flow.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null && user.getPhoneNumber() != null) {
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

                        Log.d(TAG, "onActivityResult: " + user.getPhoneNumber());

                        try {
                            // With no default region only numbers in international "+" form parse;
                            // any other format goes to the catch, which shows a toast and closes
                            // the screen.
                            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(user.getPhoneNumber(), null);
                            phoneNumberUtil.getRegionCodeForNumber(phoneNumber);

                            mobileVerify.setColorFilter(getResources().getColor(R.color.positive), PorterDuff.Mode.MULTIPLY);
                            phone.setText(user.getPhoneNumber());
                            profiledetails.put("phone", user.getPhoneNumber() + "");
                            profiledetails.put("phone_verified", "1");
                            Log.d(TAG, "onActivityResult: " + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber());
                            // After a verified phone number, the whole profiledetails map is sent
                            // as the edit payload, not just the phone fields. phone_verified is
                            // stored as "1" here, and Settexts accepts "1" or "true".
                            editprofile(profiledetails);
                        } catch (NumberParseException e) {
                            Log.d(TAG, "NumberParseException: " + e.getMessage());
                            MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.something_went_wrong));
                            finish();
                        }
                    }
                    // Signs out of Firebase after every successful result for this request code,
                    // including after a parse failure; the completion listener does nothing.
                    AuthUI.getInstance()
                            .signOut(EditprofileActivityTest.this)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            int camerapermission = ContextCompat.checkSelfPermission(EditprofileActivityTest.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(EditprofileActivityTest.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && camerapermission == PackageManager.PERMISSION_GRANTED) {

                ImagePicker.pickImage(EditprofileActivityTest.this, getString(R.string.select_your_image));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the screen
        // is in front.
        MeetDocConstant.unregisterReceiver(EditprofileActivityTest.this);
    }

    @Override
    protected void onResume() {
        // Redraws from the shared map each time the screen returns to the front, or hides the form
        // when the map is empty.
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(EditprofileActivityTest.this);
        if (profiledetails.size() != 0) {
            Settexts();
        } else {
            mainLay.setVisibility(View.GONE);
        }
    }

    /**
     * Posts with no parameters. On success the three lists are cleared and refilled from one
     * response; on failure the error is only logged and the lists stay as they were.
     */
    private void getApiDatas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_ADMIN_LISTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                languagedetails.clear();
                countryAry.clear();
                timezoneAry.clear();
                // getAdminListing is an inner class of ApiParsing, so an ApiParsing instance is
                // needed to create it.
                ApiParsing.getAdminListing adminListing = new ApiParsing(EditprofileActivityTest.this).new getAdminListing();
                countryAry.addAll(adminListing.getProperty(response, "country"));
                timezoneAry.addAll(adminListing.getTimeZone(response));
                languagedetails.addAll(adminListing.getProperty(response, "language"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Lists the names in languagedetails with a checkbox each; check state is read from and
     * written to languagearraycopy, not to languagearray.
     */
    public class CustomListAdapterDialog extends BaseAdapter {
        private ArrayList<HashMap<String, String>> listData;
        private LayoutInflater layoutInflater;

        public CustomListAdapterDialog(Context context, ArrayList<HashMap<String, String>> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position is used as the id because the rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; its views are kept in a
            // holder stored as the tag so they are not looked up again.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.language_list_item, null);


                holder = new ViewHolder();

                holder.text = (TextView) convertView.findViewById(R.id.languagetext);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.languagecheck);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.text.setText(listData.get(position).get("name"));

            Logger.v("position=== >", "PSTTT >>>>>>>>>>>>>>>>> " + position);
            // Checked state comes from the working copy, so a recycled row that is redrawn shows
            // the selection as currently edited.
            if (languagearraycopy.contains(listData.get(position).get("name"))) {
                holder.checkBox.setChecked(true);
                Logger.v("position=== >", "TRUE >>>>>>>>>>>>>>>>> " + position);
            } else {
                holder.checkBox.setChecked(false);
                Logger.v("position=== >", "FALSE >>>>>>>>>>>>>>>>> " + position);
            }

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read from the row's text when the box is clicked; unchecking
                    // removes its first match from the copy.
                    if (holder.checkBox.isChecked()) {
                        languagearraycopy.add(holder.text.getText().toString());
                    } else {
                        languagearraycopy.remove(holder.text.getText().toString());
                    }
                    Logger.v("languagearray", "====" + languagearraycopy);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView text;
            CheckBox checkBox;
        }
    }

    /**
     * Serializes languagearray as a JSON array of objects, so [English, French] gives
     * [{"name":"English"},{"name":"French"}] and an empty list gives "[]". If an exception is
     * caught it returns "".
     */
    private String getlanguage() {
        String langarray = "";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            for (int i = 0; i < languagearray.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.put("name", languagearray.get(i));


                jsonArray.put(jsonObject);
            }

            langarray = jsonArray.toString();
            Logger.v("LANGUAGE ARRY", "  ..------->" + langarray);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return langarray;
    }

    /**
     * Posts the given map as form fields. Only an "error" status is acted on, opening the shared
     * dialog unless one is already showing; other replies are just logged.
     */
    private void editprofile(final HashMap<String, String> data) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_EDIT_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v("SENDPROFILE DATA", "============" + response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (DefensiveClass.optString(json, "status").equalsIgnoreCase("error")) {
                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                        MeetDocApplication.disabledDialog(EditprofileActivityTest.this, DefensiveClass.optString(json, "message"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, and user_id is written into the
                // caller's map itself, so namevaluepairs or profiledetails keeps that key
                // afterwards.
                data.put("user_id", GetSet.getUserId());
                Logger.v(TAG, "parameters==" + String.valueOf(data));
                return data;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Records the uploaded image's server-side name for the user; the reply is only logged.
     */
    private void changeprofile(final String userimage) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_CHANGE_USERIMAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Logger.v("SENDPROFILE DATA", "============" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("user_image", userimage);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Uploads the saved photo in the background as a multipart POST. The reply text is left in
     * Json, since doInBackground returns null, and onPostExecute parses it on the main thread.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {
        JSONObject jsonobject = null;
        String Json = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... image) {
            StringBuilder sb = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                String exsistingFileName = image[0];

                Logger.v(" exsistingFileName", "file" + exsistingFileName);

                FileInputStream fileInputStream = new FileInputStream(new File(
                        exsistingFileName));


                // server upload url
                URL serverUrl = new URL(Constants.API_IMAGE_UPLOAD);
                conn = (HttpURLConnection) serverUrl.openConnection();

                // Allow Inputs & Outputs
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Enable POST method
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary in this header must match the boundary variable below, or the
                // server cannot split the parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

                DataOutputStream request = new DataOutputStream(
                        conn.getOutputStream());
                String twoHyphens = "--";
                String boundary = "*****";
                String lineEnd = "\r\n";


                // user_id
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes(GetSet.getUserId());
                request.writeBytes(lineEnd);
                // type
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes("user");
                request.writeBytes(lineEnd);
                // site
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes("https://portal.example/");
                request.writeBytes(lineEnd);

                byte[] buf = null;
                request.writeBytes(twoHyphens + boundary + lineEnd);
                // The file part is named "images" and its filename is the full local path.
                request.writeBytes("Content-Disposition: form-data; name=\"images\";filename="
                        + "\"" + exsistingFileName + "\"" + lineEnd);
                request.writeBytes(lineEnd);

                Log.e(TAG, "doInBackground: " + request);

                // available is used as the bytes left, in chunks of up to 1 MiB (1048576 bytes): a
                // 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5 MiB, then a size of 0 makes read
                // return 0 and ends the loop.
                int bytesAvailable = fileInputStream.available();

                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buf = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buf, 0, bufferSize);

                while (bytesRead > 0) {
                    request.write(buf, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();

                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buf, 0, bufferSize);
                }

                request.writeBytes(lineEnd);
                // The boundary with two trailing hyphens marks the end of the multipart body.
                request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                Logger.v("in", "in11");
                // Reading the response sends the request; its lines are joined with no separators
                // into Json.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                Logger.v("in", "in15");
                Logger.v("in", "in" + reader);

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }


                Logger.e("MediaPlayer", "File is written");
                fileInputStream.close();
                Json = sb.toString();
                request.flush();
                request.close();


            } catch (MalformedURLException e) {
                Logger.v("MediaPlayer", "MalformedURL: " + e.getMessage());
            } catch (IOException e) {
                Logger.v("MediaPlayer", "IOException: " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A second pass over the connection's input stream only logs lines; an IOException, or
            // a NullPointerException when no connection was opened, is caught here.
            try {
                DataInputStream inStream;
                inStream = new DataInputStream(conn.getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {

                    Logger.e("MediaPlayer", "Server Response" + str);

                }

                inStream.close();


            } catch (IOException ioex) {
                Logger.e("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String args) {
            // If the upload failed and Json is still empty, the JSONObject constructor throws and
            // the catch below only logs it, so nothing is shown to the user.
            try {
                jsonobject = new JSONObject(Json);

                Logger.v("json", "json=" + jsonobject);
                String status = DefensiveClass.optString(jsonobject, "status");
                // On status "true" the result holds the stored name and the image URL; the URL is
                // shown at once, and the name is registered through changeprofile.
                if (status.equalsIgnoreCase("true")) {
                    JSONObject result = jsonobject.optJSONObject("result");
                    String image_name = DefensiveClass.optString(result, "name");
                    String image_path = DefensiveClass.optString(result, "image");
                    Picasso.get().load(image_path).fit().centerCrop().into(userimage);
                    changeprofile(image_name);
                    // The new URL is written everywhere it is read: AboutHost.details,
                    // profiledetails, GetSet and the "userImage" preference, so other screens and
                    // later launches see it.
                    AboutHost.details.put("user_image", image_path);
                    profiledetails.put("user_image",image_path);
                    GetSet.setUserImage(image_path);
                    editor.putString("userImage", GetSet.getUserImage());
                    editor.commit();
                    addedAry.add(image_path);
                } else if (status.equalsIgnoreCase("error")) {
                    // An "error" status opens the shared dialog unless one is already showing; any
                    // other status shows the server message as a toast.
                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                        MeetDocApplication.disabledDialog(EditprofileActivityTest.this, DefensiveClass.optString(jsonobject, "message"));
                    }
                } else {
                    Toast.makeText(EditprofileActivityTest.this, DefensiveClass.optString(jsonobject, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getClass().getName(), e.getMessage());
            }
        }
    }
}
