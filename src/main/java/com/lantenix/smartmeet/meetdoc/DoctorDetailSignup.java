/*
 * Collects the three choices a doctor must add to the step-1 form, then submits the whole sign-up
 * in one request. On open, hospitals are fetched quietly into hospitalList; tapping the row shows
 * that list in a dialog, or fetches it again with a spinner if it is still empty. The speciality
 * comes back through onActivityResult extras, while languages travel through
 * LanguageListActivity's static languagearray, which this screen clears on open and after a
 * successful sign-up. onClick checks step-1 data, hospital, speciality and languages in that order
 * before doctorSignup runs, and its getParams merges DoctorSignUpActivity.inputParam with the
 * local picks.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doctor sign-up step 2, opened by DoctorSignUpActivity once the e-mail is free: the doctor picks
 * a hospital (api/gethospital), a speciality (SpecialityActivity) and the languages spoken
 * (LanguageListActivity). Sign up posts DoctorSignUpActivity.inputParam with these to
 * api/doctorsignup; on success the doctor is signed in and DoctorMainActivity opens.
 */
public class DoctorDetailSignup extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DoctorDetailSignup";
    /**
     * Request codes let onActivityResult tell which picker answered, so the two values must stay
     * different.
     */
    private static final int REQUEST_SPECIALITY = 2;
    private static final int REQUEST_LANGUAGE = 6;

    ImageView backImg;
    RelativeLayout hospitalLay, specialityLay, languageLay;
    TextView hospitalTxt, specialityTxt, languageTxt, signupTxt;
    Dialog progressDialog;
    /**
     * Filled by getHospitals with one map per hospital, keyed "id" and "name". The hospital
     * dialog's item index points straight into this list, so its order is what the user sees.
     */
    ArrayList<HashMap<String, String>> hospitalList = new ArrayList<>();
    /**
     * An empty string means not chosen yet; onClick tests the two ids with equals(""), and
     * doctorSignup sends them as hospital_id and speciality_id.
     */
    String hospital_id = "", hospital_name = "", speciality_id = "", speciality_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_detail_signup);
        backImg = findViewById(R.id.back);
        hospitalLay = findViewById(R.id.hospitalLay);
        specialityLay = findViewById(R.id.specialityLay);
        languageLay = findViewById(R.id.languageLay);
        hospitalTxt = findViewById(R.id.hospitalTxt);
        specialityTxt = findViewById(R.id.specialityTxt);
        languageTxt = findViewById(R.id.languageTxt);
        signupTxt = findViewById(R.id.signupTxt);
        // For right-to-left layouts the back arrow is turned round so it points toward the start
        // edge.
        if (MeetDocApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }

        // One dialog is created here and reused by both requests; each request path that shows it
        // also dismisses it.
        progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.loading));

        // The language picker keeps its choice in a static list; start from nothing chosen
        LanguageListActivity.languagearray.clear();

        backImg.setOnClickListener(this);
        hospitalLay.setOnClickListener(this);
        specialityLay.setOnClickListener(this);
        languageLay.setOnClickListener(this);
        signupTxt.setOnClickListener(this);
        // Background prefetch with show false: no spinner, toast or dialog. If it fails,
        // hospitalList stays empty and the first tap on the row fetches again.
        getHospitals(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.hospitalLay) {
            MeetDocApplication.preventMultipleClick(hospitalLay);
            // An empty list means the prefetch has not arrived, failed or found nothing, so it is
            // fetched again with show true and the list opens once it arrives.
            if (hospitalList.isEmpty())
                getHospitals(true);
            else
                showHospitals();
        } else if (id == R.id.specialityLay) {
            MeetDocApplication.preventMultipleClick(specialityLay);
            Intent intent = new Intent(this, SpecialityActivity.class);
            intent.putExtra("wayType", "signup");
            // Hands the current choice to the picker; it is an empty string when nothing has been
            // picked yet.
            intent.putExtra("speciality_id", speciality_id);
            startActivityForResult(intent, REQUEST_SPECIALITY);
        } else if (id == R.id.languageLay) {
            MeetDocApplication.preventMultipleClick(languageLay);
            Intent intent = new Intent(this, LanguageListActivity.class);
            intent.putExtra("wayType", "signup");
            startActivityForResult(intent, REQUEST_LANGUAGE);
        } else if (id == R.id.signupTxt) {
            MeetDocApplication.preventMultipleClick(signupTxt);
            // The checks run in order and only the first failure is reported. For example, with
            // neither hospital nor speciality chosen, only "Choose your hospital" appears.
            if (DoctorSignUpActivity.inputParam.get(Constants.TAG_EMAIL) == null) {
                // Step 1 data is gone (process restarted): start over
                MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                finish();
            } else if (hospital_id.equals("")) {
                MeetDocApplication.normalToast(this, "Choose your hospital");
            } else if (speciality_id.equals("")) {
                MeetDocApplication.normalToast(this, "Choose your speciality");
            } else if (LanguageListActivity.languagearray.isEmpty()) {
                MeetDocApplication.normalToast(this, getString(R.string.choose_atleast_one) + " " + getString(R.string.language).toLowerCase());
            } else {
                doctorSignup();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, leaves the earlier speciality and its
        // label as they were.
        if (requestCode == REQUEST_SPECIALITY && resultCode == RESULT_OK && data != null) {
            speciality_id = data.getStringExtra("id");
            speciality_name = data.getStringExtra("name");
            specialityTxt.setText(speciality_name);
        } else if (requestCode == REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            // The picker hands its choice back through its static list
            StringBuilder names = new StringBuilder();
            // Joins the chosen names for display. For example, a list of English and Arabic
            // becomes "English, Arabic".
            for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {
                if (i > 0) names.append(", ");
                names.append(LanguageListActivity.languagearray.get(i));
            }
            languageTxt.setText(names.toString());
        }
    }

    private void showHospitals() {
        // names is built in the same order as hospitalList, so the index which in the click
        // callback selects the matching map.
        final String[] names = new String[hospitalList.size()];
        for (int i = 0; i < hospitalList.size(); i++) {
            names[i] = hospitalList.get(i).get("name");
        }
        new AlertDialog.Builder(this)
                .setTitle("Hospital")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the id is sent on sign up; the name is kept for the label.
                        hospital_id = hospitalList.get(which).get("id");
                        hospital_name = hospitalList.get(which).get("name");
                        hospitalTxt.setText(hospital_name);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Hospitals a doctor can belong to: POST gethospital (no fields), answer "result" [{id, name}].
     * With show set (the user tapped the row) the list opens once it has arrived.
     */
    private void getHospitals(final boolean show) {
        // Only a user-triggered fetch shows the spinner, and every dismiss below is guarded by the
        // same flag so the silent prefetch never touches the dialog.
        if (show) progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_HOSPITAL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (show) progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            Logger.v(TAG, "hospitals==" + object);
                            // On a status other than "true", hospitalList is left as it was and
                            // the server message is toasted only when the user asked.
                            if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                                JSONArray array = object.getJSONArray("result");
                                // Cleared before refilling so that a repeated fetch replaces the
                                // list instead of appending duplicates.
                                hospitalList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", DefensiveClass.optString(item, "id"));
                                    map.put("name", DefensiveClass.optString(item, "name"));
                                    hospitalList.add(map);
                                }
                                if (show) {
                                    if (hospitalList.isEmpty())
                                        MeetDocApplication.normalToast(DoctorDetailSignup.this, "No hospitals found");
                                    else
                                        showHospitals();
                                }
                            } else if (show) {
                                MeetDocApplication.normalToast(DoctorDetailSignup.this, DefensiveClass.optString(object, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                if (show) {
                    progressDialog.dismiss();
                    checkNetwork();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The endpoint takes no fields, so an empty body is posted.
                return new HashMap<>();
            }
        };
        // Volley policy: 20 s timeout and 0 retries, so each request is tried once and a timeout
        // goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Languages as JSON text, e.g. [{"name":"English"},{"name":"Arabic"}] (the shape editprofile
     * uses for "languages").
     */
    private String getLanguages() {
        // Builds one {"name": ...} object per chosen language, in the order the picker stored
        // them.
        JSONArray jsonArray = new JSONArray();
        try {
            for (String name : LanguageListActivity.languagearray) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", name);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty list would give "[]", but onClick does not reach doctorSignup with no
        // languages.
        return jsonArray.toString();
    }

    /**
     * Creates the doctor account. Sent: the step-1 fields of DoctorSignUpActivity.inputParam
     * (full_name, email, password, gender, qualification, phone_number, country) plus hospital_id,
     * speciality_id, languages and language "en". Answer "true" carries "result" with the new
     * user (user_id, email, first_name/full_name, last_name, referal_url, user_image).
     */
    private void doctorSignup() {
        // The spinner stays up until one of the two listeners dismisses it, which blocks further
        // taps on the screen meanwhile.
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_DOCTORSIGNUP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            Logger.v(TAG, "response==" + obj);
                            String status = DefensiveClass.optString(obj, "status");
                            // The status is compared without regard to case, so "True" also counts
                            // as success.
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject resultObj = obj.getJSONObject("result");
                                // If first_name comes back empty, the full_name field is used as
                                // the name kept in the session.
                                String firstName = DefensiveClass.optString(resultObj, Constants.TAG_FIRSTNAME);
                                if (firstName.equals(""))
                                    firstName = DefensiveClass.optString(resultObj, Constants.TAG_FULL_NAME);
                                MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.success));
                                // The session is stored before the shared step-1 data is cleared
                                // and before the next screen opens.
                                LoginActivity.keepSession(DoctorDetailSignup.this, resultObj, "doctor", firstName);
                                // The step-1 data (with the password) is no longer needed
                                DoctorSignUpActivity.inputParam.clear();
                                LanguageListActivity.languagearray.clear();
                                Intent intent = new Intent(DoctorDetailSignup.this, DoctorMainActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the task, so Back from
                                // DoctorMainActivity cannot return to the sign-up screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // On refusal, every choice on this screen and in inputParam stays
                                // in place, so the doctor can change something and tap Sign up
                                // again.
                                MeetDocApplication.showDialog(DoctorDetailSignup.this,
                                        getString(R.string.alert), DefensiveClass.optString(obj, "message"));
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
                Log.v("Volley Error", "onErrorResponse");
                // checkNetwork only reports a missing connection; a server error on a working
                // network dismisses the spinner with no message.
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Copies every step-1 field; null values are sent as empty strings rather than
                // passed to Volley's parameter encoding.
                for (Map.Entry<String, String> entry : DoctorSignUpActivity.inputParam.entrySet()) {
                    params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
                // The local choices are put after the copy, so they override any entry with the
                // same key that inputParam might hold.
                params.put("hospital_id", hospital_id);
                params.put("speciality_id", speciality_id);
                params.put("languages", getLanguages());
                params.put("language", "en");
                // the password is left out of the log
                Logger.v(TAG, "parameters==" + params.keySet());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Shows the network toast only when there is no active network, or its state is neither
     * CONNECTED nor CONNECTING; otherwise it shows nothing.
     */
    private void checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if ((networkInfo == null) || (networkInfo.getState() != NetworkInfo.State.CONNECTED &&
                networkInfo.getState() != NetworkInfo.State.CONNECTING)) {
            MeetDocApplication.normalToast(DoctorDetailSignup.this, getString(R.string.neterror));
        }
    }
}
