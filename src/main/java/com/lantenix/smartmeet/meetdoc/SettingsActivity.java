/*
 * Shows the settings screen with its contact-us panel, loads the admin contact details from the
 * server, and handles password change and sign-out. onCreate binds the views and sends most clicks
 * to onClick. It also requests the admin data, whose response fills the address, phone and email
 * texts and the admindata map that the email and dial handlers read. Both panels live in one
 * layout and are toggled through stepcount, which backAction reads to choose between going back to
 * settings and finishing. The password dialog validates its fields before ChangePass posts them,
 * and logOut clears local state, posts the device id and restarts at the login screen.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the settings and contact-us panels; it is the single click listener for the rows
 * registered in onCreate.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
    ImageView back;
    TextView title;

    TextView caddress,cphone,cemail,save;
    CustomTextView contactus;


    EditText passchange,newpass,repnewpass;
    /**
     * Empty until the admin-data response arrives; putAll adds or overwrites keys, so a later
     * response replaces earlier values for the same keys.
     */
    HashMap<String,String> admindata = new HashMap<>();
    CustomTextView changepassword,logout,changelanguage,notification;
    /**
     * Built anew on each changepasswordDialog call; the field views below are rebound to the
     * newest dialog each time.
     */
    Dialog changepassDialog;
    RelativeLayout passwordLay,phoneLay,emailLay,curencyLay;
    Dialog progressDialog;
    ImageView currentShowPassword,newShowPassword,RepnewShowPassword;
    /**
     * 0 while the settings panel is shown, 1 while the contact panel is shown; backAction uses it
     * to decide whether back leaves the activity.
     */
    int stepcount=0;
    /**
     * Set to 1 when the notification screen is opened and reset to 0 in onPause.
     */
    int toNotify = 0;
    SharedPreferences pref;
    TextView payout;
    RelativeLayout settingslay;
    TextView curency;
    LinearLayout payoutlay,contactlay;
    /**
     * Taken from pref in onCreate and used by logOut to clear and commit that preference file.
     */
    SharedPreferences.Editor editor;

    /**
     * Each flag tracks whether its password field currently shows plain text; the eye icons in the
     * dialog flip them.
     */
    Boolean isCurrentShown = false;
    Boolean isNewShown = false;
    Boolean isRepnewShown = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The receiver registered here is unregistered in onPause and registered again in
        // onResume, so the two calls stay paired across pauses.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);


        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        // These three are cast to CustomTextView but held in TextView fields; getadmindata writes
        // their text once its response arrives.
        caddress = (CustomTextView) findViewById(R.id.address);
        cemail = (CustomTextView) findViewById(R.id.email);
        cphone = (CustomTextView) findViewById(R.id.phone);
        payoutlay = (LinearLayout) findViewById(R.id.payoutlay);
        notification = (CustomTextView) findViewById(R.id.notification);
        changelanguage = (CustomTextView) findViewById(R.id.changelanguage);
        changepassword = (CustomTextView) findViewById(R.id.changepassword);
        logout = (CustomTextView) findViewById(R.id.logout);
        contactus = (CustomTextView) findViewById(R.id.contactus);
        contactlay = (LinearLayout) findViewById(R.id.contactlay);
        settingslay = (RelativeLayout) findViewById(R.id.settingslay);
        curencyLay = (RelativeLayout) findViewById(R.id.curencyLay);
        curency = (TextView) findViewById(R.id.curency);

        phoneLay = (RelativeLayout) findViewById(R.id.phoneLay);
        emailLay = (RelativeLayout) findViewById(R.id.emailLay);
        payout = (TextView) findViewById(R.id.payout);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        title.setText(getString(R.string.settings));
        // A wayType of "unapprovehospital" (any case) opens straight on the contact panel with
        // stepcount 1, so back then returns to the settings panel rather than closing.
        if (getIntent().hasExtra("wayType")) {
            if (getIntent().getStringExtra("wayType").equalsIgnoreCase("unapprovehospital")) {
                stepcount = 1;
                title.setText(getString(R.string.contactus));
                settingslay.setVisibility(View.GONE);
                contactlay.setVisibility(View.VISIBLE);
            }
        }

        // The payout row is hidden only when the user type equals "user" ignoring case; every
        // other type sees it.
        if (GetSet.getUserType().equalsIgnoreCase("user")) {
            payoutlay.setVisibility(View.GONE);
        } else {
            payoutlay.setVisibility(View.VISIBLE);
        }

        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // start edge.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        // onResume sets this again, so a change to the default currency code made while another
        // screen was on top shows on return.
        curency.setText(Constants.DEFAULT_CURRENCY_CODE);
        // logOut clears this file through the editor.
        pref = getApplicationContext().getSharedPreferences("meetdocpref", MODE_PRIVATE);
        editor = pref.edit();

        // These views all route to onClick, which switches on the view id; the email row below has
        // its own listener instead.
        back.setOnClickListener(this);
        notification.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        changelanguage.setOnClickListener(this);
        curencyLay.setOnClickListener(this);
        contactus.setOnClickListener(this);
        logout.setOnClickListener(this);
        phoneLay.setOnClickListener(this);
        payout.setOnClickListener(this);

        emailLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a mailto URI built from the admin email in admindata, with empty subject
                // and body extras.
                Intent Email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+admindata.get(Constants.TAG_EMAIL)));
                Email.putExtra(Intent.EXTRA_SUBJECT, "");
                Email.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Email);
            }
        });

        // The request is asynchronous; the contact texts are filled later in its response
        // callback, not here.
        getadmindata();
        MeetDocApplication.hideKeyboard(SettingsActivity.this,findViewById(R.id.parentLay));

        // The progress dialog is only created here; the save handler shows it and every ChangePass
        // callback dismisses it.
        progressDialog = MeetDocConstant.showProgressBar(this,getString(R.string.loading));
    }


    /**
     * Shared by the toolbar back button and the system back key, so both behave alike on either
     * panel.
     */
    private void backAction() {
        if (stepcount == 1) {
            title.setText(getString(R.string.settings));
            stepcount = 0;
            settingslay.setVisibility(View.VISIBLE);
            contactlay.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Builds and shows a full-screen password dialog; because the EditText and save fields are
     * reassigned to this dialog's views, ChangePass and clearFields always act on the most
     * recently opened dialog.
     */
    public void changepasswordDialog() {
        changepassDialog = new Dialog(this, R.style.HomeTheme);
        changepassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changepassDialog.setContentView(R.layout.changepassword_dialog);
        changepassDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touching outside does not close the dialog; the dialog's own back button dismisses it.
        changepassDialog.setCanceledOnTouchOutside(false);

        passwordLay = (RelativeLayout) changepassDialog.findViewById(R.id.passwordLay);
        passchange = (EditText) changepassDialog.findViewById(R.id.currentpassword);
        newpass = (EditText) changepassDialog.findViewById(R.id.newpassword);
        repnewpass = (EditText) changepassDialog.findViewById(R.id.Repnewpassword);
        // These locals shadow the activity's back and title fields, so the setup and listener
        // below act on the dialog's toolbar only.
        ImageView back = (ImageView) changepassDialog.findViewById(R.id.back);
        TextView title = (TextView) changepassDialog.findViewById(R.id.title);
        save = (TextView) changepassDialog.findViewById(R.id.save);
        currentShowPassword = (ImageView) changepassDialog.findViewById(R.id.currentShowPassword);
        newShowPassword = (ImageView) changepassDialog.findViewById(R.id.newShowPassword);
        RepnewShowPassword = (ImageView) changepassDialog.findViewById(R.id.RepnewShowPassword);
        changepassDialog.show();

        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.changepassword));
        MeetDocApplication.hideKeyboard(SettingsActivity.this,passwordLay);


        currentShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing switches to the visible-password variation; hiding restores the password
                // variation combined with TYPE_CLASS_TEXT. setSelection then places the cursor
                // after the last character.
                if (!isCurrentShown){
                    isCurrentShown = true;
                    passchange.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    currentShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));

                }else {
                    isCurrentShown = false;
                    passchange.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    currentShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                passchange.setSelection(passchange.getText().length());

            }
        });

        // Same toggle as the current-password eye, applied to the new-password field.
        newShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isNewShown){
                    isNewShown= true;
                    newpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                }else {
                    isNewShown = false;
                    newpass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    newShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                newpass.setSelection(newpass.getText().length());

            }
        });

        // Same toggle again, for the repeat field.
        RepnewShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isRepnewShown){
                    isRepnewShown = true;
                    repnewpass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    RepnewShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                }else {
                    isRepnewShown = false;
                    repnewpass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    RepnewShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                repnewpass.setSelection(repnewpass.getText().length());

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changepassDialog.dismiss();
            }
        });

        // Checks run in a fixed order and stop at the first failure, focusing that field: each
        // field non-empty after trim, new password length, old different from new, new equal to
        // repeat.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passchange.getText().toString().trim().equals("")) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    passchange.requestFocus();
                } else if (newpass.getText().toString().trim().equals("")) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    newpass.requestFocus();
                } else if (repnewpass.getText().toString().trim().equals("")) {
                    MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.fillfields));
                    repnewpass.requestFocus();
                } else {
                    // Length uses the untrimmed text, so spaces count: "abc" (3) fails, "abcdef"
                    // (6) passes, and a 13-character entry fails.
                    if (newpass.getText().length()< 6 || newpass.getText().length()> 12) {
                        MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.verifyPassword));
                        newpass.requestFocus();
                    } else {
                        // Equality checks compare trimmed text, so "abc123" and " abc123 " count
                        // as the same password.
                        if (passchange.getText().toString().trim().equals(newpass.getText().toString().trim())) {
                            MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.passwordsame));
                            newpass.requestFocus();
                        } else if (!newpass.getText().toString().trim().equals(repnewpass.getText().toString().trim())) {
                            MeetDocApplication.normalToast(SettingsActivity.this, getString(R.string.passwordmismatch));
                            repnewpass.requestFocus();
                        } else if (newpass.getText().toString().trim().equals(repnewpass.getText().toString().trim())) {
                            // Save is disabled and progress shown before the request goes out;
                            // each ChangePass callback path turns save back on and dismisses the
                            // progress.
                            save.setEnabled(false);
                            progressDialog.show();
                            ChangePass();
                        }
                    }
                }
            }
        });

    }

    /**
     * Posts the user id, old and new passwords and language code to the change-password endpoint
     * and shows the outcome in a dialog.
     */
    private void ChangePass(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_CHANGE_PASSWORD, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                Logger.v("Error", "Error: " + response);
                try {
                    JSONObject mainjson = new JSONObject(response);
                    String mainstatus = DefensiveClass.optString(mainjson, "status");
                    String main_message = DefensiveClass.optString(mainjson, "message");

                    // A status of "true" shows the success dialog, while "error" and "false" show
                    // the server message as an alert; any other status shows no dialog but still
                    // runs the cleanup below.
                    if (mainstatus.equalsIgnoreCase("true")) {
                        MeetDocApplication.defaultdialog(SettingsActivity.this, getResources().getString(R.string.passwordchanged), getResources().getString(R.string.passchanged_alert));
                    } else if (mainstatus.equalsIgnoreCase("error")) {
                        // getString throws JSONException when "message" is absent, which falls
                        // into the first catch below.
                        MeetDocApplication.defaultdialog(SettingsActivity.this, getResources().getString(R.string.alert), mainjson.getString("message"));
                    } else if (mainstatus.equalsIgnoreCase("false")) {
                        MeetDocApplication.defaultdialog(SettingsActivity.this, getResources().getString(R.string.alert), main_message);
                    }
                    progressDialog.dismiss();
                    save.setEnabled(true);
                    // Fields are cleared only after a parsed response, whatever its status; the
                    // catch paths and network errors keep the typed text.
                    clearFields();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    save.setEnabled(true);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    progressDialog.dismiss();
                    save.setEnabled(true);
                    e.printStackTrace();
                } catch (Exception ex) {
                    progressDialog.dismiss();
                    save.setEnabled(true);
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout shows no message; it only logs, dismisses progress
                // and re-enables save.
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
                save.setEnabled(true);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // Sends the raw field text without trimming.
                params.put("old_password", passchange.getText().toString());
                params.put("new_password", newpass.getText().toString());

                // Language comes from the "LangPref" file under "language_code", falling back to
                // "en" when unset.
                SharedPreferences prefs = getSharedPreferences("LangPref",MODE_PRIVATE);
                String lang = prefs.getString("language_code", "en");

                params.put("language",lang);

                return params;
            }

        };

        // A 20-second timeout with zero retries, so a request that times out goes once to the
        // error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Every call uses the application's one request queue, as do signOut and getadmindata.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }
    /**
     * Called only after a successful parse in ChangePass.
     */
    private void clearFields() {
        newpass.setText("");
        passchange.setText("");
        repnewpass.setText("");
    }

    /**
     * ACTION_DIAL opens the dialer with the admin phone filled in and does not place the call
     * itself.
     */
    private void goToDialer() {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:"+ admindata.get("phone")));
        startActivity(dialIntent);
    }


    /**
     * Posts this device's ANDROID_ID to the sign-out endpoint; the response body is ignored and
     * errors are only logged.
     */
    private void signOut() {

        // Declared final so the anonymous getParams below can capture it.
        final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_SIGN_OUT, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put(Constants.TAG_DEVICE_ID, deviceId);
                return params;
            }

        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);

    }
    /**
     * Order matters: session data, preferences and the static lists held by other screens are
     * cleared first. The sign-out request is then queued, this activity finishes, and the login
     * screen starts in a fresh task.
     */
    public void logOut() {
        GetSet.reset();
        editor.clear();
        editor.commit();

        MyListings.listingAry.clear();
        // searchData is replaced by a new empty array, while the other collections are cleared in
        // place.
        HomeFragmentTest.searchData = new JSONArray();
        HomeFragmentTest.addedAry.clear();
        HomeFragmentTest.popularAry.clear();
        HomeFragmentTest.recentAry.clear();
        HomeFragmentTest.searchAry.clear();
        HomeFragmentTest.bannerMap.clear();
        WishFragment.wishAry.clear();
        MessageFragment.messageAry.clear();
        TripFragment.tripAry.clear();


        // signOut needs only the device id, so it can still run after the session state above is
        // wiped; its result is not awaited.
        signOut();
        finish();
        Intent goLogin = new Intent(SettingsActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing activities in the task, so back from the
        // login screen cannot return to signed-in screens.
        goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goLogin);

    }



    /**
     * Posts the user id to the admin-data endpoint and merges the parsed result into admindata
     * before writing address, phone and email to the contact panel.
     */
    private void getadmindata() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_ADMIN_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiParsing apiParsing = new ApiParsing(SettingsActivity.this);
                        admindata.putAll(apiParsing.getadmindata(response));

                        Log.e("responseAdmin", "-" + admindata.toString());

                        // The "" prefix makes each value a String; a key missing from the map
                        // shows as the text null.
                        caddress.setText("" + admindata.get("address"));
                        cphone.setText("" + admindata.get("phone"));
                        Log.e("emailData",""+admindata.get(Constants.TAG_EMAIL));
                        cemail.setText("" + admindata.get(Constants.TAG_EMAIL));

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the contact texts keep whatever the layout set and admindata
                        // stays as it was.
                        Logger.e("Error", "Error: " + error.getMessage());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);


    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);

        // Resets the flag that the notification click sets.
        if (toNotify == 1) {
            toNotify = 0;
        }
    }


    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        // Re-applies the default currency code each time the screen comes back into view.
        curency.setText(Constants.DEFAULT_CURRENCY_CODE);
    }

    /**
     * Each case first passes its own view to preventMultipleClick, then performs its action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                backAction();
                break;

            case R.id.payout:
                MeetDocApplication.preventMultipleClick(payout);
                Intent goPay = new Intent(SettingsActivity.this, StripeHostAccount.class);
                startActivity(goPay);
                break;

            case R.id.notification:
                MeetDocApplication.preventMultipleClick(notification);
                toNotify = 1;
                Intent i = new Intent(SettingsActivity.this, NotificationActivity.class);
                startActivity(i);
                break;

            case R.id.changelanguage:
                MeetDocApplication.preventMultipleClick(changelanguage);
                Intent in = new Intent(SettingsActivity.this, LanguageActivity.class);
                startActivity(in);
                break;


            case R.id.curencyLay:
                MeetDocApplication.preventMultipleClick(curencyLay);
                Intent currency = new Intent(SettingsActivity.this, CurrencyActivity.class);
                startActivity(currency);
                break;

            case R.id.changepassword:
                MeetDocApplication.preventMultipleClick(changepassword);
                // The row is disabled while the dialog is built and re-enabled straight after,
                // since changepasswordDialog runs synchronously.
                changepassword.setEnabled(false);
                changepasswordDialog();
                changepassword.setEnabled(true);
                break;

            case R.id.contactus:
                MeetDocApplication.preventMultipleClick(contactus);
                // Same panel switch as the "unapprovehospital" path in onCreate; backAction undoes
                // it.
                stepcount = 1;
                title.setText(getString(R.string.contactus));
                settingslay.setVisibility(View.GONE);
                contactlay.setVisibility(View.VISIBLE);
                break;

            case R.id.logout:
                {
                MeetDocApplication.preventMultipleClick(logout);
                // Asks for confirmation first: OK runs logOut and dismisses, while Cancel only
                // dismisses.
                final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                alertDialog.setMessage(getResources().getString(R.string.suretologout));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
            }

            case R.id.phoneLay:
                MeetDocApplication.preventMultipleClick(phoneLay);
                // Uses the phone value from admindata, so before the admin-data response arrives
                // that key has no entry.
                goToDialer();
                break;
        }
    }
}
