/*
 * Fetches the report reasons from the server, shows them as a single-choice list, and submits the
 * chosen one as a report against either a listing or a user. onCreate reads the "type" extra. That
 * value picks the page title, which id extra is read (doctor_id or user_id), and later, in
 * onClick, whether reportList or reportUser does the posting. getReport fills reportAry, which is
 * the same list object the inner RecyclerAdapter holds, so adding to it and calling
 * notifyDataSetChanged makes the rows appear. A row tap writes the chosen report_id into the
 * activity's reportId field, and onClick checks that field before sending; onClick also creates
 * progressDialog, which the submit callbacks dismiss.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
 * Holds the state shared by the request callbacks and the adapter: the reason list, the chosen
 * reportId and the target id for the current type.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView reportList;
    LinearLayoutManager linearLayoutManager;
    RecyclerAdapter recyclerAdapter;

    FrameLayout frameLayout;
    TextView pageTitle;
    ImageView backImg;
    RelativeLayout nextLay;
    RelativeLayout nullLay;
    NestedScrollView mainLay;
    TextView nullText;
    /**
     * Created in onClick just before a submit request is queued; the submit callbacks dismiss this
     * instance, so it must be set before reportList or reportUser runs.
     */
    Dialog progressDialog;
    /**
     * Filled only by getReport and read by RecyclerAdapter through the same reference, so it must
     * stay this one list object.
     */
    ArrayList<HashMap<String, String>> reportAry = new ArrayList<>();
    /**
     * "list" means a listing is being reported (doctorId is used); any other value means a user is
     * being reported (reportUserId is used).
     */
    String type = "";
    String TAG = "ReportActivity";
    String doctorId = "";
    String reportUserId = "";
    /**
     * Stays empty until a row is tapped; onClick treats the empty string as "nothing selected".
     */
    String reportId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // The launching intent must carry a "type" extra, because it is compared with equals
        // below.
        type = getIntent().getExtras().getString("type");
        reportList = (RecyclerView) findViewById(R.id.reportList);
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        nextLay = (RelativeLayout) findViewById(R.id.nextLay);
        backImg = (ImageView) findViewById(R.id.back);
        frameLayout = (FrameLayout) findViewById(R.id.frameLay);
        mainLay = (NestedScrollView) findViewById(R.id.mainLay);
        nullLay = (RelativeLayout) findViewById(R.id.nullLay);
        nullText = (TextView) findViewById(R.id.nullText);

        // In right-to-left layouts the back arrow image is turned 180 degrees so it points toward
        // the reading start.
        if (MeetDocApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        // Only one of doctorId and reportUserId is read from the extras; the other stays empty and
        // is only sent by the request that does not use it.
        if (type.equals("list")) {
            doctorId = getIntent().getExtras().getString("doctor_id");
            pageTitle.setText(getString(R.string.report_listing));
        } else {
            reportUserId = getIntent().getExtras().getString("user_id");
            pageTitle.setText(getString(R.string.report_user));
        }

        frameLayout.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);

        nextLay.setOnClickListener(this);
        backImg.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        reportList.setLayoutManager(linearLayoutManager);
        // The request is only queued here. Volley delivers replies on the main thread after
        // onCreate returns, so recyclerAdapter is already assigned when onResponse calls
        // notifyDataSetChanged.
        reportAry.clear();
        getReport(type);
        recyclerAdapter = new RecyclerAdapter(this, reportAry);
        reportList.setAdapter(recyclerAdapter);
    }

    /**
     * Loads the report reasons. The type argument is not sent; getParams posts an empty body. The
     * loading frame is hidden on any reply and on network error.
     */
    private void getReport(String type) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Constants.API_GET_REPORT_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            // The loading frame is hidden before parsing, so it goes away even
                            // when the reply is not valid JSON.
                            frameLayout.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            // Any status other than "true" (case ignored) leaves the list empty
                            // and the empty-state layout hidden.
                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                                try {
                                    JSONArray result = jsonObject.getJSONArray("result");
                                    // Each result entry becomes one map with report_id,
                                    // report_name and type; the adapter shows report_name and the
                                    // selection uses report_id.
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject resultObject = result.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("report_id", DefensiveClass.optString(resultObject, "report_id"));
                                        map.put("report_name", DefensiveClass.optString(resultObject, "report_name"));
                                        map.put("type", DefensiveClass.optString(resultObject, "type"));
                                        reportAry.add(map);
                                    }
                                    // An empty result array swaps the scroll area for the
                                    // empty-state layout. For example,
                                    // {"status":"true","result":[]} shows nullLay and no rows.
                                    if (reportAry.isEmpty()) {
                                        mainLay.setVisibility(View.GONE);
                                        nullLay.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        frameLayout.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // 20000 ms socket timeout and zero retries, so each request is tried once and a timeout
        // goes straight to the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }

    /**
     * Posts the report against a user, using the reason in reportId and the target in
     * reportUserId.
     */
    private void reportUser() {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Constants.API_REPORT_USER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed first so the progress dialog closes whatever the reply
                        // contains.
                        progressDialog.dismiss();
                        Logger.v("response", "response==" + response);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A "true" status shows the server message as a toast. An "error" status
                        // shows the app's disabled dialog. Any other status, including a reply
                        // that failed to parse, falls through to a toast.
                        if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                        } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                            // The disabled dialog is skipped if the shared MeetDocConstant.dialog
                            // is already showing, which keeps two from being stacked.
                            if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                MeetDocApplication.disabledDialog(ReportActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            }
                        } else {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                        }
                        // Any parsed reply closes the screen, whatever its status. On a network
                        // error (the listener below) the screen stays open, so the user can tap
                        // submit again.
                        finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // Sends the signed-in user from GetSet, the selected reason and the reported
                // user's id, read when Volley builds the body.
                params.put("user_id", GetSet.getUserId());
                params.put("report_id", reportId);
                params.put("reportuser_id", reportUserId);
                Log.d(TAG, "getParams: " + params);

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
     * Follows the same reply handling as reportUser, but posts to the listing-report endpoint with
     * doctor_id as the target.
     */
    private void reportList() {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Constants.API_REPORT_LISTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Logger.v("response", "response==" + response);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                        } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                            if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                MeetDocApplication.disabledDialog(ReportActivity.this, DefensiveClass.optString(jsonObject, "message"));
                            }
                        } else {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                        }
                        finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // reportId is read here when Volley builds the body, not when the request is
                // created; it is the value current at send time.
                params.put("user_id", GetSet.getUserId());
                params.put("report_id", reportId);
                params.put("doctor_id", doctorId);
                Log.d(TAG, "getParams: " + params);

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
    public void onClick(View v) {
        // Handles the submit button and the back arrow of the activity; row taps are handled in
        // MyViewHolder.
        switch (v.getId()) {
            case R.id.nextLay:
                MeetDocApplication.preventMultipleClick(nextLay);
                // Submitting is refused with a toast until a row has set reportId.
                if (reportId.equals("")) {
                    MeetDocApplication.normalToast(this, getString(R.string.please_select_any_one));
                } else if (type.equals("list")) {
                    // A new progress dialog is created on each submit and stored in progressDialog
                    // for the callbacks to dismiss.
                    progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.reporting_the_list));
                    progressDialog.show();
                    reportList();
                } else {
                    progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.reporting_the_user));
                    progressDialog.show();
                    reportUser();
                }
                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(backImg);
                finish();
                break;
        }
    }

    /**
     * Draws each reason with a checkbox image and keeps at most one row ticked, tracked by its
     * position.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter {

        private Context mContext;
        ArrayList<HashMap<String, String>> Items;
        /**
         * -1 means no row is ticked. It holds an adapter position, not a report id.
         */
        int mCheckedPostion = -1;

        public RecyclerAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            this.mContext = context;
            // Keeps the activity's reportAry itself, so rows added by getReport are counted by
            // getItemCount once notifyDataSetChanged runs.
            this.Items = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);
            final MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyViewHolder) {
                MyViewHolder mHolder = (MyViewHolder) holder;
                try {
                    HashMap<String, String> map = Items.get(position);
                    mHolder.typeName.setText(map.get("report_name"));
                    // The checkbox image is set in both branches because recycled holders keep the
                    // image from their previous row.
                    if (position == mCheckedPostion) {
                        mHolder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        mHolder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            public MyViewHolder(View itemView) {
                super(itemView);
                typeName = (TextView) itemView.findViewById(R.id.typeName);
                typeCheckImage = (ImageView) itemView.findViewById(R.id.typeCheckImage);
                mainLay = (RelativeLayout) itemView.findViewById(R.id.mainLay);
                // The checkbox image is forced visible because the same item layout is shared with
                // other lists.
                typeCheckImage.setVisibility(View.VISIBLE);

                // Tapping either the whole row or the checkbox image selects the row; both
                // branches below do the same selection.
                mainLay.setOnClickListener(this);
                typeCheckImage.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.typeCheckImage:
                        MeetDocApplication.preventMultipleClick(typeCheckImage);
                        MeetDocApplication.preventMultipleClick(mainLay);
                        // Tapping the row that is already ticked changes nothing, so a choice can
                        // be moved but not cleared. Example with rows A, B, C: tapping B sets
                        // mCheckedPostion to 1 and reportId to B's report_id, tapping B again does
                        // nothing, and tapping C moves both to row 2.
                        if (getAdapterPosition() != mCheckedPostion) {
                            mCheckedPostion = getAdapterPosition();
                            reportId = Items.get(getAdapterPosition()).get("report_id");
                            // Rebinding every row clears the tick on the previously chosen row,
                            // since onBindViewHolder compares each position with mCheckedPostion.
                            notifyDataSetChanged();
                        }
                        break;
                    case R.id.mainLay:
                        MeetDocApplication.preventMultipleClick(mainLay);
                        // The row branch calls preventMultipleClick only on mainLay; the checkbox
                        // branch above also passes typeCheckImage.
                        if (getAdapterPosition() != mCheckedPostion) {
                            mCheckedPostion = getAdapterPosition();
                            reportId = Items.get(getAdapterPosition()).get("report_id");
                            notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }
}
