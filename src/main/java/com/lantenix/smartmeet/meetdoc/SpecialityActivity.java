/*
 * Shows a searchable list of entries loaded from the server, where one tap returns the tapped
 * entry to the caller as an activity result. onCreate wires the views, reads the current choice
 * from the intent and starts getList. The response fills tempList, and filterList then copies the
 * matching maps into rows. The adapter holds that same rows object, so each filter pass only needs
 * a data-set-changed notification. The protected hooks selectedIdExtra, noun, listUrl and pick can
 * be overridden to change the intent extra, the labels, the endpoint and what a tap does.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speciality picker (FilterActivity request 2, DoctorDetailSignup): lists the specialities from
 * the server, filters them by the typed text and returns the tapped one as "id" and "name". The
 * "speciality_id" extra marks the current choice. InsuranceListActivity and HomeSearchView are the
 * same list on another endpoint or with another use of the choice.
 */
public class SpecialityActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "SpecialityActivity";
    ImageView back;
    TextView title, apply, nodata;
    EditText searchEdit;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    LinearLayout emptylay;
    AVLoadingIndicatorView loading;
    /**
     * Built once in onCreate over rows. It keeps that list object, so rows must be cleared and
     * refilled in place and never reassigned.
     */
    RecyclerViewAdapter adapter;
    /** Everything the server sent; rows is the filtered part the adapter shows. */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();
    /**
     * selected_id is compared with each row's id to tick the current choice.
     */
    String waytype = "", selected_id = "";

    /** The extra that holds the current choice; null: the rows show no choice. */
    protected String selectedIdExtra() {
        return "speciality_id";
    }

    /** The thing listed, for the title, the hint and the empty text. */
    protected String noun() {
        return "Speciality";
    }

    /**
     * Endpoint that getList posts to. Any override must answer with the same status/result shape
     * that onResponse parses.
     */
    protected String listUrl() {
        return Constants.API_GET_SPECIALITY_LIST;
    }

    /** A tapped row goes back to the opener as "id" and "name" (and any other field the server sent). */
    protected void pick(HashMap<String, String> map) {
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // RESULT_OK and the data intent are set before finish so the opener's result callback
        // receives them. Backing out instead leaves the activity's default canceled result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);

        swipeLayout = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        apply = findViewById(R.id.apply);
        searchEdit = findViewById(R.id.search);
        emptylay = findViewById(R.id.nullLay);
        nodata = findViewById(R.id.nodata);
        loading = findViewById(R.id.loading);

        waytype = getIntent().getStringExtra("wayType");
        selected_id = getIntent().getStringExtra(selectedIdExtra());
        // A missing extra becomes an empty string, so the equals calls in onBindViewHolder never
        // run on null.
        if (waytype == null) waytype = "";
        if (selected_id == null) selected_id = "";

        title.setText(noun());
        // With the default noun this gives "Speciality not found" and the hint "Search
        // speciality".
        nodata.setText(noun() + " not found");
        searchEdit.setHint("Search " + noun().toLowerCase());
        // A tap picks, so there is nothing to apply
        apply.setVisibility(View.GONE);
        // Pull-to-refresh is turned off, so the list is only loaded by the getList call at the end
        // of onCreate.
        swipeLayout.setEnabled(false);
        // In right-to-left layouts the back arrow is turned 180 degrees so it still points toward
        // the leading edge.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        adapter = new RecyclerViewAdapter(this, rows);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including text typed before the response arrives. getList
                // reapplies the current text once the data is in.
                filterList(s.toString());
            }
        });
        // Keeps the keyboard closed on entry so the list is seen first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The indicator must be visible before getList starts. filterList checks loading.isShown()
        // to hold back the empty view until the response hides the indicator.
        loading.setVisibility(View.VISIBLE);
        getList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Case-insensitive substring match on the name; an empty query shows the whole list.
     */
    private void filterList(String query) {
        // For the query "  Card " q becomes "card", so a row named "Cardiology" matches and
        // "Dermatology" does not. A blank or whitespace-only query keeps every row.
        String q = query.trim().toLowerCase();
        // Cleared and refilled in place because the adapter holds this same list object.
        rows.clear();
        for (HashMap<String, String> map : tempList) {
            if (q.equals("") || map.get("name").toLowerCase().contains(q))
                rows.add(map);
        }
        adapter.notifyDataSetChanged();
        // While the indicator is still shown, an empty result keeps the recycler visible instead
        // of the empty view. This way typing before the response arrives does not flash the
        // not-found text.
        if (rows.size() == 0 && !loading.isShown()) {
            emptylay.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptylay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads every row: POST listUrl() (no fields), answer "result" [{id, name, ...}].
     */
    private void getList() {
        // Volley delivers both callbacks on the main thread, which is why they change views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, listUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Hidden before any branch runs, so the filterList calls below are allowed
                        // to show the empty view.
                        loading.setVisibility(View.GONE);
                        try {
                            Log.d(TAG, "onResponse: " + s);
                            JSONObject object = new JSONObject(s);
                            String status = DefensiveClass.optString(object, "status");
                            // A "true" status replaces tempList with the result. "error" opens
                            // disabledDialog with the server message unless MeetDocConstant.dialog
                            // is already showing. Any other status filters what is already loaded
                            // and shows the server message as a toast.
                            if (status.equalsIgnoreCase("true")) {
                                JSONArray array = object.getJSONArray("result");
                                // Cleared before refilling so a repeated response does not
                                // duplicate entries.
                                tempList.clear();
                                for (int a = 0; a < array.length(); a++) {
                                    JSONObject jsonObject = array.getJSONObject(a);
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    // Every key of each entry is copied as a string, so fields
                                    // beyond id and name also reach pick as extras.
                                    for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                                        String key = keys.next();
                                        hashMap.put(key, DefensiveClass.optString(jsonObject, key));
                                    }
                                    tempList.add(hashMap);
                                }
                                // Applies whatever was typed while waiting, rather than showing
                                // the full list.
                                filterList(searchEdit.getText().toString());
                            } else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(SpecialityActivity.this, DefensiveClass.optString(object, "message"));
                                }
                            } else {
                                // Filtering the still-empty tempList now that loading is hidden
                                // lets the empty view appear.
                                filterList(searchEdit.getText().toString());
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
                        // On a network or server error the list stays as it was and only a toast
                        // is shown.
                        Logger.e(TAG, "Error: " + volleyError.getMessage());
                        loading.setVisibility(View.GONE);
                        MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.something_went_wrong));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The endpoint takes no form fields, so an empty map is posted.
                return new HashMap<>();
            }
        };
        // 20-second timeout with zero retries, so a slow POST fails once and is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        /**
         * The same object as the activity's rows, so filterList changes show after
         * notifyDataSetChanged.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> map = Items.get(position);
            holder.text.setText(map.get("name"));
            // A row is ticked only when its id equals the choice passed in the intent extra.
            boolean selected = selected_id.equals(map.get("id"));
            holder.checkBox.setChecked(selected);
            // chk is the visible tick. The CheckBox is hidden in the holder and only kept in step
            // with it.
            holder.chk.setImageResource(selected ? R.drawable.primary_checkbox : R.drawable.blank_checkbox);
            // When selectedIdExtra returns null, the tick image is hidden for every row.
            holder.chk.setVisibility(selectedIdExtra() == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.languagetext);
                checkBox = itemView.findViewById(R.id.languagecheck);
                chk = itemView.findViewById(R.id.chk);
                listlayout = itemView.findViewById(R.id.listlayout);
                checkBox.setVisibility(View.GONE);
                // Both the row layout and the tick image lead to pick, so a tap anywhere on the
                // item returns it.
                listlayout.setOnClickListener(this);
                chk.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // getAdapterPosition is NO_POSITION while the item is being removed or laid out
                // again after a filter pass. Such taps are ignored rather than reading a stale
                // index.
                if (position == RecyclerView.NO_POSITION) return;
                pick(Items.get(position));
            }
        }
    }
}
