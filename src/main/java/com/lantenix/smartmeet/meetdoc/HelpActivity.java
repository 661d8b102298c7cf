/*
 * Lists help topics fetched with a GET from the help endpoint; tapping a row opens AboutUs with
 * that topic's title and its main and sub content joined by a newline. onCreate also POSTs the
 * user id to the admin-data endpoint, which shows an error dialog only when the status is "error".
 * The ListView adapter wraps the activity's own Helplist, so the help response only has to append
 * to that list and notify the adapter. Back, from the arrow or the device key, goes through
 * backAction: when stepcount is 1 it swaps helpdetails back to the list, otherwise it finishes. A
 * receiver is registered through MeetDocConstant in onCreate and onResume and unregistered in
 * onPause.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener{
ListView listView;
ImageView back;
TextView title;
WebView hdmaincontent;
LinearLayout helpdetails;
HelpAdapter adapter;
/**
 * The same list object is handed to HelpAdapter, so changes here show in the ListView after
 * notifyDataSetChanged.
 */
ArrayList<HashMap<String,String>> Helplist = new ArrayList<>();
/**
 * The view state read by backAction: 0 means the topic list is showing, 1 means helpdetails is
 * showing.
 */
int stepcount =0;
/**
 * Visible from onCreate until the help request finishes, whether it succeeds or fails.
 */
AVLoadingIndicatorView loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Paired with the unregister in onPause; onResume repeats this init and registration each
        // time the activity returns.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        listView = (ListView)findViewById(R.id.listView);
        back = (ImageView)findViewById(R.id.back);
        title = (TextView)findViewById(R.id.title);
        hdmaincontent = (WebView) findViewById(R.id.maincontent);
        helpdetails = (LinearLayout)findViewById(R.id.helpdetails);
        loading = (AVLoadingIndicatorView)findViewById(R.id.loadingIndicator);

        // In a right-to-left layout the arrow is turned 180 degrees so it points toward the start
        // edge.
        if(MeetDocApplication.isRTL(this)){
            back.setRotation(180);
        }
        else {
            back.setRotation(0);
        }

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        stepcount =0;
        title.setText(getString(R.string.help));

        back.setOnClickListener(this);

        // The list is cleared before the adapter is attached, so the screen starts empty and the
        // two requests run side by side.
        Helplist.clear();
        setAdapter();
        gethelpdata();
        getadmindata();
    }

    private void backAction(){
        // From the detail view, back restores the title, shows the list and hides helpdetails
        // instead of closing the activity.
        if(stepcount==1){
            title.setText(getString(R.string.help));
            stepcount = 0;
            listView.setVisibility(View.VISIBLE);
            helpdetails.setVisibility(View.GONE);
        }
        else {
            finish();
        }
    }
    public void setAdapter(){
        adapter = new HelpAdapter(this,Helplist);
        listView.setAdapter(adapter);
    }
    /**
     * If this request fails, the loading indicator is hidden and the list stays empty; nothing is
     * shown to the user.
     */
    private void gethelpdata(){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.API_HELP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("res","res="+response);
                        loading.setVisibility(View.GONE);
                        ApiParsing apiParsing = new ApiParsing(HelpActivity.this);
                        // Parsed topics are appended, not swapped in, because the adapter keeps a
                        // reference to this same list.
                        Helplist.addAll(apiParsing.gethelp(response));
                        Logger.v("gethelp","gethelp="+Helplist);
                        // The refresh is posted through runOnUiThread so that the ListView is told
                        // about new data on the UI thread.
                        HelpActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.e("Error", "Error: " + volleyError.getMessage());
                        loading.setVisibility(View.GONE);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // An empty map adds no form fields to the request.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // A 20000 ms timeout with 0 retries gives one attempt; the backoff multiplier has no
        // effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Creating a Request Queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(this.getApplicationContext());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }
    /**
     * The reply is only used for its error case. "true" does nothing, "error" shows the server
     * message in a dialog, and any other status, a parse failure or a network error is only
     * logged.
     */
    private void getadmindata(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_ADMIN_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response","- admindata"+response.toString());
                        try {
                            JSONObject jobject = null;
                            jobject = new JSONObject(response);

                            String status = DefensiveClass.optString(jobject, "status");
                            if (status.equalsIgnoreCase("true")) {
                            } else if (status.equalsIgnoreCase("error")) {
                                String msg = DefensiveClass.optString(jobject, "message");
                                MeetDocApplication.showErrorDialog(HelpActivity.this, getString(R.string.alert), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.e("Admin Error", "Error: " + volleyError.getMessage());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from GetSet at the moment the request body is built.
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Creating a Request Queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(this.getApplicationContext());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    public void onBackPressed() {
        // The device back key follows the same path as the on-screen arrow.
        backAction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:{
                MeetDocApplication.preventMultipleClick(back);
                backAction();
            }
            break;
        }
    }


    public class HelpAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        /**
         * A single holder field is shared across rows and reassigned on each getView call, so it
         * is only valid during that call.
         */
        ViewHolder holder = null;

        /**
         * The list is kept by reference, not copied, so appends made by the activity change
         * getCount without a new adapter.
         */
        public HelpAdapter(Context mContexts, ArrayList<HashMap<String, String>> listItemList) {
            mContext = mContexts;
            data = listItemList;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable when the list changes.
            return position;
        }

        public class ViewHolder {
            TextView title;
            RelativeLayout mainlay;
            View view;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A new row is inflated and its views are looked up once and stored in the tag; a
            // recycled row reuses them from the tag.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = mInflater.inflate(R.layout.helpitem, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) vi.findViewById(R.id.helptitle);
                holder.mainlay = (RelativeLayout) vi.findViewById(R.id.listlayout);
                holder.view = (View) vi.findViewById(R.id.view);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            try {
                final HashMap<String, String> tempMap = data.get(position);
                holder.title.setText(tempMap.get("title"));
                // The listener is set again on every bind because a recycled row may now show a
                // different topic, and each listener holds its own row's map.
                holder.mainlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Helplist.size()>0) {
                            MeetDocApplication.preventMultipleClick(v);
                            Intent about = new Intent(HelpActivity.this, AboutUs.class);
                            about.putExtra("title",tempMap.get("title"));
                            // The detail text is main_content, a newline, then sub_content.
                            about.putExtra("main_content", tempMap.get("main_content")+"\n"+tempMap.get("sub_content"));
                            startActivity(about);
                        }
                    }
                });
                // hide the divider under the last row
                if(position ==data.size()-1) {
                    holder.view.setVisibility(View.GONE);
                }
                else {
                    // The divider is turned back on because a recycled row may have hidden it.
                    // With 5 topics, the row bound at position 4 hides it; if that view is reused
                    // for position 0, this branch shows it again.
                    holder.view.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {
                // Any failure while binding is printed, and the row is returned with whatever was
                // set before the failure.
                e.printStackTrace();
            }
            return vi;
        }

    }
}
