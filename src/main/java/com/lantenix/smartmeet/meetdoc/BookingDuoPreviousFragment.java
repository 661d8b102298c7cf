/*
 * Shows a paged list of bookings for the signed-in user and lets them open a booking, write or
 * edit a review, or send an accept or cancel status for it. onCreateView reads the "Type" argument
 * before onActivityCreated builds the adapter. onResume then clears the shared formList and calls
 * getList at offset 0, which posts to the booking endpoint and fills formList from the JSON reply.
 * The inner adapter binds rows straight from that same list. isLoading, isScroll, offsetCnt and
 * refreshing are shared by the scroll listener, the swipe refresh and the response handlers, so a
 * page request is only started when they allow it.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDuoPreviousFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * List view that shows the rows of formList; it stays hidden until a successful response in
     * getList makes it visible.
     */
    RecyclerView recyclerViewBooking;
    BookingDuoAdapter bookingDuoAdapter;
    ArrayList<HashMap<String, String>> listBookingReason;
    Dialog progressDialog;
    /**
     * Booking category from the fragment's "Type" argument; it is sent as booking_type and checked
     * against "previous" when binding rows.
     */
    String stringType;
    /**
     * Spinner shown from onActivityCreated until the first getList response or error arrives.
     */
    AVLoadingIndicatorView loading;
    /**
     * Layout shown in place of the list when a response leaves formList empty.
     */
    LinearLayout emptylay;
    private int lastVisibleItem, totalItemCount;
    /**
     * When true, the scroll listener will not ask for another page; getList sets it false only
     * after a page that held at least one row.
     */
    private boolean isLoading;
    /**
     * Marks that the current request came from the scroll listener, which has appended a null
     * placeholder row that the response must remove first.
     */
    private boolean isScroll = false;
    /**
     * Extra rows of slack before the end of the list that still count as reaching the end.
     */
    private final int visibleThreshold = 1;
    /**
     * Page number rather than item offset; the offset sent is offsetCnt times limitCnt.
     */
    private int offsetCnt = 0;
    /**
     * Page size sent as "limit" with each request.
     */
    private int limitCnt = 50;
    /**
     * Each instance keeps its own list. The adapter holds this same list
     * object, so changes here show after a notify call without making a new adapter.
     */
    public ArrayList<HashMap<String, String>> formList = new ArrayList<HashMap<String, String>>();
    SwipeRefreshLayout swipeLayout;
    /**
     * True while a getList request is in flight; onRefresh ignores pulls while it is set.
     */
    boolean refreshing = false;

    public BookingDuoPreviousFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.primary));
        }
        // The dialog is created here, and only the response handler of cancelAcceptBooking
        // dismisses it.
        progressDialog = MeetDocConstant.showProgressBar(getActivity(), getString(R.string.loading));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booking_duo_previous, container, false);
        loading = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        emptylay = (LinearLayout) view.findViewById(R.id.nullLay);
        recyclerViewBooking = (RecyclerView) view.findViewById(R.id.recyclerViewBooking);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);

        Bundle bundle = getArguments();
        // getArguments must not be null and should carry "Type"; the adapter and every request
        // read stringType.
        stringType = bundle.getString("Type");

        swipeLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps this fragment's formList, so the rows shown always match that list.
        bookingDuoAdapter = new BookingDuoAdapter(getContext(), formList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(layoutManager);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);
        // Hides the empty state and shows the spinner so nothing but the spinner appears until
        // onResume's request answers.
        emptylay.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);

    }

    @Override
    public void onResume() {

        super.onResume();
        // Hides the list while it reloads; the response handler shows it again once rows arrive.
        recyclerViewBooking.setVisibility(View.GONE);
        formList.clear();
        offsetCnt = 0;
        isScroll = false;
        // Blocks scroll paging until the first page arrives and proves there is more data.
        isLoading = true;
        // Offset 0 also makes the response handler clear formList before adding rows, so returning
        // to the screen replaces the list rather than extending it.
        getList(0);

    }


    /**
     * Reads the bundled getBooking.json asset whole and returns it as text, or null on an
     * IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("getBooking.json");

            // available() is taken as the full size of the asset, so the buffer is sized to it and
            // filled with a single read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();
            // The String stays null on devices below API 19, so callers get null there as well.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    @Override
    public void onRefresh() {
        // While a request is running the pull is ignored, and that request's own response stops
        // the swipe spinner.
        if (!refreshing) {
            formList.clear();
            // Notifies right away so the old rows disappear before the new page arrives.
            bookingDuoAdapter.notifyDataSetChanged();
            offsetCnt = 0;
            isScroll = false;
            getList(0);
        }
    }




    /**
     * Fills formList from the bundled asset rather than the server, then sets a new adapter over
     * the same list; the cnt argument is not read.
     */
    private void setAdapter(int cnt) {

        try {
            JSONObject response = new JSONObject(loadJSONFromAsset());
            String stringStatus = DefensiveClass.optString(response, "status");


            // Rows are replaced only when the asset's status is "true"; any other status leaves
            // formList untouched.
            if (stringStatus.equalsIgnoreCase("true")) {
                formList.clear();
                JSONArray detailsArray = response.getJSONArray("results");

                for (int i = 0; i < detailsArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject detailsObject = detailsArray.getJSONObject(i);
                    map.put("booking_id", DefensiveClass.optString(detailsObject, "booking_id"));
                    map.put(Constants.TAG_USERID, DefensiveClass.optString(detailsObject, Constants.TAG_USERID));
                    map.put("user_name", DefensiveClass.optString(detailsObject, "user_name"));
                    map.put("speciality", DefensiveClass.optString(detailsObject, "speciality"));
                    map.put("location", DefensiveClass.optString(detailsObject, "location"));
                    map.put("booking_date", DefensiveClass.optString(detailsObject, "booking_date"));
                    map.put("slot_type", DefensiveClass.optString(detailsObject, "slot_type"));
                    map.put(Constants.TAG_BOOKING_TYPE, DefensiveClass.optString(detailsObject, Constants.TAG_BOOKING_TYPE));
                    // A missing booking_reason is stored as "[]", so the adapter's join loop runs
                    // zero times and shows an empty reason.
                    map.put("booking_reason", (detailsObject.has("booking_reason") ? detailsObject.getJSONArray("booking_reason") : new JSONArray()) + "");
                    map.put("time", DefensiveClass.optString(detailsObject, "time"));
                    map.put("status", DefensiveClass.optString(detailsObject, "status"));
                    map.put("user_image", DefensiveClass.optString(detailsObject, "user_image"));
                    map.put("last_message", DefensiveClass.optString(detailsObject, "last_message"));
                    map.put("chat_id", DefensiveClass.optString(detailsObject, "chat_id"));
                    map.put("currency", DefensiveClass.optString(detailsObject, "currency"));
                    map.put("currency_code", DefensiveClass.optString(detailsObject, "currency_code"));
                    map.put("policy_name", DefensiveClass.optString(detailsObject, "policy_name"));
                    map.put("content", DefensiveClass.optString(detailsObject, "content"));
                    map.put(Constants.TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(detailsObject, Constants.TAG_SLOTBOOKING_TYPE));

                    formList.add(map);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(layoutManager);
        bookingDuoAdapter = new BookingDuoAdapter(getActivity(), formList);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);
    }

    /**
     * Takes a time in seconds and multiplies it by 1000 for Calendar's milliseconds, so 1 becomes
     * 1000 ms. It formats the result as a two-digit day, short month name and four-digit year,
     * joined by hyphens.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000L);
        String date = DateFormat.format("dd-MMM-yyyy", cal).toString();
        return date;
    }

    /**
     * Binds the rows of formList. The Accept and Decline buttons act on the row's booking
     * through cancelAcceptBooking.
     */
    public class BookingDuoAdapter extends RecyclerView.Adapter<BookingDuoAdapter.MyViewHolder> {

        /**
         * Same list object as the fragment's formList, so rows added or removed there are seen
         * here after a notify call.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public BookingDuoAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            Items = list;
            this.context = context;

        }

        public BookingDuoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookingduoadapter, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Row look depends on stringType and the user type from GetSet. For "previous" the Accept
         * and Decline buttons are hidden, and the Accept button is then reused as a review button.
         * The name, date, status and reason are set for every row.
         */
        public void onBindViewHolder(final BookingDuoAdapter.MyViewHolder holder, final int position) {
            holder.cardViewBooking.setClickable(true);
            Log.d("TYPE", stringType);
            Log.d("TYPE", Integer.toString(Items.size()));

            if (stringType.equalsIgnoreCase("previous")) {
                holder.textViewAccept.setVisibility(View.GONE);
                holder.textViewDecline.setVisibility(View.GONE);
                // User type "user" gets the doctor placeholder picture and may see the video
                // marker; any other type gets the men placeholder and never sees the marker.
                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    holder.roundedImageViewPicture.setVisibility(View.VISIBLE);
                    // An empty image URL shows the placeholder at once instead of asking Picasso
                    // to load it.
                    if (Items.get(position).get("user_image").equalsIgnoreCase("")) {
                        holder.roundedImageViewPicture.setImageResource(R.drawable.doctorplaceholder);
                    } else {
                        Picasso.get().load(Items.get(position).get("user_image")).error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder).fit().centerCrop().into(holder.roundedImageViewPicture);
                    }


                    // review_id picks the review button: "0" hides it, an empty value shows "Write
                    // Review", and any other id shows "Edit Review". The click handler later reads
                    // that label back to choose its action.
                    if (Items.get(position).get("review_id").equalsIgnoreCase("0")) {
                        holder.textViewAccept.setVisibility(View.GONE);

                    } else if (Items.get(position).get("review_id").equalsIgnoreCase("")){
                        holder.textViewAccept.setText("Write Review");
                        holder.textViewAccept.setVisibility(View.VISIBLE);
                    } else {
                        holder.textViewAccept.setText("Edit Review");
                        holder.textViewAccept.setVisibility(View.VISIBLE);
                    }
                    // Only rows whose slot booking type is "videovisit", ignoring case, show the
                    // video marker.
                    if (Items.get(position).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
                        holder.videolay.setVisibility(View.VISIBLE);
                    } else {
                        holder.videolay.setVisibility(View.GONE);
                    }
                } else {
                    holder.videolay.setVisibility(View.GONE);

                    holder.roundedImageViewPicture.setVisibility(View.VISIBLE);
                    if (Items.get(position).get("user_image").equalsIgnoreCase("")) {
                        holder.roundedImageViewPicture.setImageResource(R.drawable.menplaceholder);
                    } else {
                        Picasso.get().load(Items.get(position).get("user_image")).error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder).fit().centerCrop().into(holder.roundedImageViewPicture);
                    }
                }


            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentDetails = new Intent(getActivity(), BookingDetails.class);
                    // The row's whole HashMap goes to BookingDetails as a Serializable extra, and
                    // the status is always sent as "Previous".
                    intentDetails.putExtra("ValuesBookingDetails", Items.get(position));
                    intentDetails.putExtra("FragmentStatus", "Previous");
                    startActivity(intentDetails);

                }
            });

            holder.textViewAddress.setText(Items.get(position).get("location"));
            // booking_date must hold whole seconds as digits; parseLong throws on empty or
            // non-numeric text. The time string is appended after a comma.
            holder.textViewDate.setText(getDate(Long.parseLong(Items.get(position).get("booking_date"))) + "," + Items.get(position).get("time"));
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                // Users see the other party's name with a "Dr." prefix; other user types see the
                // name as sent.
                holder.textViewName.setText("Dr." + Items.get(position).get("user_name"));
            } else {
                holder.textViewName.setText(Items.get(position).get("user_name"));
            }

            holder.textViewStatus.setText(Items.get(position).get("status"));


            holder.textViewStatus.setText(Items.get(position).get("status"));


            String booking = "";
            try {
                // booking_reason is a JSON array in text form. For example,
                // [{"name":"Fever"},{"name":"Cough"}] becomes "Fever, Cough", because the comma is
                // added after every name except the last.
                if (!Items.get(position).get("booking_reason").equalsIgnoreCase("")) {
                    JSONArray bookingArray = new JSONArray(Items.get(position).get("booking_reason"));

                    // Joins the reason names with ", "
                    for (int i = 0; i < bookingArray.length(); i++) {
                        if (bookingArray.length() - 1 == i) {
                            booking += bookingArray.getJSONObject(i).getString("name");
                        } else {
                            booking += bookingArray.getJSONObject(i).getString("name") + ", ";
                        }
                    }
                    holder.textViewReason.setText(booking);
                } else {
                    holder.textViewReason.setText(booking);
                }
            } catch (Exception e) {

            }
            holder.textViewAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called before acting so the button cannot fire twice for one booking.
                    MeetDocApplication.preventMultipleClick(holder.textViewAccept);

                    // The action is chosen from the label set during binding: "Accept" posts an
                    // "accepted" status, and either review label opens EditReviewActivity with the
                    // row's review fields.
                    String textviewChange = holder.textViewAccept.getText().toString();
                    // Read before the branches because both review screens need it: an empty id
                    // for a new review, an existing id for an edit.
                    String reviewId = Items.get(position).get("review_id");
                    if (textviewChange.equalsIgnoreCase("Accept")) {
                        cancelAcceptBooking("accepted", Items.get(position).get("booking_id"));
                    } else if (textviewChange.equalsIgnoreCase("Edit Review")) {

                        String reviewRating = Items.get(position).get("rating");
                        String reviewComments = Items.get(position).get("review");
                        String reviewDoctorId= Items.get(position).get("doctor_id");
                        String reviewBookingId = Items.get(position).get("booking_id");
                        Intent i = new Intent(getActivity(), EditReviewActivity.class);
                        i.putExtra("ReviewRating", reviewRating);
                        i.putExtra("ReviewId", reviewId);
                        i.putExtra("ReviewComments", reviewComments);
                        i.putExtra("ReviewDoctorId", reviewDoctorId);
                        i.putExtra("ReviewBookingId", reviewBookingId);
                        // The Title extra is the only difference between the edit and write
                        // branches.
                        i.putExtra("Title", "Edit Review");
                        startActivity(i);
                    } else if (textviewChange.equalsIgnoreCase("Write Review")) {

                        String reviewRating = Items.get(position).get("rating");
                        String reviewComments = Items.get(position).get("review");
                        String reviewDoctorId= Items.get(position).get("doctor_id");
                        String reviewBookingId = Items.get(position).get("booking_id");
                        Intent i = new Intent(getActivity(), EditReviewActivity.class);
                        i.putExtra("ReviewRating", reviewRating);
                        i.putExtra("ReviewId", reviewId);
                        i.putExtra("ReviewComments", reviewComments);
                        i.putExtra("ReviewDoctorId", reviewDoctorId);
                        i.putExtra("ReviewBookingId", reviewBookingId);
                        i.putExtra("Title", "Write Review");
                        startActivity(i);
                    }
                }
            });
            holder.textViewDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both user types send the same "cancelled" status for the row's booking id.
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                        cancelAcceptBooking("cancelled", Items.get(position).get("booking_id"));

                    } else {
                        cancelAcceptBooking("cancelled", Items.get(position).get("booking_id"));
                    }
                    MeetDocApplication.preventMultipleClick(holder.textViewAccept);

                }
            });

        }

        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textViewName, textViewAddress, textViewDate, textViewReason, textViewAccept, textViewDecline, textViewStatus, textViewReview;
            RoundedImageView roundedImageViewPicture;
            LinearLayout linearLayoutBooking;
            CardView cardViewBooking;
            RelativeLayout videolay;

            public MyViewHolder(View v) {
                super(v);

                textViewName = (TextView) v.findViewById(R.id.bookingDuoName);
                textViewAddress = (TextView) v.findViewById(R.id.bookingDuoAddress);
                textViewDate = (TextView) v.findViewById(R.id.bookingDuoDate);
                textViewReason = (TextView) v.findViewById(R.id.bookingDuoReason);
                textViewStatus = (TextView) v.findViewById(R.id.bookingDuoStatus);
                textViewAccept = (TextView) v.findViewById(R.id.buttonAccept);
                textViewDecline = (TextView) v.findViewById(R.id.buttonDecline);
                roundedImageViewPicture = (RoundedImageView) v.findViewById(R.id.bookingDuoImage);
                videolay = (RelativeLayout) v.findViewById(R.id.videolay);
                cardViewBooking = (CardView) v.findViewById(R.id.mainLay);
            }
        }
    }

    /**
     * Posts the new status for one booking when a network is present. A "true" reply shows the
     * server message as a toast, while "error" or "false" shows it in an alert dialog. Every path
     * through the success handler dismisses progressDialog, but the error listener only logs.
     */
    private void cancelAcceptBooking(final String stringStatus, final String book_id) {
        if (checkNetwork()) {
            StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_CANCEL_BOOKING, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // This local shadows the parameter: here it holds the server's reply
                        // status, while getParams below still sends the requested status.
                        String stringStatus = DefensiveClass.optString(object, "status");
                        String stringMessage = DefensiveClass.optString(object, "message");
                        if (stringStatus.equalsIgnoreCase("true")) {
                            MeetDocApplication.normalToast(getActivity(), stringMessage);
                            // formList is not changed, so this only rebinds the rows that are
                            // already shown.
                            bookingDuoAdapter.notifyDataSetChanged();
                        } else if (stringStatus.equalsIgnoreCase("error")) {
                            MeetDocApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), object.getString("message"));
                        } else if (stringStatus.equalsIgnoreCase("false")) {
                            MeetDocApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), stringMessage);
                        }
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Error", "Error: " + error.getMessage());

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                    params.put("booking_id", book_id);
                    params.put("type", GetSet.getUserType());
                    params.put("language", "en");
                    params.put("status", stringStatus);
                    Log.e("parameters", " Filter api " + params.toString());

                    return params;
                }
            };
            // A 20 second timeout with 0 retries, so a slow request fails once and is not sent
            // again.
            sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every call uses the application's one request queue.
            RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getContext());
            queue.add(sr);
        }
    }

    /**
     * Adds a scroll listener that loads the next page when the end of the list comes into view.
     * For example, with 50 rows and the last visible position at 49, 50 <= 49 + 1 passes.
     * offsetCnt goes from 0 to 1 and offset 50 is requested. The next trigger requests offset 100.
     */
    public void ScrollMethod() {

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewBooking.getLayoutManager();
        recyclerViewBooking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    Log.e("haint", "Load More");
                    // A null entry is added as a loading row; getList removes it when the next
                    // page's response has status "true" and isScroll is set.
                    formList.add(null);
                    bookingDuoAdapter.notifyItemInserted(formList.size() - 1);
                    offsetCnt = offsetCnt + 1;
                    int offsetValue = (offsetCnt) * limitCnt;
                    isScroll = true;
                    // With no network nothing is requested, but isLoading is still set below, so
                    // scrolling does not retry until something clears it.
                    if (checkNetwork()) {
                        getList(offsetValue);
                    }
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Posts a page request with the given item offset and limitCnt. On a "true" status it appends
     * the page's rows to formList, or replaces them when the offset is 0. It then shows or hides
     * the empty layout to match the list size.
     */
    private void getList(final int offsetcnt) {
        refreshing = true;
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_GET_BOOKING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("ListResponse", "onResponse: " + response);
                    // Spinner and refreshing flag are reset before parsing, so a malformed reply
                    // still ends the refresh.
                    loading.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    refreshing = false;
                    JSONObject object = new JSONObject(response);
                    String stringStatus = DefensiveClass.optString(object, "status");
                    if (stringStatus.equalsIgnoreCase("true")) {


                        if (isScroll) {
                            // Removes the trailing null placeholder; after removal formList.size()
                            // equals the index that row had, which is why it is passed to
                            // notifyItemRemoved.
                            formList.remove(formList.size() - 1);
                            bookingDuoAdapter.notifyItemRemoved(formList.size());
                        }
                        // Offset 0 means a fresh load, so rows left from earlier pages are dropped
                        // before the new ones are added.
                        if (offsetcnt == 0)
                            formList.clear();
                        JSONArray detailsArray = object.getJSONArray("result");
                        for (int i = 0; i < detailsArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject detailsObject = detailsArray.getJSONObject(i);
                            map.put("booking_id", DefensiveClass.optString(detailsObject, "booking_id"));
                            map.put("doctor_id", DefensiveClass.optString(detailsObject, "doctor_id"));
                            map.put(Constants.TAG_USERID, DefensiveClass.optString(detailsObject, Constants.TAG_USERID));
                            map.put("user_name", DefensiveClass.optString(detailsObject, "user_name"));
                            map.put("speciality", DefensiveClass.optString(detailsObject, "speciality"));
                            map.put("location", DefensiveClass.optString(detailsObject, "location"));
                            map.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(detailsObject, Constants.TAG_STRIPE_PUBLISHKEY));
                            map.put(Constants.TAG_PAYTOKEN, DefensiveClass.optString(detailsObject, Constants.TAG_PAYTOKEN));
                            map.put("booking_date", DefensiveClass.optString(detailsObject, "booking_date"));
                            map.put("slot_type", DefensiveClass.optString(detailsObject, "slot_type"));
                            map.put("booking_reason", (detailsObject.has("booking_reason") ? detailsObject.getJSONArray("booking_reason") : new JSONArray()) + "");
                            map.put("time", DefensiveClass.optString(detailsObject, "time"));
                            map.put("status", DefensiveClass.optString(detailsObject, "status"));
                            map.put("user_image", DefensiveClass.optString(detailsObject, "user_image"));
                            map.put("last_message", DefensiveClass.optString(detailsObject, "last_message"));
                            map.put("chat_id", DefensiveClass.optString(detailsObject, "chat_id"));
                            map.put("currency", DefensiveClass.optString(detailsObject, "currency"));
                            map.put("policy_name", DefensiveClass.optString(detailsObject, "policy_name"));
                            map.put(Constants.TAG_BOOKING_TYPE, DefensiveClass.optString(detailsObject, Constants.TAG_BOOKING_TYPE));
                            map.put(Constants.TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(detailsObject, Constants.TAG_SLOTBOOKING_TYPE));
                            map.put("content", DefensiveClass.optString(detailsObject, "content"));
                            // Review fields are kept with each row because the adapter uses
                            // review_id to choose the button label, and the review screen receives
                            // rating and review.
                            map.put("review_id", DefensiveClass.optString(detailsObject, "review_id"));
                            map.put("review", DefensiveClass.optString(detailsObject, "review"));
                            map.put("rating", DefensiveClass.optString(detailsObject, "rating"));
                            map.put("isVideovisit", DefensiveClass.optString(detailsObject, "isVideovisit"));


                            formList.add(map);
                        }
                        bookingDuoAdapter.notifyDataSetChanged();
                        recyclerViewBooking.setVisibility(View.VISIBLE);
                        // An empty page means there is no more data, so scroll paging stays
                        // blocked until the next refresh or resume.
                        if (detailsArray.length() > 0) {
                            isLoading = false;
                        } else
                            isLoading = true;
                    }
                    // Also runs when status is not "true", so an earlier empty list still shows
                    // the empty layout.
                    if (formList.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the swipe spinner is stopped and later pulls are accepted
                // again.
                Logger.e("ErrorResponse", "Error: " + error.getMessage());
                // isLoading is not touched here, so a failed first page leaves scroll paging
                // blocked.
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                params.put("booking_type", stringType);
                // Offset and limit are sent as decimal strings, such as "50" and "50" for the
                // second page.
                params.put("offset", offsetcnt + "");
                params.put("limit", limitCnt + "");
                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        queue.add(sr);
    }


    /**
     * Returns true when the active network is connected or connecting. Otherwise it shows the
     * network error toast itself, so callers only need to skip their request.
     */
    private boolean checkNetwork() {
        boolean isNetwork = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case is treated as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            isNetwork = true;
            Log.v("we are connected", "we are connected");
        } else {
            isNetwork = false;
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
        }
        return isNetwork;
    }
}
