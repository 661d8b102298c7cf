/*
 * Lists the currencies the server offers, ticks the user's current default and lets the user
 * switch to another one. onCreate starts getCurrencyList and then binds RecyclerAdapter to the
 * same lists object, so rows parsed later appear after notifyDataSetChanged. A row tap compares
 * the stored minimum amount with the consult fee, moves the tick and calls changeCurrency. On
 * success, changeCurrency writes the chosen code, symbol and minimum amount into the shared
 * Constants fields. The screen closes after any change-currency response that parses as JSON.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyActivity extends BaseActivity {
    com.wang.avi.AVLoadingIndicatorView loading;
    RecyclerView recyclerView;
    ImageView back;
    TextView title;
    /**
     * Rows built from the currency list response, one map per currency. The adapter holds this
     * same instance, so it has to be filled in place rather than replaced.
     */
    ArrayList<HashMap<String, String>> lists = new ArrayList<>();
    RecyclerAdapter recyclerAdapter;
    /**
     * Index of the ticked row in lists. It is -1, ticking nothing, until the response matches the
     * default currency id. A tap moves it before the server confirms the change.
     */
    int mCheckPosition = -1;
    /**
     * Default currency id from the last list response. It stays 0 if that field could not be
     * parsed. A tapped row whose id equals this value sends no request.
     */
    int defaultCurrency;
    String TAG = "CurrencyActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycler_view);
        loading = findViewById(R.id.loading);
        if (MeetDocApplication.isRTL(CurrencyActivity.this)) {
            back.setRotation(180);
        }else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.currency));
        // Clearing first keeps the list empty while the spinner shows and the request is in
        // flight.
        lists.clear();
        loading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The request is queued before recyclerAdapter is assigned. Volley delivers the response
        // on the main thread, which is busy running onCreate, so the listener can only run after
        // the adapter has been set.
        getCurrencyList();
        recyclerAdapter = new RecyclerAdapter(lists);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocConstant.preventMultipleClick(back);
                CurrencyActivity.this.finish();
            }
        });
    }

    /**
     * Fetches the currencies for the current user and fills lists from the currencylist array,
     * remembering which index matches the default id.
     */
    private void getCurrencyList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_CURRENCY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: "+response);
                    loading.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a status of true fills the list and makes the RecyclerView visible. A
                    // status of error shows the disabled dialog when none is open; any other
                    // status toasts the message. In both of those cases the spinner is already
                    // hidden and the list stays hidden.
                    if(DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")){
                        // Throws NumberFormatException if "default_currency" is empty or not an
                        // integer. That is caught here so the list still loads without a ticked row.
                        try {
                            defaultCurrency = Integer.parseInt(DefensiveClass.optString(jsonObject, "default_currency"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // getJSONArray throws JSONException when currencylist is missing. The
                        // outer catch only logs it, and the list stays hidden.
                        JSONArray jsonArray= jsonObject.getJSONArray("currencylist");
                        for(int i=0;i<jsonArray.length();i++){
                            HashMap<String,String> tempMap = new HashMap<>();
                            JSONObject  obj = jsonArray.getJSONObject(i);
                            tempMap.put("currency_id", DefensiveClass.optString(obj, "currency_id"));
                            tempMap.put("currency_name", DefensiveClass.optString(obj, "currency_name"));
                            tempMap.put("currency_symbol", DefensiveClass.optString(obj, "currency_symbol"));
                            tempMap.put("currency_code", DefensiveClass.optString(obj, "currency_code"));
                            tempMap.put("country_name", DefensiveClass.optString(obj, "country_name"));
                            tempMap.put("country_code", DefensiveClass.optString(obj, "country_code"));
                            tempMap.put("minimum_amount", DefensiveClass.optString(obj, "minimum_amount"));
                            // The ids are compared as text. A default of 3 becomes "3" and matches
                            // the row whose currency_id is "3". If several rows match, the last
                            // one wins, because the loop overwrites mCheckPosition.
                            if(tempMap.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))){
                                mCheckPosition = i;
                            }
                            lists.add(tempMap);
                        }
                        recyclerAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                    }else if(DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")){
                        if(MeetDocConstant.dialog==null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocConstant.disabledDialog(CurrencyActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    }else{
                        MeetDocConstant.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the spinner is hidden. The RecyclerView stays GONE, so
                // the screen shows neither a list nor a message.
                Logger.e("Login Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }

        };
        // Volley makes one attempt with a 20000 ms timeout and zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }

    /**
     * Draws one row per currency as its name and code, with a filled checkbox only at
     * mCheckPosition, and handles taps on rows.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener{

        private ArrayList<HashMap<String,String>> curList;
        boolean[] isCheck;

        public  class MyViewHolder extends RecyclerView.ViewHolder {
            TextView typeName;
            RelativeLayout mainLay;
            ImageView typeCheckImage;

            public MyViewHolder(View view) {
                super(view);

                typeName = view.findViewById(R.id.typeName);
                mainLay = view.findViewById(R.id.mainLay);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);
                // The checkbox image is always visible; onBindViewHolder only swaps its drawable
                // between filled and blank.
                typeCheckImage.setVisibility(View.VISIBLE);
            }
        }

        public RecyclerAdapter(ArrayList<HashMap<String,String>> list) {
            curList = list;
            isCheck = new boolean[list.size()];
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.curency_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final HashMap<String,String> map = curList.get(position);
            // The label is the name followed by the code in brackets, for example "Euro (EUR)".
            holder.typeName.setText(map.get("currency_name")+" ("+map.get("currency_code")+")");
            // Every bind sets the drawable, because recycled holders still show the image of the
            // row they held before.
            if (mCheckPosition == position) {
                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
            } else {
                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
            }
            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetDocConstant.preventMultipleClick(holder.mainLay);
                    // Allowed unless both amounts are set and the minimum exceeds the consult fee
                    boolean isAtent = Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("") || Constants.DOCTOR_CONSULT_FEE.equalsIgnoreCase("")
                            || (Float.parseFloat(Constants.DEFAULT_MINIMUM_AMOUNT)<=Float.parseFloat(Constants.DOCTOR_CONSULT_FEE));
                    // With a minimum of "10" and a fee of "25", 10 <= 25 allows the change. With
                    // "50" and "25" the toast is shown and no request is sent. If either value is
                    // empty, the comparison is skipped and the change is allowed.
                    if(isAtent) {
                        // Tapping the current default does nothing. Otherwise the tick moves at
                        // once, and notifyDataSetChanged redraws every row so that the previously
                        // ticked one turns blank.
                        if (!map.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))) {
                            mCheckPosition = position;
                            holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            changeCurrency(map);
                            notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Consult Fee should be more than your currency minimum amount", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            return curList.size();
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Posts the chosen currency id. The row map passed in supplies the id and, on success, the
     * values copied into Constants.
     */
    private void changeCurrency(final HashMap<String,String> temp){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,  Constants.API_CHANGE_CURRENCY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On true, the shared Constants fields take the new code, symbol and minimum
                    // amount. Later screens that read them then use the new currency, and later
                    // taps compare against the new minimum.
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        Constants.DEFAULT_CURRENCY_CODE = temp.get("currency_code");
                        Constants.DEFAULT_CURRENCY = temp.get("currency_symbol");
                        Constants.DEFAULT_MINIMUM_AMOUNT = temp.get("minimum_amount");
                        CurrencyActivity.this.finish();
                        MeetDocConstant.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                    }else if(DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")){
                        if(MeetDocConstant.dialog==null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocConstant.disabledDialog(CurrencyActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    }else{
                        MeetDocConstant.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                    }
                    // The screen closes for every status once the JSON parses. Only a parse
                    // failure or a network error leaves it open, with the tick already moved.
                    CurrencyActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged. The tick set on tap stays where it is, and
                // Constants keep the old currency.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",  GetSet.getUserId());
                params.put("currency_id",  temp.get("currency_id"));
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }
}
