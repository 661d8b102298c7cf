/*
 * Collects card details in a Stripe card widget, turns them into a Stripe token and posts that
 * token with the booking data from the intent to the trip-booking endpoint. A pay click checks the
 * card, shows the progress dialog and calls getNonce, whose success callback calls makePayment;
 * the Volley listeners in makePayment dismiss the dialog and report the outcome. The paymentData
 * map is shared by all of these steps: the publishable key is taken out once a token exists, and
 * paytoken and user_id are put in just before the request is sent. The static completePayment flag
 * is set on a successful booking and stays set after this activity finishes.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

public class StripeActivity extends AppCompatActivity implements View.OnClickListener {

    CardMultilineWidget cardMultilineWidget;
    TextView title, payok;
    ImageView close;
    Dialog dialog;
    final String TAG = "StripeActivity";
    /**
     * Holds the Stripe token id once createToken succeeds and stays empty until then.
     */
    String nonce = "";
    public static boolean completePayment;
    /**
     * Replaced in onCreate by the intent extra, so this empty map is only the value before
     * onCreate runs.
     */
    HashMap<String, String> paymentData = new HashMap<>();
    Card card;
    Stripe stripe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stripe_activity);
        close = findViewById(R.id.close);
        title = findViewById(R.id.title);
        payok = findViewById(R.id.payOk);
        cardMultilineWidget = findViewById(R.id.card_input_widget);
        if (MeetDocApplication.isRTL(StripeActivity.this)) {
            close.setRotation(180.0f);
        } else {
            close.setRotation(0);
        }
        // The caller must put a HashMap under Constants.TAG_DATA, because the next lines read it
        // without a null check. It must carry currency, grand_total and the Stripe publishable
        // key.
        paymentData = (HashMap<String, String>) getIntent().getSerializableExtra(Constants.TAG_DATA);
        close.setVisibility(View.VISIBLE);

        // Currency and amount are joined with no space, so currency "$" and grand_total "25.00"
        // show the pay string, a space and then "$25.00".
        payok.setText(getString(R.string.pay) + " " + paymentData.get("currency") + paymentData.get("grand_total"));
        payok.setOnClickListener(this);
        close.setOnClickListener(this);
        // Created once here but shown only when a pay click passes the card check; every callback
        // path then dismisses it.
        dialog = MeetDocConstant.showProgressBar(StripeActivity.this, getString(R.string.booking_in_progress));
        MeetDocApplication.hideKeyboard(StripeActivity.this,findViewById(R.id.parentLay));
    }


    private void getNonce() {
        // A new Stripe client is built on each call, using the publishable key taken from
        // paymentData.
        stripe = new Stripe(StripeActivity.this, paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stripe.createToken(card, new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        nonce = token.getId();
                        // Removed so the key is not part of the map that getParams sends with the
                        // booking request.
                        paymentData.remove(Constants.TAG_STRIPE_PUBLISHKEY);
                        makePayment(nonce);
                    }

                    @Override
                    public void onError(Exception error) {
                        dialog.dismiss();
                        MeetDocApplication.normalToast(getApplicationContext(), error + "");
                    }
                });
            }
        });
    }


    /**
     * Posts paymentData to the trip-booking endpoint with the token as paytoken and branches on
     * the "status" field of the JSON reply.
     */
    private void makePayment(final String nonce) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_BOOK_TRIP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    Log.d(TAG, "onResponse: " + response);
                    JSONObject object = new JSONObject(response);

                    // Compared case-insensitively: "true" means booked, "error" shows the disabled
                    // dialog and stays on this screen, and any other value shows the message and
                    // closes.
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        completePayment = true;
                        final AlertDialog alertDialog = new AlertDialog.Builder(StripeActivity.this).create();
                        alertDialog.setTitle(getString(R.string.success));
                        alertDialog.setMessage(DefensiveClass.optString(object, "message"));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                // The activity closes only when the user presses OK, so the
                                // success message stays visible until then.
                                finish();
                            }
                        });
                        alertDialog.show();
                        MeetDocApplication.normalToast(StripeActivity.this, DefensiveClass.optString(object, "message"));
                    } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        // Skipped while MeetDocConstant.dialog is already showing, so a second
                        // disabled dialog is not stacked on the first.
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                            MeetDocApplication.disabledDialog(StripeActivity.this, DefensiveClass.optString(object, "message"));
                    } else {
                        MeetDocApplication.normalToast(StripeActivity.this, DefensiveClass.optString(object, "message"));
                        finish();
                    }


                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the progress dialog was
                    // already dismissed above.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                dialog.dismiss();
                MeetDocApplication.normalToast(StripeActivity.this, error + "");
                // Re-enabling the pay button here lets the user try again after a network or
                // server failure.
                payok.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Called by Volley when it builds the body, so the token and user id are written
                // into the shared map right before sending.
                paymentData.put("paytoken", nonce);
                paymentData.put("user_id", GetSet.getUserId());
                Log.d(TAG, "getParams: " + paymentData);
                return paymentData;
            }
        };
        // 20-second timeout with zero retries, so Volley never resends the booking POST on its
        // own.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payOk:
                MeetDocApplication.preventMultipleClick(payok);
                // Disabled before the card check so repeated taps cannot start a second token
                // request; the null-card branch turns it back on.
                payok.setEnabled(false);
                //close keyboard
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                //check null
                card = cardMultilineWidget.getCard();

                // getCard returns null when the widget input is incomplete or invalid, so no token
                // is requested then.
                if (card == null) {
                    MeetDocApplication.normalToast(StripeActivity.this, getString(R.string.invalid_card_data));
                    payok.setEnabled(true);
                } else {
                    dialog.show();
                    getNonce();
                }
                break;
            case R.id.close:
                MeetDocApplication.preventMultipleClick(close);
                // Leaves without paying and without setting completePayment.
                finish();
                break;

        }

    }
}
