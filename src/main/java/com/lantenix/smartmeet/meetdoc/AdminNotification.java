/*
 * Shows one of two paged notification lists, chosen by the "type" intent extra: admin messages or
 * per-user activity notifications. onCreate checks the stored login, wires the views and calls
 * loadData for page 0. That call installs the matching adapter and posts a Volley request, and
 * each response appends parsed rows to the list the adapter holds. onScroll moves currentPage
 * forward and asks for the next 10 rows once the footer comes into view, and onRefresh resets
 * paging and replaces the list. onScroll and onRefresh act only while loadmore is true, and
 * loadmore is false while a request is in flight, so requests do not overlap.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomTypefaceSpan;
import com.lantenix.smartmeet.external.FontCache;
import com.lantenix.smartmeet.external.TimeAgo;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is both the list's scroll listener and the swipe layout's refresh listener. This
 * lets those callbacks and the request methods share the paging fields below directly.
 */
public class AdminNotification extends BaseActivity implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both list views are looked up in onCreate, but only listView gets an adapter, the footer and
     * the scroll listener here.
     */
    ListView listView, messagelist;
    ImageView back;

    /**
     * loadData creates exactly one of these on page 0, for the current Type. Each keeps a
     * reference to the list field it was built with, so appending to that list and calling
     * notifyDataSetChanged is how new rows appear.
     */
    adminnotify adapter;
    notify notifyadapter;

    /**
     * currentPage is the page index to request next, and previousTotal is the list's item count,
     * footer included, when the last page was counted. Example: after a first page of 10 rows plus
     * the footer, onScroll sees 11 > 0, stores 11 and sets currentPage to 1, so the next
     * bottom-of-list request sends offset 10.
     */
    int currentPage = 0;
    int previousTotal = 0;
    /**
     * With a threshold of 0, the next page loads only when the last position, the footer row, is
     * on screen.
     */
    int visibleThreshold = 0;
    View footer, divider1;
    /**
     * loadmore stays false from the start of a request until its response or error has been
     * handled, and also before the first response arrives. loading stays true until onScroll sees
     * the list grow past previousTotal, so each page advances currentPage once.
     */
    private boolean loadmore = false;
    private boolean loading = true;

    TextView nullText, title;
    Typeface medium;
    ArrayList<HashMap<String, String>> adminnotifications = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> notifications = new ArrayList<HashMap<String, String>>();
    /**
     * progress is the full-screen indicator for an empty list. onCreate assigns loader from the
     * same view id, so both fields point at one view and the last visibility call on either
     * decides what shows.
     */
    AVLoadingIndicatorView progress, loader;
    /**
     * Holds the "type" intent extra. loadData and onRefresh act only on "admin_notify" and
     * "notify"; any other non-null value loads nothing.
     */
    String Type;
    SwipeRefreshLayout swipeLayout;
    /**
     * onRefresh sets this. The next response clears the list before appending and then resets it,
     * and the error listeners also reset it.
     */
    boolean pulldown = false;

    /**
     * Sends the user elsewhere when not logged in, or when GetSet holds a different user than the
     * stored one. It then wires the views, copies the stored user into GetSet and requests page 0
     * for Type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);

        // Status bar color change
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }

        // Bring user to login page when not logged in.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "meetdocpref", MODE_PRIVATE);
        // finish() only marks the activity to close and does not end this method, so the view
        // setup and loadData below still run on the redirect branches.
        if (!prefs.getBoolean("isLogged", false)) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }

        // Stored user id differs from the current user id
        else if (!TextUtils.isEmpty(GetSet.getUserId()) && !prefs.getString("user_id", "").equalsIgnoreCase(GetSet.getUserId())) {
            // A "User" type, in any case, goes to UserMainActivity. Every other type goes to
            // DoctorMainActivity.
            if (GetSet.getUserType().equalsIgnoreCase("User")) {
                startActivity(new Intent(getApplicationContext(), UserMainActivity.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), DoctorMainActivity.class));
                finish();
            }
        } else {
            // In onCreate the receiver is registered only on this branch. onResume registers it
            // again each time the activity comes to the foreground.
            MeetDocConstant.init(getApplicationContext());
            MeetDocConstant.registerReceiver(this);
        }

        listView = findViewById(R.id.adminnotification);
        back = findViewById(R.id.back);
        messagelist = findViewById(R.id.messages);
        divider1 = findViewById(R.id.line1);
        progress = findViewById(R.id.loadingIndicator);
        title = findViewById(R.id.title);
        nullText = findViewById(R.id.nullText);
        swipeLayout = findViewById(R.id.swipeLayout);

        // Copies the signed-in user from preferences into GetSet. Later code reads it from there:
        // the user id for request params, and the user type for row images, sentence order and
        // click routing.
        final SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("isLogged", false)) {
            GetSet.setLogged(true);
            GetSet.setUserType(sharedPreferences.getString("user_type", ""));
            GetSet.setUserId(sharedPreferences.getString("user_id", null));
            GetSet.setFirstName(sharedPreferences.getString(Constants.TAG_FIRSTNAME, null));
        }

        // In a right-to-left layout the back arrow is turned 180 degrees so it points toward the
        // start side.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        title.setText(getResources().getString(R.string.notification));
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdminNotification.this.finish();
            }
        });

        // Type must be set before loadData runs. An intent without this extra leaves Type null,
        // and a Java switch on a null String throws NullPointerException.
        Type = getIntent().getStringExtra("type");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and stays attached. Because a ListView counts footers,
        // totalItemCount in onScroll is always one more than the number of rows.
        footer = inflater.inflate(R.layout.loadmore_layout, null, false);

        listView.addFooterView(footer);

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // Showing the indicator here covers the gap before the first request picks between
        // progress and loader.
        loader = findViewById(R.id.loadingIndicator);
        loader.setVisibility(View.VISIBLE);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);

        medium = FontCache.get("font_medium.ttf", this);

        // Page 0 both creates the adapter and sends the first request.
        loadData(currentPage);
    }

    /**
     * When this activity is the only one in its task, back replaces the task with the main screen
     * for the user's type. The three flags clear the old task so that screen becomes the new root.
     * If the type is neither "user" nor "doctor", the press does nothing. Otherwise back behaves
     * normally.
     */
    @Override
    public void onBackPressed() {
        boolean isTaskRoot = isTaskRoot();
        if (isTaskRoot) {
            // Close the activity and go back to main if this activity is the root.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent intent = new Intent(this, UserMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                finish();
                Intent intent = new Intent(this, DoctorMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Page 0 builds a fresh adapter over the shared list before requesting. Later pages only
     * request and reuse it. Example: loadData(0) with "notify" calls setNotifyAdapter and then
     * getnotifications(0), while loadData(2) only calls getnotifications(2).
     */
    private void loadData(int page) {

        switch (Type) {
            case "admin_notify":
                if (page == 0) {
                    setAdapter();
                }
                getadminnotifications(page);
                break;

            case "notify":
                if (page == 0) {
                    setNotifyAdapter();
                }
                getnotifications(page);
                break;
        }
    }

    private void getadminnotifications(final int page) {
        // Removing the listener and clearing loadmore keeps scrolling from starting another
        // request while this one runs. onResponse reattaches the listener only when the list has
        // rows.
        listView.setOnScrollListener(null);
        loadmore = false;

        // A pull-down refresh already shows the swipe spinner, so both indicators are hidden. A
        // first load into an empty list shows progress, and later pages show loader.
        if (pulldown) {
            loader.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            if (adminnotifications.isEmpty()) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);
            }
        }

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.API_ADMIN_MESSAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);

                        Logger.v("getadminnotifications", response);
                        ApiParsing parsing = new ApiParsing(AdminNotification.this);
                        // On a refresh, the old rows are dropped only when new data has arrived,
                        // so the list stays filled while the request is pending.
                        if (pulldown) {
                            adminnotifications.clear();
                            pulldown = false;
                        }
                        adminnotifications.addAll(parsing.getadminnotification(response));

                        // If the whole list is empty, nullText is shown and the swipe layout is
                        // hidden, which also removes pull-to-refresh. The scroll listener stays
                        // detached in that case.
                        if (adminnotifications.size() == 0) {
                            nullText.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);
                        } else {
                            swipeLayout.setVisibility(View.VISIBLE);
                            nullText.setVisibility(View.GONE);
                            // Setting loading lets the next onScroll that sees a larger total
                            // count this page once and move currentPage forward.
                            loading = true;
                            listView.setOnScrollListener(AdminNotification.this);
                        }

                        AdminNotification.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();

                            }
                        });
                        // loadmore is set only after a response or an error has been handled. Until then,
                        // onScroll and onRefresh ignore input, so two requests for the same page
                        // cannot overlap.
                        loadmore = true;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                pulldown = false;
                loadmore = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // Offset counts rows, not pages: page 0 sends 0 and page 3 sends 30, each with a
                // limit of 10, so consecutive pages cover rows 0-9, 10-19 and so on.
                params.put("offset", Integer.toString(page * 10));
                params.put("limit", "10");
                return params;
            }
        };
        // Volley waits 20000 ms per attempt and makes no retries, so a slow or failed call reaches
        // onErrorResponse once, which clears the refresh state and allows new requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add it to the RequestQueue
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * The adapter gets the list object itself, so later appends show after notifyDataSetChanged
     * without building a new adapter.
     */
    public void setAdapter() {
        adapter = new adminnotify(this, adminnotifications);
        listView.setAdapter(adapter);
    }

    public void setNotifyAdapter() {
        notifyadapter = new notify(this, notifications);
        listView.setAdapter(notifyadapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadmore) {
            if (loading) {
                // If a page returns no rows, the total does not grow and loading stays true, so no
                // further page is requested. That is how paging stops at the end of the data.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }

            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // you have reached to the bottom of your list

                if (currentPage != 0) {
                    loadData(currentPage);
                }
                loading = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Runs only when no request is in flight. It resets both counters so onScroll counts the
     * reloaded page 0 from scratch, and sets pulldown so the response replaces the list instead of
     * extending it.
     */
    @Override
    public void onRefresh() {
        if (loadmore) {
            nullText.setVisibility(View.GONE);
            switch (Type) {
                case "admin_notify":
                    progress.setVisibility(View.GONE);
                    pulldown = true;
                    currentPage = 0;
                    previousTotal = 0;
                    getadminnotifications(currentPage);
                    break;
                case "notify":
                    progress.setVisibility(View.GONE);
                    pulldown = true;
                    currentPage = 0;
                    previousTotal = 0;
                    getnotifications(currentPage);
                    break;
            }
        } else {
            // Before the first response, or while a page is loading, the gesture is dropped.
            // Stopping the spinner keeps it from running with no request behind it.
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Follows the same flow as getadminnotifications, but it leaves the scroll listener attached
     * during the request. Only the cleared loadmore keeps onScroll from requesting again.
     */
    private void getnotifications(final int page) {
        loadmore = false;

        // Check wheater we are using pulldown or normal
        if (pulldown) {
            loader.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // nullText is hidden so the empty-list message and the full-screen indicator do not
            // show at once.
            if (notifications.isEmpty()) {
                nullText.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                loader.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.API_GET_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiParsing parsing = new ApiParsing(AdminNotification.this);
                        if (pulldown) {
                            notifications.clear();
                            pulldown = false;
                        }
                        notifications.addAll(parsing.getnotification(response));
                        Logger.v("notifications", "notifications==" + notifications);
                        progress.setVisibility(View.GONE);

                        // An empty list hides the swipe layout. Otherwise the adapter is refreshed
                        // and the listener reattached, with loading set so this page is counted
                        // once.
                        if (notifications.size() == 0) {
                            nullText.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);
                        } else {
                            notifyadapter.notifyDataSetChanged();
                            nullText.setVisibility(View.GONE);
                            loading = true;
                            listView.setOnScrollListener(AdminNotification.this);
                        }

                        loader.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        loadmore = true;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                pulldown = false;
                loadmore = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // Same row offsets as the admin request: page * 10, with a limit of 10.
                params.put("offset", Integer.toString(page * 10));
                params.put("limit", "10");
                Logger.e("map", "map: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add it to the RequestQueue
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Adapter for notification_item rows built from a list of maps. getView shows user_name and
     * user_image and hides the host name view.
     */
    public class message extends BaseAdapter {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        Context mContext;
        /**
         * The holder field is shared by every getView call. Each call either creates it for a
         * newly inflated row or reads it back from the row's tag, so while binding it always
         * belongs to the current row.
         */
        ViewHolder holder = null;

        public message(Context context, ArrayList<HashMap<String, String>> objects) {
            mContext = context;
            data = objects;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A null view means no recycled row is available. The holder is stored as the tag so a
            // reused row skips the findViewById lookups.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.notification_item, viewGroup, false);
                holder = new ViewHolder();

                holder.name = view.findViewById(R.id.adminname);
                holder.message = view.findViewById(R.id.message);
                holder.image = view.findViewById(R.id.userImage);
                holder.hostname = view.findViewById(R.id.hostname);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                // Any exception while binding, such as a missing key, is printed and swallowed.
                // The row then keeps whatever was set before the failure instead of crashing the
                // list.
                final HashMap<String, String> tempMap = data.get(i);

                holder.name.setText(tempMap.get("user_name"));

                Picasso.get()
                        .load(tempMap.get("user_image"))
                        .placeholder(R.mipmap.app_icon)
                        .fit().centerCrop().into(holder.image);
                holder.hostname.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder {
            ImageView image;
            TextView name, hostname, message;
        }
    }

    /**
     * Adapter for notification_list_item rows from getnotifications. For each row it picks an
     * avatar, shows a relative time, sets a tap target on the whole row, and has customTextView
     * build the linked sentence for the row's type.
     */
    public class notify extends BaseAdapter {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        Context mContext;
        ViewHolder holder = null;

        public notify(Context context, ArrayList<HashMap<String, String>> objects) {
            mContext = context;
            data = objects;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.notification_list_item, viewGroup, false);
                holder = new ViewHolder();

                holder.message = view.findViewById(R.id.message);
                holder.image = view.findViewById(R.id.userImage);
                holder.date = view.findViewById(R.id.date);
                holder.divider = view.findViewById(R.id.divider);
                holder.contentlay = view.findViewById(R.id.contentLay);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                final HashMap<String, String> tempMap = data.get(i);

                // An empty user_image picks a local placeholder by the viewer's type: a "user"
                // sees the doctor placeholder, everyone else the men placeholder. A missing key
                // makes get return null, and the call then throws into the catch below.
                if (tempMap.get("user_image").equalsIgnoreCase("")) {
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                        holder.image.setImageResource(R.drawable.doctorplaceholder);
                    } else {
                        holder.image.setImageResource(R.drawable.menplaceholder);
                    }
                } else {
                    if (tempMap.get("user_name").equalsIgnoreCase("Admin")) {
                        Picasso.get()
                                .load(tempMap.get("user_image"))
                                .placeholder(R.mipmap.app_icon)
                                .centerCrop()
                                .fit()
                                .into(holder.image);
                    } else {
                        Picasso.get()
                                .load(tempMap.get("user_image"))
                                .placeholder(R.mipmap.app_icon)
                                .centerCrop()
                                .fit()
                                .into(holder.image);
                    }
                }

                // Both values default to 0 and are parsed only when both keys are present. A
                // non-numeric value throws NumberFormatException, which the catch absorbs before
                // the date text is set.
                long date = 0, time = 0;

                if (tempMap.get("date") != null && tempMap.get("time") != null) {
                    date = Long.parseLong(tempMap.get("date"));
                    time = Long.parseLong(tempMap.get("time"));
                }
                // Tapping the row opens BookingDetails with the whole row map for the four booking
                // types, or the review list for "review". Any other type does nothing on a row
                // tap. A recycled row view gets a new listener on each bind, so the tap always
                // uses the row currently shown.
                holder.contentlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tempMap.get("type").equalsIgnoreCase("accepted") || tempMap.get("type").equalsIgnoreCase("declined")
                                || tempMap.get("type").equalsIgnoreCase("cancelled") || tempMap.get("type").equalsIgnoreCase("request")) {
                            Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                            intent.putExtra("ValuesBookingDetails", tempMap);
                            intent.putExtra("FragmentStatus", "");
                            startActivity(intent);
                        } else if (tempMap.get("type").equalsIgnoreCase("review")) {
                            Intent intent = new Intent(getApplicationContext(), ReviewListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                TimeAgo timeAgo = new TimeAgo(mContext);
                holder.date.setText(timeAgo.getTimeAgo(date, time));
                // Each case fills the five sentence parts passed to customTextView. Example: a
                // doctor viewing "accepted" from "Ann" gets "", the reservation_got_notify_message
                // text, "Ann", the apostrophe_s text and "", so the name is the clickable middle
                // part. A type not listed leaves the message text from the recycled row.
                switch (tempMap.get("type")) {
                    case "accepted":
                        if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                            customTextView(holder.message, "", getString(R.string.reservation_got_notify_message) + " ", tempMap.get("user_name"),
                                    getString(R.string.apostrophe_s) + " ", "", i, tempMap.get("block"));
                        } else {
                            customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.accept_notify_message) + " ", "", "",
                                    tempMap.get("list_name"), i, tempMap.get("block"));
                        }
                        break;
                    case "declined":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.decline_notify_message) + " ", "", "",
                                tempMap.get("list_name"), i, tempMap.get("block"));
                        break;
                    case "reservation":
                        customTextView(holder.message, "", getString(R.string.reservation_got_notify_message) + " ", tempMap.get("user_name"),
                                " " + getString(R.string.at) + " ", tempMap.get("list_name"), i, tempMap.get("block"));
                        break;
                    case "request":
                        if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                            customTextView(holder.message, "", getString(R.string.reservation_got_notify_message) + " ", tempMap.get("user_name"),
                                    getString(R.string.apostrophe_s) + " ", "", i, tempMap.get("block"));
                        } else {
                            customTextView(holder.message, "", getString(R.string.reservation_made_notify_message) + " ", tempMap.get("user_name"),
                                    getString(R.string.apostrophe_s) + " ", "", i, tempMap.get("block"));
                        }
                        break;
                    case "review":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.review_notify_message) + " ", "",
                                "", tempMap.get("list_name"), i, tempMap.get("block"));
                        break;
                    // The status argument is "" here, so a click on the last part neither opens a
                    // place nor shows the blocked-list toast.
                    case "message":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.message_notify_message) + " ", "",
                                "", tempMap.get("message"), i, "");
                        break;
                    case "cancelled":
                        customTextView(holder.message, tempMap.get("user_name"), " " + tempMap.get("notifymessage") + "  ", "",
                                "", tempMap.get("list_name"), i, tempMap.get("block"));
                        break;
                    case "claim":
                        customTextView(holder.message, tempMap.get("user_name"), " " + tempMap.get("notifymessage") + " " + getString(R.string.on) + " ", "",
                                "", tempMap.get("list_name"), i, tempMap.get("block"));
                        break;
                    case "adminmessage":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.message_notify_message) + " ", "",
                                "", tempMap.get("message"), i, "");
                        break;
                    // The whole message goes into firstword and lastword is empty, so only the
                    // name part carries a link of its own.
                    case "adminlog":
                        customTextView(holder.message, tempMap.get("user_name"), " " + tempMap.get("message"), "",
                                "", "", i, "");
                        break;
                }

                // The divider is hidden on every row whose binding got this far.
                holder.divider.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder {
            ImageView image;
            TextView date;
            TextView message;
            View divider;
            RelativeLayout contentlay;
        }
    }

    /**
     * Builds the row sentence from five parts in order: firstname, firstword, lastname, midleword
     * and lastword. The name and last parts get the medium font and a click handler, and the two
     * connecting parts get the secondary text color. An empty part adds zero-length spans.
     * Handlers look up position in the activity's notifications list, the same list the notify
     * adapter shows.
     */
    private void customTextView(final TextView view, final String firstname, final String firstword,
                                final String lastname, final String midleword, final String lastword, final int position, final String status) {

        SpannableStringBuilder spanTxt = new SpannableStringBuilder("");
        spanTxt.append(firstname);
        // Each range is taken after the append as [length - part length, length), so it covers
        // exactly the part just added. Example: firstname "Ann" spans 0..3, then a 10-character
        // firstword spans 3..13.
        spanTxt.setSpan(new CustomTypefaceSpan("", medium), spanTxt.length() - firstname.length(), spanTxt.length(), 0);

        spanTxt.setSpan(new ClickableSpan() {
            public void onClick(View tv) {
                ((TextView) view).invalidate();
                Log.e("CLick", "- span");
                // The type is read when the click happens, not when the row is bound. Booking
                // types open BookingDetails with the row's map, and "review" opens the review
                // list.
                if (notifications.get(position).get("type").equalsIgnoreCase("accepted") || notifications.get(position).get("type").equalsIgnoreCase("declined")
                        || notifications.get(position).get("type").equalsIgnoreCase("cancelled") || notifications.get(position).get("type").equalsIgnoreCase("request")) {
                    Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                    intent.putExtra("ValuesBookingDetails", notifications.get(position));
                    intent.putExtra("FragmentStatus", "");
                    startActivity(intent);
                } else if (notifications.get(position).get("type").equalsIgnoreCase("review")) {
                    Intent intent = new Intent(getApplicationContext(), ReviewListActivity.class);
                    startActivity(intent);
                } else {
                    // For other types, tapping the first name opens a doctor profile only when the
                    // viewer is a "user" and the name is not "Admin". The row's TAG_USERID value
                    // is passed as the doctor id.
                    if (!firstname.equalsIgnoreCase("Admin") && GetSet.getUserType().equalsIgnoreCase("user")) {
                        Intent in = new Intent(AdminNotification.this, DoctorDetailsActivity.class);
                        in.putExtra("doctor_id", notifications.get(position).get(Constants.TAG_USERID));
                        in.putExtra("name", notifications.get(position).get("user_name"));
                        startActivity(in);
                    }
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.primary_text));
            }
        }, spanTxt.length() - firstname.length(), spanTxt.length(), 0);

        spanTxt.append(firstword);

        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)), spanTxt.length()
                - firstword.length(), spanTxt.length(), 0);
        spanTxt.append(lastname);
        // The lastname part is handled like firstname. Its click routes the same way, except that
        // the "Admin" check applies to lastname.
        spanTxt.setSpan(new CustomTypefaceSpan("", medium), spanTxt.length() - lastname.length(), spanTxt.length(), 0);

        spanTxt.setSpan(new ClickableSpan() {
            public void onClick(View tv) {
                ((TextView) view).invalidate();
                Log.v("onClick", "username");
                if (notifications.get(position).get("type").equalsIgnoreCase("accepted") || notifications.get(position).get("type").equalsIgnoreCase("declined")
                        || notifications.get(position).get("type").equalsIgnoreCase("cancelled") || notifications.get(position).get("type").equalsIgnoreCase("request")) {
                    Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                    intent.putExtra("ValuesBookingDetails", notifications.get(position));
                    intent.putExtra("FragmentStatus", "");
                    startActivity(intent);
                } else if (notifications.get(position).get("type").equalsIgnoreCase("review")) {
                    Intent intent = new Intent(getApplicationContext(), ReviewListActivity.class);
                    startActivity(intent);
                } else {
                    if (!lastname.equalsIgnoreCase("Admin") && GetSet.getUserType().equalsIgnoreCase("user")) {
                        Intent in = new Intent(AdminNotification.this, DoctorDetailsActivity.class);
                        in.putExtra("doctor_id", notifications.get(position).get(Constants.TAG_USERID));
                        in.putExtra("name", notifications.get(position).get("user_name"));
                        startActivity(in);
                    }
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.primary_text));
            }
        }, spanTxt.length() - lastname.length(), spanTxt.length(), 0);

        spanTxt.append(midleword);
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)), spanTxt.length()
                - midleword.length(), spanTxt.length(), 0);
        spanTxt.append(lastword);
        // The font and click ranges for the last part start one character before lastword, so they
        // also cover the final character of the preceding text. Example: a total length of 17 with
        // lastword "Room" gives the range 12..17.
        spanTxt.setSpan(new CustomTypefaceSpan("", medium), spanTxt.length() - lastword.length() - 1, spanTxt.length(), 0);

        spanTxt.setSpan(new ClickableSpan() {
            public void onClick(View tv) {
                ((TextView) view).invalidate();
                if (notifications.get(position).get("type").equalsIgnoreCase("accepted") || notifications.get(position).get("type").equalsIgnoreCase("declined")
                        || notifications.get(position).get("type").equalsIgnoreCase("cancelled") || notifications.get(position).get("type").equalsIgnoreCase("request")) {
                    Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                    intent.putExtra("ValuesBookingDetails", notifications.get(position));
                    intent.putExtra("FragmentStatus", "");
                    startActivity(intent);
                } else if (notifications.get(position).get("type").equalsIgnoreCase("review")) {
                    Intent intent = new Intent(getApplicationContext(), ReviewListActivity.class);
                    startActivity(intent);
                } else {
                    // status is the row's "block" value. "no" opens PlaceDetail with list_id and
                    // list_name unless firstword is exactly " sent you a message ". "yes" shows
                    // the select_list_block_admin toast, and any other value does nothing.
                    if (!firstword.equals(" sent you a message ") && status.equalsIgnoreCase("no")) {
                        Intent in = new Intent(AdminNotification.this, PlaceDetail.class);
                        in.putExtra("list_id", notifications.get(position).get("list_id"));
                        in.putExtra("list_name", notifications.get(position).get("list_name"));
                        startActivity(in);
                    } else if (status.equalsIgnoreCase("yes")) {
                        MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.select_list_block_admin));
                    }
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.primary_text));
            }
        }, spanTxt.length() - lastword.length() - 1, spanTxt.length(), 0);

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
        // A touch listener runs before the view's own touch handling. When MyLinkMovementMethod
        // returns true, LinkMovementMethod never sees the event; when it returns false, normal
        // handling continues.
        view.setOnTouchListener(new MyLinkMovementMethod());
    }

    /**
     * Maps a touch to a character offset in the TextView and fires the first ClickableSpan there.
     * It claims both DOWN and UP over a link, so the UP arrives here and the click runs on
     * release. Touches away from links return false and pass through.
     */
    public class MyLinkMovementMethod implements View.OnTouchListener {

        @Override
        public boolean onTouch(View widget, MotionEvent event) {
            TextView textview = (TextView) widget;
            CharSequence text = textview.getText();
            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    // Converts view coordinates to layout coordinates by removing padding and
                    // adding scroll. Example: x 60 with 16 left padding and no scroll becomes 44.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= textview.getTotalPaddingLeft();
                    y -= textview.getTotalPaddingTop();
                    x += textview.getScrollX();
                    y += textview.getScrollY();
                    Layout layout = textview.getLayout();
                    // start and end are the same offset, so getSpans returns the spans that cover
                    // that one position.
                    int line = layout.getLineForVertical(y);
                    int start = layout.getOffsetForHorizontal(line, x);
                    int end = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = buffer.getSpans(start, end, ClickableSpan.class);
                    if (link.length != 0) {
                        // Only the first matching span is clicked, even where spans overlap at the
                        // touched offset.
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(textview);
                        }
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * The receiver is registered while the activity is in the foreground, after init, and onPause
     * unregisters it.
     */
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

    /**
     * Adapter for adminmessage_item rows from getadminnotifications. getView shows admin_image,
     * the message text and a relative time, and leaves the name view as inflated.
     */
    public class adminnotify extends BaseAdapter {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        Context mContext;
        ViewHolder holder = null;

        public adminnotify(Context context, ArrayList<HashMap<String, String>> objects) {
            mContext = context;
            data = objects;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adminmessage_item, viewGroup, false);
                holder = new ViewHolder();

                holder.name = view.findViewById(R.id.adminname);
                holder.message = view.findViewById(R.id.message);
                holder.image = view.findViewById(R.id.userImage);
                holder.date = view.findViewById(R.id.date);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                final HashMap<String, String> tempMap = data.get(i);

                Picasso.get()
                        .load(tempMap.get("admin_image"))
                        .placeholder(R.mipmap.app_icon)
                        .fit()
                        .centerCrop()
                        .into(holder.image);

                holder.message.setText(tempMap.get("message"));
                long date = 0, time = 0;

                // Uses the same date parsing as the notify rows: both values default to 0, and a
                // bad number throws into the catch before the date text is set.
                if (tempMap.get("date") != null && tempMap.get("time") != null) {
                    date = Long.parseLong(tempMap.get("date"));
                    time = Long.parseLong(tempMap.get("time"));
                }
                TimeAgo timeAgo = new TimeAgo(mContext);
                holder.date.setText(timeAgo.getTimeAgo(date, time));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder {
            ImageView image;
            TextView name, date, message;
        }
    }
}
