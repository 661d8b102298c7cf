/*
 * Shows a list of illnesses fetched from the server and lets the user pick from it, configured by
 * the "wayType", "speciality_id" and "illness_id" intent extras. In "filter" mode it loads the
 * general list and tapping a row ends the screen with that row's id and name; otherwise it loads
 * the doctor list, and rows toggle entries in illnessarraycopy, a working copy of
 * AppointmentActivity.illnessArray that Apply writes back in "book" mode. Both loaders append rows
 * to illnessDetailList, which the adapter displays, and to tempList, the full set the search box
 * filters by name into illnessDetailList.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IllnessList extends BaseActivity implements View.OnClickListener {

    RelativeLayout englishLay, frenchLay, arabicLay;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    ImageView back;
    TextView title, apply, nodata;
    SwipeRefreshLayout swipeLayout;
    AVLoadingIndicatorView loading;
    EditText searchEdit;
    LinearLayout emptylay;
    /**
     * Full unfiltered rows from the server; only the search watcher reads it, so a query can
     * always be narrowed or cleared against the complete list.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
    /**
     * Selection being edited; AppointmentActivity.illnessArray changes only when Apply copies this
     * back.
     */
    ArrayList<HashMap<String, String>> illnessarraycopy = new ArrayList<>();
    /**
     * The same list object the adapter holds as Items, so it is updated with clear/addAll plus
     * notifyDataSetChanged and must not be reassigned.
     */
    ArrayList<HashMap<String, String>> illnessDetailList = new ArrayList<>();
    /**
     * Overwritten from intent extras in onCreate; wayType is dereferenced without a null check, so
     * callers must supply it.
     */
    String waytype = "", speciality_id = "", illness_id = "";
    String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);
        emptylay = (LinearLayout) findViewById(R.id.nullLay);
        nodata = (TextView) findViewById(R.id.nodata);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        swipeLayout.setEnabled(false);
        title.setText(getString(R.string.illness_hint));

        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        // Text of the empty layout shown when a search matches nothing.
        nodata.setText("Illness not found");

        waytype = getIntent().getStringExtra("wayType");
        speciality_id = getIntent().getStringExtra("speciality_id");
        illness_id = getIntent().getStringExtra("illness_id");

        // Only "book" mode starts from the appointment's current selection; other non-filter modes
        // start with nothing ticked.
        illnessarraycopy.clear();
        if (waytype.equalsIgnoreCase("book"))
            illnessarraycopy.addAll(AppointmentActivity.illnessArray);

        Log.e("checkIllnes","- "+ illnessarraycopy+" appointillnes "+AppointmentActivity.illnessArray);
        // Filter mode hides Apply because tapping a row returns immediately.
        if (waytype.equalsIgnoreCase("filter")) {
            apply.setVisibility(View.GONE);
            getList();
        }
        else {
            getDoctorIllness();
        }
        // Stays visible until either response or error listener hides it.
        loading.setVisibility(View.VISIBLE);

        // Built after the request is queued; Volley delivers responses on the main thread after
        // onCreate returns, so the adapter exists when the listeners call notifyDataSetChanged.
        adapter = new RecyclerViewAdapter(IllnessList.this, illnessDetailList);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply acts only in "book" mode: an empty selection shows a toast and keeps the
                // screen open, otherwise the static appointment list is rewritten in place and
                // RESULT_OK is returned with no data, so the caller reads the selection from that
                // static list.
                if (waytype.equalsIgnoreCase("book")) {
                    if (illnessarraycopy.size() == 0)
                        Toast.makeText(getApplicationContext(), "Choose reason", Toast.LENGTH_LONG).show();
                    else {
                        AppointmentActivity.illnessArray.clear();
                        AppointmentActivity.illnessArray.addAll(illnessarraycopy);
                        Intent intent = new Intent();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Case-insensitive substring match on "name" over the full list; for example, "fe"
                // keeps "Fever" but not "Headache".
                ArrayList<HashMap<String, String>> nearByList = new ArrayList<>();
                for (int a = 0; a < tempList.size(); a++) {
                    if (tempList.get(a).get("name").toLowerCase().contains(s.toString().toLowerCase())) {
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        nearByList.add(tempList.get(a));
                    }
                }

                // An empty query restores every row and shows the list and Apply again, whatever
                // the previous filter hid.
                if (s.toString().equalsIgnoreCase("")) {
                    illnessDetailList.clear();
                    illnessDetailList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptylay.setVisibility(View.GONE);
                    apply.setVisibility(View.VISIBLE);
                } else {
                    // No match shows the empty layout and hides Apply, so nothing can be applied
                    // from a blank list.
                    if (nearByList.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        apply.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        apply.setVisibility(View.VISIBLE);
                    }
                    illnessDetailList.clear();
                    illnessDetailList.addAll(nearByList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }


    /**
     * getItemViewType always returns TYPE_ITEM, so onCreateViewHolder always takes its inflating
     * branch and every row is bound as a MyViewHolder.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        // IF the view under inflation and population is header or Item
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Same reference as illnessDetailList, so edits made by the activity show up here after a
         * notify.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Data) {
            Items = Data;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false); //Inflating the layout
                MyViewHolder vhItem = new MyViewHolder(v); //Creating ViewHolder and passing the object of type view
                return vhItem;

            }
            return null;
        }


        /**
         * The chk image and its tag ("true" or "false") carry the row's shown selection; the click
         * listener toggles by reading that tag, and checkBox is set to match on bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            LinearLayout listlayout;
            ImageView chk;

            public MyViewHolder(View itemView) {
                super(itemView);

                text = (TextView) itemView.findViewById(R.id.languagetext);
                checkBox = (CheckBox) itemView.findViewById(R.id.languagecheck);
                chk = (ImageView) itemView.findViewById(R.id.chk);
                listlayout = (LinearLayout) itemView.findViewById(R.id.listlayout);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        Items.remove(getAdapterPosition());
                        RecyclerViewAdapter.this.notifyDataSetChanged();
                        break;
                }

            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle,pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // A row is ticked in filter mode only when its id equals the illness_id extra,
            // otherwise when any entry in illnessarraycopy has the same id, compared ignoring
            // case.
            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewholder = (MyViewHolder) holder;
                viewholder.text.setText(Items.get(position).get("name"));
                boolean checkBxcontains = false;
                for (int a = 0; a < illnessarraycopy.size(); a++) {
                    if (illnessarraycopy.get(a).get("id").equalsIgnoreCase(Items.get(position).get("id")))
                        checkBxcontains = true;
                }

                if (waytype.equalsIgnoreCase("filter")) {
                    if (illness_id.equalsIgnoreCase(Items.get(position).get("id"))) {
                        viewholder.checkBox.setChecked(true);
                        viewholder.chk.setTag("true");
                        viewholder.chk.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        viewholder.checkBox.setChecked(false);
                        viewholder.chk.setTag("false");
                        viewholder.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                } else {
                    if (checkBxcontains) {
                        viewholder.checkBox.setChecked(true);
                        viewholder.chk.setTag("true");
                        viewholder.chk.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        viewholder.checkBox.setChecked(false);
                        viewholder.chk.setTag("false");
                        viewholder.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                }
                // The listener is rebuilt on every bind and captures that bind's position.
                viewholder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        hashmap = Items.get(position);
                        // Filter mode returns the tapped row's id and name as extras and closes;
                        // no selection list is touched.
                        if (waytype.equalsIgnoreCase("filter")) {
                            Intent intent = new Intent();
                            intent.putExtra("id", hashmap.get("id"));
                            intent.putExtra("name", hashmap.get("name"));
                            setResult(RESULT_OK, intent);
                            IllnessList.this.finish();
                        } else {
                            // Toggling rewrites the tag and image immediately, without a rebind,
                            // and adds or removes the row's map in illnessarraycopy.
                            if (viewholder.chk.getTag().equals("false")) {
                                viewholder.chk.setImageResource(R.drawable.primary_checkbox);
                                viewholder.chk.setTag("true");
                                illnessarraycopy.add(hashmap);
                            } else if (viewholder.chk.getTag().equals("true")) {
                                viewholder.chk.setImageResource(R.drawable.blank_checkbox);
                                viewholder.chk.setTag("false");
                                // Finds the last entry with a matching id; for example, with copy
                                // [{id 3}, {id 7}], unticking row 7 gives a = 1 and leaves [{id
                                // 3}].
                                int a = 0;
                                for (int j = 0; j < illnessarraycopy.size(); j++) {
                                    if (illnessarraycopy.get(j).get("id").equalsIgnoreCase(hashmap.get("id")))
                                        a = j;
                                }
                                illnessarraycopy.remove(a);
                            }
                            Logger.v("illnesssar", "====" + illnessarraycopy);
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            // Counts the currently filtered rows, not the full tempList.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }
    }

    /**
     * POSTs speciality_id (sent as "0" when the extra is empty) to the general illness endpoint. A
     * "true" status appends each result's id and name to both lists as one shared map, "error"
     * shows the disabled dialog unless the shared dialog is already showing, and any other status
     * toasts the server message.
     */
    private void getList() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_ILLNESS_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            Log.d(TAG, "onResponse: " + s);
                            // Hidden before parsing, so a JSON failure below still clears the
                            // spinner while leaving the list empty.
                            loading.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(s);
                            if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {

                                JSONArray array = object.getJSONArray("result");
                                for (int a = 0; a < array.length(); a++) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    JSONObject jsonObject = array.getJSONObject(a);
                                    hashMap.put("id", DefensiveClass.optString(jsonObject, "id"));
                                    hashMap.put("name", DefensiveClass.optString(jsonObject, "name"));
                                    // Rows are appended, not replaced, which relies on this loader
                                    // running once per screen.
                                    illnessDetailList.add(hashMap);
                                    tempList.add(hashMap);
                                }

                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            /*Error User Block*/
                            else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(IllnessList.this, DefensiveClass.optString(object, "message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(object, "message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.e("Login Error", "Error: " + volleyError.getMessage());
                        loading.setVisibility(View.GONE);
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                if (speciality_id.equalsIgnoreCase(""))
                    parameters.put("speciality_id", "0");
                else
                    parameters.put("speciality_id", speciality_id);
                Log.e("parameters", "illness = " + parameters);

                return parameters;
            }
        };

        // 20-second timeout with zero retries, so a timed-out POST is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as getList against the doctor illness endpoint; here speciality_id is sent exactly
     * as received, with no "0" substitute for an empty value.
     */
    private void getDoctorIllness() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_DOCILLNESS_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            Log.d(TAG, "onResponse: " + s);
                            loading.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(s);
                            if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {

                                JSONArray array = object.getJSONArray("result");
                                for (int a = 0; a < array.length(); a++) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    JSONObject jsonObject = array.getJSONObject(a);
                                    hashMap.put("id", DefensiveClass.optString(jsonObject, "id"));
                                    hashMap.put("name", DefensiveClass.optString(jsonObject, "name"));
                                    illnessDetailList.add(hashMap);
                                    tempList.add(hashMap);
                                }

                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            /*Error User Block*/
                            else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(IllnessList.this, DefensiveClass.optString(object, "message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(object, "message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.e("Login Error", "Error: " + volleyError.getMessage());
                        loading.setVisibility(View.GONE);
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // An empty extra is posted as an empty string.
                parameters.put("speciality_id", speciality_id);
                Log.e("parameters", "illness = " + parameters);
                return parameters;
            }
        };
        // Same single-attempt, 20-second policy as getList.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
