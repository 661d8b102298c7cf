/*
 * Shows a scrolling list of reviews, either for one listing or for one host, chosen by the "type"
 * extra. onCreate wires the views and the RecyclerView, then loadData starts a Volley POST through
 * getListReview or getHostReview. Each response parses the review array into string maps, appends
 * them to reviewAry and notifies the adapter. The activity and its adapter share that one list
 * instance, so rows the requests add are the rows the adapter draws, one position behind a header
 * that shows the average rating and review count kept from the response. Pull-to-refresh empties
 * the list and asks for the first page again.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomRatingBar;
import com.lantenix.smartmeet.external.EndlessRecyclerOnScrollListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for the toolbar close icon.
 */
public class ReviewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * One map per review, keyed by the JSON field names. The adapter holds this same instance, so
     * it is only changed in place with clear and addAll, never reassigned.
     */
    ArrayList<HashMap<String, String>> reviewAry = new ArrayList<HashMap<String, String>>();
    EndlessRecyclerOnScrollListener mScrollListener;
    SwipeRefreshLayout swipeLayout;
    RecyclerAdapter recyclerAdapter;
    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;
    LinearLayoutManager linearLayoutManager;
    LinearLayout reviewNullLay;
    ImageView close;

    /**
     * type picks the endpoint: "list" sends listId, any other value is treated as a host and sends
     * hostId. rating and reviewCount keep the latest response's average and total as strings for
     * the header.
     */
    String TAG = "ReviewActivity", listId = "", hostId = "", type = "", reviewCount = "", rating = "";
    /**
     * loadMore is set after each response when that page returned at least 10 rows, meaning
     * another page may exist.
     */
    boolean loadMore = false, loading = true, refresh = false;
    /**
     * currentPage is a page index; the request turns it into a row offset by multiplying by 10.
     */
    int previousTotal = 0, currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        // The caller must pass "type"; it also decides which id extra is read just below.
        type = getIntent().getExtras().getString("type");
        progress = (AVLoadingIndicatorView) findViewById(R.id.loading);
        close = (ImageView) findViewById(R.id.close);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        reviewNullLay = (LinearLayout) findViewById(R.id.reviewNullLay);

        // The close icon is flipped for right-to-left layouts so the arrow points the right way.
        if (MeetDocApplication.isRTL(this)) {
            close.setRotation(180);
        } else {
            close.setRotation(0);
        }
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));

        if (type.equals("list")) {
            listId = getIntent().getExtras().getString("list_id");
        } else {
            hostId = getIntent().getExtras().getString("user_id");
        }

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The endless scroll listener counts pages itself; refreshData resets that count so
        // scrolling after a refresh starts from the first page again.
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Acts only when the last page looked full and no pull-refresh is running.
                // Clearing loadMore stops the same threshold from being handled twice, and the
                // page number is logged.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    Log.v(TAG, "On offset" + current_page);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

        recyclerAdapter = new RecyclerAdapter(this, reviewAry);
        recyclerView.setAdapter(recyclerAdapter);

        // Emptying the list makes loadData take its first-page branch, with the full-screen
        // spinner.
        reviewAry.clear();
        loadData(type, 0);
    }

    /**
     * page is the type string, not a number. With an empty list it resets the paging counters,
     * hides the list behind the spinner and requests page 0; otherwise it requests the page given
     * by offset. For example, onCreate calls loadData("list", 0) and so fetches listing reviews
     * from offset 0.
     */
    private void loadData(String page, int offset) {
        try {
            if (reviewAry.size() == 0) {
                currentPage = 0;
                previousTotal = 0;
                swipeLayout.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                if (page.equals("list")) {
                    getListReview(currentPage);
                } else {
                    getHostReview(currentPage);
                }

            } else if (reviewAry.size() > 0) {
                if (page.equals("list")) {
                    getListReview(offset);

                } else {
                    getHostReview(offset);
                }
            } else {
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                        refreshData();
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the currentPage field, so getParams sends the page passed to this
     * call, not whatever the field holds when Volley builds the body.
     */
    private void getListReview(final int currentPage) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_READ_REVIEW,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "list+onResponse: " + response);
                        try {
                            // Indicators are reset before parsing, so a status other than "true"
                            // or a malformed body still leaves the spinner hidden.
                            progress.setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.VISIBLE);
                            swipeLayout.setRefreshing(false);
                            JSONObject jsonObject = new JSONObject(response);

                            // The status is compared case-insensitively, so "True" and "TRUE"
                            // count as success.
                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                                rating = DefensiveClass.optString(jsonObject, "average_rating");
                                reviewCount = DefensiveClass.optString(jsonObject, "total_review");

                                ArrayList<HashMap<String, String>> allData = new ArrayList<>();
                                // A missing "review" array throws JSONException, caught below, and
                                // the list keeps the rows it already had.
                                JSONArray jsonArray = jsonObject.getJSONArray("review");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> data = new HashMap<>();
                                    JSONObject reviewObject = jsonArray.getJSONObject(i);

                                    data.put("reviewer_name", DefensiveClass.optString(reviewObject, "reviewer_name"));
                                    data.put("reviewer_id", DefensiveClass.optString(reviewObject, "reviewer_id"));
                                    data.put("reviewer_image", DefensiveClass.optString(reviewObject, "reviewer_image"));
                                    data.put("user_review", DefensiveClass.optString(reviewObject, "user_review"));
                                    data.put("review_date", DefensiveClass.optString(reviewObject, "review_date"));
                                    data.put("review_rating", DefensiveClass.optString(reviewObject, "review_rating"));

                                    allData.add(data);
                                }
                                // Example: a page of 10 rows sets loadMore to true, while a page
                                // of 7 sets it to false.
                                loadMore = allData.size() >= 10;
                                reviewAry.addAll(allData);

                                // The check is on the whole list, so an empty later page does not
                                // replace rows already shown with the empty state.
                                if (reviewAry.size() > 0) {
                                    recyclerAdapter.notifyDataSetChanged();
                                } else {
                                    reviewNullLay.setVisibility(View.VISIBLE);
                                    swipeLayout.setVisibility(View.GONE);
                                }

                            } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                // A dialog is shown only if none is already on screen, so repeated
                                // error responses do not stack dialogs.
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                                    MeetDocApplication.disabledDialog(ReviewActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            } else {
                                // Any other status is treated as no reviews and shows the
                                // empty-state layout in place of the list.
                                reviewNullLay.setVisibility(View.VISIBLE);
                                swipeLayout.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the loaded rows stay as they are; the indicators are reset
                // and the list is shown.
                Logger.e("Login Error", "Error: " + error.getMessage());
                swipeLayout.setRefreshing(false);
                swipeLayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                refresh = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The list request sends the signed-in user's id along with the listing id.
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);
                // Example: page 0 sends offset "0" and page 3 sends "30". The step of 10 matches
                // the row count that sets loadMore.
                params.put("offset", String.valueOf(currentPage * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));

                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // A 20000 ms timeout with zero retries means Volley sends this POST once and reports a
        // timeout to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue rQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        rQueue.add(stringRequest);
    }

    /**
     * Same flow as getListReview but for a host: a different endpoint, the host id sent as
     * user_id, and the totals and rows nested under a "result" object.
     */
    private void getHostReview(final int currentPage) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_READ_HOST_REVIEW,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "host+onResponse: " + response);
                        try {
                            // Clears every loading indicator before parsing, so no spinner is
                            // left showing.
                            progress.setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.VISIBLE);
                            swipeLayout.setRefreshing(false);
                            JSONObject jsonObject = new JSONObject(response);

                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                                progress.setVisibility(View.GONE);
                                swipeLayout.setVisibility(View.VISIBLE);

                                // A missing "result" object throws JSONException, caught below, so
                                // nothing is added and the header values stay as they were.
                                JSONObject result = jsonObject.getJSONObject("result");
                                rating = DefensiveClass.optString(result, "average_rating");
                                reviewCount = DefensiveClass.optString(result, "total_review");

                                ArrayList<HashMap<String, String>> allData = new ArrayList<>();
                                JSONArray jsonArray = result.getJSONArray("review");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> data = new HashMap<>();
                                    JSONObject reviewObject = jsonArray.getJSONObject(i);

                                    data.put("reviewer_name", DefensiveClass.optString(reviewObject, "reviewer_name"));
                                    data.put("reviewer_id", DefensiveClass.optString(reviewObject, "reviewer_id"));
                                    data.put("reviewer_image", DefensiveClass.optString(reviewObject, "reviewer_image"));
                                    data.put("user_review", DefensiveClass.optString(reviewObject, "user_review"));
                                    data.put("review_date", DefensiveClass.optString(reviewObject, "review_date"));
                                    data.put("review_rating", DefensiveClass.optString(reviewObject, "review_rating"));

                                    // Host rows also carry the listing each review belongs to,
                                    // which the row shows and opens on click.
                                    data.put("list_id", DefensiveClass.optString(reviewObject, "list_id"));
                                    data.put("list_name", DefensiveClass.optString(reviewObject, "list_name"));

                                    allData.add(data);
                                }
                                // Rows are appended before loadMore is set, the reverse of the
                                // list request; the outcome is the same.
                                reviewAry.addAll(allData);
                                loadMore = allData.size() >= 10;

                                if (reviewAry.size() > 0) {
                                    recyclerAdapter.notifyDataSetChanged();
                                } else {
                                    reviewNullLay.setVisibility(View.VISIBLE);
                                    swipeLayout.setVisibility(View.GONE);
                                }

                            } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                 if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                                    MeetDocApplication.disabledDialog(ReviewActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            } else {
                                reviewNullLay.setVisibility(View.VISIBLE);
                                swipeLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                swipeLayout.setRefreshing(false);
                swipeLayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                refresh = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Here user_id is the host being viewed, not the signed-in user.
                params.put("user_id", hostId);
                params.put("offset", String.valueOf(currentPage * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));

                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        rQueue.add(stringRequest);
    }

    /**
     * Clears the rows and the scroll listener's page count, then loadData sees an empty list and
     * restarts from page 0.
     */
    private void refreshData() {
        reviewAry.clear();
        mScrollListener.resetpagecount();
        loadData(type, 0);
    }

    @Override
    public void onRefresh() {
        reviewAry.clear();
        recyclerAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Prevents a double tap, then closes the screen.
        if (v.getId() == R.id.close) {
            MeetDocApplication.preventMultipleClick(close);
            finish();
        }
    }

    /**
     * Draws one header row followed by one row per entry in Items; the header is always present,
     * so an empty list still shows it.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private Context mContext;
        ArrayList<HashMap<String, String>> Items;

        public RecyclerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.mContext = context;
            this.Items = items;
            Log.d(TAG, "CancellationRecyclerAdapter: " + Items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header_title, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == TYPE_FOOTER) {
                // The footer holder shows a loading indicator and is chosen only for a null entry
                // in Items.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
                return new FooterViewHolder(v);
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item, parent, false);
                return new MyViewHolder(v);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header, so list entries are shifted by one; a null entry marks the footer.
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return Items.get(position - 1) == null ? TYPE_FOOTER : TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int pos) {
            if (holder1 instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) holder1;
                try {
                    // The adapter position minus one is the index in Items because the header
                    // takes position 0.
                    HashMap<String, String> trip = Items.get(pos - 1);

                    holder.reviewerName.setText(trip.get("reviewer_name"));
                    // review_date is parsed as a whole number and formatted as "dd MMM yyyy". A
                    // non-numeric value throws NumberFormatException, caught below, and the fields
                    // after it in this row stay unset.
                    holder.time.setText(MeetDocApplication.getDate(Long.parseLong(trip.get("review_date")), "dd MMM yyyy"));
                    holder.review.setText(trip.get("user_review"));
                    holder.ratingBar.setRating(Float.parseFloat(trip.get("review_rating")));

                    Picasso.get()
                            .load(trip.get("reviewer_image"))
                            .placeholder(R.mipmap.app_icon)
                            .fit()
                            .centerCrop()
                            .into(holder.reviewerImage);

                    // The listing name is filled in only in host mode; in list mode that view is
                    // hidden by the holder.
                    if (type.equals("host"))
                        holder.listName.setText(trip.get("list_name"));

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (holder1 instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder1;
                footerHolder.loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // The extra count is the header row, so a list of 5 reviews gives 6 positions.
            return Items.size() + 1;
        }

        /**
         * Reads rating and reviewCount when the holder is constructed, so it shows the values held
         * at that moment.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView close;
            TextView pageTitle;
            CustomRatingBar ratingBar;

            public HeaderViewHolder(View v) {
                super(v);
                pageTitle = (TextView) v.findViewById(R.id.pageTitle);
                close = v.findViewById(R.id.close);
                ratingBar = (CustomRatingBar) v.findViewById(R.id.ratingBar);

                close.setVisibility(View.VISIBLE);
                ratingBar.setIndicator(true);
                ratingBar.setVisibility(View.VISIBLE);
                try {
                    // An empty or non-numeric rating throws NumberFormatException, which is
                    // caught, and the bar keeps its default value.
                    ratingBar.setRating(Float.parseFloat(rating));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                close.setOnClickListener(this);

                // Example: with reviewCount "12" the list title reads "12" followed by the reviews
                // string; the host title also appends the host name that AboutHost keeps in a
                // static field.
                if (type.equals("list"))
                    pageTitle.setText(reviewCount + " " + getString(R.string.reviews));
                else
                    pageTitle.setText(reviewCount + " " + getString(R.string.review_for) + " " + AboutHost.hostName);
            }

            @Override
            public void onClick(View v) {
                // The header's close button behaves like the activity's own: it blocks a double
                // tap and finishes.
                switch (v.getId()) {
                    case R.id.close:
                        MeetDocApplication.preventMultipleClick(close);
                        finish();
                        break;
                }
            }
        }


        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View v) {
                super(v);

                // The indicator is shown as soon as the footer is created and again each time it
                // is bound.
                loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView reviewerImage;
            TextView reviewerName, time, review, listName;
            CustomRatingBar ratingBar;

            public MyViewHolder(View v) {
                super(v);
                reviewerImage = v.findViewById(R.id.reviewerImage);
                reviewerName = v.findViewById(R.id.reviewerName);
                time = v.findViewById(R.id.time);
                review = v.findViewById(R.id.review);
                listName = v.findViewById(R.id.listName);
                ratingBar = (CustomRatingBar) v.findViewById(R.id.ratingBar);

                ratingBar.setIndicator(true);

                // The listing name only makes sense for host reviews, which span several listings,
                // so it is hidden in list mode.
                if (type.equals("list")) {
                    listName.setVisibility(View.GONE);
                } else {
                    listName.setVisibility(View.VISIBLE);
                    review.setRight(R.id.reviewerImage);
                }

                // Image and name both open the reviewer's profile; the listing name opens that
                // listing.
                listName.setOnClickListener(this);
                reviewerImage.setOnClickListener(this);
                reviewerName.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reviewerImage:
                        // Both profile views are blocked together so a tap on the image and a tap
                        // on the name cannot open two screens.
                        MeetDocApplication.preventMultipleClick(reviewerImage);
                        MeetDocApplication.preventMultipleClick(reviewerName);
                        Intent i = new Intent(ReviewActivity.this, AboutHost.class);
                        // Ids are compared case-insensitively with the signed-in user. The user's
                        // own profile gets "false" for about_host and anyone else gets "true",
                        // which the profile screen receives with the reviewer id.
                        if (Items.get(getAdapterPosition() - 1).get("reviewer_id").equalsIgnoreCase(GetSet.getUserId()))
                            i.putExtra("about_host", "false");
                        else
                            i.putExtra("about_host", "true");

                        i.putExtra("user_id", Items.get(getAdapterPosition() - 1).get("reviewer_id"));
                        startActivity(i);
                        break;

                    case R.id.reviewerName:
                        MeetDocApplication.preventMultipleClick(reviewerName);
                        Intent j = new Intent(ReviewActivity.this, AboutHost.class);
                        if (Items.get(getAdapterPosition() - 1).get("reviewer_id").equalsIgnoreCase(GetSet.getUserId()))
                            j.putExtra("about_host", "false");
                        else
                            j.putExtra("about_host", "true");

                        j.putExtra("user_id", Items.get(getAdapterPosition() - 1).get("reviewer_id"));
                        startActivity(j); 
                        break;

                    // Opens the listing detail screen for this row's list_id, which only host
                    // responses fill in.
                    case R.id.listName:
                        MeetDocApplication.preventMultipleClick(listName);
                        Intent k = new Intent(ReviewActivity.this, PlaceDetail.class);
                        k.putExtra("list_id", Items.get(getAdapterPosition() - 1).get("list_id"));
                        startActivity(k);
                        break;


                }

            }
        }

    }


}
