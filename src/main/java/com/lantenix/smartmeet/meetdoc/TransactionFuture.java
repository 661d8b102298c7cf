/*
 * Shows one tab of the signed-in user's transaction history as a paged list with pull-to-refresh.
 * onActivityCreated binds the views, attaches a TransactionAdapter over transactionAry and fetches
 * page 0. The scroll listener then fetches later pages while the loadMore flag allows it, and
 * onRefresh empties the list and starts again from page 0. Each fetch is a Volley POST whose
 * response is parsed and appended to transactionAry, and then either the list or the empty-state
 * layout is shown. option() picks which part of the history the server returns.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.util.Log;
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
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.EndlessRecyclerOnScrollListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransactionFuture extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.TransDetail {
    public static String TAG = "TransactionFuture";

    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;
    TextView nullText;
    SwipeRefreshLayout swipeLayout;
    LinearLayout wishNullLay;
    TextView nullTitle;
    TextView startExplore;
    EndlessRecyclerOnScrollListener mScrollListener;

    TransactionAdapter transactionAdapter;
    /**
     * Holds every row fetched since the last refresh; each response appends to it and only
     * onRefresh empties it, so page n lands after pages 0 to n-1.
     */
    ArrayList<HashMap<String, String>> transactionAry = new ArrayList<>();

    int currentPage = 0;

    /** The part of the history this tab asks for: "1", pending (TransactionCompleted asks for "0"). */
    String option() {
        return "1";
    }
    /*Paging attributes*/
    private boolean loadMore = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the wish_fragment layout; its wish-specific title and explore link are hidden
        // again in onActivityCreated.
        return inflater.inflate(R.layout.wish_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        nullText=(TextView) getView().findViewById(R.id.nullText);
        swipeLayout=(SwipeRefreshLayout)getView().findViewById(R.id.swipeLayout);
        wishNullLay=(LinearLayout)getView().findViewById(R.id.wishNullLay);
        nullTitle=(TextView)getView().findViewById(R.id.nullTitle);
        startExplore=(TextView)getView().findViewById(R.id.startExplore);
        nullTitle.setVisibility(View.GONE);
        startExplore.setVisibility(View.GONE);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        nullText.setText(getString(R.string.no_transaction));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        transactionAdapter = new TransactionAdapter(getContext(),transactionAry,this,TAG);
        recyclerView.setAdapter(transactionAdapter);

        // Runs before mScrollListener is assigned, which is why the response handler checks the
        // listener for null.
        loadData(0);
        mScrollListener= new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Fetches only when the last response allowed more rows and no pull-to-refresh is
                // showing. Clearing loadMore first stops further scroll events from starting
                // another request until a response sets the flag again.
                if(loadMore&&!swipeLayout.isRefreshing()) {
                    loadMore = false;
                    loadData(current_page);
                    Log.v(TAG, "On offset"+current_page);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

    }
    private void loadData(final int offset) {

        // Stops the refresh spinner as soon as a request is built, so isRefreshing() is false
        // during the fetch and does not hold back onLoadMore.
        swipeLayout.setRefreshing(false);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_TRANSACTION_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);

                ApiParsing apiParsing = new ApiParsing(getActivity());
                transactionAry.addAll(apiParsing.getTransactions(response));

                Logger.v(TAG, "transactionAry==" + transactionAry);
                // Tests the accumulated list, not the page just received: a first page of 10 rows
                // sets it true, and a later page of 3 keeps it true (13 >= 10).
                loadMore = transactionAry.size() >= 10;

                if (mScrollListener != null) {
                    if (transactionAry.size() >= Constants.OVERALL_LIMIT)
                        mScrollListener.setLoading(false);
                }
                // An empty list hides the recycler and shows the empty-state layout. A non-empty
                // list shows the recycler again and hides the empty-state layout.
                if (transactionAry.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    wishNullLay.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    wishNullLay.setVisibility(View.GONE);
                    transactionAdapter.notifyDataSetChanged();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any failure, a timeout included, swaps in the empty-state layout even when
                // earlier pages were shown, and loadMore stays false, so scrolling fetches nothing
                // until a later request succeeds.
                Logger.e("Login Error", "Error: " + error.getMessage());
                recyclerView.setVisibility(View.GONE);
                wishNullLay.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("option", option());
                // Turns the page index into a row offset at 10 rows a page: page 2 sends offset 20
                // with limit 10.
                params.put("offset", String.valueOf(offset * 10));
                params.put("limit", "10");
                Log.d(TAG, "getParams: " + params);
                return params;
            }

        };
        // 20-second timeout with zero retries, so a slow server ends in onErrorResponse instead of
        // a repeated POST.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //creating a request queue
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        //adding the string request to request queue
        requestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        // Clearing before loadData(0) makes the first page replace the old rows instead of being
        // appended to them.
        transactionAry.clear();
        transactionAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        loadData(0);
    }

    /**
     * Adapter callback for a row; this tab takes no action on it.
     */
    @Override
    public void showDetail(HashMap<String, String> hashMap) {

    }
}
