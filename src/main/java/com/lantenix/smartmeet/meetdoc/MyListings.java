/*
 * Shows the signed-in user's own space listings in a paged, pull-to-refresh list, and lets the
 * user start a new listing or open an existing one. onActivityCreated wires the views, asks the
 * server whether hosting is blocked, then requests page zero. getListData posts an offset and
 * limit, and its response merges the parsed items into the static listingAry that ListingAdapter
 * draws. Scrolling near the end calls onLoadMore, which requests the next page only while the last
 * response was full; a swipe refresh clears the list and starts again at page zero.
 * Constants.isHostBlocked, set by hostBlock, decides whether the add buttons open ListSpaceStepOne
 * or only show a toast.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.EndlessRecyclerOnScrollListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyListings extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView listView;
    ImageView addButton;
    SwipeRefreshLayout swipeLayout;
    AVLoadingIndicatorView progress;
    TextView listSpace;
    EndlessRecyclerOnScrollListener mScrollListener;
    LinearLayout listingNullLay;
    boolean loadmore = false;
    /**
     * loadMore gates paging. It is set from each list response and cleared just before a
     * scroll-triggered page request, so scrolling keeps at most one such request pending.
     */
    boolean loading = true, loadMore = false;
    int currentPage = 0;

    /**
     * Static, so the adapter outlives this fragment instance; onActivityCreated rebuilds it over
     * the same listingAry object.
     */
    public static ListingAdapter listingAdapter;

    /**
     * Shared list behind ListingAdapter, in which a null entry is drawn as the loading footer.
     * Because it is static, its rows survive recreation of the fragment until a page-zero response
     * or a refresh clears them.
     */
    public static ArrayList<HashMap<String, String>> listingAry = new ArrayList<>();
    static boolean refresh = false;
    public static String TAG = "MyListing";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_listings, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());
        progress = getView().findViewById(R.id.loadingIndicator);
        addButton = getView().findViewById(R.id.addBtn);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        listingNullLay = getView().findViewById(R.id.listingNullLay);
        listSpace = getView().findViewById(R.id.listSpace);
        listView = getView().findViewById(R.id.listView);

        // The list area stays hidden behind the spinner until the first list response or error
        // makes it visible.
        swipeLayout.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        // The adapter holds a reference to listingAry itself, so a change to that list only shows
        // once it is followed by a notify call.
        listingAdapter = new ListingAdapter(getActivity(), listingAry);
        listView.setAdapter(listingAdapter);

        addButton.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        listSpace.setOnClickListener(this);

        mScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                // Fetch only while the last response filled a page and no swipe refresh is
                // running. Clearing loadMore first keeps repeated scroll callbacks from queuing
                // the same page twice. After a failed page request loadMore stays false, so
                // scrolling fetches nothing more until a later response sets it again.
                if (loadMore) {
                    if (!swipeLayout.isRefreshing()) {
                        loadMore = false;
                        getListData(current_page);
                        Log.v(TAG,"On offset"+current_page);
                    }
                }
            }
        };

        listView.addOnScrollListener(mScrollListener);
        // Host access is checked alongside the first page request, and the two responses can
        // arrive in either order.
        hostBlock();

        getListData(0);
    }

    /**
     * Posts user_id, offset and limit for one page of ten listings; pageNumber 0 replaces the list
     * and any other number appends to it. Example: pageNumber 2 sends offset 20 and limit 10,
     * asking for rows 20 to 29.
     */
    private void getListData(final int pageNumber) {

        StringRequest getReq = new StringRequest(Request.Method.POST, Constants.API_MY_LISTINGS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.v(TAG, "res=" + response);
                        progress.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                        swipeLayout.setEnabled(true);

                        // A trailing null is the footer row, so it is removed before new items are
                        // appended and the spinner does not end up mid-list. The check only runs
                        // once the list holds at least Constants.OVERALL_LIMIT entries.
                        if (listingAry != null && listingAry.size() >= Constants.OVERALL_LIMIT) {
                            if (listingAry.get(listingAry.size() - 1) == null) {
                                listingAry.remove(listingAry.size() - 1);
                                listingAdapter.notifyItemRemoved(listingAry.size());
                            }
                        }

                        // A response that arrives during a swipe refresh replaces the list rather
                        // than extending it, and it ends the refresh animation.
                        if (swipeLayout != null) {
                            if (swipeLayout.isRefreshing()) {
                                listingAry.clear();
                                swipeLayout.setRefreshing(false);
                            }
                        }

                        ApiParsing apiParsing = new ApiParsing(getActivity());
                        ArrayList<HashMap<String, String>> tempItems = new ArrayList<>();
                        tempItems.addAll(apiParsing.getMyListing(response));
                        // Page zero also replaces the list, which covers the first load, where no
                        // swipe refresh is running.
                        if (pageNumber == 0) {
                            mScrollListener.resetpagecount();
                            listingAry.clear();
                        }
                        listingAry.addAll(tempItems);
                        // A full page of ten means more rows may exist. For example, 10 items
                        // enable the next fetch, while 7 mark the end and leave scrolling idle.
                        loadMore = tempItems.size() >= 10;
                        // Releases the scroll listener's loading state only when the page held at
                        // least Constants.OVERALL_LIMIT items.
                        if (mScrollListener != null && tempItems.size() >= Constants.OVERALL_LIMIT) {
                            mScrollListener.setLoading(false);
                        }
                        // An empty result hides the RecyclerView, header included, and shows the
                        // empty-state layout. notifyDataSetChanged runs only in the non-empty
                        // branch.
                        if (listingAry.isEmpty()) {
                            listingNullLay.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            listingNullLay.setVisibility(View.GONE);
                            listingAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // On failure the spinner and the refresh animation stop, and the list area is
                // shown with whatever rows listingAry already holds.
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
                swipeLayout.setVisibility(View.VISIBLE);
                refresh = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("offset", Integer.toString(pageNumber * 10));
                params.put("limit", "10");
                Logger.v(TAG,"map="+params);
                return params;
            }
        };
        // 20-second timeout with zero retries, so a slow server gives one error callback rather
        // than a repeated POST.
        getReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(getReq);

    }

    /**
     * Asks the server whether this user may host. A status of "false", in any letter case, sets
     * Constants.isHostBlocked, and any other status string clears it.
     */
    private void hostBlock() {

        StringRequest getReq = new StringRequest(Request.Method.POST, Constants.API_HOST_ACCESS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject statusObj = new JSONObject(response);
                            String status = DefensiveClass.optString(statusObj, "status");
                            Constants.isHostBlocked = status.equalsIgnoreCase("false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        getReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(getReq);

    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Empties the list and redraws at once so old rows vanish while waiting, re-checks host
     * access, then reloads from page zero. The response clears the list again because the swipe is
     * still refreshing.
     */
    private void refreshData() {
        mScrollListener.resetpagecount();
        listingAry.clear();
        listingAdapter.notifyDataSetChanged();
        hostBlock();
        getListData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // EditPropertyType.durationChange is a static flag. It is consumed here so that one change
        // causes one redraw of the rows from listingAry.
        if (EditPropertyType.durationChange) {
            EditPropertyType.durationChange = false;
            listingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The add button locks both itself and listSpace against repeated taps. While
            // Constants.isHostBlocked is set it shows the host-access toast instead of opening
            // ListSpaceStepOne.
            case R.id.addBtn:
                MeetDocApplication.preventMultipleClick(addButton);
                MeetDocApplication.preventMultipleClick(listSpace);
                if (Constants.isHostBlocked) {
                    MeetDocApplication.normalToast(getContext(), getString(R.string.host_access));
                } else {
                    startActivity(new Intent(getActivity(), ListSpaceStepOne.class));
                }
                break;

            // Same check as the add button, but only listSpace is locked.
            case R.id.listSpace:
                MeetDocApplication.preventMultipleClick(listSpace);
                if (Constants.isHostBlocked) {
                    MeetDocApplication.normalToast(getContext(), getString(R.string.host_access));
                } else {
                    startActivity(new Intent(getActivity(), ListSpaceStepOne.class));
                }
                break;
        }

    }

    /**
     * Row 0 is always the header and row p shows Items[p - 1], so every index taken from a
     * position is shifted by one. Example: three listings give getItemCount 4, with rows 1, 2 and
     * 3 drawing indexes 0, 1 and 2.
     */
    public class ListingAdapter extends RecyclerView.Adapter {

        private Context mContext;

        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        // IF the view under inflation and population is header or Item
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        ArrayList<HashMap<String, String>> Items;

        public ListingAdapter(Context ctx, ArrayList<HashMap<String, String>> items) {
            this.mContext = ctx;
            this.Items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header_title, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == TYPE_FOOTER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
                return new FooterViewHolder(v);
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_list_items, parent, false);
                return new MyViewHolder(v);
            }
            // Not reached for the view types getItemViewType produces, since it returns only these
            // three.
            return null;
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return TYPE_HEADER;
            }
            // A null map in the list marks the footer row that shows the loading spinner.
            HashMap<String, String> propertyDataPair = Items.get(position - 1);
            if (propertyDataPair == null) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitle, pageTitleListings;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleListings = itemView.findViewById(R.id.pageTitleListings);
                pageTitle.setVisibility(View.GONE);
                pageTitleListings.setVisibility(View.VISIBLE);
                // The header shows the listings title and hides the generic page title.
                pageTitleListings.setText(getString(R.string.listings));
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView image, arrow;
            TextView name;
            TextView listingStatus;
            RelativeLayout editListing;

            public MyViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                name = itemView.findViewById(R.id.name);
                listingStatus = itemView.findViewById(R.id.listName);
                editListing = itemView.findViewById(R.id.editListing);
                arrow = itemView.findViewById(R.id.arrow);

                // This listener handles taps until onBindViewHolder replaces it with a listener of
                // its own for the bound row.
                editListing.setOnClickListener(this);
                // In right-to-left layouts the arrow is turned 180 degrees so it points the other
                // way.
                if (MeetDocApplication.isRTL(getContext())) {
                    arrow.setRotation(180);
                } else {
                    arrow.setRotation(0);

                }
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.editListing:
                        if (ListingAdapter.this.Items.size() > 0) {
                            MeetDocApplication.preventMultipleClick(editListing);
                            // A completed listing opens EditListing; any other status resumes the
                            // creation flow at ListSpaceStepTwo. The position extra is the index
                            // into Items, which is the static listingAry, and not the adapter row.
                            if (ListingAdapter.this.Items.get(getAdapterPosition() - 1).get("status").equalsIgnoreCase("completed")) {
                                Intent intent = new Intent(getActivity(), EditListing.class);
                                intent.putExtra("status", "completed");
                                intent.putExtra("position", getAdapterPosition() - 1);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                                intent.putExtra("status", "incomplete");
                                intent.putExtra("position", getAdapterPosition() - 1);
                                startActivity(intent);
                            }

                        }
                        break;

                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                try {
                    // If a key is absent, get returns null and the next equals throws. The catch
                    // below then leaves the row partly bound, with views not yet set keeping their
                    // recycled content.
                    HashMap<String, String> singleItem = Items.get(position - 1);
                    String imgURL = singleItem.get("image_org");
                    // An empty image URL shows the app icon instead of loading through Picasso.
                    if (!imgURL.equals("")) {
                        Picasso.get().load(imgURL).fit().centerCrop().into(myViewHolder.image);
                    } else {
                        myViewHolder.image.setImageResource(R.mipmap.app_icon);
                    }
                    // Without a list name, the title is built from room and city; for example,
                    // room_name "Studio" and city "Lyon" give "Studio in Lyon".
                    if (singleItem.get("list_name").equals("")) {
                        myViewHolder.name.setText(singleItem.get("room_name") + " in " + singleItem.get("city"));
                    } else {
                        myViewHolder.name.setText(singleItem.get("list_name"));
                    }
                    // The raw status is translated for display, while the click logic still
                    // compares the raw value with "completed".
                    myViewHolder.listingStatus.setText(MeetDocApplication.translateString(mContext, singleItem.get("status"), Constants.TAG_LIST_STATUS));


                    // Captures the bound position, so a tap opens index position - 1 using the
                    // same completed/incomplete split as MyViewHolder.onClick.
                    myViewHolder.editListing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ListingAdapter.this.Items.size() > 0) {
                                if (ListingAdapter.this.Items.get(position - 1).get("status").equalsIgnoreCase("completed")) {
                                    Intent intent = new Intent(getActivity(), EditListing.class);
                                    intent.putExtra("status", "completed");
                                    intent.putExtra("position", position - 1);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                                    intent.putExtra("status", "incomplete");
                                    intent.putExtra("position", position - 1);
                                    startActivity(intent);
                                }

                            }
                        }
                    });


                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header.
            return Items.size() + 1;
        }
    }

}
