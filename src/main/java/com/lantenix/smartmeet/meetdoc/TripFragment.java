/*
 * Loads reservation rows page by page into a list shared with TripAdapter, with pull-to-refresh,
 * an endless-scroll footer and an empty view. onActivityCreated clears the list, attaches the
 * adapter and scroll listener, and loads page 0; onLoadMore, onRefresh and onResume also go
 * through getTrips. getTrips posts user_id, type, offset and limit. Its callback removes the
 * footer, replaces or extends trips with the rows from parseTrips, and calls showList to settle
 * the views. type, from, trips and pageLimit are instance fields, so the same flow can run with
 * other values.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.EndlessRecyclerOnScrollListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Trips tab of the guest shell: the guest's reservations and inquiries from api/gettrips, ten per
 * page. A row opens ProceedToPay with "from" = TAG and "id" = the reservation id, which
 * ProceedToPay loads as a trip (pay an accepted request, cancel, chat).
 */
public class TripFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also the default value of from. TripAdapter compares from with it to decide whether a row
     * shows the host or the guest.
     */
    public static String TAG = "TripFragment";
    /**
     * Static so the logout paths can clear it; the adapter holds this same list. A null entry is
     * the loading footer shown while the next page loads.
     */
    public static ArrayList<HashMap<String, String>> tripAry = new ArrayList<HashMap<String, String>>();

    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;
    SwipeRefreshLayout swipeLayout;
    LinearLayout nullLay;
    TextView title, nullText, startExplore;
    TripAdapter tripAdapter;
    EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * loadMore is true only after a full page arrives. loaded becomes true at the first onResume,
     * so only later resumes reload.
     */
    boolean loadMore = false, loaded = false;
    static final int PAGE_LIMIT = 10;
    /** The guest's trips; HostCalendar loads a host's reservations into its own list, a page of 100. */
    ArrayList<HashMap<String, String>> trips = tripAry;
    String type = "guest", from = TAG;
    /**
     * The offset for page n is n * pageLimit, so page 2 with the default 10 asks for offset 20,
     * limit 10.
     */
    int pageLimit = PAGE_LIMIT;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        progress = view.findViewById(R.id.loadingIndicator);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        nullLay = view.findViewById(R.id.nullLay);
        title = view.findViewById(R.id.title);
        nullText = view.findViewById(R.id.nullText);
        startExplore = view.findViewById(R.id.startExplore);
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
        startExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.preventMultipleClick(startExplore);
                // The trips tab lives in the guest shell, so exploring goes to its home tab.
                MeetDocApplication.switchtoHome(getActivity());
            }
        });
        swipeLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Drops rows left in the static list by an earlier instance before the adapter is
        // attached.
        trips.clear();
        tripAdapter = new TripAdapter(getActivity(), trips, from);
        recyclerView.setAdapter(tripAdapter);
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Skipped while a pull-to-refresh runs, since that reload starts again from page
                // 0. loadMore is cleared before the request so further scroll events do not
                // request the same page again.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    getTrips(current_page);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        getTrips(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from ProceedToPay (paid, cancelled) reloads the first page; the first resume
        // follows onActivityCreated, which already loads it.
        if (loaded) {
            // The scroll listener is reset with every page-0 reload, here and in onRefresh.
            mScrollListener.resetpagecount();
            getTrips(0);
        }
        loaded = true;
    }

    @Override
    public void onRefresh() {
        mScrollListener.resetpagecount();
        getTrips(0);
    }

    private void getTrips(final int page) {
        // A first-page load shows the central indicator unless the swipe spinner is already
        // showing, and disables swiping until showList. A later page appends the null footer
        // instead.
        if (page == 0 && !swipeLayout.isRefreshing()) {
            progress.setVisibility(View.VISIBLE);
            swipeLayout.setEnabled(false);
        } else if (page > 0) {
            // a null entry shows the loading footer while the next page loads
            trips.add(null);
            // Notified as a single insert at the end, so only the footer row is added.
            tripAdapter.notifyItemInserted(trips.size() - 1);
        }
        nullLay.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_TRIPS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(from, "res=" + response);
                // The response can arrive after the fragment is detached. Returning early avoids
                // touching views or passing a null activity to parseTrips.
                if (getActivity() == null || !isAdded())
                    return;
                // The footer goes before clearing or appending, so a null entry never ends up
                // among real rows.
                removeFooter();
                // Page 0 replaces the list, which covers the refresh and onResume reloads.
                if (page == 0)
                    trips.clear();
                ArrayList<HashMap<String, String>> rows = parseTrips(getActivity(), response);
                trips.addAll(rows);
                // A full page means more may follow. With pageLimit 10, a page of 10 rows enables
                // the next load and a page of 7 stops paging.
                loadMore = rows.size() >= pageLimit;
                if (loadMore)
                    mScrollListener.setLoading(false);
                showList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(from, "Error: " + error.getMessage());
                if (getActivity() == null || !isAdded())
                    return;
                // On error the footer is removed and the existing rows are shown again, without a
                // toast.
                removeFooter();
                showList();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("type", type);
                params.put("offset", Integer.toString(page * pageLimit));
                params.put("limit", Integer.toString(pageLimit));
                Logger.v(from, "params=" + params);
                return params;
            }
        };
        // 20-second timeout with zero retries, so a slow POST fails once and is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue(getContext());
        queue.add(request);
    }

    private void removeFooter() {
        // Only a trailing null is the footer. After the remove, trips.size() equals the footer's
        // old index, which is why that value is notified.
        if (trips.size() > 0 && trips.get(trips.size() - 1) == null) {
            trips.remove(trips.size() - 1);
            tripAdapter.notifyItemRemoved(trips.size());
        }
    }

    private void showList() {
        progress.setVisibility(View.GONE);
        // Clears both the central indicator and the swipe spinner and re-enables swiping,
        // whichever of them started the load.
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
        // A full refresh is notified because page 0 may have replaced every row.
        tripAdapter.notifyDataSetChanged();
        if (trips.size() > 0) {
            nullLay.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            nullLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows of an api/gettrips (or host reservations) response: every field of each "result" entry
     * as a string. status "error" means the account is disabled.
     */
    static ArrayList<HashMap<String, String>> parseTrips(Context context, String response) {
        // Always returns a list. It is empty for a status other than "true", a missing result
        // array or malformed JSON, so callers can addAll without checks.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            String status = DefensiveClass.optString(json, Constants.TAG_STATUS);
            if (status.equalsIgnoreCase("true")) {
                JSONArray result = json.optJSONArray(Constants.TAG_RESULT);
                if (result != null) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.optJSONObject(i);
                        // Entries of result that are not objects are skipped.
                        if (item == null)
                            continue;
                        HashMap<String, String> map = new HashMap<>();
                        Iterator<String> keys = item.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Every field is stored as a string, whatever its JSON type.
                            map.put(key, DefensiveClass.optString(item, key));
                        }
                        rows.add(map);
                    }
                }
            } else if (status.equalsIgnoreCase("error") && (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())) {
                MeetDocApplication.disabledDialog(context, DefensiveClass.optString(json, "message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Reservation rows (trips of a guest, reservations of a host). from is the screen's TAG, passed
     * on to ProceedToPay; a host row shows the guest, a guest row the host.
     */
    static class TripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Footer rows are the null entries the fragment adds while paging; getItemViewType maps
         * them to TYPE_FOOTER.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        final Context context;
        final ArrayList<HashMap<String, String>> items;
        final String from;

        TripAdapter(Context context, ArrayList<HashMap<String, String>> items, String from) {
            this.context = context;
            this.items = items;
            this.from = from;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) == null ? TYPE_FOOTER : TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
                footer.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                // The footer needs no binding, so a plain anonymous holder is enough;
                // onBindViewHolder skips it through the instanceof check.
                return new RecyclerView.ViewHolder(footer) {
                };
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_item, parent, false);
            return new TripHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof TripHolder))
                return;
            TripHolder holder = (TripHolder) viewHolder;
            HashMap<String, String> trip = items.get(position);
            // Rows whose from equals TAG are the guest's own trips. Any other from is treated as a
            // host view and shows the guest's name and picture.
            boolean asHost = !from.equals(TAG);

            holder.status.setText(MeetDocApplication.translateString(context, value(trip, Constants.TAG_STATUS), "status"));
            holder.listName.setText(value(trip, Constants.TAG_LIST_NAME));
            holder.dates.setText(dates(trip));
            if (asHost)
                holder.userName.setText(context.getString(R.string.bookedby) + " " + value(trip, Constants.TAG_GUEST_NAME));
            else
                holder.userName.setText(context.getString(R.string.hostedby) + " " + value(trip, Constants.TAG_HOST_NAME));

            String guests = value(trip, Constants.TAG_GUEST_COUNT);
            String total = value(trip, Constants.TAG_GRAND_TOTAL);
            // Joins the guest count and the total with a centre-dot separator and drops either
            // part when empty. For 2 guests and total 150 in "$", the text is the guest count, the
            // separator, then "$150". With no guest count only "$150" remains.
            StringBuilder about = new StringBuilder();
            if (!guests.isEmpty())
                about.append(guests).append(" ").append(context.getString(R.string.guests));
            if (!total.isEmpty()) {
                if (about.length() > 0)
                    about.append(" ").append(context.getString(R.string.center_fullstop)).append(" ");
                about.append(value(trip, Constants.TAG_CURRENCY)).append(total);
            }
            holder.about.setText(about.toString());

            // The host view prefers the guest's picture and the guest view the listing's. Both
            // fall back to the generic image URL field, then to the app icon.
            String image = asHost ? value(trip, Constants.TAG_GUEST_IMAGE) : value(trip, Constants.TAG_LIST_IMAGE);
            if (image.isEmpty())
                image = value(trip, Constants.TAG_IMAGE_URL);
            if (image.isEmpty())
                holder.listImage.setImageResource(R.mipmap.app_icon);
            else
                Picasso.get().load(image).placeholder(R.mipmap.app_icon).fit().centerCrop().into(holder.listImage);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /** "12 Mar – 15 Mar 2024" from the epoch-second start_date / end_date, in GMT as ProceedToPay shows them. */
        private String dates(HashMap<String, String> trip) {
            try {
                // A missing date reads as "", so parseLong throws and the whole range is left
                // empty rather than half filled.
                long start = Long.parseLong(value(trip, Constants.TAG_START_DATE));
                long end = Long.parseLong(value(trip, Constants.TAG_END_DATE));
                String from = MeetDocApplication.getGMTDate(start, "dd MMM");
                String to = MeetDocApplication.getGMTDate(end, "dd MMM yyyy");
                // A stay that starts and ends on the same GMT day shows only the one full date.
                if (MeetDocApplication.getGMTDate(start, "dd MMM yyyy").equals(to))
                    return to;
                return from + " - " + to;
            } catch (NumberFormatException e) {
                return "";
            }
        }

        private static String value(HashMap<String, String> map, String key) {
            String value = map.get(key);
            // A missing key and the text "null" in any case both read as empty, so views never
            // show "null".
            return value == null || value.equalsIgnoreCase("null") ? "" : value;
        }

        class TripHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout mainLay;
            ImageView listImage;
            TextView status, listName, dates, userName, about;

            TripHolder(View view) {
                super(view);
                mainLay = view.findViewById(R.id.mainLay);
                listImage = view.findViewById(R.id.listImage);
                status = view.findViewById(R.id.status);
                listName = view.findViewById(R.id.listName);
                dates = view.findViewById(R.id.dates);
                userName = view.findViewById(R.id.userName);
                about = view.findViewById(R.id.about);
                mainLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Taps on the footer, or on a row that is being laid out again, are ignored.
                if (position == RecyclerView.NO_POSITION || items.get(position) == null)
                    return;
                MeetDocApplication.preventMultipleClick(mainLay);
                Intent intent = new Intent(context, ProceedToPay.class);
                intent.putExtra("from", from);
                // The reservation id is sent as "id", or as "" if the row has none.
                intent.putExtra("id", value(items.get(position), Constants.TAG_ID));
                context.startActivity(intent);
            }
        }
    }
}
