/*
 * Collects the first step of a doctor's sign-up: name, email, gender, password, qualification, and
 * a phone number that comes from FirebaseUI phone verification. onCreate binds the views, sets
 * input filters and starts a language-listing request that fills the static languagedetails list.
 * Tapping continue runs ordered checks. When all pass, the values go into the static inputParam
 * map and validateEmail posts the email, opening DoctorDetailSignup only when the server answers
 * status true. The phone text and countryCode are set in onActivityResult once verification
 * succeeds. progressDialog is shown before the email check and dismissed in both of that request's
 * callbacks.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSignUpActivity extends BaseActivity implements View.OnClickListener {
    TextView signupText, countrycodeTxt, phoneEdit;
    ImageView backImg, showPassImg, confirmshowImg;
    RadioButton male, female;
    boolean loginShow = false;
    boolean showConfirm = false;
    EditText first_nameEdit, lastnameEdit, qualifyEdit;
    EditText signupEmail, passwordEdit, confirmPassEdit, confirmpassword, signuppassword;
    TextView continueTxt, doctorloginTxt, signincontinue, welcome;
    public static final String TAG = "DoctorSignUpActivity";
    /**
     * Shared static list of language maps, each holding "id" and "name". It is cleared at the
     * start of each listing response, so it only holds entries parsed from the latest response.
     */
    public static ArrayList<HashMap<String, String>> languagedetails = new ArrayList<HashMap<String, String>>();
    /**
     * Static map of sign-up values that outlives this activity instance. Each successful continue
     * overwrites its seven keys, and entries from an earlier attempt stay until they are replaced.
     */
    public static HashMap<String, String> inputParam = new HashMap<String, String>();
    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    public static DoctorSignUpActivity doctorsignupact;
    /**
     * Defaults to "male" and changes only in the male or female click branches; continue still
     * requires one of the two buttons to be checked.
     */
    String gender = "male";
    Dialog progressDialog;
    /**
     * Region code of the verified number; it stays empty unless onActivityResult parses a number,
     * and is sent as "country".
     */
    String countryCode = "";
    /**
     * Request code that links the FirebaseUI sign-in result back to onActivityResult.
     */
    private static final int APP_REQUEST_CODE = 9002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_signup);
        backImg = findViewById(R.id.back);
        first_nameEdit = findViewById(R.id.first_name);
        lastnameEdit = findViewById(R.id.last_name);
        signupEmail = findViewById(R.id.signupEmail);
        passwordEdit = findViewById(R.id.signupPassword);
        confirmPassEdit = findViewById(R.id.confirm_pass);
        showPassImg = findViewById(R.id.signupshowPassword);
        confirmshowImg = findViewById(R.id.confirmshowPassword);
        signupText = findViewById(R.id.signupText);
        continueTxt = findViewById(R.id.continueTxt);
        qualifyEdit = findViewById(R.id.qualification);
        phoneEdit = findViewById(R.id.phone_number);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        backImg.setVisibility(View.VISIBLE);
        doctorsignupact = this;
        MeetDocApplication.setupUI(this, findViewById(R.id.parentlay));

        // Below API 23 the window is set to draw its own status-bar background, and that
        // background is white.
        if (Build.VERSION.SDK_INT < 23) {
            Window window = DoctorSignUpActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int statusColor = ContextCompat.getColor(DoctorSignUpActivity.this, R.color.white);
            window.setStatusBarColor(statusColor);
        }
        // Built once here and reused: continue shows it and the email check's callbacks dismiss
        // it.
        progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.loading));
        showPassImg.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        confirmshowImg.setOnClickListener(this);
        backImg.setOnClickListener(this);
        continueTxt.setOnClickListener(this);

        male.setOnClickListener(this);
        female.setOnClickListener(this);
        backImg.setOnClickListener(this);
        Typeface tf2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
        male.setTypeface(tf2);
        female.setTypeface(tf2);
        // Asynchronous, so languagedetails may still be empty while the form is already in use.
        getApiDatas();
         // Length caps work together with the checks in onClick: the name must be 4 to 30
         // characters, passwords 6 to 12 characters and the qualification 3 to 30 characters. The
         // email field gets only the emoji filter.
         first_nameEdit.setFilters(new InputFilter[] { MeetDocApplication.EMOJI_FILTER,new InputFilter.LengthFilter(30) });
        signupEmail.setFilters(new InputFilter[] { MeetDocApplication.EMOJI_FILTER });
        passwordEdit.setFilters(new InputFilter[] { MeetDocApplication.EMOJI_FILTER,new InputFilter.LengthFilter(12) });
        confirmPassEdit.setFilters(new InputFilter[] { MeetDocApplication.EMOJI_FILTER,new InputFilter.LengthFilter(12) });
        qualifyEdit.setFilters(new InputFilter[] { MeetDocApplication.EMOJI_FILTER,new InputFilter.LengthFilter(30) });
    }

    /**
     * Posts an empty parameter map to the admin listing endpoint. On status "true" it copies each
     * language's id and name into its own map. For example,
     * {"status":"true","languages":[{"id":"1","name":"English"}]} adds one map with id=1 and
     * name=English. Any parse error is swallowed, which leaves the list cleared or only partly
     * filled.
     */
    private void getApiDatas() {
        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_ADMIN_LISTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "" + response);
                        languagedetails.clear();
                        ApiParsing obj = new ApiParsing(DoctorSignUpActivity.this);
                        obj.new getAdminListing();

                        try {
                            JSONObject obj1 = new JSONObject(response);
                            // A missing "status" leaves this empty, so the languages array is then
                            // never read.
                            String statusStr = "";
                            if (obj1.has("status")) {
                                statusStr = obj1.getString("status");
                            }
                            if (statusStr.equalsIgnoreCase("true")) {
                                JSONArray languageArray = obj1.getJSONArray("languages");
                                for (int i = 0; i < languageArray.length(); i++) {
                                    String lang_id = languageArray.getJSONObject(i).getString("id");
                                    String lang_name = languageArray.getJSONObject(i).getString("name");
                                    HashMap<String, String> languages = new HashMap<String, String>();
                                    languages.put("id", lang_id);
                                    languages.put("name", lang_name);
                                    languagedetails.add(languages);
                                }
                            }
                        } catch (Exception e) {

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
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // Waits 20 seconds with zero retries, so a single timeout ends the request in the error
        // listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        rq.add(strReq);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in onCreate is routed through this id check.
        int id = v.getId();
        if (id == R.id.signupshowPassword) {
                 // The toggle works only when the field has non-blank text. loginShow holds the
                 // current state, and because changing the input type moves the cursor,
                 // setSelection puts it back at the end.
                 if (!passwordEdit.getText().toString().trim().equalsIgnoreCase("")) {
                        if (!loginShow) {
                            loginShow = true;
                            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                            passwordEdit.setSelection(passwordEdit.getText().length());
                        } else {
                            loginShow = false;
                            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                            passwordEdit.setSelection(passwordEdit.getText().length());
                        }
                    }

        } else if (id == R.id.confirmshowPassword) {
                // Same toggle as the password field, with showConfirm tracking the confirm field's
                // state.
                if (!confirmPassEdit.getText().toString().trim().equalsIgnoreCase("")) {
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
                }
        } else if (id == R.id.continueTxt) {
                // The checks below run in a fixed order, and the first failure shows its message
                // and stops. For example, a name of "Al" fails the under-4 length check before the
                // email is looked at.
                MeetDocApplication.preventMultipleClick(continueTxt);
                String nameText = first_nameEdit.getText().toString().trim();
                String emailText = signupEmail.getText().toString().trim();
                String passwordText = passwordEdit.getText().toString().trim();
                String confirm_pass = confirmPassEdit.getText().toString().trim();
                String qualify_text = qualifyEdit.getText().toString().trim();
                String phoneStr = phoneEdit.getText().toString().trim();
                if (nameText.isEmpty()) {
                    MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                } else if(nameText.length() < 4){
                    Toast.makeText(getApplicationContext(), getString(R.string.firstnam_valid), Toast.LENGTH_SHORT).show();
                }else if (emailText.isEmpty()) {
                    MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                    MeetDocApplication.normalToast(this, getString(R.string.verifyEmail));
                } else if (!male.isChecked() && !female.isChecked()) {
                    MeetDocApplication.normalToast(this, "Choose Your Gender");
                } else if (passwordText.isEmpty()) {
                    MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                } else if (passwordText.length() < 6) {
                    MeetDocApplication.normalToast(this, getString(R.string.verifyPassword));
                } else if (!passwordText.equals(confirm_pass)) {

                    MeetDocApplication.normalToast(this, getString(R.string.passwordmismatch));
                } else if (qualify_text.isEmpty()) {

                    MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                } else if (qualify_text.length() < 3) {

                    MeetDocApplication.normalToast(this, "Qualification should be minimum 3 characters");
                } else if (phoneStr.isEmpty()) {
                    // The phone text is filled by onActivityResult after verification, so this
                    // check passes only once a number has been set.
                    MeetDocApplication.normalToast(this, getString(R.string.choose_phno));
                } else {
                    // The first-name field's text is stored under "full_name".
                    inputParam.put("full_name", nameText);
                    inputParam.put(Constants.TAG_EMAIL, emailText);
                    inputParam.put(Constants.TAG_PASSWORD, passwordText);
                    inputParam.put("gender", gender);
                    inputParam.put("qualification", qualify_text);
                    inputParam.put("phone_number", phoneStr);
                    inputParam.put("country", countryCode);
                    MeetDocApplication.hideSoftKeyboard(this);
                    // the password is left out of the log
                    HashMap<String, String> loggedParam = new HashMap<String, String>(inputParam);
                    loggedParam.remove(Constants.TAG_PASSWORD);
                    Log.e("Signupfirstparam", "-" + loggedParam);
                    // validateEmail dismisses this dialog in both its success and error paths.
                    progressDialog.show();
                    validateEmail();
                }
        } else if (id == R.id.back) {

                MeetDocApplication.preventMultipleClick(backImg);
                finish();
        } else if (id == R.id.male) {
                // Each radio branch checks one button, unchecks the other and updates gender to
                // match.
                male.setChecked(true);
                female.setChecked(false);
                gender = "male";

        } else if (id == R.id.female) {
                male.setChecked(false);
                female.setChecked(true);
                gender = "female";


        } else if (id == R.id.phone_number) {

                // Phone entry goes through verification rather than free typing, and the number
                // comes back through onActivityResult.
                MeetDocApplication.preventMultipleClick(phoneEdit);
                verifyMobileNo();

        }
    }

    /**
     * When a network is available, it launches the FirebaseUI sign-in flow with the phone provider
     * only and the OTPTheme style, under APP_REQUEST_CODE. Launch exceptions are only printed.
     */
    public void verifyMobileNo() {
        if(checkNetwork()){
            try {
                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.PhoneBuilder().build());
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setTheme(R.style.OTPTheme)
                                .build(),
                        APP_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            MeetDocApplication.normalToast(this, getString(R.string.neterror));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A matching request code that was cancelled does nothing. Any other request code shows
        // the generic error toast.
        if (requestCode == APP_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) { // Successfully signed in
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null && user.getPhoneNumber() != null) {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Log.d(TAG, "onActivityResult: "+user.getPhoneNumber());
                    try {
                        // With a null default region, libphonenumber can only parse numbers that
                        // begin with "+". Otherwise it throws NumberParseException, which goes to
                        // the catch below.
                        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(user.getPhoneNumber(), null);
                        // The region comes from the parsed number. For example, +14155550100 gives
                        // country code 1, national number 4155550100 and region "US".
                        countryCode = phoneUtil.getRegionCodeForNumber(numberProto);
                        Log.e("countryCode", "-" + countryCode);
                        SharedPreferences langPref = getSharedPreferences("LangPref", MODE_PRIVATE);
                        String language = langPref.getString("language_code", "en");
                        // For the "ar" language setting, the text is digits followed by "+", shown
                        // right to left, for example "14155550100+". Otherwise it is
                        // "+14155550100". That exact text later becomes phone_number.
                        if (language.equalsIgnoreCase("ar")) {
                            phoneEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
                            phoneEdit.setText("" + numberProto.getCountryCode() + numberProto.getNationalNumber() + "+");
                        } else {
                            phoneEdit.setText("+" + numberProto.getCountryCode() + numberProto.getNationalNumber());
                        }
                    } catch (NumberParseException e) {
                        Log.d(TAG, "NumberParseException: " + e.getMessage());
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                    }
                }
                // sign out so user will have to sign in again next time
                AuthUI.getInstance().signOut(DoctorSignUpActivity.this).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
            }

        }else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the trimmed email and a fixed language "en" to the email validation endpoint. The
     * server's status decides whether the flow continues to the detail screen.
     */
    private void validateEmail() {
        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_VALIDATEEMAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // Dismissed first, so the dialog closes whatever the response holds.
                        progressDialog.dismiss();
                        try {
                            JSONObject obj1 = new JSONObject(response);
                            Logger.v(TAG, "response==" + obj1);
                            String statusStr = DefensiveClass.optString(obj1,"status");
                            // "true" moves on to DoctorDetailSignup. "false" clears the email and
                            // shows the server's message. Any other status, or a parse error, only
                            // leaves the dialog dismissed.
                            if (statusStr.equalsIgnoreCase("true")) {
                                startActivity(new Intent(DoctorSignUpActivity.this,DoctorDetailSignup.class));
                            } else if (statusStr.equalsIgnoreCase("false")) {
                                signupEmail.setText("");
                                MeetDocApplication.showDialog(DoctorSignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(obj1,"message"));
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
                Log.v("Volley Error", "onErrorResponse");
                progressDialog.dismiss();
                // Called for its side effect: it shows the network-error toast only when there is
                // no connected or connecting network, and its return value is not used.
                checkNetwork();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Reads the email field when the request is sent, not the value stored in
                // inputParam.
                params.put(Constants.TAG_EMAIL, signupEmail.getText().toString().trim());
                params.put("language", "en");
                Logger.v(TAG, "parameters==" + params);
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        rq.add(strReq);
    }

    /**
     * Counts the active network as usable when it is connected or connecting. A null active
     * network, or any other state, shows the network-error toast and returns false.
     */
    private boolean checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                    activeNetwork.getState() == NetworkInfo.State.CONNECTING) {
                Log.v("we are connected", "we are connected");
                return true;
            }
        }
        MeetDocApplication.normalToast(this, getString(R.string.neterror));
        return false;

    }
}
