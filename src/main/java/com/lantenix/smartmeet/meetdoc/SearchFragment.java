/*
 * Shows a paged list of listings, either for a free search given as a filter map in the arguments
 * or for a named listing type, and lets the user change dates, filters and location.
 * onActivityCreated picks the path. A non-empty "type" argument loads through getTypeDatas.
 * Otherwise setdata records the query in the recent-search history and getHomeDatas runs the
 * general search. Both loaders post to Volley, append each page of 10 to the static searchAry that
 * RecyclerViewAdapter draws below a header row, and use a trailing null entry as the load-more
 * footer. Paging, pull-to-refresh, returning from a detail screen and applying a range from the
 * Caldroid dialog all reload through these two loaders, with the shared statics type, data and
 * MoreFilter.searchType choosing which one runs.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomRatingBar;
import com.lantenix.smartmeet.external.EndlessRecyclerOnScrollListener;
import com.lantenix.smartmeet.external.ItemOffsetDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles clicks on its own views, pull-to-refresh, the calendar dialog's close callback and
 * back-stack changes. Many fields are static, so their values outlive a single instance and are
 * shared by every instance.
 */
public class SearchFragment extends Fragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        MyDialogCloseListener, FragmentManager.OnBackStackChangedListener{

    public static String TAG = "SearchFragment";
    ImageView back;
    TextView filter,clear,save,startDate,endDate;
    TextView date;
    ImageView close;
    TextView searchText;
    /**
     * Total result count text from the first page of the last load; an empty string makes the
     * header show the no-listings message.
     */
    public static String homeCount = "";
    AVLoadingIndicatorView loader;
    public static RecyclerViewAdapter recyclerViewAdapter;
    SwipeRefreshLayout swipeLayout;
    CardView cardView;
    /**
     * Current search filter map. getHomeDatas sends it as request parameters, the date dialog
     * edits it, and it is passed to the search, filter and other screens, so any change here
     * changes the next search.
     */
    public static HashMap<String, String> data = new HashMap<String, String>();
    /**
     * Backing list for the adapter, static and shared. While a page is in flight it may end with a
     * null entry that stands for the load-more footer.
     */
    public static ArrayList<HashMap<String, String>> searchAry = new ArrayList<>();
    /**
     * textSearch is the label shown in the search bar. type is the listing type from the arguments
     * and, being static, keeps its value across instances.
     */
    public static String textSearch = "", check_in = "", check_out = "", type = "";
    public static boolean fromSearch = false;
    /**
     * Set when a listing detail is opened; onResume consumes it to reload the list from page 0.
     */
    public static boolean isIntentNext = false;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    /**
     * Pixel height for every listing image, converted once from 220dp in onActivityCreated.
     */
    private int imageHeight;
    Display display;
    ImageView fab;
    /**
     * Parameters of the last first-page request plus its result count, handed to the map screen so
     * it can repeat the same query.
     */
    HashMap<String, String> mapData = new HashMap<String, String>();
    Bundle bundle;
    EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Gate for the scroll listener. A response that may have more pages sets it, and onLoadMore
     * clears it as soon as the next page is requested, so repeated scroll events trigger only one
     * request.
     */
    boolean loadMore=false;
    Date minDate,maxDate;
    /**
     * Dates picked in the calendar dialog: the start, and once the range is complete, the end, in
     * that order.
     */
    ArrayList<Date> selectedDates=new  ArrayList<Date>();
    /**
     * Start of the range being picked; null when nothing is picked.
     */
    Date tempFrom =null;
    /**
     * End of the range; null until a second, different date is picked.
     */
    Date tempTo =null;
    CaldroidFragment materialCalendar;
    /**
     * Scratch map from date to background drawable, filled by selectedDateBackground and emptied
     * after each use.
     */
    Map<Date, Drawable> dateMap = new HashMap<>();
    ImageView leftButton,rightButton;
    /**
     * Month last shown by the calendar, as reported by onChangeMonth.
     */
    int thisMonth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in onActivityCreated, once getView()
        // returns this layout.
        View v = inflater.inflate(R.layout.search_fragment, container, false);
        Logger.i("search_main_layout","search_main_layout: onCreateView");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        loader = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        cardView = (CardView) getView().findViewById(R.id.cardView);
        filter  = (TextView) getView().findViewById(R.id.filter);
        date  = (TextView) getView().findViewById(R.id.date);
        searchText  = (TextView) getView().findViewById(R.id.searchText);
        back = (ImageView) getView().findViewById(R.id.back);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        fab = (ImageView) getView().findViewById(R.id.fab);
        // Rotating the back arrow 180 degrees makes it point the other way in right-to-left
        // layouts.
        if (MeetDocApplication.isRTL(getContext())) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);

        display = getActivity().getWindowManager().getDefaultDisplay();
        // 220dp is converted to pixels once and reused by every MyViewHolder as the image height.
        imageHeight = MeetDocApplication.dpToPx(getActivity(), 220);

        cardView.setOnClickListener(this);
        filter.setOnClickListener(this);
        date.setOnClickListener(this);
        back.setOnClickListener(this);
        fab.setOnClickListener(this);

        // setAdapter must run before the scroll listener is built, because that listener takes
        // linearLayoutManager, which setAdapter creates.
        setAdapter();
        // searchAry is static, so it can still hold rows from an earlier instance; clearing it
        // starts this screen empty.
        searchAry.clear();
        bundle = getArguments();
        // Fires when the list nears its end. It requests a page only when loadMore is set and no
        // pull-to-refresh is running, and it clears loadMore first so further scroll events do
        // nothing until a response sets it again.
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (loadMore && !swipeLayout.isRefreshing() ) {
                    loadMore = false;
                    // The type endpoint is used only while type is non-empty and differs from
                    // MoreFilter.searchType; in every other case paging goes to the general
                    // search.
                    if(!type.equalsIgnoreCase("")&&!MoreFilter.searchType.equals(type)){
                        getTypeDatas(current_page);
                    }
                    else{
                        getHomeDatas(current_page);
                    }
                    Log.v("offset:", "On offset" + current_page);
                }
            }
        };

        recyclerView.addOnScrollListener(mScrollListener);
        mScrollListener.resetpagecount();

        // The arguments bundle must be present. A non-empty "type" entry selects the type listing,
        // and anything else falls to the search path below.
        if (bundle.get("type") != null && !bundle.getString("type").equalsIgnoreCase("")) {
            type = bundle.getString("type");
            // Because MoreFilter.searchType now equals type, the type-versus-search checks in
            // onLoadMore, onRefresh and onResume choose getHomeDatas.
            MoreFilter.searchType = type;
            getTypeDatas(0);
            // The three known types map to fixed string resources; any other type is shown as its
            // raw value.
            if (type.equalsIgnoreCase("traverse")) {
                textSearch = getString(R.string.traverse_the_world);
            } else if (type.equalsIgnoreCase("featured")) {
                textSearch = getString(R.string.featured);
            } else if (type.equalsIgnoreCase("recent")) {
                textSearch = getString(R.string.homes_around_the_world);
            } else {
                textSearch = type;
            }
        } else {
            // type is static, so it can still hold a value from an earlier instance. searchType is
            // set to "search" only when type is empty.
            if(type.equalsIgnoreCase("")){
                MoreFilter.searchType = "search";
            }
            // This path requires a serializable HashMap under Constants.TAG_DATA in the arguments.
            data = (HashMap<String, String>) getArguments().getSerializable(Constants.TAG_DATA);
            // Label priority: a non-empty search_key first, then the listing type, then the
            // generic anywhere text.
            if (data.containsKey("search_key") && !data.get("search_key").equalsIgnoreCase("")) {
                textSearch = data.get("search_key");
            } else if (!type.equalsIgnoreCase("")) {
                if (type.equalsIgnoreCase("traverse")) {
                    textSearch = getString(R.string.traverse_the_world);
                } else if (type.equalsIgnoreCase("featured")) {
                    textSearch = getString(R.string.featured);
                } else if (type.equalsIgnoreCase("recent")) {
                    textSearch = getString(R.string.homes_around_the_world);
                } else {
                    textSearch = type;
                }
            } else {
                textSearch = getString(R.string.anywhere);
            }
            // setdata styles the chips and records data in the search history before the first
            // page is requested.
            setdata(data);
            getHomeDatas(0);
        }
        searchText.setText(textSearch);
    }

    /**
     * Styles the date and filter chips from the query map. It then saves the map into the
     * recent-search history held in HomeFragmentTest.searchData and writes that history to
     * preferences under "searchData".
     */
    private void setdata(HashMap<String, String> data) {
        int filtercount = 0;
        if (data.containsKey(Constants.TAG_FILTER_COUNT)) {
            // The filter count must be a numeric string; Integer.parseInt throws on anything else.
            filtercount = Integer.parseInt(data.get(Constants.TAG_FILTER_COUNT));
        }

        // A non-empty check_in needs a matching check_out. Both are timestamps in seconds.
        if(data.containsKey("check_in") && !data.get("check_in").equals("")) {
            date.setBackgroundResource(R.drawable.accent_round_corner_bg);
            date.setTextColor(getResources().getColor(R.color.white));
            // When both ends fall in the same month, the month is shown once. A start on day 05
            // and an end on day 09 of one month give the month name followed by "05 - 09".
            // Different months print the month on both ends.
            if(MeetDocApplication.getDate(Long.parseLong(data.get("check_in")),"MMM")
                    .equalsIgnoreCase(MeetDocApplication.getDate(Long.parseLong(data.get("check_out")),"MMM"))){
                date.setText(getDate("MMM dd",data.get("check_in")) +" - "+ getDate("dd",data.get("check_out")));
            }else
                date.setText(getDate("MMM dd",data.get("check_in")) +" - "+ getDate("MMM dd",data.get("check_out")));

        }


        if (filtercount != 0) {
            filter.setBackgroundResource(R.drawable.accent_round_corner_bg);
            filter.setTextColor(getResources().getColor(R.color.white));
            filter.setText(getString(R.string.all_filters)+" "+filtercount);
        }

        ApiParsing apiParsing = new ApiParsing(getContext());
        // The existing history is parsed back into maps so a repeated query can be found with
        // contains, which compares map entries, not identity.
        ArrayList<HashMap<String, String>> searchAddtemp = new ArrayList<>();
        if(HomeFragmentTest.searchData!=null)
        searchAddtemp.addAll(apiParsing.getRecentSearch(HomeFragmentTest.searchData.toString()));

        try {
            // No history yet: the new query becomes the only entry.
            if(HomeFragmentTest.searchData==null){
                HomeFragmentTest.searchData = new JSONArray();
                HomeFragmentTest.searchData.put(MeetDocApplication.toJSON(data));
            }else if(HomeFragmentTest.searchData.length()>=10){
                if(searchAddtemp.contains(data)){
                    searchAddtemp.remove(data);
                    searchAddtemp.add(data);
                    HomeFragmentTest.searchData = new JSONArray();
                    for(int i=0;i<searchAddtemp.size();i++){
                        HomeFragmentTest.searchData.put(MeetDocApplication.toJSON(searchAddtemp.get(i)));
                    }
                }else{
                    searchAddtemp.add(data);
                    HomeFragmentTest.searchData = new JSONArray();
                    for(int i=0;i<searchAddtemp.size();i++){
                        HomeFragmentTest.searchData.put(MeetDocApplication.toJSON(searchAddtemp.get(i)));
                    }
                }
            }else{
                // Fewer than 10 entries: a repeated query is moved to the end by rebuilding the
                // array, so history [A, B, C] with query B becomes [A, C, B]. A new query is
                // appended in place.
                if(searchAddtemp.contains(data)){
                    searchAddtemp.remove(data);
                    searchAddtemp.add(data);
                    HomeFragmentTest.searchData = new JSONArray();
                    for(int i=0;i<searchAddtemp.size();i++){
                        HomeFragmentTest.searchData.put(MeetDocApplication.toJSON(searchAddtemp.get(i)));
                    }
                }else{
                    HomeFragmentTest.searchData.put(MeetDocApplication.toJSON(data));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "searchData: "+HomeFragmentTest.searchData);

        // The history is stored as one JSON array string in which the latest query comes last.
        HomeFragmentTest.editor.putString("searchData",HomeFragmentTest.searchData.toString());
        HomeFragmentTest.editor.apply();
        HomeFragmentTest.editor.commit();
    }

    // Get the Home Listings using API call
    private void getHomeDatas(final int page) {

            // POSTs one page of the general search, where page 0 is the first page. getParams
            // shows the loading state. The response listener removes the footer, replaces the list
            // on refresh, appends the page and decides whether more pages may follow.
            StringRequest jsonReq = new StringRequest(
                    Request.Method.POST, Constants.API_SEARCH,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String res) {
                            Log.e(TAG,"search+onResponse: "+res);
                            // The response restores the list, hides the full-screen loader and
                            // re-enables pull-to-refresh, all of which getParams changed.
                            recyclerView.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                            swipeLayout.setEnabled(true);

                            // A trailing null is present only if getParams added the footer, which
                            // happens once the list already holds OVERALL_LIMIT or more rows. It
                            // is dropped before new rows go in, so it never sits in the middle of
                            // the list.
                            if (searchAry.size() >= Constants.OVERALL_LIMIT) {
                                if (searchAry.get(searchAry.size() - 1) == null) {
                                    searchAry.remove(searchAry.size() - 1);
                                    recyclerViewAdapter.notifyItemRemoved(searchAry.size());
                                }
                            }

                            if (swipeLayout != null) {
                                // A pull-to-refresh replaces the list. Rows are cleared only now,
                                // when the new page has arrived, so the old rows stay visible
                                // during the request.
                                if (swipeLayout.isRefreshing()) {
                                    searchAry.clear();
                                    swipeLayout.setRefreshing(false);
                                }
                            }

                            ApiParsing apiParsing = new ApiParsing(getActivity());

                            ArrayList<HashMap<String, String>> searchAdd = new ArrayList<>();
                            // getResultCount below is read from this same ApiParsing instance
                            // after getListings has parsed the response.
                            searchAdd.addAll(apiParsing.getListings(res, "search"));
                            searchAry.addAll(searchAdd);
                            recyclerViewAdapter.notifyDataSetChanged();

                            // Only the first page sets the header count and stores it in mapData
                            // for the map screen.
                            if (page == 0) {
                                homeCount = apiParsing.getResultCount();
                                mScrollListener.resetpagecount();
                                mapData.put("result_count", homeCount);
                            }

                            // loadMore is set when the page size is a multiple of 10, as with a
                            // full page of 10. A page of 7 leaves it as it was.
                            if (searchAdd.size() % 10 == 0) {
                                loadMore = true;
                            }

                            // The scroll listener leaves its loading state only when this page
                            // alone returned at least OVERALL_LIMIT rows.
                            if (mScrollListener != null && searchAdd.size() >= Constants.OVERALL_LIMIT) {
                                mScrollListener.setLoading(false);
                            }

                            // With no rows at all, the map button is hidden.
                            if (searchAry.size() == 0) {
                                fab.setVisibility(View.GONE);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the loading indicators are undone, but the list is left
                    // untouched, so rows from earlier pages stay.
                    Logger.e("Login Error", "Error: " + error.getMessage());
                    swipeLayout.setRefreshing(false);
                    swipeLayout.setEnabled(true);
                    loader.setVisibility(View.GONE);
                }
            }) {

                /**
                 * Request parameters; also shows the loading state on the UI thread
                 */
                @Override
                protected Map<String, String> getParams() {

                    // Volley calls getParams on its network thread while building the request
                    // body, so view and adapter changes are posted to the UI thread. They may run
                    // after the parameters have been returned.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A list already holding OVERALL_LIMIT or more rows gets a null footer
                            // row, which the adapter shows as a spinner. An empty list gets the
                            // full-screen loader instead, unless the pull-to-refresh spinner is
                            // already showing.
                            if (searchAry.size() >= Constants.OVERALL_LIMIT) {
                                searchAry.add(null);
                                recyclerViewAdapter.notifyItemInserted(searchAry.size() - 1);

                            } else if (searchAry.size() == 0) {
                                if (!swipeLayout.isRefreshing()) {
                                    // For the first page, the list is hidden, and mapData records
                                    // the endpoint, search type and filters so the map screen can
                                    // send the same query.
                                    if (page == 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        mapData.put("url", Constants.API_SEARCH);
                                        mapData.put("searchtype", MoreFilter.searchType);
                                        mapData.putAll(data);
                                    }
                                    loader.setVisibility(View.VISIBLE);
                                    swipeLayout.setEnabled(false);
                                }
                            }

                            if (mScrollListener != null) {
                                mScrollListener.setLoading(true);
                            }
                        }
                    });

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", GetSet.getUserId());
                    // Offset counts rows: page 3 with a limit of 10 gives offset 30.
                    params.put("offset", Integer.toString(page * 10));
                    params.put("limit", "10");
                    params.put("searchtype", MoreFilter.searchType);
                    // Filter entries go in last, so any key in data with the same name as an
                    // earlier parameter, such as searchtype, overrides it.
                    params.putAll(data);

                    Log.e(TAG,"search+getParams: "+params);
                    return params;
                }
            };

            // A 20-second timeout with zero retries, so a slow call fails once instead of being
            // sent again.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Every call goes through the application's one request queue.
            RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
            requestQueue.add(jsonReq);
    }

    // Get the listings for the selected type
    private void getTypeDatas(final int page) {
        // Same page flow as getHomeDatas, but against the type endpoint, sending the listing type
        // instead of the filter map.
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                Constants.API_TYPE_SEARCH,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String res) {
                        Log.e(TAG,"type+onResponse: "+res);
                        recyclerView.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                        swipeLayout.setEnabled(true);

                        if (searchAry.size() >= Constants.OVERALL_LIMIT) {
                            if (searchAry.get(searchAry.size() - 1) == null) {
                                searchAry.remove(searchAry.size() - 1);
                                recyclerViewAdapter.notifyItemRemoved(searchAry.size());
                            }
                        }

                        if (swipeLayout != null) {
                            if (swipeLayout.isRefreshing()) {
                                searchAry.clear();
                                swipeLayout.setRefreshing(false);
                            }
                        }

                        ApiParsing apiParsing = new ApiParsing(getActivity());
                        ArrayList<HashMap<String, String>> title = new ArrayList<>();
                        // Only the three known types are parsed. For any other type, title stays
                        // empty, so no rows are added and loadMore is cleared, which stops paging.
                        if (type.equalsIgnoreCase("traverse")) {
                            title.addAll(apiParsing.getListings(res, "traverse"));
                        } else if (type.equalsIgnoreCase("featured")) {
                            title.addAll(apiParsing.getListings(res, "featured"));
                        } else if (type.equalsIgnoreCase("recent")) {
                            title.addAll(apiParsing.getListings(res, "recent"));
                        }

                        // Page 0 sets the header count. Unlike getHomeDatas, this does not update
                        // result_count in mapData.
                        if (page == 0) {
                            homeCount = apiParsing.getResultCount();
                            mScrollListener.resetpagecount();
                        }

                        searchAry.addAll(title);
                        recyclerViewAdapter.notifyDataSetChanged();
                        // Here loadMore follows the page size directly: 10 or more rows means
                        // another page may exist, and fewer clears it.
                        if (title.size() >= 10) {
                            loadMore = true;
                        } else {
                            loadMore = false;
                        }

                        if (mScrollListener != null && title.size() >= Constants.OVERALL_LIMIT) {
                            mScrollListener.setLoading(false);
                        }

                        if (searchAry.size() == 0) {
                            fab.setVisibility(View.GONE);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
                loader.setVisibility(View.GONE);
            }
        }) {

            /**
             * Request parameters; also shows the loading state on the UI thread
             */
            @Override
            protected Map<String, String> getParams() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (searchAry.size() >= Constants.OVERALL_LIMIT) {
                            searchAry.add(null);
                            recyclerViewAdapter.notifyItemInserted(searchAry.size() - 1);

                        } else if (searchAry.size() == 0) {
                            if (!swipeLayout.isRefreshing()) {
                                if (page == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    // For the first page, mapData gets the type endpoint, the type
                                    // and a limit of OVERALL_LIMIT for the map screen.
                                    mapData.put("url", Constants.API_TYPE_SEARCH);
                                    mapData.put("type", type);
                                    mapData.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                                }
                                loader.setVisibility(View.VISIBLE);
                                swipeLayout.setEnabled(false);
                            }
                        }

                        if (mScrollListener != null) {
                            mScrollListener.setLoading(true);
                        }
                    }
                });

                Map<String, String> params = new HashMap<>();

                params.put("user_id", GetSet.getUserId());
                params.put("type", type);
                // Same row-based offset as the search call: page 2 gives offset 20.
                params.put("offset", Integer.toString(page * 10));
                params.put("limit", "10");
                Log.e(TAG,"type+getParams: "+params);
                return params;
            }

        };

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(jsonReq);
    }


    /**
     * Creates the layout manager that the scroll listener depends on and binds the adapter
     * directly to the static searchAry, so changes to that list appear after a notify call.
     */
    private void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), searchAry);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Draws a header row at position 0 followed by one row per entry of Items, so adapter position
     * p maps to Items index p - 1. A null entry becomes the load-more footer.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<HashMap<String, String>> Items;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_header_title, parent, false);

                return new HeaderViewHolder(v);
            } else if (viewType == TYPE_FOOTER) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loadmore_layout, parent, false);

                return new FooterViewHolder(v);
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_listings_item, parent, false);

                return new MyViewHolder(v);
            }
            // Unknown view types return null; getItemViewType only produces the three handled
            // ones.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is checked first because it is always the header, and Items.get(-1) would
            // throw.
            if (isPositionHeader(position))
                return TYPE_HEADER;

            // A null entry marks the load-more footer
            if (Items.get(position - 1) == null)
                return TYPE_FOOTER;

            return TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {

            return position == 0;

        }

        /**
         * Binds listing rows and the header. Footers need no binding because their spinner is
         * shown in the holder constructor.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder myHolder, final int position) {

            if (myHolder instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) myHolder;
                // position - 1 skips the header row.
                HashMap<String, String> wishData = Items.get(position - 1);

                // Row maps must hold host_id, liked, total_review and average_rating, since a null
                // value throws here. Listings owned by the signed-in user get no like button.
                if (wishData.get("host_id").equalsIgnoreCase(GetSet.getUserId())) {
                    holder.like.setVisibility(View.GONE);
                } else {
                    holder.like.setVisibility(View.VISIBLE);
                    if (wishData.get("liked").equalsIgnoreCase("yes")) {
                        holder.like.setImageResource(R.drawable.liked);
                    } else {
                        holder.like.setImageResource(R.drawable.like);
                    }
                }

                // centerCrop with fit scales the image to the fixed height that MyViewHolder sets.
                Picasso.get().load(wishData.get("image_url"))
                        .centerCrop()
                        .fit()
                        .into(holder.listImage);

                holder.listName.setText(wishData.get("list_name"));
                holder.listType.setText(wishData.get("room_type") + " " + getString(R.string.center_fullstop) + " " + wishData.get("beds") + " " + getString(R.string.beds));

                // The price line joins currency, price and the translated duration type, for
                // example a currency code, then 50, then the duration label.
                holder.listPrice.setText(wishData.get("currency") + " " +  wishData.get("price") + " " + MeetDocApplication.translateString(getContext(), wishData.get("duration_type"),"duration_type"));

                // total_review is compared with the string "0". Any other value shows the count
                // and parses average_rating as a float.
                if (wishData.get("total_review").equalsIgnoreCase("0")) {
                    holder.reviewLay.setVisibility(View.GONE);
                } else {
                    holder.reviewLay.setVisibility(View.VISIBLE);
                    holder.reviewCount.setText(wishData.get("total_review"));
                    holder.ratingBar.setRating(Float.parseFloat(wishData.get("average_rating")));
                }

            } else if (myHolder instanceof HeaderViewHolder) {

                HeaderViewHolder holder = (HeaderViewHolder) myHolder;
                // An empty homeCount shows the no-listings text; otherwise the count is followed
                // by the listing_left string.
                if (homeCount.equals("")) {
                    holder.pageTitleSearch.setText(getString(R.string.nolistings));
                } else
                    holder.pageTitleSearch.setText(homeCount + " "+getString(R.string.listing_left));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty list still has one row.
            return Items.size() + 1;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            /**
             * The spinner is made visible at creation, since a footer row exists only while a page
             * is loading.
             */
            public FooterViewHolder(View footerView) {
                super(footerView);
                loadingIndicator = (AVLoadingIndicatorView) footerView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            /**
             * Hides the plain title and shows the search-count title for this screen.
             */
            public HeaderViewHolder(View headerView) {
                super(headerView);
                pageTitle = (TextView) headerView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) headerView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }

        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView listImage,like;
            TextView listName, listType, listPrice, reviewCount;
            CustomRatingBar ratingBar;
            LinearLayout mainLay, hourlyLay, reviewLay;

            /**
             * Each holder fixes its image height to imageHeight, so every row has the same image
             * size.
             */
            public MyViewHolder(View convertView) {
                super(convertView);
                listImage = (ImageView) convertView.findViewById(R.id.listImage);
                like = (ImageView) convertView.findViewById(R.id.like);
                listName = (TextView) convertView.findViewById(R.id.listName);
                listType = (TextView) convertView.findViewById(R.id.listType);
                listPrice = (TextView) convertView.findViewById(R.id.listPrice);
                reviewCount = (TextView) convertView.findViewById(R.id.reviewCount);
                mainLay = (LinearLayout) convertView.findViewById(R.id.mainLay);
                hourlyLay = (LinearLayout) convertView.findViewById(R.id.hourlyLay);
                reviewLay = (LinearLayout) convertView.findViewById(R.id.reviewLay);
                ratingBar = (CustomRatingBar) convertView.findViewById(R.id.ratingBar);
                ratingBar.setIndicator(true);

                listImage.getLayoutParams().height = imageHeight;

                mainLay.setOnClickListener(this);
                like.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition() - 1 converts the adapter position into the Items index,
                // skipping the header.
                switch (v.getId()) {
                    case R.id.like:
                        MeetDocApplication.preventMultipleClick(like);
                        Intent add = new Intent(getActivity(), AddWishList.class);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing AddWishList instance
                        // forward instead of starting another one.
                        add.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        add.putExtra("from", "search");
                        add.putExtra("position", getAdapterPosition() - 1);
                        add.putExtra("list_id", Items.get(getAdapterPosition() - 1).get("list_id"));
                        startActivity(add);
                        break;

                    case R.id.mainLay:
                        // isIntentNext makes onResume reload the list from page 0 when the user
                        // comes back from the detail screen.
                        if (Items.size() > 0) {
                            MeetDocApplication.preventMultipleClick(mainLay);
                            isIntentNext = true;
                            Intent detail = new Intent(getActivity(), PlaceDetail.class);
                            detail.putExtra("list_id", Items.get(getAdapterPosition() - 1).get("list_id"));
                            detail.putExtra("list_name", Items.get(getAdapterPosition() - 1).get("list_name"));
                            startActivity(detail);
                        }
                        break;
                }
            }
        }
    }

    // Show the date range picker
    private void chooseDates() {
        // Builds a Caldroid dialog limited to today through one year ahead and pre-selects a
        // stored check_in/check_out range. It then wires a listener that keeps tempFrom, tempTo
        // and selectedDates as a start/end pair.
        Logger.v("openChooseDates","openChooseDates");
        final Calendar calen = Calendar.getInstance();
        // Caldroid takes 1-based months, hence MONTH + 1.
        materialCalendar = CaldroidFragment.newInstance("Select a date",calen.get(Calendar.MONTH)+1,calen.get(Calendar.YEAR));
        // Adding zero days leaves calen unchanged, so minDate is the current moment; the same
        // calendar then moves one year ahead for maxDate.
        calen.add(Calendar.DAY_OF_MONTH,0);
        minDate = calen.getTime();
        calen.add(Calendar.YEAR,1);
        maxDate = calen.getTime();
        materialCalendar.setMinDate(minDate);
        materialCalendar.setMaxDate(maxDate);

        // A stored check_in in seconds is turned into a day-precision Date by formatting and
        // reparsing it as dd-MM-yyyy, which drops the time of day.
        if(data.containsKey("check_in") && !data.get("check_in").equals("")){
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
            try {
                tempFrom = format1.parse(getDate("dd-MM-yyyy",data.get("check_in")));
                tempTo = format1.parse(getDate("dd-MM-yyyy",data.get("check_out")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            selectedDates.add(tempFrom);
            selectedDates.add(tempTo);
            selectedDateBackground(tempFrom,tempTo);

        }


        if(!selectedDates.isEmpty()){
            selectedDates.clear();
        }

        materialCalendar.refreshView();

        // Each tap moves a small state machine. With nothing picked, the tap becomes the start.
        // With only a start, a different date completes the range. With a full range, a new date
        // starts over. Tapping an already picked date also starts over from that date.
        materialCalendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Apply stays hidden until a complete range exists.
                if(save.getVisibility()==View.VISIBLE){
                    save.setVisibility(View.GONE);
                }
                // First pick: any highlight left from the pre-selected range is cleared before the
                // tapped date becomes the start.
                if(selectedDates.isEmpty()){
                    materialCalendar.clearSelectedDates();
                    if(tempFrom!=null&&tempTo!=null) {
                        materialCalendar.clearBackgroundDrawableForDate(tempFrom);
                        materialCalendar.clearBackgroundDrawableForDate(tempTo);

                    }
                    tempFrom = date;
                    tempTo = null;
                    selectedDates.add(tempFrom);
                    materialCalendar.setSelectedDate(tempFrom);
                    materialCalendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle),tempFrom);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(simpleDateFormat.format(tempFrom));
                    endDate.setText(getString(R.string.end_date));
                }else if(selectedDates.size()>1&&!selectedDates.contains(date)){
                    materialCalendar.clearBackgroundDrawableForDate(tempFrom);
                    materialCalendar.clearBackgroundDrawableForDate(tempTo);
                    materialCalendar.clearSelectedDates();
                    materialCalendar.clearSelectedDate(tempFrom);
                    selectedDates.clear();
                    tempFrom = date;
                    tempTo = null;
                    selectedDates.add(tempFrom);
                    materialCalendar.setSelectedDate(tempFrom);
                    materialCalendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle),tempFrom);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(simpleDateFormat.format(tempFrom));
                    endDate.setText(getString(R.string.end_date));
                }else if(!selectedDates.contains(date)) {
                    save.setVisibility(View.VISIBLE);
                    dateMap.clear();
                    Date temp;
                    // Keep the earlier date as the start of the range
                    if(date.before(tempFrom)){
                        temp=tempFrom;
                        tempFrom = date;
                        selectedDates.remove(0);
                        selectedDates.add(tempFrom);
                        date=temp;
                    }
                    tempTo = date;
                    selectedDates.add(tempTo);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(simpleDateFormat.format(tempFrom));
                    endDate.setText(simpleDateFormat.format(tempTo));
                    selectedDateBackground(tempFrom,tempTo);

                }else{
                    // The tapped date is already selected: the whole selection is cleared and that
                    // date becomes the new start.
                    selectedDates.clear();
                    if(tempFrom!=null) {
                        materialCalendar.clearSelectedDate(tempFrom);
                        materialCalendar.clearBackgroundDrawableForDate(tempFrom);
                    }
                    if(tempTo!=null) {
                        materialCalendar.clearSelectedDate(tempTo);
                        materialCalendar.clearBackgroundDrawableForDate(tempTo);
                    }
                    materialCalendar.clearSelectedDates();
                    save.setVisibility(View.GONE);
                    tempFrom = date;
                    tempTo = null;
                    selectedDates.add(tempFrom);
                    materialCalendar.setSelectedDate(tempFrom);
                    materialCalendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle),tempFrom);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(simpleDateFormat.format(tempFrom));
                    endDate.setText(getString(R.string.end_date));
                }

                materialCalendar.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                thisMonth=month;
                if(leftButton!=null){
                    if(month==calen.get(Calendar.MONTH)+1&&year==calen.get(Calendar.YEAR)){
                        leftButton.setVisibility(View.INVISIBLE);
                    }else{
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
                if(rightButton!=null){
                    if(month==calen.get(Calendar.MONTH)+1&&year==calen.get(Calendar.YEAR)+1){
                        rightButton.setVisibility(View.INVISIBLE);
                    }else{
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Swiping is turned off, so month changes come only from the arrows, whose
                // visibility onChangeMonth manages.
                materialCalendar.setEnableSwipe(false);
                leftButton = materialCalendar.getLeftArrowButton();
                rightButton = materialCalendar.getRightArrowButton();
                close = materialCalendar.getCloseButton();
                clear = materialCalendar.getClear();
                save = materialCalendar.getSave();
                startDate = materialCalendar.getStartDate();
                endDate = materialCalendar.getEndDate();

                save.setText(getString(R.string.apply_filters));
                save.setVisibility(View.GONE);
                if(save!=null){
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no stored dates and no complete range, Apply just resets the
                            // chip to all dates. Otherwise the picked range replaces check_in and
                            // check_out as GMT timestamps.
                            if(!data.containsKey("check_in") && (tempFrom==null || tempTo==null)){
                                date.setText(getString(R.string.all_dates));
                                date.setBackgroundResource(R.drawable.accent_round_corner);
                                date.setTextColor(getResources().getColor(R.color.accent));
                            }else{
                                data.remove("check_in");
                                data.remove("check_out");

                                long from = MeetDocApplication.getGmtTimeStamp(tempFrom);
                                long to = MeetDocApplication.getGmtTimeStamp(tempTo);

                                data.put("check_in", String.valueOf(from));
                                data.put("check_out", String.valueOf(to));

                                date.setBackgroundResource(R.drawable.accent_round_corner_bg);
                                date.setTextColor(getResources().getColor(R.color.white));
                                if(MeetDocApplication.getDate(Long.parseLong(data.get("check_in")),"MMM")
                                        .equalsIgnoreCase(MeetDocApplication.getDate(Long.parseLong(data.get("check_out")),"MMM"))) {
                                    date.setText(getDate("MMM dd", data.get("check_in")) + " - " + getDate("dd", data.get("check_out")));
                                }else{
                                    date.setText(getDate("MMM dd", data.get("check_in")) + " - " + getDate("MMM dd", data.get("check_out")));
                                }
                            }
                            // After closing, the list is emptied and page 0 is requested through
                            // getHomeDatas, whichever path opened the screen.
                            materialCalendar.dismiss();
                            searchAry.clear();
                            getHomeDatas(0);
                        }
                    });

                }

                // The dialog opens on the current month, so the left arrow starts hidden.
                leftButton.setVisibility(View.INVISIBLE);
                if(close!=null){
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            materialCalendar.dismiss();
                        }
                    });
                }

                if(clear!=null){
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear removes the dates from data at once and shows Apply so the
                            // undated search can be run.
                            save.setVisibility(View.VISIBLE);
                            if(tempFrom!=null) {
                                materialCalendar.clearSelectedDate(tempFrom);
                                materialCalendar.clearBackgroundDrawableForDate(tempFrom);
                            }

                            if(tempTo!=null) {
                                materialCalendar.clearSelectedDate(tempTo);
                                materialCalendar.clearBackgroundDrawableForDate(tempTo);
                            }

                            tempFrom=null;
                            tempTo=null;
                            materialCalendar.clearBackgroundDrawableForDates(selectedDates);
                            materialCalendar.clearSelectedDates();
                            selectedDates.clear();
                            materialCalendar.refreshView();
                            startDate.setText(getString(R.string.start_date));
                            endDate.setText(getString(R.string.end_date));
                            data.remove("check_out");
                            data.remove("check_in");
                        }
                    });
                }
            }
        });
        // Shown as a child fragment; handleDialogClose removes it again.
        materialCalendar.show(getChildFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    // Formats a timestamp in seconds; returns null if it can't be parsed
    public static String getDate(String dataFormat, String createdDate) {
        // Example: createdDate "86400" becomes 86400000 ms before formatting in the device time
        // zone. Any parse or format failure is swallowed and yields null.
        String output = null;

        try {
            long createdTimeStamp = Long.parseLong(createdDate);
            java.sql.Date date = new java.sql.Date(createdTimeStamp * 1000);
            output = new SimpleDateFormat(dataFormat).format(date);

        }catch(Exception e){

        }

        return output;
    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {
        // Removes the calendar fragment when the dialog closes; materialCalendar must already have
        // been set by chooseDates.
        getChildFragmentManager().beginTransaction().remove(materialCalendar).commit();
    }

    /**
     * Gives the first selected date the left-end drawable and the last one the right-end drawable,
     * mirrored in right-to-left layouts, and gives any entries between them a plain accent fill.
     * It then hands the map and the from/to selection to the calendar.
     */
    private void selectedDateBackground(Date fromDate,Date toDate){
        if(MeetDocApplication.isRTL(getContext())){
            for(int i=0;i<selectedDates.size();i++){
                if(i==0){
                    dateMap.put(selectedDates.get(i),getResources().getDrawable(R.drawable.calendar_right_selector));
                }else if(i==selectedDates.size()-1){
                    dateMap.put(selectedDates.get(i),getResources().getDrawable(R.drawable.calendar_left_selector));
                }else{
                    dateMap.put(selectedDates.get(i),new ColorDrawable(getResources().getColor(R.color.accent)));
                }
            }

        }else{
            for(int i=0;i<selectedDates.size();i++){
                if(i==0){
                    dateMap.put(selectedDates.get(i),getResources().getDrawable(R.drawable.calendar_left_selector));
                }else if(i==selectedDates.size()-1){
                    dateMap.put(selectedDates.get(i),getResources().getDrawable(R.drawable.calendar_right_selector));
                }else{
                    dateMap.put(selectedDates.get(i),new ColorDrawable(getResources().getColor(R.color.accent)));
                }
            }
        }
        materialCalendar.refreshView();
        materialCalendar.setSelectedDates(fromDate,toDate);
        materialCalendar.setBackgroundDrawableForDates(dateMap);
        // dateMap is emptied after the hand-off, so the next call starts from an empty map.
        dateMap.clear();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at page 0. The list itself is cleared by the response
        // listener when it sees the refresh spinner.
        mScrollListener.resetpagecount();
        if(!type.equalsIgnoreCase("")&&!MoreFilter.searchType.equals(type)){
            getTypeDatas(0);
        }else{
            getHomeDatas(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from a listing detail reloads. The list is emptied at once and page 0 is
        // requested, with the loader chosen by the same type check as paging.
        if (isIntentNext) {
            isIntentNext = false;
            mScrollListener.resetpagecount();
            searchAry.clear();
            recyclerViewAdapter.notifyDataSetChanged();
            if(!type.equalsIgnoreCase("")&&!MoreFilter.searchType.equals(type)){
                getTypeDatas(0);
            }else{
                getHomeDatas(0);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // Whenever the back stack changes, the top entry is popped immediately, provided this
        // fragment is still attached to a manager.
        if (getFragmentManager() != null)
            getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.date:
                MeetDocApplication.preventMultipleClick(date);
                chooseDates();
                break;

            case R.id.back:

                MeetDocApplication.preventMultipleClick(back);

                // Back adds a new HomeFragmentTest over this fragment in content_frame and records
                // the transaction on the back stack, instead of popping this fragment.
                getFragmentManager().beginTransaction()
                        .addToBackStack("back")
                        .add(R.id.content_frame, new HomeFragmentTest())
                        .commit();

                break;

            case R.id.cardView:
                MeetDocApplication.preventMultipleClick(cardView);
                Intent searchView = new Intent(getActivity(), SearchView.class);
                // The search and filter screens each receive the current data map as an extra.
                searchView.putExtra(Constants.TAG_DATA, data);
                startActivity(searchView);
                break;

            case R.id.filter:
                MeetDocApplication.preventMultipleClick(filter);
                intent = new Intent(getActivity(), MoreFilter.class);
                intent.putExtra("query", "");
                intent.putExtra(Constants.TAG_DATA, data);
                startActivity(intent);
                break;

            case R.id.fab:
                MeetDocApplication.preventMultipleClick(fab);
                Intent searchMap = new Intent(getActivity(), SearchMap.class);
                searchMap.putExtra("query", "");
                // The map screen receives mapData, holding the last first-page request and its
                // count, rather than data.
                searchMap.putExtra(Constants.TAG_DATA, mapData);
                startActivity(searchMap);
                break;
        }
    }
}
