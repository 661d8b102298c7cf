/*
 * Shows the signed-in user's liked doctors in a swipe-to-refresh list loaded page by page from the
 * likes endpoint. getList posts the user id, offset and limit through Volley, turns each result
 * into a map of strings and adds it to the static homeArray. The inner DoctorAdapter reads
 * homeArray directly, so every change to the list must be followed by an adapter notify call. A
 * null entry in homeArray stands for a loading row and gets its own view type. Tapping a row's
 * like icon calls likeApi, which can drop that doctor from the list, and tapping the row opens
 * DoctorDetailsActivity.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

public class LikedList extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    EditText searchEdit;
    ImageView galleryBtn, backImg;
    TextView savedTitle, nodata;
    LinearLayout emptylay;
    String TAG = "LikedList";
    RelativeLayout applyLay;
    DoctorAdapter adapter;
    /**
     * loading is the full-screen indicator, visible from onActivityCreated until getList receives
     * any reply or error.
     */
    AVLoadingIndicatorView loading, loader;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;

    /**
     * Static, so the list outlives this fragment and is shared by every instance; the adapter is
     * given this same list object rather than a copy of its contents.
     */
    public static ArrayList<HashMap<String, String>> homeArray = new ArrayList<HashMap<String, String>>();

    /**
     * isLoading is true while the first request is pending or after an empty page, and becomes
     * false once a page with at least one result arrives.
     */
    private boolean isLoading;
    private boolean isScroll = false;
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * offsetCnt counts pages requested so far; limitCnt is the page size and is always sent as the
     * limit parameter.
     */
    private int offsetCnt = 0, limitCnt = 35;
    /**
     * Set when getList queues a request and cleared by its reply or error; onRefresh ignores pulls
     * while it is set.
     */
    boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search_doctor layout is reused here; its search controls are hidden in
        // onActivityCreated.
        return inflater.inflate(R.layout.search_doctor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null at this point because onCreateView has already returned the
        // inflated layout.
        swipeLayout = getView().findViewById(R.id.swipeLayout);

        recyclerView = getView().findViewById(R.id.recyclerView);
        applyLay = getView().findViewById(R.id.applyLay);
        savedTitle = getView().findViewById(R.id.savedtitle);
        backImg = getView().findViewById(R.id.back);
        galleryBtn = getView().findViewById(R.id.galleryBtn);
        loading = getView().findViewById(R.id.loading);

        searchEdit = getView().findViewById(R.id.search);
        emptylay = getView().findViewById(R.id.nullLay);

        nodata = getView().findViewById(R.id.nodata);


        // The shared layout's title and empty-state text are switched to the saved-list strings.
        savedTitle.setText(getString(R.string.saved));
        nodata.setText(getString(R.string.nosaved));


        // Hides the layout's apply bar and search field and shows the saved-list title in their
        // place.
        applyLay.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        savedTitle.setVisibility(View.VISIBLE);

        loading.setVisibility(View.VISIBLE);


        // The adapter shows the static homeArray as it stands, so rows left from an earlier
        // instance appear until the first reply clears them.
        adapter = new DoctorAdapter(getContext(), homeArray);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Starts from the first page: offset 0 makes the reply clear homeArray before filling it,
        // and isLoading stays true until that reply arrives.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        getList(0);

        galleryBtn.setOnClickListener(this);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onRefresh() {
        // A pull that arrives while a request is still pending is dropped, so a second first-page
        // request is not queued on top of it.
        if (!refreshing) {
            offsetCnt = 0;
            isScroll = false;
            getList(0);
        }
    }

    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if(!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    Log.e("haint", "Load More");
                    homeArray.add(null);
                    adapter.notifyItemInserted(homeArray.size() - 1);
                    offsetCnt++;
                    int limitCnt = offsetCnt * LikedList.this.limitCnt;
                    isScroll = true;

                    if(checkNetwork()) {
                        getList(limitCnt);
                    }
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Posts one page request. offsetcnt is sent as the offset and also decides how the reply is
     * merged: 0 replaces the list, any other value appends to it.
     */
    private void getList(final int offsetcnt) {
        refreshing = true;

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_GETLIKES,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: likedlist"+isScroll+response);
                            // The swipe spinner, refreshing flag and loading indicator are reset
                            // before parsing, so a malformed body still stops the spinners.
                            swipeLayout.setRefreshing(false);
                            refreshing = false;
                            loading.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            // Only a status of "true" (in any case) changes the list; "error"
                            // shows a blocking dialog unless one is already showing, and any other
                            // status shows a toast with the server message.
                            if (status.equalsIgnoreCase("true")) {
                                // When isScroll is set, the last entry is the null loading row; it
                                // is removed before the new rows are appended.
                                if(isScroll){
                                    homeArray.remove(homeArray.size() - 1);
                                    adapter.notifyItemRemoved(homeArray.size());
                                }
                                // Offset 0 means a fresh load, so earlier rows are discarded; for
                                // example, a pull to refresh after three pages leaves only the new
                                // first page.
                                if(offsetcnt == 0)
                                    homeArray.clear();



                                // Each result object becomes one map of strings. Keys missing from
                                // the reply are filled by DefensiveClass.optString, but speciality
                                // must be present as an array or getJSONArray throws into the
                                // catch.
                                JSONArray result = jsonObject.getJSONArray("result");

                                for (int i = 0; i < result.length(); i++) {
                                    HashMap<String, String> hash = new HashMap<>();
                                    JSONObject jsonObject1 = result.getJSONObject(i);


                                    String doctor_id = DefensiveClass.optString(jsonObject1, "doctor_id");
                                    String doctor_name = DefensiveClass.optString(jsonObject1, "doctor_name");
                                    String doctor_image = DefensiveClass.optString(jsonObject1, "doctor_image");

                                    String isLiked = DefensiveClass.optString(jsonObject1, "isliked");
                                    String average_rating = DefensiveClass.optString(jsonObject1, "average_rating");
                                    String total_review = DefensiveClass.optString(jsonObject1, "total_review");
                                    // speciality is kept as JSON array text and parsed again in
                                    // onBindViewHolder, which shows the name of the first entry.
                                    String speciality = jsonObject1.getJSONArray("speciality").toString();
                                    String isVideovisit = DefensiveClass.optString(jsonObject1, "isVideovisit");


                                    hash.put("doctor_id", doctor_id);
                                    hash.put("doctor_name", doctor_name);
                                    hash.put("doctor_image", doctor_image);
                                    hash.put("isliked", isLiked);
                                    hash.put("average_rating", average_rating);
                                    hash.put("total_review", total_review);
                                    hash.put("speciality", speciality);
                                    hash.put("isVideovisit", isVideovisit);

                                    homeArray.add(hash);



                                }
                                // A single full refresh covers the clear, the removed placeholder
                                // and the appended rows.
                                adapter.notifyDataSetChanged();

                                recyclerView.setVisibility(View.VISIBLE);
                                // An empty page leaves isLoading true, which blocks further paging
                                // until the next fresh load.
                                if (result.length() > 0) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }
                                // The empty-state layout depends on the size of the whole list,
                                // not just this page, so a later empty page does not hide rows
                                // already shown.
                                if(homeArray.size()==0){
                                    emptylay.setVisibility(View.VISIBLE);
                                }else {
                                    emptylay.setVisibility(View.GONE);
                                }

                            } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                                    MeetDocConstant.disabledDialog(getActivity(), DefensiveClass.optString(jsonObject, "message"));

                            } else
                                MeetDocConstant.normalToast(getActivity(), DefensiveClass.optString(jsonObject, "message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the list is left as it was; only the spinners stop
                // and refreshing is cleared so a new pull is accepted.
                Logger.e("Login Error", "Error: " + error.getMessage());
                swipeLayout.setRefreshing(false);
                refreshing = false;
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the request body, so the offset is the value
                // passed to getList, while the limit always comes from the limitCnt field.
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("offset", offsetcnt + "");
                params.put("limit", "" + limitCnt);

                Log.e("getParams", "saved" + params.toString());
                return params;
            }
        };
        // Uses a 20-second timeout with no retries, so a slow request fails once instead of being
        // sent again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Every call uses the application's one request queue.
        RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        queue.add(postRequest);

    }


    /**
     * Sends the doctor id to the like endpoint, and the reply decides the icon shown in holder. A
     * reply treated as an unlike also removes entry pos from homeArray, because this screen lists
     * only liked doctors.
     */
    private void likeApi(final String type, final String id, final DoctorAdapter.MyViewHolder holder, final int pos) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_SENDLIKE,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Logger.v(TAG, "response=like" + jsonObject);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // Only the message "Liked successfully" (ignoring case) counts as
                                // a like; any other message that comes with a true status is
                                // handled as an unlike.
                                if (jsonObject.getString("message").equalsIgnoreCase("Liked successfully"))
                                    holder.likeImg.setImageResource(R.drawable.liked);
                                else {
                                    holder.likeImg.setImageResource(R.drawable.like);
                                    homeArray.remove(pos);
                                    adapter.notifyDataSetChanged();
                                }
                                // After a removal the empty-state layout is updated, so unliking
                                // the last doctor shows the no-saved text.
                                if(homeArray.size()==0){
                                    emptylay.setVisibility(View.VISIBLE);
                                }else {
                                    emptylay.setVisibility(View.GONE);
                                }

                            }
                            else if (status.equalsIgnoreCase("false")) {
                                // Statuses "false" and "error" both show the server message in an
                                // alert dialog; any other status changes nothing.
                                MeetDocConstant.showDialog(getActivity(),
                                        getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));

                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocConstant.showDialog(getActivity(),
                                        getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id", id);

                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        queue.add(postRequest);

    }

    /**
     * Treats the network as usable when it is connected or still connecting; otherwise it shows a
     * network-error toast and returns false. getActivity() must be non-null when this is called.
     */
    private boolean checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocConstant.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }


    /**
     * Draws homeArray entries as doctor rows, and each null entry as a loading row, using the type
     * that getItemViewType chooses.
     */
    public class DoctorAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> Items;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        public DoctorAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;

        }

        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.doctor_listitem, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder viewo, final int position) {

            if (viewo instanceof MyViewHolder) {
                Log.e("holdercheck", "-myviewholder"+position);
                final MyViewHolder holder = (MyViewHolder) viewo;
                HashMap<String, String> hash = Items.get(position);

                // An empty image URL shows the placeholder directly; otherwise Picasso loads the
                // image and uses the same placeholder while it loads and if it fails.
                if (hash.get("doctor_image").equalsIgnoreCase(""))
                    holder.image.setImageResource(R.drawable.doctorplaceholder);
                else
                    Picasso.get().load(hash.get("doctor_image")).error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder).fit().centerCrop().into(holder.image);

                holder.name.setText(hash.get("doctor_name"));
                // averageratingtxt shows the review count, the same value that total_review shows
                // further down.
                holder.averageratingtxt.setText(Items.get(position).get("total_review"));
                // The video-visit badge appears only when isVideovisit is "true" in any case; any
                // other value, including an empty one, hides it.
                if (Items.get(position).get("isVideovisit").equalsIgnoreCase("true"))
                    holder.videolay2.setVisibility(View.VISIBLE);
                else
                    holder.videolay2.setVisibility(View.GONE);

                try {
                    // Shows the name of the first speciality object. An empty string, an empty
                    // array or bad JSON leaves the text unchanged, because the catch swallows
                    // every exception.
                    if(!hash.get("speciality").equalsIgnoreCase("")){
                        JSONArray jsonArray= new JSONArray(hash.get("speciality"));
                        if(jsonArray.length()>0){
                            JSONObject jsonObject= jsonArray.getJSONObject(0);
                            String name= jsonObject.getString("name");
                            holder.speciality.setText(name);
                        }
                    }
                }catch (Exception e){}



                if (hash.get("isliked").equalsIgnoreCase("true"))
                    holder.likeImg.setImageResource(R.drawable.liked);
                else
                    holder.likeImg.setImageResource(R.drawable.like);
                holder.total_review.setText(hash.get("total_review"));
                // An empty or non-numeric average_rating shows as zero, since DefensiveClass values
                // are inserted without checking.
                float rating = 0;
                try {
                    rating = Float.parseFloat(hash.get("average_rating"));
                } catch (NumberFormatException e) {
                }
                holder.ratingBar.setRating(rating);



                // position is where this row was bound; the click reads that entry again for its
                // current isliked and doctor_id, and passes position to likeApi as the index to
                // remove on an unlike.
                holder.likeImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, String> hash = Items.get(position);
                        likeApi(hash.get("isliked"), hash.get("doctor_id"), holder, position);
                    }
                });
            } else if (viewo instanceof LoadingViewHolder) {
                Log.e("holdercheck", "-loadingholder"+position);
                LoadingViewHolder loadingHolder = (LoadingViewHolder) viewo;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is a loading row and any other entry is a doctor row, which matches the
            // two holder types created in onCreateViewHolder.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        /**
         * Only the second item layout is used: the first is hidden, and the second is shown and
         * acts as the row's click target.
         */
        public class MyViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {

            TextView name, speciality, total_review,averageratingtxt;
            ImageView image, likeImg;
            RatingBar ratingBar;
            RelativeLayout videolay2,doctor_item,doctor_itemsecond;
            CardView mainLay;

            public MyViewHolder(View view) {
                super(view);
                doctor_item=view.findViewById(R.id.doctor_item);
                averageratingtxt=view.findViewById(R.id.total_review2);
                doctor_itemsecond=view.findViewById(R.id.doctor_itemsecond);
                videolay2=view.findViewById(R.id.videolay2);
                image = view.findViewById(R.id.doctorimage);

                likeImg = view.findViewById(R.id.doc_like);
                name = view.findViewById(R.id.doc_name);
                speciality = view.findViewById(R.id.speciality);
                ratingBar = view.findViewById(R.id.average_rat);
                total_review = view.findViewById(R.id.total_review);
                doctor_item.setVisibility(View.GONE);
                doctor_itemsecond.setVisibility(View.VISIBLE);
                doctor_itemsecond.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                int id = v.getId();

                if (id==R.id.image){

                }
                else if (id==R.id.doctor_itemsecond){
                    Intent intent = new Intent(getContext(), DoctorDetailsActivity.class);
                    // getAdapterPosition is read at click time, so the extras come from the entry
                    // at the row's current place in the list.
                    intent.putExtra("doctor_id", Items.get(getAdapterPosition()).get("doctor_id"));
                    intent.putExtra("name", Items.get(getAdapterPosition()).get("doctor_name"));
                    startActivity(intent);
                }
            }
        }

        public class LoadingViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            /**
             * Names the same layout that onCreateViewHolder inflates for VIEW_TYPE_LOADING.
             */
            public final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;
            public LoadingViewHolder(View view) {
                super(view);
                loading = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
            }
        }
    }
}
