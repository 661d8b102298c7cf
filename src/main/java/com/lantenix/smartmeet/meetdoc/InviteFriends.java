/*
 * Runs an invite screen. On creation it posts the user id to the admin-data endpoint and renders
 * the returned main and sub content as HTML in a WebView inside the terms panel. Meanwhile the
 * token field collects email addresses into the static sendmail list. Pressing invite joins those
 * addresses, or a single valid address typed into the field, into Emails, and SendInvite posts
 * them with the user id and the stored language code. stepcount records whether the terms panel is
 * open, so back first returns to the invite panel and only then closes the screen.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.lantenix.smartmeet.external.ContactsCompletionView;
import com.lantenix.smartmeet.external.Person;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends BaseActivity implements TokenCompleteTextView.TokenListener, View.OnClickListener {
    ImageView back;
    TextView titletxt, share, invit, terms;
    WebView mainContent;
    LinearLayout termsLay, inviteLay;
    ContactsCompletionView completionView;
    /**
     * Static, so the collected addresses are shared by every instance; they are cleared when the
     * screen is created and after a successful invite.
     */
    public static ArrayList<String> sendmail = new ArrayList<>();
    /**
     * 0 while the invite panel is shown and 1 while the terms panel is open; backAction reads it
     * to decide between switching panels and finishing.
     */
    int stepcount = 0;
    /**
     * Comma-separated address string built in onClick just before SendInvite; the request's
     * getParams reads it when Volley builds the body.
     */
    String Emails;
    /**
     * Progress dialog created at the end of onCreate; SendInvite shows it and both of its
     * callbacks dismiss it.
     */
    Dialog dialog;
    /**
     * Filled from the admin-data response; its main_content and sub_content entries are joined to
     * build the WebView HTML.
     */
    HashMap<String, String> admindata = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);
        // The list is static, so this drops addresses left behind by any earlier instance of the
        // screen.
        sendmail.clear();

        MeetDocConstant.init(getApplicationContext());
        // Registered here and again in onResume; onPause unregisters it.
        MeetDocConstant.registerReceiver(this);

        back = findViewById(R.id.back);
        titletxt = findViewById(R.id.title);
        share = findViewById(R.id.shareTxt);
        invit = findViewById(R.id.invit);
        terms = findViewById(R.id.terms);
        completionView = findViewById(R.id.searchView);
        mainContent = findViewById(R.id.mainContent);
        inviteLay = findViewById(R.id.inviteLay);
        termsLay = findViewById(R.id.termsLay);

        if (MeetDocApplication.isRTL(InviteFriends.this))
            completionView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        back.setVisibility(View.VISIBLE);
        titletxt.setVisibility(View.VISIBLE);
        titletxt.setText(getString(R.string.invite_friends));
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        invit.setOnClickListener(this);
        terms.setOnClickListener(this);

        // A typed space ends the current entry and turns it into a token.
        completionView.setSplitChar(' ');
        completionView.setTokenListener(this);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        MeetDocApplication.hideKeyboard(this, findViewById(R.id.parentLay));

        // Queued before the progress dialog is created; its callbacks never use dialog, so that
        // field need not be set yet.
        getadmindata();

        dialog = MeetDocConstant.showProgressBar(this, getString(R.string.please_wait));


    }

    /**
     * Posts Emails to the invite endpoint while the progress dialog is shown. The response's
     * status decides what follows. "true" shows a confirmation and clears both the chips and
     * sendmail. "error" shows the disabled dialog. Any other value shows a Failed dialog. Every
     * path, including parse exceptions and network errors, re-enables the invite button that
     * onClick disabled.
     */
    private void SendInvite() {
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_SEND_INVITE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v("res", "res=" + response);
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    String message = DefensiveClass.optString(jsonObject, "message");
                    if (status.equalsIgnoreCase("true")) {
                        MeetDocApplication.defaultdialog(InviteFriends.this, InviteFriends.this.getResources().getString(R.string.invited), message);
                        completionView.clear();
                        sendmail.clear();
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // Skips a second dialog when MeetDocConstant's own dialog is already on
                        // screen.
                        if (!(MeetDocConstant.dialog != null && MeetDocConstant.dialog.isShowing()))
                            MeetDocApplication.disabledDialog(InviteFriends.this, DefensiveClass.optString(jsonObject, "message"));
                    } else {
                        MeetDocApplication.defaultdialog(InviteFriends.this, "Failed", message);
                    }

                    int count = 20;
                    do {
                        count--;
                    } while (count > 0);
                    invit.setEnabled(true);
                } catch (JSONException e) {
                    invit.setEnabled(true);
                    e.printStackTrace();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    invit.setEnabled(true);

                } catch (Exception e) {
                    e.printStackTrace();
                    invit.setEnabled(true);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                dialog.dismiss();
                invit.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // language_code is the key LanguageActivity writes; "en" is sent when nothing has
                // been saved yet.
                SharedPreferences lanpref = getSharedPreferences("LangPref", MODE_PRIVATE);

                params.put("user_id", GetSet.getUserId());
                params.put("email_id", Emails);
                params.put("language", lanpref.getString("language_code", "en"));
                Logger.v("parameters", "parameters==" + params);
                return params;
            }
        };
        // 20-second timeout with 0 retries, so Volley does not resend the invite POST after a
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);


    }

    /**
     * Fetches admin data for the user and loads it into the WebView. The parsed map is merged into
     * admindata before status is checked. On "true" in a right-to-left locale the main content is
     * wrapped in an html element with dir="rtl", and sub_content follows after the closing tag. In
     * other locales the two parts are joined with a newline. On "error" an alert shows the server
     * message, and network errors are only logged.
     */
    private void getadmindata() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_ADMIN_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiParsing parsing = new ApiParsing(InviteFriends.this);
                admindata.putAll(parsing.getadmindata(response));
                Logger.v("ADMINDATA=====>>", Constants.TAG_DATA + admindata);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");


                    if (status.equalsIgnoreCase("true")) {

                        // JavaScript and wide-viewport settings are applied before loadData, so
                        // the first render already uses them.
                        mainContent.getSettings().setJavaScriptEnabled(true);
                        mainContent.getSettings().setLoadWithOverviewMode(true);
                        mainContent.getSettings().setUseWideViewPort(true);
                        if (MeetDocApplication.isRTL(InviteFriends.this)) {
                            mainContent.loadData("<html dir=\"rtl\" lang=\"\"><body>" + admindata.get("main_content") + "</body></html>\n" + admindata.get("sub_content"), "text/html", "UTF-8");
                        } else {
                            mainContent.loadData(admindata.get("main_content") + "\n" + admindata.get("sub_content"), "text/html", "UTF-8");

                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showErrorDialog(InviteFriends.this, getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };

        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());

        requestQueue.add(stringRequest);
    }

    /**
     * With the terms panel open (stepcount 1) it restores the invite panel and button and resets
     * stepcount; otherwise it finishes the activity. Both the toolbar arrow and the system back
     * key route here.
     */
    private void backAction() {

        if (stepcount == 1) {
            stepcount = 0;
            invit.setVisibility(View.VISIBLE);
            inviteLay.setVisibility(View.VISIBLE);
            termsLay.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onTokenAdded(Object token) {

        // Adds the address from Person.getEmail(); onTokenRemoved removes by the token's
        // getAddress(), so a removal matches only when both give the same string.
        InviteFriends.sendmail.add(Person.getEmail());
        Log.v("Add" + Person.getEmail(), "mail" + InviteFriends.sendmail);

    }

    @Override
    public void onTokenRemoved(Object token) {
        for (Object obj : completionView.getObjects()) {

        }
        // ArrayList.remove(Object) drops only the first equal entry, so an address added twice is
        // still listed once after one removal.
        InviteFriends.sendmail.remove(((Person) token).getAddress());
        Log.v("remove" + ((Person) token).getAddress(), "mail" + InviteFriends.sendmail);


    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables share, which onClick disables before opening the chooser, once the user comes
        // back to this screen.
        share.setEnabled(true);

        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    /**
     * Each handler first calls preventMultipleClick on its view, then acts. Back and terms switch
     * panels, share opens the system chooser with the referral URL, and invite validates input
     * before calling SendInvite.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            backAction();
        } else if (id == R.id.shareTxt) {
            MeetDocApplication.preventMultipleClick(share);
            share.setEnabled(false);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, GetSet.getReferUrl());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));

        } else if (id == R.id.invit) {
            MeetDocApplication.preventMultipleClick(invit);
            // Disabled until the request finishes or validation fails, so repeated taps do not
            // queue duplicate invites.
            invit.setEnabled(false);

            // Chips take priority; the typed text is used only when no chip has been added.
            if (!sendmail.isEmpty()) {
                Emails = sendmail.toString();
                Emails = Emails.replace("[", "");
                Emails = Emails.replace("]", "");
                Emails = Emails.replaceAll(" ", "");
                Logger.v("Emails====", "" + Emails);
                SendInvite();
            } else if (completionView.getText().toString().trim().length() != 0 && Patterns.EMAIL_ADDRESS.matcher(completionView.getText().toString().trim()).matches()) {

                Emails = completionView.getText().toString().trim();
                SendInvite();
            } else {
                // Nothing valid to send, so no request will re-enable the button; it is re-enabled
                // here instead.
                MeetDocApplication.showDialog(this, getResources().getString(R.string.alert), getResources().getString(R.string.enteremail));
                invit.setEnabled(true);
            }

        } else if (id == R.id.terms) {
            MeetDocApplication.preventMultipleClick(terms);
            MeetDocApplication.hideSoftKeyboard(InviteFriends.this);
            // Shows the terms panel and sets stepcount so that back returns to the invite panel
            // instead of finishing.
            stepcount = 1;
            invit.setVisibility(View.GONE);
            inviteLay.setVisibility(View.GONE);
            termsLay.setVisibility(View.VISIBLE);
        }
    }


}
