/*
 * Shows the user's message threads as a paginated list, fetching 10 rows per POST and appending
 * them to the static messageAry that MessageAdapter displays. The first load, pull-to-refresh and
 * a set resume flag all restart from page 0, while the endless scroll listener asks for the next
 * page only when the last one came back full. Once the list holds at least OVERALL_LIMIT rows, a
 * null entry is appended as a loading footer while a request runs and is removed when the response
 * or error arrives. The response handler switches between the list and the empty layout.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.EndlessRecyclerOnScrollListener;
import com.lantenix.smartmeet.external.MessageAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserMessage extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    public static String TAG = "MessageFragment";
    MessageAdapter messageAdapter;
    /**
     * A static list shared by every instance, cleared when the activity is created. It is passed
     * to the adapter, which is notified after each change.
     */
    public static ArrayList<HashMap<String, String>> messageAry = new ArrayList<>();
    EndlessRecyclerOnScrollListener mScrollListener;
    RecyclerView recyclerView;
    RelativeLayout nullLay;
    TextView startExplore, title;
    SwipeRefreshLayout swipeLayout;
    /**
     * True only after a page returns 10 or more rows; it is cleared before the next page is
     * requested so scrolling cannot start duplicate loads.
     */
    boolean loadMore = false;
    AVLoadingIndicatorView progress;
    /**
     * When set, the next onResume clears the list and reloads from page 0.
     */
    public static boolean resume = false;

    /*Called when the fragment is visibly stop*/
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        progress = view.findViewById(R.id.loadingIndicator);
        nullLay = view.findViewById(R.id.nullLay);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        startExplore = view.findViewById(R.id.startExplore);
        title = view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.message));
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*For Message Broadcasting*/
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());
        nullLay.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        messageAry.clear();
        title.setText(getString(R.string.message));
        startExplore.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(), messageAry,TAG);
        recyclerView.setAdapter(messageAdapter);
        //scroll view to Next set of 10 rows in recycler View
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Skips paging while a swipe refresh is running, so the refresh and a page load do
                // not interleave.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    getMesageDatas(current_page);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        /*Default Page Load*/
        // The first load is the reload a pending resume flag asks for.
        resume = false;
        getMesageDatas(0);
    }

    /**
     * page_no becomes offset page_no * 10 with limit 10; for example, page 2 asks for rows 20 to
     * 29.
     */
    private void getMesageDatas(final int page_no) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_MESSAGES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                try {
                    progress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(true);
                    // Removes the null footer that getParams appends when the list was already
                    // long.
                    if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                        if (messageAry.get(messageAry.size() - 1) == null) {
                            messageAry.remove(messageAry.size() - 1);
                            messageAdapter.notifyItemRemoved(messageAry.size());
                        }
                    }
                    // On refresh, the old rows are cleared only now, so they stay visible until
                    // the new page arrives.
                    if (null != swipeLayout && swipeLayout.isRefreshing()) {
                        messageAry.clear();
                        swipeLayout.setRefreshing(false);
                    }
                    ApiParsing apipar = new ApiParsing(getActivity());
                    ArrayList<HashMap<String, String>> dummaryAry = new ArrayList<>();
                    // The page is parsed into its own list so its size counts only this response.
                    dummaryAry.addAll(apipar.getMessages(response));
                    messageAry.addAll(dummaryAry);
                    recyclerView.stopScroll();
                    messageAdapter.notifyDataSetChanged();
                    // Fewer than 10 rows means the last page: for example, 7 rows stops further
                    // paging.
                    if (dummaryAry.size() < 10) {
                        loadMore = false;
                    } else {
                        loadMore = true;
                    }
                    // The scroll listener's loading state is reset only when this page reached
                    // OVERALL_LIMIT rows.
                    if (null != mScrollListener && dummaryAry.size() >= Constants.OVERALL_LIMIT) {
                        mScrollListener.setLoading(false);
                    }
                    if (messageAry.size() > 0) {
                        nullLay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        nullLay.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
                // On failure, the loading footer is removed, the empty layout is shown if nothing
                // is loaded, and swipe is re-enabled.
                if (!messageAry.isEmpty() && messageAry.get(messageAry.size() - 1) == null) {
                    messageAry.remove(messageAry.size() - 1);
                    messageAdapter.notifyItemRemoved(messageAry.size());
                }
                if (messageAry.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    nullLay.setVisibility(View.VISIBLE);
                }
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams off the main thread while sending, so the footer or
                // spinner updates are posted to the UI thread. The footer is added when the list
                // is long, and the full-screen progress appears only on an empty list with no
                // swipe spinner showing.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nullLay.setVisibility(View.GONE);
                        if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                            messageAry.add(null);
                            messageAdapter.notifyItemInserted(messageAry.size() - 1);
                        } else {
                            if (messageAry.size() == 0 && !swipeLayout.isRefreshing()) {
                                progress.setVisibility(View.VISIBLE);
                                swipeLayout.setEnabled(false);
                            }
                        }
                    }

                });
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", GetSet.getUserId());
                parameters.put("offset", Integer.toString(page_no * 10));
                parameters.put("limit", Integer.toString(10));
                parameters.put("type", GetSet.getUserType());
                Logger.v(TAG, "parameters==" + parameters);
                return parameters;
            }
        };
        // No retries, so a failed page goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(request);
    }// fetch message details-exit

    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            resume = false;
            messageAry.clear();
            messageAdapter.notifyDataSetChanged();
            // Resets the listener's page count along with the cleared list, so later scroll loads
            // count from page 0 again.
            mScrollListener.resetpagecount();
            getMesageDatas(0);
        }
    }

    /*Swipe Down To Update The Listview Data*/
    @Override
    public void onRefresh() {
        // The list is not cleared here; the response clears it because the swipe is still
        // refreshing when it arrives.
        mScrollListener.resetpagecount();
        getMesageDatas(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startExplore: {
                // Blocks repeat taps, then switches the app to the user home screen.
                MeetDocApplication.preventMultipleClick(startExplore);
                MeetDocApplication.switchToHomeUser(getContext());
                break;
            }
        }
    }
}
