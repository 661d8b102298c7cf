/*
 * Shows the user's four notification preferences, loads their saved state from the server and
 * posts changes back when the screen is left. getsettingsdata fills the checkboxes from the
 * response, and each checkbox listener writes "1" or "0" under its key into namevaluepairs.
 * Leaving through the back arrow or the system back key calls setsettings, which posts
 * namevaluepairs with the user id added. The settings form stays hidden behind a loader until the
 * settings request answers or fails.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title;
    CheckBox pushnotification, messages, notreseravation, emailreservation;
    /**
     * Server values as parsed by ApiParsing.getsettings; a setting counts as on only when its
     * value is "enable".
     */
    HashMap<String, String> datas = new HashMap<>();
    /**
     * Pending changes to send. A key appears only after its checkbox has changed state at least
     * once, and setsettings adds user_id to this same map.
     */
    HashMap<String, String> namevaluepairs = new HashMap<>();
    AVLoadingIndicatorView loader;
    RelativeLayout mainlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        pushnotification = findViewById(R.id.pushnotification);
        messages = findViewById(R.id.messages);
        notreseravation = findViewById(R.id.notificationreservation);
        emailreservation = findViewById(R.id.emailreservation);
        loader = findViewById(R.id.loadingIndicator);
        mainlay = findViewById(R.id.mainLay);

        title.setText(getString(R.string.notification));
        back.setOnClickListener(NotificationActivity.this);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);

        } else {
            back.setRotation(0);

        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        mainlay.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        getsettingsdata();

        // Volley delivers the settings response on the main thread after onCreate returns, so
        // these listeners are already registered by then. The setChecked calls in getsettingsdata
        // therefore also record each key whose server value differs from the checkbox's layout
        // state.
        pushnotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    namevaluepairs.put("push_notification", "1");
                } else {
                    namevaluepairs.put("push_notification", "0");
                }
            }
        });
        messages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    namevaluepairs.put("notification_messages", "1");
                } else {
                    namevaluepairs.put("notification_messages", "0");
                }
            }
        });
        notreseravation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    namevaluepairs.put("notification_reservation", "1");
                } else {
                    namevaluepairs.put("notification_reservation", "0");
                }
            }
        });
        emailreservation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    namevaluepairs.put("email_reservation", "1");
                } else {
                    namevaluepairs.put("email_reservation", "0");
                }
            }
        });

    }

    /**
     * Posts user_id and applies the returned settings. Whenever the parsed map is non-empty, each
     * of the four keys must be present, since each value is compared with "enable" directly.
     */
    private void getsettingsdata() {
        StringRequest getReq = new StringRequest(Request.Method.POST, Constants.API_GET_SETTINGS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "getSetting" + response);
                        ApiParsing app = new ApiParsing(NotificationActivity.this);
                        datas.putAll(app.getsettings(response));
                        // An empty parse result leaves every checkbox in its layout state.
                        if (datas.size() != 0) {
                            if (datas.get("push_notification").equals("enable")) {
                                pushnotification.setChecked(true);
                            } else {
                                pushnotification.setChecked(false);
                            }
                            if (datas.get("notification_messages").equals("enable")) {
                                messages.setChecked(true);
                            } else {
                                messages.setChecked(false);
                            }
                            if (datas.get("notification_reservation").equals("enable")) {
                                notreseravation.setChecked(true);
                            } else {
                                notreseravation.setChecked(false);
                            }
                            if (datas.get("email_reservation").equals("enable")) {
                                emailreservation.setChecked(true);
                            } else {
                                emailreservation.setChecked(false);
                            }
                        }
                        // The form stays hidden until the server answers, or until a network
                        // error; without settings the defaults are shown.
                        mainlay.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainlay.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> aParams = new HashMap<String, String>();
                aParams.put("user_id", GetSet.getUserId());
                return aParams;
            }
        };
        // 20-second timeout with no retry.
        getReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(getReq);
    }

    /**
     * Fire-and-forget save: the response is only logged, and the screen does not wait for it.
     * getParams puts user_id into namevaluepairs and returns that map itself, so the body holds
     * only the changed keys plus the id.
     */
    private void setsettings() {
        StringRequest postReq = new StringRequest(Request.Method.POST, Constants.API_SET_SETTINGS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("Login Error", "Error: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                namevaluepairs.put("user_id", GetSet.getUserId());
                Log.e("inputparam", "-" + namevaluepairs);
                return namevaluepairs;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(postReq);
    }


    @Override
    public void onBackPressed() {
        // The save is queued before the activity finishes. The queue comes from the application
        // object with the application context, not from this activity.
        setsettings();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered on resume and unregistered on pause, so it is active only
        // while this screen is in front.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back arrow saves the same way as the system back key before closing.
                MeetDocApplication.preventMultipleClick(back);
                setsettings();
                finish();
                break;
        }
    }
}
