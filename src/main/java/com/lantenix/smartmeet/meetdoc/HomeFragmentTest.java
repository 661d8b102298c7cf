/*
 * Builds the guest home screen. It lays out six sections, fetches their content with a single
 * Volley POST to the home endpoint, and fills them from the response. onActivityCreated finds the
 * views, derives item sizes from the screen width, attaches one adapter per section and then calls
 * loadData. The adapters hold the same static lists that the response handler clears and refills,
 * so each refresh only needs notifyDataSetChanged. A boolean flag stops swipe refreshes from
 * starting a second request while one is pending. The date chip opens a calendar dialog that keeps
 * a start and end date and passes them to SearchFragment as GMT timestamps.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomRatingBar;
import com.lantenix.smartmeet.external.ItemOffsetDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home Fragment for Guest Main Activity
 */


public class HomeFragmentTest extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyDialogCloseListener {

    TextView bannerName, bannerDes,traverseAll,recentAddedAll,featuredAll;
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    ImageView bannerImage, inviteImage, rightButton, leftButton, close;
    /**
     * Pixel sizes computed once in onActivityCreated from the display width. The view holders read
     * them later when they set image widths and heights.
     */
    int screenWidth, mapWidth, mapHeight, itemHeight, popularHeight, leftPadding, rightPadding, imageHeight;
    RecyclerView recentSearchList, recentViewList, popularList, recentAddedList, featuredList, traverseList;
    GridLayoutManager recentSearchManager, recentViewManager, recentAddedManager, featuredManager, traverseManager;
    RecentSearchesAdapter recentSearchesAdapter;
    RecyclerViewAdapter recentViewAdapter, recentAddedAdapter, featuredAdapter, traverseAdapter;
    /**
     * Static, so the lists outlive this fragment instance. A recreated fragment finds them filled,
     * and loadData then shows them under the refresh spinner instead of the full loader. Each
     * adapter keeps a reference to one of these lists, which is why the response handler refills
     * them in place rather than assigning new lists.
     */
    public static ArrayList<HashMap<String, String>> searchAry = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> recentAry = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> addedAry = new ArrayList<>();
    LinearLayout recentViewLay, traverseLay, popularLay, featuredLay, recentAddedLay, recentSearchLay;
    CardView cardView;
    AVLoadingIndicatorView loader;
    NestedScrollView scroll;
    TextView filter, date, clear, save, startDate, endDate;
    SwipeRefreshLayout swipeLayout;
    /**
     * Banner fields parsed from the last successful response. setBannerImage does nothing while
     * this map is empty.
     */
    public static HashMap<String,String> bannerMap=new HashMap<>();
    /**
     * True from the moment a home request is queued until a successful parse or a network error
     * resets it. While it is set, refreshData skips fetching.
     */
    boolean refreshing = false;
    Animation zoomin;
    MoreFilter moreFilter = new MoreFilter();
    LinearLayout inviteFriendsLay,totalLay,detailLay;
    CaldroidFragment calendar;
    public static ArrayList<HashMap<String, String>> popularAry=new ArrayList<>();
    public static ArrayList<HashMap<String, String>> featuredAry=new ArrayList<>();
    public static ArrayList<HashMap<String, String>> traverseAry=new ArrayList<>();
    /**
     * Recent searches read from shared preferences as a JSON array. If parsing never succeeded it
     * stays null, and the recent-search list is then left empty.
     */
    public static JSONArray searchData;
    /**
     * Dates picked in the calendar: the start first, then the end. Every branch of the selection
     * listener leaves at most two entries here.
     */
    ArrayList<Date> selectedDates = new ArrayList<>();
    TimeZone gmtTime;
    /**
     * tempFrom and tempTo are the start and end of the range being picked. tempTo stays null until
     * a second, different date is chosen. The apply button converts both to timestamps.
     */
    Date minDate, maxDate,tempFrom=null,tempTo=null;
    int thisMonth;
    PopularDestinationAdapter popularDestinationAdapter;
    LinearLayoutManager popularListManager;
    /**
     * Static reference to the hosting activity, set in onActivityCreated. The set*Adapter methods
     * pass it to their layout managers and item decorations, so it must be assigned before they
     * run.
     */
    public static Context context;
    /**
     * Static flag that is cleared after each successful home response.
     */
    public static boolean refresh=false;
    String TAG="HomeFragment";

    /**
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                 UI should be attached to.  The fragment should not add the view itself,
     *                 but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. View lookups and setup wait for onActivityCreated, where
        // getView() returns this view.
        View view = inflater.inflate(R.layout.home_fragmenttest, container, false);
        Logger.i("home_main_layout","home_main_layout: onCreateView");

        return view;

    }


    /**
     * Runs the whole setup in a fixed order: bind views, compute sizes, read stored searches, set
     * context, attach listeners, build the six adapters, then load. The adapters must exist before
     * loadData, because the response handler calls notifyDataSetChanged on each of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());

        bannerImage = getView().findViewById(R.id.bannerImage);
        bannerName = getView().findViewById(R.id.bannerName);
        bannerDes = getView().findViewById(R.id.bannerDes);
        detailLay = getView().findViewById(R.id.detailLay);
        totalLay = getView().findViewById(R.id.totalLay);
        inviteFriendsLay = getView().findViewById(R.id.inviteFriendsLay);
        recentSearchList = getView().findViewById(R.id.recentSearchList);
        recentViewList = getView().findViewById(R.id.recentViewList);
        popularList = getView().findViewById(R.id.popularList);
        recentAddedList = getView().findViewById(R.id.recentAddedList);
        inviteImage = getView().findViewById(R.id.inviteImage);
        loader = getView().findViewById(R.id.loadingIndicator);
        scroll = getView().findViewById(R.id.scroll);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        recentSearchLay = getView().findViewById(R.id.recentSearchLay);
        recentViewLay = getView().findViewById(R.id.recentViewLay);
        cardView = getView().findViewById(R.id.cardView);
        filter = getView().findViewById(R.id.filter);
        date = getView().findViewById(R.id.date);
        featuredList = getView().findViewById(R.id.featuredList);
        featuredAll = getView().findViewById(R.id.featuredAll);
        traverseList = getView().findViewById(R.id.traverseList);
        traverseAll = getView().findViewById(R.id.traverseAll);
        recentAddedAll = getView().findViewById(R.id.recentAddedAll);
        traverseLay = getView().findViewById(R.id.traverseLay);
        popularLay = getView().findViewById(R.id.popularLay);
        featuredLay = getView().findViewById(R.id.featuredLay);
        recentAddedLay = getView().findViewById(R.id.recentAddedLay);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);


        // All sizes scale from the screen width. For example, at 1080 px wide and if dpToPx(30)
        // returns 90, mapWidth = 540 - 90 = 450. That gives mapHeight = 225 for the recent-search
        // map, itemHeight = 292 after integer division for listing images, and popularHeight = 495
        // for destination images.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        mapWidth = (50 * screenWidth / 100) - (MeetDocApplication.dpToPx(getActivity(), 30));
        mapHeight = 50 * mapWidth / 100;
        itemHeight = 65 * mapWidth / 100;
        popularHeight = 110 * mapWidth / 100;
        leftPadding = MeetDocApplication.dpToPx(getActivity(), 15);
        rightPadding = MeetDocApplication.dpToPx(getActivity(), 5);
        imageHeight = MeetDocApplication.dpToPx(getActivity(), 220);

        // Nested scrolling is turned off so these lists move with the outer NestedScrollView
        // instead of scrolling on their own.
        recentSearchList.setNestedScrollingEnabled(false);
        recentViewList.setNestedScrollingEnabled(false);
        popularList.setNestedScrollingEnabled(false);
        recentAddedList.setNestedScrollingEnabled(false);
        featuredList.setNestedScrollingEnabled(false);

        // pref and editor are static fields, replaced with the application-context preferences
        // each time this setup runs.
        pref = getActivity().getApplicationContext().getSharedPreferences("AirFinchPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        editor.remove("searchData");
        // If the stored text does not parse as a JSON array, the exception is only logged and
        // searchData keeps its previous value. That value is null on the first run, and
        // getHomeDatas then leaves the recent-search list empty.
        try {
            searchData=new JSONArray(pref.getString("searchData", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Assigned before the set*Adapter calls below, which read context for their layout
        // managers and decorations.
        context=getActivity();
        moreFilter.clearData();

        filter.setVisibility(View.GONE);

        inviteFriendsLay.setOnClickListener(this);
        cardView.setOnClickListener(this);
        filter.setOnClickListener(this);
        date.setOnClickListener(this);

        featuredAll.setOnClickListener(this);
        traverseAll.setOnClickListener(this);
        recentAddedAll.setOnClickListener(this);

        // The invite banner comes from the app's assets. A read failure is logged and leaves the
        // view with whatever image the layout gave it.
        try {
            inviteImage.setImageBitmap(MeetDocApplication.getAssetImage(getActivity(), "invite_friends_home"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        setSearchAdapter();
        setRecentViewAdapter();
        setPopularAdapter();
        setRecentAddedAdapter();
        setFeaturedAdapter();
        settraverseAdapter();
        // Runs only after all adapters exist. onResume follows this callback and also calls
        // getHomeDatas, so the first display of the screen queues two home requests.
        loadData();
    }

    /**
     * Shows the cached data while refreshing, otherwise shows the loader and fetches the home data
     */
    private void loadData() {
        Logger.v("LOADDATA","HOMEFRAGMENT");
        // The cache check needs all four of searchAry, recentAry, popularAry and addedAry to be
        // non-empty; the featured and traverse lists are not checked. A user with no recent
        // searches therefore gets the full-screen loader even when the other lists hold data.
        if ((searchAry.size() > 0 && recentAry.size() > 0 && popularAry.size() > 0 && addedAry.size() > 0 )) {
            // Posting to the swipe layout runs these steps after the view is attached. Calling
            // setRefreshing directly during setup can leave the spinner unshown.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    setBannerImage();
                    getHomeDatas();
                }
            });
        } else {
            // Nothing cached yet: the content is hidden and the loader shown until a successful
            // response swaps them back.
            scroll.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            getHomeDatas();
        }
    }

    /**
     * getting home page data
     */
    private void getHomeDatas() {

        // Sends user_id from getParams. The success listener fills every section, while the error
        // listener only stops the spinner.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_HOME,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The fragment may have been detached while the request was pending.
                            // Without an activity, getResources and the view updates below would
                            // fail, so the response is dropped.
                            if (getActivity() == null) {
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(response);
                            // status is compared case-insensitively. Any value other than "true"
                            // or "error" leaves the screen as it was.
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject jsonResult = jsonObject.optJSONObject("result");

                                // These currency and email values are written to static Constants
                                // fields, where any other code reading them sees the latest
                                // response.
                                Constants.DEFAULT_CURRENCY = DefensiveClass.optString(jsonResult, "default_currency");
                                Constants.DEFAULT_CURRENCY_CODE = DefensiveClass.optString(jsonResult, "default_currency_code");
                                Constants.EMAIL_VERIFIED = DefensiveClass.optString(jsonResult, "email_verified");

                                int featuredCount=Integer.parseInt(DefensiveClass.optString(jsonResult, "featured_listing_count"));
                                int popularCount=Integer.parseInt(DefensiveClass.optString(jsonResult, "popular_listing_count"));
                                int recentCount=Integer.parseInt(DefensiveClass.optString(jsonResult, "recent_listing_count"));

                                // Each listing grid shows at most four cells (see getItemCount),
                                // so its "show all" link appears only above four. For example,
                                // featuredCount 7 shows the show_all text followed by " (7)",
                                // while a count of 4 hides the link.
                                if(featuredCount>4)
                                {
                                    featuredAll.setVisibility(View.VISIBLE);
                                    featuredAll.setText(getResources().getString(R.string.show_all)+" ("+featuredCount+")");
                                }
                                else
                                    featuredAll.setVisibility(View.GONE);


                                if(recentCount>4)
                                {
                                    recentAddedAll.setVisibility(View.VISIBLE);
                                    recentAddedAll.setText(getResources().getString(R.string.show_all)+" ("+recentCount+")");
                                }
                                else
                                    recentAddedAll.setVisibility(View.GONE);


                                // The traverse section's link is driven by popular_listing_count.
                                if(popularCount>4)
                                {
                                    traverseAll.setVisibility(View.VISIBLE);
                                    traverseAll.setText(getResources().getString(R.string.show_all)+" ("+popularCount+")");
                                }
                                else
                                    traverseAll.setVisibility(View.GONE);

                                Logger.v("respo5nse","response=="+response);
                                // One ApiParsing instance extracts every section from the same raw
                                // response string.
                                final ApiParsing apiParsing=new ApiParsing(getActivity());
                                // bannerMap is cleared and refilled in place so it reflects only
                                // the latest response. If the parser returned nothing,
                                // setBannerImage then skips the banner.
                                bannerMap.clear();
                                bannerMap.putAll(apiParsing.getBanner(response));
                                Logger.v("bannerAry","bannerAry="+bannerMap);
                                setBannerImage();
                                // The spinner and the refreshing flag are reset only on a "true"
                                // status or a network error. On an "error" status or a
                                // JSONException, refreshing stays true, and further swipe refreshes
                                // are ignored until onResume or loadData fetches again.
                                swipeLayout.setRefreshing(false);
                                refreshing = false;

                                // Recent searches come from searchData, not from the response. The
                                // list is reversed and the adapter is capped at four. If the
                                // parser keeps the array's order, seven stored searches a to g
                                // show as g, f, e, d.
                                searchAry.clear();
                                if(searchData!=null) {
                                    searchAry.addAll(apiParsing.getRecentSearch(searchData.toString()));
                                    Collections.reverse(searchAry);
                                }
                                Logger.v("searchAry","searchAry="+searchAry);
                                recentSearchesAdapter.notifyDataSetChanged();
                                if (searchAry.size() == 0) {
                                    recentSearchLay.setVisibility(View.GONE);
                                } else {
                                    recentSearchLay.setVisibility(View.VISIBLE);
                                }


                                // Each section repeats one pattern: clear its shared static list,
                                // add the parsed entries, notify the adapter, and hide the section
                                // layout when nothing came back.
                                recentAry.clear();
                                recentAry.addAll(apiParsing.getListings(response,"view"));
                                recentViewAdapter.notifyDataSetChanged();
                                if (recentAry.size() == 0) {
                                    recentViewLay.setVisibility(View.GONE);
                                } else {
                                    recentViewLay.setVisibility(View.VISIBLE);
                                }


                                // Destinations are parsed by their own method. The remaining
                                // listing sections use getListings with a section key that matches
                                // the type strings sent by the "show all" clicks.
                                popularAry.clear();
                                popularAry.addAll(apiParsing.getPopularDestination(response));
                                if (popularAry.isEmpty()) {
                                    popularLay.setVisibility(View.GONE);
                                } else {
                                    popularDestinationAdapter.notifyDataSetChanged();
                                }


                                addedAry.clear();
                                addedAry.addAll(apiParsing.getListings(response,"recent"));
                                if (addedAry.isEmpty()) {
                                    recentAddedLay.setVisibility(View.GONE);
                                } else {
                                    recentAddedAdapter.notifyDataSetChanged();
                                }

                                featuredAry.clear();
                                featuredAry.addAll(apiParsing.getListings(response,"featured"));
                                if (featuredAry.isEmpty()) {
                                    featuredLay.setVisibility(View.GONE);
                                } else {
                                    featuredAdapter.notifyDataSetChanged();
                                }

                                traverseAry.clear();
                                traverseAry.addAll(apiParsing.getListings(response,"traverse"));
                                if (traverseAry.isEmpty()) {
                                    traverseLay.setVisibility(View.GONE);
                                } else {
                                    traverseAdapter.notifyDataSetChanged();
                                }

                                // Swapping the loader for the content here ends the first-load
                                // state that loadData set up.
                                loader.setVisibility(View.GONE);
                                scroll.setVisibility(View.VISIBLE);
                                refresh=false;
                            } else if (status.equalsIgnoreCase("error")) {
                                // A new dialog is raised only when MeetDocConstant.dialog is null
                                // or not showing, so repeated error responses do not stack
                                // dialogs.
                                if (MeetDocConstant.dialog == null || MeetDocConstant.dialog.isShowing() == false){
                                    MeetDocApplication.disabledDialog(getContext(), DefensiveClass.optString(jsonObject, "message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failure or timeout: only the spinner and the flag are reset. On a first
                // load the loader stays visible and the content stays hidden.
                Logger.e("Login Error", "Error: " + error.getMessage());
                swipeLayout.setRefreshing(false);
                refreshing = false;

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body. The only parameter is the current user id
                // from GetSet.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                Logger.v("parameters","parameters=="+params);
                return params;
            }

        };
        // Set before queueing, so a swipe that arrives while this request is pending is ignored by
        // refreshData.
        refreshing = true;
        // A 20000 ms timeout with zero retries. A slow server produces one error callback after 20
        // seconds instead of repeated sends.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call goes through the application's one request queue.
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(stringRequest);

    }

    /**
     * Sets up the recently added listings
     */
    private void setRecentAddedAdapter() {

        // Two-column grid with the shared item offset. The adapter wraps addedAry itself, so later
        // clear and addAll calls on that list appear after notifyDataSetChanged.
        recentAddedList.setHasFixedSize(true);
        recentAddedManager = new GridLayoutManager(context, 2);
        recentAddedList.setLayoutManager(recentAddedManager);
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recentAddedList.addItemDecoration(itemDecoration);
        Logger.v("addedAry","addedAry="+addedAry);
        recentAddedAdapter = new RecyclerViewAdapter(getActivity(), addedAry);
        recentAddedList.setAdapter(recentAddedAdapter);
    }

    /**
     * Sets up the recently viewed listings
     */
    private void setRecentViewAdapter() {

        // Same grid setup as the recently added section, bound to recentAry.
        recentViewList.setHasFixedSize(true);
        recentViewManager = new GridLayoutManager(context, 2);
        recentViewList.setLayoutManager(recentViewManager);
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recentViewList.addItemDecoration(itemDecoration);
        recentViewAdapter = new RecyclerViewAdapter(getActivity(), recentAry);
        recentViewList.setAdapter(recentViewAdapter);
    }

    /**
     * Adding recent search
     */
    private void setSearchAdapter() {
        // Also a two-column grid. Each cell is a static map image whose height the view holder
        // sets to mapHeight.
        recentSearchList.setHasFixedSize(true);
        recentSearchManager = new GridLayoutManager(context, 2);
        recentSearchList.setLayoutManager(recentSearchManager);
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.item_offset);
        recentSearchList.addItemDecoration(itemDecoration);
        recentSearchesAdapter = new RecentSearchesAdapter(getActivity(), searchAry);
        recentSearchList.setAdapter(recentSearchesAdapter);

    }

    /**
     * Adding popular destination
     */
    private void setPopularAdapter() {
        // The only horizontal list. Its card width comes from the view holder rather than from a
        // grid span.
        popularList.setHasFixedSize(true);
        popularListManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        popularList.setLayoutManager(popularListManager);
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.item_offset);
        popularList.addItemDecoration(itemDecoration);
        popularDestinationAdapter = new PopularDestinationAdapter(getActivity(), popularAry);
        popularList.setAdapter(popularDestinationAdapter);

    }

    /**
     * Sets up the featured listings
     */
    private void setFeaturedAdapter() {
        // Bound to featuredAry. Like the other listing grids, it shows at most four cells.
        featuredList.setHasFixedSize(true);
        featuredManager = new GridLayoutManager(context, 2);
        featuredList.setLayoutManager(featuredManager);
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.item_offset);
        featuredList.addItemDecoration(itemDecoration);
        featuredAdapter = new RecyclerViewAdapter(getActivity(), featuredAry);

        featuredList.setAdapter(featuredAdapter);
    }

    /**
     * Builds the traverse grid the same way as the featured one, bound to traverseAry.
     */
    private void settraverseAdapter() {
        traverseList.setHasFixedSize(true);
        traverseManager = new GridLayoutManager(context, 2);
        traverseList.setLayoutManager(traverseManager);
        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.item_offset);
        traverseList.addItemDecoration(itemDecoration);
        traverseAdapter = new RecyclerViewAdapter(getActivity(), traverseAry);
        traverseList.setAdapter(traverseAdapter);
    }

    /**
     * SettingImage to the bannerImage
     */
    private void setBannerImage() {
        // Does nothing until a response has filled bannerMap. The height and width entries are
        // parsed as integers, so the banner data must carry both.
        if(bannerMap.size()>0) {
            bannerName.setText(bannerMap.get("banner_name"));
            bannerDes.setText(bannerMap.get("banner_des"));
            int bannerHeight=Integer.parseInt(bannerMap.get("height"));
            int bannerWidth=Integer.parseInt(bannerMap.get("width"));
            // Scales the banner's height to the screen width. A 1200 x 600 banner on a 1080 px
            // screen gives round(600 * 0.9) = 540.
            int t_bannerHeight=Math.round(bannerHeight*((float) screenWidth / bannerWidth));
            try {
                // The animation is loaded fresh on each call and restarted from onAnimationEnd, so
                // the zoom keeps repeating. If a view or the activity is null, the catch logs and
                // the banner is skipped.
                zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                Picasso.get().load(bannerMap.get("banner_image")).into(bannerImage);
                bannerImage.setAnimation(zoomin);
                zoomin.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bannerImage.startAnimation(zoomin);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (NullPointerException e) {
                Logger.v("Nullpointer exception:", "home fragment");
            }
        }
    }

    /**
     * Adapter for the popular destinations
     */
    public class PopularDestinationAdapter extends RecyclerView.Adapter<PopularDestinationAdapter.MyViewHolder> {

        /**
         * Refers to popularAry itself, which the fragment refills in place.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public PopularDestinationAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public PopularDestinationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_popular_destination, parent, false);

            return new PopularDestinationAdapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PopularDestinationAdapter.MyViewHolder holder, final int position) {
            // A missing or empty image URL skips the Picasso load. A recycled holder then keeps
            // the previous item's picture.
            final HashMap<String, String> item = Items.get(position);
            if (item.get("image") != null && !item.get("image").equals("")) {
                Picasso.get().load(item.get("image")).centerCrop().fit().into(holder.image);
            }
            holder.name.setText(item.get("country_name"));
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView name;
            LinearLayout mainLay;
            ImageView image;

            public MyViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.image);
                name = itemView.findViewById(R.id.name);
                mainLay = itemView.findViewById(R.id.mainLay);

                // Each card is screenWidth / 2.75 wide, so about two and three-quarter cards fit
                // across the screen. At 1080 px that is 392 px after the int cast.
                mainLay.getLayoutParams().width = (int) (screenWidth / 2.75);
                image.getLayoutParams().width = (int) (screenWidth / 2.75);
                image.getLayoutParams().height = (popularHeight + 0);
                image.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.image:
                        // getAdapterPosition gives the tapped row. The search fragment receives
                        // the country id and name under Constants.TAG_DATA, and the cast below
                        // requires the host to be a GuestMainActivity.
                        if (Items.size() > 0) {
                            MeetDocApplication.preventMultipleClick(image);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("country_id", Items.get(getAdapterPosition()).get("country_id"));
                            map.put("search_key", Items.get(getAdapterPosition()).get("country_name"));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(Constants.TAG_DATA, map);
                            SearchFragment searchFragment = new SearchFragment();
                            searchFragment.setArguments(bundle);
                            ((GuestMainActivity) getActivity()).switchContent(searchFragment);

                        }
                        break;

                }

            }

        }
    }

    /**
     * Adapter for the listing sections, showing at most four items
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

        ArrayList<HashMap<String, String>> Items;
        Context context;
        String type;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;

        }

        @Override
        public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_listings_item, parent, false);

            return new RecyclerViewAdapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerViewAdapter.MyViewHolder holder, final int position) {
            final HashMap<String, String> item = Items.get(position);

            // Own listings hide the like button. Each map must hold host_id, liked and
            // total_review, because equalsIgnoreCase is called on their values.
            if (item.get("host_id").equalsIgnoreCase(GetSet.getUserId())) {
                holder.like.setVisibility(View.GONE);
            } else {
                if (item.get("liked").equalsIgnoreCase("yes")) {
                    holder.like.setImageResource(R.drawable.liked);
                } else {
                    holder.like.setImageResource(R.drawable.like);
                }
            }

            Picasso.get().load(item.get("image_url")).centerCrop().fit().into(holder.listImage);
            holder.listName.setText(item.get("list_name"));
            // Joins the room type and the bed count, with the center_fullstop string between them.
            holder.listType.setText(item.get("room_type") + " " + getString(R.string.center_fullstop) + " " + item.get("beds") + " " + getString(R.string.beds));
            // The price line is the currency, the price, and the duration type passed through
            // translateString.
            holder.listPrice.setText(item.get("currency") + " " + item.get("price") + " " + MeetDocApplication.translateString(getContext(), item.get("duration_type"), "duration_type"));

            // Zero reviews hides the rating row. Otherwise the count is shown and average_rating
            // is parsed as a float for the rating bar.
            if (item.get("total_review").equalsIgnoreCase("0")) {
                holder.reviewLay.setVisibility(View.GONE);
            } else {
                holder.reviewLay.setVisibility(View.VISIBLE);
                holder.reviewCount.setText(item.get("total_review"));
                holder.ratingBar.setRating(Float.parseFloat(item.get("average_rating")));
            }

        }

        @Override
        public int getItemCount() {
            // Caps every listing grid at four cells, matching the "show all" threshold in
            // getHomeDatas.
            if (Items.size() > 4)
                return 4;
            else
                return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            LinearLayout mainLay, reviewLay;
            TextView listPrice, listName, listType,reviewCount;
            ImageView listImage, like;
            CustomRatingBar ratingBar;

            public MyViewHolder(View itemView) {
                super(itemView);

                listImage = itemView.findViewById(R.id.listImage);
                like = itemView.findViewById(R.id.like);
                listPrice = itemView.findViewById(R.id.listPrice);
                listName = itemView.findViewById(R.id.listName);
                listType = itemView.findViewById(R.id.listType);
                reviewCount = itemView.findViewById(R.id.reviewCount);
                mainLay = itemView.findViewById(R.id.mainLay);
                reviewLay = itemView.findViewById(R.id.reviewLay);
                ratingBar = itemView.findViewById(R.id.ratingBar);
                ratingBar.setIndicator(true);

                // Every listing image uses the same height, itemHeight, derived from the screen
                // width.
                listImage.getLayoutParams().height = itemHeight;
                mainLay.setOnClickListener(this);
                like.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    // Opens AddWishList for this listing, passing its adapter position and
                    // list_id. REORDER_TO_FRONT brings an existing AddWishList activity forward
                    // instead of stacking another.
                    case R.id.like:
                        MeetDocApplication.preventMultipleClick(like);
                        Intent intent = new Intent(getActivity(), AddWishList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("from", "");
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("list_id", Items.get(getAdapterPosition()).get("list_id"));
                        startActivity(intent);
                        break;

                    case R.id.mainLay:
                        MeetDocApplication.preventMultipleClick(mainLay);
                        // Opens PlaceDetail with the listing's id and name, read from the row at
                        // the tapped position.
                        if (Items.size() > 0) {
                            Intent placeIntent = new Intent(getActivity(), PlaceDetail.class);
                            placeIntent.putExtra("list_id", Items.get(getAdapterPosition()).get("list_id"));
                            placeIntent.putExtra("list_name", Items.get(getAdapterPosition()).get("list_name"));
                            startActivity(placeIntent);

                        }
                        break;

                }

            }

        }
    }


    public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.MyViewHolder> {

        /**
         * Refers to searchAry itself, so the fragment's reversal and refill show here after a
         * notify.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecentSearchesAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecentSearchesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_recent_search, parent, false);

            return new RecentSearchesAdapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecentSearchesAdapter.MyViewHolder holder, final int position) {
            final HashMap<String, String> item = Items.get(position);

            // Builds a Google Static Maps request centred on the search's lat and lon at zoom 16
            // and 200 x 200 px, using the map_key string. fit and centerCrop then scale it to the
            // cell.
            String mapUrl = Configs.GOOGLE_MAPS_URL + "maps/api/staticmap?center=" + item.get("lat") + "," + item.get("lon") + "&zoom=16&size=200x200&maptype=roadmap&key=" + getString(R.string.map_key);
            Picasso.get().load(mapUrl).fit().centerCrop().into(holder.image);
            holder.name.setText(item.get("search_key"));
        }

        @Override
        public int getItemCount() {
            // Shows at most four recent searches, the first four of the reversed list.
            if (Items.size() > 4)
                return 4;
            else
                return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView name;
            CardView mainLay;
            ImageView image;

            public MyViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.image);
                name = itemView.findViewById(R.id.name);
                mainLay = itemView.findViewById(R.id.mainLay);

                // The map image height is mapHeight, which is half of mapWidth.
                image.getLayoutParams().height = mapHeight;
                image.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.image:
                        // Checks searchAry, the same list this adapter holds, then passes the
                        // search key and coordinates to SearchFragment.
                        if (searchAry.size() > 0) {
                            MeetDocApplication.preventMultipleClick(image);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("search_key", Items.get(getAdapterPosition()).get("search_key"));
                            map.put("lat", Items.get(getAdapterPosition()).get("lat"));
                            map.put("lon", Items.get(getAdapterPosition()).get("lon"));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(Constants.TAG_DATA, map);
                            SearchFragment searchFragment = new SearchFragment();
                            searchFragment.setArguments(bundle);
                            ((GuestMainActivity) getActivity()).switchContent(searchFragment);


                        }
                        break;

                }

            }

        }
    }


    /**
     * chooseDates into calendar
     */
    private void chooseDates() {
        // Builds and shows a Caldroid dialog for picking a date range. The calendar uses GMT,
        // opens on the current month, and allows dates from today up to one year ahead.
        Logger.v("openChooseDates","openChooseDates");
        final Calendar calen = Calendar.getInstance();
        gmtTime = TimeZone.getTimeZone("GMT");
        calen.setTimeZone(gmtTime);
        // Calendar.MONTH counts from 0, so adding 1 passes the month as 1 to 12.
        calendar = CaldroidFragment.newInstance("Select a date", calen.get(Calendar.MONTH) + 1, calen.get(Calendar.YEAR));
        tempFrom=null;
        tempTo=null;
        calen.add(Calendar.DATE, 0);
        minDate = calen.getTime();

        // This moves calen itself one year ahead, and the listener below reads calen after this
        // change.
        calen.add(Calendar.YEAR, 1);
        maxDate = calen.getTime();

        calendar.setMinDate(minDate);
        calendar.setMaxDate(maxDate);
        // Clearing the list, along with the tempFrom and tempTo reset above, makes a reopened
        // dialog start with no range.
        if (!selectedDates.isEmpty()) {
            selectedDates.clear();
        }
        // Reused for each completed range: filled with one drawable per chosen date, passed to the
        // calendar, then cleared.
        final Map<Date, Drawable> dateMap = new HashMap<Date, Drawable>();
        calendar.refreshView();

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                // Swiping between months is turned off, so paging goes through the arrow buttons
                // only. In right-to-left layouts both arrows are rotated 180 degrees.
                calendar.setEnableSwipe(false);
                leftButton = calendar.getLeftArrowButton();
                rightButton = calendar.getRightArrowButton();

                if(MeetDocApplication.isRTL(getContext()))
                {
                    leftButton.setRotation(180f);
                    rightButton.setRotation(180f);
                }
                else {
                    leftButton.setRotation(0f);
                    rightButton.setRotation(0f);
                }

                close = calendar.getCloseButton();
                clear = calendar.getClear();
                save = calendar.getSave();
                startDate = calendar.getStartDate();
                endDate = calendar.getEndDate();
                // The apply button stays hidden until onSelectDate completes a range.
                save.setText(getString(R.string.apply_filters));
                save.setVisibility(View.GONE);

                if (save != null) {
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both dates are converted with getGmtTimeStamp and sent as the
                            // check_in and check_out strings. The button only becomes visible once
                            // tempTo is set, and every other path hides it again.
                            long startDate = MeetDocApplication.getGmtTimeStamp(tempFrom);
                            long endDate = MeetDocApplication.getGmtTimeStamp(tempTo);
                            HashMap<String, String> mapData = new HashMap<>();
                            mapData.put("check_in", String.valueOf(startDate));
                            mapData.put("check_out", String.valueOf(endDate));
                            calendar.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(Constants.TAG_DATA, mapData);
                            SearchFragment searchFragment = new SearchFragment();
                            searchFragment.setArguments(bundle);
                            ((GuestMainActivity) getActivity()).switchContent(searchFragment);
                        }
                    });
                }
                // The dialog opens on the current month, which holds minDate, so the back arrow
                // starts hidden.
                leftButton.setVisibility(View.INVISIBLE);
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            calendar.dismiss();
                        }
                    });
                }

                if (clear != null) {
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears both the drawn range and the chosen dates, then returns the
                            // two labels to their placeholder strings.
                            save.setVisibility(View.GONE);
                            if (tempFrom != null) {
                                calendar.clearSelectedDate(tempFrom);
                                calendar.clearBackgroundDrawableForDate(tempFrom);
                            }
                            if (tempTo != null) {
                                calendar.clearSelectedDate(tempTo);
                                calendar.clearBackgroundDrawableForDate(tempTo);
                            }
                            calendar.clearBackgroundDrawableForDates(selectedDates);
                            calendar.clearSelectedDates();
                            selectedDates.clear();
                            tempFrom=null;
                            tempTo=null;
                            calendar.refreshView();
                            startDate.setText(getString(R.string.start_date));
                            endDate.setText(getString(R.string.end_date));

                        }
                    });
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                // Records the month now displayed.
                thisMonth=month;
                if (leftButton != null) {
                    if (month == (calen.get(Calendar.MONTH) + 1) && year == calen.get(Calendar.YEAR)) {
                        leftButton.setVisibility(View.INVISIBLE);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
                if (rightButton != null) {
                    if (month == (calen.get(Calendar.MONTH) + 1) && year == (calen.get(Calendar.YEAR) + 1)) {
                        rightButton.setVisibility(View.INVISIBLE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }

            }


            // A tap falls into one of four cases on selectedDates. Empty: the date becomes the
            // start. Two dates and a new date: the range restarts there. One date and a different
            // date: the range is completed. A tap on an already chosen date: the range also
            // restarts there.
            @Override
            public void onSelectDate(Date date, View view) {
                if(save.getVisibility()==View.VISIBLE) {
                    save.setVisibility(View.GONE);
                }

                if (selectedDates.isEmpty()) {
                    Logger.v("onSelectDate","if=="+date);
                    calendar.clearSelectedDates();

                        Logger.v("tempFrom","tempFrom=="+date);
                        tempFrom = date;
                        tempTo = null;
                        selectedDates.add(tempFrom);
                        calendar.setSelectedDate(tempFrom);
                        calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);

                        // "EEE dd MMM" prints the weekday, day and short month name in the
                        // device's default locale.
                        SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM");
                        startDate.setText(format.format(tempFrom));
                        endDate.setText(getString(R.string.end_date));
                    } else if (selectedDates.size() > 1 && !selectedDates.contains(date)) {
                        Logger.v("onSelectDate","else if1=="+date);
                        calendar.clearBackgroundDrawableForDate(tempFrom);
                        calendar.clearBackgroundDrawableForDate(tempTo);
                        calendar.clearSelectedDates();
                        calendar.clearSelectedDate(tempFrom);
                        selectedDates.clear();
                            tempFrom = date;
                            tempTo = null;
                            selectedDates.add(tempFrom);
                            calendar.setSelectedDate(tempFrom);
                            calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);

                        SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM");
                        startDate.setText(format.format(tempFrom));
                        endDate.setText(getString(R.string.end_date));
                    } else if(!selectedDates.contains(date)){

                        // Example: with the 14th as start, tapping the 10th makes tempTo1 the 14th
                        // and tempFrom the 10th. selectedDates goes to [10th], then [10th, 14th].
                        // Tapping the 18th instead gives [14th, 18th].
                        Date tempTo1=null;
                        save.setVisibility(View.VISIBLE);
                        Logger.v("onSelectDate","else=="+date);
                        dateMap.clear();
                        // a date before the start becomes the new start and the old start becomes the end
                        if(date.before(tempFrom))
                        {
                            tempTo1=tempFrom;
                            tempFrom=date;
                            selectedDates.remove(0);
                            selectedDates.add(tempFrom);
                        }
                        else
                            tempTo1=date;

                        tempTo = tempTo1;
                            selectedDates.add(tempTo);
                            SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM");
                            startDate.setText(format.format(tempFrom));
                            endDate.setText(format.format(tempTo));
                            // The first date gets the left-end drawable and the last date the
                            // right-end one. Right-to-left layouts swap the two so the range's
                            // ends are mirrored.
                            if(MeetDocApplication.isRTL(getContext())) {
                                for (int i = 0; i < selectedDates.size(); i++) {
                                    if (i == 0) {
                                        dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_right_selector));
                                    } else if (i == (selectedDates.size() - 1)) {
                                        dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_left_selector));
                                    } else {
                                        dateMap.put(selectedDates.get(i), new ColorDrawable(getResources().getColor(R.color.accent)));
                                    }
                                }
                            }
                            else {
                                for (int i = 0; i < selectedDates.size(); i++) {
                                    if (i == 0) {
                                        dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_left_selector));
                                    } else if (i == (selectedDates.size() - 1)) {
                                        dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_right_selector));
                                    } else {
                                        dateMap.put(selectedDates.get(i), new ColorDrawable(getResources().getColor(R.color.accent)));
                                    }
                                }

                            }
                            calendar.refreshView();
                            // Marks the start and end as selected after the refresh, then hands
                            // over the per-date drawables built above.
                            calendar.setSelectedDates(tempFrom, tempTo);
                            calendar.setBackgroundDrawableForDates(dateMap);

                            dateMap.clear();


                    } else {
                        // The tapped date was already chosen: the old range is cleared and the
                        // tapped date becomes the only selection, as a new start.
                        selectedDates.clear();
                        if (tempFrom != null) {
                            calendar.clearSelectedDate(tempFrom);
                            calendar.clearBackgroundDrawableForDate(tempFrom);
                        }
                        if (tempTo != null) {
                            calendar.clearSelectedDate(tempTo);
                            calendar.clearBackgroundDrawableForDate(tempTo);
                        }
                        calendar.clearSelectedDates();
                        save.setVisibility(View.GONE);
                        tempFrom=date;
                        tempTo=null;
                        selectedDates.add(tempFrom);
                        calendar.setSelectedDate(tempFrom);
                        calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);

                        SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM");
                        startDate.setText(format.format(tempFrom));
                        endDate.setText(getString(R.string.end_date));

                    }
                    calendar.refreshView();
                }

            };
            // Set before show, so the callbacks are in place when the dialog's view is created.
            calendar.setCaldroidListener(listener);
            calendar.show(getChildFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Swipe refreshes go through this guard, so only one home request at a time starts from a
     * swipe.
     */
    private void refreshData() {
        if (refreshing == false)
            getHomeDatas();
    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {
        // Runs when the calendar dialog closes. It removes the Caldroid fragment from the child
        // manager and pops the child back stack at once.
        getChildFragmentManager().beginTransaction().remove(calendar).commit();
        getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onRefresh() {
        Logger.v("onRefresh","onRefresh");
        refreshData();
    }

    @Override
    public void onResume() {
        // Resets SearchFragment's static search state and refetches home data on every resume
        // without checking the refreshing flag. It also closes any calendar left open.
        super.onResume();
        SearchFragment.data.clear();
        SearchFragment.type = "";
        SearchFragment.textSearch="";
        Logger.v(TAG,"onResumeHome");
        getHomeDatas();
        if(calendar!=null)
        {
            calendar.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        Bundle bundle;
        switch (view.getId()) {

            case R.id.inviteFriendsLay:
                // Every case first calls preventMultipleClick on its own view before navigating,
                // to block double taps.
                MeetDocApplication.preventMultipleClick(inviteFriendsLay);
                startActivity(new Intent(getActivity(), InviteFriends.class));
                break;

            case R.id.cardView:
                MeetDocApplication.preventMultipleClick(cardView);
                startActivity(new Intent(getActivity(), SearchView.class));
                break;

            case R.id.filter:
                MeetDocApplication.preventMultipleClick(filter);
                // Opens the MoreFilter screen with an empty query and an empty data map.
                Intent intent = new Intent(getActivity(), com.lantenix.smartmeet.meetdoc.MoreFilter.class);
                intent.putExtra("query", "");
                intent.putExtra(Constants.TAG_DATA, new HashMap<String, String>());
                startActivity(intent);
                break;

            case R.id.date:
                MeetDocApplication.preventMultipleClick(date);
                chooseDates();

                break;

            // The three "show all" links open SearchFragment with a type that matches the section
            // key used in getListings: traverse, recent or featured.
            case R.id.traverseAll:
                MeetDocApplication.preventMultipleClick(traverseAll);
                bundle = new Bundle();
                bundle.putString("type", "traverse");
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.setArguments(bundle);
                ((GuestMainActivity) getActivity()).switchContent(searchFragment);
                break;

            case R.id.recentAddedAll:
                MeetDocApplication.preventMultipleClick(recentAddedAll);
                bundle = new Bundle();
                bundle.putString("type", "recent");
                searchFragment = new SearchFragment();
                searchFragment.setArguments(bundle);
                ((GuestMainActivity) getActivity()).switchContent(searchFragment);
                break;

            case R.id.featuredAll:
                MeetDocApplication.preventMultipleClick(featuredAll);
                bundle = new Bundle();
                bundle.putString("type", "featured");
                searchFragment = new SearchFragment();
                searchFragment.setArguments(bundle);
                ((GuestMainActivity) getActivity()).switchContent(searchFragment);
                break;

        }

    }


}
