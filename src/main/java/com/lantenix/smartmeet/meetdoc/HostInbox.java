/*
 * Loads the host's message list page by page and shows it in a RecyclerView, with pull-to-refresh
 * and an empty-state layout. onActivityCreated binds MessageAdapter to messageAry, attaches an
 * endless-scroll listener and requests page 0. Every load goes through getMessages, which posts
 * offset and limit and hands the response to onResponse. A page-0 response replaces the list, and
 * a later page is appended. Both the response and the error path go through removeFooter and
 * showList. The flags loadMore and loaded decide when another page or a reload on resume may
 * start.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.EndlessRecyclerOnScrollListener;
import com.lantenix.smartmeet.external.MessageAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Inbox tab of the host shell: the host's conversations and inquiries (api/getmessages with type
 * "host"), ten per page, drawn by MessageAdapter with this screen's TAG. Same screen as the guest
 * inbox (MessageFragment) on the host side.
 */
public class HostInbox extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to MessageAdapter as its screen tag, and used as the log tag.
     */
    public static String TAG = "HostInbox";

    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;
    SwipeRefreshLayout swipeLayout;
    RelativeLayout nullLay;
    TextView startExplore, title;
    MessageAdapter messageAdapter;
    EndlessRecyclerOnScrollListener mScrollListener;
    /** The adapter holds this same list; a null entry is the loading footer of the next page. */
    ArrayList<HashMap<String, String>> messageAry = new ArrayList<HashMap<String, String>>();
    /**
     * loadMore is true only after a full page has arrived, and is set false as soon as the next
     * page is asked for. loaded stays false until the first onResume, which therefore skips its
     * reload.
     */
    boolean loadMore = false, loaded = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        progress = view.findViewById(R.id.loadingIndicator);
        nullLay = view.findViewById(R.id.nullLay);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        startExplore = view.findViewById(R.id.startExplore);
        title = view.findViewById(R.id.title);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());
        nullLay.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        // A host has nothing to explore from an empty inbox.
        startExplore.setVisibility(View.GONE);
        title.setText(getString(R.string.message));
        swipeLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(), messageAry, TAG);
        recyclerView.setAdapter(messageAdapter);
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Paging runs only while loadMore is set and no pull-to-refresh is active, so a
                // swipe reload and a next-page load never overlap. Clearing loadMore before the
                // request blocks repeated scroll callbacks from asking for the same page twice.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    getMessages(current_page);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        getMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a conversation or an inquiry reloads the first page; the first resume
        // follows onActivityCreated, which already loads it.
        if (loaded) {
            mScrollListener.resetpagecount();
            getMessages(0);
        }
        loaded = true;
    }

    @Override
    public void onRefresh() {
        mScrollListener.resetpagecount();
        getMessages(0);
    }

    private void getMessages(final int page) {
        // Three cases. A first load with an empty list shows the full-screen spinner and disables
        // swiping. A later page appends a null footer row. A page-0 reload by swipe or resume
        // shows neither and keeps the old rows until the response replaces them.
        if (page == 0 && !swipeLayout.isRefreshing() && messageAry.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
            swipeLayout.setEnabled(false);
        } else if (page > 0) {
            messageAry.add(null);
            messageAdapter.notifyItemInserted(messageAry.size() - 1);
        }
        nullLay.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_MESSAGES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                // The response can arrive after the fragment has left its activity, and then
                // touching views or parsing with getActivity() would fail.
                if (getActivity() == null || !isAdded())
                    return;
                // The footer goes first, so a null row never stays in the middle of the list once
                // new rows are appended, or gets cleared with the old ones.
                removeFooter();
                if (page == 0)
                    messageAry.clear();
                ArrayList<HashMap<String, String>> messages = new ApiParsing(getActivity()).getMessages(response);
                messageAry.addAll(messages);
                // A full page means more may follow. With a limit of 10, ten rows set loadMore and
                // clear the scroll listener's loading state; seven rows end paging until a refresh
                // resets the page count.
                loadMore = messages.size() >= Constants.OVERALL_LIMIT;
                if (loadMore)
                    mScrollListener.setLoading(false);
                showList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                if (getActivity() == null || !isAdded())
                    return;
                // On an error the loaded rows are kept and loadMore is not set again. No further
                // page is requested until a refresh or a resume reloads page 0.
                removeFooter();
                showList();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // The offset counts rows, not pages: with a limit of 10, page 2 asks for rows
                // starting at 20.
                params.put("offset", Integer.toString(page * Constants.OVERALL_LIMIT));
                params.put("limit", Integer.toString(Constants.OVERALL_LIMIT));
                params.put("type", "host");
                Logger.v(TAG, "parameters==" + params);
                return params;
            }
        };
        // 20-second timeout and no retries, so a failed request reaches onErrorResponse once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getContext());
        rq.add(request);
    }

    private void removeFooter() {
        // Only a trailing null counts as the footer. After the removal, size() is the index the
        // footer had, which is what notifyItemRemoved needs.
        if (messageAry.size() > 0 && messageAry.get(messageAry.size() - 1) == null) {
            messageAry.remove(messageAry.size() - 1);
            messageAdapter.notifyItemRemoved(messageAry.size());
        }
    }

    /**
     * Also re-enables swiping, which a first load turned off, and switches between the list and
     * the empty layout by row count.
     */
    private void showList() {
        progress.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
        messageAdapter.notifyDataSetChanged();
        if (messageAry.size() > 0) {
            nullLay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            nullLay.setVisibility(View.VISIBLE);
        }
    }
}
