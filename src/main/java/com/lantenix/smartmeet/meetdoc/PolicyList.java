/*
 * Shows the admin's cancellation policies as a single-choice list and returns the tapped one to
 * the caller. onCreate reads the current choice into selectedId, wires the adapter to policyList
 * and starts getPolicies with the spinner showing. The response refills that same list in place,
 * and showList then displays either the list or the empty text. The adapter reads selectedId to
 * draw the ticks; a tap updates it and calls selectPolicy, which sets the result and finishes. A
 * receiver from MeetDocConstant is registered only between onResume and onPause.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancellation-policy picker opened by CalendarSetting (request code 1) with the current policy
 * id in the "id" extra. The policies are the admin's list served by api/adminlistingproperties.
 * Tapping a row returns RESULT_OK with the policy's "id" and "policy_name"; back returns nothing.
 */
public class PolicyList extends BaseActivity implements View.OnClickListener {

    String TAG = "PolicyList";

    ImageView back;
    TextView title, nullText;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loading;

    PolicyAdapter policyAdapter;
    /**
     * The adapter keeps this exact instance, so it must only be changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<HashMap<String, String>> policyList = new ArrayList<>();
    /**
     * Id of the policy chosen so far, "" when none. The row with this id shows the tick.
     */
    String selectedId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_list);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        nullText = findViewById(R.id.nullText);
        loading = findViewById(R.id.loadingIndicator);

        // Without the extra, selectedId stays "" and no row is ticked unless a row's id is also
        // "".
        if (getIntent().getStringExtra("id") != null) {
            selectedId = getIntent().getStringExtra("id");
        }

        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // start edge.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.cancellation_policy));
        back.setOnClickListener(this);

        policyAdapter = new PolicyAdapter(policyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(policyAdapter);

        // The spinner shows and the list stays hidden until a response or an error reaches
        // showList.
        loading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getPolicies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        // Paired with unregisterReceiver in onPause, so the receiver is active only while this
        // screen is in the foreground.
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    /**
     * Loads the cancellation policies (rows "id", "name", "description") from the admin data.
     */
    private void getPolicies() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_ADMIN_LISTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "res=" + response);
                        // Hidden on every response before parsing, so a parse failure cannot leave
                        // the spinner running.
                        loading.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                ApiParsing.getAdminListing listing = new ApiParsing(PolicyList.this).new getAdminListing();
                                // Cleared first so a second load replaces the rows instead of
                                // adding duplicates.
                                policyList.clear();
                                policyList.addAll(listing.getCancellation(response));
                                policyAdapter.notifyDataSetChanged();
                            } else if (status.equalsIgnoreCase("error")) {
                                // The disabled-account dialog opens only when the shared
                                // MeetDocConstant.dialog is absent or not showing, so repeated
                                // errors do not stack dialogs.
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(PolicyList.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                // Any other status shows the server message as a toast and leaves
                                // the list unchanged.
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            // A parse failure keeps whatever rows were there; showList below still
                            // runs.
                            e.printStackTrace();
                        }
                        // Runs for every response. For example, an "error" status on the first
                        // load leaves the list empty, so the empty text appears.
                        showList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                // On a network error the list stays as it was; on the first load that means the
                // empty text.
                showList();
            }
        });
        // 20 s timeout and no retries, like the app's other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Shows the list, or the empty text when there is no policy to choose.
     */
    private void showList() {
        if (policyList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            nullText.setVisibility(View.VISIBLE);
        } else {
            nullText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the chosen policy back to CalendarSetting and closes.
     */
    private void selectPolicy(HashMap<String, String> policy) {
        Log.d(TAG, "selectPolicy: " + policy);
        Intent intent = new Intent();
        // The "id" and "policy_name" extras carry the row's id and name values under these fixed
        // keys.
        intent.putExtra("id", policy.get(Constants.TAG_ID));
        intent.putExtra("policy_name", policy.get(Constants.TAG_NAME));
        // RESULT_OK is set only here; leaving by the back arrow finishes with the default
        // cancelled result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            finish();
        }
    }

    /**
     * A non-static inner class, so each row can read and set the activity's selectedId and call
     * selectPolicy.
     */
    public class PolicyAdapter extends RecyclerView.Adapter<PolicyAdapter.MyViewHolder> {

        ArrayList<HashMap<String, String>> items;

        public PolicyAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mainLay;
            TextView policyName, policyDescription;
            ImageView typeCheckImage;

            public MyViewHolder(View view) {
                super(view);
                mainLay = view.findViewById(R.id.mainLay);
                policyName = view.findViewById(R.id.policyName);
                policyDescription = view.findViewById(R.id.policyDescription);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.policy_list_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final HashMap<String, String> map = items.get(position);
            holder.policyName.setText(map.get(Constants.TAG_NAME));
            String description = map.get(Constants.TAG_DESCRIPTION);
            // A null or empty description hides its line. The else branch must make it visible
            // again because recycled holders may still be hidden from an earlier row.
            if (description == null || description.equals("")) {
                holder.policyDescription.setVisibility(View.GONE);
            } else {
                holder.policyDescription.setVisibility(View.VISIBLE);
                holder.policyDescription.setText(description);
            }
            // equals on the selected id handles a row with no id: map.get returns null and the row
            // simply gets the blank box.
            if (selectedId.equals(map.get(Constants.TAG_ID))) {
                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
            } else {
                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
            }
            // The listener is set again on every bind so a recycled holder captures its current
            // row's map and not a stale one.
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetDocApplication.preventMultipleClick(holder.mainLay);
                    // The tick moves to the tapped row before selectPolicy finishes the screen.
                    selectedId = map.get(Constants.TAG_ID);
                    notifyDataSetChanged();
                    selectPolicy(map);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared policyList, so after clear and addAll the count matches the latest
            // response.
            return items.size();
        }
    }
}
