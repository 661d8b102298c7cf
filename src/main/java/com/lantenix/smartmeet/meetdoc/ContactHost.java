/*
 * Shows a booking summary for one listing, taken from the launching Intent, and lets the guest
 * send a text message to the host in one POST request. onCreate reads the dates, guest count,
 * duration type and the detail map from the extras and fills the header. onClick checks the typed
 * text, locks the send button and shows the progress dialog before sendMessage queues the request.
 * The response and error listeners undo that lock and dismiss the dialog. The values read in
 * onCreate are reused unchanged as request parameters.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactHost extends BaseActivity implements View.OnClickListener{


    EditText messageEdit;
    TextView name,listPrice,send,title,guestCount;
    ImageView image,back;
    /**
     * Booking values copied from the Intent extras in onCreate. fromDate and toDate are expected
     * as MM/dd/yyyy text and are posted to the server exactly as received, not reformatted.
     */
    String listName="",listId="",fromDate,toDate,guestCountString="",totalNights="",durationType="",bookingTime="";
    Dialog progressDialog;
    String TAG = "ContactHost";
    /**
     * Listing details passed in under Constants.TAG_DATA. The keys host_name, image_url, host_id
     * and list_id are read from it, both for the header and for the request parameters.
     */
    HashMap<String,String> detailMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_host);
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
        messageEdit = findViewById(R.id.messageEdit);
        name = findViewById(R.id.listName);
        listPrice = findViewById(R.id.listPrice);
        image = findViewById(R.id.listImage);
        back = findViewById(R.id.back);
        send = findViewById(R.id.sendMessage);
        guestCount = findViewById(R.id.guestCount);
        if (MeetDocApplication.isRTL(ContactHost.this)) {
            back.setRotation(180);
        }else {
            back.setRotation(0);
        }
        fromDate = getIntent().getExtras().getString("start_date");
        toDate = getIntent().getExtras().getString("end_date");
        guestCountString = getIntent().getExtras().getString("guest_count");
        // The extra is cast directly, so it must have been put as a HashMap of strings; any other
        // type throws ClassCastException here.
        detailMap = (HashMap<String, String>) getIntent().getExtras().get(Constants.TAG_DATA);
        totalNights = String.valueOf(getIntent().getExtras().getInt("total_days"));
        durationType = getIntent().getExtras().getString("duration_type");
        // duration_type must be present, because a missing extra gives null and equals then
        // throws. booking_timing is read only for hourly bookings; otherwise bookingTime stays
        // empty.
        if(durationType.equals("perhour")){
            bookingTime = getIntent().getExtras().getString("booking_timing");
        }
        Log.d(TAG, "detailMap: "+detailMap);
        MeetDocApplication.hideKeyboard(ContactHost.this, findViewById(R.id.parentLay));

        back.setOnClickListener(this);
        send.setOnClickListener(this);
        messageEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Date d1 = null;
        Date d2 = null;
        // If either date fails to parse, the exception is only logged and the matching Date stays
        // null. That null is then handed to getTimeStamp below.
        try {
            d1 = format.parse(fromDate);
            d2= format.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        name.setText(detailMap.get("host_name"));
        // Hourly bookings show the start date followed by the booking time. Other types show the
        // start and end dates, each rendered again through getGMTDate in the same MM/dd/yyyy
        // pattern.
        if(durationType.equalsIgnoreCase("perhour")){
            listPrice.setText(MeetDocApplication.getGMTDate(MeetDocApplication.getTimeStamp(d1), "MM/dd/yyyy")+" - "+bookingTime);
        }else{
            listPrice.setText(MeetDocApplication.getGMTDate(MeetDocApplication.getTimeStamp(d1), "MM/dd/yyyy")+" - "+MeetDocApplication.getGMTDate(MeetDocApplication.getTimeStamp(d2), "MM/dd/yyyy"));
        }

        guestCount.setText(guestCountString+getString(R.string.guest));
        Picasso.get().load(detailMap.get("image_url")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(image);
        // The dialog is built once here, titled with the host name. It is shown only when a send
        // starts, and both listeners in sendMessage dismiss it.
        progressDialog = MeetDocConstant.showProgressBar(ContactHost.this, getString(R.string.sendmsgto)+" "+detailMap.get("host_name"));
        MeetDocApplication.setMaxCharacter(messageEdit,500);
    }
    /**
     * Posts the trimmed message together with the booking context. Volley calls the listeners on
     * the main thread, so they can update views directly.
     */
    private void sendMessage(final String upText){
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_CONTACT_HOST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        progressDialog.dismiss();
                        try{
                            Log.d(TAG, "onResponse: "+result);
                            JSONObject resultObj = new JSONObject(result);
                            String status = DefensiveClass.optString(resultObj, "status");
                            String message = DefensiveClass.optString(resultObj, "message");
                            // A status of either true or false shows the server message, clears
                            // the field and closes the screen. A status of error opens the
                            // blocking dialog only when one is not already showing. Any other
                            // status just re-enables sending.
                            if(status.equalsIgnoreCase("true") ||  status.equalsIgnoreCase("false")){
                                MeetDocApplication.normalToast(ContactHost.this, message);
                                messageEdit.setText("");
                                ContactHost.this.finish();
                            }else  if(status.equalsIgnoreCase("error")){
                                if(MeetDocConstant.dialog==null || !MeetDocConstant.dialog.isShowing()){
                                    MeetDocApplication.disabledDialog(ContactHost.this, message);
                                }
                            }
                            // Every catch branch also re-enables the button. onClick disabled it
                            // before queueing, and nothing else in this class turns it back on.
                            send.setEnabled(true);
                        }catch (JSONException e){
                            e.printStackTrace();
                            send.setEnabled(true);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                            send.setEnabled(true);
                        }catch (Exception e){
                            e.printStackTrace();
                            send.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        send.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("host_id", detailMap.get("host_id"));
                params.put("message", upText);
                params.put("list_id", detailMap.get("list_id"));
                params.put("start_date",fromDate );
                params.put("end_date", toDate);
                params.put("guest_count", guestCountString);
                params.put("duration_type", durationType);
                // bookingtime is sent only for hourly bookings, matching the case in which
                // bookingTime was read in onCreate.
                if(durationType.equals("perhour")){
                    params.put("bookingtime", bookingTime);
                }
                Log.d(TAG, "getParams: "+params);
                return params;
            }

        };

        // Volley makes one attempt with a 20000 ms timeout and zero retries, so the POST is not
        // resent after a timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(postRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver again each time the screen returns to the foreground, paired with
        // the unregister in onPause.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sendMessage:
                MeetDocApplication.preventMultipleClick(send);
                MeetDocApplication.hideSoftKeyboard(ContactHost.this);
                String msg = messageEdit.getText().toString().trim();
               // Input made only of whitespace trims to empty. That case only sets an error on the
               // field, and no request is made.
               if (msg.length()==0){
                    messageEdit.setError(getResources().getString(R.string.emptymessage));
                }else {
                   // The button is disabled before queueing so that another tap cannot queue a
                   // second request while one is pending. The listeners in sendMessage enable it
                   // again.
                   send.setEnabled(false);
                   progressDialog.show();
                    sendMessage(msg);
                }
                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                ContactHost.this.finish();
                break;
        }
    }
}
