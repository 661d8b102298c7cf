/*
 * Shows the doctors of one speciality, taken from the fragment arguments, as a paged list, and
 * lets the user search, filter and like them. The first page and each later page come from
 * getList, which posts an offset and a limit of 15 and appends the rows it gets back. A scroll
 * listener asks for the next page and puts a null row at the end, which the adapter draws as a
 * loading row until the reply removes it. Typing in the search box, or coming back with
 * FilterActivity.isFilter set, empties the list and calls getFilterlist, which replaces the rows
 * with one page of matches built from the static FilterActivity.filterParam map. homeArray is the
 * very list the adapter draws, and the isLoading and isScroll flags tie the scroll listener to the
 * reply that ends each page.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDoctors extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyDialogCloseListener,
        FragmentManager.OnBackStackChangedListener {

    RecyclerViewAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    RelativeLayout applyLay;
    /**
     * The adapter keeps this same list object, so each change here must be followed by a notify
     * call on adapter. A null entry stands for the loading row at the end.
     */
    ArrayList<HashMap<String, String>> homeArray=new ArrayList<>();
    TextView titleTxt;
    EditText searchEdit;
    ImageView backImg;
    LinearLayout nullLay;
    ImageView galleryBtn;
    AVLoadingIndicatorView loading,loader;
    String TAG="SearchDoctors";
    public static boolean fromSearch= false;
    String speciality_id="",speciality_name="",search="";
    /**
     * While true, the scroll listener asks for no page. It is set while a page is on its way,
     * after an empty page, a failed page or a status other than "true", and for any search or
     * filter result.
     */
    private boolean isLoading;
    /**
     * Tells a getList reply that the last row is the loading row and must be removed. The scroll
     * listener sets it, and it is cleared again only when a page cannot be sent or fails.
     */
    private boolean isScroll = false;
    /**
     * limitCnt is the page size. offsetCnt counts the pages asked for after the first, so page n
     * starts at row n * 15. visibleThreshold is how close to the last row the view must come
     * before the next page is asked for.
     */
    private int totalItemCount, lastVisibleItem,visibleThreshold = 1,offsetCnt=0,limitCnt=15;
    TextView totalcntTxt;

    public SearchDoctors() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_doctor, container, false);
        Logger.i("search_main_layout","search_main_layout: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeLayout= (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        recyclerView=(RecyclerView) getView().findViewById(R.id.recyclerView);
        applyLay=(RelativeLayout) getView().findViewById(R.id.applyLay);
        titleTxt=(TextView) getView().findViewById(R.id.title);
        searchEdit= (EditText) getView().findViewById(R.id.search);
        backImg=(ImageView) getView().findViewById(R.id.back);
        galleryBtn=(ImageView) getView().findViewById(R.id.galleryBtn);
        loading= (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
        nullLay= (LinearLayout) getView().findViewById(R.id.nullLay);
        totalcntTxt=(TextView)getView().findViewById(R.id.total_cnt);

        // The back arrow is turned half round for right-to-left layouts.
        if(MeetDocApplication.isRTL(getActivity())) {
            backImg.setRotation(180);
        }else{
            backImg.setRotation(0);
        }
        // The swipe gesture is switched off, so the empty onRefresh below is never reached through
        // it.
        swipeLayout.setEnabled(false);

        // getArguments() must carry both keys. With no arguments at all, this line throws a
        // NullPointerException.
        speciality_id=getArguments().getString("speciality_id");
        speciality_name=getArguments().getString("speciality_name");

        // The filter maps are static fields shared with FilterActivity. They are reset here so an
        // earlier screen's choices do not carry over, and the speciality is put in first so that a
        // search sends it until the map is changed.
        FilterActivity.filterParam=new HashMap<>();
        FilterActivity.dataParam=new HashMap<>();
        FilterActivity.isFilter=false;
        FilterActivity.filterParam.put("speciality_id",speciality_id);

        titleTxt.setText(speciality_name);
        applyLay.setVisibility(View.GONE);
        backImg.setVisibility(View.VISIBLE);
        titleTxt.setVisibility(View.VISIBLE);
        galleryBtn.setVisibility(View.VISIBLE);
        // The spinner stays until the first reply hides it, whether that reply succeeds or fails.
        loading.setVisibility(View.VISIBLE);
        galleryBtn.setImageResource(R.drawable.filter);
        homeArray=new ArrayList<>();
        Log.e("oncreateDoctor","working");
        // The adapter is attached before the first request so that the request's reply has an
        // adapter to notify.
        adapter=new RecyclerViewAdapter(getContext(),homeArray);
        RecyclerView.LayoutManager manager=new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // isLoading stays true until the first page's reply, so the scroll listener cannot ask for
        // a second page while the first is still on its way. With offset 0 and isScroll false, the
        // reply adds rows without removing a loading row.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        getList(0);
        backImg.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        // This must run after setLayoutManager, because the listener casts the manager it finds
        // there to LinearLayoutManager.
        ScrollMethod();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing the box, starts a new getFilterlist request.
                // That request sends the current text as the search value, an empty string when
                // the box is empty.
                final String Searchtxt=s.toString();
                search=Searchtxt;
                // A page still on its way belongs to the list being replaced, so it is dropped.
                MeetDocApplication.getInstance().getRequestQueue(getContext()).cancelAll(TAG);
                homeArray.clear();
                // The emptied list must not ask the scroll for a speciality page, whose late answer
                // would take a row of this search's result for its loading row.
                isLoading = true;
                adapter.notifyDataSetChanged();
                getFilterlist();
            }
        });


    }
    @Override
    public void onClick(View v) {
        // The filter button opens FilterActivity with the current speciality. Its choices come
        // back through the static FilterActivity maps, which onResume reads.
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.galleryBtn) {
            Intent intent=new Intent(getActivity(), FilterActivity.class);
            intent.putExtra("speciality_id",speciality_id);
            intent.putExtra("speciality_name",speciality_name);
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("checkResume","-searchDoctors");
        // This method leaves isFilter as it is, so each later resume while it stays true runs the
        // filtered request again and replaces the list.
        if(FilterActivity.isFilter){
            // FilterActivity may have picked another speciality. Later getList pages then send
            // this id, and every row shows this name.
            speciality_id=FilterActivity.filterParam.get("speciality_id");
            speciality_name=FilterActivity.dataParam.get("speciality_name");
            titleTxt.setText(speciality_name);
            MeetDocApplication.getInstance().getRequestQueue(getContext()).cancelAll(TAG);
            homeArray.clear();
            // As for a search: no speciality page is asked for over the filtered result.
            isLoading = true;
            adapter.notifyDataSetChanged();
            loading.setVisibility(View.VISIBLE);
            totalcntTxt.setVisibility(View.GONE);
            getFilterlist();
        }
    }

    public void ScrollMethod(){
        // The cast holds because onActivityCreated set a LinearLayoutManager before calling this
        // method.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 15 rows loaded and row 14 shown last, 15 <= 14 + 1 holds, so page
                // 1 is asked for at offset 1 * 15 = 15. With row 13 shown last, 15 <= 13 + 1 fails
                // and nothing is sent.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    Log.e("haint", "Load More");
                    // The null row makes getItemViewType choose the loading layout. Because
                    // isScroll is set, the getList reply removes this row before it adds the new
                    // rows.
                    homeArray.add(null);
                    adapter.notifyItemInserted(homeArray.size() - 1);
                    offsetCnt++;
                    int offset = offsetCnt * limitCnt;
                    isScroll = true;
                    if(checkNetwork()){
                        getList(offset);
                    } else {
                        // Without a network no request is sent, so the loading row is taken out
                        // again and the page can be requested on a later scroll.
                        homeArray.remove(homeArray.size() - 1);
                        adapter.notifyItemRemoved(homeArray.size());
                        offsetCnt--;
                        isScroll = false;
                        return;
                    }
                    // This is set after the request is queued. Volley delivers replies on the main
                    // thread after this callback returns, so the reply still finds the flag set,
                    // and no further page is asked for in the meantime.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Posts one page request for the current speciality at the given row offset and appends the
     * doctors it returns to homeArray. The request carries TAG so that a search or a filter can
     * cancel it. A page with rows turns scrolling back on, while an empty page leaves isLoading
     * set, which ends paging for this list.
     */
    private void getList(final int offsetcnt){
        StringRequest postrequest=new StringRequest(Request.Method.POST, Constants.API_FILTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment has left its activity is dropped,
                // because getString and the views below need the fragment attached.
                if (!isAdded())
                    return;
                try {
                    Log.d(TAG, "onResponse: " + response);
                    loading.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    // Once the reply parses as JSON, the loading row added by the scroll listener
                    // is removed, whatever the status. If the reply does not parse, the row stays.
                    if(isScroll) {
                        homeArray.remove(homeArray.size() - 1);
                        adapter.notifyItemRemoved(homeArray.size());
                    }
                    // Status "true" appends the rows. "error" shows disabledDialog unless one is
                    // already showing. Any other status shows the message as a toast and stops
                    // paging.
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        // If there is no "doctors" array, getJSONArray throws. The exception is
                        // only logged, and the rows stay as they were.
                        JSONArray doclist=object.getJSONArray("doctors");
                        for (int i=0;i<doclist.length();i++){
                            HashMap<String, String> values = new HashMap<String, String>();
                            JSONObject c = doclist.getJSONObject(i);
                            values.put("doctor_id",DefensiveClass.optString(c,"doctor_id"));
                            values.put("doctor_name",DefensiveClass.optString(c,"doctor_name"));
                            values.put("doctor_image",DefensiveClass.optString(c,"doctor_image"));
                            values.put("isliked",DefensiveClass.optString(c,"isliked"));
                            values.put("average_rating",DefensiveClass.optString(c,"average_rating"));
                            values.put("total_review",DefensiveClass.optString(c,"total_review"));
                            values.put("isVideovisit",DefensiveClass.optString(c,"isVideovisit"));
                            homeArray.add(values);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (doclist.length() == 0){
                            isLoading = true;
                        } else {
                            isLoading = false;
                        }
                        // The label shows the server's total_listcount, not homeArray.size(). It
                        // is hidden when that count is missing or "0", or when no row is loaded.
                        String total_listcount = "0";
                        if (object.has("total_listcount")) {
                            total_listcount = object.getString("total_listcount");
                        }
                        if (!total_listcount.equalsIgnoreCase("0")){
                            if (homeArray.size()>0) {
                                totalcntTxt.setText(getString(R.string.showing) + " " + total_listcount + " " + getString(R.string.results));
                                totalcntTxt.setVisibility(View.VISIBLE);
                            }else{
                                totalcntTxt.setVisibility(View.GONE);
                            }
                        } else {
                            totalcntTxt.setVisibility(View.GONE);
                        }

                        if (homeArray.size()==0) {
                            nullLay.setVisibility(View.VISIBLE);
                        }else {
                            nullLay.setVisibility(View.GONE);
                        }
                    } else  if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        // A new dialog opens only when MeetDocConstant.dialog is null or not
                        // showing, so one reply cannot stack a second dialog on the first.
                        if(MeetDocConstant.dialog == null || !(MeetDocConstant.dialog.isShowing())) {
                            MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(object, "message"));
                        }

                    }else {
                        isLoading = true;
                        MeetDocApplication.normalToast(getActivity(), DefensiveClass.optString(object,"message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
                // The spinner is hidden on a failure too, so the first load never leaves it
                // spinning.
                loading.setVisibility(View.GONE);
                // A failed page takes its loading row out again; isLoading stays set, so the page
                // is asked for again only after a reload.
                if (isScroll) {
                    homeArray.remove(homeArray.size() - 1);
                    adapter.notifyItemRemoved(homeArray.size());
                    offsetCnt--;
                    isScroll = false;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> post_Params=new HashMap<>();
                post_Params.put(Constants.TAG_USERID, GetSet.getUserId());
                post_Params.put("offset",""+offsetcnt);
                post_Params.put("limit",""+limitCnt);
                post_Params.put("speciality_id",speciality_id);
                Log.e("parameters", " Filter api " + post_Params.toString() + "");
                return post_Params;
            }
        };
        // Sets a 20-second timeout and no retries, so a slow page fails once and goes to the error
        // listener instead of being sent again.
        postrequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postrequest.setTag(TAG);
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(postrequest);
    }

    /**
     * Fetches the first limitCnt matches for the search text and the FilterActivity filter, and
     * replaces homeArray with them. It always asks for offset 0 and leaves isLoading as its caller
     * set it, so a search or filter result is never extended by scrolling. Unlike getList, it sets
     * no tag, so cancelAll(TAG) does not stop it.
     */
    private void getFilterlist(){
        StringRequest postrequest=new StringRequest(Request.Method.POST, Constants.API_GETDOCTORS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded())
                    return;
                try {
                    Log.d(TAG, "getDoctorsonResponse: " + response);
                    loading.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        // The matches come under "result", not under "doctors" as in getList.
                        JSONArray doclist=object.getJSONArray("result");
                        // The list is cleared again here because several searches can be on their
                        // way while the user types. Each reply replaces the rows, so the last
                        // reply to arrive decides what is shown.
                        homeArray.clear();
                        adapter.notifyDataSetChanged();
                        for (int i=0;i<doclist.length();i++){
                            HashMap<String, String> values = new HashMap<String, String>();
                            JSONObject c = doclist.getJSONObject(i);
                            values.put("doctor_id",DefensiveClass.optString(c,"doctor_id"));
                            values.put("doctor_name",DefensiveClass.optString(c,"doctor_name"));
                            values.put("doctor_image",DefensiveClass.optString(c,"doctor_image"));
                            values.put("isliked",DefensiveClass.optString(c,"isliked"));
                            values.put("average_rating",DefensiveClass.optString(c,"average_rating"));
                            values.put("total_review",DefensiveClass.optString(c,"total_review"));
                            values.put("isVideovisit",DefensiveClass.optString(c,"isVideovisit"));
                            homeArray.add(values);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // The label follows the same rule as in getList, with result_count as the
                        // count.
                        String result_count = "0";
                        if(object.has("result_count")) {
                            result_count= object.getString("result_count");
                        }
                        if (!result_count.equalsIgnoreCase("0")){
                            if (homeArray.size()>0) {
                                totalcntTxt.setText(getString(R.string.showing) + " " + result_count + " " + getString(R.string.results));
                                totalcntTxt.setVisibility(View.VISIBLE);
                            }else{
                                totalcntTxt.setVisibility(View.GONE);
                            }
                        } else {
                            totalcntTxt.setVisibility(View.GONE);
                        }
                        if (homeArray.size()==0) {
                            nullLay.setVisibility(View.VISIBLE);
                        }else {
                            nullLay.setVisibility(View.GONE);
                        }
                    } else  if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        if(MeetDocConstant.dialog == null || !(MeetDocConstant.dialog.isShowing())) {
                            MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(object, "message"));
                        }
                    }else {
                        MeetDocApplication.normalToast(getActivity(),DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
                // A failed search leaves the list as its caller emptied it and shows no message.
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Writes into the shared static map and sends that same map. userid, offset, limit
                // and search therefore stay in it for the next request.
                FilterActivity.filterParam.put(Constants.TAG_USERID, GetSet.getUserId());
                FilterActivity.filterParam.put("offset","0");
                FilterActivity.filterParam.put("limit",""+limitCnt);
                FilterActivity.filterParam.put("search",search);
                Log.e("parameters", " Filter api getdoctors" + FilterActivity.filterParam.toString() + "");
                return FilterActivity.filterParam;
            }
        };
        postrequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(postrequest);
    }


    @Override
    public void onBackStackChanged() {
    }

    /**
     * Draws the rows of homeArray. A null entry gets the loading layout and any other entry gets
     * the doctor row layout. getItemViewType never returns TYPE_HEADER.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                if (viewType == TYPE_ITEM) {
                    //inflate your layout and pass it to view holder
                    View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.doctor_listitem, parent, false);
                    return new MyViewHolder(view);
                } else if (viewType == VIEW_TYPE_LOADING) {
                    //inflate your layout and pass it to view holder
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_loading_item, parent, false);
                    return new LoadingViewHolder(view);
                }
            return null;
        }

        private final int VIEW_TYPE_LOADING=2;

        @Override
        public int getItemViewType(int position) {
            // Example: rows [doctor, doctor, null] give the view types 1, 1, 2.
            return Items.get(position)==null? VIEW_TYPE_LOADING : TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                // An empty image URL skips Picasso and shows the placeholder. Otherwise Picasso
                // shows the placeholder while loading and when loading fails, and scales the image
                // to fill the view.
                if(Items.get(position).get("doctor_image").equalsIgnoreCase("")){
                    viewHolder.image.setImageResource(R.drawable.doctorplaceholder);
                }else {
                    Picasso.get().load(Items.get(position).get("doctor_image"))
                            .error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder).fit().centerCrop().into(viewHolder.image);
                }
                viewHolder.text.setText(Items.get(position).get("doctor_name"));
                // The rows hold no speciality, so every row shows the fragment's current
                // speciality_name.
                viewHolder.speciality.setText(speciality_name);
                // The text next to the stars is the review count. The stars themselves show
                // average_rating, set below.
                viewHolder.averageratingtxt.setText(Items.get(position).get("total_review"));
                // The two video views are shown or hidden together. Any value other than "true",
                // ignoring case, hides them.
                if(Items.get(position).get("isVideovisit").equalsIgnoreCase("true")){
                    viewHolder.videolay2.setVisibility(View.VISIBLE);
                    viewHolder.ivVideoCall1.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.videolay2.setVisibility(View.GONE);
                    viewHolder.ivVideoCall1.setVisibility(View.GONE);
                }
                if (Items.get(position).get("isliked").equalsIgnoreCase("true")) {
                    viewHolder.likeImg.setImageResource(R.drawable.liked);
                }else {
                    viewHolder.likeImg.setImageResource(R.drawable.like);
                }
                // An empty or non-numeric average_rating shows as zero.
                float rating = 0;
                try {
                    rating = Float.parseFloat(Items.get(position).get("average_rating"));
                } catch (NumberFormatException e) {
                }
                viewHolder.ratingBar.setRating(rating);
                // When tapped, the listener reads the row at the position this holder was bound
                // to. likeApi then changes the icon of this same holder.
                viewHolder.likeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> values = Items.get(position);
                        likeApi(values.get("isliked"), values.get("doctor_id"), viewHolder);
                    }
                });
            }  else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        /**
         * Shows pageTitleSearch and hides pageTitle in the header view it is given.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }
        /**
         * Makes the loadingIndicator of the given view visible.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The doctor row layout has two variants. This list hides doctor_item and uses
         * doctor_itemsecond, and only doctor_itemsecond takes the click.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text,speciality,averageratingtxt;
            ImageView image,likeImg;
            RatingBar ratingBar;
            RelativeLayout videolay2;
            ImageView ivVideoCall1;
            RelativeLayout doctor_item,doctor_itemsecond;
            public MyViewHolder(View itemView) {
                super(itemView);
                text=(TextView)itemView.findViewById(R.id.doc_name);
                averageratingtxt=(TextView)itemView.findViewById(R.id.total_review2);
                image=(ImageView)itemView.findViewById(R.id.doctorimage);
                speciality=(TextView)itemView.findViewById(R.id.speciality);
                doctor_item=(RelativeLayout)itemView.findViewById(R.id.doctor_item);
                doctor_itemsecond=(RelativeLayout)itemView.findViewById(R.id.doctor_itemsecond);
                likeImg=(ImageView)itemView.findViewById(R.id.doc_like);
                ratingBar=(RatingBar)itemView.findViewById(R.id.average_rat);
                videolay2=(RelativeLayout)itemView.findViewById(R.id.videolay2);
                ivVideoCall1=(ImageView) itemView.findViewById(R.id.ivVideoCall1);
                doctor_item.setVisibility(View.GONE);
                doctor_itemsecond.setVisibility(View.VISIBLE);
                doctor_itemsecond.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Opens DoctorDetailsActivity with the id and name of the row at the holder's
                // current adapter position.
                if (v.getId() == R.id.doctor_itemsecond) {
                    Intent i = new Intent(getContext(), DoctorDetailsActivity.class);
                    i.putExtra("doctor_id", Items.get(getAdapterPosition()).get("doctor_id"));
                    i.putExtra("name", Items.get(getAdapterPosition()).get("doctor_name"));
                    startActivity(i);
                }
            }
        }
        /**
         * Holds the spinner of the loading row. There is nothing to bind, so onBindViewHolder only
         * casts it.
         */
        class LoadingViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loading;
            public final int LAYOUT_RES =R.layout.layout_loading_item;

            public LoadingViewHolder(View view) {
                super(view);
                loading = view.findViewById(R.id.loadingIndicator);
            }
        }
    }

    /**
     * Sends a like toggle for one doctor and updates that row's icon and stored state from the reply.
     */
    private void likeApi(final String isliked, final String doctor_id, final RecyclerViewAdapter.MyViewHolder viewHolder){
        // The request carries only the user id and doctor_id. The new like state is read from the
        // reply's message.
        StringRequest postrequest=new StringRequest(Request.Method.POST, Constants.API_SENDLIKE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    Logger.v(TAG, "response=" + "like" + object);
                    String semail = DefensiveClass.optString(object,"status");
                    // Only the message "Liked successfully", ignoring case, counts as liked. Any
                    // other message with status "true" shows the plain icon and stores "false".
                    if(semail.equalsIgnoreCase("true")){
                        String value=object.getString("message");
                        if (value.equalsIgnoreCase("Liked successfully")){
                            viewHolder.likeImg.setImageResource(R.drawable.liked);
                        }else {
                            viewHolder.likeImg.setImageResource(R.drawable.like);
                        }
                        // The row keeps the new state, so a rebind or a reused holder shows it right.
                        for (HashMap<String, String> row : homeArray) {
                            if (row != null && doctor_id.equals(row.get("doctor_id")))
                                row.put("isliked", value.equalsIgnoreCase("Liked successfully") ? "true" : "false");
                        }
                        // Rebinds every row from the updated maps, which also sets the icon again
                        // for the holder changed above.
                        adapter.notifyDataSetChanged();
                    }else if(semail.equalsIgnoreCase("false")){
                        MeetDocApplication.showDialog(getActivity(),
                                getString(R.string.alert),DefensiveClass.optString(object,"message"));
                    }else if(semail.equalsIgnoreCase("error")){
                        MeetDocApplication.showErrorDialog(getActivity(),
                                getString(R.string.alert),DefensiveClass.optString(object,"message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed like request changes nothing and shows nothing, so the icon keeps its old
            // state.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id", doctor_id);
                Log.d(TAG, "getParams: "+params);

                return params;
            }
        };
        // Uses the same 20-second timeout with no retries as the list requests. It has no tag, so
        // a search or a filter does not cancel a like.
        postrequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getContext()).add(postrequest);

    }


    @Override
    public void onRefresh() {
    }


    /**
     * Treats the active network as usable when it is connected or still connecting. Otherwise it
     * shows the network error toast and returns false. With no active network,
     * getActiveNetworkInfo returns null, which falls to the false branch.
     */
    private boolean checkNetwork(){
        ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTING) {

            Log.v("we are connected", "we are connected");

            return true;

        } else {

            MeetDocApplication.normalToast(getActivity(),getString(R.string.neterror));

            return false;
        }


    }

    /**
     * MyDialogCloseListener is implemented, but closing a dialog sets nothing off here.
     */
    @Override
    public void handleDialogClose(DialogInterface dialog) {

    }
}
