/*
 * Runs the user registration screen: it reuses the login layout with the sign-up fields shown,
 * checks the typed name, email and password, and posts them with Volley to the sign-up endpoint. A
 * second path opens the Google sign-in chooser and posts the returned account details to the
 * social login endpoint. Both successful paths copy the server's result object into GetSet and the
 * meetdocpref preferences, send the stored push token and device ID to the add-device endpoint,
 * and open UserMainActivity. onCreate must run first, since it assigns the preferences, editor,
 * progress dialog and sign-in client that the request and sign-in paths use.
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the chooser launched in loginToGoogle to the check in
     * onActivityResult; results arriving with any other code are passed to the superclass and
     * otherwise ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    LinearLayout loginField, signupField, bottomlay, signinLay;
    TextView signincontinue, welcome, doctorloginTxt, signupText, signinTxt;
    ImageView showPassImg, confirmshowImg, facebook, google, backImg;
    EditText signupEmail, passwordEdit, confirmPassEdit, first_nameEdit, lastnameEdit, confirmpassword, signuppassword;
    /**
     * Each flag records whether its password field currently shows plain text; both start false
     * (hidden), and each click on the matching eye icon flips one of them.
     */
    boolean loginShow = false, showConfirm = false;
    Dialog progressDialog;
    GoogleSignInClient googleSignInClient;
    /**
     * Assigned on every onCreate from the application context; editor is opened from pref, so the
     * success handlers that write through it depend on onCreate having run.
     */
    public static SharedPreferences pref, fcmPref;
    public static SharedPreferences.Editor editor;
    public static final String TAG = "SignUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        loginField = (LinearLayout) findViewById(R.id.loginField);
        signupField = (LinearLayout) findViewById(R.id.signupField);
        signincontinue = (TextView) findViewById(R.id.signincontinue);
        welcome = (TextView) findViewById(R.id.welcome);
        backImg = (ImageView) findViewById(R.id.back);

        doctorloginTxt = (TextView) findViewById(R.id.doctorlogin);
        first_nameEdit = (EditText) findViewById(R.id.first_name);
        lastnameEdit = (EditText) findViewById(R.id.last_name);
        signupEmail = (EditText) findViewById(R.id.signupEmail);
        passwordEdit = (EditText) findViewById(R.id.signupPassword);
        confirmPassEdit = (EditText) findViewById(R.id.confirm_pass);
        showPassImg = (ImageView) findViewById(R.id.signupshowPassword);
        confirmshowImg = (ImageView) findViewById(R.id.confirmshowPassword);
        bottomlay = (LinearLayout) findViewById(R.id.bottomlay);
        signinLay = (LinearLayout) findViewById(R.id.signinLay);

        signupText = (TextView) findViewById(R.id.signupText);
        signinTxt = (TextView) findViewById(R.id.signin);
        facebook = (ImageView) findViewById(R.id.facebook);
        google = (ImageView) findViewById(R.id.google);
        // meetdocpref receives the login state written after a successful sign-up or social login,
        // while PushNotPref is only read, for the token in addDeviceId.
        pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
        fcmPref = getApplicationContext().getSharedPreferences("PushNotPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        MeetDocApplication.setupUI(SignUpActivity.this, findViewById(R.id.parentlay));

        // The login layout is shared with the sign-in screen, so these calls show the sign-up
        // fields, the sign-in link and the back arrow, and hide the login-only parts before any
        // listener is attached.
        signupField.setVisibility(View.VISIBLE);
        signinLay.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        loginField.setVisibility(View.GONE);
        bottomlay.setVisibility(View.GONE);
        doctorloginTxt.setVisibility(View.GONE);
        signincontinue.setText(getResources().getString(R.string.signupjoin));
        welcome.setText(getResources().getString(R.string.welcome_user));
        signupText.setOnClickListener(this);
        showPassImg.setOnClickListener(this);
        confirmshowImg.setOnClickListener(this);
        signinTxt.setOnClickListener(this);
        facebook.setOnClickListener(this);
        google.setOnClickListener(this);
        backImg.setOnClickListener(this);
        // One dialog is built here and reused: signupOn and loginWithSocial show it, and their
        // listeners and handleSignInResult dismiss it.
        progressDialog = MeetDocConstant.showProgressBar(SignUpActivity.this, getString(R.string.loading));

        // Names are capped at 30 characters and both password fields at 12, with the emoji filter
        // on every field; together with the 6-character minimum in onClick, an accepted password
        // is 6 to 12 characters long.
        first_nameEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter
                .LengthFilter(30)});
        lastnameEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter
                .LengthFilter(30)});
        signupEmail.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        passwordEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter
                .LengthFilter(12)});
        confirmPassEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter
                .LengthFilter(12)});
        loginToFacebook();

        // Asks for profile, email and an ID token; the client built from these options is the one
        // GPlusSignOut and loginToGoogle use.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();


        googleSignInClient = GoogleSignIn.getClient(SignUpActivity.this, gso);
    }

    /**
     * Click Event Listener For All Views
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (v.getId()) {

            case R.id.facebook:
                MeetDocApplication.preventMultipleClick(facebook);
                loginToFacebook();
                break;
            case R.id.google:
                // GPlusSignOut signs out any cached account and then opens the chooser, so each
                // tap starts a fresh Google sign-in.
                MeetDocApplication.preventMultipleClick(google);
                GPlusSignOut();
                break;
            case R.id.signupshowPassword:
                if (!loginShow) {
                    loginShow = true;
                    // The visible variation is set without TYPE_CLASS_TEXT, while the hiding
                    // branch restores TYPE_CLASS_TEXT combined with the password variation.
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the existing text.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    loginShow = false;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
            case R.id.signin:
                finish();
                break;
            case R.id.signupText:
                MeetDocApplication.preventMultipleClick(signupText);

                // Every value is trimmed before checking, so a name of only spaces counts as
                // empty, and surrounding spaces count neither toward the length limits nor toward
                // the confirmation match; strCard holds the email text.
                String strFirstName = first_nameEdit.getText().toString().trim();
                String strLastName = lastnameEdit.getText().toString().trim();
                String strCard = signupEmail.getText().toString().trim();
                String strPass = passwordEdit.getText().toString().trim();
                String confirm_pass = confirmPassEdit.getText().toString().trim();

                // Checks run in this order and the first failure shows its message and stops; for
                // example first name "Ann" with an empty last name shows fillFields, because the
                // empty last name is tested before the first name's 4-character minimum.
                if (strFirstName.isEmpty())
                    Toast.makeText(getApplicationContext(), getString(R.string.fillFields), Toast.LENGTH_SHORT).show();
                else if (strLastName.isEmpty())
                    Toast.makeText(getApplicationContext(), getString(R.string.fillFields), Toast.LENGTH_SHORT).show();
                else if (strFirstName.length() < 4)
                    Toast.makeText(getApplicationContext(), getString(R.string.firstnam_valid), Toast.LENGTH_SHORT).show();
                else if (strLastName.length() < 4)
                    Toast.makeText(getApplicationContext(), getString(R.string.lastnam_valid), Toast.LENGTH_SHORT).show();
                else if (!Patterns.EMAIL_ADDRESS.matcher(strCard).matches()) {
                    MeetDocApplication.normalToast(SignUpActivity.this, getString(R.string.verifyEmail));
                } else if (strPass.isEmpty()) {
                    MeetDocApplication.normalToast(SignUpActivity.this, getString(R.string.fillFields));
                } else if (strPass.length() < 6) {
                    // After trimming, fewer than 6 characters fails; "abc12" (5) shows
                    // verifyPassword, while "abc123" passes on to the confirmation check.
                    MeetDocApplication.normalToast(SignUpActivity.this, getString(R.string.verifyPassword));
                } else if (!strPass.equals(confirm_pass)) {
                    // The comparison is exact and case-sensitive on the trimmed strings, so
                    // "Abc123" and "abc123" are rejected as a mismatch.
                    MeetDocApplication.normalToast(SignUpActivity.this, getString(R.string.passwordmismatch));
                } else {
                    // Only reached when every check above has passed.
                    MeetDocApplication.hideSoftKeyboard(SignUpActivity.this);
                    signupOn(strCard, strPass, strFirstName, strLastName);
                }
                break;
            case R.id.confirmshowPassword:
                if (!showConfirm) {
                    showConfirm = true;
                    confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmshowImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                    confirmPassEdit.setSelection(confirmPassEdit.getText().length());
                } else {
                    showConfirm = false;
                    confirmPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmshowImg.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    confirmPassEdit.setSelection(confirmPassEdit.getText().length());
                }

                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(backImg);
                finish();
                break;
        }
    }

    /**
     * Sign Up To Account
     *
     * @param emailAddress
     * @param passWord
     * @param firstname
     * @param lastname
     */
    private void signupOn(final String emailAddress, final String passWord, final String firstname, final String lastname) {
        // Shown before queueing; the response listener and the error listener each dismiss it on
        // every path.
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.API_USERSIGNUP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Logger.v(TAG, "response==" + obj);
                    String status = DefensiveClass.optString(obj, "status");
                    // Dismissed before branching, so a status other than "true" or "false" also
                    // closes the dialog, with no message shown.
                    progressDialog.dismiss();
                    if (status.equalsIgnoreCase("true")) {
                        // getJSONObject throws JSONException when "result" is absent; the catch
                        // below then leaves the user on this screen with nothing saved.
                        JSONObject resultObj = obj.getJSONObject("result");
                        Toast.makeText(getApplicationContext(), "Successfully registered", Toast.LENGTH_SHORT).show();
                        // GetSet is filled first because the editor lines below read their values
                        // back through the GetSet getters.
                        GetSet.setLogged(true);
                        GetSet.setUserType("user");
                        GetSet.setUserId(DefensiveClass.optString(resultObj, Constants.TAG_USERID));
                        GetSet.setEmail(DefensiveClass.optString(resultObj, Constants.TAG_EMAIL));
                        GetSet.setFirstName(DefensiveClass.optString(resultObj, Constants.TAG_FIRSTNAME));
                        GetSet.setLastName(DefensiveClass.optString(resultObj, Constants.TAG_LASTNAME));
                        GetSet.setReferUrl(DefensiveClass.optString(resultObj, Constants.TAG_REFERAL_URL));
                        GetSet.setUserImage(DefensiveClass.optString(resultObj, "user_image"));
                        editor.putBoolean("isLogged", true);
                        editor.putString("user_type", GetSet.getUserType());
                        editor.putString("user_id", GetSet.getUserId());
                        editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                        editor.putString(Constants.TAG_PASSWORD, GetSet.getPassword());
                        editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                        editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                        editor.putString("referUrl", GetSet.getReferUrl());
                        editor.putString("userImage", GetSet.getUserImage());
                        // commit writes synchronously, so the saved login state is on disk before
                        // UserMainActivity starts.
                        editor.commit();
                        Intent intent = new Intent(SignUpActivity.this, UserMainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this screen and anything beneath it
                        // from the back stack, so Back from the main screen does not return to
                        // sign-up.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        // Runs after finish(), which only schedules destruction, so the device
                        // request is still queued; it reads the user id set into GetSet above.
                        addDeviceId();

                    } else if (status.equalsIgnoreCase("false")) {
                        // On a "false" status only the email field is cleared and the server's
                        // message is shown; names and passwords stay filled.
                        signupEmail.setText("");
                        progressDialog.dismiss();
                        MeetDocApplication.showDialog(SignUpActivity.this,
                                getString(R.string.alert), DefensiveClass.optString(obj,
                                        "message"));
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
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on timeout, connection failure or an HTTP error status; after
                        // dismissing, checkNetwork shows a toast only when no connection is
                        // active.
                        Log.v("Volley Error",
                                "onErrorResponse");
                        progressDialog.dismiss();
                        checkNetwork();
                    }
                }) {
            // Volley calls this when it builds the form-encoded body, using the final arguments
            // captured from signupOn.
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put(Constants.TAG_EMAIL, emailAddress);
                parameters.put("first_name", firstname);
                parameters.put("last_name", lastname);
                parameters.put(Constants.TAG_PASSWORD, passWord);
                parameters.put("language", "en");
                // Only the keys are logged so the password stays out of the log
                Logger.v(TAG, "parameters==" + parameters.keySet());
                return parameters;
            }
        };
        // 20-second timeout with zero retries, so a sign-up POST is never resent automatically and
        // a slow server reaches the error listener after 20 seconds; the backoff multiplier has no
        // effect with no retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }

    /**
     * Sending Device Details To Api
     */
    private void addDeviceId() {
        // Falls back to an empty string when no token has been stored, and the request is still
        // sent with that empty value.
        final String refreshedToken = fcmPref.getString("fcmToken", "");
        // ANDROID_ID from Settings.Secure is sent as the device id.
        final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.API_ADD_DEVICE_ID, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v("res", "res=" + response);
                try {
                    JSONObject obj = new JSONObject(response);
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
                // Failures are only logged; the user is already signed in by then and is not told.
                VolleyLog.d("SignUpActivity", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the body, so it carries the user id saved by whichever
                // success path called this method.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put(Constants.TAG_DEVICE_TOKEN, refreshedToken);
                // Device type and device mode are both sent as the fixed string "1".
                params.put(Constants.TAG_DEVICE_TYPE, "1");
                params.put(Constants.TAG_DEVICE_ID, deviceId);
                params.put(Constants.TAG_DEVICE_MODE, "1");
                Log.v("SignUpActivity", "addDeviceIdParams=" + params);
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(jsonObjReq);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The completed sign-in Task from the returned intent is passed on to
            // handleSignInResult.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Only a successful task leads to a request; otherwise a connectivity check runs and
            // the dialog is dismissed.
            if (completedTask.isSuccessful()) {
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                Log.v("acct==", "acctinfo==" + account.getId());
                String image;
                final HashMap<String, String> googleMap = new HashMap<>();
                // The photo URL is optional, so the "image" key is added only when one exists;
                // loginWithSocial checks that key to decide whether to send image_url.
                if (account.getPhotoUrl() != null) {
                    image = account.getPhotoUrl().toString();
                    googleMap.put("image", image);
                } else {
                    image = "";
                }
                Log.d(TAG, "handleSignInResult: " + account.getId() + "\n" +
                        account.getDisplayName() + "\n" + account.getEmail() + "\n" + image);

                googleMap.put("id", account.getId());
                String personName = account.getDisplayName();
                // The whole display name goes in as first name and the last name is empty; a
                // display name "Ann Lee" is sent as first_name "Ann Lee" with last_name "".
                googleMap.put(Constants.TAG_FIRSTNAME, personName);
                googleMap.put(Constants.TAG_LASTNAME, "");
                googleMap.put(Constants.TAG_EMAIL, account.getEmail());
                googleMap.put("userName", personName);

                // Posts the social login request from the UI thread, where the progress dialog it
                // shows must be handled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("googleMap", "googleMap==" + String.valueOf(googleMap));
                        loginWithSocial("google", googleMap);
                    }
                });

            } else {
                checkNetwork();
                progressDialog.dismiss();
            }
        } catch (ApiException e) {
        }
    }

    /**
     * signOut completes asynchronously and its listener is empty; loginToGoogle is called right
     * away rather than waiting for that completion.
     */
    public void GPlusSignOut() {
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
        loginToGoogle();
    }

    private void loginToGoogle() {
        // Launched with RC_SIGN_IN so onActivityResult can recognise the returned result.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * @param type    type
     * @param dataMap dataMap
     */
    private void loginWithSocial(final String type, final HashMap<String, String> dataMap) {
        // Sends the social account fields to the social login endpoint and, on a "true" status,
        // stores the same login state as signupOn.
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.API_SOCIAL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed as soon as any response arrives, before parsing, so parse errors
                // caught below leave no dialog open.
                progressDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    Logger.v("response", "response==" + obj);
                    String status = DefensiveClass.optString(obj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject resultObj = obj.getJSONObject("result");
                        GetSet.setLogged(true);
                        GetSet.setUserType("user");
                        GetSet.setUserId(DefensiveClass.optString(resultObj, Constants.TAG_USERID));
                        GetSet.setEmail(DefensiveClass.optString(resultObj, Constants.TAG_EMAIL));
                        GetSet.setFirstName(DefensiveClass.optString(resultObj, Constants.TAG_FIRSTNAME));
                        GetSet.setLastName(DefensiveClass.optString(resultObj, Constants.TAG_LASTNAME));
                        GetSet.setReferUrl(DefensiveClass.optString(resultObj, Constants.TAG_REFERAL_URL));
                        GetSet.setUserImage(DefensiveClass.optString(resultObj, "user_image"));
                        // Unlike signupOn, this path marks the login as social, saves no password,
                        // calls addDeviceId before starting the main screen, and starts it without
                        // the clear-task flags.
                        GetSet.setSocialLogin("true");
                        editor.putBoolean("isLogged", true);
                        editor.putString("user_id", GetSet.getUserId());
                        editor.putString("user_type", "user");
                        editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                        editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                        editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                        editor.putString("referUrl", GetSet.getReferUrl());
                        editor.putString("userImage", GetSet.getUserImage());
                        editor.commit();
                        addDeviceId();
                        Log.v("responseee", "responsee==" + obj);
                        startActivity(new Intent(SignUpActivity.this, UserMainActivity.class));
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        progressDialog.dismiss();
                        MeetDocApplication.showDialog(SignUpActivity.this,
                                getString(R.string.alert), DefensiveClass.optString(obj,
                                        "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        progressDialog.dismiss();
                        MeetDocApplication.showDialog(SignUpActivity.this,
                                getString(R.string.alert), DefensiveClass.optString(obj,
                                        "message"));
                    }

                } catch (JSONException e) {
                    // Parse failures are only printed; the dialog is already dismissed and nothing
                    // is saved.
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
                        // Only dismisses the dialog; unlike the sign-up request, no connectivity
                        // toast follows.
                        progressDialog.dismiss();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put(Constants.TAG_EMAIL, dataMap.get(Constants.TAG_EMAIL));
                parameters.put("first_name", dataMap.get(Constants.TAG_FIRSTNAME));
                parameters.put("last_name", dataMap.get(Constants.TAG_LASTNAME));
                // image_url is sent only when handleSignInResult found a photo URL.
                if (dataMap.get("image") != null)
                    parameters.put("image_url", dataMap.get("image"));
                // type names the provider; handleSignInResult passes "google".
                parameters.put("type", type);
                parameters.put("id", dataMap.get("id"));
                Logger.v("parameters", "parameterssocial==" + parameters);
                return parameters;
            }
        };
        // Same 20-second timeout with no retries as the sign-up request.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(sr);
    }


    /**
     * Check For Internet Connectivity
     */
    private void checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService
                (CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // A toast appears only when there is no active network or its state is neither CONNECTED
        // nor CONNECTING; a network still connecting counts as connected, so no toast is shown.
        if ((networkInfo == null) || (networkInfo.getState() != NetworkInfo.State.CONNECTED &&
                networkInfo.getState() != NetworkInfo.State.CONNECTING)) {
            MeetDocApplication.normalToast(SignUpActivity.this, getString
                    (R.string.neterror));
        } else {
            Log.v("we are connected", "we are connected");
        }
    }

    public void loginToFacebook() {
    }
}
