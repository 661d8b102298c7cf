/*
 * Edits or creates a review. It shows the title, comments and rating passed in the intent and lets
 * the user change them. On save it checks connectivity and that a rating and a comment are
 * present, then posts to the write-review API. On status "true" it shows the server message and
 * closes; on "error" or "false" it shows an alert and stays open. One progress dialog, built in
 * onCreate, is shown while the request runs and closed in each callback path.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditReviewActivity extends AppCompatActivity implements View.OnClickListener {
    Intent intent;
    TextView customTextViewTitle;
    ImageView imageViewBack;
    RatingBar customRatingBarRate;
    /**
     * Set only by the rating bar's click listener and used for the label; the value sent is read
     * from the bar itself.
     */
    Float stringRatingValue;
    TextView textViewRating;
    EditText editTextReviewComments;
    CustomTextView customTextViewSave;
    String stringTitle;
    /**
     * An empty id marks a new review, as getParams shows. getParams calls equalsIgnoreCase on it,
     * so the intent has to supply this extra.
     */
    String stringReviewId;
    String stringReviewComments;
    String stringReviewRating;
    String stringDoctorId;
    String stringBookingId;
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A coloured status bar needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }
        setContentView(R.layout.activity_edit_review);
        intent = getIntent();
        customTextViewSave = findViewById(R.id.reset);
        customTextViewTitle = findViewById(R.id.title);
        editTextReviewComments = findViewById(R.id.editReviewComments);
        imageViewBack = findViewById(R.id.back);
        textViewRating = findViewById(R.id.ratingTextView);
        imageViewBack.setVisibility(View.VISIBLE);
        customRatingBarRate = findViewById(R.id.ratingBar);
        customTextViewSave.setVisibility(View.VISIBLE);
        customTextViewTitle.setVisibility(View.VISIBLE);
        customTextViewSave.setOnClickListener(EditReviewActivity.this);
        customTextViewSave.setText(getString(R.string.save).toUpperCase());
        customTextViewSave.setTextColor(getColor(R.color.white));
        imageViewBack.setOnClickListener(EditReviewActivity.this);
        if (intent != null) {
            stringTitle = intent.getStringExtra("Title");
            stringReviewId = intent.getStringExtra("ReviewId");
            stringReviewComments = intent.getStringExtra("ReviewComments");
            stringReviewRating = intent.getStringExtra("ReviewRating");
            stringDoctorId = intent.getStringExtra("ReviewDoctorId");
            stringBookingId = intent.getStringExtra("ReviewBookingId");
            editTextReviewComments.setText(stringReviewComments);
            // The rating is parsed only when it is present. For example "4.5" sets the bar to 4.5
            // and the label to "4.5 Out of 5"; text that is not a number makes parseFloat throw.
            if (stringReviewRating != null && !stringReviewRating.equalsIgnoreCase("")) {
                customRatingBarRate.setRating(Float.parseFloat(stringReviewRating));
                textViewRating.setText(stringReviewRating + " Out of 5");
            }
        }

        customTextViewTitle.setText(stringTitle);
        // The label is refreshed from the bar's current rating when the bar gets a click.
        customRatingBarRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stringRatingValue = customRatingBarRate.getRating();
                textViewRating.setText(stringRatingValue + " Out of 5");
            }
        });
        // Built once here and shown from saveDetails each time a request starts.
        progressDialog = MeetDocConstant.showProgressBar(EditReviewActivity.this, getString(R.string.loading));
        // Comments are capped at 250 characters and pass through EMOJI_FILTER.
        editTextReviewComments.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The save button uses the id reset.
            case R.id.reset:
                if (checkNetwork()) {
                    saveDetails();
                }
                break;
        }
    }

    /**
     * Counts CONNECTED or CONNECTING as available, so a save can start before the link is fully
     * up; otherwise it shows the network-error toast and returns false.
     */
    private boolean checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(EditReviewActivity.this, getString(R.string.neterror));
            return false;
        }
    }

    private void saveDetails() {
        // String.valueOf(0.0f) is "0.0", so only a zero rating is refused. This check runs first,
        // so a user missing both the rating and the comments sees the rating prompt.
        if (String.valueOf(customRatingBarRate.getRating()).equalsIgnoreCase("0.0")) {
            MeetDocApplication.normalToast(EditReviewActivity.this, getString(R.string.enter_rating));
        } else if (editTextReviewComments.getText().toString().equalsIgnoreCase("")) {
            MeetDocApplication.normalToast(EditReviewActivity.this, getString(R.string.empty_comments));
        } else {
            progressDialog.show();
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.API_WRITEREVIEW,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                progressDialog.cancel();
                                JSONObject jsonObject = new JSONObject(response);
                                String Status = DefensiveClass.optString(jsonObject, "status");
                                String Message = DefensiveClass.optString(jsonObject, "message");
                                if (Status.equalsIgnoreCase("true")) {
                                    MeetDocApplication.normalToast(EditReviewActivity.this, Message);
                                    finish();
                                } else if (Status.equalsIgnoreCase("error")) {
                                    // getString throws JSONException when "message" is missing;
                                    // the catch below dismisses the dialog.
                                    MeetDocApplication.defaultdialog(EditReviewActivity.this, getResources().getString(R.string.alert), jsonObject.getString("message"));
                                } else if (Status.equalsIgnoreCase("false")) {
                                    MeetDocApplication.defaultdialog(EditReviewActivity.this, getResources().getString(R.string.alert), Message);
                                }
                                progressDialog.dismiss();
                            } catch (
                                    JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.e("Error", "Error: " + error.getMessage());
                            // A network failure hides the dialog and leaves the screen open; the
                            // error only goes to the log.
                            progressDialog.cancel();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("review_id", stringReviewId);
                    params.put("review", editTextReviewComments.getText().toString());
                    // The rating is sent as float text, for example "4.0".
                    params.put("rating", String.valueOf(customRatingBarRate.getRating()));
                    // A new review carries its author and booking; an edit only needs the review id
                    if (stringReviewId.equalsIgnoreCase("")) {
                        params.put("language", "en");
                        params.put("user_id", GetSet.getUserId());
                        params.put("doctor_id", stringDoctorId);
                        params.put("reservation_id", stringBookingId);
                    } else {
                        // On an edit these four keys are sent as empty strings rather than left
                        // out.
                        params.put("language", "");
                        params.put("user_id", "");
                        params.put("doctor_id", "");
                        params.put("reservation_id", "");
                    }
                    Log.e("parameters", " Filter api " + params.toString());
                    return params;
                }
            };
            // 20-second timeout and no retries, so a slow save ends in onErrorResponse instead of
            // being posted again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        }
    }
}
