/*
 * Shows the doctor's messages ten rows per page in a RecyclerView backed by the static messageAry,
 * which is handed to MessageAdapter. onActivityCreated binds the views, hides the list behind a
 * loading indicator, clears the list and requests offset 0; the scroll listener then asks for
 * later pages at current_page * 10 while loadMore says the last page was full. Each response
 * appends parsed rows and picks between the list and the empty layout. A pull-to-refresh, or a
 * resume with the static resume flag set, clears the list and starts again from offset 0.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class DoctorMessage extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Static, so its rows outlive a single fragment instance; the adapter holds this same list, so
     * any change must be followed by a notify call to reach the screen.
     */
    public static ArrayList<HashMap<String, String>> messageAry = new ArrayList<>();
    public static String TAG = "DoctorMessage";
    /**
     * When found true in onResume the list is reloaded from offset 0 and the flag is reset.
     */
    public static boolean resume = false;
    EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Set only by a response with ten or more rows; onLoadMore clears it before requesting, so one
     * page request runs at a time. It stays false after an error, so scrolling asks for nothing
     * more until a refresh.
     */
    boolean loadMore = false;
    boolean loadmore = false;
    boolean loading = true;
    int currentPage = 0;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    RelativeLayout nullLay;
    AVLoadingIndicatorView progress;
    SwipeRefreshLayout swipeLayout;
    TextView title;
    TextView startExplore;
    LinearLayout message_nullLay;


    MessageAdapter messageAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.message_fragment, container, false);
        Logger.i("message_main_layout", "message_main_layout: onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        nullLay = (RelativeLayout) getView().findViewById(R.id.nullLay);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        title = (TextView) getView().findViewById(R.id.title);
        startExplore = (TextView) getView().findViewById(R.id.startExplore);
        message_nullLay = (LinearLayout) getView().findViewById(R.id.message_nullLay);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.message));


        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }
        // The list stays hidden behind the indicator until the first response or error arrives.
        swipeLayout.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Has to run before the scroll listener is built, since the listener takes
        // linearLayoutManager.
        setAdapter();
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {

                // No page is requested during a pull-to-refresh; e.g. current_page 2 asks for
                // offset 20.
                if (loadMore)
                    if (!swipeLayout.isRefreshing())
                    {
                        loadMore = false;
                        getMesageDatas(current_page * 10);
                        Log.v("offset:", "On offset" + current_page);
                    }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        swipeLayout.setOnRefreshListener(this);
        // The static list is cleared before the first page, so entries left from an earlier
        // instance are not shown twice; the first page is also the reload a pending resume flag asks for.
        messageAry.clear();
        resume = false;
        // The first page uses offset 0.
        getMesageDatas(0);

        startExplore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MeetDocApplication.preventMultipleClick(startExplore);
                MeetDocApplication.switchToHomeDoctor(getContext());
            }
        });


    }

    /**
     * Set Adapter
     */
    private void setAdapter()
    {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the static list itself, not a copy.
        messageAdapter = new MessageAdapter(getActivity(), messageAry, TAG);
        recyclerView.setAdapter(messageAdapter);


    }

    /**
     * This used to get message data
     *
     * @param offset - position of the first message to load
     */
    private void getMesageDatas(int offset)
    {

        StringRequest messagesRequest = new StringRequest(Request.Method.POST, Constants.API_GET_MESSAGES,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String s)
                    {
                        Logger.v("res", "res=" + s);
                        try
                        {
                            progress.setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(true);
                            // Once the list holds at least OVERALL_LIMIT rows, a null last entry
                            // is dropped before new rows are added.
                            if (DoctorMessage.messageAry.size() >= Constants.OVERALL_LIMIT
                                    && DoctorMessage.messageAry.get(messageAry.size() - 1) == null)
                            {
                                DoctorMessage.messageAry.remove(messageAry.size() - 1);
                                // After removal the size equals the removed index; e.g. 11 entries
                                // with a null last become 10 and position 10 is reported.
                                messageAdapter.notifyItemRemoved(messageAry.size());
                            }
                            // During a refresh the old rows are cleared only now, when the
                            // replacement page has arrived, and the spinner stops.
                            if (swipeLayout != null && swipeLayout.isRefreshing())
                            {
                                DoctorMessage.messageAry.clear();
                                swipeLayout.setRefreshing(false);
                            }
                            ApiParsing mParsing = new ApiParsing(getActivity());
                            ArrayList<HashMap<String, String>> parseNewsFeed = new ArrayList<>();
                            parseNewsFeed.addAll(mParsing.getMessages(s));
                            if (mScrollListener != null && parseNewsFeed.size() >= Constants.OVERALL_LIMIT)
                                mScrollListener.setLoading(false);

                            // A full page of 10 rows allows another request; e.g. 7 rows mean the
                            // end was reached, so no more pages are asked for.
                            loadMore = parseNewsFeed.size() < 10 ? false : true;
                            messageAry.addAll(parseNewsFeed);
                            messageAdapter.notifyDataSetChanged();
                            Logger.v("messageAry", "messageAry=" + messageAry);
                            if (messageAry.size() > 0)
                            {
                                nullLay.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else
                            {

                                recyclerView.setVisibility(View.GONE);
                                nullLay.setVisibility(View.VISIBLE);
                            }
                            recyclerView.stopScroll();


                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Logger.e("Login Error", "Error: " + error.getMessage());
                    progress.setVisibility(View.GONE);
                    // The empty view is only shown on error when nothing has been loaded yet.
                    // Rows already loaded stay visible, and a refresh loads them again.
                    if (messageAry.size() == 0)
                    {
                        nullLay.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    }

                    // The spinner stops and the swipe is re-enabled on every error, even with rows
                    // still shown.
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(true);


                }
            })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parmas = new HashMap<String, String>();
                parmas.put("user_id", GetSet.getUserId());
                parmas.put("offset", Integer.toString(offset));
                // Must match the step of 10 in onLoadMore and the 10-row check in the response.
                parmas.put("limit", "10");
                parmas.put("type", "doctor");
                Log.d(TAG, "getParams: "+parmas);
                return parmas;
            }
        };
        // 20000 ms timeout and zero retries: a single attempt per page.
        messagesRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getContext());
        rq.add(messagesRequest);
    }

    @Override
    public void onResume()
    {

        super.onResume();
        if (resume)
        {
            resume = false;
            // The list and the scroll listener's page count are reset together before offset 0 is
            // requested, so later pages start counting again.
            messageAry.clear();
            messageAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            getMesageDatas(0);
        }


    }

    @Override
    public void onRefresh()
    {
        // The spinner stays on until the response, whose refreshing branch clears the list again,
        // so rows appended by a late page response in between are dropped.
        messageAry.clear();
        messageAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        getMesageDatas(0);
    }

}
