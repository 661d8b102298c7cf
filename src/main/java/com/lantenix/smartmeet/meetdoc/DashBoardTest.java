/*
 * Shows a host's message, reservation, review and notification counts and payout state as soon as
 * the view exists, using the last figures held in GetSet. It then posts the user id to the
 * admin-data endpoint through Volley. A successful reply overwrites those GetSet values and the
 * counts are redrawn. Every outcome, including parse and network failures, ends by hiding the
 * loader and showing the content, and swipe-to-refresh reruns the same request. GetSet is the
 * shared state that carries figures between fetches and screen visits.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress tab of the host shell: the host's figures from api/admindata (messages, reservations,
 * reviews, notifications) and whether a payout account exists. Messages and reservations switch
 * to the inbox and calendar tabs; notifications and payout open their screens.
 */
public class DashBoardTest extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag passed to Logger for the request, response and error lines.
     */
    String TAG = "DashBoardTest";
    SwipeRefreshLayout swipeLayout;
    AVLoadingIndicatorView loader;
    LinearLayout contentLay, messageLay, bookingLay, reviewLay, notifyLay;
    RelativeLayout payoutLay;
    TextView welcome, messageCount, bookingCount, reviewCount, notifyCount, payoutStatus;

    /**
     * Only inflates the layout. Views are bound in onActivityCreated, where getView() already
     * returns this layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_test, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());
        View view = getView();
        swipeLayout = view.findViewById(R.id.swipeLayout);
        loader = view.findViewById(R.id.loadingIndicator);
        contentLay = view.findViewById(R.id.contentLay);
        welcome = view.findViewById(R.id.welcome);
        messageLay = view.findViewById(R.id.messageLay);
        bookingLay = view.findViewById(R.id.bookingLay);
        reviewLay = view.findViewById(R.id.reviewLay);
        notifyLay = view.findViewById(R.id.notifyLay);
        payoutLay = view.findViewById(R.id.payoutLay);
        messageCount = view.findViewById(R.id.messageCount);
        bookingCount = view.findViewById(R.id.bookingCount);
        reviewCount = view.findViewById(R.id.reviewCount);
        notifyCount = view.findViewById(R.id.notifyCount);
        payoutStatus = view.findViewById(R.id.payoutStatus);

        // Tints the refresh spinner with the primary colour, and pull gestures call onRefresh on
        // this fragment.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        messageLay.setOnClickListener(this);
        bookingLay.setOnClickListener(this);
        notifyLay.setOnClickListener(this);
        payoutLay.setOnClickListener(this);

        // A null first name becomes empty, so the next line falls back to the dashboard title. For
        // example, "Ann" gives "Hi Ann".
        String name = GetSet.getFirstName() == null ? "" : GetSet.getFirstName();
        welcome.setText(name.isEmpty() ? getString(R.string.dashboard) : "Hi " + name);
        // Cached figures are drawn before the request, but the content stays hidden behind the
        // loader until a callback calls showContent.
        setCounts();
        contentLay.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        getDashboard();
    }

    @Override
    public void onRefresh() {
        // Reruns the full request, and showContent in either callback stops the refresh spinner.
        getDashboard();
    }

    /** Shows the figures last stored in GetSet ("0" when unknown). */
    private void setCounts() {
        messageCount.setText(count(GetSet.getMsgCount()));
        bookingCount.setText(count(GetSet.getBookingCount()));
        reviewCount.setText(count(GetSet.getReviewCount()));
        notifyCount.setText(count(GetSet.getNotifyCount()));
        // Only the text "true", in any case, counts as a payout account. Null, "false" or "1" all
        // show the prompt to add one.
        if ("true".equalsIgnoreCase(GetSet.getIspayout()))
            payoutStatus.setText("Payout account ready");
        else
            payoutStatus.setText("Add a payout account to get paid");
    }

    private static String count(String value) {
        // Null, empty or the literal text "null" in any case display as "0". For example, "NULL"
        // gives "0" and "7" stays "7".
        return value == null || value.isEmpty() || value.equalsIgnoreCase("null") ? "0" : value;
    }

    private void getDashboard() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_ADMIN_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                // A reply can arrive after the fragment has left its activity. Returning early
                // skips the GetSet update and all view access.
                if (getActivity() == null || !isAdded())
                    return;
                try {
                    JSONObject json = new JSONObject(response);
                    String status = DefensiveClass.optString(json, Constants.TAG_STATUS);
                    // Counts are stored only when status is "true" and a result object exists, so
                    // a missing result keeps the old figures.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = json.optJSONObject(Constants.TAG_RESULT);
                        if (result != null) {
                            GetSet.setMsgCount(DefensiveClass.optString(result, "message_count"));
                            GetSet.setBookingCount(DefensiveClass.optString(result, "booking_count"));
                            GetSet.setReviewCount(DefensiveClass.optString(result, "review_count"));
                            GetSet.setNotifyCount(DefensiveClass.optString(result, "notification_count"));
                            GetSet.setIspayout(DefensiveClass.optString(result, "ispayout"));
                        }
                    } else if (status.equalsIgnoreCase("error") && (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())) {
                        MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(json, "message"));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed. Control still reaches setCounts and
                    // showContent, so the previous figures stay visible and the loader clears.
                    e.printStackTrace();
                }
                setCounts();
                showContent();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                if (getActivity() == null || !isAdded())
                    return;
                // On a network failure GetSet is left unchanged, and the counts drawn earlier
                // remain on screen.
                showContent();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                Logger.v(TAG, "params=" + params);
                return params;
            }
        };
        // A 20000 ms timeout with zero retries means exactly one attempt, so the backoff
        // multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        queue.add(request);
    }

    private void showContent() {
        // Shared by both callbacks. It hides the loader, reveals the content and ends any
        // pull-to-refresh in progress.
        loader.setVisibility(View.GONE);
        contentLay.setVisibility(View.VISIBLE);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Only the message, booking, notification and payout layouts are registered, so only these
        // ids reach this method.
        int id = v.getId();
        if (id == R.id.messageLay) {
            // Each branch passes its tapped layout to preventMultipleClick before navigating.
            MeetDocApplication.preventMultipleClick(messageLay);
            switchTab(new HostInbox(), R.id.inboxTabItem);
        } else if (id == R.id.bookingLay) {
            MeetDocApplication.preventMultipleClick(bookingLay);
            switchTab(new HostCalendar(), R.id.calendarTabItem);
        } else if (id == R.id.notifyLay) {
            MeetDocApplication.preventMultipleClick(notifyLay);
            Intent intent = new Intent(getActivity(), AdminNotification.class);
            // The notification screen is opened with type "notify".
            intent.putExtra("type", "notify");
            startActivity(intent);
        } else if (id == R.id.payoutLay) {
            MeetDocApplication.preventMultipleClick(payoutLay);
            startActivity(new Intent(getActivity(), StripeHostAccount.class));
        }
    }

    /** Opens another tab of the host shell and marks it in the bottom bar. */
    private void switchTab(Fragment fragment, int tabId) {
        // Outside HostMainActivity the tap does nothing. Inside it, the fragment is swapped and
        // the matching bottom-bar item is checked so the bar shows the tab now displayed.
        if (getActivity() instanceof HostMainActivity) {
            HostMainActivity activity = (HostMainActivity) getActivity();
            activity.switchContent(fragment);
            activity.bottomNav.getMenu().findItem(tabId).setChecked(true);
        }
    }
}
