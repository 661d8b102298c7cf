package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Calendar tab of the host shell: the reservations and requests made on the host's listings
 * (api/gettrips with type "host"). A row opens ProceedToPay with "from" = TAG, where the
 * host accepts or declines a request.
 */
public class HostCalendar extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static String TAG = "HostCalendar";

    ArrayList<HashMap<String, String>> reservationAry = new ArrayList<HashMap<String, String>>();
    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;
    SwipeRefreshLayout swipeLayout;
    LinearLayout nullLay;
    TextView title, nullText, startExplore;
    TripFragment.TripAdapter adapter;
    boolean loaded = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        progress = view.findViewById(R.id.loadingIndicator);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        nullLay = view.findViewById(R.id.nullLay);
        title = view.findViewById(R.id.title);
        nullText = view.findViewById(R.id.nullText);
        startExplore = view.findViewById(R.id.startExplore);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());
        title.setText(getString(R.string.bookcalendar));
        nullText.setText("No reservations on your listings yet.");
        startExplore.setVisibility(View.GONE);
        nullLay.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        swipeLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TripFragment.TripAdapter(getActivity(), reservationAry, TAG);
        recyclerView.setAdapter(adapter);
        getReservations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Accepting or declining in ProceedToPay changes a row's status, so the list is reloaded on
        // return; the first resume follows onActivityCreated, which already loads it.
        if (loaded)
            getReservations();
        loaded = true;
    }

    @Override
    public void onRefresh() {
        getReservations();
    }

    private void getReservations() {
        if (!swipeLayout.isRefreshing() && reservationAry.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
            swipeLayout.setEnabled(false);
        }
        nullLay.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_TRIPS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                if (getActivity() == null || !isAdded())
                    return;
                reservationAry.clear();
                reservationAry.addAll(TripFragment.parseTrips(getActivity(), response));
                showList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                if (getActivity() == null || !isAdded())
                    return;
                showList();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("type", "host");
                params.put("offset", "0");
                params.put("limit", "100");
                Logger.v(TAG, "params=" + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.add(request);
    }

    private void showList() {
        progress.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
        adapter.notifyDataSetChanged();
        if (reservationAry.size() > 0) {
            nullLay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            nullLay.setVisibility(View.VISIBLE);
        }
    }
}
