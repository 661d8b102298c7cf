/*
 * Shows the user's wishlists as a checkbox list for one listing, lets the user tick or untick each
 * wishlist, and lets them create a new wishlist that the listing is then added to. onCreate reads
 * the listing id, the calling screen's tag and a row index from the intent, then loadData fetches
 * the wishlists into wishLists and hands that same list to FilterAdapter. Row taps and the create
 * button both go through CreateOrAdd, which posts to the server and, for add/remove answers, calls
 * notifyPages to write "liked" into the calling screen's static list. wishLists is shared by
 * reference between the activity and the adapter, so edits made in either one show after
 * notifyDataSetChanged.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWishList extends BaseActivity implements View.OnClickListener {

    TextView title;
    ImageView close;
    EditText newWishName;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loader;
    RelativeLayout cancelLay;
    TextView create;
    FilterAdapter wishAdapter;

    /**
     * Static, so it is shared by every instance of this screen. This class only clears it, in
     * loadData, and reads it, in onClick, where it rejects a new name that exactly matches an
     * entry after trimming; the match is case-sensitive.
     */
    public static ArrayList<String> wishNameArray = new ArrayList<>();
    /**
     * Each row map is read here for the keys wish_name, already_added ("true"/"false"),
     * listing_count and wish_id.
     */
    ArrayList<HashMap<String, String>> wishLists = new ArrayList<>();
    /**
     * listId is the listing being saved, from tags the calling screen for notifyPages, and
     * position is the row index in that screen's list.
     */
    String listId = "", from = "";
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wishlist);
        // Registered here and again in onResume, and unregistered in onPause, so the receiver is
        // only active while the screen is in front.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        title = (TextView) findViewById(R.id.title);
        close = (ImageView) findViewById(R.id.close);
        newWishName = (EditText) findViewById(R.id.wishListInput);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loader = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        cancelLay = (RelativeLayout) findViewById(R.id.cancelButtonLay);
        create = (TextView) findViewById(R.id.create);

        // Mirrors the close icon when the layout runs right to left.
        if (MeetDocApplication.isRTL(AddWishList.this))
            close.setRotation(180);
        else
            close.setRotation(0);

        title.setText(getResources().getString(R.string.wishlist));

        close.setVisibility(View.VISIBLE);

        MeetDocConstant.hideKeyboard(this, findViewById(R.id.parentLay));

        // getExtras() must not be null, so callers must always pass extras; a missing "position"
        // reads as 0.
        listId = getIntent().getExtras().getString("list_id");
        from = getIntent().getExtras().getString("from");
        position = getIntent().getExtras().getInt("position");

        // Blocks emoji in the new wishlist name.
        newWishName.setFilters(new InputFilter[]{MeetDocConstant.EMOJI_FILTER});

        create.setOnClickListener(this);
        close.setOnClickListener(this);

        loadData();

    }


    /**
     * Posts user_id and list_id, then appends the parsed rows to wishLists with addAll rather than
     * replacing them; it is only called from onCreate, so rows are not duplicated. Each success
     * builds a new adapter; on error only the loader is hidden and the list stays empty.
     */
    private void loadData() {

        loader.setVisibility(View.VISIBLE);

        StringRequest mainReq = new StringRequest(
                Request.Method.POST,
                Constants.API_GET_WISHLIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);
                        // Clears the shared name list before the response is parsed.
                        wishNameArray.clear();

                        ApiParsing place = new ApiParsing(AddWishList.this);

                        wishLists.addAll(place.getWishlist("addwish", response));

                        Logger.v("wishLists", "wishLists=" + wishNameArray);

                        wishAdapter = new FilterAdapter(AddWishList.this, wishLists);
                        recyclerView.setAdapter(wishAdapter);

                        loader.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();

                parms.put("user_id", GetSet.getUserId());
                parms.put("list_id", listId);

                Logger.v("parameters", "parameters==" + parms);

                return parms;
            }
        };
        // 20000 ms timeout with 0 retries, so the POST is never resent after a timeout and the
        // backoff multiplier has no effect.
        mainReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(mainReq);

    }


    /**
     * Shared POST for both actions. userOptions selects how the reply is read: exactly
     * "addorRemove" parses a status object, and any other value (onClick passes "create") treats
     * the reply as a new wishlist. The locals position and from shadow the fields only inside this
     * method, so notifyPages still reads the fields taken from the intent.
     */
    private void CreateOrAdd(String url, int pos, String userOptions, HashMap<String, String> hashMap) {

        final int position = pos;

        final String from = userOptions;
        final HashMap<String, String> hash = hashMap;

        StringRequest mainReq = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);

                        try {

                            if (from.equals("addorRemove")) {

                                JSONObject object = new JSONObject(response);
                                String status = DefensiveClass.optString(object, "status");
                                String message = DefensiveClass.optString(object, "message");

                                // onClick and the create branch set already_added before sending,
                                // so the row value passed here is already the new state; for
                                // example, a row ticked from "false" sends "true", and the calling
                                // screen gets "yes".
                                if (status.equalsIgnoreCase("true")) {

                                    notifyPages(wishLists.get(position).get("already_added"));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wishAdapter.notifyDataSetChanged();

                                        }
                                    });

                                } else if (status.equalsIgnoreCase("false")) {

                                    MeetDocApplication.normalToast(AddWishList.this, message);
                                } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {

                                        MeetDocApplication.disabledDialog(AddWishList.this, DefensiveClass.optString(object, "message"));
                                    }
                                }

                            } else {
                                // The create reply clears the input, appends the parsed wishlist
                                // marked as added, then chains an add call for the listing. With 3
                                // existing rows the new one lands at index 3, and wishLists.size()
                                // - 1 passes 3 as pos. The pos of 0 that onClick passes is never
                                // read in this branch.
                                MeetDocApplication.normalToast(AddWishList.this, getString(R.string.wishlistcreated));
                                newWishName.setText("");

                                HashMap<String, String> maps = new HashMap<String, String>();
                                ApiParsing place = new ApiParsing(AddWishList.this);
                                maps.putAll(place.createWishlist(response));
                                maps.put("already_added", "true");

                                wishLists.add(maps);

                                HashMap<String, String> hashMaps = new HashMap<>();

                                hashMaps.put("user_id", GetSet.getUserId());
                                hashMaps.put("list_id", listId);
                                // The new wishlist's id comes from the parsed create reply.
                                hashMaps.put("wish_id", maps.get("wish_id"));

                                // add the current listing to the newly created wishlist
                                CreateOrAdd(Constants.API_ADD_REMOVE_WISHLIST, wishLists.size() - 1, "addorRemove", hashMaps);

                            }

                        } catch (JSONException e1) {
                            // Any failure, including an out-of-range index or a null inside
                            // notifyPages, is only printed, and the user sees nothing.
                            e1.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and any local toggle already made in the adapter
                // stays on screen.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parms = new HashMap<>();

                // Copies the captured map when Volley builds the body, so the caller's map is what
                // gets sent.
                parms.putAll(hash);

                Logger.v("parameters", "parameters==" + parms);

                return parms;
            }

        };
        mainReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(mainReq);
    }


    /**
     * Maps "true" (any case) to "yes" and every other value to "no", then writes "liked" at the
     * field position in the caller's static list. For example, from "homeRecent", position 2 and
     * "false" set recentAry[2] liked to "no". Only "search" and "similarlist" also refresh an
     * adapter, and an unknown tag changes nothing. A null argument throws, and CreateOrAdd's catch
     * absorbs it.
     */
    private void notifyPages(String already_added) {

        String listed;
        if (already_added.equalsIgnoreCase("true"))
            listed = "yes";
        else
            listed = "no";

        switch (from) {
            case "search":
                SearchFragment.searchAry.get(position).put("liked", listed);
                SearchFragment.recyclerViewAdapter.notifyDataSetChanged();
                break;

            case "wishlisting":
                WishlistActivity.WishlistAry.get(position).put("liked", listed);
                break;

            case "homeAdded":
                HomeFragmentTest.addedAry.get(position).put("liked", listed);
                break;

            case "homeRecent":
                HomeFragmentTest.recentAry.get(position).put("liked", listed);
                break;

            case "profile":
                AboutHost.listingAry.get(position).put("liked", listed);
                break;

            case "similarlist":
                PlaceDetail.similarArray.get(position).put("liked", listed);
                PlaceDetail.similarAdapter.notifyDataSetChanged();
                break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    public void onClick(View view) {
        // close finishes the screen; create checks the trimmed name for being empty or a duplicate
        // before building the request.
        int id = view.getId();

        if (id == R.id.close) {
            MeetDocApplication.preventMultipleClick(close);
            finish();
        } else if (id == R.id.create) {
            MeetDocApplication.preventMultipleClick(create);

            String wishName;
            MeetDocApplication.hideSoftKeyboard(AddWishList.this);

            wishName = newWishName.getText().toString().trim();

            if (wishName.length() == 0)
                MeetDocApplication.showDialog(AddWishList.this, getString(R.string.alert), getString(R.string.fillfields));
            else if (wishNameArray.contains(wishName))
                MeetDocApplication.showDialog(AddWishList.this, getString(R.string.alert), getString(R.string.wishlistalreadyexists));
            else {
                HashMap<String, String> map = new HashMap<>();

                map.put("user_id", GetSet.getUserId());
                map.put("wish_name", wishName);
                // The create path always sends wish_id "0" together with the user id and the name.
                map.put("wish_id", "0");

                CreateOrAdd(Constants.API_CREATE_EDIT_WISHLIST, 0, "create", map);
            }
        }
    }


    /**
     * Binds each row map to one list item: the wish name plus a filled or blank checkbox chosen
     * from already_added. Items is the same list object as wishLists.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

        ArrayList<HashMap<String, String>> Items;
        Context mContext;

        public FilterAdapter(Context mContext, ArrayList<HashMap<String, String>> list) {
            this.mContext = mContext;
            Items = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // inflate the item Layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listing_type_items, parent, false);

            return new MyViewHolder(view);

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {

                // set the wish name and its checkbox state

                HashMap<String, String> map = Items.get(position);

                holder.typeName.setText(map.get("wish_name"));

                // A missing already_added throws and is caught, so a recycled row keeps whatever
                // checkbox image it last showed.
                if (map.get("already_added").equalsIgnoreCase("true"))
                    holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                else
                    holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {

            return Items.size();
        }


        // create ViewHolder class by extending RecyclerView.ViewHolder

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView typeName;
            RelativeLayout mainLay;
            ImageView typeCheckImage;

            public MyViewHolder(View itemView) {
                super(itemView);

                typeName = (TextView) itemView.findViewById(R.id.typeName);
                mainLay = (RelativeLayout) itemView.findViewById(R.id.mainLay);
                typeCheckImage = (ImageView) itemView.findViewById(R.id.typeCheckImage);
                // The checkbox image is forced visible on every row of this list.
                typeCheckImage.setVisibility(View.VISIBLE);

                mainLay.setOnClickListener(this);


            }

            /**
             * Flips the row at once and changes listing_count by one before the server answers;
             * for example, "false" with count "4" becomes "true" with "5". listing_count must hold
             * a decimal integer string, because parseInt here is not inside a try. The request
             * carries no add or remove flag, only the ids, so the endpoint alone decides which one
             * applies.
             */
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.mainLay) {

                    if (wishLists.get(getAdapterPosition()).get("already_added").equalsIgnoreCase("true")) {
                        wishLists.get(getAdapterPosition()).put("already_added", "false");
                        wishLists.get(getAdapterPosition()).put("listing_count", Integer.toString(Integer.parseInt(wishLists.get(getAdapterPosition()).get("listing_count")) - 1));
                    } else {
                        wishLists.get(getAdapterPosition()).put("already_added", "true");
                        wishLists.get(getAdapterPosition()).put("listing_count", Integer.toString(Integer.parseInt(wishLists.get(getAdapterPosition()).get("listing_count")) + 1));
                    }

                    HashMap<String, String> hashMaps = new HashMap<>();

                    hashMaps.put("user_id", GetSet.getUserId());
                    hashMaps.put("list_id", listId);
                    // Items and wishLists are the same list, so both read the same row.
                    hashMaps.put("wish_id", Items.get(getAdapterPosition()).get("wish_id"));

                    CreateOrAdd(Constants.API_ADD_REMOVE_WISHLIST, getAdapterPosition(), "addorRemove", hashMaps);
                }
            }


        }


    }
}
