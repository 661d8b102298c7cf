/*
 * Shows the guest's message threads as a paged list with pull-to-refresh and an empty-state view
 * that offers a jump to the home screen. Rows live in the static messageAry, which is handed to
 * the adapter, so the list outlives any one fragment and is cleared on creation, on refresh and on
 * a flagged resume. getMesageDatas posts one page of 10 rows at offset page×10, and while the
 * request body is built it posts UI work that adds a null footer row or shows the full-screen
 * spinner. The response and error listeners remove that footer, append rows, decide whether paging
 * may continue, and switch between the list and the empty view.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class MessageFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Gate for the scroll listener: it becomes true only after a response returns a full page of
     * at least 10 rows, and it is set false as soon as a page request starts.
     */
    boolean loadMore = false;
    AVLoadingIndicatorView progress;
    public static String TAG = "MessageFragment";
    EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Static, so rows survive across fragment instances; a null entry marks the loading footer row
     * rather than a message.
     */
    public static ArrayList<HashMap<String, String>> messageAry = new ArrayList<HashMap<String, String>>();
    /**
     * Set from outside this class; when it is true at resume, the list is emptied and reloaded
     * from page 0.
     */
    public static boolean resume = false;
    MessageAdapter messageAdapter;
    SwipeRefreshLayout swipeLayout;
    RelativeLayout nullLay;
    TextView startExplore,title;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
        nullLay = (RelativeLayout) view.findViewById(R.id.nullLay);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        startExplore = (TextView) view.findViewById(R.id.startExplore);
        title=(TextView)view.findViewById(R.id.title);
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
        // Cleared before the adapter is built because the static list may still hold rows from an
        // earlier instance.
        messageAry.clear();
        title.setText(getString(R.string.message));
        startExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.preventMultipleClick(startExplore);
                MeetDocApplication.switchToHomeUser(getActivity());
            }
        });
        swipeLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(), messageAry,TAG);
        recyclerView.setAdapter(messageAdapter);
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Both checks stop paging while a refresh is running or a page is already in
                // flight. Clearing loadMore before the request keeps a second scroll event from
                // starting a duplicate one.
                if (loadMore) {
                    if (!swipeLayout.isRefreshing()) {
                        loadMore = false;
                        getMesageDatas(current_page);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        // The first load is the reload a pending resume flag asks for.
        resume = false;
        getMesageDatas(0);
    }

    private void getMesageDatas(final int currentPage){
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_GET_MESSAGES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                try {
                    progress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(true);
                    // A footer is added only when the list holds at least OVERALL_LIMIT rows, so
                    // only then is the last entry tested for null before new rows go in.
                    if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                        if (messageAry.get(messageAry.size() - 1) == null) {
                            messageAry.remove(messageAry.size() - 1);
                            messageAdapter.notifyItemRemoved(messageAry.size());
                        }
                    }

                    // After a pull-to-refresh the list is emptied again here, so this page
                    // replaces whatever rows are present instead of extending them.
                    if (swipeLayout != null && swipeLayout.isRefreshing()) {
                        messageAry.clear();
                        swipeLayout.setRefreshing(false);
                    }

                    ApiParsing parsing = new ApiParsing(getActivity());
                    ArrayList<HashMap<String, String>> messagesList = new ArrayList<>();
                    // The parsed rows go into a local list first, so that its size measures just
                    // this page for the paging checks below.
                    messagesList.addAll(parsing.getMessages(response));
                    messageAry.addAll(messagesList);
                    recyclerView.stopScroll();
                    messageAdapter.notifyDataSetChanged();
                    // A full page of 10 means more rows may follow; a page of 7, for example,
                    // leaves loadMore false and ends paging.
                    loadMore = messagesList.size() >= 10;

                    if (mScrollListener != null && messagesList.size() >= Constants.OVERALL_LIMIT)
                        mScrollListener.setLoading(false);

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
                Logger.e("Login Error", "Error: " + error.getMessage());
                // Drops a trailing footer; after the removal, the size equals the removed index.
                // For example, 20 messages plus the footer make size 21, index 20 is removed, and
                // notifyItemRemoved(20) follows. loadMore stays false after a failed page, so
                // scrolling asks for nothing more until a later response sets it.
                if (messageAry.size() > 0 && messageAry.get(messageAry.size() - 1) == null) {
                    messageAry.remove(messageAry.size() - 1);
                    messageAdapter.notifyItemRemoved(messageAry.size());
                }
                // Rows already shown stay; only an empty list gives way to the empty view.
                if (messageAry.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    nullLay.setVisibility(View.VISIBLE);
                }
                // Resets both loading states so the user can pull to try again.
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams is called while Volley prepares the request body, which may run off
                // the main thread, so view changes are posted to the UI thread. The load is shown
                // either as a footer row, when the list already holds at least OVERALL_LIMIT rows,
                // or as the full-screen spinner with swipe disabled, when the list is empty and no
                // refresh is running.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nullLay.setVisibility(View.GONE);
                        if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                            // a null entry shows the loading footer while the next page loads
                            messageAry.add(null);
                            messageAdapter.notifyItemInserted(messageAry.size() - 1);
                        } else {
                            // A refresh keeps its own spinner, so the centre indicator appears
                            // only for a first load into an empty list.
                            if (messageAry.size() == 0 && !swipeLayout.isRefreshing()) {
                                progress.setVisibility(View.VISIBLE);
                                swipeLayout.setEnabled(false);
                            }
                        }
                    }
                });
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // The offset counts rows, not pages: page 0 starts at row 0 and page 2 at row 20,
                // always 10 at a time. The type is fixed to guest.
                params.put("offset", Integer.toString((currentPage * 10)));
                params.put("limit", "10");
                params.put("type","guest");
                Logger.v(TAG, "parameters==" + params);
                return params;
            }
        };
        // No retries; a failed attempt goes straight to the error listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getContext());
        rq.add(sr);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so a later resume does not reload again unless something sets
        // it anew. The reload starts from page 0 with the scroll listener's page count reset.
        if (resume) {
            resume = false;
            messageAry.clear();
            messageAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            getMesageDatas(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Same reset as a flagged resume. The response listener then sees the refresh spinner
        // still running and clears the list once more before appending page 0.
        messageAry.clear();
        messageAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        getMesageDatas(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startExplore) {
            MeetDocApplication.preventMultipleClick(startExplore);
        }
    }
}
