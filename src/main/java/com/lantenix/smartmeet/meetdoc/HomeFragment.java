/*
 * Shows a paged vertical list of specialities, each with a three-column grid of its doctors, and
 * lets the user search, like a doctor, open its details or start an instant video visit. getList
 * posts an offset and a limit to the home endpoint and stores each speciality as a string map in
 * the static homeArray. The doctors are kept as JSON text that the outer adapter parses again on
 * every bind. Paging runs through the scroll listener and the shared fields offsetCnt, isScroll,
 * isLoading and refreshing, with a null entry marking the loading row. The video icon starts a
 * request chain: getSlotList, makePayment, checkRoom, then the video room.
 */
package com.lantenix.smartmeet.meetdoc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.appRTC.util.AppRTCUtils;
import com.lantenix.smartmeet.helper.NetworkReceiver;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search card and as the refresh listener of the swipe
 * layout; both are wired in onActivityCreated.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Set by convertToServerTime to the instant one day ahead; getCheckTimestamp takes only its
     * day, month and year.
     */
    Date selectedDate;
    CardView cardView;
    Display display;
    LinearLayout emptylay;
    AVLoadingIndicatorView loading;
    SwipeRefreshLayout swipeLayout;

    /**
     * Static, so the rows outlive this fragment instance and are shared by every instance. The
     * outer adapter holds this same list object, so each change here must be followed by a notify
     * call on adapter. A null element is the loading row shown while a further page is fetched.
     */
    public static ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    RecyclerViewAdapter adapter;
    Dialog progressDialog;

    /**
     * Set when a scroll page is requested and read by the callbacks to remove the trailing null
     * row and, on failure, to step offsetCnt back. It is reset only on a failure, an offline
     * scroll, a refresh or the first load.
     */
    private boolean isScroll = false;
    /**
     * With 1, a page is requested once the last visible position is the last or the second-to-last
     * row.
     */
    private int visibleThreshold = 1;
    GridLayoutManager gridLayoutManager;
    private int lastVisibleItem, totalItemCount;
    /**
     * Blocks further scroll loads. It is set before every getList call and cleared by a successful
     * non-empty page or when an offline scroll is undone.
     */
    private boolean isLoading;
    /**
     * A page index, not an item offset. Scroll loads send offsetCnt * limitCnt, so offsetCnt 2
     * asks from item 60 with a limit of 30.
     */
    private int offsetCnt = 0;
    private int limitCnt = 30;
    String TAG = "HomeFragment";
    /**
     * True while a getList request is in flight. It is reset when the response or the error
     * arrives, so onRefresh is ignored only while a request is pending.
     */
    boolean refreshing = false;
    /**
     * Filled from the slot response in getSlotList and read by makePayment, which is called right
     * after it is set.
     */
    String stripeKey = "";
    /**
     * Written as a side effect of getTimezoneStr, with the GMT prefix still on.
     */
    String timezone = "";
    /**
     * Seconds at GMT midnight as a string, set by convertToServerTime and returned unchanged when
     * parsing fails there.
     */
    String selectedTimestamp = "";
    /**
     * Hours and minutes that getCheckTimestamp puts on the booking day, read as a morning time.
     */
    String selectedTime = "5:30";
    /**
     * Doctor map picked by the last video-icon tap. getSlotList, makePayment and callApi read
     * doctor_id from it, and checkRoom adds room_id before passing it to the call screen.
     */
    HashMap<String, String> listDetails = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        Logger.i("home_main_layout", "home_main_layout: onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView returns the inflated layout only once
        // onCreateView has returned.
        recyclerView = getView().findViewById(R.id.list);
        cardView = getView().findViewById(R.id.cardView);
        loading = getView().findViewById(R.id.loadingIndicator);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        emptylay = getView().findViewById(R.id.nullLay);

        // The centre spinner stays up until the first getList response or error hides it.
        loading.setVisibility(View.VISIBLE);
        // The adapter wraps the static list itself, so rows kept from an earlier instance show at
        // once and are replaced only when the first page succeeds.
        adapter = new RecyclerViewAdapter(getContext(), homeArray);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Paging starts from the first page. isLoading is raised so the scroll listener cannot ask
        // for page one while page zero is pending.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        getList(offsetCnt);

        // Must follow setLayoutManager, because ScrollMethod casts the current layout manager and
        // keeps it.
        ScrollMethod();
        // Kept for DoctorAdapter.MyViewHolder, which sizes doctor images from the display width.
        // It is set within this method, before the list lays out any row.
        display = getActivity().getWindowManager().getDefaultDisplay();
        cardView.setOnClickListener(this);


        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);

        // Built here but not shown. A video-icon tap shows it, and the responses of getSlotList,
        // makePayment and checkRoom dismiss it.
        progressDialog = MeetDocConstant.showProgressBar(getContext(), getString(R.string.loading));
    }

    @Override
    public void onClick(View view) {
        // Only the search card is handled; SearchDoctors.fromSearch is set before HomeSearchView
        // starts.
        switch (view.getId()){
            case R.id.cardView:
                SearchDoctors.fromSearch = true;
                MeetDocApplication.preventMultipleClick(cardView);
                Intent searchIntent = new Intent(getActivity(), HomeSearchView.class);
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // While refreshing is true a getList call is pending, so a second pull does nothing and
        // the pending request's callback ends the spinner.
        if (!refreshing) {
            // Rows are dropped and the adapter is told before the new request, so the list stays
            // empty until the first page comes back.
            homeArray.clear();
            // As on the first load, no scroll page is asked for until the first page answers.
            isLoading = true;
            adapter.notifyDataSetChanged();
            offsetCnt = 0;
            isScroll = false;
            getList(offsetCnt);
        }
    }

    /**
     * Installs a listener that fetches the next page when the user nears the end. Example: with 30
     * rows loaded and position 29 visible, 30 <= 29 + 1 holds, so a null row is appended,
     * offsetCnt goes from 0 to 1 and getList is called with offset 30.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // isLoading keeps this from firing on every further scroll event until the pending
                // page has answered.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    Log.e("jdoe", "Load More");
                    // The null row makes getItemViewType pick the loading layout at the end of the
                    // list.
                    homeArray.add(null);
                    adapter.notifyItemInserted(homeArray.size() - 1);
                    offsetCnt++;
                    int offset = offsetCnt * limitCnt;
                    isScroll = true;
                    isLoading = true;
                    if (checkNetwork()) {
                        getList(offset);
                    } else {
                        // Without a network no request is sent, so the loading row is taken out
                        // again and the page can be requested on a later scroll.
                        homeArray.remove(homeArray.size() - 1);
                        // After the removal, size() equals the index the null row had.
                        adapter.notifyItemRemoved(homeArray.size());
                        offsetCnt--;
                        isScroll = false;
                        isLoading = false;
                    }
                }
            }
        });
    }

    /**
     * Sends one page request with offsetcnt as the item offset. The callbacks read isScroll when
     * they run to learn whether a null loading row sits at the end. With no retries, each call
     * ends in one of the two listeners.
     */
    private void getList(final int offsetcnt) {
        refreshing = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_HOME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                JSONArray listArray;
                try {
                    Log.e(TAG, "onResponse: " + response);
                    // The first-load spinner is hidden before parsing, so it also goes away when
                    // the body is not valid JSON.
                    loading.setVisibility(View.GONE);
                    jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // The null row is removed before new rows are appended, so the fetched rows
                    // follow the last real row.
                    if (isScroll) {
                        homeArray.remove(homeArray.size() - 1);
                        adapter.notifyItemRemoved(homeArray.size());
                        // isLoading stays set, so a failed page is asked for again only after
                        // a refresh.
                        if (!status.equalsIgnoreCase("true")) {
                            offsetCnt--;
                            isScroll = false;
                        }
                    }
                    // The spinner and the refreshing flag are reset before the status is acted on.
                    // A later JSON error, such as a missing specialities array, therefore still
                    // leaves onRefresh usable.
                    swipeLayout.setRefreshing(false);
                    refreshing = false;
                    if (status.equalsIgnoreCase("true")) {

                        // Only a successful first page clears, which also drops rows kept in the
                        // static list by an earlier instance.
                        if (offsetcnt == 0)
                            homeArray.clear();

                        // getJSONArray throws when the key is missing. The catch below then skips
                        // the rest and leaves the adapter untouched.
                        listArray = jsonObject.getJSONArray("specialities");

                        for (int i = 0; i < listArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jsonObject1 = listArray.getJSONObject(i);

                            map.put("speciality_id", DefensiveClass.optString(jsonObject1, "speciality_id"));
                            map.put("speciality_name", DefensiveClass.optString(jsonObject1, "speciality_name"));
                            map.put("total_listcount", DefensiveClass.optString(jsonObject1, "total_listcount"));

                            JSONArray doctorArray;
                            // A speciality without doctors is stored as "[]", so the bind code
                            // finds parseable text for every row built here.
                            if (jsonObject1.has("doctors")) {
                                doctorArray = jsonObject1.getJSONArray("doctors");
                            } else {
                                doctorArray = new JSONArray();
                            }
                            // Doctors are kept as JSON text because the row maps hold only
                            // strings. RecyclerViewAdapter parses the text back on bind, and
                            // updateStoredLike rewrites it.
                            map.put("doctors", doctorArray.toString());
                            homeArray.add(map);
                        }

                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);

                        // The empty layout shows only after a successful response leaves no rows.
                        if (homeArray.size() == 0) emptylay.setVisibility(View.VISIBLE);
                        else emptylay.setVisibility(View.GONE);

                        // An empty page keeps isLoading set, so scrolling asks for nothing more
                        // until onRefresh. For example, a last page of 0 items ends paging.
                        if (listArray.length() > 0) {
                            isLoading = false;
                        } else {
                            isLoading = true;
                        }

                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // An error status opens disabledDialog only when MeetDocConstant.dialog is
                        // absent or not showing, so repeated responses do not stack dialogs.
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else {
                        // Any other status, including false, shows the server message as a toast.
                        MeetDocApplication.normalToast(getActivity(), DefensiveClass.optString(jsonObject, "message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // Does the same cleanup as a failed status: the spinners go off, refreshing is
                // cleared, and a scroll page's null row is removed with offsetCnt stepped back.
                // isLoading is left set here too.
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;
                if (isScroll) {
                    homeArray.remove(homeArray.size() - 1);
                    adapter.notifyItemRemoved(homeArray.size());
                    offsetCnt--;
                    isScroll = false;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the form carries the user id
                // from GetSet at that moment and the offset captured by this call.
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("offset", offsetcnt + "");
                params.put("limit", limitCnt + "");
                Log.e("parameters", "home page " + params.toString());
                return params;
            }
        };
        // 20-second timeout with zero retries, so a failure reaches the error listener without a
        // second attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * First step of the video-visit chain. It asks the slot endpoint for the chosen doctor and
     * tomorrow's GMT date. On a true status it takes the payment publishing key from result and
     * goes on to makePayment.
     */
    private void getSlotList(final String timestamp) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_SLOT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                // The progress dialog is dismissed on every response, and makePayment does not
                // show it again.
                progressDialog.dismiss();
                try {
                    Log.d(TAG, "onResponse: " + response);
                    jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject resJson = jsonObject.getJSONObject("result");
                        // A missing key becomes an empty string. A missing result object throws,
                        // is only logged, and ends the chain.
                        stripeKey = resJson.has(Constants.TAG_STRIPE_PUBLISHKEY) ? resJson.getString(Constants.TAG_STRIPE_PUBLISHKEY) : "";
                        makePayment();

                    } else if (status.equalsIgnoreCase("error")) {

                    }
                } catch (JSONException e) {
                    Log.e("appointException", "-" + e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id", listDetails.get("doctor_id"));
                // The date is computed again by convertToServerTime when the body is built, which
                // also refreshes selectedDate and selectedTimestamp.
                params.put("date", convertToServerTime());
                params.put("type", "videovisit");
                Log.e("parameters", "getslot = " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Books an instant video visit for the doctor in listDetails, with fixed zero amounts and
     * fixed time, currency and language fields. A bookingid in the answer is passed to checkRoom
     * as the chat id.
     */
    private void makePayment() {
        final HashMap<String, String> paymentData = new HashMap<>();
        paymentData.put("doctor_id", listDetails.get("doctor_id"));
        paymentData.put(Constants.TAG_STRIPE_PUBLISHKEY, stripeKey);
        paymentData.put("timezone", getTimezoneStr());
        paymentData.put("illness_id", "[\"5\"]");
        // Keep this before appdate: convertToServerTime sets selectedDate, which getCheckTimestamp
        // reads for the day.
        paymentData.put("date", convertToServerTime());
        paymentData.put("time", "5:30");
        paymentData.put(Constants.TAG_BOOKING_TYPE, "instant");
        paymentData.put(Constants.TAG_SLOTBOOKING_TYPE, "videovisit");
        paymentData.put("currency", "₹");
        paymentData.put("language", "en");
        paymentData.put("grand_total", "0");
        paymentData.put("doctor_fees", "0");
        paymentData.put("tax", "0");
        paymentData.put("sitefees", "0");
        paymentData.put("appdate", getCheckTimestamp());
        paymentData.put("currencycode", "INR");
        paymentData.put("convertedcurrencycode", "INR");
        paymentData.put("price", "0");
        paymentData.put("paymentprice", "0");
        paymentData.put("cancelpercentage", "0");
        paymentData.put("usercurrencyrate", "INR");
        paymentData.put("doctorcurrencyrate", "INR");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_BOOK_APPOINTMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                JSONObject jsonObject;
                try {
                    Log.d(TAG, "onResponse: " + response);
                    jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // A true status carries bookingid, which is passed on as the chat id for the
                    // room lookup.
                    if (status.equalsIgnoreCase("true")) {
                        String chatId = jsonObject.getString("bookingid");
                        checkRoom(chatId);

                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(getContext(), DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("false")) {
                        if (jsonObject.has("bookingid")) {
                            String chatId = jsonObject.getString("bookingid");
                            checkRoom(chatId);
                        }
                    } else {
                        MeetDocApplication.normalToast(getContext(), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // paytoken and user_id are added to the same final map when the body is built, so
                // they are sent along with everything put above.
                paymentData.put("paytoken", "");
                paymentData.put("user_id", GetSet.getUserId());
                Log.d(TAG, "getParams:  payment " + paymentData);
                return paymentData;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Returns the device's offset from GMT at this instant as a signed hours:minutes string, so
     * daylight time counts. Example: an offset of 19800000 ms gives 5 hours and 30 minutes,
     * timezone becomes "GMT+05:30", and "+05:30" is returned. An offset of -16200000 gives
     * "-04:30", since both parts are made positive and the sign is added on its own.
     */
    public String getTimezoneStr() {
        TimeZone mTimeZone = TimeZone.getDefault();
        int mGMTOffset = mTimeZone.getOffset(GregorianCalendar.getInstance(mTimeZone).getTimeInMillis());
        String timeZone = String.format("%02d:%02d", Math.abs(mGMTOffset / (60 * 60 * 1000)), Math.abs((mGMTOffset / (60 * 1000)) % 60));
        timezone = "GMT" + ((mGMTOffset >= 0) ? "+" : "-") + timeZone;
        return timezone.split("GMT")[1];
    }

    /**
     * Returns tomorrow's date as seconds at 00:00 GMT. The instant one day from now is formatted
     * as a GMT day-month-year and parsed back in GMT, which drops the time of day, so a successful
     * result is a multiple of 86400. selectedDate keeps the full instant, not the truncated one. A
     * parse failure returns the last stored selectedTimestamp, which is empty before the first
     * success.
     */
    public String convertToServerTime() {
        try {
            Calendar cal = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.add(Calendar.DATE, 1);
            Date localTime = sdf.parse(sdf.format(cal.getTime()));
            long timestamp = localTime.getTime() / 1000;
            selectedDate = cal.getTime();
            selectedTimestamp = "" + timestamp;
            Log.e("timest", "- " + timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(selectedTimestamp);
    }

    /**
     * Builds the appointment instant in seconds, in local time, from the day, month and year of
     * selectedDate and from selectedTime read as a morning hour. Calendar months are zero-based,
     * hence the minus one. Seconds and milliseconds are not set, so they carry over from the
     * current clock. Any exception, such as a malformed selectedTime, yields an empty string.
     */
    public String getCheckTimestamp() {
        try {
            String date = (String) DateFormat.format("dd", selectedDate);
            String month = (String) DateFormat.format("MM", selectedDate);
            String year = (String) DateFormat.format("yyyy", selectedDate);
            String[] time = selectedTime.split(":");
            int hours = Integer.parseInt(time[0]);
            int min = Integer.parseInt(time[1]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(year));
            calendar.set(Calendar.MONTH, (Integer.parseInt(month) - 1));
            calendar.set(Calendar.DATE, Integer.parseInt(date));
            calendar.set(Calendar.AM_PM, Calendar.AM);
            calendar.set(Calendar.HOUR, hours);
            calendar.set(Calendar.MINUTE, min);
            long dt = calendar.getTime().getTime() / 1000;
            Log.e("getCurrentTi", "-   calendar " + dt + " ss" + date + " mm" + month + " yar" + year);
            return String.valueOf(calendar.getTimeInMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the chat-room endpoint for the booking's room. On a true status it stores room_id in
     * listDetails and opens the video screen through AppRTCUtils.connectToRoom, passing
     * listDetails as data. Only a user of type "user" also fires callApi first and gets wayType
     * "patient" on the intent. No retry policy is set here, so Volley's default applies.
     */
    private void checkRoom(final String chatId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_CHECKCHATROOM, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Param", "checkApiRes" + response);
                try {
                    // Dismissed before parsing, so every response closes the dialog whatever its
                    // content.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        String call_status = DefensiveClass.optString(jsonObject, "call_status");
                        String room_id = DefensiveClass.optString(jsonObject, "room_id");
                        listDetails.put("room_id", room_id);
                        if (GetSet.getUserType().equalsIgnoreCase("user")) {
                            callApi(chatId);
                            // The network is checked again right before launching. Without it only
                            // a toast shows, even though callApi has already been queued.
                            if (NetworkReceiver.isConnected(getContext())) {
                                AppRTCUtils utils = new AppRTCUtils(getContext());
                                Intent intent = utils.connectToRoom(listDetails.get(Constants.TAG_USERID), "send", "video", room_id);
                                intent.putExtra("data", listDetails);
                                intent.putExtra("wayType", "patient");
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (NetworkReceiver.isConnected(getContext())) {
                                AppRTCUtils utils = new AppRTCUtils(getContext());
                                Intent intent = utils.connectToRoom(listDetails.get(Constants.TAG_USERID), "send", "video", room_id);
                                intent.putExtra("data", listDetails);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                params.put("chat_id", chatId);
                getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                Log.v("TAG", "checkApirooms: " + params);
                return params;
            }
        };
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Posts a call request to the doctor in listDetails, with the booking id sent as room_id and
     * trigger_type set to request. A true status does nothing further, any other status shows a
     * toast, and a network error is only logged.
     */
    private void callApi(final String chatId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_CALLING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("Param", "callApiRes" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                    } else {
                        Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                params.put(Constants.TAG_RECEIVER_ID, listDetails.get("doctor_id"));
                params.put("platform", "android");
                params.put("room_id", chatId);
                params.put("trigger_type", "request");
                getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                Log.v("TAG", "requestcallapi: " + params);
                return params;
            }
        };
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Toggles the like for a doctor on the server. The icon follows the response message: only
     * "Liked successfully" shows the liked image, and any other true-status message shows the
     * unliked one. The passed holder is updated directly.
     */
    private void likeApi(final String isLike, final String docid, final DoctorAdapter.MyViewHolder holder) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_SENDLIKE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response=like" + jsonObject);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        String message = jsonObject.getString("message");
                        if (message.equalsIgnoreCase("Liked successfully")) {
                            holder.likeImg.setImageResource(R.drawable.liked);
                        } else {
                            holder.likeImg.setImageResource(R.drawable.like);
                        }
                        // Rewriting the stored row keeps the state when RecyclerViewAdapter later
                        // rebinds the speciality and rebuilds its doctor maps from JSON.
                        updateStoredLike(docid, message.equalsIgnoreCase("Liked successfully"));
                    } else if (status.equalsIgnoreCase("false")) {
                        MeetDocApplication.showDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showErrorDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put(Constants.TAG_USERID, GetSet.getUserId());
                map.put("doctor_id", docid);
                Log.d(TAG, "getParams: " + map);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Walks every speciality row and updates every doctor entry with that id, not only the first.
     * isliked is stored as the string "true" or "false", the values the bind code compares. Null
     * loading rows are skipped, and a row's text is rewritten only when it held a match.
     */
    private void updateStoredLike(String docid, boolean liked) {
        for (HashMap<String, String> row : homeArray) {
            if (row == null || row.get("doctors") == null) continue;
            try {
                JSONArray doctors = new JSONArray(row.get("doctors"));
                boolean found = false;
                for (int j = 0; j < doctors.length(); j++) {
                    JSONObject doctor = doctors.getJSONObject(j);
                    if (doctor.optString("doctor_id").equals(docid)) {
                        doctor.put("isliked", liked ? "true" : "false");
                        found = true;
                    }
                }
                if (found) row.put("doctors", doctors.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Column count for a given width: the screen width in dp, divided by the column width and
     * rounded. Example: 1080 px at density 2.75 is about 392.7 dp; with 120 dp columns that is
     * 3.27, plus 0.5 gives 3.77, which truncates to 3.
     */
    public static class Utility {
        public static int calculateNoOfColumns(Context context, float columnWidthDp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
            int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
            return noOfColumns;
        }
    }

    /**
     * Outer list adapter over the same list object as homeArray. Each row is a speciality with a
     * nested doctor grid, and a null entry is drawn as a loading row.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        private ArrayList<HashMap<String, String>> Items;
        Context context;

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = itemView.findViewById(R.id.loadingIndicator);
            }
        }


        /**
         * Shows the search variant of the page title and hides the plain one as soon as the holder
         * is built.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            Items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_listitem, parent, false);
                holder = new MyViewHolder(v);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                holder = new LoadingViewHolder(v);
            }
            return holder;
        }


        @Override
        public int getItemViewType(int position) {
            // Null rows, the scroll placeholders, get the loading layout; all others are
            // speciality rows.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderr, int position) {
            if (holderr instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) holderr;
                HashMap<String, String> map = Items.get(position);
                holder.textview.setText(map.get("speciality_name"));
                // The button text carries total_listcount from the server, which can differ from
                // the number of doctors in the grid.
                holder.showall.setText(getString(R.string.show_all) + " (" + map.get("total_listcount") + ")");
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                try {
                    // Rows built by getList hold at least "[]" here; a null value would throw into
                    // the ignored catch and show no doctors.
                    if (!map.get("doctors").equalsIgnoreCase("")) {
                        JSONArray features = new JSONArray(map.get("doctors"));
                        for (int j = 0; j < features.length(); j++) {
                            JSONObject featuresObj = features.getJSONObject(j);
                            HashMap<String, String> mapss = new HashMap<>();
                            mapss.put("doctor_id", featuresObj.getString("doctor_id"));
                            mapss.put("doctor_name", featuresObj.getString("doctor_name"));
                            mapss.put("average_rating", featuresObj.getString("average_rating"));
                            mapss.put("total_review", featuresObj.getString("total_review"));
                            mapss.put("isliked", featuresObj.getString("isliked"));
                            mapss.put("doctor_image", featuresObj.getString("doctor_image"));
                            mapss.put("isVideovisit", featuresObj.getString("isVideovisit"));
                            arrayList.add(mapss);
                        }
                    }
                } catch (Exception ignored) {
                }
                holder.recyclerView.setHasFixedSize(true);

                // A new three-column grid manager and DoctorAdapter are made on every bind, and
                // the fragment field gridLayoutManager is overwritten each time.
                gridLayoutManager = new GridLayoutManager(getContext(), 3);
                holder.recyclerView.setLayoutManager(gridLayoutManager);
                DoctorAdapter adapter = new DoctorAdapter(context, arrayList, map.get("speciality_name"));
                holder.recyclerView.setAdapter(adapter);
                // Nested scrolling is off so vertical drags over a grid scroll the outer list.
                holder.recyclerView.setNestedScrollingEnabled(false);

            }else if (holderr instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holderr;
            }
        }



        @Override
        public int getItemCount() {
            return Items.size();
        }

        /**
         * Row holder whose show-all button opens SearchDoctors for the row's speciality through
         * the host activity, which must be a UserMainActivity for the cast to work. The row is
         * looked up by getAdapterPosition at click time, so it follows later inserts and removals.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView textview, showall;
            RecyclerView recyclerView;

            public MyViewHolder(View view) {
                super(view);
                recyclerView = view.findViewById(R.id.doctor_view);
                textview = view.findViewById(R.id.specialitytxt);
                showall = view.findViewById(R.id.showall);
                showall.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.showall:
                        String speciality_id = Items.get(getAdapterPosition()).get("speciality_id");
                        String speciality_name = Items.get(getAdapterPosition()).get("speciality_name");
                        MeetDocApplication.preventMultipleClick(showall);
                        Bundle in = new Bundle();
                        in.putString("speciality_id", speciality_id);
                        in.putString("speciality_name", speciality_name);
                        SearchDoctors fragobj = new SearchDoctors();
                        fragobj.setArguments(in);
                        ((UserMainActivity) getActivity()).switchContent(fragobj);

                }
            }
        }

    }

    /**
     * Grid adapter for one speciality's doctors, built on each outer bind from maps parsed out of
     * the row's JSON; speciality_name is printed on every card.
     */
    public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.MyViewHolder> {

        ArrayList<HashMap<String, String>> Items;
        Context context;
        String speciality_name = "";

        public DoctorAdapter(Context context, ArrayList<HashMap<String, String>> item, String speciality_name) {
            this.Items = item;
            this.context = context;
            this.speciality_name = speciality_name;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.doctor_listitem, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            HashMap<String, String> map = Items.get(position);


            // An empty image string uses the placeholder directly. Otherwise Picasso loads the
            // image with the same placeholder while loading and on error, fitted and
            // centre-cropped to the view.
            if(map.get("doctor_image").equalsIgnoreCase("")) {
                holder.image.setImageResource(R.drawable.doctorplaceholder);
            } else {
                Picasso.get().load(map.get("doctor_image"))
                        .error(R.drawable.doctorplaceholder)
                        .placeholder(R.drawable.doctorplaceholder)
                        .fit()
                        .centerCrop()
                        .into(holder.image);
            }

            holder.name.setText("Dr."+map.get("doctor_name"));
            holder.specialitytxt.setText(speciality_name);

            // The video icon appears only for doctors flagged true.
            if (map.get("isVideovisit").equalsIgnoreCase("true")) {
                holder.videolay.setVisibility(View.VISIBLE);
                holder.ivVideoCall.setVisibility(View.VISIBLE);
                holder.ivVideoCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap reads the doctor by the position captured at bind time and
                        // starts the chain with getSlotList. The dialog stays up until one of the
                        // chain's responses or errors dismisses it.
                        progressDialog.show();
                        // listDetails now refers to this doctor's map itself, so the room_id
                        // written by checkRoom is also stored in this row.
                        listDetails = Items.get(position);
                        getSlotList(convertToServerTime());
                    }
                });
            } else {
                holder.videolay.setVisibility(View.GONE);
                holder.ivVideoCall.setVisibility(View.GONE);
            }
            Log.e("reviewTo", "-" + map.get("average_rating"));
            holder.total_review.setText(map.get("total_review"));
            // An empty or non-numeric average_rating shows as zero.
            float rating = 0;
            try {
                rating = Float.parseFloat(map.get("average_rating"));
            } catch (NumberFormatException e) {
            }
            holder.ratingBar.setRating(rating);

            // Only "true", ignoring case, shows the liked icon.
            if (map.get("isliked").equalsIgnoreCase("true")) {
                holder.likeImg.setImageResource(R.drawable.liked);
            } else {
                holder.likeImg.setImageResource(R.drawable.like);
            }
            holder.likeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The isliked value is read from the map at click time, not from when the row
                    // was bound.
                    HashMap<String, String> item = Items.get(position);
                    likeApi(item.get("isliked"), item.get("doctor_id"), holder);
                }
            });
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }


        /**
         * Doctor card holder. The image and its frame are sized from the display width in the
         * constructor, so a holder keeps that size until it is recreated.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView total_review, name, specialitytxt, averageratingtxt;
            ImageView image, likeImg;
            RatingBar ratingBar;
            LinearLayout special_item;
            RelativeLayout doctor_item, videolay, imglay;
            ImageView ivVideoCall;
            CardView mainLay;

            public MyViewHolder(View convertView) {
                super(convertView);
                name = convertView.findViewById(R.id.name);
                image = convertView.findViewById(R.id.docimage);
                ratingBar = convertView.findViewById(R.id.ratingBar);
                total_review = convertView.findViewById(R.id.total_review);
                specialitytxt = convertView.findViewById(R.id.specialitytxt);
                doctor_item = convertView.findViewById(R.id.doctor_item);
                imglay = convertView.findViewById(R.id.imglay);
                likeImg = convertView.findViewById(R.id.like);
                mainLay = convertView.findViewById(R.id.mainLay);
                videolay = convertView.findViewById(R.id.videolay);
                ivVideoCall = convertView.findViewById(R.id.ivVideoCall);

                total_review.setVisibility(View.VISIBLE);
                doctor_item.setVisibility(View.VISIBLE);

                // The whole card is clickable through mainLay.
                mainLay.setOnClickListener(this);
                int width = display.getWidth();
                // The card size is a quarter of the display width left after 95 dp. For example, a
                // width of 1080 px with 95 dp at 260 px gives 820 / 4 = 205, so the image gets 205
                // minus 10 dp and its frame 205 minus 8 dp, leaving the frame slightly larger.
                float noOfColumns = (width - MeetDocApplication.dpToPx(getContext(), 95)) / 4;
                int checkHeight = Math.round(noOfColumns);
                Log.e("checkHeight", "-" + checkHeight);
                image.getLayoutParams().width = checkHeight - MeetDocApplication.dpToPx(getContext(), 10);
                image.getLayoutParams().height = checkHeight - MeetDocApplication.dpToPx(getContext(), 10);
                imglay.getLayoutParams().width = checkHeight - MeetDocApplication.dpToPx(getContext(), 8);
                imglay.getLayoutParams().height = checkHeight - MeetDocApplication.dpToPx(getContext(), 8);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.image:
                        MeetDocApplication.preventMultipleClick(image);
                        HashMap<String, String> arrayList = new HashMap<>();
                        arrayList.put("search_key", Items.get(getAdapterPosition()).get("search_key"));
                        arrayList.put("lat", Items.get(getAdapterPosition()).get("lat"));
                        arrayList.put("lon", Items.get(getAdapterPosition()).get("lon"));
                        Bundle passData = new Bundle();
                        passData.putSerializable(Constants.TAG_DATA, arrayList);
                        SearchFragment fragment = new SearchFragment();
                        fragment.setArguments(passData);
                        ((UserMainActivity) getActivity()).switchContent(fragment);
                        break;

                    // Opens DoctorDetailsActivity with the doctor_id and doctor_name at the card's
                    // current adapter position.
                    case R.id.mainLay:
                        Intent i = new Intent(getContext(), DoctorDetailsActivity.class);
                        i.putExtra("doctor_id", Items.get(getAdapterPosition()).get("doctor_id"));
                        i.putExtra("name", Items.get(getAdapterPosition()).get("doctor_name"));
                        startActivity(i);
                        break;
                }
            }
        }

    }

    /**
     * Counts a connected or still-connecting active network as available; otherwise it toasts
     * neterror and returns false. It is used before a scroll page so that no request is queued
     * while offline.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        }
        MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
        return false;
    }

}
