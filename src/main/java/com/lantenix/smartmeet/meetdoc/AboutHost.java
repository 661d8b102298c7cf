/*
 * Shows a user profile screen in one of two modes: another host's profile when the "about_host"
 * extra is "true", or the signed-in user's own profile otherwise. onCreate binds the views, picks
 * the user id for the mode and starts getprofiledata. That method posts to the profile endpoint
 * and fills the header, optional fields, verification icons, latest review and a horizontal pager
 * of listings. onResume clears the listings and fetches again unless a payment has completed.
 * Parsed values are copied into static maps of EditprofileActivityTest, and listingAry is the same
 * list SimilarAdapter reads, so both must be refilled together.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.CustomRatingBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks; the four clickable views all route through onClick below.
 */
public class AboutHost extends BaseActivity implements View.OnClickListener {

    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    public static String TAG = "AboutHost";
    /**
     * Last parsed profile, cleared and refilled on every successful response; static, so it is
     * shared by every instance of this screen.
     */
    public static HashMap<String, String> details = new HashMap<String, String>();
    /**
     * Raw "about_host" extra; compared with "true" in several places to choose host mode or
     * own-profile mode.
     */
    String abouthosts;
    String user_id;
    ImageView edit, back;
    Display display;

    int imageWidth;
    int imageHeight;
    public static int oncreate;
    TextView reportUser, readAll;
    AVLoadingIndicatorView progress;
    FrameLayout frameLay;
    Dialog progressDialog;
    /**
     * Non-empty when the current user has already reported this profile; decides whether the
     * report button undoes the report or opens the report form.
     */
    String reportId = "";

    ViewPager similarList;

    RelativeLayout reportLay;
    LinearLayout listingLay;
    NestedScrollView scrollView;
    LinearLayout workLay, schoolLay;
    CustomRatingBar reviewRating;
    LinearLayout reviewLay;
    TextView reviewUserName, reviewTime, reviewMessage;
    ImageView reviewUserImage;

    SimilarAdapter similarAdapter;
    /**
     * Static and handed by reference to SimilarAdapter, so changes show in the pager only after
     * notifyDataSetChanged.
     */
    public static ArrayList<HashMap<String, String>> listingAry = new ArrayList<>();

    int screenWidth;
    /**
     * Height of each listing image, half the screen width; a 1080 px screen gives 540 px.
     */
    int similarHeight;
    int amenitiesWidth;
    int leftPadding;
    int rightPadding;
    /**
     * Name shown in the header, set from the server in host mode or from GetSet in own-profile
     * mode.
     */
    public static String hostName = "";

    TextView name, city, work, school, languages;
    TextView about, memberfrom;

    ImageView userimage, mailverify, phoneverify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        oncreate = 1;
        setContentView(R.layout.activity_abouthost);
        // Registered here and again in onResume; onPause unregisters it.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        edit = (ImageView) findViewById(R.id.edit);
        back = (ImageView) findViewById(R.id.back);
        userimage = (ImageView) findViewById(R.id.userImage);
        name = (TextView) findViewById(R.id.name);
        about = (TextView) findViewById(R.id.aboutme);
        school = (TextView) findViewById(R.id.school);
        mailverify = (ImageView) findViewById(R.id.mailverify);
        phoneverify = (ImageView) findViewById(R.id.mobileverify);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        work = (TextView) findViewById(R.id.work);
        memberfrom = (TextView) findViewById(R.id.member_since);
        city = (TextView) findViewById(R.id.city);
        progress = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        frameLay = (FrameLayout) findViewById(R.id.frameLay);
        languages = (TextView) findViewById(R.id.languages);
        reportUser = (TextView) findViewById(R.id.reportUser);
        readAll = (TextView) findViewById(R.id.readAll);
        similarList = (ViewPager) findViewById(R.id.similarList);
        readAll = (TextView) findViewById(R.id.readAll);

        reviewUserName = (TextView) findViewById(R.id.reviewUserName);
        reviewRating = (CustomRatingBar) findViewById(R.id.reviewRating);
        reviewMessage = (TextView) findViewById(R.id.reviewMessage);
        reviewTime = (TextView) findViewById(R.id.reviewTime);
        reviewLay = (LinearLayout) findViewById(R.id.reviewLay);
        reviewUserImage = (ImageView) findViewById(R.id.reviewUserImage);
        reportLay = (RelativeLayout) findViewById(R.id.reportLay);
        listingLay = (LinearLayout) findViewById(R.id.listingLay);
        schoolLay = (LinearLayout) findViewById(R.id.schoolLay);
        workLay = (LinearLayout) findViewById(R.id.workLay);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);

        display = getWindowManager().getDefaultDisplay();
        imageWidth = display.getWidth();
        // This 120 dp value is replaced by 240 dp further down before anything reads it.
        imageHeight = MeetDocApplication.dpToPx(AboutHost.this, 120);
        edit.setVisibility(View.VISIBLE);
        reviewRating.setIndicator(true);

        edit.setOnClickListener(this);
        back.setOnClickListener(this);
        reportUser.setOnClickListener(this);
        readAll.setOnClickListener(this);

        // Built once and reused; undoReportUser shows it and both of its listeners dismiss it.
        progressDialog = MeetDocConstant.showProgressBar(AboutHost.this, getString(R.string.undo_reporting));

        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        similarHeight = screenWidth * 50 / 100;
        // Screen width less 50 dp, split into five; if 50 dp is 150 px on a 1080 px screen, each
        // share is 930 / 5 = 186 px.
        amenitiesWidth = (screenWidth - MeetDocApplication.dpToPx(AboutHost.this, 50)) / 5;
        imageHeight = MeetDocApplication.dpToPx(AboutHost.this, 240);
        leftPadding = MeetDocApplication.dpToPx(AboutHost.this, 15);
        rightPadding = MeetDocApplication.dpToPx(AboutHost.this, 15);

        // In right-to-left layouts only the back arrow is mirrored so it points the other way.
        if (MeetDocApplication.isRTL(AboutHost.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
            edit.setRotation(0);
            reviewRating.setRotation(0);
            phoneverify.setRotation(0);
            mailverify.setRotation(0);
        }

        // The "about_host" extra must be present, because getExtras() and equals are called on it
        // directly.
        abouthosts = (String) getIntent().getExtras().get("about_host");
        // Host mode hides edit and takes the id from the intent; own-profile mode hides the report
        // row and uses the signed-in id.
        if (abouthosts.equals("true")) {
            edit.setVisibility(View.GONE);
            user_id = (String) getIntent().getExtras().get("user_id");
        } else {
            reportLay.setVisibility(View.GONE);
            user_id = GetSet.getUserId();
        }

        // The static list may still hold listings from an earlier instance, so it is emptied
        // before the adapter is attached.
        listingAry.clear();
        similarAdapter = new SimilarAdapter(AboutHost.this, listingAry);
        similarList.setAdapter(similarAdapter);
        similarList.setPageMargin(rightPadding);
        similarList.setPageTransformer(true, null);

        // The loading overlay stays up until the response or error listener hides it.
        progress.setVisibility(View.VISIBLE);
        frameLay.setVisibility(View.VISIBLE);
        getprofiledata();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is zero or negative, so height plus offset is the visible toolbar
                // height. With a height of 600 and a minimum of 150, offsets below -300 switch the
                // icons to the dark text color for contrast; otherwise they stay white over the
                // image.
                if (collapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar)) {
                    back.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                    edit.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                } else {
                    back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    edit.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

    }

    /**
     * Posts the current ids to the profile endpoint and, on success, parses the body with
     * ApiParsing and fills every profile view. It runs from onCreate and again from each onResume.
     */
    private void getprofiledata() {

        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_GET_PROFILE, new Response.Listener<String>() {

            @Override
            public void onResponse(String string) {

                ApiParsing apiParsing = new ApiParsing(AboutHost.this);
                ApiParsing.getProfiledata getdata = apiParsing.new getProfiledata();
                // The emptiness guard means a second response arriving before the next clear does
                // not append the same listings twice.
                if (listingAry.isEmpty())
                    listingAry.addAll(apiParsing.getListings(string, "host"));
                details.clear();
                details.putAll(getdata.getprofile(string));
                // Copies into EditprofileActivityTest's statics so the edit screen opens with
                // these values; emergencycontact is not cleared first, so older keys persist
                // unless a response overwrites them.
                EditprofileActivityTest.profiledetails.clear();
                EditprofileActivityTest.profiledetails.putAll(details);
                EditprofileActivityTest.languagearray.clear();
                EditprofileActivityTest.languagearray.addAll(getdata.getLanguage(string));
                EditprofileActivityTest.emergencycontact.putAll(getdata.getemergency(string));

                // Host mode builds the name from the server's full_name and last_name; own-profile
                // mode uses the names stored in GetSet.
                if (abouthosts.equals("true"))
                    hostName = details.get("full_name") + " " + details.get("last_name");
                else
                    hostName = GetSet.getFirstName() + " " + GetSet.getLastName();

                name.setText(hostName);

                // Each optional field is hidden when the server returns an empty string, and shown
                // again on a reload that brings text. These calls assume the key is present in the parsed map.
                about.setVisibility(View.VISIBLE);
                schoolLay.setVisibility(View.VISIBLE);
                workLay.setVisibility(View.VISIBLE);
                city.setVisibility(View.VISIBLE);
                if (details.get("about_me").equalsIgnoreCase(""))
                    about.setVisibility(View.GONE);
                else
                    about.setText(details.get("about_me"));

                if (details.get("school").equalsIgnoreCase(""))
                    schoolLay.setVisibility(View.GONE);
                else
                    school.setText(details.get("school"));

                if (details.get("work").equalsIgnoreCase(""))
                    workLay.setVisibility(View.GONE);
                else
                    work.setText(details.get("work"));

                if (details.get("location").equalsIgnoreCase(""))
                    city.setVisibility(View.GONE);
                else
                    city.setText(details.get("location"));

                if (details.get("member_from").equalsIgnoreCase(""))
                    memberfrom.setVisibility(View.GONE);
                else
                    memberfrom.setText(getString(R.string.member_since) + " " + details.get("member_from"));

                // toString gives text like "[English, French]"; the regex strips the brackets and
                // any spaces after commas, giving "English,French".
                if (EditprofileActivityTest.languagearray.size() > 0)
                    languages.setText(EditprofileActivityTest.languagearray.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));

                // Only the exact string "true" counts as verified; any other value tints the icon
                // with the negative color.
                if (details.get("phone_verified").equals("true")) {
                    phoneverify.setColorFilter(getResources().getColor(R.color.positive), PorterDuff.Mode.MULTIPLY);
                } else {
                    phoneverify.setColorFilter(getResources().getColor(R.color.negative), PorterDuff.Mode.MULTIPLY);
                }

                if (details.get("email_verified").equals("true")) {
                    mailverify.setColorFilter(getResources().getColor(R.color.positive), PorterDuff.Mode.MULTIPLY);
                } else {
                    mailverify.setColorFilter(getResources().getColor(R.color.negative), PorterDuff.Mode.MULTIPLY);
                }

                // Kept for the report button: a non-empty id switches its label to undo.
                reportId = details.get("report_id");
                if (reportId != null && !reportId.equalsIgnoreCase("")) {
                    reportUser.setText(getString(R.string.undo));
                } else
                    reportUser.setText(getString(R.string.report));

                Picasso.get()
                        .load(details.get("user_image"))
                        .placeholder(R.mipmap.app_icon)
                        .centerCrop()
                        .fit()
                        .into(userimage);

                // A count of "0" hides the review block; otherwise review_date must parse as a
                // long and average_rating as a float.
                if (details.get("total_review").equalsIgnoreCase("0"))
                    reviewLay.setVisibility(View.GONE);
                else {
                    reviewLay.setVisibility(View.VISIBLE);
                    reviewUserName.setText(details.get("reviewer_name"));
                    reviewTime.setText(MeetDocApplication.getDate(Long.parseLong(details.get("review_date")), "dd MMM yyyy"));
                    reviewMessage.setText(details.get("user_review"));
                    reviewRating.setRating(Float.parseFloat(details.get("average_rating")));
                    Picasso.get().load(details.get("reviewer_image"))
                            .placeholder(R.mipmap.app_icon)
                            .error(R.drawable.logo)
                            .centerCrop()
                            .fit()
                            .into(reviewUserImage);

                    // Label is the read_all string, the count and the reviews string, so a count
                    // of 12 sits between the two.
                    readAll.setText(getString(R.string.read_all) + " " + details.get("total_review") + " " + getString(R.string.reviews));
                }
                // In own-profile mode the server image URL is stored in GetSet and in the
                // "meetdocpref" preferences under "userImage"; commit writes synchronously.
                if (!abouthosts.equals("true")) {
                    GetSet.setUserImage(details.get("user_image"));
                    SharedPreferences.Editor pref = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE).edit();
                    pref.putString("userImage", GetSet.getUserImage());
                    pref.commit();
                }

                // An empty result hides the whole listings section; otherwise the adapter is told
                // to rebuild its pages.
                if (listingAry.isEmpty())
                    listingLay.setVisibility(View.GONE);
                else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            similarAdapter.notifyDataSetChanged();
                        }
                    });
                }

                if (listingAry.size() == 1)
                    similarList.beginFakeDrag();

                progress.setVisibility(View.GONE);
                frameLay.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            // On failure only the loading overlay is hidden, so views keep whatever an earlier
            // response put in them.
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                frameLay.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();

                // host_id is sent only for someone else's profile; opening your own id in host
                // mode sends an empty host_id, as own-profile mode does.
                if (abouthosts.equals("true") && (!(GetSet.getUserId()).equalsIgnoreCase(user_id)))
                    map.put("host_id", user_id);
                else
                    map.put("host_id", "");

                map.put("user_id", GetSet.getUserId());

                Log.d(TAG, "getParams: " + map);
                return map;
            }
        };

        // 20 s timeout with zero retries, so each fetch is a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Withdraws an existing report by posting reportId to the report endpoint; onClick calls it
     * only when reportId is non-empty. On success the button goes back to the plain report label.
     */
    private void undoReportUser() {

        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_REPORT_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String string) {
                progressDialog.dismiss();
                Logger.v("response", "response==" + string);
                JSONObject responseValue = null;
                // If the body is not JSON, responseValue stays null and is passed to
                // DefensiveClass.optString as is.
                try {
                    responseValue = new JSONObject(string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status "true" clears the report, "error" shows the disabled dialog, and any
                // other status only shows the server message.
                if (DefensiveClass.optString(responseValue, "status").equalsIgnoreCase("true")) {
                    reportId = "";
                    reportUser.setText(getString(R.string.report));
                    MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(responseValue, "message"));
                } else if (DefensiveClass.optString(responseValue, "status").equalsIgnoreCase("error")) {
                    // The disabled dialog is skipped if MeetDocConstant already has one on screen,
                    // so repeated errors do not stack dialogs.
                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                        MeetDocApplication.disabledDialog(AboutHost.this, DefensiveClass.optString(responseValue, "message"));
                } else {
                    MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(responseValue, "message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                // reportuser_id is the profile being viewed; report_id names the report to
                // withdraw.
                map.put("reportuser_id", user_id);
                map.put("report_id", reportId);

                Log.d(TAG, "getParams: " + map);
                return map;
            }
        };

        // Same single 20 s attempt as the profile fetch.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(this);

        // If StripeActivity.completePayment is set the screen closes; otherwise the pager is
        // emptied and the profile fetched again, so changes made on the edit screen show on
        // return.
        if (StripeActivity.completePayment)
            finish();
        else {
            listingAry.clear();
            similarAdapter.notifyDataSetChanged();
            getprofiledata();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onCreate and onResume so the receiver is active only
        // while the screen is in front.
        MeetDocConstant.unregisterReceiver(this);
    }

    @Override
    public void onClick(View v) {

        // Each case first calls preventMultipleClick on its view before acting on the tap.
        switch (v.getId()) {

            case R.id.edit:
                MeetDocApplication.preventMultipleClick(edit);
                Intent editintent = new Intent(AboutHost.this, EditprofileActivityTest.class);
                startActivity(editintent);
                break;

            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                onBackPressed();
                break;

            case R.id.reportUser:
                MeetDocApplication.preventMultipleClick(reportUser);
                // A stored report id means the tap undoes the report; otherwise ReportActivity
                // opens with type "profile" and the viewed user's id.
                if (!reportId.equalsIgnoreCase("")) {
                    undoReportUser();
                } else {
                    Intent reviewintent = new Intent(AboutHost.this, ReportActivity.class);
                    reviewintent.putExtra("type", "profile");
                    reviewintent.putExtra("user_id", user_id);
                    startActivity(reviewintent);
                }
                break;

            case R.id.readAll:
                MeetDocApplication.preventMultipleClick(readAll);
                // ReviewActivity gets type "host" and the profile's id to list that host's
                // reviews.
                Intent viewReview = new Intent(AboutHost.this, ReviewActivity.class);
                viewReview.putExtra("type", "host");
                viewReview.putExtra("user_id", user_id);
                startActivity(viewReview);
                break;

        }
    }

    /**
     * Pages through the host's listings as cards, reading the list it was given by reference,
     * which is listingAry here.
     */
    public class SimilarAdapter extends PagerAdapter {

        private Context mContext;
        ArrayList<HashMap<String, String>> datas;

        public SimilarAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            this.mContext = context;
            this.datas = list;
        }

        @Override
        public int getCount() {
            // Reads the live list size, so clearing listingAry and notifying empties the pager.
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the page key, so identity
            // comparison matches a page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.home_listings_item, collection, false);

            final ImageView listImage = layout.findViewById(R.id.listImage);
            ImageView like = layout.findViewById(R.id.like);
            TextView listPrice = layout.findViewById(R.id.listPrice);
            TextView listName = layout.findViewById(R.id.listName);
            TextView listType = layout.findViewById(R.id.listType);
            final LinearLayout mainLay = layout.findViewById(R.id.mainLay);
            LinearLayout hourlyLay = layout.findViewById(R.id.hourlyLay);
            TextView reviewCount = (TextView) layout.findViewById(R.id.reviewCount);
            LinearLayout reviewLayout = (LinearLayout) layout.findViewById(R.id.reviewLay);
            CustomRatingBar ratingBar = (CustomRatingBar) layout.findViewById(R.id.ratingBar);
            ratingBar.setIndicator(true);

            // Every card image gets the same height, half the screen width.
            ViewGroup.LayoutParams image = listImage.getLayoutParams();
            image.height = similarHeight;
            listImage.setLayoutParams(image);

            HashMap<String, String> map = datas.get(position);

            // The like button is hidden on the user's own listings; otherwise its icon shows
            // whether "liked" is "yes".
            if (map.get("host_id").equalsIgnoreCase(GetSet.getUserId())) {
                like.setVisibility(View.GONE);
            } else if (map.get("liked").equalsIgnoreCase("yes")) {
                like.setImageResource(R.drawable.liked);
            } else
                like.setImageResource(R.drawable.like);

            Picasso.get().load(map.get("image_url")).centerCrop().fit().into(listImage);

            listName.setText(map.get("list_name"));
            // Type line reads room type, a separator string, the bed count and the beds label.
            listType.setText(map.get("room_type") + " " + getString(R.string.center_fullstop) + " " + map.get("beds") + " " + getString(R.string.beds));

            // Price line is currency, price and the translated duration_type.
            listPrice.setText(map.get("currency") + " " + map.get("price") + " " + MeetDocApplication.translateString(AboutHost.this, map.get("duration_type"), "duration_type"));

            // Listings with a review count of "0" hide the rating row; otherwise average_rating
            // must parse as a float.
            if ((map.get("total_review")).equalsIgnoreCase("0"))
                reviewLayout.setVisibility(View.GONE);
            else {
                reviewLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(Float.parseFloat((map.get("average_rating"))));
                reviewCount.setText(map.get("total_review"));
            }

            // Opens AddWishList with the page position and list id; REORDER_TO_FRONT brings an
            // existing instance of that activity forward.
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AboutHost.this, AddWishList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("from", "profile");
                    intent.putExtra("position", position);
                    intent.putExtra("list_id", datas.get(position).get("list_id"));
                    startActivity(intent);
                }
            });

            mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the list is empty, for example after onResume clears
                    // it and before the new response arrives.
                    if (datas.size() > 0) {
                        MeetDocApplication.preventMultipleClick(mainLay);
                        Intent detailintent = new Intent(AboutHost.this, PlaceDetail.class);
                        detailintent.putExtra("list_id", datas.get(position).get("list_id"));
                        detailintent.putExtra("list_name", datas.get(position).get("list_name"));
                        startActivity(detailintent);
                    }
                }
            });

            // The page view goes in at index 0 of the pager's children; pages are matched by
            // identity, not by child order.
            collection.addView(layout, 0);
            return layout;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 80% of the pager width so the next card shows at the edge; a 1080 px
            // pager gives 864 px pages.
            return 0.8f;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; pages are rebuilt from the list.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so a
            // cleared or refilled list always shows fresh cards.
            return POSITION_NONE;
        }

    }
}
