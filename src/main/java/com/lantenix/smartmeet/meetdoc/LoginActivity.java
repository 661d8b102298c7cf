/*
 * Decides at launch whether the saved session in the "meetdocpref" preferences can skip the form,
 * and otherwise runs the e-mail and password login. A tap on the login button is checked on the
 * device, then posted by loginOn. A "true" answer goes to keepSession, which writes the returned
 * user into GetSet and the preferences and then registers the device for push through addDeviceId.
 * openMainScreen then reads the user type back from GetSet to choose the patient or doctor shell.
 * doctorMode, flipped only by setMode, changes the screen texts, the sign-up target, the reset
 * type and the fallback user type.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. A saved session (prefs "meetdocpref") is restored into GetSet and forwarded to the
 * patient or doctor shell; otherwise the e-mail/password login of R.layout.login is shown, for
 * patients or (after "Are you a doctor?") doctors, with links to sign-up and password reset.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public and static because the static addDeviceId logs with it, and it is the tag for every
     * log line of this screen.
     */
    public static final String TAG = "LoginActivity";
    LinearLayout loginField, signupField, bottomlay, signinLay, socialloginLay;
    RelativeLayout passwordLay, forgotpasslay;
    TextView welcome, signincontinue, loginText, doctorloginTxt, forgotTxt, signupInfo, signupLink;
    EditText loginEmail, loginPassword;
    ImageView backImg, showPassImg;
    /**
     * True while the password is shown as plain text; only the eye icon's click flips it.
     */
    boolean passShow = false;
    /**
     * false: patient login, true: doctor login. Decides which sign-up screen the link opens and
     * the "type" handed to ForgotPassword; the signed-in type itself comes from the response.
     */
    boolean doctorMode = false;
    /**
     * Built at the end of the form path of onCreate and shown only by loginOn; both Volley
     * listeners dismiss it.
     */
    Dialog progressDialog;
    /**
     * Held as a field so restoreSession can read the same preferences that onCreate just opened.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any layout is set, so a saved session can leave without the login form
        // ever being inflated.
        pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);

        // A saved session goes straight to its shell
        if (pref.getBoolean("isLogged", false) && !pref.getString("user_id", "").equals("")) {
            // Must run before openMainScreen, which decides the shell from GetSet's user type and
            // not from the preferences.
            restoreSession();
            // No task clearing here: this launcher simply finishes itself, leaving the shell as
            // the only screen.
            openMainScreen(false);
            return;
        }

        setContentView(R.layout.login);
        loginField = findViewById(R.id.loginField);
        signupField = findViewById(R.id.signupField);
        bottomlay = findViewById(R.id.bottomlay);
        signinLay = findViewById(R.id.signinLay);
        socialloginLay = findViewById(R.id.socialloginlay);
        passwordLay = findViewById(R.id.passwordlay);
        forgotpasslay = findViewById(R.id.forgotpasslay);
        welcome = findViewById(R.id.welcome);
        signincontinue = findViewById(R.id.signincontinue);
        loginText = findViewById(R.id.loginText);
        doctorloginTxt = findViewById(R.id.doctorlogin);
        forgotTxt = findViewById(R.id.forgotpass);
        signupInfo = findViewById(R.id.signupInfo);
        signupLink = findViewById(R.id.signupLink);
        loginEmail = findViewById(R.id.loginEmail);
        loginPassword = findViewById(R.id.loginPassword);
        backImg = findViewById(R.id.back);
        showPassImg = findViewById(R.id.loginshowPassword);
        MeetDocApplication.setupUI(LoginActivity.this, findViewById(R.id.parentlay));

        // Starts in the plain login state: the form, password row, reset link, footer and doctor
        // toggle are shown, and the sign-up and sign-in blocks are hidden.
        loginField.setVisibility(View.VISIBLE);
        passwordLay.setVisibility(View.VISIBLE);
        forgotpasslay.setVisibility(View.VISIBLE);
        bottomlay.setVisibility(View.VISIBLE);
        doctorloginTxt.setVisibility(View.VISIBLE);
        signupField.setVisibility(View.GONE);
        signinLay.setVisibility(View.GONE);
        // Google sign-in lives on the sign-up screen
        socialloginLay.setVisibility(View.GONE);
        // Back arrow hidden because this is the first screen; its click handler still calls
        // finish().
        backImg.setVisibility(View.GONE);
        // Sets the patient texts and makes sure doctorMode starts false.
        setMode(false);

        loginEmail.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        // Passwords are capped at 12 characters as they are typed, so longer input never reaches
        // the request.
        loginPassword.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter
                .LengthFilter(12)});

        loginText.setOnClickListener(this);
        doctorloginTxt.setOnClickListener(this);
        forgotTxt.setOnClickListener(this);
        signupLink.setOnClickListener(this);
        showPassImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        progressDialog = MeetDocConstant.showProgressBar(LoginActivity.this, getString(R.string.loading));
    }

    /**
     * Fills GetSet from the saved preferences, the same keys SignUpActivity writes.
     */
    private void restoreSession() {
        // A missing "user_type" falls back to "user", so such a session opens the patient shell.
        GetSet.setLogged(true);
        GetSet.setUserType(pref.getString("user_type", "user"));
        GetSet.setUserId(pref.getString("user_id", null));
        GetSet.setEmail(pref.getString(Constants.TAG_EMAIL, null));
        GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
        GetSet.setLastName(pref.getString(Constants.TAG_LASTNAME, null));
        GetSet.setReferUrl(pref.getString("referUrl", null));
        GetSet.setUserImage(pref.getString("userImage", null));
    }

    /**
     * Patient ("user") goes to UserMainActivity, anything else to DoctorMainActivity.
     */
    private void openMainScreen(boolean clearTask) {
        Intent intent;
        // equalsIgnoreCase accepts "User" or "USER"; a null type or any other value, "doctor"
        // included, opens DoctorMainActivity.
        if ("user".equalsIgnoreCase(GetSet.getUserType())) {
            intent = new Intent(LoginActivity.this, UserMainActivity.class);
        } else {
            intent = new Intent(LoginActivity.this, DoctorMainActivity.class);
        }
        // After a fresh login, the flags remove every activity in the current task, so Back from
        // the shell cannot return to this form or to other screens of the task.
        if (clearTask)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void setMode(boolean doctor) {
        // Stored first so that later clicks on reset, sign-up and the toggle see the new mode.
        doctorMode = doctor;
        if (doctor) {
            welcome.setText("Doctor log in");
            signincontinue.setText("Sign in to manage your patients");
            doctorloginTxt.setText("Are you a patient? Log in here");
            signupInfo.setText("New doctor? ");
            signupLink.setText("Register");
        } else {
            welcome.setText("Welcome to " + getString(R.string.app_name));
            signincontinue.setText("Sign in to continue");
            doctorloginTxt.setText("Are you a doctor? Log in here");
            signupInfo.setText("New to " + getString(R.string.app_name) + "? ");
            signupLink.setText("Sign up");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The login button checks in order: an empty field gives the fill-fields toast; otherwise
        // a badly formed e-mail gives the verify toast; only then is the request sent.
        if (id == R.id.loginText) {
            MeetDocApplication.preventMultipleClick(loginText);
            String email = loginEmail.getText().toString().trim();
            // Trimmed like the e-mail, so leading or trailing spaces in the password are not sent.
            String password = loginPassword.getText().toString().trim();
            if (email.isEmpty() || password.isEmpty()) {
                MeetDocApplication.normalToast(LoginActivity.this, getString(R.string.fillFields));
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                MeetDocApplication.normalToast(LoginActivity.this, getString(R.string.verifyEmail));
            } else {
                MeetDocApplication.hideSoftKeyboard(LoginActivity.this);
                loginOn(email, password);
            }
        } else if (id == R.id.doctorlogin) {
            // Toggles only the mode and its texts; the typed e-mail and password stay in place.
            setMode(!doctorMode);
        } else if (id == R.id.forgotpass) {
            MeetDocApplication.preventMultipleClick(forgotTxt);
            Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
            // "doctor" or "user" tells the reset screen which kind of account to look up.
            intent.putExtra("type", doctorMode ? "doctor" : "user");
            startActivity(intent);
        } else if (id == R.id.signupLink) {
            MeetDocApplication.preventMultipleClick(signupLink);
            if (doctorMode)
                startActivity(new Intent(LoginActivity.this, DoctorSignUpActivity.class));
            else
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
        } else if (id == R.id.loginshowPassword) {
            // Switching the input type also changes the eye icon; the shown state uses eye_hide
            // and the hidden state uses eye.
            if (!passShow) {
                passShow = true;
                loginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
            } else {
                passShow = false;
                loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye));
            }
            // Changing the input type resets the cursor, so it is moved back after the last
            // character.
            loginPassword.setSelection(loginPassword.getText().length());
        } else if (id == R.id.back) {
            finish();
        }
    }

    /**
     * Log in with e-mail and password. The response's result carries the user, including
     * user_type ("user" or "doctor"), which picks the shell.
     */
    private void loginOn(final String email, final String password) {
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.API_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    Logger.v(TAG, "response==" + obj);
                    String status = DefensiveClass.optString(obj, "status");
                    // The status string is compared case-insensitively. Any status other than
                    // "true", "false" or "error" only dismisses the dialog.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject resultObj = obj.getJSONObject("result");
                        String userType = DefensiveClass.optString(resultObj, Constants.TAG_USER_TYPE);
                        // Fallback when the result carries no user_type. For example, in doctor
                        // mode with no type in the answer, the user is kept as "doctor" and the
                        // doctor shell opens.
                        if (userType.equals(""))
                            userType = doctorMode ? "doctor" : "user";
                        keepSession(LoginActivity.this, resultObj, userType,
                                DefensiveClass.optString(resultObj, Constants.TAG_FIRSTNAME));
                        // True, so the new shell replaces every screen of the task.
                        openMainScreen(true);
                    } else if (status.equalsIgnoreCase("false")) {
                        // A "false" status keeps the e-mail and clears only the password; an
                        // "error" status below clears both fields.
                        loginPassword.setText("");
                        MeetDocApplication.showDialog(LoginActivity.this,
                                getString(R.string.alert), DefensiveClass.optString(obj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        loginEmail.setText("");
                        loginPassword.setText("");
                        MeetDocApplication.showDialog(LoginActivity.this,
                                getString(R.string.alert), DefensiveClass.optString(obj, "message"));
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the dialog is already dismissed and the
                    // form stays as it was.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("Volley Error", "onErrorResponse");
                progressDialog.dismiss();
                // Network failures get a toast only when no network is connected or connecting;
                // timeouts and server errors with a live network stay silent.
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form-encoded POST body, so the final e-mail
                // and password captured in loginOn are what get sent.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put(Constants.TAG_EMAIL, email);
                parameters.put(Constants.TAG_PASSWORD, password);
                // Only the keys are logged so the password stays out of the log
                Logger.v(TAG, "parameters==" + parameters.keySet());
                return parameters;
            }
        };
        // 20 s timeout and zero retries, so a slow login is not posted a second time.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }

    /**
     * Keeps the signed-in user (the answer's "result") in GetSet and in "meetdocpref", the keys
     * SignUpActivity writes, then registers the device for push. DoctorDetailSignup shares it.
     */
    static void keepSession(Context context, JSONObject resultObj, String userType, String firstName) {
        // Static so it needs no instance of this screen; the caller's first name is used as given
        // instead of being read from the result.
        GetSet.setLogged(true);
        GetSet.setUserType(userType);
        GetSet.setUserId(DefensiveClass.optString(resultObj, Constants.TAG_USERID));
        GetSet.setEmail(DefensiveClass.optString(resultObj, Constants.TAG_EMAIL));
        GetSet.setFirstName(firstName);
        GetSet.setLastName(DefensiveClass.optString(resultObj, Constants.TAG_LASTNAME));
        GetSet.setReferUrl(DefensiveClass.optString(resultObj, Constants.TAG_REFERAL_URL));
        GetSet.setUserImage(DefensiveClass.optString(resultObj, "user_image"));
        // Writes the same keys that restoreSession reads, so the next launch can rebuild GetSet
        // from them.
        SharedPreferences.Editor editor = context.getSharedPreferences("meetdocpref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isLogged", true);
        editor.putString("user_type", GetSet.getUserType());
        editor.putString("user_id", GetSet.getUserId());
        editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
        editor.putString(Constants.TAG_PASSWORD, GetSet.getPassword());
        editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
        editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
        editor.putString("referUrl", GetSet.getReferUrl());
        editor.putString("userImage", GetSet.getUserImage());
        // commit() writes synchronously, so the session is on disk before the caller opens the
        // shell.
        editor.commit();
        // Passes the application context because the push request may finish after the calling
        // screen has closed.
        addDeviceId(context.getApplicationContext());
    }

    /**
     * Sending Device Details To Api
     */
    private static void addDeviceId(Context context) {
        // Empty when no push token has been stored under "PushNotPref" yet; the request is still
        // sent with that empty token.
        final String refreshedToken = context.getSharedPreferences("PushNotPref", Context.MODE_PRIVATE)
                .getString("fcmToken", "");
        final String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The user id is read now, when the session has just been written, and not later when
        // Volley builds the body.
        final String userId = GetSet.getUserId();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.API_ADD_DEVICE_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The answer is only logged; neither success nor failure changes the login flow.
                Log.v(TAG, "adddeviceid=" + response);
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
                params.put(Constants.TAG_USERID, userId);
                params.put(Constants.TAG_DEVICE_TOKEN, refreshedToken);
                params.put(Constants.TAG_DEVICE_TYPE, "1");
                // Settings.Secure.getString may return null, which is sent as an empty string.
                params.put(Constants.TAG_DEVICE_ID, deviceId == null ? "" : deviceId);
                params.put(Constants.TAG_DEVICE_MODE, "1");
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(context).add(jsonObjReq);
    }

    /**
     * Check For Internet Connectivity
     */
    private void checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // A network that is still CONNECTING counts as online, so no toast is shown for it.
        if ((networkInfo == null) || (networkInfo.getState() != NetworkInfo.State.CONNECTED &&
                networkInfo.getState() != NetworkInfo.State.CONNECTING)) {
            MeetDocApplication.normalToast(LoginActivity.this, getString(R.string.neterror));
        }
    }
}
