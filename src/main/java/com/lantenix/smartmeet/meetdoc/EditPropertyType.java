/*
 * Lets the user pick one option for an existing listing, which may be a property type, a room type
 * or a duration basis, from a single-choice list, and sends that choice to the server. onCreate
 * reads "status", "position" and "from" from the launching intent. From these it picks the option
 * list and the listing's current value, held in propertyId. The adapter marks the matching row,
 * and a tap writes the tapped row's id into propertyId. On save, a duration change first goes
 * through checkAvailability, which calls createListing only when the server allows the edit; the
 * other kinds call createListing directly. Both server callbacks write results back into the
 * shared MyListings.listingAry row at position and close the screen.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPropertyType extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true when a duration-basis change is saved; it is public static so other screens can
     * read it, and nothing in this class resets it.
     */
    public static boolean durationChange;
    ImageView back;
    TextView title;
    TextView save;
    RecyclerView recyclerView;
    RecyclerAdapter recyclerAdapter;
    RelativeLayout nightLay,hourLay;
    CheckBox hourCheck,nightCheck;
    /**
     * Index of the row tapped during this visit, or -1 until the first tap. A row also shows as
     * checked when its id equals propertyId, so the saved value is marked before any tap.
     */
    int mCheckedPostion = -1;
    /**
     * propertyId starts as the listing's saved value and then holds the id of the chosen option,
     * read as home type, room type or duration basis depending on from; the save handler checks it
     * and sends it.
     */
    String status = "",from = "",propertyId = "",listId = "",propertyName = "";
    /**
     * Index into MyListings.listingAry; every read and write of listing data in this screen goes
     * through it.
     */
    int position;
    LinearLayout durationTypeLay;
    String TAG = "EditPropertyType";
    /**
     * Filled in onCreate with the two fixed duration options, each a map with "name" and "id".
     */
    ArrayList<HashMap<String, String>> durationAry = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_property_layout);
        MeetDocConstant.init(getApplicationContext());
        // Registering here pairs with the unregister in onPause; onResume registers again so the
        // receiver comes back after each pause.
        MeetDocConstant.registerReceiver(this);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        save = findViewById(R.id.save);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        nightLay = findViewById(R.id.nightLay);
        hourLay = findViewById(R.id.hourLay);
        durationTypeLay = findViewById(R.id.durationTypeLay);
        hourCheck = findViewById(R.id.hourCheck);
        nightCheck = findViewById(R.id.nightCheck);
        back.setVisibility(View.VISIBLE);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // leading edge.
        if (MeetDocApplication.isRTL(EditPropertyType.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        nightCheck.setOnClickListener(this);
        hourCheck.setOnClickListener(this);
        hourLay.setOnClickListener(this);
        nightLay.setOnClickListener(this);

        // The launching intent must carry "status", "from" and "position", and "position" must be
        // an int extra, because of the cast below.
        status = (String)getIntent().getExtras().get("status");

        position = (int)getIntent().getExtras().get("position");
        from = (String)getIntent().getExtras().get("from");

        RecyclerView.LayoutManager recylerViewLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(recylerViewLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // from selects the mode. A value equal to the property_type string resource lists property
        // types, the literal "duration" lists the two basis options, and anything else lists room
        // types; the same test picks the request key in getParams.
        if (from.equals(getString(R.string.property_type))){
            if (MyListings.listingAry.size() > 0){
                listId = MyListings.listingAry.get(position).get("list_id");
                propertyId = MyListings.listingAry.get(position).get("property_id");
            }
            recyclerAdapter = new RecyclerAdapter(EditPropertyType.this, ListSpaceStepOne.propertyAry);
            recyclerView.setAdapter(recyclerAdapter);
        }else if (from.equals("duration")){
            listId = MyListings.listingAry.get(position).get("list_id");
            // propertyId starts from the listing's saved duration_type, so a saved "perhour" or
            // "pernight" shows its row as checked.
            propertyId = MyListings.listingAry.get(position).get("duration_type");

            HashMap<String,String> mapdata = new HashMap<>();
            mapdata.put("name",getString(R.string.hourly_basis));
            // These ids are what gets sent as duration_type, and what checkAvailability compares
            // against.
            mapdata.put("id","perhour");
            durationAry.add(mapdata);

            HashMap<String,String> mapdata1 = new HashMap<>();
            mapdata1.put("name",getString(R.string.nightly_basis));
            mapdata1.put("id","pernight");
            durationAry.add(mapdata1);

            recyclerAdapter = new RecyclerAdapter(EditPropertyType.this, durationAry);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            if (MyListings.listingAry.size() > 0) {
                listId = MyListings.listingAry.get(position).get("list_id");
                propertyId = MyListings.listingAry.get(position).get("room_id");
            }
            recyclerAdapter = new RecyclerAdapter(EditPropertyType.this, ListSpaceStepOne.roomAry);
            recyclerView.setAdapter(recyclerAdapter);
        }
    }


    /**
     * POSTs user_id, list_id and the chosen id under the key picked by from. On status "true" it
     * copies property and room ids and names from "result" into the listing row. For the duration
     * mode it also stores duration_type, marks the listing incomplete, sets durationChange, opens
     * ListSpaceStepTwo for the same position and finishes both this screen and
     * EditListing.activity. On "error" it shows the server message unless a dialog is already up.
     * A network error is only logged and leaves the screen open.
     */
    private void createListing() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.API_CREATE_LISTINGS ,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.v("res","res="+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")){
                                JSONObject result = jsonObject.getJSONObject("result");
                                if (MyListings.listingAry.size() > 0){
                                    // Only rows whose status is incomplete or completed take the
                                    // returned ids and names; rows with any other status keep
                                    // their local values.
                                    if (status.equalsIgnoreCase("incomplete")||status.equalsIgnoreCase("completed")){
                                        MyListings.listingAry.get(position).put("property_id", DefensiveClass.optString(result, "property_id"));
                                        MyListings.listingAry.get(position).put("property_name", DefensiveClass.optString(result, "property_name"));
                                        MyListings.listingAry.get(position).put("room_id", DefensiveClass.optString(result, "room_id"));
                                        MyListings.listingAry.get(position).put("room_name", DefensiveClass.optString(result, "room_name"));
                                    }
                                }
                                if (from.equals("duration")){
                                    durationChange = true;
                                    MyListings.listingAry.get(position).put("duration_type", DefensiveClass.optString(result, "duration_type"));
                                    MyListings.listingAry.get(position).put("status","incomplete");
                                    Intent intent = new Intent(EditPropertyType.this,ListSpaceStepTwo.class);
                                    intent.putExtra("status","incomplete");
                                    intent.putExtra("position",position);
                                    startActivity(intent);
                                    finish();
                                    // Closes the edit screen as well, so step two opens with
                                    // neither screen left behind it.
                                    EditListing.activity.finish();
                                }
                            }else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")){
                                if ((MeetDocConstant.dialog == null) || (!MeetDocConstant.dialog.isShowing())) {
                                    MeetDocApplication.disabledDialog(EditPropertyType.this,DefensiveClass.optString(jsonObject, "message"));
                                }
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closes the screen after every response that reaches this listener,
                        // whatever its status and even when parsing threw.
                        finish();
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id",listId);
                // Follows the same rule as onCreate: property_type sends home_type, "duration"
                // sends duration_type, and anything else sends room_type, each carrying
                // propertyId.
                if (from.equals(getString(R.string.property_type))){
                    params.put("home_type",propertyId);
                }else if (from.equals("duration")){
                    params.put("duration_type",propertyId);
                }else{
                    params.put("room_type",propertyId);
                }
                Logger.v(TAG,"getparams="+params);
                return params;
            }

        };
        // 20-second timeout and zero retries, so the POST is sent once and a timeout goes to
        // onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * POSTs only list_id and lets the server's "canedit" field decide whether the duration basis
     * may change. When status is "true" and canedit is "yes", it stores the new duration_type in
     * the local row and shows a reminder to check the hourly or nightly price. It then calls
     * createListing to save the change on the server.
     */
    private void checkAvailability() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.API_CHECK_AVAILABILITY ,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG+"res","res="+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")){
                                // If status is "true" but canedit is anything other than "yes",
                                // nothing is saved and the cannot-change message is shown. The
                                // screen then closes below.
                                if (DefensiveClass.optString(jsonObject,"canedit").equalsIgnoreCase("yes")){
                                // A propertyId other than "perhour" or "pernight" skips the local
                                // write and the toast but still reaches createListing.
                                if (propertyId.equals("perhour")){
                                    MyListings.listingAry.get(position).put("duration_type",propertyId);
                                    MeetDocApplication.normalToast(EditPropertyType.this,getString(R.string.check_hourly_price_time));
                                }else if (propertyId.equals("pernight")){
                                    MyListings.listingAry.get(position).put("duration_type",propertyId);
                                    MeetDocApplication.normalToast(EditPropertyType.this,getString(R.string.check_night_price_time));
                                }
                                createListing();
                                }else {
                                    MeetDocApplication.normalToast(EditPropertyType.this,getString(R.string.cannot_change_basis));
                                }
                            }else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")){
                                if ((MeetDocConstant.dialog == null) || (!MeetDocConstant.dialog.isShowing())) {
                                    MeetDocApplication.disabledDialog(EditPropertyType.this,DefensiveClass.optString(jsonObject, "message"));
                                }
                            }else {
                                // Any status other than "true" or "error", including a missing
                                // one, gets the cannot-change message.
                                MeetDocApplication.normalToast(EditPropertyType.this,getString(R.string.cannot_change_basis));
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The screen closes here in every parsed outcome, before any reply to
                        // createListing arrives.
                        finish();
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("list_id",listId);
                Logger.v(TAG,"craete+map="+params);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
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
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
            case R.id.save:
                MeetDocApplication.preventMultipleClick(save);
                // An empty propertyId means no row was tapped and the listing had no saved value;
                // the duration mode shows its own prompt.
                if (propertyId.equals("")){
                   if (from.equals("duration")){
                       MeetDocApplication.normalToast(EditPropertyType.this,getString(R.string.please_choose_one_basic));
                   } else{
                       MeetDocApplication.normalToast(EditPropertyType.this,getString(R.string.choose_atleast_one));
                   }
                }else{
                    // A duration change is checked with the server first; the other kinds are
                    // saved straight away.
                    if (from.equals("duration")){
                        checkAvailability();
                    }else{
                        createListing();
                    }
                }
                break;
        }
    }


    /**
     * Shows each map's "name" with a checkbox image. The single selection lives in the activity's
     * fields mCheckedPostion and propertyId, so a tap changes what the save handler sends and then
     * redraws the rows.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter {

        private Context mContext;
        ArrayList<HashMap<String, String>> Items;

        public RecyclerAdapter(Context mContext, ArrayList<HashMap<String, String>> Items) {

            this.mContext = mContext;
            this.Items = Items;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
            if (rawHolder instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) rawHolder;

                try {
                    final HashMap<String, String> tempMap = Items.get(position);
                    holder.typeName.setText(tempMap.get("name"));
                    // Example: durationAry with propertyId "pernight" and no tap leaves row 0
                    // ("perhour") blank and row 1 checked. After tapping row 0, mCheckedPostion is
                    // 0 and propertyId is "perhour", so only row 0 is checked.
                    if (position == mCheckedPostion || (!propertyId.equals("")&&(propertyId.equals(tempMap.get("id"))))){
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    }else{
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                    holder.mainLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MeetDocApplication.preventMultipleClick(holder.mainLay);
                            // Tapping the row already marked by mCheckedPostion does nothing.
                            // notifyDataSetChanged rebinds every row, which clears the previous
                            // check.
                            if (position != mCheckedPostion){
                                mCheckedPostion = position;
                                propertyId = tempMap.get("id");
                                propertyName = tempMap.get("name");
                                notifyDataSetChanged();
                            }
                        }
                    });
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

            // The adapter keeps the list it was given, not a copy, so it shows ListSpaceStepOne's
            // arrays as they stand.
            return Items.size();
        }

        /**
         * Holds the views of one listing_type_items row; the check image is made visible for every
         * row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            public MyViewHolder(View view) {
                super(view);

                typeName = (TextView) view.findViewById(R.id.typeName);
                mainLay = (RelativeLayout) view.findViewById(R.id.mainLay);
                typeCheckImage = (ImageView) view.findViewById(R.id.typeCheckImage);
                typeCheckImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
