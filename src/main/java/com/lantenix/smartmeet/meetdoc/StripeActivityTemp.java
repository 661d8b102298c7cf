/*
 * Shows a fee breakdown with a Stripe card widget, turns the card into a Stripe token and posts it
 * with the intent's payment data. If the "paymenttype" extra is "pendingpay", the post goes to the
 * payment endpoint; otherwise it goes to the appointment-booking endpoint. onCreate reads the data
 * map, "wayType" and an optional "paymenttype", then setData fills the fee, site charge, tax and
 * total fields. When "paymenttype" is present, setData also strips those amount keys from the map.
 * A pay click leads to getNonce, then to makePayment or pendingPayemnt, and either success opens
 * PaymentSuccess in a cleared task with the slot type. The paymentData map is shared throughout:
 * the publishable key is removed after tokenising, and paytoken and user_id are added when the
 * request body is built.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StripeActivityTemp extends AppCompatActivity implements View.OnClickListener{

    CardMultilineWidget cardMultilineWidget;
    TextView title, payok,feetxt,taxTxt,sitechargeTxt,totalAmttxt;
    ImageView back;
    Dialog dialog;
    final String TAG = "StripeActivity";
    /**
     * Holds the Stripe token id after createToken succeeds; empty until then.
     */
    String nonce = "";
    public static boolean completePayment;
    HashMap<String, String> paymentData = new HashMap<>();
    Card card;
    Stripe stripe;
    /**
     * Read from the "wayType" extra and passed to PaymentSuccess as "slot_type"; it can be null if
     * the extra is absent.
     */
    String waytType="";
    /**
     * Defaults to an empty string so the "pendingpay" check in getNonce is false when the extra is
     * missing.
     */
    String paymentType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stripe_activity);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        payok = findViewById(R.id.payOk);
        feetxt = findViewById(R.id.fee);
        taxTxt = findViewById(R.id.tax);
        sitechargeTxt=findViewById(R.id.sitecharge);
        totalAmttxt=findViewById(R.id.total);
        cardMultilineWidget = findViewById(R.id.card_input_widget);
        if (MeetDocApplication.isRTL(StripeActivityTemp.this)) {
            back.setRotation(180.0f);
        } else {
            back.setRotation(0);
        }
        // The caller must pass a HashMap under Constants.TAG_DATA holding currency, the amount
        // keys and the Stripe publishable key; it is read without a null check.
        paymentData = (HashMap<String, String>) getIntent().getSerializableExtra(Constants.TAG_DATA);
        waytType = getIntent().getStringExtra("wayType");
        Log.e("paymentDataa","-"+paymentData.toString());
        back.setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("paymenttype")) {
            paymentType = getIntent().getStringExtra("paymenttype");
        }
        // Must run before setData, because setData may remove currency and grand_total from the
        // map this label reads.
        payok.setText(getString(R.string.pay) + " " + paymentData.get("currency") + paymentData.get("grand_total"));
        // Fills the breakdown first and then may strip the amount keys, so the screen shows every
        // amount even when they will not be posted.
        setData();
        payok.setOnClickListener(this);
        back.setOnClickListener(this);
        dialog = MeetDocConstant.showProgressBar(StripeActivityTemp.this, getString(R.string.booking_in_progress));
        MeetDocApplication.hideKeyboard(StripeActivityTemp.this,findViewById(R.id.parentLay));
    }

    public void setData(){
        // Each field is the currency followed directly by the amount, so currency "$" and
        // doctor_fees "40" show "$40".
        feetxt.setText(paymentData.get("currency") + paymentData.get("doctor_fees"));
        sitechargeTxt.setText(paymentData.get("currency") + paymentData.get("sitefees"));
        taxTxt.setText(paymentData.get("currency") + paymentData.get("tax"));
        totalAmttxt.setText(paymentData.get("currency") + paymentData.get("grand_total"));

        // Only the presence of the extra matters here, not its value: any "paymenttype" removes
        // these five keys from what getParams will send.
        if (getIntent().hasExtra("paymenttype")) {
            paymentData.remove("doctor_fees");
            paymentData.remove("sitefees");
            paymentData.remove("tax");
            paymentData.remove("currency");
            paymentData.remove("grand_total");

        }
    }

    private void getNonce() {
        Log.e("checkKey",""+paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY));
        // The key must still be in paymentData at this point, because it is removed in the success
        // callback below.
        stripe = new Stripe(StripeActivityTemp.this, paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        nonce = token.getId();
                        // Removed so the publishable key is not posted to the server with the
                        // payment data.
                        paymentData.remove(Constants.TAG_STRIPE_PUBLISHKEY);
                        // The token is sent to the payment endpoint only for "pendingpay" in any
                        // letter case; every other value, including the empty default, books an
                        // appointment.
                        if (paymentType.equalsIgnoreCase("pendingpay")) {
                            Log.d("PendingPay", "SUCCESS" + paymentData.toString());
                            pendingPayemnt(nonce);
                        } else {
                            makePayment(nonce);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // The dialog is dismissed and the error shown as a toast.
                        dialog.dismiss();
                        MeetDocApplication.normalToast(getApplicationContext(), error + "");
                    }
                });
            }
        });
    }


    /**
     * Posts paymentData to the appointment-booking endpoint and acts on the "status" field of the
     * JSON reply.
     */
    private void makePayment(final String nonce) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_BOOK_APPOINTMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    Log.d(TAG, "onResponse: " + response);
                    JSONObject object = new JSONObject(response);
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        completePayment = true;
                        closeKeyboard();
                        Intent paymentSuccess = new Intent(StripeActivityTemp.this, PaymentSuccess.class);
                        // NEW_TASK together with CLEAR_TASK clears the current task, so Back from
                        // PaymentSuccess does not return to this or earlier booking screens.
                        paymentSuccess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The "type" extra is always "instant" on this path, whichever slot type
                        // is forwarded.
                        paymentSuccess.putExtra("type", "instant");
                        paymentSuccess.putExtra("slot_type", waytType);
                        startActivity(paymentSuccess);
                        finish();
                    } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        // "error" shows the disabled dialog only if MeetDocConstant.dialog is not
                        // already showing, and this screen stays open.
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                            MeetDocApplication.disabledDialog(StripeActivityTemp.this, DefensiveClass.optString(object, "message"));
                    } else {
                        // Any status other than "true" or "error" shows the server message and
                        // closes this screen.
                        MeetDocApplication.normalToast(StripeActivityTemp.this, DefensiveClass.optString(object, "message"));
                        finish();
                    }


                } catch (JSONException e) {
                    // An unparsable reply is only logged; the progress dialog was already
                    // dismissed.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                dialog.dismiss();
                MeetDocApplication.normalToast(StripeActivityTemp.this, error + "");
                // Turning the pay button back on lets the user retry after a network failure.
                payok.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the body, so paytoken and user_id are written
                // into the shared map just before sending.
                paymentData.put("paytoken", nonce);
                paymentData.put("user_id", GetSet.getUserId());
                Log.d(TAG, "f:  payment "+paymentData);
                return paymentData;
            }
        };
        // 20-second timeout with zero retries, so the payment POST is never repeated by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);

    }

    /**
     * Used for the "pendingpay" case: same flow and reply handling as makePayment, but posted to
     * the payment endpoint.
     */
    private void pendingPayemnt(final String nonce) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_PAYMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    Log.d(TAG, "onResponse: " + response);
                    JSONObject object = new JSONObject(response);
                    // A "true" status opens PaymentSuccess the same way as a completed booking,
                    // with "instant" and the forwarded slot type.
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        completePayment = true;
                        closeKeyboard();
                        Intent paymentSuccess = new Intent(StripeActivityTemp.this, PaymentSuccess.class);
                        paymentSuccess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        paymentSuccess.putExtra("type", "instant");
                        paymentSuccess.putExtra("slot_type", waytType);
                        startActivity(paymentSuccess);
                        finish();
                    } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                            MeetDocApplication.disabledDialog(StripeActivityTemp.this, DefensiveClass.optString(object, "message"));
                    } else {
                        MeetDocApplication.normalToast(StripeActivityTemp.this, DefensiveClass.optString(object, "message"));
                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                dialog.dismiss();
                MeetDocApplication.normalToast(StripeActivityTemp.this, error + "");
                // Lets the user tap pay again after a failed request.
                payok.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                paymentData.put("paytoken", nonce);
                paymentData.put("user_id", GetSet.getUserId());
                Log.d(TAG, "getParams:  payment "+paymentData);
                return paymentData;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);

    }
    /**
     * Hides the soft keyboard for whichever view has focus; if nothing has focus there is no
     * window token to use and nothing is done.
     */
    private void closeKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payOk:
                MeetDocApplication.preventMultipleClick(payok);
                // Disabled before the card check so a second tap cannot start another token
                // request; the invalid-card branch turns it back on.
                payok.setEnabled(false);
                //check null
                card = cardMultilineWidget.getCard();

                // getCard returns null for incomplete or invalid widget input, so no Stripe
                // request is made and the user sees a toast.
                if (card == null) {
                    MeetDocApplication.normalToast(StripeActivityTemp.this, getString(R.string.invalid_card_data));
                    payok.setEnabled(true);
                } else {
                    dialog.show();
                    getNonce();
                }
                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                // Back closes the screen without paying and leaves completePayment unchanged.
                finish();
                break;

        }

    }
}
