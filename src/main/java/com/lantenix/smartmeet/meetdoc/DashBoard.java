/*
 * Shows a doctor's dashboard: a two-column grid of six fixed tiles (messages, reviews, bookings,
 * notifications and two verification items), plus an activation banner and a hospital alert. The
 * view starts with the tiles hidden and a spinner shown. A single POST to the admin-data endpoint
 * then fills the shared GetSet store with the counts and the payout, calendar and hospital flags.
 * The response handler redraws the tiles from those values and picks which panel to show, and the
 * click handlers read the same flags to route the user to payout setup, calendar setup or the
 * admin contact screen. A Caldroid date picker can also be built and swapped into the host
 * activity; it records selected and booked dates in this fragment's lists.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends Fragment implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used by chooseDates so the picker opens on the current month as seen in GMT.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    LinearLayout emptylay;
    CaldroidFragment calendar;
    /**
     * Dates passed to the picker as disabled, and only when the list is non-empty.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * Grows by one entry per tapped date in the picker; each entry is re-highlighted whenever the
     * picker is redrawn.
     */
    public ArrayList<Date> selectedDates = new ArrayList<>();
    RelativeLayout editlay,activatelay,alertlay;
    ImageView backImg, settingIcon;
    TextView titleTxt,activateTxt,alertTxt,contactTxt;
    RecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    CardView cardView;
    private boolean isLoading;
    private boolean isScroll = false;
    private int visibleThreshold = 1;
    private int offsetCnt = 0,limitCnt = 30;
    AVLoadingIndicatorView loading;
    /**
     * Handed to the adapter, but the tiles take their text from GetSet, not from this list.
     */
    public ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;
    String TAG = DashBoard.class.getSimpleName();
    GridLayoutManager gridLayoutManager;
    RelativeLayout applyLay;
    boolean refreshing = false;
    LinearLayout itemlay;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        cardView = (CardView) getView().findViewById(R.id.cardView);
        loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        emptylay = (LinearLayout) getView().findViewById(R.id.nullLay);
        titleTxt =(TextView)getView().findViewById(R.id.title);
        activatelay =(RelativeLayout)getView().findViewById(R.id.activatelay);
        activateTxt =(TextView)getView().findViewById(R.id.activate);
        itemlay =(LinearLayout)getView().findViewById(R.id.itemlay);
        activateTxt =(TextView)getView().findViewById(R.id.activate);
        alertTxt =(TextView)getView().findViewById(R.id.alertTxt);
        contactTxt =(TextView)getView().findViewById(R.id.contactadmin);
        alertlay =(RelativeLayout)getView().findViewById(R.id.alertlay);
        // Resets the static edit flag that onResume checks, so a stale true left from earlier
        // cannot reveal the tiles before this fragment's own request returns.
        CalendarSetting.isCalendarEdit =false;
        // Spinner on and tiles hidden until getadmindata decides which panel to show.
        loading.setVisibility(View.VISIBLE);
        itemlay.setVisibility(View.GONE);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.dashboard));

        adapter = new RecyclerViewAdapter(getContext(), homeArray);
        // Two columns over the adapter's six tiles give three rows.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Fires the request only after the adapter is attached, because the response calls
        // adapter.notifyDataSetChanged.
        getadmindata();
        activateTxt.setOnClickListener(this);
        contactTxt.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows the tiles again without a new request, but only when the static edit flag is true
        // and both GetSet flags read "true"; because onActivityCreated clears the flag, this needs
        // it to become true again while this fragment is alive.
        if (CalendarSetting.isCalendarEdit && GetSet.getIspayout().equalsIgnoreCase("true")  && GetSet.getIsCalendar().equalsIgnoreCase("true")){
            itemlay.setVisibility(View.VISIBLE);
            activatelay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.contactadmin:
                // Guards the contact view against repeated taps before the settings screen opens.
                MeetDocApplication.preventMultipleClick(contactTxt);
                Intent contactintent = new Intent(getActivity(),SettingsActivity.class);
                // The "unapprovehospital" route tells SettingsActivity which screen to show.
                contactintent.putExtra("wayType","unapprovehospital");
                startActivity(contactintent);
                break;
            case R.id.activate:
                // Payout comes first: without payout "true", the tap always goes to
                // StripeHostAccount. With payout "true", it opens calendar setup only when the
                // calendar flag is "false"; if both are "true", the tap does nothing.
                if (GetSet.getIspayout().equalsIgnoreCase("true")) {
                    if (GetSet.getIsCalendar().equalsIgnoreCase("false")){
                        Intent intent = new Intent(getActivity(), CalendarSetting.class);
                        intent.putExtra("type", "");
                        startActivity(intent);
                    }
                }else {
                    startActivity(new Intent(getActivity(),StripeHostAccount.class));
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Draws a fixed set of six dashboard tiles whose text comes from GetSet, so a
     * notifyDataSetChanged after GetSet is updated is enough to reprint every count.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList<HashMap<String, String>> Items;

        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items ) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only VIEW_TYPE_ITEM is ever requested, because getItemViewType returns it for every
            // position.
            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_listitem, parent, false);
                return new MyViewHolder(v);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


            if (viewHolder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) viewHolder;

                // Position picks the icon and label; each count is a string from GetSet joined to
                // fixed text, so message_count "3" prints "3 new messages", and a count missing
                // from the response prints the label after an empty string.
                if(position==0){
                    myViewHolder.image.setImageResource(R.drawable.messagecolor);
                    myViewHolder.contentTxt.setText(GetSet.getMsgCount()+" new messages");
                }else if(position==1){
                    myViewHolder.image.setImageResource(R.drawable.dash_rev);
                    myViewHolder.contentTxt.setText(GetSet.getReviewCount()+" reviews");
                }else if(position==2){
                    myViewHolder.image.setImageResource(R.drawable.dashbook);
                    myViewHolder.contentTxt.setText(GetSet.getBookingCount()+" Bookings");
                }else if(position==3){
                    myViewHolder.image.setImageResource(R.drawable.dash_notify);
                    myViewHolder.contentTxt.setText(GetSet.getNotifyCount()+" Notifications");
                }
                else if(position==4){
                    myViewHolder.image.setImageResource(R.drawable.dash_verify);
                    myViewHolder.contentTxt.setText("Email Verification");
                }else if(position==5){
                    myViewHolder.image.setImageResource(R.drawable.dash_mobverify);
                    myViewHolder.contentTxt.setText("Mobile Verifications");
                }


                // The click target is decided by the bound position: 0 and 2 swap fragments inside
                // the host, 1 and 3 start activities, and 4 and 5 have no action. The casts
                // require the host to be DoctorMainActivity.
                myViewHolder.cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(position==0){
                            ((DoctorMainActivity)getActivity()).switchContent(new DoctorMessage());
                        }else if(position==1){
                            Intent intent = new Intent(getActivity(),ReviewListActivity.class);
                            startActivity(intent);
                        }else if(position==2){
                            ((DoctorMainActivity)getActivity()).switchContent(new BookingFragment());
                        }else if(position==3){
                            Intent i = new Intent(getActivity(),AdminNotification.class);
                            i.putExtra("type","notify");
                            startActivity(i);
                        }
                    }
                });


            } else if (viewHolder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is an item tile, so the loading holder is never created by this
            // adapter.
            return VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // The tile count is fixed at six and does not depend on the list passed to the
            // constructor.
            return 6;
        }

        /**
         * Wraps the loading-row layout and its spinner view.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }
        }

        /**
         * Wraps the shared list-item layout and switches it to its dashboard variant.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout doctor_item,dash_item;
            ImageView image;
            TextView contentTxt;
            CardView cardview;
            public MyViewHolder(View view) {
                super(view);
                doctor_item = (RelativeLayout)view.findViewById(R.id.doctor_item);
                dash_item = (RelativeLayout)view.findViewById(R.id.dash_item);
                image = (ImageView) view.findViewById(R.id.image);
                contentTxt = (TextView) view.findViewById(R.id.content);
                cardview = (CardView)view.findViewById(R.id.mainLay);

                // The layout holds both a doctor row and a dashboard tile; only the tile is shown
                // here.
                doctor_item.setVisibility(View.GONE);
                dash_item.setVisibility(View.VISIBLE);
                // Sets a 10dp margin on every side of the card in code. The cast assumes the
                // card's parent supplies margin layout params.
                int margin = MeetDocApplication.dpToPx(context, 10);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardview.getLayoutParams();
                lp.setMargins(margin, margin, margin, margin);
                cardview.setLayoutParams(lp);
            }
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                }
            }
        }

        /**
         * Wraps a header layout, showing the search-style title and hiding the plain one.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Wraps a footer layout whose spinner is made visible on creation.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Posts user_id and today's GMT-midnight timestamp, then stores the returned flags and counts
     * in GetSet and updates the tiles and panels from them.
     */
    private void getadmindata() {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Constants.API_ADMIN_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "- admindata"+response.toString());

                        try {
                            // Hidden first, so the spinner goes away even when parsing then
                            // throws.
                            loading.setVisibility(View.GONE);
                            JSONObject obj = new JSONObject(response);
                            String status = DefensiveClass.optString(obj, "status");
                            // Any status other than a case-insensitive "true" changes nothing,
                            // which leaves the tiles hidden as onActivityCreated set them.
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject jsonObject = obj.getJSONObject("result");
                             // Each field falls back to an empty string when absent, so later
                             // equalsIgnoreCase checks compare against "" instead of a missing
                             // value.
                             String hos_status =   jsonObject.has("hospital_status") ? jsonObject.getString("hospital_status") : "";
                                GetSet.setHospital_status(hos_status);

                                GetSet.setIsCalendar(jsonObject.has("isCalendar") ? jsonObject.getString("isCalendar") : "");
                                GetSet.setIspayout(jsonObject.has("ispayout") ? jsonObject.getString("ispayout") : "");
                                GetSet.setMsgCount(jsonObject.has("message_count") ? jsonObject.getString("message_count") : "");
                                GetSet.setReviewCount(jsonObject.has("review_count") ? jsonObject.getString("review_count") : "");
                                GetSet.setBookingCount(jsonObject.has("booking_count") ? jsonObject.getString("booking_count") : "");
                                GetSet.setNotifyCount(jsonObject.has("notification_count") ? jsonObject.getString("notification_count") : "");

                                adapter.notifyDataSetChanged();

                                // Three cases: both flags "true" shows the tiles; payout "true"
                                // with calendar "false" asks to activate the calendar; anything
                                // else, including empty flags, asks for a payout account first.
                                if (GetSet.getIspayout().equalsIgnoreCase("true")  && GetSet.getIsCalendar().equalsIgnoreCase("true")){
                                    itemlay.setVisibility(View.VISIBLE);
                                    activatelay.setVisibility(View.GONE);

                                }else if (GetSet.getIsCalendar().equalsIgnoreCase("false") && GetSet.getIspayout().equalsIgnoreCase("true")){
                                    itemlay.setVisibility(View.GONE);
                                    activatelay.setVisibility(View.VISIBLE);
                                    alertTxt.setText("Activate Calendar");
                                }else{
                                    itemlay.setVisibility(View.GONE);
                                    activatelay.setVisibility(View.VISIBLE);
                                    alertTxt.setText("Create your payout account to Activate calendar");
                                }

                                // The hospital alert appears only when hospital_status is exactly
                                // "false" (any case); an empty value hides it.
                                if (GetSet.getHospital_status().equalsIgnoreCase("false")){
                                    alertlay.setVisibility(View.VISIBLE);
                                }else {
                                    alertlay.setVisibility(View.GONE);
                                }


                            }
                                 }

                            catch (JSONException e) {
                                // A missing "result" object or a body that is not JSON lands here,
                                // after the spinner has already been hidden.
                                e.printStackTrace();
                            }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Admin Error", "Error: " + error
                                .getMessage());
                        // The spinner is hidden on any network error. The toast is shown only if
                        // the fragment still has an activity, since getString and the toast need
                        // one.
                        loading.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // The server receives the current day as a string of Unix seconds from
                // getCurrentTimeStamp.
                params.put("currentdate", getCurrentTimeStamp(new Date()));
                Log.e("inputparamdas ", "-"+params);
                return params;
            }

        };
        int socketTimeout = 20000;
        // Zero retries means a request that takes longer than 20 seconds goes straight to the
        // error listener.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // Every call uses the application's one request queue.
        RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        queue.add(postRequest);
    }

    // Start of the given day in GMT, as Unix seconds.
    public String getCurrentTimeStamp(Date date) {
        // Stays empty and is returned as "" if parsing fails.
        String currentTime = "";
        try {
            Calendar cals = Calendar.getInstance();
            SimpleDateFormat dts = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The day is read in the device's time zone, but its midnight is taken in GMT. So a
            // local calendar day N days after the epoch gives N × 86400; for example, day 1 gives
            // "86400", whatever the local hour.
            cals.setTime(dateFormat.parse(dts.format(date)));
            // Formatting and parsing again in the same GMT format gives back the same midnight, so
            // this step leaves the value unchanged.
            Date parsedDate = dateFormat.parse(dateFormat.format(cals.getTime()));
            long time = (parsedDate.getTime() / 1000);
            currentTime = time + "";
            Log.e("timest", "- " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(currentTime);
    }

    /**
     * Same conversion as getCurrentTimeStamp: the device-local calendar day, taken as GMT midnight
     * and returned as a string of Unix seconds, or "" if parsing fails.
     */
    public String convertToServerTime(Date date) {
        String currentTime = "";
        try {
            Calendar cals = Calendar.getInstance();
            SimpleDateFormat dts = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            cals.setTime(dateFormat.parse(dts.format(date)));
            Date parsedDate = dateFormat.parse(dateFormat.format(cals.getTime()));
            long time = (parsedDate.getTime() / 1000);
            currentTime = time + "";
            Log.e("timest", "- " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(currentTime);
    }


    /**
     * Builds a Caldroid month picker, marks disabled and selected dates, attaches a listener for
     * header buttons and taps, then swaps the picker into the host activity.
     */
    private void chooseDates() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);

        // Calendar.MONTH counts from zero, so one is added to get the month number the picker is
        // given.
        calendar = CaldroidFragment.newInstance("Select a date", (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR));
        calendar.setwayType("activate");
        final HashMap<String, Object> extraData = new HashMap<String, Object>();
        final ArrayList<Date> minStayDates = new ArrayList<Date>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        // Disabled dates are set only when there are booked dates.
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }
        Calendar minCal = Calendar.getInstance();
        // getTime returns its own Date, so moving minCal forward afterwards sets the maximum one
        // year ahead without shifting the minimum from now.
        calendar.setMinDate(minCal.getTime());
        minCal.add(Calendar.YEAR, 1);
        calendar.setMaxDate(minCal.getTime());

        for (int i = 0; i < selectedDates.size(); i++) {
            calendar.setSelectedDate(selectedDates.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));
            // Context.getColor(int) exists only from API 23, so text colour is skipped on older
            // devices while the background is still applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
            }

        }
        Log.e("checkDate", "-" + selectedDates);

        calendar.refreshView();


        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Header views exist only after the picker's view is created, so they are looked
                // up here rather than in chooseDates. The fragment's titleTxt field is repointed
                // to the picker's title.
                calendar.setEnableSwipe(false);

                editlay = calendar.getEdit();
                settingIcon = calendar.getSetting();
                backImg = calendar.getCloseButton();
                titleTxt = calendar.getTitle();
                titleTxt.setText("   Booking Calendar");
                backImg.setVisibility(View.GONE);


                Logger.v("calendarText.getMonth()", "==" + calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + cal.get(Calendar.MONTH));


                editlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> dates = new ArrayList<String>();

                        Log.e("dateparam", "-" + dates.toString());
                        // Day-off editing opens only once the calendar flag is "true"; otherwise a
                        // toast asks for time slots first.
                        if (GetSet.getIsCalendar().equalsIgnoreCase("true")){
                            Intent intent = new Intent(getActivity(), CalendarSetting.class);
                            intent.putExtra("type","dayoff");
                            intent.putExtra("offdates",""+dates.toString());
                            startActivity(intent);
                        }else {
                            Toast.makeText(getActivity(),"Before off the date, Please add time slot",Toast.LENGTH_SHORT).show();
                        }
                    }

                });

                settingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The settings icon always opens calendar setup with an empty type,
                        // whatever the flags say.
                        Intent intent = new Intent(getActivity(), CalendarSetting.class);
                        intent.putExtra("type","");
                        startActivity(intent);
                    }
                });
            }

            // Clears highlights and selection, empties both date lists, and then disables booked
            // dates again, since clearing could otherwise leave them selectable.
            public void resetCalendar() {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates);
                selectedDates.clear();
                minStayDates.clear();
                if (!bookedDates.isEmpty()) {
                    calendar.setDisableDates(bookedDates);
                }
                calendar.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
            }

            @Override
            public void onSelectDate(Date date, View view) {
                // Caldroid's own selection is cleared, and then every date in selectedDates is
                // marked again. Tapping a date adds it to the list each time, so a date tapped
                // twice is stored twice.
                calendar.clearSelectedDates();
                selectedDates.add(date);

                for (int i = 0; i < selectedDates.size(); i++) {
                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));

                    calendar.setSelectedDate(selectedDates.get(i));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDates.get(i));
                    }
                }
                // Shows the edit control when at least one date is held in selectedDates.
                if (selectedDates.size() > 0) {
                    editlay.setVisibility(View.VISIBLE);
                } else {
                    editlay.setVisibility(View.GONE);
                }
                calendar.refreshView();

                Log.e("vsss", "-" + date.getTime());
            }
        };
        // The listener must be set before the picker is swapped in, so that onCaldroidViewCreated
        // runs and wires the header buttons.
        calendar.setCaldroidListener(listener);
        ((DoctorMainActivity) getActivity()).switchContent(calendar);

    }


}
