/*
 * Shows one listing's details and runs the booking flow for it. loadData posts the user id and
 * list id, and the parsed map detailArray drives setData, which fills the page, the photo, amenity
 * and similar-listing pagers, and the booked, hourly and special date lists. The check-in,
 * availability, contact-host and book buttons all open a calendar through chooseDates. A per-night
 * listing picks a range and opens setNightBottomSheetDialog. A per-hour listing picks a day and
 * opens setHourBottomSheetDialog, whose slot choice returns through oncallback. Both paths start
 * ContactHost when toHost is set, otherwise ProceedToPay.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.HourChooseAdapter;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.AutoScrollViewPager;
import com.lantenix.smartmeet.external.CustomRatingBar;
import com.lantenix.smartmeet.external.LocaleManager;
import com.lantenix.smartmeet.external.MapCircle;
import com.lantenix.smartmeet.helper.PicassoLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every header and body button, the calendar dialog's
 * close listener (handleDialogClose) and the hourly slot callback (oncallback). Most of its state
 * lives in fields that the network callbacks, the calendar listener and the bottom sheets all read
 * and write on the main thread.
 */
public class PlaceDetail extends AppCompatActivity implements View.OnClickListener, MyDialogCloseListener, HourChooseAdapter.onClickInterface{
    ImageView back,checkinout, hostImage, subCount, addCount, close;
    TextView listings, placeName, guestCount, roomCount, bedCount, placeType, hostName, guest, readAll, clear, save;
    ImageView map;
    TextView description,mapAddress,reviewUserName, reviewTime, reviewMessage;
    AVLoadingIndicatorView loading;
    NestedScrollView scroll;
    Display display;
    /**
     * Listing fields keyed by the API's names, as returned by ApiParsing.getPlaceDetail. Each
     * loadData response clears and refills it, and nearly every method reads it afterwards.
     * Several readers call equals on a value without a null check, so they assume the parser
     * always supplies keys such as similar_listing, home_rules, video_url, total_review and liked.
     */
    HashMap<String,String> detailArray = new HashMap<>();
    /**
     * Taken from the launching intent's "list_id" extra. It is sent with loadData and
     * undoReportList, and it is passed on to the report and review screens.
     */
    String listId = "";
    TextView minimumStay, cancellationPolicy, availability, safetyMore, contactHost;
    RecyclerView amenitiesList,recyclerView;
    ImageView share;
    static ImageView like;
    TextView bookTrip, review;
    LinearLayout mainLay, mapCircle, checkInOutLay,
            reviewLay, calendar_selected_date,bookingSpinlay;
    GridLayoutManager amenitiesManager;
    AmenitiesAdapter amenitiesAdapter;
    static ImageView reviewUserImage;
    String disabled = "false";
    TextView startDate,endDate;
    ArrayList<HashMap<String, String>> amenitiesData = new ArrayList<>();
    ArrayList<HashMap<String, String>> safetyData = new ArrayList<>();
    /**
     * Days the calendar disables. Full-day bookings come from addBookedDates, "Blocked" special
     * dates come from addSpecialDates, and chooseDates adds a one-time listing's end date. Entries
     * are the Date values that getDate returns, so contains and TreeSet ordering compare by
     * millisecond value.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * In the per-night flow this holds one timestamp for each day from the start to the end of the
     * range, so the night count is its size minus one. In the per-hour flow
     * setHourBottomSheetDialog reduces it to the single chosen day.
     */
    ArrayList<Long> selectedTimeStamps = new ArrayList<>();
    /**
     * Dates tapped in the current calendar session: the start date first, then the end date once a
     * per-night range is complete.
     */
    ArrayList<Date> selectedDates = new ArrayList<>();
    ArrayList<Date> specialDateAry = new ArrayList<>();
    /**
     * Raw special-date entries from the calendar JSON, one map per entry, kept with start_date,
     * end_date, status, duration_type, price and notes.
     */
    ArrayList<HashMap<String, String>> specialAry = new ArrayList<>();
    /**
     * One map for each non-blocked special day, holding a "date" string (String.valueOf of a
     * getDate result) and that entry's price. specialDateAry holds the same days as Date values.
     */
    ArrayList<HashMap<String, String>> specialDates = new ArrayList<>();
    /**
     * Per-hour booking entries that carry their own hours_availabletime JSON, one map per day.
     * setHourBottomSheetDialog finds the chosen day here by exact string equality on the "date"
     * value.
     */
    ArrayList<HashMap<String, String>> bookedHourDates = new ArrayList<>();

    /**
     * similarHeight is half the screen width and is used as the image height of each
     * similar-listing card; for example, a 1080-pixel-wide screen gives 540.
     */
    int screenWidth, similarHeight;
    /**
     * amenitiesWidth splits the screen width, minus 50dp of margins, into five equal cells for the
     * amenity grid. leftPadding and rightPadding are both 15dp.
     */
    int amenitiesWidth, imageHeight, leftPadding, rightPadding;
    ViewPagerAdapter adapter;
    static SimilarAdapter similarAdapter;
    AutoScrollViewPager viewPager;
    ViewPager similarList;
    /**
     * These lists are static, so every PlaceDetail instance shares them. onCreate replaces
     * similarArray with a fresh list, and setHourBottomSheetDialog clears hourlyPriceArray before
     * refilling it.
     */
    static ArrayList<HashMap<String, String>> similarArray = new ArrayList<>();
    static ArrayList<HashMap<String, String>> hourlyPriceArray = new ArrayList<>();
    public static final String TAG = "PlaceDetail";
    /**
     * No time zone is set when this is built. addBookedDates and addSpecialDates set it to GMT
     * before formatting, and onSelectDate reuses the same instance to format the chosen range.
     */
    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    DateFormat dayFormat = new SimpleDateFormat(("EEE"), Locale.ENGLISH);
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    BottomSheetDialog bottomSheetDialog;
    /**
     * toHost is set by the contact-host button and is read and cleared when a booking proceeds.
     * isOnetime is set in setData when the listing has a start_date, and it switches chooseDates
     * to that listing's own date window.
     */
    boolean hourlyBasis = false, nightlyBasis = false, toHost = false, isOnetime = false;
    ImageView leftButton, rightButton;
    Dialog progressDialog;
    TextView reportListing,durationTypeView;
    CaldroidFragment calendar;
    RelativeLayout bookingLay, houserulesLay;
    TextView viewRules, rulesText;
    Spinner bookingSpin;
    TextView checkInTime, checkOutTime, hourlyTime;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;

    CustomRatingBar rating, reviewRating;
    RelativeLayout videoView;
    WebView webView;
    ImageView play;
    RelativeLayout contactHostlay,availabilityLay,readAllLAy;
    TextView bathCount,amenitiesCount,maximumStay;
    RelativeLayout minimumStayLay;
    RelativeLayout maximumStayLay;
    RelativeLayout reportLay;

    View bottomSheetView;
    int thisMonth;
    /**
     * tempFrom and tempTo are the start and end of the range currently chosen in the calendar;
     * tempTo stays null until a second valid date is tapped. onetimeStartDate and onetimeEndDate
     * bound the calendar for one-time listings. tempStart and tempEnd take the last availability
     * entry that setData parses.
     */
    Date tempStart, tempEnd, tempFrom = null, tempTo = null, onetimeStartDate = null, onetimeEndDate = null;

    LinearLayout similarLayout;
    /**
     * Guest count shown on the page, kept between 1 and the listing's accommodates value by the
     * add and subtract buttons.
     */
    int countValue = 1;
    HashMap<String, String> datas = new HashMap<>();
    ArrayList<String> bookingAry = new ArrayList<>();
    static Context context;
    String durationType = "";
    /**
     * gCount is the guest count inside the booking bottom sheets. It is reset to 1 on each date
     * pick and after a booking starts. weekendCount counts Friday and Saturday nights for the
     * night checkout and is reset after a booking starts.
     */
    int weekendCount = 0,gCount =1;

    /**
     * The day picked for an hourly booking. oncallback sends it as both the start and the end
     * date.
     */
    Date hourTimeStamp =null;

    TextView dateHour;
    HourChooseAdapter hourChooseAdapter;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The activity runs on the context that LocaleManager.setLocale returns, so the resources
        // it resolves follow that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_detail);
        // The receiver is registered here and again in onResume, and it is unregistered in
        // onPause, so it is only registered while the screen is in the foreground.
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(PlaceDetail.this);
        loading = findViewById(R.id.loadingIndicator);
        scroll = findViewById(R.id.scrollView);
        back = findViewById(R.id.back);

        similarLayout = findViewById(R.id.similarLayout);
        checkinout = findViewById(R.id.checkinout);

        hostImage = findViewById(R.id.hostImage);
        subCount = findViewById(R.id.subCount);
        addCount = findViewById(R.id.addCount);
        listings = findViewById(R.id.listings);
        placeName = findViewById(R.id.placeName);
        guestCount = findViewById(R.id.guestCount);
        roomCount = findViewById(R.id.roomCount);
        bedCount = findViewById(R.id.bedCount);
        placeType = findViewById(R.id.placeType);
        hostName = findViewById(R.id.hostName);

        minimumStay = findViewById(R.id.minimumStay);
        cancellationPolicy = findViewById(R.id.cancellationPolicy);
        availability = findViewById(R.id.availability);
        map = findViewById(R.id.map);
        description = findViewById(R.id.description);
        mapAddress = findViewById(R.id.mapAddress);
        safetyMore = findViewById(R.id.safetyMore);
        contactHost = findViewById(R.id.contactHost);
        amenitiesList =  findViewById(R.id.amenitiesList);
        guest =  findViewById(R.id.guest);
        like = findViewById(R.id.like);

        share = findViewById(R.id.location);
        bookTrip = findViewById(R.id.bookTrip);
        similarList = findViewById(R.id.similarList);
        viewRules = findViewById(R.id.viewRules);
        rulesText = findViewById(R.id.rulesText);
        bookingLay = findViewById(R.id.bookingLay);
        bookingSpin = findViewById(R.id.bookingSpin);

        checkInOutLay = findViewById(R.id.checkInOutLay);
        checkInTime = findViewById(R.id.checkInTime);
        checkOutTime = findViewById(R.id.checkOutTime);
        hourlyTime = findViewById(R.id.hourlyTime);
        bookingSpinlay = findViewById(R.id.bookingspinlay);

        mainLay = findViewById(R.id.mainLay);
        appBarLayout = findViewById(R.id.appBar);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        mapCircle = findViewById(R.id.mapCircle);
        houserulesLay = findViewById(R.id.houserulesLay);
        reportListing = findViewById(R.id.reportListing);
        readAll = findViewById(R.id.readAll);
        reviewUserName = findViewById(R.id.reviewUserName);
        reviewRating = findViewById(R.id.reviewRating);
        reviewMessage = findViewById(R.id.reviewMessage);
        reviewTime = findViewById(R.id.reviewTime);
        reviewLay = findViewById(R.id.reviewLay);
        reviewUserImage = findViewById(R.id.reviewUserImage);
        durationTypeView = findViewById(R.id.durationType);
        rating = findViewById(R.id.rating);
        review = findViewById(R.id.review);
        reportLay = findViewById(R.id.reportLay);
        videoView = findViewById(R.id.videoView);
        webView = findViewById(R.id.webView);
        play = findViewById(R.id.play);
        contactHostlay = findViewById(R.id.contactHostlay);
        availabilityLay = findViewById(R.id.availabilityLay);
        bathCount = findViewById(R.id.bathCount);
        minimumStayLay = findViewById(R.id.minimumStayLay);
        amenitiesCount =   findViewById(R.id.amenitiesCount);
        maximumStay = findViewById(R.id.maximumStay);
        maximumStayLay = findViewById(R.id.maximumStayLay);
        readAllLAy = findViewById(R.id.readAllLAy);

        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        // Keeps two photo pages on each side of the current one alive, so auto-scroll does not
        // rebuild them on every step.
        viewPager.setOffscreenPageLimit(2);

        webView.getSettings();
        webView.setBackgroundColor(Color.BLACK);

        // The activity requires a "list_id" extra; launching it without any extras makes getExtras
        // return null, and this line then fails.
        listId = getIntent().getExtras().getString("list_id");
        context = PlaceDetail.this;
        // similarArray is static and shared, so a fresh list here keeps a new detail screen from
        // showing the previous screen's similar listings. That matters because SimilarAdapter
        // opens PlaceDetail from PlaceDetail.
        similarArray = new ArrayList<>();
        reviewRating.setIndicator(true);
        rating.setIndicator(true);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if(MeetDocApplication.isRTL(this))
            back.setRotation(180);
        else
            back.setRotation(0);
        back.setOnClickListener(this);
        checkinout.setOnClickListener(this);
        addCount.setOnClickListener(this);
        subCount.setOnClickListener(this);
        cancellationPolicy.setOnClickListener(this);
        contactHost.setOnClickListener(this);
        like.setOnClickListener(this);
        share.setOnClickListener(this);
        availability.setOnClickListener(this);
        bookTrip.setOnClickListener(this);
        viewRules.setOnClickListener(this);
        safetyMore.setOnClickListener(this);

        reportListing.setOnClickListener(this);
        readAllLAy.setOnClickListener(this);
        play.setOnClickListener(this);
        hostImage.setOnClickListener(this);
        amenitiesCount.setOnClickListener(this);
        reviewUserImage.setOnClickListener(this);
        reviewUserName.setOnClickListener(this);


        ViewCompat.setNestedScrollingEnabled(viewPager,true);
        amenitiesList.setNestedScrollingEnabled(false);

        // Content stays hidden behind the spinner until a response arrives. setData then shows
        // mainLay and hides the spinner, or onErrorResponse hides the spinner.
        loading.setVisibility(View.VISIBLE);
        mainLay.setVisibility(View.GONE);
        bookTrip.setVisibility(View.GONE);
        share.setVisibility(View.VISIBLE);
        share.setImageResource(R.drawable.share);
        // The dialog is created once here and shown by undoReportList.
        progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.undo_reporting));
        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        // Derived sizes, for example on a 1080-pixel screen: similarHeight is 1080 * 50 / 100 =
        // 540. amenitiesWidth is (1080 - px(50dp)) / 5.
        similarHeight = (screenWidth * 50 /100);
        amenitiesWidth = (screenWidth - MeetDocApplication.dpToPx(PlaceDetail.this,50)) / 5;
        imageHeight = MeetDocApplication.dpToPx(PlaceDetail.this,240);
        leftPadding = MeetDocApplication.dpToPx(PlaceDetail.this,15);
        rightPadding = MeetDocApplication.dpToPx(PlaceDetail.this,15);
        // Both requests are asynchronous and independent, so their responses may arrive in either
        // order. getPayPalId only fills datas and disabled, which setData does not read.
        getPayPalId();
        loadData();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // The icons turn the dark text colour once the visible toolbar height falls below
                // twice its minimum height, and they stay white over the photo otherwise. For
                // example, with height 600, minimum 100 and offset -450, the visible height is
                // 150, which is less than 200, so the icons go dark.
                if (collapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar))
                {
                    back.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                    like.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                    share.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                }
                else
                {
                    back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    like.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    share.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
    }

    /**
     * Five grid columns match AmenitiesAdapter's cap of five items, so the grid is at most one
     * row. The rest are reached through the amenitiesCount label.
     */
    private void setAmenitiesAdapter()
    {
        amenitiesList.setHasFixedSize(true);
        amenitiesManager = new GridLayoutManager(PlaceDetail.this, 5);
        amenitiesList.setLayoutManager(amenitiesManager);
        amenitiesAdapter = new AmenitiesAdapter(PlaceDetail.this, amenitiesData);
        amenitiesList.setAdapter(amenitiesAdapter);
    }

    /**
     * The page margin puts a 15dp gap between similar-listing cards. getPageWidth of 0.8 lets the
     * next card show at the edge.
     */
    private void setSimilarAdapter()
    {
        similarAdapter = new SimilarAdapter(this, similarArray);
        similarList.setAdapter(similarAdapter);
        similarList.setPageMargin(rightPadding);
    }

    /**
     * Posts user_id and list_id to the place-detail API and rebuilds the page from the reply. It
     * is called from onCreate and again from every onResume that does not finish the activity, so
     * each return to this screen refetches the listing.
     */
    private void loadData()
    {
        StringRequest request  = new StringRequest(Request.Method.POST, Constants.API_PLACE_DETAIL, new com.android.volley.Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Log.d(TAG, "Response: " + response);
                // detailArray and amenitiesData are cleared before parsing. The date lists built
                // by setData (bookedDates, bookedHourDates, specialAry and the rest) are not
                // cleared here.
                detailArray.clear();
                amenitiesData.clear();
                ApiParsing parsing = new ApiParsing(PlaceDetail.this);
                detailArray.putAll(parsing.getPlaceDetail(response));
                // A blocked listing shows a toast and closes the screen before any views are
                // filled.
                if (detailArray.get("block") != null && detailArray.get("block").equalsIgnoreCase("yes"))
                {
                    MeetDocApplication.normalToast(PlaceDetail.this,getString(R.string.listing_blocked));
                    detailArray.clear();
                    finish();
                }
                else
                {

                    // similarArray is only replaced when similar_listing is non-empty. An empty
                    // value keeps whatever the list already held, which is the fresh empty list
                    // from onCreate on the first load.
                    if (!detailArray.get("similar_listing").equals(""))
                    {
                        similarArray.clear();
                        similarArray.addAll(parsing.getListings(response,"similar"));
                    }
                    // setData runs before the similar section is set up, so the main content shows
                    // even if that section stays hidden.
                    setData();
                    if (similarArray.size() == 0)
                        similarLayout.setVisibility(View.GONE);
                    else
                    {
                        setSimilarAdapter();
                        similarLayout.setVisibility(View.VISIBLE);
                    }
                    if (similarArray.size() == 1)
                    {
                        similarList.beginFakeDrag();
                    }
                    // Sets the static HomeFragmentTest.refresh flag after every load that is not
                    // blocked.
                    HomeFragmentTest.refresh = true;
                }
            }
        }, new com.android.volley.Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On failure the spinner is hidden but mainLay stays hidden, so the user sees only
                // the toast over an empty page.
                loading.setVisibility(View.GONE);
                MeetDocApplication.normalToast(PlaceDetail.this,getString(R.string.something_went_wrong));
                Logger.e("PlaceDetail Error", "Error: " + error.getMessage());
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // The body is form parameters: the signed-in user's id from GetSet and this
                // screen's listId.
                Map<String,String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                map.put("list_id",listId);
                Logger.v("map","map="+map);
                return map;
            }
        };
        // 20-second timeout with zero retries, so a request that times out is not resent. The
        // error listener reports it instead.
        request.setRetryPolicy(new DefaultRetryPolicy( 20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Fills every section from detailArray and builds the calendar data. If the map is empty, it
     * only hides mainLay. JSON-backed sections are parsed inside one try block, so the first parse
     * failure skips everything after it in that block.
     */
    private void setData()
    {
        if (!detailArray.isEmpty())
        {
            // durationType is compared with "pernight" here and in onSelectDate. chooseDates
            // treats "perhour" as the hourly mode.
            durationType = detailArray.get("duration_type");

            Picasso.get()
                    .load(detailArray.get("host_image"))
                    .placeholder(R.mipmap.app_icon )
                    .fit()
                    .centerCrop()
                    .into(hostImage);
            placeName.setText(detailArray.get("list_name"));
            guestCount.setText(detailArray.get("accommodates") + " " + getString(R.string.guests));
            roomCount.setText(detailArray.get("bedrooms") + " " + getString(R.string.bedrooms));
            bedCount.setText(detailArray.get("beds") + " " + getString(R.string.beds));
            bathCount.setText(detailArray.get("bathrooms")+" "+getString(R.string.bathrooms));
            placeType.setText(detailArray.get("room_type") +" "+getString(R.string.center_fullstop)+" "+ detailArray.get("property_type"));
            guest.setText(countValue + " " + getString(R.string.guest));
            listings.setText(detailArray.get("currency")+" "+detailArray.get("price"));
            durationTypeView.setText(MeetDocApplication.translateString(PlaceDetail.this,detailArray.get("duration_type"),"duration_type"));
            description.setText(detailArray.get("description"));
            cancellationPolicy.setText(detailArray.get("cancellation_type"));
            if (durationType.equalsIgnoreCase("pernight"))
            {
                // night_availabletime is expected as check-in and check-out joined by "-", for
                // example "2:00 PM-11:00 AM", which gives check-in "2:00 PM" and check-out "11:00
                // AM". A non-empty value without a dash makes timings[1] throw.
                if (detailArray.get("night_availabletime") != null && !detailArray.get("night_availabletime").equalsIgnoreCase("")){
                    checkInOutLay.setVisibility(View.VISIBLE);
                    String[] timings = detailArray.get("night_availabletime").split("-");
                    checkInTime.setText(timings[0]);
                    checkOutTime.setText(timings[1]);
                    minimumStayLay.setVisibility(View.VISIBLE);
                    maximumStayLay.setVisibility(View.VISIBLE);
                }
            }

            // The check runs in a posted Runnable, so it happens after the text is set and laid
            // out. It truncates only text longer than 120 characters, which addReadMore needs for
            // its substring(0,120).
            description.post(new Runnable() {
                @Override
                public void run() {
                    if (description != null && description.length() > 120)
                    {
                        addReadMore(description.getText().toString(),description);
                    }
                }
            });

            // The host name becomes a tappable span after the "hosted by" prefix.
            linkTextView(PlaceDetail.this, hostName, getString(R.string.hostedby), detailArray.get("host_name"));
            mainLay.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

            setViewPagerAdapter();
            // Only per-night listings with a minimum_stay show stay limits. A value of 1 or less
            // takes the singular word: "1" gives "1 night", while "3" gives "3 nights".
            // Non-numeric values make parseInt throw.
            if (durationType.equals("pernight") && !detailArray.get("minimum_stay").equals("") && !detailArray.get("minimum_stay").equals(null))
            {
                if(detailArray.get("minimum_stay") != null && !detailArray.get("minimum_stay").equals("") && Integer.parseInt(detailArray.get("minimum_stay")) <= 1)
                    minimumStay.setText(detailArray.get("minimum_stay") + " " + getString(R.string.night));
                else
                    minimumStay.setText(detailArray.get("minimum_stay") + " " + getString(R.string.nights));
                if (detailArray.get("maximum_stay") != null && !detailArray.get("maximum_stay").equals("") && Integer.parseInt(detailArray.get("maximum_stay")) <= 1)
                    maximumStay.setText(detailArray.get("maximum_stay") + " " + getString(R.string.night));
                else
                    maximumStay.setText(detailArray.get("maximum_stay") + " " + getString(R.string.nights));
            }

            // An empty home_rules hides the rules row. Nothing here shows the row again, so it
            // relies on the layout's default visibility.
            if(detailArray.get("home_rules").equalsIgnoreCase(""))
            {
                houserulesLay.setVisibility(View.GONE);
            }

            // The video block shows only when video_url is non-empty. The play button's handler
            // then builds the player from that URL.
            if (!detailArray.get("video_url").equalsIgnoreCase(""))
                videoView.setVisibility(View.VISIBLE);
            else
                videoView.setVisibility(View.GONE);
           // When the viewer is the listing's host, the booking, contact, availability and report
           // controls are hidden. In that case the like button is not made visible either.
           if (GetSet.getUserId().equals(detailArray.get("host_id")))
            {
                bookTrip.setVisibility(View.GONE);
                contactHostlay.setVisibility(View.GONE);
                availabilityLay.setVisibility(View.GONE);
                reportLay.setVisibility(View.GONE);
            }
            else
            {
                bookTrip.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);
                reportLay.setVisibility(View.VISIBLE);
                // instant_book must be exactly "true" for the button to read as instant booking.
                // Any other value shows the check-availability label.
                if (detailArray.get("instant_book").equals("true"))
                    bookTrip.setText(getResources().getString(R.string.instant_book));
                else
                   bookTrip.setText( getResources().getString(R.string.check_availability));

            }

            // isOnetime is set only when a start_date is present; nothing in this class sets it
            // back to false.
            if (detailArray.get("start_date") != null && !detailArray.get("start_date").equals(""))
                isOnetime = true;

            // A total_review of "0" hides every review element. Otherwise average_rating is parsed
            // as a float for both rating bars, and review_date is read as a seconds timestamp
            // formatted as "dd MMM yyyy".
            if(detailArray.get("total_review").equalsIgnoreCase("0"))
            {
                reviewLay.setVisibility(View.GONE);
                review.setVisibility(View.GONE);
                rating.setVisibility(View.GONE);
            }
            else
            {
                reviewLay.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                review.setVisibility(View.VISIBLE);
                review.setText(detailArray.get("total_review"));
                rating.setRating(Float.parseFloat(detailArray.get("average_rating")));

                reviewUserName.setText(detailArray.get("reviewer_name"));
                reviewTime.setText(MeetDocApplication.getDate(Long.parseLong(detailArray.get("review_date")),"dd MMM yyyy"));
                reviewMessage.setText(detailArray.get("user_review"));

                reviewRating.setRating(Float.parseFloat(detailArray.get("average_rating")));
                Picasso.get()
                        .load(detailArray.get("reviewer_image"))
                        .placeholder(R.mipmap.app_icon)
                        .error(R.drawable.logo)
                        .centerCrop().
                        fit()
                        .into(reviewUserImage);
                readAll.setText(getString(R.string.read_all) + " " + detailArray.get("total_review") + " " +getString(R.string.reviews));

            }


            // A non-empty report_id means the user has already reported this listing. onClick
            // compares this label's text to decide between opening the report screen and
            // undoReportList.
            if(detailArray.get("report_id") != null && !detailArray.get("report_id").equalsIgnoreCase(""))
                reportListing.setText(getString(R.string.undo));
            else
                reportListing.setText(getString(R.string.report));

            // Builds a static map image URL centred on lat,lon at zoom 16, 200x200 pixels, with
            // the API key from the string resources. fit and centerCrop then scale it to the map
            // view.
            String url = Configs.GOOGLE_MAPS_URL + "maps/api/staticmap?center=" + detailArray.get("lat") + "," + detailArray.get("lon") + "&zoom=16&size=200x200" + "&maptype=roadmap&key=" + getString(R.string.map_key);
            Picasso.get()
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(map);
            mapAddress.setText(detailArray.get("address"));
            MapCircle circle = new MapCircle(PlaceDetail.this);
            mapCircle.addView(circle);

            try
            {
                // amenities is a JSON array of objects with type_id, type_name and
                // amenities_image. A new list object is assigned, so the adapter created just
                // below holds the fresh list and not the one loadData cleared.
                if (!detailArray.get("amenities").equals("")
                        && !detailArray.get("amenities").equals("null"))
                {
                    amenitiesData = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(detailArray.get("amenities"));
                    for (int j = 0; j < jsonArray.length(); j++)
                    {
                        HashMap<String, String> amenities = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        String typeId = DefensiveClass.optString(jsonObject, "type_id");
                        String typeName = DefensiveClass.optString(jsonObject, "type_name");
                        String amenitiesImage = DefensiveClass.optString(jsonObject, "amenities_image");

                        amenities.put("type_id", typeId);
                        amenities.put("type_name", typeName);
                        amenities.put("amenities_image", amenitiesImage);

                        amenitiesData.add(amenities);
                    }
                }
                // The label shows how many amenities the five-cell grid leaves out, or the total
                // when everything fits. For example, 8 amenities show "+3", while 4 show "4".
                if (amenitiesData.size() > 5)
                    amenitiesCount.setText("+" + (amenitiesData.size() - 5));
                else
                    amenitiesCount.setText("" + amenitiesData.size());
                setAmenitiesAdapter();

                // Safety features are parsed the same way, without an image. The list is only
                // passed to the safety screen in onClick.
                if (!detailArray.get("safety_features").equals("")
                        && !detailArray.get("safety_features").equals("null"))
                {
                    safetyData = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(detailArray.get("safety_features"));
                    for (int j = 0; j < jsonArray.length(); j++)
                    {
                        HashMap<String, String> amenities = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        String typeId = DefensiveClass.optString(jsonObject, "type_id");
                        String typeName = DefensiveClass.optString(jsonObject, "type_name");

                        amenities.put("type_id", typeId);
                        amenities.put("type_name", typeName);

                        safetyData.add(amenities);
                    }
                }

                // Booked dates are added before special dates. Both feed bookedDates, which skips
                // duplicates.
                if (!detailArray.get("booked_dates").equals(""))
                    addBookedDates(detailArray.get("booked_dates"));
                if (!detailArray.get(Constants.TAG_CALENDER).equals(""))
                    addSpecialDates(detailArray.get(Constants.TAG_CALENDER));
                // Each availability entry holds startdate and enddate in seconds. The loop
                // overwrites tempStart and tempEnd on every pass, so only the last entry remains.
                if (!detailArray.get("availability").equals(""))
                {
                    JSONArray jsonArray = new JSONArray(detailArray.get("availability"));
                    for (int j = 0; j < jsonArray.length(); j++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        String startDate = DefensiveClass.optString(jsonObject, "startdate");
                        String endDate = DefensiveClass.optString(jsonObject, "enddate");
                        tempStart= getDate(Long.parseLong(startDate));
                        tempEnd = getDate(Long.parseLong(endDate));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // For liked listings a second offset listener is added, which tints the like icon with
            // the primary colour when the toolbar is collapsed and white otherwise. The heart icon
            // is swapped to the filled version.
            if (detailArray.get("liked").equalsIgnoreCase("yes"))
            {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
                    {
                        if (collapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar))
                        {
                            back.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                            like.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                            share.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                        }
                        else
                        {
                            back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            like.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            share.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                });
                like.setImageResource(R.drawable.heart_filled);
            }
            else
                like.setImageResource(R.drawable.heart);
        }
        else
            mainLay.setVisibility(View.GONE);
    }

    /**
     * Shows the first 120 characters followed by "... Read more", with only " Read more"
     * clickable: the last 10 characters, a space plus nine letters. Tapping it calls addReadLess
     * with the full original text. The two methods swap back and forth, each passing the
     * untruncated text along.
     */
    private void addReadMore(final String text, final TextView textView)
    {
        SpannableString spannableString = new SpannableString(text.substring(0,120) + "... Read more");
        ClickableSpan clickableSpan = new ClickableSpan()
        {

            @Override
            public void onClick(View widget)
            {
                addReadLess(text,textView);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                int primaryColor;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                {
                    // The colour comes from the static context field, which onCreate sets to the
                    // current activity.
                    primaryColor=  PlaceDetail.context.getResources().getColor(R.color.accent);
                }
                else
                {
                    primaryColor= PlaceDetail.context.getResources().getColor(R.color.accent);
                }
                ds.setColor(primaryColor);
            }
        };
        // setSpan(len - 10, len) covers exactly the trailing " Read more", including its leading
        // space.
        spannableString.setSpan(clickableSpan,spannableString.length() - 10,spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is what sends taps to the ClickableSpan; without it the span would
        // draw but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the full text followed by " Read less". That suffix is also 10 characters, so the same
     * len - 10 span covers it. Tapping it truncates the text again through addReadMore.
     */
    private void addReadLess(final String text, final TextView textView)
    {
        SpannableString spannableString = new SpannableString(text + " Read less");
        ClickableSpan clickableSpan = new ClickableSpan()
        {

            @Override
            public void onClick(View widget)
            {
                addReadMore(text,textView);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);

                int primaryColor;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                {
                    primaryColor=  PlaceDetail.context.getResources().getColor(R.color.accent);
                }
                else
                {
                    primaryColor= PlaceDetail.context.getResources().getColor(R.color.accent);
                }
                ds.setColor(primaryColor);
            }
        };
        spannableString.setSpan(clickableSpan,spannableString.length() - 10,spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Converts a seconds timestamp to a Date by multiplying by 1000. The result is a
     * java.sql.Date, whose toString gives the yyyy-mm-dd form in the default zone. The string keys
     * in bookedHourDates and specialDates are made from that form, and setHourBottomSheetDialog
     * matches against it.
     */
    public static Date getDate(long date)
    {
        Date dateVal;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            dateVal = new java.sql.Date(date*1000);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        catch (Exception e)
        {
            return null;
        }
        return dateVal;
    }

    /**
     * Parses booking entries with startdate, enddate (in seconds) and an optional
     * hours_availabletime. Each range is formatted as GMT dd-MM-yyyy and expanded by
     * MeetDocApplication.getDates into a list of days. Whole days go to bookedDates, and days with
     * hour slots go to bookedHourDates. Any exception ends processing of the remaining entries.
     */
    private void addBookedDates(String tempData)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(tempData);
            for (int j = 0; j < jsonArray.length(); j++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                String startDate = DefensiveClass.optString(jsonObject, "startdate");
                String endDate = DefensiveClass.optString(jsonObject, "enddate");

                List<Date> dates = new ArrayList<>();
                // The shared formatter is switched to GMT so the seconds timestamps map to their
                // GMT calendar days before expansion.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                dates.addAll(MeetDocApplication.getDates(formatter.format(getDate(Long.parseLong(startDate))), formatter.format(getDate(Long.parseLong(endDate)))));
                Log.d(TAG, "addBookedDates: " + dates);
                // For per-night listings, a one-day range books that day. Longer ranges drop their
                // last day, so a departure day stays free for the next arrival. For example, if
                // getDates yields the 10th to the 13th, the 10th, 11th and 12th are booked and the
                // 13th is not.
                if (durationType.equalsIgnoreCase("pernight"))
                {
                    if (dates.size() == 1)
                    {
                        // contains guards against duplicates, since overlapping ranges and special
                        // dates can produce the same day more than once.
                        if (!bookedDates.contains(getDate(MeetDocApplication.getTimeStamp(dates.get(0)))))
                            bookedDates.add(getDate((MeetDocApplication.getTimeStamp(dates.get(0)))));
                    }
                    else
                    {
                        dates.remove(dates.size() - 1);
                        for (int i = 0; i < dates.size(); i++)
                        {
                            if (!bookedDates.contains(getDate(MeetDocApplication.getTimeStamp(dates.get(i)))))
                                bookedDates.add(getDate(MeetDocApplication.getTimeStamp(dates.get(i))));
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < dates.size(); i++)
                    {
                        // For other duration types, an entry with hours_availabletime records its
                        // own slot list for each day instead of blocking the whole day. Entries
                        // without it block every day in the range.
                        if (DefensiveClass.optString(jsonObject, "hours_availabletime") != null && !DefensiveClass.optString(jsonObject, "hours_availabletime").equals(""))
                        {
                            HashMap<String, String> bookedHour = new HashMap<>();
                            // The date key is built from getGmtTimeStamp and stored as the string
                            // form of getDate. setHourBottomSheetDialog builds its lookup key the
                            // same way.
                            bookedHour.put("date",String.valueOf(getDate(MeetDocApplication.getGmtTimeStamp(dates.get(i)))));
                            bookedHour.put("hours_availabletime",DefensiveClass.optString(jsonObject, "hours_availabletime"));
                            bookedHourDates.add(bookedHour);
                        } else
                        {
                            if (!bookedDates.contains(getDate(MeetDocApplication.getTimeStamp(dates.get(i)))))
                               bookedDates.add(getDate(MeetDocApplication.getTimeStamp(dates.get(i))));
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses special calendar entries with start_date, end_date, status, duration_type, price and
     * notes (dates in seconds). Every entry is kept whole in specialAry. Each day of a "Blocked"
     * entry is added to bookedDates, and each day of any other entry goes to specialDates and
     * specialDateAry with that entry's price.
     */
    private void addSpecialDates(String tempData)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(tempData);
            for (int j = 0; j < jsonArray.length(); j++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(j);

                HashMap<String, String> specialDatas = new HashMap<>();
                specialDatas.put("start_date", DefensiveClass.optString(jsonObject, "start_date"));
                specialDatas.put("end_date", DefensiveClass.optString(jsonObject, "end_date"));
                specialDatas.put(Constants.TAG_LIST_STATUS, DefensiveClass.optString(jsonObject, Constants.TAG_LIST_STATUS));
                specialDatas.put("duration_type", DefensiveClass.optString(jsonObject, "duration_type"));
                specialDatas.put("price", DefensiveClass.optString(jsonObject, "price"));
                specialDatas.put(Constants.TAG_NOTES, DefensiveClass.optString(jsonObject, Constants.TAG_NOTES));
                specialAry.add(specialDatas);
                String startDate = DefensiveClass.optString(jsonObject, "start_date");
                String endDate = DefensiveClass.optString(jsonObject, "end_date");
                List<Date> dates = new ArrayList<>();
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                dates.addAll(MeetDocApplication.getDates(formatter.format(getDate(Long.parseLong(startDate))), formatter.format(getDate(Long.parseLong(endDate)))));
                for (int i = 0; i < dates.size(); i++)
                {
                    long timestamp = MeetDocApplication.getTimeStamp(dates.get(i));
                    // The status comparison ignores case, so "blocked" and "BLOCKED" also disable
                    // the days.
                    if (DefensiveClass.optString(jsonObject, Constants.TAG_LIST_STATUS).equalsIgnoreCase("Blocked"))
                    {
                        if (!bookedDates.contains(getDate(timestamp)))
                            bookedDates.add(getDate(timestamp));
                    }
                    else
                    {
                        HashMap<String, String> specialData = new HashMap<>();
                        specialData.put("date",String.valueOf(getDate(timestamp)));
                        specialData.put("price",DefensiveClass.optString(jsonObject,"price"));
                        specialDates.add(specialData);
                        specialDateAry.add(getDate(timestamp));
                    }
                }
                Log.d(TAG, "addSpecialBlockedDates: " + bookedDates);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Photos cycle automatically every 5000 ms once the adapter is set. Each load creates a new
     * adapter from list_photos.
     */
    private void setViewPagerAdapter()
    {
        adapter = new ViewPagerAdapter(this, getImages());
        viewPager.setAdapter(adapter);
        viewPager.setInterval(5000L);
        viewPager.startAutoScroll();
    }

    /**
     * Turns list_photos (a JSON array of image_url, height and width) into maps for the photo
     * pager. On any failure it returns the entries parsed so far, which can be an empty list.
     */
    private ArrayList<HashMap<String,String>> getImages()
    {
        ArrayList<HashMap<String,String>> imageAry = new ArrayList<>();
        try
        {
            if(!detailArray.get("list_photos").equals(""))
            {
                JSONArray jsonArray = new JSONArray(detailArray.get("list_photos"));
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);

                    HashMap<String, String> images = new HashMap<>();
                    images.put("image_url", DefensiveClass.optString(jsonObject, "image_url"));
                    images.put("height", DefensiveClass.optString(jsonObject, "height"));
                    images.put("width", DefensiveClass.optString(jsonObject, "width"));
                    imageAry.add(images);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logger.v("imageAry","imageAry="+imageAry);
        return imageAry;
    }

    /**
     * Horizontal pager of similar listings, each card showing image, price, name, type and rating.
     * It reads from the list it is given, which is the static similarArray.
     */
    public class SimilarAdapter extends PagerAdapter
    {
        private Context mContext;
        ArrayList<HashMap<String, String>> datas;
        public SimilarAdapter(Context context, ArrayList<HashMap<String, String>> array)
        {
            mContext = context;
            datas = array;
        }

        @Override
        public int getCount()
        {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public float getPageWidth (int position)
        {
            // Each card takes 80% of the pager width, so part of the next card shows at the edge.
            return 0.8f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            view = inflater.inflate(R.layout.home_listings_item, container, false);
            ImageView listImage = view.findViewById(R.id.listImage);
            final ImageView like = view.findViewById(R.id.like);
            TextView listPrice = view.findViewById(R.id.listPrice);
            TextView listName = view.findViewById(R.id.listName);
            TextView listType = view.findViewById(R.id.listType);
            final LinearLayout mainLay = view.findViewById(R.id.mainLay);
            LinearLayout hourlyLay = view.findViewById(R.id.hourlyLay);
            TextView reviewCount = view.findViewById(R.id.reviewCount);
            LinearLayout reviewLay = view.findViewById(R.id.reviewLay);
            CustomRatingBar rating = view.findViewById(R.id.ratingBar);

            // The card image height is fixed to similarHeight, half the screen width, before the
            // image loads.
            listImage.getLayoutParams().height = similarHeight;

            rating.setIndicator(false);

            HashMap<String, String> hashMap = datas.get(position);
            // The like icon is hidden on the viewer's own listings. Otherwise it shows liked or
            // not liked from the listing's "liked" value.
            if (hashMap.get("host_id").equalsIgnoreCase(GetSet.getUserId()))
                like.setVisibility(View.GONE);
            else
            {
                if (hashMap.get("liked").equalsIgnoreCase("yes"))
                    like.setImageResource(R.drawable.liked);
                else
                    like.setImageResource(R.drawable.like);
            }

            Picasso.get()
                    .load(hashMap.get("image_url"))
                    .placeholder(R.mipmap.app_icon)
                    .fit()
                    .centerCrop()
                    .into(listImage);

            // Price text is currency, price and the raw duration_type value joined by spaces,
            // without translation.
            listPrice.setText(hashMap.get("currency")+" "+hashMap.get("price")+" "+hashMap.get("duration_type"));
            listName.setText(hashMap.get("list_name"));
            listType.setText(hashMap.get("room_type")+" "+getString(R.string.center_fullstop)+" "+hashMap.get("beds")+" "+getString(R.string.beds));

            // A total_review of "0" hides the rating row. Otherwise average_rating must parse as a
            // float.
            if (hashMap.get("total_review").equalsIgnoreCase("0"))
                reviewLay.setVisibility(View.GONE);
            else
            {
                reviewLay.setVisibility(View.VISIBLE);
                rating.setRating(Float.parseFloat(hashMap.get("average_rating")));
                reviewCount.setText(hashMap.get("total_review"));
            }

            like.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MeetDocApplication.preventMultipleClick(like);
                    // Opens the wish-list screen with from = "similarlist" and this card's
                    // position, along with the card's list_id.
                    Intent intent = new Intent(PlaceDetail.this, AddWishList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("from", "similarlist");
                    intent.putExtra("position", position);
                    intent.putExtra("list_id", datas.get(position).get("list_id"));
                    startActivity(intent);
                }
            });

            mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new detail screen for this card and finishes the current one, so
                    // Back returns to the screen before this listing rather than to it.
                    if (datas.size() > 0) {
                        MeetDocApplication.preventMultipleClick(mainLay);
                        Intent intent = new Intent(PlaceDetail.this, PlaceDetail.class);
                        intent.putExtra("list_id", datas.get(position).get("list_id"));
                        intent.putExtra("list_name", datas.get(position).get("list_name"));
                        startActivity(intent);
                        finish();

                    }
                }
            });
            // The page is inserted at index 0. The pager tells pages apart by object identity
            // through isViewFromObject, not by child order.
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
            // keeping stale cards.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so after recreation the pages are built again from the
            // data.
            return null;
        }
    }

    /**
     * Handles every button registered in onCreate, chosen by view id. Four buttons lead into
     * chooseDates: check-in/out, availability, contact host and book. The others open screens,
     * change the guest count, share, report or play the video.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
            case R.id.safetyMore:
                MeetDocApplication.preventMultipleClick(safetyMore);
                intent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                intent.putExtra("from","safety");
                // The safety list is sent as a serializable extra; ArrayList and HashMap are both
                // Serializable.
                intent.putExtra(Constants.TAG_DATA,safetyData);
                startActivity(intent);
                break;
            case R.id.addCount:
                MeetDocApplication.preventMultipleClick(addCount);
                // Guests can be raised up to the listing's accommodates value. With accommodates
                // "4" and a count of 4, the toast shows the limit instead. The size check stops
                // the parse from running before any data has loaded.
                if (detailArray.size() > 0 && countValue < Integer.parseInt(detailArray.get("accommodates"))){
                    countValue = countValue + 1;
                    guest.setText(countValue + " " + getString(R.string.guest));
                }
                else
                    MeetDocApplication.normalToast(PlaceDetail.this,getString(R.string.you_can_add) + " "+ detailArray.get("accommodates") + " " + getString(R.string.guests));
                break;

            case R.id.like:
                MeetDocApplication.preventMultipleClick(like);
                // Opens the wish-list screen for this listing with from = "detail" and position 0.
                // REORDER_TO_FRONT brings an existing instance forward rather than stacking a new
                // one.
                intent = new Intent(PlaceDetail.this, AddWishList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", "detail");
                intent.putExtra("position", 0);
                intent.putExtra("list_id", detailArray.get("list_id"));
                startActivity(intent);
                break;
            case R.id.location:
                MeetDocApplication.preventMultipleClick(share);
                // The share button stays disabled until onResume, so repeated taps while the
                // chooser opens do nothing.
                share.setEnabled(false);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, detailArray.get("product_url"));
                startActivity(Intent.createChooser(sendIntent, "Share"));
                break;

            case R.id.subCount:
                // The page guest count never goes below 1.
                if (1 < countValue){
                    countValue = countValue - 1;
                    guest.setText(countValue + " " + getString(R.string.guest));
                }
                break;
            case R.id.cancellationPolicy:
                MeetDocApplication.preventMultipleClick(cancellationPolicy);
                intent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                intent.putExtra("from","cancellation");
                intent.putExtra("rules",detailArray.get("cancellation_policy"));
                startActivity(intent);
                break;


            case R.id.checkinout:
                // This button needs hourlyBasis or nightlyBasis to be set first. Once the calendar
                // opens, both date buttons stay disabled until handleDialogClose or a completed
                // night booking enables them again.
                if (hourlyBasis == false && nightlyBasis == false){
                    MeetDocApplication.normalToast(PlaceDetail.this, "Please choose booking basis");
                }else{
                    checkinout.setEnabled(false);
                    availability.setEnabled(false);
                    chooseDates();
                }
                break;
            case R.id.availability:
                MeetDocApplication.preventMultipleClick(availability);
                checkinout.setEnabled(false);
                availability.setEnabled(false);
                chooseDates();
                break;
            case R.id.contactHost:
                MeetDocApplication.preventMultipleClick(contactHost);
                // toHost makes the next completed date choice open ContactHost instead of
                // ProceedToPay. The flag is cleared at that point.
                toHost = true;
                chooseDates();
                break;
            case R.id.bookTrip:
                MeetDocApplication.preventMultipleClick(bookTrip);
                chooseDates();
                break;
            case R.id.viewRules:
                MeetDocApplication.preventMultipleClick(viewRules);
                intent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                intent.putExtra("from","rules");
                intent.putExtra("rules",detailArray.get("home_rules"));
                startActivity(intent);
                break;
            case R.id.reportListing:
                MeetDocApplication.preventMultipleClick(reportListing);

                // The current label decides the action: "report" opens ReportActivity with the
                // list id under the extra named doctor_id, and any other text undoes the report.
                if (reportListing.getText().equals(getString(R.string.report)))
                {
                    intent = new Intent(PlaceDetail.this, ReportActivity.class);
                    intent.putExtra("type", "list");
                    intent.putExtra("doctor_id", listId);
                    startActivity(intent);
                }
                else
                    undoReportList();
                break;

            case R.id.readAllLAy:
                MeetDocApplication.preventMultipleClick(readAllLAy);
                intent = new Intent(PlaceDetail.this, ReviewActivity.class);
                intent.putExtra("type", "list");
                intent.putExtra("list_id", listId);
                startActivity(intent);
                break;
            case R.id.play:
                // Hides the play button and loads an HTML page whose iframe embeds the YouTube
                // player for the id that MeetDocApplication.extractYoutubeId takes from video_url,
                // with autoplay on and player controls off.
                play.setVisibility(View.GONE);

                WebChromeClient chromeClient = new WebChromeClient()
                {
                    @Override
                    public void onProgressChanged(WebView view, int progress)
                    {
                    }
                };
                String video = "<html><body style=\"margin:0 0 0 0; padding:0 0 0 0;\"><iframe class=\"youtube-player\" width=\"100%\" height=\"100%\" "
                        + "src=\"https://www.youtube.com/embed/" + MeetDocApplication.extractYoutubeId(detailArray.get("video_url")) + "?" + "autoplay=1&loop=0&autohide=2&controls=0&showinfo=0&theme=dark&modestbranding=1&fs=0" + "&rel=0" + "\" "
                        + "frameborder=\"0\" allowfullscreen></iframe>" + "</body></html>";

                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.setWebChromeClient(chromeClient);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        Log.v("onPageStarted", "onPageStarted=" + url);
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.v("onPageFinished", "onPageFinished=" + url);
                        // Simulate a tap in the centre so the embedded player starts playing
                        float viewX = view.getWidth()/2;
                        float viewY = view.getHeight()/2;
                        // The touch is a down event now and an up event 200 ms later, both at the
                        // centre of the view.
                        MotionEvent motionEvent1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, viewX, viewY, 0.5f, 0.5f, 0, 0.5f, 0.5f, InputDevice.SOURCE_TOUCHSCREEN, 0);

                        MotionEvent motionEvent2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()+200,
                                MotionEvent.ACTION_UP, viewX, viewY, 0.5f, 0.5f, 0, 0.5f, 0.5f, InputDevice.SOURCE_TOUCHSCREEN, 0);
                        view.dispatchTouchEvent(motionEvent1);
                        view.dispatchTouchEvent(motionEvent2);

                    }
                });

                // JavaScript is needed for the embedded player. With
                // setMediaPlaybackRequiresUserGesture(false) autoplay can start without a real
                // tap. Initial scale 1 together with the wide viewport and overview mode fits the
                // 100% iframe to the view.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.setInitialScale(1);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                String mime = "text/html";
                String encoding = "UTF-8";
                webView.loadData(video, mime, encoding);

                break;
            case R.id.hostImage:
                MeetDocApplication.preventMultipleClick(hostImage);
                intent = new Intent(PlaceDetail.this, AboutHost.class);
                // about_host is "false" when the viewer is the host and "true" otherwise. user_id
                // tells AboutHost whose profile to show.
                if (detailArray.get("host_id").equalsIgnoreCase((GetSet.getUserId())))
                    intent.putExtra("about_host", "false");
                else
                    intent.putExtra("about_host", "true");
                intent.putExtra("user_id", detailArray.get("host_id"));
                startActivity(intent);
                break;
            case R.id.reviewUserImage:
                MeetDocApplication.preventMultipleClick(reviewUserImage);
                // falls through to open the reviewer's profile
            case R.id.reviewUserName:
                MeetDocApplication.preventMultipleClick(reviewUserName);
                intent = new Intent(PlaceDetail.this, AboutHost.class);
                // The about_host flag here compares host_id with the viewer, while the profile
                // opened is the reviewer's, from reviewer_id.
                if (detailArray.get("host_id").equalsIgnoreCase((GetSet.getUserId())))
                    intent.putExtra("about_host", "false");
                else
                    intent.putExtra("about_host", "true");
                intent.putExtra("user_id", detailArray.get("reviewer_id"));
                startActivity(intent);
                break;
            case R.id.amenitiesCount:
                // Opens the full amenity list, since the grid shows at most five.
                MeetDocApplication.preventMultipleClick(amenitiesCount);
                intent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                intent.putExtra("from", "amenities");
                intent.putExtra(Constants.TAG_DATA,amenitiesData);
                startActivity(intent);

                break;
        }
    }

    /**
     * Makes only the second string tappable. For example, "Hosted by" is 9 characters plus a
     * space, so the span starts at index 10 and runs to the end of the name. A tap opens the
     * host's profile the same way the host image does.
     */
    private void linkTextView(Context context, final TextView textView, String firstString, String secondString)
    {
        SpannableStringBuilder spanText = new SpannableStringBuilder(firstString + " ");
        int first = spanText.length();
        spanText.append(secondString);
        spanText.setSpan(new MyClickableSpan(context) {
            @Override
            public void onClick(View widget)
            {
                MeetDocApplication.preventMultipleClick(textView);
                Intent intent = new Intent(PlaceDetail.this, AboutHost.class);
                if (detailArray.get("host_id").equalsIgnoreCase((GetSet.getUserId())))
                    intent.putExtra("about_host", "false");
                else
                    intent.putExtra("about_host", "true");
                intent.putExtra("user_id", detailArray.get("host_id"));
                startActivity(intent);
            }
        }, first, spanText.length(), 0);
        // The movement method is set so that taps on the span are delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the progress dialog and posts user_id, list_id and the stored report_id to the report
     * API to undo the report. The dialog is dismissed on both success and error.
     */
    private void undoReportList()
    {
        progressDialog.show();
        StringRequest request  = new StringRequest(Request.Method.POST, Constants.API_REPORT_LISTING, new com.android.volley.Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                progressDialog.dismiss();
                Logger.v("response","response=="+response);
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(response);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Status "true" clears report_id and restores the "report" label, so the next tap
                // opens the report screen again. Status "error" shows the disabled dialog unless
                // MeetDocConstant.dialog is already showing. Any other status only shows the
                // message as a toast.
                if (DefensiveClass.optString(jsonObject,"status").equalsIgnoreCase("true"))
                {
                    detailArray.put("report_id","");
                    reportListing.setText(getString(R.string.report));
                    MeetDocApplication.normalToast(PlaceDetail.this,DefensiveClass.optString(jsonObject,"message"));
                }
                else if (DefensiveClass.optString(jsonObject,"status").equalsIgnoreCase("error"))
                {
                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())
                        MeetDocApplication.disabledDialog(PlaceDetail.this,DefensiveClass.optString(jsonObject,"message"));
                }
                else
                    MeetDocApplication.normalToast(PlaceDetail.this,DefensiveClass.optString(jsonObject,"message"));
            }
        }, new com.android.volley.Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                MeetDocApplication.normalToast(PlaceDetail.this,getString(R.string.something_went_wrong));
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                map.put("list_id",listId);
                map.put("report_id",detailArray.get("report_id"));
                Log.d(TAG, "undoreport: " + map);
                return map;
            }
        };
        // Same policy as loadData: 20-second timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy( 20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * Photo pager for the listing. Each page loads its image through PicassoLoader.loadImage,
     * given a blurred request and a plain request for the same URL. A tap opens ImageFullView at
     * that photo with a shared-element transition.
     */
    class ViewPagerAdapter extends PagerAdapter
    {
        Context context;
        ArrayList<HashMap<String,String>> viewPagerItems;
        LayoutInflater inflater;
        public ViewPagerAdapter(Context context, ArrayList<HashMap<String,String>> viewPagerItems)
        {
            this.viewPagerItems = viewPagerItems;
            this.context = context;

        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getCount()
        {
            return viewPagerItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.listing_view_image,container,false);
            // Each page is tagged "pos" plus its index, for example "pos0" for the first photo.
            view.setTag("pos"+position);

            final ImageView imageView = view.findViewById(R.id.image);
            try
            {
                HashMap<String, String> hashMap = viewPagerItems.get(position);

                // An empty image_url skips loading, so the page keeps the layout's default image
                // while the tap handler is still set.
                if(!hashMap.get("image_url").equals(""))
                {
                    PicassoLoader.loadImage(Picasso.get().load(hashMap.get("image_url")).transform(PicassoLoader.blur(context)),
                            Picasso.get().load(hashMap.get("image_url")), imageView);
                }

                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        MeetDocApplication.preventMultipleClick(imageView);
                        Intent intent = new Intent(PlaceDetail.this, ImageFullView.class);
                        // The full-screen viewer gets the whole photo list and the tapped index,
                        // so it can open at the same photo.
                        intent.putExtra("images", viewPagerItems);
                        intent.putExtra("position", position);
                        Pair<View, String> transition = Pair.create(view, "image");
                        ActivityOptionsCompat options =ActivityOptionsCompat.makeSceneTransitionAnimation(PlaceDetail.this, transition);
                        ActivityCompat.startActivity(PlaceDetail.this, intent, options.toBundle());
                    }
                });
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Amenity grid adapter. Each cell is forced to amenitiesWidth so five fit across, and only the
     * first five amenities are ever shown.
     */
    public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.MyViewHolder>
    {
        Context context;
        ArrayList<HashMap<String, String>> Items;


        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            ImageView image;
            TextView count;
            LinearLayout mainLay;
            public MyViewHolder(View view)
            {
                super(view);
                image = view.findViewById(R.id.image);
                count = view.findViewById(R.id.count);
                mainLay = view.findViewById(R.id.mainLay);
                // The width is set on each new holder, so every recycled cell keeps the computed
                // width.
                mainLay.getLayoutParams().width = amenitiesWidth;
                count.setOnClickListener(this);
            }
            @Override
            public void onClick(View v)
            {
                v.getId();
            }
        }

        public AmenitiesAdapter(Context context, ArrayList<HashMap<String, String>> Items)
        {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public AmenitiesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.amenities_item, parent, false);
            return new AmenitiesAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AmenitiesAdapter.MyViewHolder holder, int position)
        {
            HashMap<String, String> hashMap = Items.get(position);
            Log.v("TAG_AMENITIES_IMAGE","TAG_AMENITIES_IMAGE="+hashMap.get("amenities_image"));
            // A missing or failing image falls back to the bath drawable for both placeholder and
            // error.
            Picasso.get()
                    .load(hashMap.get("amenities_image"))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.bath)
                    .error(R.drawable.bath)
                    .centerCrop().
                    fit()
                    .into(holder.image);
        }

        @Override
        public int getItemCount()
        {
            // The count is capped at 5. For example, 8 amenities give 5 cells, and the
            // amenitiesCount label shows "+3" for the rest.
            if(Items.size()>5)
                return 5;
            else
                return Items.size();
        }


    }

    /**
     * Opens the hourly slot sheet for one day. The listing's default slots come from
     * hours_availabletime. If bookedHourDates has an entry for the same day, that entry's slots
     * replace them. On today's date, slots that have already started are removed. With slots left,
     * the sheet lists them and a pick returns through oncallback; with none, a toast is shown.
     */
    public void setHourBottomSheetDialog(final Date tempTimeStamp){
        hourTimeStamp = tempTimeStamp;
        selectedTimeStamps.clear();
        // selectedTimeStamps is reduced to just this day's GMT timestamp, replacing the one
        // onSelectDate added.
        selectedTimeStamps.add(MeetDocApplication.getGmtTimeStamp(tempTimeStamp));
        DateFormat sdf = new SimpleDateFormat("EEE dd MMM", java.util.Locale.getDefault());
        hourlyPriceArray.clear();

        // The lookup key is built the same way addBookedDates builds bookedHourDates keys: the
        // string form of getDate on the GMT timestamp.
        String selectedDate = String.valueOf(getDate(MeetDocApplication.getGmtTimeStamp(tempTimeStamp)));
        Log.d(TAG, "BookedHourDate " + bookedHourDates);
        try
        {
            JSONArray jsonArray = new JSONArray(detailArray.get("hours_availabletime"));
            for (int j = 0; j < jsonArray.length(); j++){
                // This local map shadows the detailArray field inside the loop, so the field is
                // reached through this.detailArray for currency and duration type.
                HashMap<String,String> detailArray = new HashMap<>();
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                detailArray.put("time",DefensiveClass.optString(jsonObject,"time"));
                detailArray.put("currency", this.detailArray.get("currency"));
                detailArray.put("duration_type", this.detailArray.get("duration_type"));
                hourlyPriceArray.add(detailArray);
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }

        if (!bookedHourDates.isEmpty())
        {

            for (int i = 0; i < bookedHourDates.size(); i++)
            {
                // Every matching entry clears the list and reloads it, so when several entries
                // share a day, the last one's slots remain.
                if (selectedDate.equals(bookedHourDates.get(i).get("date")))
                {
                    try
                    {
                        hourlyPriceArray.clear();
                        JSONArray jsonArray1 = new JSONArray(bookedHourDates.get(i).get("hours_availabletime"));
                        for (int j = 0; j < jsonArray1.length(); j++)
                        {
                            HashMap<String,String> detailArray1 = new HashMap<>();
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            detailArray1.put("time",DefensiveClass.optString(jsonObject1, "time"));
                            detailArray1.put("currency", this.detailArray.get("currency"));
                            detailArray1.put("duration_type", this.detailArray.get("duration_type"));
                            hourlyPriceArray.add(detailArray1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                   }
               }
            }
        }

        Log.d(TAG, "hourlyPriceArray " + hourlyPriceArray);
        DateFormat sdfs = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        sdfs.format(hourTimeStamp);
        String todayDate = MeetDocApplication.getDate(System.currentTimeMillis() / 1000, "dd-MMM-yyyy");

        Date splNew = null;

        try
        {
           // Today's date is parsed back from "dd-MMM-yyyy" to midnight in the default zone. The
           // filter below runs only when hourTimeStamp equals exactly that instant.
           splNew =sdfs.parse(todayDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        if(splNew!=null && splNew.equals(hourTimeStamp))
        {
            // Drop today's slots that have already started
            for (int i = 0; i < hourlyPriceArray.size(); )
            {
                // Slots are "start-end" strings; only the start part, before the dash, is
                // compared.
                String timeAry = hourlyPriceArray.get(i).get("time");
                String[] timeLimitAry = timeAry.split("-");
                String startTime = timeLimitAry[0];
                Log.d(TAG, "today Time " + startTime);

                try {
                    // Both times are parsed with the same "hh:mm aa" pattern, so only the time of
                    // day is compared. For example, at 02:30 PM the slot "01:00 PM-02:00 PM" is
                    // removed and "03:00 PM-04:00 PM" stays.
                    SimpleDateFormat optional = new SimpleDateFormat("hh:mm aa");
                    String todayTime = MeetDocApplication.getDate(System.currentTimeMillis() / 1000, "hh:mm aa");
                    if (optional.parse(todayTime).after(optional.parse(startTime))){
                        hourlyPriceArray.remove(i);
                        // continue skips i++ after a removal, so the next slot, which has shifted
                        // into index i, is checked too.
                        continue;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                i++;
            }
        }
       if (!hourlyPriceArray.isEmpty()){
           bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_layout, null);
           recyclerView = bottomSheetView.findViewById(R.id.recyclerView);
           dateHour = bottomSheetView.findViewById(R.id.dateHour);
           final TextView guest = bottomSheetView.findViewById(R.id.guest);
           ImageView guestplus = bottomSheetView.findViewById(R.id.guestPlus);
           ImageView guestminus = bottomSheetView.findViewById(R.id.guestMinus);
           dateHour.setText(sdf.format(tempTimeStamp));
           bottomSheetDialog = new BottomSheetDialog(PlaceDetail.this);
           bottomSheetDialog.setContentView(bottomSheetView);
           recyclerView.setLayoutManager(new LinearLayoutManager(this));
           // The activity is passed as the slot callback, so choosing a slot calls oncallback.
           hourChooseAdapter = new HourChooseAdapter(getApplicationContext(), hourlyPriceArray,PlaceDetail.this);
           recyclerView.setAdapter(hourChooseAdapter);
           if (!bottomSheetDialog.isShowing())
           bottomSheetDialog.show();
           guestplus.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The sheet's guest count is capped at accommodates, like the page counter, but
                   // it uses gCount, which is what the booking extras carry.
                   if (detailArray.size() > 0 && gCount < Integer.parseInt(detailArray.get("accommodates"))) {
                       gCount = gCount + 1;
                       guest.setText(String.valueOf(gCount));
                   } else
                       MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.you_can_add) + " " + detailArray.get("accommodates") + " " + getString(R.string.guests));
               }
           });
           guestminus.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (1 < gCount) {
                       detailArray.get("accommodates");
                       gCount = gCount - 1;
                       guest.setText(String.valueOf(gCount));
                   }
               }
           });
           } else{
            MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.hour_not_available));
            }
    }
    /**
     * Shows the night booking sheet for the chosen range. It expects selectedTimeStamps to hold
     * every day from tempFrom to tempTo, as onSelectDate fills it, so the night count is its size
     * minus one. The choose button checks the stay limits and email verification, then starts the
     * next screen.
     */
    public void setNightBottomSheetDialog(final Date tempFrom, final Date tempTo)
    {
        DateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
        final DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.ENGLISH);
        bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_layout, null);
        RelativeLayout chooseLay = bottomSheetView.findViewById(R.id.chooseLay);
        TextView totalPrice = bottomSheetView.findViewById(R.id.totalPrice);
        TextView hostName = bottomSheetView.findViewById(R.id.hostName);
        final TextView choose = bottomSheetView.findViewById(R.id.choose);
        LinearLayout hourLay = bottomSheetView.findViewById(R.id.hourLay);
        final TextView guest = bottomSheetView.findViewById(R.id.guest);
        ImageView guestplus = bottomSheetView.findViewById(R.id.guestPlus);
        ImageView guestminus = bottomSheetView.findViewById(R.id.guestMinus);
        hourLay.setVisibility(View.GONE);
        chooseLay.setVisibility(View.VISIBLE);

        // The loop stops before the last day, which is the departure day, so only nights are
        // counted. For example, Thursday to Sunday gives four days, checks Thursday, Friday and
        // Saturday, and adds 2 to weekendCount.
        for (int i = 0; i < selectedTimeStamps.size()-1; i++){
            Log.d(TAG, "day: " +dayFormat.format(getDate(selectedTimeStamps.get(i))));
            // The day name is compared with the literal strings "Fri" and "Sat", so dayFormat gives
            // English short day names whatever the app language.
            if (dayFormat.format(getDate(selectedTimeStamps.get(i))).equals("Fri") || dayFormat.format(getDate(selectedTimeStamps.get(i))).equals("Sat")){
                weekendCount ++;
            }
            Log.d(TAG, "weekendCount" + " " + weekendCount);
        }

        // The sheet's hostName view shows the range as MM/dd/yyyy in the default locale, for
        // example "03/14/2025 - 03/17/2025".
        hostName.setText(sdf1.format(tempFrom) + " " + "-" + " "+ sdf1.format(tempTo));

        totalPrice.setText(selectedTimeStamps.size()-1 + " " +"nights");
        bottomSheetDialog = new BottomSheetDialog(PlaceDetail.this);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();

        choose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                MeetDocApplication.preventMultipleClick(choose);
                Logger.v("OnClickedd","Doneee");
                // The night count must lie within minimum_stay and maximum_stay when those are
                // non-empty. For example, with minimum_stay "2", a one-night range gets the
                // minimum-stay toast.
                if (!detailArray.get("minimum_stay").equals("") && (selectedTimeStamps.size() - 1) < (Integer.parseInt(detailArray.get("minimum_stay"))))
                    MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_error) + " " + detailArray.get("minimum_stay") + " " + "nights");
                else if (!detailArray.get("maximum_stay").equals("") && (selectedTimeStamps.size() - 1) > (Integer.parseInt(detailArray.get("maximum_stay"))))
                    MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.maximum_stay_error) + " " + detailArray.get("maximum_stay") + " " + "nights");
                else {
                    availability.setEnabled(true);
                    checkinout.setEnabled(true);
                    int fromHour = 0, toHour = 0;
                    if (bookingLay.getVisibility() == View.VISIBLE) {
                        String[] hours = bookingAry.get(bookingSpin.getSelectedItemPosition()).split(" - ");
                        fromHour = Integer.parseInt(hours[1].replace(":00", ""));
                        toHour = Integer.parseInt(hours[0].replace(":00", ""));
                    }
                    // Booking proceeds only when the static Constants.EMAIL_VERIFIED is exactly
                    // "true"; otherwise the user is asked to verify their email.
                    if (Constants.EMAIL_VERIFIED.equals("true")) {
                        Intent intent;
                        if (toHost == true) {
                            toHost = false;

                            intent = new Intent(PlaceDetail.this, ContactHost.class);

                        } else {
                            intent = new Intent(PlaceDetail.this, ProceedToPay.class);

                        }

                        // Start and end go out as English MM/dd/yyyy. guest_count is sent as a
                        // string and total_days is the night count. booking_timing is empty
                        // because night bookings have no slot.
                        intent.putExtra("from", "PlaceDetail");
                        intent.putExtra(Constants.TAG_DATA, detailArray);
                        intent.putExtra("start_date", sdf.format(tempFrom));
                        intent.putExtra("end_date", sdf.format(tempTo));
                        intent.putExtra("guest_count", Integer.toString(gCount));
                        intent.putExtra("booking_timing", "");
                        intent.putExtra("total_days", selectedTimeStamps.size() - 1);
                        intent.putExtra("weekend_count", weekendCount);
                        intent.putExtra("duration_type", durationType);
                        startActivity(intent);
                        // After starting the next screen, both the calendar and the sheet close,
                        // and the counters go back to their defaults for the next booking.
                        calendar.dismiss();
                        bottomSheetDialog.dismiss();
                        weekendCount = 0;
                        gCount =1;
                    } else
                        MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.please_verify_email));
                }
            }
        });
        guestplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailArray.size() > 0 && gCount < Integer.parseInt(detailArray.get("accommodates"))) {
                    gCount = gCount + 1;
                    guest.setText(String.valueOf(gCount));
                } else
                    MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.you_can_add) + " " + detailArray.get("accommodates") + " " + getString(R.string.guests));
            }
        });
        guestminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 < gCount) {
                    detailArray.get("accommodates");
                    gCount = gCount - 1;
                    guest.setText(String.valueOf(gCount));
                }
            }
        });
    }


    /**
     * Builds a new calendar dialog for the current GMT month. It disables bookedDates and limits
     * the selectable window: a one-time listing gets its own start-to-end window, and other
     * listings get today to one year ahead. The listener then turns taps into a night range or an
     * hourly day. Each call resets the previous selection.
     */
    private void chooseDates()
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);
        // Calendar.MONTH is zero-based, so 1 is added for the calendar's one-based month.
        // onChangeMonth receives months in that one-based form.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        tempFrom = null;
        tempTo = null;
        selectedDates.clear();
        final Map map = new HashMap();
        // minStayDates is cleared and its text colours reset by resetCalendar. onSelectDate shows
        // the minimum-stay toast for any tapped end date found in it.
        final ArrayList<Date> minStayDates = new ArrayList<>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty())
            calendar.setDisableDates(bookedDates);
        if(isOnetime == true)
        {
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault());
            try
            {
                // The one-time start and end are seconds timestamps turned into "dd-MMM-yyyy" text
                // and parsed back, which gives midnight in the default zone.
                onetimeStartDate = formatter.parse(MeetDocApplication.getDate(Long.parseLong(detailArray.get("start_date")), "dd-MMM-yyyy"));
                onetimeEndDate = formatter.parse(MeetDocApplication.getDate(Long.parseLong(detailArray.get("end_date")),"dd-MMM-yyyy"));

                calendar.setMaxDate(onetimeEndDate);
                // If the one-time window has already begun, the earliest selectable day is today
                // rather than the listing's start.
                if (cal.getTime().before(onetimeStartDate))
                    calendar.setMinDate(onetimeStartDate);
                else
                    calendar.setMinDate(cal.getTime());

                // The one-time end date is added to bookedDates, so the calendar disables it along
                // with the booked days.
                if (!bookedDates.contains(onetimeEndDate))
                    bookedDates.add(onetimeEndDate);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Outside one-time listings, selection runs from now until the same moment one year
            // later.
            Calendar after1year = Calendar.getInstance();
            calendar.setMinDate(after1year.getTime());
            after1year.add(Calendar.YEAR, 1);
            calendar.setMaxDate(after1year.getTime());
        }
        calendar.refreshView();

        calendar.setCaldroidListener(new CaldroidListener()
        {
            @Override
            public void onCaldroidViewCreated()
            {
                super.onCaldroidViewCreated();
                // The calendar's controls are only available once its view exists, so they are
                // fetched here instead of in chooseDates.
                calendar.setEnableSwipe(false);
                leftButton = calendar.getLeftArrowButton();
                rightButton = calendar.getRightArrowButton();
                close = calendar.getCloseButton();
                clear = calendar.getClear();
                save = calendar.getSave();
                startDate = calendar.getStartDate();
                endDate = calendar.getEndDate();
                if(MeetDocApplication.isRTL(PlaceDetail.this))
                {
                    leftButton.setRotation(180);
                    rightButton.setRotation(180);
                }
                else
                {
                    leftButton.setRotation(0);
                    rightButton.setRotation(0);
                }

                calendar_selected_date = calendar.getCalendar_selected_date();
                // The save button is always hidden. Selections move forward through onSelectDate
                // and the bottom sheets instead.
                save.setVisibility(View.GONE);

                // Hourly listings select a single day, so the clear button and the selected-range
                // strip are hidden, and any previous slot list is emptied.
                if (detailArray.get("duration_type").equalsIgnoreCase("perhour"))
                {
                    clear.setVisibility(View.GONE);
                    calendar_selected_date.setVisibility(View.GONE);
                    hourlyPriceArray.clear();}
                else
                {   clear.setVisibility(View.VISIBLE);
                     calendar_selected_date.setVisibility(View.VISIBLE);  }

                Logger.v("calendarText.getMonth()", "=="+ calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + cal.get(Calendar.MONTH));
                // The first month shown is the earliest allowed, so the back arrow starts hidden.
                // onChangeMonth updates it after each month change.
                leftButton.setVisibility(View.INVISIBLE);


                if (close != null)
                {
                    close.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            resetCalendar();
                            calendar.dismiss();
                        }
                    });
                }

                if (clear != null)
                {
                    clear.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            resetCalendar();
                        }
                    });
                }
            }

            // Returns the calendar to an empty selection. It clears the range drawings and the
            // min-stay colouring, empties selectedDates, tempFrom and tempTo, restores the labels,
            // and reapplies the disabled dates and the one-time window before redrawing.
            public void resetCalendar()
            {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates);
                selectedDates.clear();
                minStayDates.clear();
                tempFrom = null;
                tempTo = null;
                startDate.setText(getString(R.string.start_date));
                endDate.setText(getString(R.string.end_date));

                if (!bookedDates.isEmpty())
                    calendar.setDisableDates(bookedDates);
                if (isOnetime == true)
                {
                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault());
                    try {
                        Date tempEnd = formatter.parse(MeetDocApplication.getDate(Long.parseLong(detailArray.get("end_date")), "dd-MMM-yyyy"));
                        calendar.setMaxDate(tempEnd);
                        if (cal.getTime().before(onetimeStartDate))
                            calendar.setMinDate(onetimeStartDate);
                        else
                            calendar.setMinDate(cal.getTime());

                        if (!bookedDates.contains(tempEnd))
                            bookedDates.add(tempEnd);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                calendar.refreshView();

            }

            // Hides the back arrow on the first allowed month and the forward arrow on the last.
            // For a one-time listing those are its start and end months. Otherwise they are the
            // current month and the same month a year later: opened in month 3 of year Y, back
            // hides at 3/Y and forward hides at 3/(Y+1).
            @Override
            public void onChangeMonth(int month, int year)
            {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
                thisMonth = month;
                if (isOnetime == true && onetimeStartDate != null && onetimeEndDate != null)
                {
                    if (leftButton != null)
                    {
                        Calendar first = Calendar.getInstance();
                        first.setTime(onetimeStartDate);
                        if (month == (first.get(Calendar.MONTH) +1) && year == first.get(Calendar.YEAR))
                           leftButton.setVisibility(View.INVISIBLE);
                        else
                        leftButton.setVisibility(View.VISIBLE);
                    }

                    if (rightButton != null)
                    {
                        Calendar first = Calendar.getInstance();
                        first.setTime(onetimeEndDate);
                        if (month == (first.get(Calendar.MONTH) +1) && year == first.get(Calendar.YEAR))
                            rightButton.setVisibility(View.INVISIBLE);
                        else
                            rightButton.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (leftButton != null)
                    {
                        if (month == (cal.get(Calendar.MONTH) +1) && year == cal.get(Calendar.YEAR))
                            leftButton.setVisibility(View.INVISIBLE);
                        else
                           leftButton.setVisibility(View.VISIBLE);
                    }

                    if (rightButton != null)
                    {
                        if (month == (cal.get(Calendar.MONTH) +1) && year == (cal.get(Calendar.YEAR)+1))
                            rightButton.setVisibility(View.INVISIBLE);
                        else
                            rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Starts a new night range at the tapped date. It clears the old selection, sets
            // tempFrom, marks the date with the circle drawable and resets the end label.
            private void selectableDate(Date date)
            {
                calendar.clearSelectedDates();
                Logger.v("tempFrom", "tempFrom==" + date);
                tempFrom = date;
                tempTo = null;

                selectedDates.add(tempFrom);
                calendar.setSelectedDate(tempFrom);
                calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);
                SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                startDate.setText(sdf.format(tempFrom));
                endDate.setText(getString(R.string.end_date));

                int minDay = 0;
                try
                {
                    minDay = Integer.parseInt(detailArray.get("minimum_stay"));
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                int maxDay = 0;
                try
                {
                    maxDay = Integer.parseInt(detailArray.get("maximum_stay"));
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                    maxDay=1;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(gmtTime);
                calendar.setTime(date);
                calendar.add(Calendar.DATE, maxDay);
                SimpleDateFormat tempSdf = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                tempSdf.setTimeZone(gmtTime);
                try {
                    Logger.v("maxDate", "maxDate==" + tempSdf.parse(df.format(calendar.getTime())));
                    calendar.setTime(tempSdf.parse(df.format(calendar.getTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                NavigableSet<Date> bookedDatesTreeSet = new TreeSet<Date>();
                bookedDatesTreeSet.addAll(bookedDates);
                NavigableSet<Date> datesBlock = bookedDatesTreeSet.subSet(date, false, calendar.getTime(), true);
                Log.v("datesBlock", "datesBlock=" + datesBlock);
            }

        // Returns false when the first booked date after the tapped date is fewer than
        // minimum_stay days away. Only booked dates up to date + minimum_stay are considered. For
        // example, with a minimum of 3 and the 10th tapped, a booking on the 12th (2 days) fails
        // and one on the 13th passes. An empty or non-numeric minimum_stay counts as 1.
        private boolean isMinimumStayAvailable(Date date)
        {
            boolean isPossible = true;

            int minDay = 0;
            try
            {
                minDay = Integer.parseInt(detailArray.get("minimum_stay"));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                minDay=1;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(gmtTime);
            calendar.setTime(date);
            calendar.add(Calendar.DATE, minDay);

            // The end bound is written as dd-MM-yyyy in the default zone and parsed back as GMT,
            // which gives GMT midnight of that calendar day, the same form the booked dates use.
            SimpleDateFormat tempSdf = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            tempSdf.setTimeZone(gmtTime);
            try {
                Logger.v("maxDate", "maxDate==" + tempSdf.parse(df.format(calendar.getTime())));
                calendar.setTime(tempSdf.parse(df.format(calendar.getTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            NavigableSet<Date> bookedDatesTreeSet = new TreeSet<Date>();
            bookedDatesTreeSet.addAll(bookedDates);

            // subSet excludes the tapped date itself and includes the end bound, so a booking
            // exactly minimum_stay days later is found and, at that distance, still allowed.
            NavigableSet<Date> datesBlock = bookedDatesTreeSet.subSet(date, false, calendar.getTime(), true);
            if (datesBlock.size() > 0)
            {
                Date nearestBookedDate = datesBlock.first();
                Logger.v("nearestBookedDate", "nearestBookedDate==" + nearestBookedDate);
                long diff = nearestBookedDate.getTime() - date.getTime();
                long daysDiff = TimeUnit.MILLISECONDS.toDays(diff);
                Logger.v("daysDiff", "daysDiff==" + daysDiff);
                if (daysDiff >= minDay)
                    Logger.v("possible", "possible");
                else
                {
                    isPossible = false;
                }
            }
            return isPossible;
        }

        // Handles every tap on a date. Per-night listings use the first valid tap as the start and
        // a later valid tap as the end, which opens the night sheet. Other listings select one day
        // at a time and open the hourly sheet, and tapping the same day again deselects it.
        @Override
            public void onSelectDate(final Date date, View view)
            {
                // Only "pernight" uses the range flow; any other duration type, compared ignoring
                // case, takes the single-day branch below.
                if (detailArray.get("duration_type").equalsIgnoreCase("pernight")) {
                    // With exactly one date chosen, the new date not earlier and no booked night
                    // between them, the tap becomes the end of the stay. Any other tap restarts
                    // the range from this date.
                    if (!selectedDates.isEmpty() && selectedDates.size() <= 1 && !date.before(tempFrom)
                            && new TreeSet<Date>(bookedDates).subSet(tempFrom, false, date, false).isEmpty()) {
                        // Tapping the start date again does nothing, because the GMT timestamps
                        // are equal.
                        if (MeetDocApplication.getGmtTimeStamp(tempFrom) != MeetDocApplication.getGmtTimeStamp(date)) {
                            if (minStayDates.contains(date)) {
                                Logger.v("minStayDate", "minStayDate" + date);
                                MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_error) + " " + detailArray.get("minimum_stay") + " " + "nights");
                            } else {
                                Logger.v("Book", "Book" + date);
                                tempTo = date;
                                selectedDates.add(tempTo);
                                SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                                startDate.setText(sdf.format(tempFrom));
                                endDate.setText(sdf.format(tempTo));
                                // The stay's timestamps are rebuilt from the days getDates lists
                                // between the two formatted dates. setNightBottomSheetDialog uses
                                // them for the night count and weekend count.
                                selectedTimeStamps.clear();
                                List<Date> dates = new ArrayList<>();
                                dates.addAll(MeetDocApplication.getDates(formatter.format(tempFrom), formatter.format(tempTo)));
                                for (int i = 0; i < dates.size(); i++) {
                                    long timestamp = MeetDocApplication.getTimeStamp(dates.get(i));
                                    selectedTimeStamps.add(timestamp);
                                }
                                // selectedDates holds the start and end here, so the start gets
                                // the left cap and the end the right cap. In right-to-left layouts
                                // the caps are swapped.
                                if (MeetDocApplication.isRTL(PlaceDetail.this))
                                {
                                    for (int i = 0; i < selectedDates.size(); i++)
                                    {
                                        if (i == 0)
                                            map.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_right_selector));
                                        else if (i == selectedDates.size() - 1)
                                            map.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_left_selector));
                                        else
                                            map.put(selectedDates.get(i), new ColorDrawable(getResources().getColor(R.color.accent)));
                                    }
                                }
                                else
                                {
                                    for (int i = 0; i < selectedDates.size(); i++)
                                    {
                                        if (i == 0)
                                            map.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_left_selector));
                                        else if (i == selectedDates.size() - 1)
                                            map.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_right_selector));
                                        else
                                            map.put(selectedDates.get(i), new ColorDrawable(getResources().getColor(R.color.accent)));
                                    }
                                }
                                // The drawable map is applied and then emptied, so the map shared
                                // by this listener can be reused on the next selection.
                                calendar.refreshView();
                                calendar.setSelectedDates(tempFrom, tempTo);
                                calendar.setBackgroundDrawableForDates(map);
                                map.clear();
                                // The selectable window is applied again after the range is drawn,
                                // with the same bounds chooseDates set.
                                if (isOnetime)
                                {
                                    calendar.setMinDate(onetimeStartDate);
                                    calendar.setMaxDate(onetimeEndDate);
                                } else
                                {
                                    Calendar after1year = Calendar.getInstance();
                                    calendar.setMinDate(after1year.getTime());
                                    after1year.add(Calendar.YEAR, 1);
                                    calendar.setMaxDate(after1year.getTime());
                                }
                                // The guest count starts at 1 for each new range before the sheet
                                // opens.
                                gCount =1;
                                setNightBottomSheetDialog(tempFrom, tempTo);
                            }
                        }
                    } else {
                        Logger.v("onSelectDate", "else if1==" + date);
                        // Any other tap starts over: the selection is cleared, then the date
                        // becomes a new start only if the minimum stay fits before the next booked
                        // date.
                        resetCalendar();
                        if (!isMinimumStayAvailable(date)) {
                            MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_error) + " " + detailArray.get("minimum_stay") + " " + "nights");
                        } else
                            selectableDate(date);
                    }
                }
                else if (!selectedDates.isEmpty() && !selectedDates.get(selectedDates.size() - 1).before(date) && !selectedDates.get(selectedDates.size() - 1).after(date))
                {
                    // A second tap on the selected day, neither before nor after it, clears that
                    // day's selection and drawable.
                    calendar.clearBackgroundDrawableForDate(tempFrom);
                    calendar.clearSelectedDates();
                    calendar.clearSelectedDate(tempFrom);
                    selectedDates.clear();
                }
                else
                {
                    if (selectedDates.isEmpty())
                    {
                        calendar.clearSelectedDates();
                    }
                    else
                    {
                        calendar.clearBackgroundDrawableForDate(tempFrom);
                        calendar.clearSelectedDates();
                        calendar.clearSelectedDate(tempFrom);
                        selectedDates.clear();
                    }
                    // The new day becomes tempFrom, is circled and is recorded in
                    // selectedTimeStamps before the hourly sheet opens for it.
                    tempFrom = date;
                    selectedTimeStamps.add(MeetDocApplication.getGmtTimeStamp(date));
                    selectedDates.add(tempFrom);
                    calendar.setSelectedDate(tempFrom);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);
                    gCount = 1;
                    setHourBottomSheetDialog(tempFrom);
                }
                calendar.refreshView();
            }
        });
        // Shown as a dialog fragment under a fixed tag. handleDialogClose removes it when the
        // dialog closes.
        calendar.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Called when the calendar dialog closes. The fragment is removed so the next chooseDates adds
     * a fresh one, and the two date buttons are enabled again after being disabled when the
     * calendar opened.
     */
    @Override
    public void handleDialogClose(DialogInterface dialog)
    {
        getSupportFragmentManager().beginTransaction().remove(calendar).commit();
        Logger.v("onDismissDialog", "onDismissDialog");
        availability.setEnabled(true);
        checkinout.setEnabled(true);
    }

    @Override
    protected void onPause()
    {
        // The receiver is unregistered before pausing, pairing with the registration in onResume.
        MeetDocConstant.unregisterReceiver(PlaceDetail.this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.v("OnResume","OnResumeee");
        // Re-enables the share button that was disabled when the share chooser was opened.
        share.setEnabled(true);
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(PlaceDetail.this);
        // When StripeActivity.completePayment is set, this screen closes instead of reloading.
        // Otherwise every resume reloads the listing, including the first one right after
        // onCreate.
        if(StripeActivity.completePayment)
        {
            finish();
        }
        else
        {
            loadData();
        }
    }

    /**
     * Posts the user id to the dashboard API and reduces the reply to the disabled flag. Email
     * unverified with an empty paypal_id gives "both". Email unverified alone gives
     * Constants.TAG_EMAIL. An empty paypal_id alone gives "paypal". Anything else gives "false".
     * Errors are only logged, which leaves disabled at its default "false".
     */
    private void getPayPalId()
    {
    try
        {
            StringRequest stringRequest=new StringRequest(Request.Method.POST, Constants.API_DASHBOARD,
                    new com.android.volley.Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            Logger.v("res","res="+response);
                            ApiParsing.getDashBoard parse=new ApiParsing(PlaceDetail.this).new getDashBoard();
                            datas.putAll(parse.getDatas(response));
                            // The reply is assumed to contain both email_verified and paypal_id,
                            // since equalsIgnoreCase and equals are called on them directly.
                            if(datas.get("email_verified").equalsIgnoreCase("false")
                                    && datas.get("paypal_id").equals(""))
                                disabled = "both";
                            else if(datas.get("email_verified").equalsIgnoreCase("false"))
                                disabled = Constants.TAG_EMAIL;
                            else if(datas.get("paypal_id").equals(""))
                                disabled = "paypal";
                            else
                                disabled = "false";
                        }
                    }, new com.android.volley.Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Logger.e("Login Error", "Error: " + error.getMessage());
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String,String> params= new HashMap<>();
                    params.put("user_id", GetSet.getUserId());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy( 20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(stringRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Base for the host-name link: accent colour and no underline. Its own onClick does nothing;
     * linkTextView supplies the real click through an anonymous subclass.
     */
    class MyClickableSpan extends ClickableSpan {

        Context context;
        public MyClickableSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(context, R.color.accent));
        }
        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Receives the chosen hourly slot from HourChooseAdapter and proceeds like the night checkout.
     * Start and end are both hourTimeStamp as English MM/dd/yyyy, total_days is 0, and
     * booking_timing is the slot string. It dismisses calendar and bottomSheetDialog, which
     * setHourBottomSheetDialog creates before any slot can be picked.
     */
    @Override
    public void oncallback(String timing) {
        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.ENGLISH);

        if (Constants.EMAIL_VERIFIED.equals("true")) {
            Intent intent;
            // As in the night flow, toHost sends the hourly choice to ContactHost instead of
            // ProceedToPay and is cleared once used.
            if (toHost == true) {
                toHost = false;
                intent = new Intent(PlaceDetail.this, ContactHost.class);
            } else {
                intent = new Intent(PlaceDetail.this, ProceedToPay.class);
            }
            intent.putExtra("from", "PlaceDetail");
            intent.putExtra(Constants.TAG_DATA, detailArray);
            intent.putExtra("start_date", sdf.format(hourTimeStamp));
            intent.putExtra("end_date", sdf.format(hourTimeStamp));
            intent.putExtra("guest_count", Integer.toString(gCount));
            intent.putExtra("total_days",0);
            intent.putExtra("weekend_count", weekendCount);
            intent.putExtra("duration_type", durationType);
            intent.putExtra("booking_timing",timing);
            startActivity(intent);
            calendar.dismiss();
            bottomSheetDialog.dismiss();
            weekendCount = 0;
            gCount=1;
        } else
            MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.please_verify_email));
    }
}
