/*
 * Turns the login layout into a password-reset screen by hiding the password, social-login, bottom
 * and forgot-password sections and relabelling the title, subtitle and button, which leaves the
 * email field and a back arrow. Tapping the button checks the trimmed email: first that it is not
 * empty, then that it matches the email pattern. If it passes, the progress dialog is shown and
 * the email and the "type" extra are POSTed through the shared Volley queue. A "true" status
 * toasts the server message and closes the screen, and a "false" status shows an alert. A request
 * error closes the dialog and toasts a network error only when no active network is connected or
 * connecting.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity implements View.OnClickListener {
    EditText loginEmail;
    TextView welcome, loginText, doctorloginTxt, signincontinue;
    LinearLayout socialloginLay, bottomlay;
    RelativeLayout forgotpasslay, passwordLay;
    ImageView backImg;
    /**
     * Taken from the launching intent in onCreate and sent unchanged as the "type" POST field; it
     * becomes null if the intent has no "type" extra.
     */
    String type ="";
    /**
     * Built once in onCreate and reused for every submit, so each show() in onClick needs a
     * matching dismiss() in one of the request callbacks.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        signincontinue = (TextView) findViewById(R.id.signincontinue);
        welcome = (TextView) findViewById(R.id.welcome);
        backImg = (ImageView)findViewById(R.id.back);
        bottomlay = (LinearLayout)findViewById(R.id.bottomlay);
        loginText = (TextView) findViewById(R.id.loginText);
        doctorloginTxt = (TextView) findViewById(R.id.doctorlogin);
        loginEmail = (EditText)findViewById(R.id.loginEmail);
        passwordLay = (RelativeLayout)findViewById(R.id.passwordlay);
        socialloginLay = (LinearLayout)findViewById(R.id.socialloginlay);
        forgotpasslay = (RelativeLayout)findViewById(R.id.forgotpasslay);
        type = getIntent().getStringExtra("type");

        // The status bar is recoloured to white only when the API level is below 23; on 23 and
        // above the window keeps its themed status bar.
        if (Build.VERSION.SDK_INT < 23) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ForgotPassword.this, R.color.white));
        }

        signincontinue.setText(getResources().getString(R.string.enter_your_email_to_find_your_account));
        welcome.setText(getResources().getString(R.string.forgot_your_password));
        // The button label is upper-cased in code, so the resource string keeps its normal case.
        loginText.setText(getResources().getString(R.string.send).toUpperCase());


        backImg.setVisibility(View.VISIBLE);
        // These sections belong to the login form that this screen reuses and have no role in a
        // reset request.
        passwordLay.setVisibility(View.GONE);
        bottomlay.setVisibility(View.GONE);
        doctorloginTxt.setVisibility(View.GONE);
        socialloginLay.setVisibility(View.GONE);
        forgotpasslay.setVisibility(View.GONE);

        progressDialog = MeetDocConstant.showProgressBar(ForgotPassword.this, getString(R.string.loading));

        backImg.setOnClickListener(this);
        loginText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {

            case R.id.loginText:
            {

                MeetDocConstant.preventMultipleClick(loginText);
                String email = loginEmail.getText().toString().trim();
                if(email.isEmpty())
                    MeetDocConstant.normalToast(ForgotPassword.this,getString(R.string.resetInfo));
                else if(!(Patterns.EMAIL_ADDRESS.matcher(email).matches()))
                    MeetDocConstant.normalToast(ForgotPassword.this,getString(R.string.verifyEmail));
                else {
                    MeetDocConstant.hideSoftKeyboard(ForgotPassword.this);
                    // The dialog is shown before the request is queued and is dismissed in both
                    // the success and error listeners.
                    progressDialog.show();
                    resetPassword(email);
                }

            }
            break;

            case R.id.back:{
                MeetDocConstant.preventMultipleClick(backImg);
                finish();
            }
            break;

        }

    }

    /*
  API calling - request a password reset for the given email
 */
    private void resetPassword(final String email) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_FORGOT_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so it still closes if the
                            // body is not valid JSON and the exception is only printed.
                            progressDialog.dismiss();
                            JSONObject jObject = new JSONObject(response);
                            Logger.v("Response", "response==" + jObject);
                            String Status = DefensiveClass.optString(jObject, "status");
                            String message = DefensiveClass.optString(jObject, "message");
                            // Only "true" and "false" lead to visible feedback; any other status
                            // closes the dialog with no message.
                            if (Status.equalsIgnoreCase("true")) {
                                Log.v("Registered successfully", "Successss");
                                MeetDocConstant.normalToast(ForgotPassword.this, message);
                                // finish() runs right after the toast, so the user sees the server
                                // message over the previous screen.
                                finish();
                            } else if (Status.equalsIgnoreCase("false")) {
                                MeetDocConstant.showDialog(ForgotPassword.this, getString(R.string.alert), message);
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
                        //This code is executed if there is an error.
                        Log.v("Volley Error", "onErrorResponse");
                        progressDialog.dismiss();
                        // After a request failure, a toast appears only when there is no usable
                        // connection; a server-side error while online shows nothing beyond
                        // closing the dialog.
                        checkNetwork();
                    }
                }
        )
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put(Constants.TAG_EMAIL, email);
                // The "type" field carries the intent extra captured in onCreate, so the same
                // screen can send different account types.
                parameters.put("type",type);
                Logger.v("parameters", "parameters==" + parameters);
                return parameters;
            }
        };

        // A 20000 ms timeout with 0 retries means one attempt only; the backoff multiplier has no
        // effect when no retry happens.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

//Creating a Request Queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(this.getApplicationContext());

//Adding request to the queue
        requestQueue.add(stringRequest);

    }


    /*
  API calling ends here
   */

    /*
    check network connection
     */
    private void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // CONNECTING counts as connected, so no toast appears while a network is still coming up;
        // a null NetworkInfo means no active network.
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
        } else {

            MeetDocConstant.normalToast(ForgotPassword.this,getString(R.string.neterror));

        }

    }
    /*
    check network ends here
     */
}
