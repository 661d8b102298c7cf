/*
 * Shows the listings saved in one wishlist and lets its owner rename it. onCreate reads the
 * wishlist id, name, index and type from the launching Intent, binds a RecyclerView to the static
 * WishlistAry, then posts to the listing endpoint and appends the parsed rows to that same list
 * before refreshing the adapter. A rename can be sent from the title's Done/Search key or from the
 * back button. When the server accepts it, the new name is written into WishFragment's static name
 * list and map at this wishlist's index. Tapping a row opens PlaceDetail; tapping the heart opens
 * AddWishList and sets toWishlist so the list is fetched again in onResume.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomRatingBar;
import com.lantenix.smartmeet.external.ItemOffsetDecoration;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistActivity extends BaseActivity implements View.OnClickListener{

    TextView listings, edit;
    String TAG = "WishlistActivity";
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    RecyclerViewAdapter wishAdapter;
    /**
     * Static and shared by reference with the adapter; every fetch appends to it, so each caller
     * clears it first or rows from a previous load would be duplicated.
     */
    public static ArrayList<HashMap<String, String>> WishlistAry = new ArrayList<>();
    /**
     * toWishlist is set by a heart tap and consumed once in onResume; fromWishFragment is set true
     * in onCreate.
     */
    public static boolean fromWishFragment = false, toWishlist = false;
    TextView nullText;
    /**
     * wishname is the last accepted name; edited text is compared against it to decide whether a
     * rename request is needed at all.
     */
    String wishname, wishid, defaultType, count;
    /**
     * Index of this wishlist inside WishFragment.wishNameAry and wishAry; a successful rename
     * overwrites the entries at exactly this index.
     */
    int position;
    EditText pageTitle;
    AVLoadingIndicatorView progress;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        recyclerView = findViewById(R.id.recyclerView);
        pageTitle = findViewById(R.id.pageTitle);
        listings = findViewById(R.id.listings);
        edit = findViewById(R.id.edit);
        nullText = findViewById(R.id.nullText);
        progress = findViewById(R.id.loadingIndicator);
        back = findViewById(R.id.back);

        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (MeetDocApplication.isRTL(WishlistActivity.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);

        fromWishFragment = true;

        // Requires the Intent to carry extras; defaultType must be non-null too, since it is later
        // compared with equalsIgnoreCase.
        wishid = getIntent().getExtras().getString("wish_id");
        wishname = getIntent().getExtras().getString("wish_name");
        position = getIntent().getExtras().getInt("position");
        defaultType = getIntent().getExtras().getString("defaultType");
        count = getIntent().getExtras().getString("gCount");

        pageTitle.setText(wishname);
        // The title stays read-only until the edit menu item enables it.
        pageTitle.setEnabled(false);
        MeetDocConstant.hideKeyboard(WishlistActivity.this, findViewById(R.id.parentLay));
        recyclerView.setNestedScrollingEnabled(false);

        pageTitle.setFilters(new InputFilter[] { MeetDocConstant.EMOJI_FILTER });

        edit.setOnClickListener(this);
        back.setOnClickListener(this);
        // Must run before getHomeDatas, because the response handler calls notifyDataSetChanged on
        // wishAdapter.
        setAdapter();

        // The layout toolbar becomes the action bar only for the "user" type; that action bar
        // hosts the wish_menu items, including edit.
        if(defaultType.equalsIgnoreCase("user")) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }

        wishid = getIntent().getExtras().getString("wish_id");
        pageTitle.setText(getIntent().getExtras().getString("wish_name"));
        //call for wishlist listing API
        WishlistAry.clear();
        // getHomeDatas only appends, so the list is emptied before the request.
        getHomeDatas();

        pageTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // Done and Search both commit. Empty text shows an alert, unchanged text does
                // nothing, and a name already in WishFragment.wishNameAry shows an alert. Only a
                // new, unused name is sent. Example: old name "Trips" and typed " Trips " trims to
                // "Trips", so no request is sent.
                if ((actionId == EditorInfo.IME_ACTION_DONE)|| (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    Log.i("TAG", "Enter pressed");
                    MeetDocConstant.hideSoftKeyboard(WishlistActivity.this);
                    pageTitle.clearFocus();
                    String newName = pageTitle.getText().toString().trim();

                    if (newName.length() == 0) {
                        //wishlist name  should not be empty
                        MeetDocConstant.showDialog(WishlistActivity.this, getString(R.string.alert), getString(R.string.fillfields));
                    }
                    else if(!newName.equals(wishname))
                    {
                        //wishlist name  is different with old name
                        if(WishFragment.wishNameAry.contains(newName)){
                            MeetDocConstant.showDialog(WishlistActivity.this, getString(R.string.alert), getString(R.string.wishlistalreadyexists));
                        }
                        else{
                            // The field is locked again at once, so a second edit needs the menu
                            // item again.
                            pageTitle.setEnabled(false);
                            editWishList(newName);
                        }

                    }

                    // Both paths return false, so the editor action is not reported as consumed.
                    return false;
                }
                return false;
            }

        });



    }



    /*set adapter for recyclerview(setting data to recyclerview)*/
    private void setAdapter() {
        WishlistAry.clear();
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter is given the WishlistAry list object itself, so later clears and appends
        // show up after notifyDataSetChanged without creating a new adapter.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) linearLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        wishAdapter = new RecyclerViewAdapter(this, WishlistAry);
        recyclerView.setAdapter(wishAdapter);

    }

    /*call wishlist API*/
    private void getHomeDatas() {
        // The indicator stays visible until either the success or the error listener hides it.
        progress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_WISHLISTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                ApiParsing apiParsing = new ApiParsing(WishlistActivity.this);
                // Parsed listings are appended to the shared list; the adapter reads the same
                // list, so it only needs a refresh.
                WishlistAry.addAll(apiParsing.getListings(response, "search"));
                // The count text is the row count plus a label, e.g. 3 rows gives "3 " followed by
                // the listings string.
                listings.setText(WishlistAry.size() +" "+getString(R.string.listings));
                Logger.v("searchAry", "searchAry=" + WishlistAry);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wishAdapter.notifyDataSetChanged();
                    }
                });
                // The empty-state text is shown only when the parsed result has no rows.
                if(WishlistAry.size() == 0){
                    nullText.setVisibility(View.VISIBLE);
                }
                else{
                    nullText.setVisibility(View.GONE);
                }
                progress.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the indicator is hidden; the list, count and empty-state text
                // are left as they were.
                progress.setVisibility(View.GONE);
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: the signed-in user's id and the wishlist id taken from
                // the Intent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("wish_id", wishid);
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };
        // 20-second timeout with zero retries, so a slow or failed request goes straight to the
        // error listener and is never resent; with no retries the backoff multiplier has no
        // effect.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every fetch or edit uses the application's one request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * An inner, non-static class, so it can call the activity's getString and startActivity
     * directly.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {

            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_list_view, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final HashMap<String, String> map = Items.get(position);
            // Each row map must contain host_id and liked. The heart is hidden on the user's own
            // listings; otherwise it shows the liked icon when liked is "yes" in any case.
            if (map.get("host_id").equalsIgnoreCase(GetSet.getUserId())) {
                holder.like.setVisibility(View.GONE);
            } else {
                holder.like.setVisibility(View.VISIBLE);
                if (map.get("liked").equalsIgnoreCase("yes"))
                    holder.like.setImageResource(R.drawable.liked);
                else
                    holder.like.setImageResource(R.drawable.like);
            }
            Picasso.get().load(map.get("image_url")).centerCrop().fit().into(holder.listImage);
            holder.listName.setText(map.get("list_name"));
            // Builds "<room_type> <center_fullstop> <beds> <beds label>", e.g. room_type "Studio"
            // and beds "2" give "Studio", the separator, "2" and the beds string.
            holder.listType.setText(map.get("room_type")+" "+getString(R.string.center_fullstop)+" "+map.get("beds")+" "+getString(R.string.beds));
            // The currency, then the price, then duration_type translated through
            // MeetDocConstant.translateString under the "duration_type" key.
            holder.listPrice.setText(map.get("currency") + " " + map.get("price")+ " "+ MeetDocConstant.translateString(WishlistActivity.this, map.get("duration_type"), "duration_type"));
            // Only the exact text "0" hides the review block. Otherwise average_rating is parsed
            // as a float, e.g. "4.5" sets 4.5 on the rating bar.
            if(map.get("total_review").equalsIgnoreCase("0")){
                holder.reviewLay.setVisibility(View.GONE);
            } else{
                holder.reviewLay.setVisibility(View.VISIBLE);
                holder.reviewCount.setText(map.get("total_review"));
                float rating = Float.parseFloat(map.get("average_rating"));
                holder.ratingBar.setRating(rating);
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            ImageView like, listImage;
            CustomRatingBar ratingBar;
            TextView listPrice, listName, listType, reviewCount;
            LinearLayout mainLay, hourlyLay, reviewLay;

            public MyViewHolder(View view) {
                super(view);
                listImage = view.findViewById(R.id.listImage);
                like = view.findViewById(R.id.like);
                listPrice = view.findViewById(R.id.listPrice);
                listName = view.findViewById(R.id.listName);
                listType = view.findViewById(R.id.listType);
                mainLay = view.findViewById(R.id.mainLay);
                hourlyLay = view.findViewById(R.id.hourlyLay);
                ratingBar = view.findViewById(R.id.ratingBar);
                reviewCount = view.findViewById(R.id.reviewCount);
                reviewLay = view.findViewById(R.id.reviewLay);

                ratingBar.setIndicator(true);

                mainLay.setOnClickListener(this);
                like.setOnClickListener(this);

            }


            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mainLay:
                        // The row is read at getAdapterPosition() at click time, not at the bound
                        // position. The size check keeps a tap on a cleared list from indexing an
                        // empty list.
                        if (Items.size() > 0) {
                            MeetDocConstant.preventMultipleClick(mainLay);
                            Intent details = new Intent(context, PlaceDetail.class);
                            details.putExtra("list_id", Items.get(getAdapterPosition()).get("list_id"));
                            details.putExtra("list_name", Items.get(getAdapterPosition()).get("list_name"));
                            startActivity(details);
                        }
                        break;
                    case R.id.like:

                            MeetDocConstant.preventMultipleClick(like);
                            // Set before launch so that onResume of this screen fetches the list
                            // again once, after AddWishList returns.
                            toWishlist = true;
                            Intent login = new Intent(context, AddWishList.class);
                            // REORDER_TO_FRONT brings an AddWishList already in the task to the
                            // front instead of stacking a second one.
                            login.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // AddWishList receives the source tag "homeRecent", the row index and
                            // the listing id.
                            login.putExtra("from", "homeRecent");
                            login.putExtra("position", getAdapterPosition());
                            login.putExtra("list_id", Items.get(getAdapterPosition()).get("list_id"));
                            startActivity(login);
                        break;
                }
            }
        }
    }

    /*editWishList API*/
    private void editWishList(String newName) {
        // Posts to the create/edit endpoint; passing the existing wish_id makes it a rename of
        // this wishlist.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_CREATE_EDIT_WISHLIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.v("res", "res=" + response);
                    JSONObject object = new JSONObject(response);
                    String status = DefensiveClass.optString(object, "status");
                    String message = DefensiveClass.optString(object, "message");
                    // On "true" the new name becomes wishname and the title. The entry at this
                    // wishlist's index is replaced by remove then add, which keeps size and order.
                    // Example: index 2 and names [A, B, C] renamed to D gives [A, B, D]. The map's
                    // "wish_name" is updated and WishFragment's adapter is refreshed.
                    if (status.equalsIgnoreCase("true")) {

                        wishname = newName;

                        pageTitle.setText(wishname);
                        Logger.v("WishName b4", "wishname b4==" + WishFragment.wishNameAry);
                        WishFragment.wishNameAry.remove(position);
                        WishFragment.wishNameAry.add(position, wishname);
                        Logger.v("WishName after", "wishname after==" + WishFragment.wishNameAry);
                        WishFragment.wishAry.get(position).put("wish_name", wishname);

                        WishFragment.wishAdapter.notifyDataSetChanged();

                    } else if (status.equalsIgnoreCase("false")) {

                        // On "false" the server's message is shown in an alert.
                        MeetDocConstant.showDialog(WishlistActivity.this, getString(R.string.alert), message);

                    } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                        // On "error" the disabled dialog opens only if no MeetDocConstant.dialog
                        // is already showing, so dialogs do not stack.
                        if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                            MeetDocConstant.disabledDialog(WishlistActivity.this, DefensiveClass.optString(object, "message"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; wishname and WishFragment's lists stay
                    // unchanged.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged. wishname keeps its old value, so the typed
                // text still counts as a change when back is pressed.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The new name is sent with the same wish_id and user id used for fetching.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("wish_name", newName);
                params.put("wish_id", wishid);
                Logger.v("parameters", "parameters==" + params);
                return params;
            }
        };
        // Same policy as the fetch: 20 seconds and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wish_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlocks the title, resets it to the current wishname as editable text, forces the
        // keyboard and puts the cursor at the end, e.g. "Trips" puts the selection at 5.
        if(item.getItemId()==(R.id.edit)){
            pageTitle.setEnabled(true);
            pageTitle.setText(wishname, TextView.BufferType.EDITABLE );
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(pageTitle, InputMethodManager.SHOW_FORCED);
            pageTitle.requestFocus();
            pageTitle.setSelection(wishname.length());
            return true;
        }
         // Other items are reported as not handled.
         return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and paired with the unregister in onPause.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        // The flag is cleared before fetching, so each return from AddWishList causes exactly one
        // reload.
        if(toWishlist){
            toWishlist = false;
            WishlistAry.clear();
            getHomeDatas();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Back sends a rename only if the trimmed text is non-empty, differs from wishname
                // and is not already in WishFragment.wishNameAry. finish() then runs without
                // waiting for that response.
                MeetDocConstant.preventMultipleClick(back);
                MeetDocConstant.hideSoftKeyboard(WishlistActivity.this);
                String newName = pageTitle.getText().toString().trim();
                if (newName.length() > 0 && !newName.equals(wishname) && !WishFragment.wishNameAry.contains(newName)) {
                    editWishList(newName);
                }
                finish();
                break;

        }
    }
}
