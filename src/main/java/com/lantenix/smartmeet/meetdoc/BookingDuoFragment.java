/*
 * Shows one list of bookings in a RecyclerView, fetched page by page with Volley POST requests and
 * stored as string maps in formList, which the inner adapter reads directly. onResume and a swipe
 * refresh reset paging and request offset 0. A scroll listener can request later pages, marking
 * the pending page with a trailing null row. For the current Type, each bound row works out its
 * action buttons from status, cancel_status, review_id and whether today's slot time has passed.
 * Button taps post a status change and patch that row's status in place, while the card and the
 * review buttons open other activities.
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
import com.android.volley.toolbox.Volley;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a user's or doctor's bookings of one type, passed as the "Type" argument, in pages of
 * limitCnt rows from the getbookings endpoint. Rows in the adapter can be accepted, cancelled,
 * declined or reviewed. Each instance keeps its own formList.
 */
public class BookingDuoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set by the scroll listener when it requests a later page. getList's response then drops the
     * trailing null row before adding new rows. onRefresh and onResume clear it.
     */
    private boolean isScroll = false;
    RecyclerView recyclerViewBooking;
    AVLoadingIndicatorView loading;
    LinearLayout emptylay;
    SwipeRefreshLayout swipeLayout;
    /**
     * Value of the "Type" argument. It is sent as booking_type, and the bind compares it with
     * "current" to decide whether it sets the action buttons at all.
     */
    String stringType;
    BookingDuoAdapter bookingDuoAdapter;
    /**
     * Keeps the scroll listener from starting another page. onResume and each scroll-triggered
     * request set it. Only a successful response with at least one row clears it, so an empty page
     * stops further paging.
     */
    private boolean isLoading;
    /**
     * Written on every scroll event and compared there to decide when the end of the list is near.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * With 1, loading starts when the last visible position plus one reaches the item count, that
     * is, when the last row is on screen.
     */
    private final int visibleThreshold = 1;
    /**
     * Page index, not a row offset. The row offset sent is offsetCnt * limitCnt, so page 2 asks
     * for offset 100.
     */
    private int offsetCnt = 0;
    /**
     * Rows per page, sent as "limit" and used to turn the page index into a row offset.
     */
    private int limitCnt = 50;
    public static String TAG = "BookingDuoFragment";
    public ArrayList<HashMap<String, String>> formList = new ArrayList<>();
    /**
     * Built once in onCreate and shown around every cancelAcceptBooking request.
     */
    Dialog progressDialog;
    /**
     * Captured once in onActivityCreated. The bind compares slot times against this moment, not
     * against the time the row is bound.
     */
    int currentHr, currentmns;
    /**
     * Set while a getList request is in flight. onRefresh ignores swipes until a response or an
     * error clears it.
     */
    boolean refreshing = false;
    ArrayList<HashMap<String, String>> listBookingReason;

    /**
     * Colours the status bar only from API 21, the first level where Window.setStatusBarColor
     * exists. The progress dialog is built here but not shown until a status change is posted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }
        progressDialog = MeetDocConstant.showProgressBar(getActivity(), getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_duo, container, false);

        loading = view.findViewById(R.id.loading);
        emptylay = view.findViewById(R.id.nullLay);
        recyclerViewBooking = view.findViewById(R.id.recyclerViewBooking);
        swipeLayout = view.findViewById(R.id.swipeLayout);

        // The fragment must be created with an arguments bundle. getArguments() returns null
        // otherwise, and this line throws.
        stringType = getArguments().getString("Type");

        swipeLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter holds a reference to this fragment's formList, not a copy. Changes made to
        // the list show up after a notify call.
        bookingDuoAdapter = new BookingDuoAdapter(getContext(), formList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(linearLayoutManager);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);
        // The empty layout stays hidden and the spinner shows until the first getList response or
        // error hides the spinner.
        emptylay.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);


        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);

        // Hour and minute come from formatting now as "HH:mm" and splitting at the colon. At 14:07
        // this gives currentHr 14 and currentmns 7, on a 24-hour clock.
        Date date1 = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String timeStr = timeFormat.format(date1);
        String[] timArr = timeStr.split(":");
        currentHr = Integer.parseInt(timArr[0]);
        currentmns = Integer.parseInt(timArr[1]);

    }

    /**
     * Reads the bundled asset getBooking.json into one buffer sized by available() and decodes it
     * as UTF-8. It returns null when opening or reading fails, and also below API 19, because json
     * is assigned only inside the KITKAT check.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("getBooking.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
        if (!refreshing) {
            formList.clear();
            bookingDuoAdapter.notifyDataSetChanged();
            offsetCnt = 0;
            isScroll = false;
            getList(0);
        }
    }

    /**
     * Builds the list from the bundled asset JSON instead of the server. Rows come from its
     * "results" array, and booking_reason is stored as "" so the bind shows no reason. A new
     * layout manager and a new adapter replace those set in onActivityCreated, still backed by
     * formList.
     */
    private void setAdapter(int offset) {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            // formList is cleared only when the asset's status is "true". Otherwise the current
            // rows stay and are shown by the new adapter.
            if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("true")) {
                formList.clear();
                JSONArray resultArray = obj.getJSONArray("results");

                for (int i = 0; i < resultArray.length(); i++) {
                    HashMap<String, String> formList1 = new HashMap<>();
                    JSONObject itemObject = resultArray.getJSONObject(i);
                    formList1.put("booking_id", DefensiveClass.optString(itemObject, "booking_id"));
                    formList1.put(Constants.TAG_USERID, DefensiveClass.optString(itemObject, Constants.TAG_USERID));
                    formList1.put("user_name", DefensiveClass.optString(itemObject, "user_name"));
                    formList1.put("speciality", DefensiveClass.optString(itemObject, "speciality"));
                    formList1.put("location", DefensiveClass.optString(itemObject, "location"));
                    formList1.put("booking_date", DefensiveClass.optString(itemObject, "booking_date"));
                    formList1.put("slot_type", DefensiveClass.optString(itemObject, "slot_type"));
                    formList1.put("booking_reason", "");
                    formList1.put("time", DefensiveClass.optString(itemObject, "time"));
                    formList1.put("status", DefensiveClass.optString(itemObject, "status"));
                    formList1.put("doctor_id", DefensiveClass.optString(itemObject, "doctor_id"));
                    formList1.put("user_image", DefensiveClass.optString(itemObject, "user_image"));
                    formList1.put("last_message", DefensiveClass.optString(itemObject, "last_message"));
                    formList1.put("chat_id", DefensiveClass.optString(itemObject, "chat_id"));
                    formList1.put("currency", DefensiveClass.optString(itemObject, "currency"));
                    formList1.put("currency_code", DefensiveClass.optString(itemObject, "currency_code"));
                    formList1.put("policy_name", DefensiveClass.optString(itemObject, "policy_name"));
                    formList.add(formList1);
                }

            }
        } catch (JSONException e) {
            // A parse failure keeps any rows added before it, and the adapter is still installed
            // below.
            e.printStackTrace();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewBooking.setLayoutManager(linearLayoutManager);
        bookingDuoAdapter = new BookingDuoAdapter(getActivity(), formList);
        recyclerViewBooking.setAdapter(bookingDuoAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        offsetCnt = 0;
        isScroll = false;

        isLoading = true;
        formList.clear();
        bookingDuoAdapter.notifyDataSetChanged();
        getList(offsetCnt);
    }

    /**
     * Binds formList maps to bookingduoadapter cards. It reads fields of the enclosing fragment
     * (stringType, currentHr, currentmns) and calls its methods, so it is created from a fragment
     * instance.
     */
    public class BookingDuoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        /**
         * The same list object the fragment fills. getList and cancelAcceptBooking change it, then
         * notify this adapter.
         */
        ArrayList<HashMap<String, String>> Items;

        public BookingDuoAdapter(Context context, ArrayList<HashMap<String, String>> listItems) {
            this.Items = listItems;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every row uses one layout and one holder type, and viewType is not consulted.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookingduoadapter, parent, false);

            return new MyViewHolder(view);

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder2, int positions) {

            if (holder2 instanceof MyViewHolder) {


                MyViewHolder holder = (MyViewHolder) holder2;
                Log.d("TYPE", stringType);

                // booking_date is read as seconds since the epoch, since getDate and getFormatDate
                // multiply it by 1000.
                String coming_date = Items.get(positions).get("booking_date");

                String timeStr = Items.get(positions).get("time");
                // True when the booking is today and its slot time has already been reached
                boolean checkTrue = false;
                // An empty time skips the same-day check, leaving checkTrue false.
                if (!timeStr.equalsIgnoreCase("")) {

                    String[] timArr = timeStr.split(":");
                    Log.e("checktime", "-" + coming_date + " timStr " + timArr[0] + " :" + timArr[1]);

                    // The booking date goes to "dd-MM-yyyy" and is parsed back, giving local
                    // midnight of the booking day. Now takes the same format round trip, so the
                    // two getTime values are equal exactly when both fall on the same calendar
                    // day.
                    String coming_date1 = getDate(Long.parseLong(coming_date));

                    try {
                        Date date = new SimpleDateFormat("dd-MM-yyyy").parse(coming_date1);

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
                        Date currentDate = dateFormatter.parse(dateFormatter.format(calendar.getTime()));
                        Log.e("dateCheck", "-" + currentDate + " coming date " + date);

                        Log.e("Checking", " curentmns " + currentDate.getTime() + " dateselec " + date.getTime());
                        // Only a booking dated today compares slot times. Earlier or later days
                        // leave checkTrue false.
                        if (currentDate.getTime() == date.getTime()) {
                            int Hour = Integer.parseInt(timArr[0]);
                            int Minutes = Integer.parseInt(timArr[1]);
                            // The slot counts as reached once its hour and minute have passed. A
                            // 09:30 slot checked at 09:45 or at 10:05 sets checkTrue.
                            if (Hour < currentHr) {
                                checkTrue = true;
                            } else if (Hour == currentHr) {
                                if (currentmns == Minutes || (currentmns > Minutes)) {
                                    checkTrue = true;
                                }

                            }
                        }
                    } catch (Exception e) {
                        // A parse failure inside the try counts as not reached, so the row keeps
                        // the buttons the status gives it.
                        Log.e("bookingException", "-" + e.toString());
                        checkTrue = false;
                    }
                }

                // Buttons are configured only for the "current" Type. For any other Type, this
                // bind leaves their visibility and text as the layout or an earlier bound row set
                // them.
                if (stringType.equalsIgnoreCase("current")) {
                    // A "user" viewer's decline button is labelled with the cancel string, and
                    // tapping it sends "cancelled". Once today's slot is reached only that button
                    // is hidden, and the accept button is left to the review check below.
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {

                        holder.textViewDecline.setText(getString(R.string.cancel));
                        Log.e("chkeckTRue", "-checkTrue" + checkTrue + " pos " + positions);
                        if (checkTrue) {
                            holder.textViewDecline.setVisibility(View.GONE);
                        } else {
                            // Status table: accepted hides accept and shows decline only when
                            // cancel_status is "true". Pending shows decline, and cancelled,
                            // declined or refunded hide both. Any other status shows both unless
                            // cancel_status is "false".
                            if (Items.get(positions).get("status").equalsIgnoreCase("accepted")) {
                                holder.textViewAccept.setVisibility(View.GONE);
                                if (Items.get(positions).get("cancel_status").equalsIgnoreCase("true")) {
                                    holder.textViewDecline.setVisibility(View.VISIBLE);

                                } else {
                                    holder.textViewDecline.setVisibility(View.GONE);
                                }
                            } else if (Items.get(positions).get("status").equalsIgnoreCase("pending")) {
                                holder.textViewAccept.setVisibility(View.GONE);
                                holder.textViewDecline.setVisibility(View.VISIBLE);
                            } else if (Items.get(positions).get("status").equalsIgnoreCase("cancelled") || Items.get(positions).get("status").equalsIgnoreCase("declined") || Items.get(positions).get("status").equalsIgnoreCase("refunded")) {
                                holder.textViewAccept.setVisibility(View.GONE);
                                holder.textViewDecline.setVisibility(View.GONE);
                            } else {
                                if (Items.get(positions).get("cancel_status").equalsIgnoreCase("false")) {
                                    holder.textViewAccept.setVisibility(View.GONE);
                                    holder.textViewDecline.setVisibility(View.GONE);
                                } else {
                                    holder.textViewAccept.setVisibility(View.VISIBLE);
                                    holder.textViewDecline.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Runs after the status table and overrides the accept button. review_id
                        // "0" hides it, "" shows "Write Review", and any other id shows "Edit
                        // Review". An accepted booking with cancel_status "true" and review_id ""
                        // ends with both Cancel and Write Review shown.
                        if (Items.get(positions).get("review_id").equalsIgnoreCase("0")) {
                            holder.textViewAccept.setVisibility(View.GONE);

                        } else if (Items.get(positions).get("review_id").equalsIgnoreCase("")) {
                            holder.textViewAccept.setText("Write Review");
                            holder.textViewAccept.setVisibility(View.VISIBLE);
                        } else {
                            holder.textViewAccept.setText("Edit Review");
                            holder.textViewAccept.setVisibility(View.VISIBLE);
                        }
                        holder.roundedImageViewPicture.setVisibility(View.VISIBLE);
                        if (Items.get(positions).get("user_image").equalsIgnoreCase("")) {
                            holder.roundedImageViewPicture.setImageResource(R.drawable.doctorplaceholder);
                        } else {
                            Picasso.get().load(Items.get(positions).get("user_image")).error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder).fit().centerCrop().into(holder.roundedImageViewPicture);
                        }
                        // Sets the video badge from the slot booking type key, but the
                        // isVideovisit check at the end of the bind sets it again.
                        if (Items.get(positions).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")){
                            holder.videolay.setVisibility(View.VISIBLE);
                        } else {
                            holder.videolay.setVisibility(View.GONE);
                        }
                    } else {
                        // For any other viewer type, decline is labelled with the cancel string
                        // but sends "declined". A reached slot hides both buttons, and only
                        // pending shows accept.
                        holder.videolay.setVisibility(View.GONE);
                        holder.textViewDecline.setText(getString(R.string.cancel));
                        if (checkTrue) {
                            holder.textViewAccept.setVisibility(View.GONE);
                            holder.textViewDecline.setVisibility(View.GONE);
                        } else {
                            if (Items.get(positions).get("status").equalsIgnoreCase("accepted")) {
                                holder.textViewAccept.setVisibility(View.GONE);
                                // An accepted booking whose booking type is "request" gets no
                                // decline button. Other accepted bookings follow cancel_status.
                                if (Items.get(positions).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                    holder.textViewDecline.setVisibility(View.GONE);
                                } else {
                                    if (Items.get(positions).get("cancel_status").equalsIgnoreCase("true")) {
                                        holder.textViewDecline.setVisibility(View.VISIBLE);

                                    } else {
                                        holder.textViewDecline.setVisibility(View.GONE);
                                    }
                                }
                            } else if (Items.get(positions).get("status").equalsIgnoreCase("pending")) {
                                holder.textViewAccept.setVisibility(View.VISIBLE);
                                holder.textViewDecline.setVisibility(View.VISIBLE);
                            } else if (Items.get(positions).get("status").equalsIgnoreCase("declined") || Items.get(positions).get("status").equalsIgnoreCase("cancelled") || Items.get(positions).get("status").equalsIgnoreCase("refunded")) {
                                holder.textViewAccept.setVisibility(View.GONE);
                                holder.textViewDecline.setVisibility(View.GONE);
                            } else {
                                // Statuses not listed above never show accept in this branch, and
                                // decline shows unless cancel_status is "false".
                                if (Items.get(positions).get("cancel_status").equalsIgnoreCase("false")) {
                                    holder.textViewAccept.setVisibility(View.GONE);
                                    holder.textViewDecline.setVisibility(View.GONE);
                                } else {
                                    holder.textViewAccept.setVisibility(View.GONE);
                                    holder.textViewDecline.setVisibility(View.VISIBLE);
                                }
                            }


                        }
                        // directvisit hides the badge and videovisit shows it. Any other slot_type
                        // leaves the value set at the top of this branch.
                        if (Items.get(positions).get("slot_type").equalsIgnoreCase("directvisit")) {
                            holder.videolay.setVisibility(View.GONE);
                        } else if (Items.get(positions).get("slot_type").equalsIgnoreCase("videovisit")) {
                            holder.videolay.setVisibility(View.VISIBLE);
                        }
                        holder.roundedImageViewPicture.setVisibility(View.VISIBLE);
                        // Uses a different placeholder image from the user branch.
                        if (Items.get(positions).get("user_image").equalsIgnoreCase("")) {
                            holder.roundedImageViewPicture.setImageResource(R.drawable.menplaceholder);
                        } else {
                            Picasso.get().load(Items.get(positions).get("user_image")).error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder).fit().centerCrop().into(holder.roundedImageViewPicture);
                        }

                    }
                }

                // An empty location hides the address line.
                if (Items.get(positions).get("location").equalsIgnoreCase("")) {
                    holder.textViewAddress.setVisibility(View.GONE);
                }

                holder.textViewAddress.setText(Items.get(positions).get("location"));
                // Shows the booking day in the "dd-MMM-yyyy" pattern, then a comma, then the raw
                // time string. The char ',' joins as text because the left operand is already a
                // String.
                holder.textViewDate.setText(getFormatDate(Long.parseLong(Items.get(positions).get("booking_date"))) + ',' + Items.get(positions).get("time"));

                // A "user" viewer sees the name prefixed with "Dr.", and other viewers see it as
                // sent.
                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    holder.textViewName.setText("Dr." + Items.get(positions).get("user_name"));
                } else {
                    holder.textViewName.setText(Items.get(positions).get("user_name"));
                }
                holder.textViewStatus.setText(Items.get(positions).get("status"));
                // Runs after every branch above, so the "visitability" value, stored as
                // isVideovisit, decides the video badge for every row.
                if (Items.get(positions).get("isVideovisit").equalsIgnoreCase("true")) {
                    holder.videolay.setVisibility(View.VISIBLE);
                } else {
                    holder.videolay.setVisibility(View.GONE);
                }
                // Any failure while building the reason text is swallowed by the empty catch, and
                // the reason view keeps its previous text.
                try {
                    // booking_reason holds the JSON array text stored by getList. Each element's
                    // "name" is joined with ", ", so names Fever and Cough give "Fever, Cough". An
                    // empty array "[]" passes this check, but the loop adds nothing and the text
                    // becomes empty.
                    if (!Items.get(positions).get("booking_reason").equalsIgnoreCase("")) {
                        String bookingReason = "";
                        JSONArray jsonArray = new JSONArray(Items.get(positions).get("booking_reason"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.length() - 1 == i) {
                                bookingReason = bookingReason + jsonArray.getJSONObject(i).getString("name");
                            } else {
                                bookingReason = bookingReason + jsonArray.getJSONObject(i).getString("name") + ", ";
                            }
                        }
                        holder.textViewReason.setText(bookingReason);
                    } else {
                        holder.textViewReason.setText("");
                    }
                } catch (Exception e) {
                }

                // The same view serves as accept and review button, so the action is chosen by its
                // current label. "Accept" posts status accepted for this row. "Edit Review" opens
                // EditReviewActivity with only the review id, and "Write Review" also passes
                // rating, review text, doctor id and booking id. Any other label does nothing.
                holder.textViewAccept.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MeetDocApplication.preventMultipleClick(holder.textViewAccept);

                        String textAcc = holder.textViewAccept.getText().toString();
                        String review_id = Items.get(positions).get("review_id");
                        if (textAcc.equalsIgnoreCase("Accept")) {
                            // checkNetwork shows a toast and returns false when offline, and no
                            // request is sent then.
                            if (checkNetwork()) {
                                cancelAcceptBooking("accepted", Items.get(positions).get("booking_id"), positions);
                            }
                        } else if (textAcc.equalsIgnoreCase("Edit Review")) {
                            Intent intent = new Intent(getActivity(), EditReviewActivity.class);
                            intent.putExtra("ReviewId", review_id);
                            intent.putExtra("Title", "Edit Review");
                            startActivity(intent);
                        } else if (textAcc.equalsIgnoreCase("Write Review")) {
                            String review_doc_rating = Items.get(positions).get("rating");
                            String review_doc_comments = Items.get(positions).get("review");
                            String review_doc_id = Items.get(positions).get("doctor_id");
                            String review_booking_id = Items.get(positions).get("booking_id");
                            Intent intent = new Intent(getActivity(), EditReviewActivity.class);
                            intent.putExtra("ReviewRating", review_doc_rating);
                            intent.putExtra("ReviewId", review_id);
                            intent.putExtra("ReviewComments", review_doc_comments);
                            intent.putExtra("ReviewDoctorId", review_doc_id);
                            intent.putExtra("ReviewBookingId", review_booking_id);
                            intent.putExtra("Title", "Write Review");
                            startActivity(intent);
                        }


                    }
                });

                // A "user" viewer's tap sends "cancelled", and every other viewer type sends
                // "declined". Each request is sent only when checkNetwork passes.
                holder.textViewDecline.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (GetSet.getUserType().equalsIgnoreCase("user")) {
                            if (checkNetwork()) {
                                cancelAcceptBooking("cancelled", Items.get(positions).get("booking_id"), positions);
                            }

                        } else {
                            if (checkNetwork()) {
                                cancelAcceptBooking("declined", Items.get(positions).get("booking_id"), positions);
                            }
                        }
                        MeetDocApplication.preventMultipleClick(holder.textViewAccept);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // The count includes any null marker row added by the scroll listener.
            return Items.size();
        }


        /**
         * Only the card is wired to the holder's own click handler. The accept and decline
         * listeners are attached anew on each bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView
                    textViewName, textViewAddress, textViewDate, textViewReason, textViewStatus, textViewAccept, textViewDecline;
            CardView cardViewBooking;
            RoundedImageView roundedImageViewPicture;
            LinearLayout linearLayoutBooking;
            RelativeLayout videolay;

            public MyViewHolder(View itemView) {
                super(itemView);

                textViewName = itemView.findViewById(R.id.bookingDuoName);
                textViewAddress = itemView.findViewById(R.id.bookingDuoAddress);
                textViewDate = itemView.findViewById(R.id.bookingDuoDate);
                textViewReason = itemView.findViewById(R.id.bookingDuoReason);
                textViewStatus = itemView.findViewById(R.id.bookingDuoStatus);
                textViewAccept = itemView.findViewById(R.id.buttonAccept);
                textViewDecline = itemView.findViewById(R.id.buttonDecline);
                roundedImageViewPicture = itemView.findViewById(R.id.bookingDuoImage);
                videolay = itemView.findViewById(R.id.videolay);
                cardViewBooking = itemView.findViewById(R.id.mainLay);

                cardViewBooking.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mainLay:
                        Intent intent = new Intent(getActivity(), BookingDetails.class);
                        // Sends the whole row map, which is a Serializable HashMap, at the
                        // position read when tapped. FragmentStatus is "Current" whatever the Type
                        // is.
                        intent.putExtra("ValuesBookingDetails", Items.get(getAdapterPosition()));
                        intent.putExtra("FragmentStatus", "Current");
                        startActivity(intent);
                        break;
                }
            }


        }
    }

    /**
     * Posts a new status for one booking. When the server answers status "true", it writes that
     * status into the row at posi and rebinds, so the status text and buttons follow without a
     * reload. "error" and "false" show the message in an alert dialog and leave the row unchanged.
     */
    private void cancelAcceptBooking(final String stringStatus, final String book_id, final int posi) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_CANCEL_BOOKING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is cancelled before parsing, so it also closes when the
                            // body is not JSON. The dismiss calls below repeat this on every path.
                            progressDialog.cancel();
                            Log.e("response","cancel book -"+response);
                            JSONObject jsonObject = new JSONObject(response);
                            String bookStatus = DefensiveClass.optString(jsonObject, "status");
                            String bookingmsg = DefensiveClass.optString(jsonObject, "message");
                            if (bookStatus.equalsIgnoreCase("true")) {
                                MeetDocApplication.normalToast(getActivity(), bookingmsg);
                                // Only status changes locally. cancel_status, review_id and the
                                // other fields keep their fetched values until the next reload.
                                formList.get(posi).put("status", stringStatus);

                                // notifyDataSetChanged rebinds every row, which also covers the
                                // single-item notify above.
                                bookingDuoAdapter.notifyItemChanged(posi);
                                bookingDuoAdapter.notifyDataSetChanged();
                            } else if (bookStatus.equalsIgnoreCase("error")) {
                                MeetDocApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), bookingmsg);
                            } else if (bookStatus.equalsIgnoreCase("false")) {
                                MeetDocApplication.defaultdialog(getActivity(), getResources().getString(R.string.alert), bookingmsg);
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
                // A network error only logs and closes the dialog. No message is shown, and the
                // row stays as it was.
                Logger.e("Error", "Error: " + error.getMessage());
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("booking_id", book_id);
                params.put("type", GetSet.getUserType());
                params.put("language", "en");
                params.put("status", stringStatus);
                Log.e("parameters", " cancel api " + params.toString());
                return params;
            }

        };
        // A 20-second timeout with zero retries, so a POST that times out is not sent a second
        // time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Attaches the load-more listener to the list's current LinearLayoutManager. Each call adds
     * another listener.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                recyclerViewBooking.getLayoutManager();


        recyclerViewBooking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 50 rows and last visible position 49, 50 <= 49 + 1 holds, so the next page
                // is requested.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    Log.e("haint", "Load More");
                    // A null marker row stands for the pending page. getList removes it from the
                    // end when isScroll is set.
                    formList.add(null);
                    bookingDuoAdapter.notifyItemInserted(formList.size() - 1);
                    // The first scroll asks for offset 50 and the second for offset 100.
                    offsetCnt = offsetCnt + 1;
                    int tmp = offsetCnt * limitCnt;
                    isScroll = true;
                    if (checkNetwork()) {
                        getList(tmp);
                    }
                    // Set even when checkNetwork fails and no request is sent, so scrolling
                    // triggers nothing more until a later response with rows clears it.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Fetches one page for the current Type. offset 0 replaces the list, and other offsets append
     * to it. On a network error the spinner and the swipe indicator are hidden and refreshing is
     * cleared, so later swipes reload.
     */
    private void getList(final int offsetcnt) {
        refreshing = true;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_BOOKING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e(TAG + " ListResponse", "onResponse: " + response);
                            // The spinner, the swipe indicator and refreshing are reset before
                            // parsing, so a JSON failure below still ends the loading state.
                            loading.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                            refreshing = false;


                            JSONObject jsonObject = new JSONObject(response);
                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                                if (isScroll) {

                                    // Drops the null marker from the end. After removal, the size
                                    // equals the marker's old index, so with 51 rows and the
                                    // marker at 50, notifyItemRemoved gets 50.
                                    formList.remove(formList.size() - 1);
                                    bookingDuoAdapter.notifyItemRemoved(formList.size());

                                }


                                // Offset 0 replaces the list, and this happens after any marker
                                // removal. Later offsets append.
                                if (offsetcnt == 0) {
                                    formList.clear();
                                }
                                // The server array is under "result", while the asset loader reads
                                // "results".
                                JSONArray array = jsonObject.getJSONArray("result");

                                for (int i = 0; i < array.length(); i++) {
                                    HashMap<String, String> formList1 = new HashMap<>();
                                    JSONObject itemObject = array.getJSONObject(i);
                                    formList1.put("booking_id", DefensiveClass.optString(itemObject, "booking_id"));
                                    formList1.put("doctor_id", DefensiveClass.optString(itemObject, "doctor_id"));
                                    formList1.put(Constants.TAG_USERID, DefensiveClass.optString(itemObject, Constants.TAG_USERID));
                                    formList1.put("user_name", DefensiveClass.optString(itemObject, "user_name"));
                                    formList1.put("speciality", DefensiveClass.optString(itemObject, "speciality"));
                                    formList1.put("location", DefensiveClass.optString(itemObject, "location"));
                                    // Rows keep more keys than the bind reads, because the whole
                                    // map is handed to BookingDetails when the card is tapped.
                                    formList1.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(itemObject, Constants.TAG_STRIPE_PUBLISHKEY));
                                    formList1.put(Constants.TAG_PAYTOKEN, DefensiveClass.optString(itemObject, Constants.TAG_PAYTOKEN));
                                    formList1.put("cancel_status", DefensiveClass.optString(itemObject, "cancel_status"));
                                    formList1.put("booking_date", DefensiveClass.optString(itemObject, "booking_date"));
                                    formList1.put("slot_type", DefensiveClass.optString(itemObject, "slot_type"));
                                    // booking_reason is stored as the array's JSON text, or "[]"
                                    // when the key is missing, and the bind parses it again. A
                                    // value that is present but not an array throws and abandons
                                    // the rest of this response.
                                    JSONArray bookingArray = new JSONArray();
                                    if (itemObject.has("booking_reason")) {
                                        bookingArray = itemObject.getJSONArray("booking_reason");
                                    }
                                    formList1.put("booking_reason", bookingArray + "");
                                    formList1.put("time", DefensiveClass.optString(itemObject, "time"));
                                    formList1.put("status", DefensiveClass.optString(itemObject, "status"));
                                    formList1.put("user_image", DefensiveClass.optString(itemObject, "user_image"));
                                    formList1.put("last_message", DefensiveClass.optString(itemObject, "last_message"));
                                    formList1.put("chat_id", DefensiveClass.optString(itemObject, "chat_id"));
                                    formList1.put("currency", DefensiveClass.optString(itemObject, "currency"));
                                    formList1.put("policy_name", DefensiveClass.optString(itemObject, "policy_name"));
                                    formList1.put(Constants.TAG_BOOKING_TYPE, DefensiveClass.optString(itemObject, Constants.TAG_BOOKING_TYPE));
                                    formList1.put(Constants.TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(itemObject, Constants.TAG_SLOTBOOKING_TYPE));
                                    formList1.put("content", DefensiveClass.optString(itemObject, "content"));
                                    formList1.put("review_id", DefensiveClass.optString(itemObject, "review_id"));
                                    formList1.put("review", DefensiveClass.optString(itemObject, "review"));
                                    formList1.put("rating", DefensiveClass.optString(itemObject, "rating"));
                                    // The server field "visitability" is stored under
                                    // isVideovisit, which is the key the bind reads.
                                    formList1.put("isVideovisit", DefensiveClass.optString(itemObject, "visitability"));

                                    formList.add(formList1);

                                }

                                bookingDuoAdapter.notifyDataSetChanged();
                                recyclerViewBooking.setVisibility(View.VISIBLE);

                                // An empty page leaves isLoading set, which ends scroll paging
                                // until the next reload.
                                if (array.length() > 0) isLoading = false;
                                else isLoading = true;
                            }
                            // Runs even when status is not "true", so a failed first page with an
                            // empty list shows the empty layout.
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
                Logger.e("ErrorResponse", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                params.put("booking_type", stringType);
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + limitCnt);
                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }

        };
        // A single attempt with a 20-second timeout, as in cancelAcceptBooking.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Counts the active network as usable when it is connected or connecting. A null active
     * network or any other state shows the network-error toast and returns false, and callers then
     * skip their request.
     */
    private boolean checkNetwork() {
        boolean ch = false;
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && (netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            ch = true;
        } else {
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
        }
        return ch;
    }

    /**
     * Turns booking_date seconds into milliseconds and formats it for display with a three-letter
     * month pattern, for example 86400 becomes 86400000 ms.
     */
    private String getFormatDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000L);
        return DateFormat.format("dd-MMM-yyyy", cal).toString();
    }

    /**
     * Same seconds-to-milliseconds conversion, but with the numeric "dd-MM-yyyy" pattern, which
     * the bind parses back with that pattern for its same-day check.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000L);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }
}
