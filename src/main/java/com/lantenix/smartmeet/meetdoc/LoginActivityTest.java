/*
 * Runs the sign-in screen, which holds several panels in one layout and slides between them. The
 * panels are the main choice, more options, email login, forgot password, and a four-step sign-up
 * for name, email, password and birthday. The string field nowShowing records which panel is on
 * screen, and onBackPressed uses it to pick the reverse transition. Every back button sets that
 * field and then calls onBackPressed. Email login, sign-up, password reset, Google sign-in and the
 * terms text each post a form request to a server endpoint on the shared Volley queue. A
 * successful login copies the returned profile into GetSet and the "meetdocpref" preferences, then
 * opens GuestMainActivity and closes this screen.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomTypefaceSpan;
import com.lantenix.smartmeet.external.FontCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every button, and onClick tells them apart by view id.
 * The Google connection-failure callback required by OnConnectionFailedListener has an empty body.
 */
public class LoginActivityTest extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = "LoginActivityTest";
    public static final String inputFormat = "dd-MM-yyyy";
    /**
     * Static editor and preferences, both assigned in onCreate; the two login success handlers
     * write the returned profile through this editor.
     */
    public static SharedPreferences.Editor editor;
    EditText loginEmail, loginPassword, accountFirstName, accountEmail, forgotPasswordEmail, accountPassword, accountLastName;
    ImageView mainClose, moreClose, loginNext, loginBack, forgotPasswordBack, forgotPasswordNext, accountNameBack, accountNameNext, accountEmailBack, accountPasswordBack, accountBdayBack, accountBdayNext, accountEmailNext, accountPasswordNext;
    RelativeLayout mainLayout, mainFacebookLay, moreOptionLay, moreFacebookLay,
            moreGoogleLay;
    TextView mainSignup, login, moreOptions, tos, moreSignup, loginShowPassword, forgotPassword,
            accountBirthDate, accountShowPassword;
    Dialog progressDialog;
    Animation rightToCentre, leftToCentre, centreToleft, centreToRight;
    Handler handler;
    public static SharedPreferences pref;
    String birthday;
    String firstName;
    String lastName;
    String email;
    GoogleSignInClient googleSignInClient;
    private static final int RC_SIGN_IN = 9001;
    String password;
    LinearLayout loginLayout, forgotPasswordLay, accountNameLay, accountEmailLay, accountPasswordLay, accountBdayLay;
    /**
     * Names the panel on screen: "main", "more option", "logintest", "forgot password", "name",
     * "email", "password" or "bday". Every forward transition sets it, and onBackPressed switches
     * on it, so a new panel needs a value here and a case there.
     */
    String nowShowing = "main";
    Typeface typeface;
    /**
     * Filled asynchronously by getadmindata and read only when the terms link is tapped, so it can
     * still be empty if the tap comes before the response.
     */
    HashMap<String, String> admindata = new HashMap<String, String>();
    /**
     * Date the birth-date picker opens on; mMonth is zero-based, as Calendar and DatePickerDialog
     * use it.
     */
    int mYear, mMonth, mDay;
    /**
     * Formats the picked date as dd-MM-yyyy so that inputParser, which uses the same pattern, can
     * read it back in compareDates.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * SimpleDateFormat is lenient by default, so this parser also accepts the unpadded day and
     * month that compareDates builds for today.
     */
    SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat);
    /**
     * Each flag is true while its password field shows plain text, and the show/hide toggles in
     * onClick flip it.
     */
    boolean loginShow = false, accountShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One layout holds all panels; only mainLayout is made visible below, and the transitions
        // change visibility from there.
        setContentView(R.layout.logintest);
        handler = new Handler();
        mainLayout = findViewById(R.id.mainLayout);
        mainFacebookLay = findViewById(R.id.mainFacebookLay);
        login = findViewById(R.id.login);
        mainSignup = findViewById(R.id.mainSignup);
        mainClose = findViewById(R.id.mainClose);

        moreOptions = findViewById(R.id.moreOptions);
        tos = findViewById(R.id.tos);
        moreOptionLay = findViewById(R.id.moreOptionLay);
        moreFacebookLay = findViewById(R.id.moreFacebookLay);
        moreGoogleLay = findViewById(R.id.moreGoogleLay);
        moreSignup = findViewById(R.id.moreSignup);
        moreClose = findViewById(R.id.moreClose);

        loginLayout = findViewById(R.id.loginLayout);
        loginShowPassword = findViewById(R.id.loginShowPassword);
        forgotPassword = findViewById(R.id.forgotPassword);
        loginNext = findViewById(R.id.loginNext);
        loginBack = findViewById(R.id.loginBack);
        loginEmail = findViewById(R.id.loginEmail);
        loginPassword = findViewById(R.id.loginPassword);


        forgotPasswordLay = findViewById(R.id.forgotPasswordLay);
        forgotPasswordBack = findViewById(R.id.forgotPasswordBack);
        forgotPasswordEmail = findViewById(R.id.forgotPasswordEmail);
        forgotPasswordNext = findViewById(R.id.forgotPasswordNext);

        accountNameLay = findViewById(R.id.accountNameLay);
        accountNameBack = findViewById(R.id.accountNameBack);
        accountNameNext = findViewById(R.id.accountNameNext);
        accountFirstName = findViewById(R.id.accountFirstName);
        accountLastName = findViewById(R.id.accountLastName);

        accountEmailLay = findViewById(R.id.accountEmailLay);
        accountEmailBack = findViewById(R.id.accountEmailBack);
        accountEmailNext = findViewById(R.id.accountEmailNext);
        accountEmail = findViewById(R.id.accountEmail);

        accountPasswordLay = findViewById(R.id.accountPasswordLay);
        accountShowPassword = findViewById(R.id.accountShowPassword);
        accountPasswordNext = findViewById(R.id.accountPasswordNext);
        accountPasswordBack = findViewById(R.id.accountPasswordBack);
        accountPassword = findViewById(R.id.accountPassword);

        accountBdayLay = findViewById(R.id.accountBdayLay);
        accountBdayBack = findViewById(R.id.accountBdayBack);
        accountBdayNext = findViewById(R.id.accountBdayNext);
        accountBirthDate = findViewById(R.id.accountBirthDate);

        // In right-to-left locales the arrow images are turned 180 degrees so back and next point
        // the way the layout reads; otherwise rotation is set back to 0 explicitly.
        if (MeetDocApplication.isRTL(this)) {
            mainClose.setRotation(180);
            moreClose.setRotation(180);
            loginBack.setRotation(180);
            loginNext.setRotation(180);
            forgotPasswordBack.setRotation(180);
            forgotPasswordNext.setRotation(180);
            accountNameBack.setRotation(180);
            accountNameNext.setRotation(180);
            accountEmailBack.setRotation(180);
            accountEmailNext.setRotation(180);
            accountPasswordBack.setRotation(180);
            accountPasswordNext.setRotation(180);
            accountBdayBack.setRotation(180);
            accountBdayNext.setRotation(180);
        } else {
            mainClose.setRotation(0);
            moreClose.setRotation(0);
            loginBack.setRotation(0);
            loginNext.setRotation(0);
            forgotPasswordBack.setRotation(0);
            forgotPasswordNext.setRotation(0);
            accountNameBack.setRotation(0);
            accountNameNext.setRotation(0);
            accountEmailBack.setRotation(0);
            accountEmailNext.setRotation(0);
            accountPasswordBack.setRotation(0);
            accountPasswordNext.setRotation(0);
            accountBdayBack.setRotation(0);
            accountBdayNext.setRotation(0);
        }

        // Most buttons go straight to onClick. The four Next arrows on the text steps start with a
        // null listener, and TextChange attaches this activity only once their fields hold text.
        mainFacebookLay.setOnClickListener(this);
        mainSignup.setOnClickListener(this);
        mainClose.setOnClickListener(this);
        login.setOnClickListener(this);
        moreOptions.setOnClickListener(this);
        tos.setOnClickListener(this);
        moreFacebookLay.setOnClickListener(this);
        moreGoogleLay.setOnClickListener(this);
        moreSignup.setOnClickListener(this);
        moreClose.setOnClickListener(this);
        loginShowPassword.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        loginBack.setOnClickListener(this);
        loginNext.setOnClickListener(null);
        forgotPasswordBack.setOnClickListener(this);
        forgotPasswordNext.setOnClickListener(null);
        accountNameBack.setOnClickListener(this);
        accountNameNext.setOnClickListener(null);
        accountEmailBack.setOnClickListener(this);
        accountEmailNext.setOnClickListener(null);
        accountPasswordBack.setOnClickListener(this);
        accountPasswordNext.setOnClickListener(null);
        // The birthday Next button gets a listener up front; its visibility is driven by
        // myDateListener instead of a text watcher.
        accountBirthDate.setOnClickListener(this);
        accountBdayNext.setOnClickListener(this);
        accountBdayBack.setOnClickListener(this);
        accountShowPassword.setOnClickListener(this);

        typeface = FontCache.get(getString(R.string.font_regular), this);
        // Each watcher is told which field it watches, so one TextChange class can decide which
        // Next arrow to show or hide.
        loginEmail.addTextChangedListener(new TextChange(loginEmail));
        loginPassword.addTextChangedListener(new TextChange(loginPassword));
        forgotPasswordEmail.addTextChangedListener(new TextChange(forgotPasswordEmail));
        accountFirstName.addTextChangedListener(new TextChange(accountFirstName));
        accountLastName.addTextChangedListener(new TextChange(accountLastName));
        accountEmail.addTextChangedListener(new TextChange(accountEmail));
        accountPassword.addTextChangedListener(new TextChange(accountPassword));

        // Applies the application's emoji filter to every editable field.
        loginEmail.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        loginPassword.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        forgotPasswordEmail.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        accountFirstName.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        accountLastName.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        accountEmail.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        accountPassword.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        rightToCentre = AnimationUtils.loadAnimation(this, R.anim.right_to_left_transistion);
        leftToCentre = AnimationUtils.loadAnimation(this, R.anim.left_to_right_transistion);
        centreToleft = AnimationUtils.loadAnimation(this, R.anim.centre_to_left);
        centreToRight = AnimationUtils.loadAnimation(this, R.anim.centre_to_right);

        // setFilters replaces the whole filter array, so the name fields keep only this
        // 30-character limit and lose the emoji filter set above.
        InputFilter[] FilterArray1 = new InputFilter[1];
        FilterArray1[0] = new InputFilter.LengthFilter(30);
        accountFirstName.setFilters(FilterArray1);
        accountLastName.setFilters(FilterArray1);

        // Same replacement for the sign-up email field: a 40-character limit remains and the emoji
        // filter is dropped.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(40);
        accountEmail.setFilters(FilterArray);
        // Started before the terms text is built so the terms content has time to arrive before
        // the link can be tapped.
        getadmindata();
        setTOS(tos);
        // Private preferences file shared with the rest of the app, and the editor the login
        // handlers use to save the session.
        pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // One progress dialog for the whole screen; the network methods and their callers show and
        // dismiss it.
        progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.loading));
        mainLayout.setVisibility(View.VISIBLE);
        MeetDocApplication.hideKeyboard(this,findViewById(R.id.parentLay));
        loginToFacebook();
        // Builds the Google client to ask for profile, email and an ID token; GPlusSignOut and
        // loginToGoogle both use this client.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Builds the consent line as spans: the agreement text in the cached regular typeface,
     * followed by the terms word in the same typeface, underlined and clickable.
     */
    private void setTOS(TextView tos) {
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder("");
        ssBuilder.append(getString(R.string.signing_agree_tos));
        // The builder starts empty, so this span runs from 0 to the end and covers exactly the
        // agreement text.
        ssBuilder.setSpan(
                new CustomTypefaceSpan("", typeface),
                ssBuilder.length() - getString(R.string.signing_agree_tos).length(),
                ssBuilder.length(),
                0
        );
        // Appends a space, the terms word and a period. Span ends are taken from the new length,
        // so the space and the period stay outside the spans.
        ssBuilder.append(" " + getString(R.string.terms) + ".");
        // Worked example: with a five-letter terms word the appended block is seven characters, so
        // the span starts six characters before the end and stops one before it, covering the five
        // letters.
        ssBuilder.setSpan(
                new CustomTypefaceSpan("", typeface),
                ssBuilder.length() - getString(R.string.terms).length() - 1,
                ssBuilder.length() - 1,
                0
        );
        // Tapping the terms word opens AboutUs with the title and the admin text that getadmindata
        // stored.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent webPage = new Intent(getApplicationContext(), AboutUs.class);
                webPage.putExtra("title", getString(R.string.terms));
                // Both halves come from admindata. Before the admin response arrives each lookup
                // is null, and Java string concatenation turns each null into the text "null".
                webPage.putExtra("main_content", admindata.get("main_content") + admindata.get("sub_content"));
                startActivity(webPage);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // This replaces ClickableSpan's own drawing without calling super, so the word is
                // underlined but keeps the surrounding text colour.
                ds.setUnderlineText(true);
            }
        };
        ssBuilder.setSpan(
                clickableSpan,
                ssBuilder.length() - getString(R.string.terms).length() - 1,
                ssBuilder.length() - 1,
                0
        );

        // LinkMovementMethod makes the text spans clickable, and the touch listener installed next
        // gets each touch first and handles link taps itself.
        tos.setMovementMethod(LinkMovementMethod.getInstance());
        tos.setText(ssBuilder, TextView.BufferType.SPANNABLE);
        tos.setOnTouchListener(new MyLinkMovementMethod());
    }

    // login using email
    private void loginTo(final String emailAddress, final String passWord) {
        // The dialog stays up through the request; only the failure branches and the error
        // listener dismiss it.
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = DefensiveClass.optString(obj, "status");
                    // The server's status string picks the branch, compared ignoring case: "true"
                    // logs in, while "false" and "error" show the server message in an alert.
                    if (status.equalsIgnoreCase("true")) {
                        // getJSONObject throws JSONException when result is missing, and that
                        // lands in the first catch below.
                        JSONObject resObject = obj.getJSONObject("result");
                        // GetSet holds the session in memory for the rest of the app; each value
                        // is read from the result object.
                        GetSet.setLogged(true);
                        GetSet.setUserId(DefensiveClass.optString(resObject, Constants.TAG_USERID));
                        GetSet.setEmail(DefensiveClass.optString(resObject, Constants.TAG_EMAIL));
                        GetSet.setPassword(DefensiveClass.optString(resObject, Constants.TAG_PASSWORD));
                        GetSet.setFirstName(DefensiveClass.optString(resObject, Constants.TAG_FIRSTNAME));
                        GetSet.setLastName(DefensiveClass.optString(resObject, Constants.TAG_LASTNAME));
                        GetSet.setDob(DefensiveClass.optString(resObject, Constants.TAG_DATEOFBIRTH));
                        GetSet.setReferUrl(DefensiveClass.optString(resObject, Constants.TAG_REFERAL_URL));
                        GetSet.setUserImage(DefensiveClass.optString(resObject, "user_image"));

                        // The same values go into preferences so the session survives restarts;
                        // commit writes synchronously before the next screen starts.
                        editor.putBoolean("isLogged",true);
                        editor.putString("user_id", GetSet.getUserId());
                        editor.putString(Constants.TAG_EMAIL,GetSet.getEmail());
                        editor.putString(Constants.TAG_PASSWORD,GetSet.getPassword());
                        editor.putString(Constants.TAG_FIRSTNAME,GetSet.getFirstName());
                        editor.putString(Constants.TAG_LASTNAME,GetSet.getLastName());
                        editor.putString("dateOfBirth",GetSet.getDob());
                        editor.putString("referUrl",GetSet.getReferUrl());
                        editor.putString("userImage", GetSet.getUserImage());
                        editor.commit();
                        // Opens the guest home screen and closes this one. The device registration
                        // is queued right after on the application-wide request queue.
                        startActivity(new Intent(LoginActivityTest.this, GuestMainActivity.class));
                        finish();
                        addDeviceId();
                    } else if (status.equalsIgnoreCase("false")) {
                        progressDialog.dismiss();
                        // On "false" only the password is cleared so the user can retry with the
                        // same email.
                        loginPassword.setText("");
                        MeetDocApplication.showDialog(LoginActivityTest.this, getString(R.string.alert), DefensiveClass.optString(obj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        progressDialog.dismiss();
                        // On "error" both login fields are cleared.
                        loginClearFields();
                        MeetDocApplication.showDialog(LoginActivityTest.this, getString(R.string.alert), DefensiveClass.optString(obj, "message"));
                    }
                } catch (JSONException jE) {
                    progressDialog.dismiss();
                    jE.printStackTrace();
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
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // A transport failure only checks connectivity, so a toast appears when the device
                // is offline and nothing is shown otherwise.
                checkNetwork();
            }
        }) {
            // Volley sends these pairs as the POST form body; only the email is logged.
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(Constants.TAG_EMAIL, emailAddress);
                parms.put(Constants.TAG_PASSWORD, passWord);
                Log.d(TAG, "getParams: " + emailAddress);
                return parms;
            }
        };
        // 20-second timeout and zero retries, so each attempt is sent once.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }

    public void loginToFacebook() {

    }

    /**
     * Sends the push token from GetSet, the user id and the Android ID to the device endpoint. The
     * response is parsed but only logged, and an error is only logged.
     */
    private void addDeviceId() {

        final String tokenId = GetSet.getToken();
        final String android_id =
                Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        // Runs after login; the token and device id are read once, before the request is built,
        // and captured for getParams.
        StringRequest str = new StringRequest(Request.Method.POST, Constants.API_ADD_DEVICE_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("res", "res=" + response);
                try {
                    JSONObject jobj = new JSONObject(response);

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
                VolleyLog.d(TAG, "Error: " + error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put(Constants.TAG_DEVICE_TOKEN, tokenId);
                params.put(Constants.TAG_DEVICE_TYPE, "1");
                params.put(Constants.TAG_DEVICE_ID, android_id);
                params.put(Constants.TAG_DEVICE_MODE, "1");

                Log.v(TAG, "addDeviceIdParams=" + params);

                return params;
            }

        };
        str.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(str);

    }

    /**
     * Shows the network-error toast only when there is no active network, or the active one is
     * neither connected nor connecting.
     */
    private void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            //if connected
            Log.v("we are connected", "we are connected");
        } else {
            MeetDocApplication.normalToast(this, getString(R.string.neterror));
        }
    }

    // Signup
    private void signupOn(final String emailAddress, final String passWord, final String firstname, final String lastname, final String birthdate) {
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_SIGNUP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Logger.v(TAG, "response==" + obj);
                    String status = DefensiveClass.optString(obj, "status");
                    // On success the form is cleared and the same email and password go to
                    // loginTo, which finishes the flow and opens the home screen.
                    if (status.equalsIgnoreCase("true")) {
                        signupClearFields();
                        MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(obj, "message"));
                        loginTo(emailAddress, passWord);
                    } else if (status.equalsIgnoreCase("false")) {
                        // On "false" the email and password fields are cleared, and the names and
                        // birthday stay filled.
                        accountEmail.setText("");
                        accountPassword.setText("");
                        progressDialog.dismiss();
                        MeetDocApplication.showDialog(LoginActivityTest.this, getString(R.string.alert), DefensiveClass.optString(obj, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.v("Volley Error", "onErrorResponse");
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            // The birth date arrives as month-day-year joined by dashes, the form that
            // myDateListener stores in birthday.
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(Constants.TAG_EMAIL, emailAddress);
                parms.put("first_name", firstname);
                parms.put("last_name", lastname);
                parms.put(Constants.TAG_PASSWORD, passWord);
                parms.put("date_of_birth", birthdate);
                Logger.v(TAG, "parameters==" + emailAddress + ", " + firstname + ", " + lastname + ", " + birthdate);
                return parms;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }

    // for reseting the password for login
    private void resetPassword(final String emailAddress) {
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_FORGOT_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    JSONObject obj = new JSONObject(response);
                    Logger.v("Response", "response==" + obj);
                    String status = DefensiveClass.optString(obj, "status");
                    String message = DefensiveClass.optString(obj, "message");
                    // On success the forgot-password panel slides out and the main panel slides
                    // in; nowShowing keeps its current value.
                    if (status.equalsIgnoreCase("true")) {
                        Log.v("Registered successfully", "Successss");
                        forgotPasswordLay.startAnimation(leftToCentre);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                forgotPasswordLay.setVisibility(View.GONE);
                                mainLayout.startAnimation(rightToCentre);
                                mainLayout.setVisibility(View.VISIBLE);
                            }
                        }, 0);
                        MeetDocApplication.normalToast(LoginActivityTest.this, message);
                    } else if (status.equalsIgnoreCase("false")) {
                        // On "false" the panel stays in place and the server message appears in an
                        // alert.
                        MeetDocApplication.showDialog(LoginActivityTest.this, getString(R.string.alert), message);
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
            public void onErrorResponse(VolleyError volleyError) {
                Log.v("Volley Error", "onErrorResponse");
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(Constants.TAG_EMAIL, emailAddress);
                Logger.v("parameters", "parameters==" + parms);
                return parms;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }

    // login with social account
    private void loginWithSocial(final String loginType, final HashMap<String, String> dataMap) {
        progressDialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_SOCIAL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String status = DefensiveClass.optString(obj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject resObject = obj.getJSONObject("result");
                        GetSet.setLogged(true);
                        GetSet.setUserId(DefensiveClass.optString(resObject, Constants.TAG_USERID));
                        GetSet.setEmail(DefensiveClass.optString(resObject, Constants.TAG_EMAIL));
                        GetSet.setPassword(DefensiveClass.optString(resObject, Constants.TAG_PASSWORD));
                        GetSet.setFirstName(DefensiveClass.optString(resObject, Constants.TAG_FIRSTNAME));
                        GetSet.setLastName(DefensiveClass.optString(resObject, Constants.TAG_LASTNAME));
                        GetSet.setDob(DefensiveClass.optString(resObject, Constants.TAG_DATEOFBIRTH));
                        GetSet.setReferUrl(DefensiveClass.optString(resObject, Constants.TAG_REFERAL_URL));
                        GetSet.setUserImage(DefensiveClass.optString(resObject, "user_image"));

                        editor.putBoolean("isLogged",true);
                        editor.putString("user_id", GetSet.getUserId());
                        editor.putString(Constants.TAG_EMAIL,GetSet.getEmail());
                        editor.putString(Constants.TAG_PASSWORD,GetSet.getPassword());
                        editor.putString(Constants.TAG_FIRSTNAME,GetSet.getFirstName());
                        editor.putString(Constants.TAG_LASTNAME,GetSet.getLastName());
                        editor.putString("dateOfBirth",GetSet.getDob());
                        editor.putString("referUrl",GetSet.getReferUrl());
                        editor.putString("userImage", GetSet.getUserImage());
                        editor.commit();

                        progressDialog.dismiss();
                        // The toast text is read from the result object, unlike the alert
                        // messages, which come from the top-level object.
                        MeetDocApplication.normalToast(LoginActivityTest.this, DefensiveClass.optString(resObject, "message"));
                        startActivity(new Intent(LoginActivityTest.this, GuestMainActivity.class));
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        progressDialog.dismiss();
                        MeetDocApplication.showDialog(LoginActivityTest.this, getString(R.string.alert), DefensiveClass.optString(obj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        progressDialog.dismiss();
                        MeetDocApplication.showDialog(LoginActivityTest.this, getString(R.string.alert), DefensiveClass.optString(obj, "message"));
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
            public void onErrorResponse(VolleyError volleyError) {
                // A transport error only closes the dialog; no network check or message follows.
                progressDialog.dismiss();
            }
        }) {
            // The keys read here must match the ones handleSignInResult fills; image_url is sent
            // only when the map has an image.
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put(Constants.TAG_EMAIL, dataMap.get(Constants.TAG_EMAIL));
                parms.put("first_name", dataMap.get(Constants.TAG_FIRSTNAME));
                parms.put("last_name", dataMap.get(Constants.TAG_LASTNAME));
                if (dataMap.get("image") != null) {
                    parms.put("image_url", dataMap.get("image"));
                }
                parms.put("type", loginType);
                parms.put("id", dataMap.get("id"));
                Logger.v("parameters", "parameters==" + parms);
                return parms;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }

    /**
     * Returns true when the given dd-MM-yyyy date is today or earlier, and false when it is later
     * than today.
     */
    private boolean compareDates(String dateOne) {
        Calendar calendar = Calendar.getInstance();
        // Builds today as day-month-year with no zero padding and a one-based month; the lenient
        // parser still reads the single-digit parts.
        String currentDate = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
        Date Current = parseDate(currentDate);
        Log.e("Curentdate=", Current.toString());

        Date dateCompareOne = parseDate(dateOne);
        Log.e("dateCompareOne=", dateCompareOne.toString());

        // Only a strictly later date returns false, so today's date passes.
        if (dateCompareOne.after(Current)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses a dd-MM-yyyy date, falling back to the epoch when it can't be parsed.
     */
    private Date parseDate(String date) {
        try {
            return inputParser.parse(date);
        } catch (java.text.ParseException e) {
            // With this fallback a string that cannot be parsed counts as before today, so
            // compareDates accepts it.
            return new Date(0);
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // sign out of Google, then start a fresh sign-in
    public void GPlusSignOut() {

        googleSignInClient.signOut()
                .addOnCompleteListener(LoginActivityTest.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });

        loginToGoogle();
    }

    // start Google sign-in

    private void loginToGoogle() {

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }



    /*Alert whose OK button hides the given layout*/

    public void showDialog(Context context, String title, String message, final LinearLayout clickedBtn) {
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clickedBtn.setVisibility(View.GONE);
                nowShowing = "logintest";
            }
        });

        alert.show();
    }

    /**
     * Fetches the admin content with an empty form and merges the parsed map into admindata; a
     * failure is only logged, so the map stays as it was.
     */
    private void getadmindata() {
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_ADMIN_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiParsing ap = new ApiParsing(LoginActivityTest.this);
                HashMap<String, String> tmp = ap.getadmindata(response);
                admindata.putAll(tmp);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.e("Admin Error", "Error: " + volleyError.getMessage());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<String, String>();
                return parms;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }

    /**
     * Clearing these fields also fires TextChange, which hides the login Next arrow.
     */
    private void loginClearFields() {
        loginEmail.setText("");
        loginPassword.setText("");
    }

    /**
     * Clearing the sign-up fields fires their watchers, which hide the matching Next arrows.
     */
    private void signupClearFields() {
        accountEmail.setText("");
        accountPassword.setText("");
        accountFirstName.setText("");
        accountLastName.setText("");
        accountBirthDate.setText("");
    }

    /**
     * Turns a finished Google sign-in into the map that loginWithSocial expects and sends it with
     * the type "google".
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            if (completedTask.isSuccessful()) {
                // This runs only after isSuccessful, so getResult returns the account here instead
                // of throwing.
                GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
                Log.v("acct==", "acctinfo==" + acct.getId());
                final HashMap<String, String> googleData = new HashMap<>();
                String personPhotoUrl = "";

                // The image key is set only when the account has a photo, so loginWithSocial omits
                // image_url otherwise.
                if (acct.getPhotoUrl() != null) {
                    personPhotoUrl = acct.getPhotoUrl().toString();
                    googleData.put("image", personPhotoUrl);
                }

                Log.d(TAG, "handleSignInResult: " + acct.getId() + "\n" + acct.getDisplayName() + "\n" + acct.getEmail() + "\n" + personPhotoUrl);
                googleData.put("id", acct.getId());
                String name = acct.getDisplayName();
                // The whole display name goes into the first-name key and the last name is sent
                // blank.
                googleData.put(Constants.TAG_FIRSTNAME, name);
                googleData.put(Constants.TAG_LASTNAME, "");
                googleData.put(Constants.TAG_EMAIL, acct.getEmail());
                googleData.put("userName", name);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("googleMap", "googleMap==" + String.valueOf(googleData));
                        loginWithSocial("google", googleData);
                    }
                });
            } else {
                // On a failed task the screen checks connectivity and closes the progress dialog.
                checkNetwork();
                progressDialog.dismiss();
            }
        } catch (com.google.android.gms.common.api.ApiException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.v("requestCode", "requestCode=" + requestCode);
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.v("PERMISSION_GRANTED", "PERMISSION_GRANTED");
        } else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         /*Login on google*/
        if (requestCode == RC_SIGN_IN) {
            Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        switch (nowShowing) {

            case "logintest":
                login.setEnabled(true);
                loginBack.setEnabled(false);
                forgotPassword.setEnabled(false);
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                loginLayout.startAnimation(centreToRight);
                // A zero delay still posts the runnable to the message queue, so it runs after
                // this method returns and after the outgoing animation has started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginLayout.setVisibility(View.GONE);
                        mainLayout.startAnimation(leftToCentre);
                        mainLayout.setVisibility(View.VISIBLE);
                        nowShowing = "main";
                    }
                }, 0);
                break;
            // nowShowing is set before the slide starts here, while the "logintest" and "main"
            // targets set it inside the posted runnable.
            case "forgot password":
                loginBack.setEnabled(true);
                forgotPassword.setEnabled(true);
                forgotPasswordBack.setEnabled(false);
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                nowShowing = "logintest";
                forgotPasswordLay.startAnimation(centreToRight);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forgotPasswordLay.setVisibility(View.GONE);
                        loginLayout.startAnimation(leftToCentre);
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                }, 0);
                break;
            case "name":
                // Leaving sign-up from its first step clears every sign-up field, so a later
                // sign-up starts empty.
                signupClearFields();
                moreOptions.setEnabled(true);
                mainSignup.setEnabled(true);
                moreSignup.setEnabled(true);
                accountNameBack.setEnabled(false);
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                accountNameLay.startAnimation(centreToRight);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountNameLay.setVisibility(View.GONE);
                        mainLayout.startAnimation(leftToCentre);
                        mainLayout.setVisibility(View.VISIBLE);
                        nowShowing = "main";
                    }
                }, 0);
                break;
            // Each later sign-up step goes back one step: email to name, password to email,
            // birthday to password; the values already typed are kept.
            case "email":
                accountEmailBack.setEnabled(false);
                accountNameBack.setEnabled(true);
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                nowShowing = "name";
                accountEmailLay.startAnimation(centreToRight);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountEmailLay.setVisibility(View.GONE);
                        accountNameLay.startAnimation(leftToCentre);
                        accountNameLay.setVisibility(View.VISIBLE);
                    }
                }, 0);
                break;
            case "password":
                accountPasswordBack.setEnabled(false);
                accountEmailBack.setEnabled(true);
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                nowShowing = "email";
                accountPasswordLay.startAnimation(centreToRight);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountPasswordLay.setVisibility(View.GONE);
                        accountEmailLay.startAnimation(leftToCentre);
                        accountEmailLay.setVisibility(View.VISIBLE);
                    }
                }, 0);
                break;
            case "bday":
                accountBdayBack.setEnabled(false);
                accountPasswordBack.setEnabled(true);
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                nowShowing = "password";
                accountBdayLay.startAnimation(centreToRight);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountBdayLay.setVisibility(View.GONE);
                        accountPasswordLay.startAnimation(leftToCentre);
                        accountPasswordLay.setVisibility(View.VISIBLE);
                    }
                }, 0);
                break;
            case "main":
                finish();
                break;
            // Closes the more-options panel and returns to main, enabling the more-options link
            // again.
            case "more option":
                moreClose.setEnabled(false);
                moreOptions.setEnabled(true);
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                moreOptionLay.startAnimation(centreToRight);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nowShowing = "main";
                        moreOptionLay.setVisibility(View.GONE);
                        mainLayout.startAnimation(leftToCentre);
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                }, 0);
                break;

            case "signup":
                MeetDocApplication.hideSoftKeyboard(LoginActivityTest.this);
                accountNameLay.startAnimation(centreToRight);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountNameLay.setVisibility(View.GONE);
                        mainLayout.startAnimation(leftToCentre);
                        mainLayout.setVisibility(View.VISIBLE);
                        nowShowing = "main";
                    }
                }, 0);
                break;

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both Facebook entries call loginToFacebook; the one on the more-options panel also
        // passes mainFacebookLay to preventMultipleClick.
        if (id == R.id.moreFacebookLay) {
            MeetDocApplication.preventMultipleClick(moreFacebookLay);
            MeetDocApplication.preventMultipleClick(mainFacebookLay);
            loginToFacebook();

        } else if (id == R.id.mainFacebookLay) {
            MeetDocApplication.preventMultipleClick(mainFacebookLay);
            loginToFacebook();

        } else if (id == R.id.moreGoogleLay) {
            // Google sign-in always goes through GPlusSignOut, which signs out and then opens the
            // sign-in screen.
            MeetDocApplication.preventMultipleClick(moreGoogleLay);
            GPlusSignOut();

        } else if (id == R.id.login) {
            // Opens the email login panel, with its back and forgot links enabled and the main
            // login link disabled.
            MeetDocApplication.preventMultipleClick(login);
            login.setEnabled(false);
            loginBack.setEnabled(true);
            forgotPassword.setEnabled(true);
            nowShowing = "logintest";
            mainLayout.startAnimation(centreToleft);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginLayout.startAnimation(rightToCentre);
                    loginLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            }, 0);
            // The login fields are cleared on each entry, which also hides the Next arrow until
            // both fields have text again.
            loginClearFields();

        } else if (id == R.id.moreOptions) {
            MeetDocApplication.preventMultipleClick(moreOptions);
            moreOptions.setEnabled(false);
            moreClose.setEnabled(true);
            nowShowing = "more option";
            mainLayout.startAnimation(centreToleft);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreOptionLay.startAnimation(rightToCentre);
                    moreOptionLay.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            }, 0);

        } else if (id == R.id.moreSignup) {
            MeetDocApplication.preventMultipleClick(moreSignup);
            accountNameBack.setEnabled(true);
            moreSignup.setEnabled(false);
            nowShowing = "name";
            moreOptionLay.startAnimation(centreToleft);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    accountNameLay.startAnimation(rightToCentre);
                    accountNameLay.setVisibility(View.VISIBLE);
                    moreOptionLay.setVisibility(View.GONE);
                }
            }, 0);

        } else if (id == R.id.mainSignup) {
            MeetDocApplication.preventMultipleClick(mainSignup);
            mainSignup.setEnabled(false);
            accountNameBack.setEnabled(true);
            nowShowing = "name";
            mainLayout.startAnimation(centreToleft);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    accountNameLay.startAnimation(rightToCentre);
                    accountNameLay.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            }, 0);

        } else if (id == R.id.forgotPassword) {
            MeetDocApplication.preventMultipleClick(forgotPassword);
            loginBack.setEnabled(false);
            forgotPassword.setEnabled(false);
            forgotPasswordBack.setEnabled(true);
            nowShowing = "forgot password";
            loginLayout.startAnimation(centreToleft);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    forgotPasswordLay.startAnimation(rightToCentre);
                    forgotPasswordLay.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                }
            }, 0);

        } else if (id == R.id.mainClose) {
            MeetDocApplication.preventMultipleClick(mainClose);
            finish();

        } else if (id == R.id.moreClose) {
            MeetDocApplication.preventMultipleClick(moreClose);
            // Back and close buttons set nowShowing to their own panel and reuse onBackPressed, so
            // the hardware back key and the on-screen arrows take the same path.
            nowShowing = "more option";
            onBackPressed();

        } else if (id == R.id.loginBack) {
            MeetDocApplication.preventMultipleClick(loginBack);
            nowShowing = "logintest";
            onBackPressed();

        } else if (id == R.id.forgotPasswordBack) {
            MeetDocApplication.preventMultipleClick(forgotPasswordBack);
            nowShowing = "forgot password";
            onBackPressed();

        } else if (id == R.id.accountNameBack) {
            MeetDocApplication.preventMultipleClick(accountNameBack);
            nowShowing = "name";
            onBackPressed();

        } else if (id == R.id.accountEmailBack) {
            MeetDocApplication.preventMultipleClick(accountEmailBack);
            nowShowing = "email";
            onBackPressed();

        } else if (id == R.id.accountPasswordBack) {
            MeetDocApplication.preventMultipleClick(accountPasswordBack);
            nowShowing = "password";
            onBackPressed();

        } else if (id == R.id.accountBdayBack) {
            MeetDocApplication.preventMultipleClick(accountBdayBack);
            nowShowing = "bday";
            onBackPressed();

        } else if (id == R.id.loginNext) {
            MeetDocApplication.preventMultipleClick(loginNext);
            // Email and password are trimmed. Only the email format is checked here, since the
            // Next arrow is visible only when both fields have text.
            email = loginEmail.getText().toString().trim();
            password = loginPassword.getText().toString().trim();

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                MeetDocApplication.normalToast(this, getString(R.string.verifyEmail));
            } else {
                MeetDocApplication.hideSoftKeyboard(this);
                loginTo(email, password);
            }

        } else if (id == R.id.forgotPasswordNext) {
            MeetDocApplication.preventMultipleClick(forgotPasswordNext);
            // A valid email shows the dialog, which resetPassword dismisses when its response
            // comes back.
            email = forgotPasswordEmail.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                MeetDocApplication.normalToast(this, getString(R.string.verifyEmail));
            } else {
                login.setEnabled(true);
                MeetDocApplication.hideSoftKeyboard(this);
                progressDialog.show();
                resetPassword(email);
            }

        } else if (id == R.id.accountNameNext) {
            MeetDocApplication.preventMultipleClick(accountNameNext);
            accountEmailBack.setEnabled(true);
            // The first name is trimmed and the last name is taken as typed, and each needs at
            // least three characters: "Al" fails, "Ali" passes.
            firstName = accountFirstName.getText().toString().trim();
            lastName = accountLastName.getText().toString();

            if (firstName.length() < 3) {
                MeetDocApplication.normalToast(this, getString(R.string.verify_firstname));
            } else if (lastName.length() < 3) {
                MeetDocApplication.normalToast(this, getString(R.string.verify_lastname));
            } else {
                MeetDocApplication.hideSoftKeyboard(this);
                nowShowing = "email";
                accountNameLay.startAnimation(centreToleft);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountNameLay.setVisibility(View.GONE);
                        accountEmailLay.startAnimation(rightToCentre);
                        accountEmailLay.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }

        } else if (id == R.id.accountEmailNext) {
            MeetDocApplication.preventMultipleClick(accountEmailNext);
            accountPasswordBack.setEnabled(true);
            // The email step checks only the address pattern; whether it is free is decided by the
            // server at sign-up.
            email = accountEmail.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                MeetDocApplication.normalToast(this, getString(R.string.verifyEmail));
            } else {
                MeetDocApplication.hideSoftKeyboard(this);
                nowShowing = "password";
                accountEmailLay.startAnimation(centreToleft);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountEmailLay.setVisibility(View.GONE);
                        accountPasswordLay.startAnimation(rightToCentre);
                        accountPasswordLay.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }

        } else if (id == R.id.accountPasswordNext) {
            MeetDocApplication.preventMultipleClick(accountPasswordNext);
            accountBdayBack.setEnabled(true);
            password = accountPassword.getText().toString().trim();

            // Accepts 6 to 12 characters after trimming: 5 is refused and both 6 and 12 pass.
            if (password.length() < 6 || password.length() > 12) {
                MeetDocApplication.normalToast(this, getString(R.string.verifyPassword));
            } else {
                MeetDocApplication.hideSoftKeyboard(this);
                nowShowing = "bday";
                accountPasswordLay.startAnimation(centreToleft);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accountPasswordLay.setVisibility(View.GONE);
                        accountBdayLay.startAnimation(rightToCentre);
                        accountBdayLay.setVisibility(View.VISIBLE);
                    }
                }, 0);
            }

        } else if (id == R.id.accountBirthDate) {
            MeetDocApplication.preventMultipleClick(accountBirthDate);
            // c marks the latest allowed birth date and is moved back again below to set the
            // earliest.
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -18); //date picker dialog must show only above 18 years old people
            if (accountBirthDate.getText().toString().length() != 0) {// open the picker on the already chosen date
                String date = accountBirthDate.getText().toString();

                try {
                    // The field reads as myDateListener writes it (month/day/year); c stays the latest date.
                    Calendar chosen = Calendar.getInstance();
                    chosen.setTime(new SimpleDateFormat("M/d/yyyy").parse(date));
                    mYear = chosen.get(Calendar.YEAR);
                    mMonth = chosen.get(Calendar.MONTH);
                    mDay = chosen.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
            }

            // The listener is myDateListener, which validates the pick and fills the field and the
            // birthday string.
            DatePickerDialog mDatePickerDialog = new DatePickerDialog(LoginActivityTest.this, myDateListener, mYear, mMonth, mDay);
            DatePicker datePicker = mDatePickerDialog.getDatePicker();

            // The newest selectable day is today minus 18 years, and after the next line the
            // oldest is 118 years before today.
            datePicker.setMaxDate(c.getTimeInMillis());
            c.add(Calendar.YEAR, -100);
            datePicker.setMinDate(c.getTimeInMillis()); //earliest selectable date is 100 years before the latest

            mDatePickerDialog.setTitle(getString(R.string.selectDate));
            mDatePickerDialog.show();
            // Attaches the birthday Next handler again and sets its background to white each time
            // the picker opens.
            accountBdayNext.setOnClickListener(this);
            accountBdayNext.setBackgroundColor(getResources().getColor(R.color.white));

        } else if (id == R.id.accountBdayNext) {
            MeetDocApplication.preventMultipleClick(accountBdayNext);
            MeetDocApplication.hideSoftKeyboard(this);
            progressDialog.show();
            // Sends the values collected across the four steps; birthday was stored by
            // myDateListener as month-day-year with dashes.
            signupOn(email, password, firstName, lastName, birthday);

        } else if (id == R.id.loginShowPassword) {
            MeetDocApplication.preventMultipleClick(loginShowPassword);
            // Switching the input type shows or masks the text, and the label switches between the
            // hide and show strings.
            if (!loginShow) {
                loginShow = true;
                loginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                loginShowPassword.setText(getString(R.string.hide));
            } else {
                loginShowPassword.setText(getString(R.string.show));
                loginShow = false;
                loginPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

        } else if (id == R.id.accountShowPassword) {
            MeetDocApplication.preventMultipleClick(accountShowPassword);
            if (!accountShow) {
                accountShow = true;
                accountPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                accountShowPassword.setText(getString(R.string.hide));
            } else {
                accountShowPassword.setText(getString(R.string.show));
                accountShow = false;
                accountPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    //date picker dialog
    DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (view.isShown()) { //selected date can't be more than the current date
                Calendar c = Calendar.getInstance();
                // Calendar.set takes the zero-based month the picker reports, so the date is
                // formatted and compared without adjustment.
                c.set(year, month, day);
                boolean compare = compareDates(dateFormatter.format(c.getTime()));
                // On a date after today the field is emptied and the Next arrow is hidden, so
                // sign-up cannot continue until a valid date is picked.
                if (compare == false) { //show error
                    MeetDocApplication.showDialog(LoginActivityTest.this, getString(R.string.alert), getString(R.string.dateError));
                    accountBirthDate.setText("");
                    accountBdayNext.setVisibility(View.GONE);
                } else {
                    // The field shows a one-based month/day/year, the M/d/yyyy form that onClick
                    // parses when the picker is opened again: month index 0 and day 7 show as 1/7/
                    // followed by the year.
                    accountBirthDate.setText(month + 1 + "/" +
                            day + "/" + year);
                    accountBdayNext.setVisibility(View.VISIBLE);
                    // The value sent at sign-up uses the same order with dashes instead of
                    // slashes.
                    birthday = (month + 1) + "-" + day + "-" + year;
                }
            }
        }
    };

    /**
     * One watcher per field, keyed by the view's id. It shows each step's Next arrow and attaches
     * the click listener only while the step's fields hold text, and hides it and detaches the
     * listener otherwise.
     */
    private class TextChange implements TextWatcher {

        View v;

        public TextChange(View v) {
            this.v = v;
        }

        /**
         * Runs before the edit with count set to the number of characters about to be replaced,
         * and the fields still hold their old text.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            int id = v.getId();
            if (id == R.id.loginEmail || id == R.id.loginPassword) {
                // The login arrow needs both login fields non-empty, so typing in either field
                // re-checks the pair.
                if (count != 0 && !loginPassword.getText().toString().equals("") && !loginEmail.getText().toString().equals("")) {
                    loginNext.setOnClickListener(LoginActivityTest.this);
                    loginNext.setVisibility(View.VISIBLE);
                } else {
                    loginNext.setOnClickListener(null);
                    loginNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.forgotPasswordEmail) {
                if (count != 0) {
                    forgotPasswordNext.setOnClickListener(LoginActivityTest.this);
                    forgotPasswordNext.setVisibility(View.VISIBLE);
                } else {
                    forgotPasswordNext.setOnClickListener(null);
                    forgotPasswordNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.accountFirstName || id == R.id.accountLastName) {
                if (count != 0 && !accountFirstName.getText().toString().equals("") && !accountLastName.getText().toString().equals("")) {
                    accountNameNext.setOnClickListener(LoginActivityTest.this);
                    accountNameNext.setVisibility(View.VISIBLE);
                } else {
                    accountNameNext.setOnClickListener(null);
                    accountNameNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.accountEmail) {
                if (count != 0) {
                    accountEmailNext.setOnClickListener(LoginActivityTest.this);
                    accountEmailNext.setVisibility(View.VISIBLE);
                } else {
                    accountEmailNext.setOnClickListener(null);
                    accountEmailNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.accountPassword) {
                if (count != 0) {
                    accountPasswordNext.setOnClickListener(LoginActivityTest.this);
                    accountPasswordNext.setVisibility(View.VISIBLE);
                } else {
                    accountPasswordNext.setOnClickListener(null);
                    accountPasswordNext.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Runs after the edit and after beforeTextChanged, so its result wins. Deleting the only
         * character of the email makes count 1 before the edit, which shows the arrow, but
         * s.length() is 0 here, so the arrow ends hidden.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int id = v.getId();
            if (id == R.id.loginEmail || id == R.id.loginPassword) {
                // For the paired fields, s is the field that changed and the other field is read
                // directly, so both conditions use current text.
                if (s.length() != 0 && !loginPassword.getText().toString().equals("") && !loginEmail.getText().toString().equals("")) {
                    loginNext.setOnClickListener(LoginActivityTest.this);
                    loginNext.setVisibility(View.VISIBLE);
                } else {
                    loginNext.setOnClickListener(null);
                    loginNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.forgotPasswordEmail) {
                if (s.length() != 0) {
                    forgotPasswordNext.setOnClickListener(LoginActivityTest.this);
                    forgotPasswordNext.setVisibility(View.VISIBLE);
                } else {
                    forgotPasswordNext.setOnClickListener(null);
                    forgotPasswordNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.accountFirstName || id == R.id.accountLastName) {
                if (s.length() != 0 && !accountFirstName.getText().toString().equals("") && !accountLastName.getText().toString().equals("")) {
                    accountNameNext.setOnClickListener(LoginActivityTest.this);
                    accountNameNext.setVisibility(View.VISIBLE);
                } else {
                    accountNameNext.setOnClickListener(null);
                    accountNameNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.accountEmail) {
                if (s.length() != 0) {
                    accountEmailNext.setOnClickListener(LoginActivityTest.this);
                    accountEmailNext.setVisibility(View.VISIBLE);
                } else {
                    accountEmailNext.setOnClickListener(null);
                    accountEmailNext.setVisibility(View.GONE);
                }

            } else if (id == R.id.accountPassword) {
                if (s.length() != 0) {
                    accountPasswordNext.setOnClickListener(LoginActivityTest.this);
                    accountPasswordNext.setVisibility(View.VISIBLE);
                } else {
                    accountPasswordNext.setOnClickListener(null);
                    accountPasswordNext.setVisibility(View.GONE);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Touch handler for the terms text: it finds the character under the finger and fires a
     * clickable span there on release.
     */
    public class MyLinkMovementMethod implements View.OnTouchListener {

        @Override
        public boolean onTouch(View widget, MotionEvent buffer) {
            TextView tv = (TextView) widget;
            Object text = tv.getText();
            if (text instanceof Spanned) {
                Spanned buf = (Spanned) text;

                int action = buffer.getAction();

                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    // Converts the touch point from view coordinates to text-layout coordinates by
                    // removing the padding and adding the scroll offset.
                    int x = (int) buffer.getX();
                    int y = (int) buffer.getY();

                    x -= tv.getTotalPaddingLeft();
                    y -= tv.getTotalPaddingTop();

                    x += tv.getScrollX();
                    y += tv.getScrollY();

                    Layout layout = tv.getLayout();
                    // Maps the y value to a text line and the x value to a character offset on
                    // that line, which is the offset checked for spans.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link =
                            buf.getSpans(off, off, ClickableSpan.class);
                    // A press or release on a link is consumed so the view's own touch handling,
                    // including LinkMovementMethod, does not also react. Only the release calls
                    // onClick, so each tap opens the page once.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(tv);
                        }
                        return true;
                    }
                }
            }
            // Moves and touches outside a link go on to the TextView's normal handling.
            return false;
        }
    }
}
