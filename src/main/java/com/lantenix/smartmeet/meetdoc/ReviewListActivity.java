/*
 * Lists one doctor's reviews under a summary of the average rating and the review count, fetched
 * page by page with Volley POST requests. onCreate rebuilds a minimal session from shared
 * preferences when GetSet has no user id, picks doctorId from the intent or from the signed-in
 * user, sets up the RecyclerView and a scroll listener, and then asks for the first page.
 * getReviews shares isLoading and hasMore with the scroll listener: the listener asks for offset
 * reviewAry.size() only when no request is running and the last page was full. Each reply appends
 * rows, or replaces them at offset 0, refreshes the summary through setSummary and switches the
 * empty-state text. ReviewAdapter renders reviewAry itself, so adding to that list and notifying
 * the adapter is all that a new page needs.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every review of one doctor, newest first, loaded page by page from the reviewlist endpoint.
 * DoctorDetailsActivity passes "wayType" = "doctordetails" and "doctor_id"; the doctor's own
 * entries (DashBoard reviews tile, AdminNotification review rows) pass nothing, and then the
 * signed-in doctor's reviews are shown.
 */
public class ReviewListActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "ReviewListActivity";
    ImageView backImg;
    TextView titleTxt, averageTxt, totalReviewTxt, nullText;
    RatingBar averageRatingBar;
    LinearLayout summaryLay;
    RecyclerView reviewList;
    AVLoadingIndicatorView loading;
    ReviewAdapter reviewAdapter;
    /**
     * This is the same list object that ReviewAdapter holds, and each map carries the keys filled
     * in getReviews.
     */
    ArrayList<HashMap<String, String>> reviewAry = new ArrayList<>();
    /**
     * wayType stays "" unless the intent supplies one, and doctorId is the value getReviews posts
     * as the doctor id.
     */
    String wayType = "", doctorId = "";
    /**
     * This is the page size posted as the limit, and a reply with fewer results than this ends
     * paging.
     */
    int limitCnt = Constants.OVERALL_LIMIT;
    /**
     * isLoading stops a second request while one is running. hasMore turns false on a short page,
     * on an "error" status, or on any status other than "true".
     */
    boolean isLoading = false, hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);

        backImg = findViewById(R.id.back);
        titleTxt = findViewById(R.id.title);
        summaryLay = findViewById(R.id.summaryLay);
        averageTxt = findViewById(R.id.averageRating);
        averageRatingBar = findViewById(R.id.averageRatingBar);
        totalReviewTxt = findViewById(R.id.totalReview);
        reviewList = findViewById(R.id.reviewList);
        nullText = findViewById(R.id.nullText);
        loading = findViewById(R.id.loading);

        // The back arrow is mirrored for right-to-left layouts.
        if (MeetDocApplication.isRTL(ReviewListActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        backImg.setOnClickListener(this);

        // Opened from a notification the session may not be in memory yet.
        if (GetSet.getUserId().isEmpty()) {
            // Only the user type, id and first name are restored, and only when the stored
            // isLogged flag is true. Otherwise GetSet keeps its empty id.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
            if (pref.getBoolean("isLogged", false)) {
                GetSet.setLogged(true);
                GetSet.setUserType(pref.getString("user_type", ""));
                GetSet.setUserId(pref.getString("user_id", null));
                GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
            }
        }

        // The null check keeps wayType non-null, so the equalsIgnoreCase call below cannot fail.
        if (getIntent().getStringExtra("wayType") != null) {
            wayType = getIntent().getStringExtra("wayType");
        }
        // Without a doctor_id extra the list is the signed-in doctor's own reviews.
        if (wayType.equalsIgnoreCase("doctordetails") && getIntent().getStringExtra("doctor_id") != null) {
            doctorId = getIntent().getStringExtra("doctor_id");
        } else {
            // A "doctordetails" entry that lacks doctor_id also lands here, and it shows the
            // signed-in user's reviews under the "My reviews" title.
            doctorId = GetSet.getUserId() == null ? "" : GetSet.getUserId();
            titleTxt.setText("My reviews");
        }

        // This is final so the scroll listener can ask it for the last visible row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        reviewList.setLayoutManager(layoutManager);
        reviewAdapter = new ReviewAdapter(this, reviewAry);
        reviewList.setAdapter(reviewAdapter);
        reviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Next page once the last row shows, unless a page is loading or the last one was short.
                if (dy > 0 && !isLoading && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= reviewAry.size() - 1) {
                    // The next offset is the number of rows already held. For example, after two
                    // full pages with a limit of 10, it asks for offset 20.
                    getReviews(reviewAry.size());
                }
            }
        });

        // The spinner is shown only before the first page, and later pages load without it.
        loading.setVisibility(View.VISIBLE);
        getReviews(0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Loads one page starting at row offset; offset 0 replaces the list.
     */
    private void getReviews(final int offset) {
        // This is set before queueing so that scroll events during the request do not start a
        // duplicate page.
        isLoading = true;
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_REVIEWLIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // isLoading is cleared before parsing, so a parse failure below does not
                        // leave paging blocked.
                        isLoading = false;
                        loading.setVisibility(View.GONE);
                        Logger.v(TAG, "reviewlist=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // The list is cleared only inside a successful reply, so old rows
                                // stay on screen if a first-page request fails.
                                if (offset == 0) {
                                    reviewAry.clear();
                                }
                                // The summary is refreshed from every successful page, so the most
                                // recent reply's average and total are shown.
                                setSummary(DefensiveClass.optString(jsonObject, Constants.TAG_AVERAGE_RATING),
                                        DefensiveClass.optString(jsonObject, Constants.TAG_TOTAL_REVIEW));
                                // getJSONArray throws when result is missing. The rest of this
                                // branch is then skipped with hasMore unchanged, and control falls
                                // to the empty-state check.
                                JSONArray result = jsonObject.getJSONArray(Constants.TAG_RESULT);
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject item = result.getJSONObject(i);
                                    HashMap<String, String> review = new HashMap<>();
                                    review.put("review_id", DefensiveClass.optString(item, "review_id"));
                                    review.put("rating", DefensiveClass.optString(item, "rating"));
                                    review.put("review", DefensiveClass.optString(item, "review"));
                                    review.put("user_id", DefensiveClass.optString(item, "user_id"));
                                    review.put("username", DefensiveClass.optString(item, "username"));
                                    review.put("date", DefensiveClass.optString(item, "date"));
                                    review.put("profile_image", DefensiveClass.optString(item, "profile_image"));
                                    reviewAry.add(review);
                                }
                                // With a limit of 10, a page of 10 results keeps paging on, while
                                // 7 results or 0 results stop it.
                                hasMore = result.length() >= limitCnt;
                                reviewAdapter.notifyDataSetChanged();
                            } else if (status.equalsIgnoreCase("error")) {
                                hasMore = false;
                                // The message dialog opens only if no dialog is already showing,
                                // so repeated replies do not stack dialogs.
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(ReviewListActivity.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                hasMore = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs for every outcome, including a JSON failure, so the empty text
                        // always matches the rows currently held.
                        nullText.setVisibility(reviewAry.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error leaves hasMore as it was, so a later scroll can ask for the same offset
                // again.
                isLoading = false;
                loading.setVisibility(View.GONE);
                Logger.e(TAG, "Error: " + error.getMessage());
                nullText.setVisibility(reviewAry.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both the signed-in user id and the doctor id are sent. For the own-reviews case,
                // doctorId was taken from the same user id.
                params.put(Constants.TAG_USERID, GetSet.getUserId() == null ? "" : GetSet.getUserId());
                params.put(Constants.TAG_DOCTOR_ID, doctorId);
                params.put(Constants.TAG_OFFSET, String.valueOf(offset));
                params.put(Constants.TAG_LIMIT, String.valueOf(limitCnt));
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // The request has a 20-second timeout and zero retries, so a slow POST is not sent a
        // second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every request from this screen goes through the application's shared queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    private void setSummary(String averageRating, String totalReview) {
        // Non-numeric text, including an empty string, falls back to 0, which shows "0.0" and an
        // empty rating bar.
        float average = 0;
        try {
            average = Float.parseFloat(averageRating);
        } catch (NumberFormatException e) {
            average = 0;
        }
        // An empty total is shown as 0 followed by the reviews label.
        if (totalReview.equals("")) {
            totalReview = "0";
        }
        summaryLay.setVisibility(View.VISIBLE);
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so 4.25
        // shows as "4.3".
        averageTxt.setText(String.format(java.util.Locale.ENGLISH, "%.1f", average));
        averageRatingBar.setRating(average);
        totalReviewTxt.setText(totalReview + " " + getString(R.string.reviews));
    }

    /**
     * One row per review: reviewer, date ("dd MMM yyyy" from epoch seconds), stars and text.
     */
    public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {
        Context context;
        /**
         * Items is the activity's reviewAry, so rows added there appear once notifyDataSetChanged
         * is called.
         */
        ArrayList<HashMap<String, String>> Items;

        public ReviewAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.Items = items;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.doctor_reviewlist_adapter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> review = Items.get(position);
            holder.textViewName.setText(review.get("username"));
            holder.textViewComments.setText(review.get("review"));
            // A rating that cannot be parsed shows as zero stars instead of failing the bind.
            float rating = 0;
            try {
                rating = Float.parseFloat(review.get("rating"));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            holder.ratingBar.setRating(rating);
            String date = "";
            try {
                // A non-numeric date, including an empty one, leaves the date text blank instead
                // of failing the bind.
                date = MeetDocApplication.getDate(Long.parseLong(review.get("date")), "dd MMM yyyy");
            } catch (NumberFormatException e) {
                date = "";
            }
            holder.textViewDate.setText(date);
            // Both branches set an image, so a recycled row never keeps the previous reviewer's
            // photo. Picasso uses the placeholder both while loading and on error.
            if (review.get("profile_image").equalsIgnoreCase("")) {
                holder.imageViewProfile.setImageResource(R.drawable.menplaceholder);
            } else {
                Picasso.get().load(review.get("profile_image")).error(R.drawable.menplaceholder)
                        .placeholder(R.drawable.menplaceholder).fit().centerCrop().into(holder.imageViewProfile);
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        /**
         * Finds the row's views once per inflated row, so binding does not search the view tree
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textViewName, textViewDate, textViewComments;
            RoundedImageView imageViewProfile;
            RatingBar ratingBar;

            public MyViewHolder(View view) {
                super(view);
                textViewName = view.findViewById(R.id.textViewDoctorPatientName);
                textViewDate = view.findViewById(R.id.textViewDoctorPatientDate);
                textViewComments = view.findViewById(R.id.textViewDoctorPatientReview);
                imageViewProfile = view.findViewById(R.id.imageViewDoctorPatientPhoto);
                ratingBar = view.findViewById(R.id.ratingBar);
            }
        }
    }
}
