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
import com.android.volley.toolbox.Volley;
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

/**
 * Insurance picker (FilterActivity request 4): lists the insurances from the server, filters them
 * by the typed text and returns the tapped one as "id", "name" and "sub_id". The "insurance_id"
 * extra marks the current choice.
 */
public class InsuranceListActivity extends BaseActivity implements View.OnClickListener {

    String TAG = "InsuranceListActivity";
    ImageView back;
    TextView title, apply, nodata;
    EditText searchEdit;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    LinearLayout emptylay;
    AVLoadingIndicatorView loading;
    RecyclerViewAdapter adapter;
    /** Everything the server sent; insuranceList is the filtered part the adapter shows. */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
    ArrayList<HashMap<String, String>> insuranceList = new ArrayList<>();
    String waytype = "", insurance_id = "";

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
        insurance_id = getIntent().getStringExtra("insurance_id");
        if (waytype == null) waytype = "";
        if (insurance_id == null) insurance_id = "";

        title.setText("Insurance");
        nodata.setText("Insurance not found");
        searchEdit.setHint("Search insurance");
        // A tap picks, so there is nothing to apply
        apply.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        adapter = new RecyclerViewAdapter(this, insuranceList);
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
                filterList(s.toString());
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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
        String q = query.trim().toLowerCase();
        insuranceList.clear();
        for (HashMap<String, String> map : tempList) {
            if (q.equals("") || map.get("name").toLowerCase().contains(q))
                insuranceList.add(map);
        }
        adapter.notifyDataSetChanged();
        if (insuranceList.size() == 0 && !loading.isShown()) {
            emptylay.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptylay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads every insurance: POST getinsurancelist (no fields), answer "result" [{id, name, sub_id}]
     * (sub_id optional).
     */
    private void getList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_INSURANCE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        loading.setVisibility(View.GONE);
                        try {
                            Log.d(TAG, "onResponse: " + s);
                            JSONObject object = new JSONObject(s);
                            String status = DefensiveClass.optString(object, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONArray array = object.getJSONArray("result");
                                tempList.clear();
                                for (int a = 0; a < array.length(); a++) {
                                    JSONObject jsonObject = array.getJSONObject(a);
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("id", DefensiveClass.optString(jsonObject, "id"));
                                    hashMap.put("name", DefensiveClass.optString(jsonObject, "name"));
                                    hashMap.put("sub_id", DefensiveClass.optString(jsonObject, "sub_id"));
                                    tempList.add(hashMap);
                                }
                                filterList(searchEdit.getText().toString());
                            } else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(InsuranceListActivity.this, DefensiveClass.optString(object, "message"));
                                }
                            } else {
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
                        Logger.e(TAG, "Error: " + volleyError.getMessage());
                        loading.setVisibility(View.GONE);
                        MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.something_went_wrong));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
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
            boolean selected = insurance_id.equals(map.get("id"));
            holder.checkBox.setChecked(selected);
            holder.chk.setImageResource(selected ? R.drawable.primary_checkbox : R.drawable.blank_checkbox);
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
                listlayout.setOnClickListener(this);
                chk.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                HashMap<String, String> map = Items.get(position);
                Intent intent = new Intent();
                intent.putExtra("id", map.get("id"));
                intent.putExtra("name", map.get("name"));
                intent.putExtra("sub_id", map.get("sub_id"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
