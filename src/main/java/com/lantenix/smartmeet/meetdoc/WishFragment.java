/*
 * Shows the signed-in user's saved wishlists as a list with a title header row, or an empty-state
 * layout with an explore button when there are none. After the activity is created it wires the
 * views, fonts and pull-to-refresh, binds the adapter to the static wishAry, and calls loadData,
 * which sends a Volley POST through getWishDatas. The response listener parses the reply into that
 * same static list and switches between the list and the empty layout; the error listener only
 * hides the spinners. Because the list and adapter are static, loaded rows outlive a single
 * fragment instance. onResume reloads when WishlistActivity has set its fromWishFragment flag.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomTypefaceSpan;
import com.lantenix.smartmeet.external.FontCache;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WishFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Static, so it is replaced each time onActivityCreated runs; onResume calls
     * notifyDataSetChanged on it.
     */
    public static WishAdapter wishAdapter;
    /**
     * The adapter holds this exact list, so the clear and addAll calls in this class are what the
     * adapter shows once notified.
     */
    public static ArrayList<HashMap<String, String>> wishAry = new ArrayList<>();
    /**
     * Cleared together with wishAry when a refresh response arrives and logged after parsing;
     * nothing in this class adds to it.
     */
    public static ArrayList<String> wishNameAry = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayout wishNullLay;
    TextView startExplore;
    SwipeRefreshLayout swipeLayout;
    AVLoadingIndicatorView loader;
    LinearLayoutManager linearLayoutManager;
    Typeface font, boldFont;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wish_fragment, container, false);
        Logger.i("wish_main_layout", "wish_main_layout: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MeetDocConstant.init(getContext());
        MeetDocConstant.registerReceiver(getContext());

        swipeLayout = getView().findViewById(R.id.swipeLayout);
        recyclerView = getView().findViewById(R.id.recyclerView);
        wishNullLay = getView().findViewById(R.id.wishNullLay);
        startExplore = getView().findViewById(R.id.startExplore);
        loader = getView().findViewById(R.id.loadingIndicator);

        //font
        font = FontCache.get("font_light.ttf", getActivity());
        boldFont = FontCache.get("font_semibold.ttf", getActivity());

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);

        // The list does not take part in nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation());
        ((DividerItemDecoration) itemDecoration).setDrawable(getResources().getDrawable(R.drawable.whitespace));
        recyclerView.addItemDecoration(itemDecoration);
        wishAdapter = new WishAdapter(getActivity(), wishAry);
        recyclerView.setAdapter(wishAdapter);

        loadData();

        startExplore.setOnClickListener(this);
    }

    /**
     * With an empty list the recycler is hidden and the fetch shows the centre loader, because
     * getParams sees an empty, non-refreshing list. With rows left from an earlier instance, the
     * refresh spinner is turned on first. The response clears the old rows only while refreshing,
     * so for example 3 stale rows are replaced rather than followed by a second copy.
     */
    private void loadData() {
        try {
            if (wishAry.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                getWishDatas();
            } else {
                // Posted to the swipe layout's queue, so setRefreshing and the fetch run after the
                // current UI work.
                swipeLayout.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         swipeLayout.setRefreshing(true);
                                         getWishDatas();
                                     }
                                 }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers must either empty wishAry or leave the refresh spinner on before calling this.
     * Otherwise the parsed rows are appended to the old ones.
     */
    private void getWishDatas() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_GET_WISHLIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Pull-to-refresh is disabled in getParams during a first load and is
                        // turned back on here.
                        swipeLayout.setEnabled(true);
                        // Only a pull-to-refresh clears the old rows. Other paths rely on wishAry
                        // already being empty.
                        if (swipeLayout != null && swipeLayout.isRefreshing()) {
                            wishAry.clear();
                            wishNameAry.clear();
                            swipeLayout.setRefreshing(false);
                        }

                        ApiParsing apiParsing = new ApiParsing(getActivity());
                        wishAry.addAll(apiParsing.getWishlist("wishlist", response));
                        Logger.v("wishNameAry", "wishNameAry=" + wishNameAry);
                        // An empty parse result shows the empty-state layout, whether it is the
                        // first load or a refresh.
                        if (wishAry.size() == 0) {
                            wishNullLay.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            wishAdapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            wishNullLay.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the current rows stay as they are. The empty layout appears
                        // only if nothing has been loaded.
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        loader.setVisibility(View.GONE);
                        if (wishAry.size() == 0) {
                            wishNullLay.setVisibility(View.VISIBLE);
                        }
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads the params when it builds the request body off the main thread, so
                // the view changes are posted to the UI thread. The centre loader and the disabled
                // swipe apply only to a first load, not to a pull that already shows a spinner.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wishNullLay.setVisibility(View.GONE);
                        if (wishAry.size() == 0 &&!swipeLayout.isRefreshing()) {
                            loader.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                    }
                });
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", "0");
                return params;
            }
        };


        //Below line of code is used to set TimeOut of volley string request.
        int timeOut = 20000;
        // Waits 20000 ms for a single attempt, with zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // All requests share the application's queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Row 0 is always the header, so every data row sits one position past its list index. For
     * example, 3 wishlists make 4 rows, and positions 1 to 3 read indices 0 to 2.
     */
    public class WishAdapter extends RecyclerView.Adapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        ArrayList<HashMap<String, String>> Items;
        Context context;


        public WishAdapter(Context context, ArrayList<HashMap<String, String>> List) {
            this.Items = List;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView image;
            TextView name;
            RelativeLayout mainlay;

            public MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.image);
                name = view.findViewById(R.id.name);
                mainlay = view.findViewById(R.id.mainLay);
                mainlay.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.mainLay) {
                    MeetDocConstant.preventMultipleClick(mainlay);
                    // Adapter position 0 is the header row, so data index is position minus one;
                    // the position extra sent below is that list index too.
                    HashMap<String, String> map = Items.get(getAdapterPosition() - 1);
                    // A wishlist whose listing_count is "0" opens nothing when tapped.
                    if (!map.get("listing_count").equals("0")) {
                        Intent intent = new Intent(getActivity(), WishlistActivity.class);
                        intent.putExtra("wish_id", map.get("wish_id"));
                        intent.putExtra("wish_name", map.get("wish_name"));
                        intent.putExtra("gCount", map.get("listing_count"));
                        intent.putExtra("defaultType", map.get("default"));
                        intent.putExtra("position", getAdapterPosition() - 1);
                        startActivity(intent);
                    }
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;

            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = view.findViewById(R.id.pageTitle);
                // The header title is set once when the holder is created, and onBindViewHolder
                // never touches the header.
                pageTitle.setText(getString(R.string.saved));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header_title, parent, false);
                return new HeaderViewHolder(headerView);
            }
            View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_items, parent, false);
            return new MyViewHolder(listView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int pos) {

            if (holder1 instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) holder1;
                // Position 0 is the header row
                HashMap<String, String> map = Items.get(pos - 1);

                // The image URL comes straight from the parsed map and is scaled to fill the view,
                // cropped at the centre.
                Picasso.get().load(map.get("image")).fit().centerCrop().into(holder.image);

                // The label is the name, three spaces, the count and the localized word for
                // listings, styled by getSavedName.
                holder.name.setText(getSavedName(map.get("wish_name"), "   " + map.get("listing_count") + " " + getString(R.string.listings)));


            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header.
            return Items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe layout is already refreshing when it calls this, so the response clears the
        // old rows before adding the new ones.
        getWishDatas();
    }

    /**
     * The name gets the bold font and the rest gets the light font. The first character after the
     * name has no span. With "Trip" and "   5 listings" (13 chars), the bold span covers 0 to 4,
     * index 4 is left plain, and the light span covers 5 to 17, the full length.
     */
    private SpannableString getSavedName(String name, String listing) {
        SpannableString spannableString = new SpannableString(name + listing);
        spannableString.setSpan(new CustomTypefaceSpan("", boldFont), 0, name.length(), 0);
        spannableString.setSpan(new CustomTypefaceSpan("", font), name.length() + 1, name.length() + listing.length(), 0);
        return spannableString;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read and reset here, so each time it is set triggers only one reload. The
        // list is emptied and the adapter notified first, so the fetch that follows shows the
        // centre loader and does not append to stale rows.
        if (WishlistActivity.fromWishFragment) {
            WishlistActivity.fromWishFragment = false;
            wishAry.clear();
            wishAdapter.notifyDataSetChanged();
            getWishDatas();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.startExplore) {
            // The user type is matched case-insensitively. "user" goes to the user home, and any
            // other value goes to the doctor home. Both branches first pass the button to
            // preventMultipleClick.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                MeetDocConstant.preventMultipleClick(startExplore);
                MeetDocConstant.switchToHomeUser(getContext());
            } else {
                MeetDocConstant.preventMultipleClick(startExplore);;
                MeetDocConstant.switchToHomeDoctor(getContext());
            }
        }
    }
}
