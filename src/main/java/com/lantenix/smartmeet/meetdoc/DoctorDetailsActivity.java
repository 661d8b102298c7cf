/*
 * Shows one doctor's profile. On every resume it posts the user id and doctor id to the
 * doctor-details endpoint, copies the JSON result into the doctordetails map and five lists
 * (insurance, languages, reviews, portfolio, specialities), and then setData binds them to views
 * and freshly built adapters. The scroll view and the booking bar stay hidden until a response
 * with status "true" arrives. onClick reads doctordetails to build the intents for booking, maps,
 * sharing, hospital details and reporting. The like and undo-report requests post back to the
 * server and update the heart icon or the report label. Two inner adapters draw the portfolio
 * grid, capped at four cells, and the review list, capped at three rows. A pair of static helpers
 * turn a long description into a collapsible text with a clickable "See More" or "See Less" tail.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.Utils.Configs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.MeetDocConstant;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.external.RoundedImageView;
import com.lantenix.smartmeet.external.URLSpanNoUnderline;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for every tappable header, map, hospital and booking
 * view registered in onCreate, and onClick tells them apart by view id.
 */
public class DoctorDetailsActivity extends BaseActivity implements View.OnClickListener {
    NestedScrollView scrollview;
    TextView nameTxt, specialityTxt, locationTxt, averageTxt, genderTxt, bookTxt;
    TextView qualifyTxt, regnoTxt, descTxt, totalreviewTxt,textViewNoReview,videovisit;
    TextView readmoreTxt, skillTxt, hospitalnameTxt, locationTxt2;
    ImageView userImage, backImg, likeImg,shareImg ,mapImg;
    TextView titleTxt,textViewConsultingFees;
    TextView reporttxt, directionTxt;
    RatingBar ratingBar;
    LinearLayout reportlay, applyLay;
    RecyclerView insuranceview, languageview, reviewview ,recyclerViewReviewList;
    RecyclerView portfolioview,specialityview;
    InsuranceAdapter insuranceAdapter, languageAdapter,specialityAdapter;
    DoctorReviewListAdapter doctorReviewListAdapter;
    /**
     * getDatas clears and refills these lists in place, and setData hands them by reference to new
     * adapters, so a repeated fetch replaces rows instead of adding duplicates.
     */
    ArrayList<HashMap<String, String>> insurancelist = new ArrayList<>();
    ArrayList<HashMap<String, String>> specialitylist = new ArrayList<>();
    ArrayList<HashMap<String, String>> languagelist = new ArrayList<>();
    ArrayList<HashMap<String, String>> reviewList = new ArrayList<>();
    ArrayList<HashMap<String, String>> portfoliolist = new ArrayList<>();
    /**
     * Built from the "result" object of the details response, mostly under the JSON field names,
     * except that "currency_symbol" holds the response's "currency_value". It is read by onClick,
     * setData and undoReportList, and it is passed whole to AppointmentActivity. It stays empty
     * until the first successful response.
     */
    HashMap<String, String> doctordetails = new HashMap<>();
    PortfolioAdapter portfolioAdapter;
    Dialog progressDialog;
    Dialog dialog;
    /**
     * doctor_id comes from the launching intent. specialityParam is the JSON array text of
     * speciality ids that setData builds and that both booking buttons forward.
     */
    String doctor_id = "", name = "",specialityParam = "";
    AVLoadingIndicatorView loading;
    String TAG = "DoctorDetailsActivity";
    /**
     * Screen width in pixels minus 100dp as converted by dpToPx, set once in onCreate.
     * PortfolioAdapter takes a quarter of it with integer division: for 780 pixels the quarter is
     * 195.
     */
    int width;

    /**
     * Shown only when the response's isVideovisit field equals "true", ignoring case.
     */
    RelativeLayout videolay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctordetails);

        backImg = (ImageView) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        userImage = (ImageView) findViewById(R.id.userImage);

        insuranceview = (RecyclerView) findViewById(R.id.insurancelist);
        specialityview = (RecyclerView) findViewById(R.id.specialityview);
        textViewConsultingFees = (TextView) findViewById(R.id.consultingFees);
        languageview = (RecyclerView) findViewById(R.id.languageview);
        portfolioview = (RecyclerView) findViewById(R.id.portfolioview);
        reportlay = (LinearLayout) findViewById(R.id.reportlay);
        reporttxt = (TextView) findViewById(R.id.report);

        nameTxt = (TextView) findViewById(R.id.name);
        skillTxt = (TextView) findViewById(R.id.skills);
        specialityTxt = (TextView) findViewById(R.id.speciality);
        locationTxt = (TextView) findViewById(R.id.locationtxt);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        descTxt = (TextView) findViewById(R.id.des);
        textViewNoReview = (TextView) findViewById(R.id.textViewNoReview);
        averageTxt = (TextView) findViewById(R.id.average_rat);
        genderTxt = (TextView) findViewById(R.id.gender);
        qualifyTxt = (TextView) findViewById(R.id.qualification);
        regnoTxt = (TextView) findViewById(R.id.reg_no);
        totalreviewTxt = (TextView) findViewById(R.id.total_review);
        readmoreTxt = (TextView) findViewById(R.id.readmore);
        hospitalnameTxt = (TextView) findViewById(R.id.hos_name);
        locationTxt2 = (TextView) findViewById(R.id.locationtxt2);
        mapImg = (ImageView) findViewById(R.id.mapimag);
        likeImg = (ImageView) findViewById(R.id.likeimg);
        shareImg = (ImageView) findViewById(R.id.share);
        bookTxt = (TextView) findViewById(R.id.book);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        scrollview = (NestedScrollView) findViewById(R.id.scrollView);
        directionTxt = (TextView) findViewById(R.id.directions);
        videovisit = (TextView) findViewById(R.id.videovisit);
        applyLay = (LinearLayout) findViewById(R.id.applyLay);
        videolay = (RelativeLayout) findViewById(R.id.videolay);
        recyclerViewReviewList = (RecyclerView) findViewById(R.id.recyclerViewReviewDetails);
        // The inline indicator marks the first load, and the bottom booking bar stays hidden until
        // getDatas receives a successful response.
        loading.setVisibility(View.VISIBLE);
        applyLay.setVisibility(View.GONE);

        // Mirrors the back arrow so that it points the right way in right-to-left layouts.
        if (MeetDocApplication.isRTL(DoctorDetailsActivity.this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        width = getResources().getDisplayMetrics().widthPixels - MeetDocApplication.dpToPx(getApplicationContext(), 100);
        // Created once here but shown only by undoReportList; the details fetch uses the inline
        // loading indicator instead.
        progressDialog = MeetDocConstant.showProgressBar(this, getString(R.string.loading));
        // getStringExtra returns null when the extra is absent, and that null then replaces the ""
        // default.
        doctor_id = getIntent().getStringExtra("doctor_id");
        name = getIntent().getStringExtra("name");

        backImg.setVisibility(View.VISIBLE);
        likeImg.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);

        // Content stays hidden until the success branch of getDatas makes it visible, so no
        // half-filled labels are shown while loading.
        scrollview.setVisibility(View.GONE);

        shareImg.setImageResource(R.drawable.share);

        // Every listener here is this activity, so each tap ends up in onClick.
        backImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        mapImg.setOnClickListener(this);
        reportlay.setOnClickListener(this);
        likeImg.setOnClickListener(this);
        directionTxt.setOnClickListener(this);
        hospitalnameTxt.setOnClickListener(this);
        locationTxt2.setOnClickListener(this);
        bookTxt.setOnClickListener(this);
        videovisit.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

            // The data is fetched again on every resume. Coming back from booking, reporting or
            // the hospital screen therefore refreshes the like and report state, and each fetch
            // rebinds new adapters through setData.
            getDatas();

    }

    /**
     * Waits for the next layout pass, then rewrites tv's text with expandText appended and made
     * clickable. When maxLine is 0 it keeps the first line. When maxLine is positive and the text
     * has at least that many lines, it keeps the first maxLine lines. Otherwise, including the -1
     * used for expanding, it keeps the whole text. The full text is stored in the view's tag the
     * first time, so later toggles can restore it.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag is set only while it is empty. The first text seen stays the full version across
        // toggles, and the truncated text set later never overwrites it.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Line end offsets exist only after the view has been measured and laid out, so the work
        // waits for a global layout callback.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself first so that it runs once. The setText calls below
                // cause another layout pass, which would otherwise truncate the text again.
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    // The cut point backs off by the tail's length minus one, so the appended tail
                    // roughly fits on the kept line. Example: the first line ends at offset 40 and
                    // the tail is "See More" (8 chars), so 40 - 8 + 1 = 33 characters are kept,
                    // followed by " See More".
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " +expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The plain text is parsed again with Html.fromHtml, and then the tail is
                    // wrapped in a click span. The SPANNABLE buffer together with
                    // LinkMovementMethod is what lets the span receive taps.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // getLineEnd takes a zero-based line index, so maxLine 3 reads where line
                    // index 2 ends, the end of the third visible line.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " +expandText;
                        tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // The expanded case keeps everything up to the end of the last laid-out line
                    // and appends the tail, for example " See Less", without removing any
                    // characters.
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex) + " " +expandText;
                        tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex,
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Wraps the first occurrence of spanableText in a MySpannable whose click swaps between the
     * two states. If the text does not contain spanableText, the builder comes back with no added
     * span. viewMore true marks the collapsed state, so a click expands the text; false marks the
     * expanded state, so a click collapses it again.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // indexOf finds the first match, so the span covers the earliest occurrence of the tail
        // phrase anywhere in the text.
        if (str.contains(spanableText)) {
            ssb.setSpan(new MySpannable(false){
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        // Setting the view's own layout params again requests a new layout pass.
                        // That pass fires the listener that the makeTextViewResizable call below
                        // registers.
                        tv.setLayoutParams(tv.getLayoutParams());
                        // The current text is already truncated, so the full text is taken back
                        // from the tag before it is measured again.
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // -1 matches neither the zero nor the positive branch, so the whole text
                        // is shown with a "See Less" tail.
                        makeTextViewResizable(tv, -1, "See Less", false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Collapsing goes back to three lines, but with the ".. See More" tail
                        // rather than the plain "See More" that setData first uses.
                        makeTextViewResizable(tv, 3, ".. See More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    @Override
    public void onClick(View view) {
        // Each branch reads doctordetails. The like and share icons are visible from onCreate, so
        // they can be tapped before that map is filled.
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.book) {
            // The two booking branches differ only in wayType ("directvisit" or "videovisit").
            // Both forward specialityParam and the whole details map, which travels as a
            // Serializable HashMap extra.
            Intent intent =  new Intent(DoctorDetailsActivity.this, AppointmentActivity.class);
            intent.putExtra("wayType","directvisit");
            intent.putExtra("specialityparam",specialityParam);
            intent.putExtra(Constants.TAG_DATA, doctordetails);
            startActivity(intent);
        } else if (id == R.id.videovisit) {
            Intent intent1 =  new Intent(DoctorDetailsActivity.this, AppointmentActivity.class);
            intent1.putExtra("wayType","videovisit");
            intent1.putExtra("specialityparam",specialityParam);
            intent1.putExtra(Constants.TAG_DATA, doctordetails);
            startActivity(intent1);
        } else if (id == R.id.directions || id == R.id.mapimag) {
            HashMap<String, String> hashMap = new HashMap<>();
            // Builds a geo URI from the stored coordinate strings, for example "geo:12.9,77.6",
            // and limits it to the Google Maps package. When no activity resolves the intent, the
            // tap does nothing.
            String uri = "geo:" + doctordetails.get("latitude") + "," + doctordetails.get("longitude");

            Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent3.setPackage("com.google.android.apps.maps");
            if (intent3.resolveActivity(getPackageManager()) != null) {
                startActivity(intent3);
            }
        } else if (id == R.id.share) {
            MeetDocApplication.preventMultipleClick(shareImg);
            // Shares the server-provided share_url as plain text through the system chooser.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, doctordetails.get("share_url"));
            Log.d("ShareURL", "onClick: " + doctordetails.get("share_url"));
            startActivity(Intent.createChooser(share, "Share"));
        } else if (id == R.id.reportlay) {
            MeetDocApplication.preventMultipleClick(reportlay);
            // The label also records the report state. It reads R.string.report when no report
            // exists, and then a tap opens ReportActivity in "list" mode. Otherwise it reads the
            // undo string, and a tap asks whether to withdraw the report.
            if (reporttxt.getText().equals(getString(R.string.report))) {
                Intent ins = new Intent(DoctorDetailsActivity.this, ReportActivity.class);
                ins.putExtra("type", "list");
                ins.putExtra("doctor_id", doctor_id);
                startActivity(ins);
            } else {
                showReportDialog();
            }
        } else if (id == R.id.likeimg) {
            // The heart icon is updated from the server's reply in likeApi. The isliked entry in
            // doctordetails stays unchanged until the next fetch.
            likeApi(doctordetails.get("isliked"), doctor_id);
        } else if (id == R.id.locationtxt2 || id == R.id.hos_name) {
            // The hospital name and the second location label both open the hospital screen with
            // the stored hospital id and name.
            Intent hosintent = new Intent(DoctorDetailsActivity.this, HospitalDetailActivity.class);
            hosintent.putExtra("hospital_id", doctordetails.get("hospital_id"));
            hosintent.putExtra("hospital_name", doctordetails.get("hospital_name"));
            startActivity(hosintent);
        }
    }

    /**
     * Confirms withdrawal of an existing report: "yes" calls undoReportList and "no" only
     * dismisses the dialog.
     */
    private void showReportDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(
                DoctorDetailsActivity.this).create();

        alertDialog.setMessage("Your report has been submitted, do you want to undo the report?");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                (dialog, which) -> undoReportList());

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
        // getButton and the dialog window's message view are available only after show(), so the
        // colours and typeface are applied after showing.
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.primary));
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.primary));
        TextView mesageshow = alertDialog.getWindow().findViewById(android.R.id.message);
        // The typeface is loaded from the app's assets each time the dialog opens and is applied
        // to the message and both buttons.
        Typeface tfbold = Typeface.createFromAsset(DoctorDetailsActivity.this.getAssets(), "poppins_regular.otf");
        mesageshow.setTypeface(tfbold);
        pbutton.setTypeface(tfbold);
        nbutton.setTypeface(tfbold);
    }

    /**
     * Must run after getDatas has filled doctordetails and the lists, because several entries are
     * dereferenced directly with equalsIgnoreCase or length. It builds new adapters over the
     * shared lists, then fills every label, image and button from the map.
     */
    public void setData() {
        ArrayList<String> id_list = new ArrayList<>();
        // Collects the speciality ids in list order. For ids "4" and "9", specialityParam becomes
        // the text ["4","9"].
        for (int i = 0; i < specialitylist.size(); i++) {
            id_list.add(specialitylist.get(i).get("id"));
        }
        specialityParam = new JSONArray(id_list).toString();
        insuranceAdapter = new InsuranceAdapter(DoctorDetailsActivity.this, insurancelist);
        LinearLayoutManager insuranceLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        insuranceview.setLayoutManager(insuranceLayoutManager);
        insuranceview.setAdapter(insuranceAdapter);

        doctorReviewListAdapter = new DoctorReviewListAdapter(this,reviewList);
        LinearLayoutManager reviewLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewReviewList.setLayoutManager(reviewLayoutManager);
        recyclerViewReviewList.setAdapter(doctorReviewListAdapter);

        specialityAdapter = new InsuranceAdapter(DoctorDetailsActivity.this, specialitylist);
        // Specialities use one column, languages two and portfolio thumbnails four, which matches
        // PortfolioAdapter's cap of four cells.
        specialityview.setLayoutManager(new GridLayoutManager(this, 1));
        specialityview.setAdapter(specialityAdapter);

        languageAdapter = new InsuranceAdapter(DoctorDetailsActivity.this, languagelist);
        languageview.setLayoutManager(new GridLayoutManager(this, 2));
        languageview.setAdapter(languageAdapter);

        portfolioAdapter = new PortfolioAdapter(DoctorDetailsActivity.this, portfoliolist);
        GridLayoutManager portfolioLayoutManager = new GridLayoutManager(this, 4);
        portfolioview.setLayoutManager(portfolioLayoutManager);
        portfolioview.setAdapter(portfolioAdapter);

        // An empty image string shows the bundled placeholder directly. Otherwise Picasso loads
        // the URL and shows the same placeholder while the request runs.
        if (doctordetails.get("doctor_image").equalsIgnoreCase("")) {
            userImage.setImageResource(R.drawable.doctorplaceholder);
        } else {
            Picasso.get().load(doctordetails.get("doctor_image")).placeholder(R.drawable.doctorplaceholder).centerCrop().fit().into(userImage);
        }
        if(doctordetails.get("isVideovisit").equalsIgnoreCase("true")) {
           videolay.setVisibility(View.VISIBLE);
        } else {
            videolay.setVisibility(View.GONE);
        }
        nameTxt.setText(doctordetails.get("doctor_name"));
        String specialityValue = "";
        if (specialitylist.size() > 0) {
            specialityValue = specialitylist.get(0).get("name");
        }
        // The fee label is the symbol followed by the amount: "₹" and "500" give "₹500". The
        // symbol comes from the response's currency_value field.
        textViewConsultingFees.setText(doctordetails.get("currency_symbol")+ doctordetails.get("consult_fees"));
        // This replaces the plain name set above with the "Dr." prefixed form.
        nameTxt.setText("Dr." + doctordetails.get("doctor_name"));
        skillTxt.setText(doctordetails.get("skills"));
        genderTxt.setText(doctordetails.get("gender"));
        qualifyTxt.setText(doctordetails.get("qualification"));
        regnoTxt.setText(doctordetails.get("register_number"));
        locationTxt.setText(doctordetails.get("location"));
        averageTxt.setText(doctordetails.get("total_review"));
        hospitalnameTxt.setText(doctordetails.get("hospital_name"));
        locationTxt2.setText(doctordetails.get("location"));

        HtmlSpanner htmlSpanner = new HtmlSpanner();
        // HtmlSpanner turns the bio HTML into styled spans, including link spans that
        // stripUnderlines rewrites below.
        descTxt.setText(htmlSpanner.fromHtml(doctordetails.get("bio_description")));
        // Concatenating with "" turns a null into "null" before parsing. An empty rating shows
        // as 0, and any other non-numeric rating makes parseFloat throw.
        String averageRating = "" + doctordetails.get("average_rating");
        ratingBar.setRating(averageRating.isEmpty() ? 0 : Float.parseFloat(averageRating));
        // Only bios longer than 100 raw characters (counted before HTML rendering) get the
        // collapsible tail; shorter ones are shown in full.
        if (doctordetails.get("bio_description").length() > 100) {
            makeTextViewResizable(descTxt, 3, "See More", true);
        }
        // makeTextViewResizable only registers a layout listener, so these two lines run on the
        // rendered HTML before any truncation takes place.
        descTxt.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(descTxt);
        // A non-empty report_id means the user already reported this doctor, so the label offers
        // undo instead of report.
        if (doctordetails.get("report_id") != null && !doctordetails.get("report_id").equalsIgnoreCase("")) {
            reporttxt.setText(getString(R.string.undo));
        } else {
            reporttxt.setText(getString(R.string.report));
        }

        // The heart is filled only when isliked equals "true", ignoring case.
        if (doctordetails.get("isliked").equalsIgnoreCase("true")) {
            likeImg.setImageResource(R.drawable.heart_filled);
        } else {
            likeImg.setImageResource(R.drawable.heart);
        }

        // The slot booking type picks the buttons. "videovisit" shows only the video button and
        // "directvisit" only the book button, each full width with 20dp side margins and 10dp
        // vertical margins. "both" shows both with the layout file's parameters. Any other value
        // hides the video button and gives the book button full-width parameters, leaving its
        // visibility as it was.
        if (doctordetails.get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
            videovisit.setVisibility(View.VISIBLE);
            bookTxt.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int leftMargin = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            int rightMargin = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            layoutParams.setMargins(leftMargin, MeetDocApplication.dpToPx(getApplicationContext(), 10), rightMargin, MeetDocApplication.dpToPx(getApplicationContext(), 10));
            videovisit.setLayoutParams(layoutParams);
        }else if(doctordetails.get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("directvisit")){
            videovisit.setVisibility(View.GONE); bookTxt.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int leftMargin = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            int rightMargin = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            layoutParams.setMargins(leftMargin, MeetDocApplication.dpToPx(getApplicationContext(), 10), rightMargin, MeetDocApplication.dpToPx(getApplicationContext(), 10));
            bookTxt.setLayoutParams(layoutParams);
        }else if(doctordetails.get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("both")){
            bookTxt.setVisibility(View.VISIBLE);
            videovisit.setVisibility(View.VISIBLE);
        }else{
            videovisit.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int leftMargin = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            int rightMargin = MeetDocApplication.dpToPx(getApplicationContext(), 20);
            layoutParams.setMargins(leftMargin, MeetDocApplication.dpToPx(getApplicationContext(), 10), rightMargin, MeetDocApplication.dpToPx(getApplicationContext(), 10));
            bookTxt.setLayoutParams(layoutParams);
        }
        // Builds a 200x200 static roadmap image centred on the doctor's coordinates at zoom 16,
        // signed with the key from string resources. The same ImageView also works as the
        // directions button.
        String url = Configs.GOOGLE_MAPS_URL + "maps/api/staticmap?center="
                + doctordetails.get("latitude") + "," + doctordetails.get("longitude") + "&zoom=16&size=200x200&maptype=roadmap&key=" + getString(R.string.map_key);
        Picasso.get().load(url).fit().centerCrop().into(mapImg);

        // The review adapter shows at most three rows, so the read-more link appears only when
        // there are more than three reviews. It opens ReviewListActivity in "doctordetails" mode.
        if (reviewList.size() > 3) {
            readmoreTxt.setVisibility(View.VISIBLE);
            readmoreTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DoctorDetailsActivity.this, ReviewListActivity.class);
                    i.putExtra("wayType", "doctordetails");
                    i.putExtra("doctor_id", doctordetails.get("doctor_id"));
                    startActivity(i);
                }
            });
        } else {
            readmoreTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the user id and doctor id to the details endpoint. On status "true" it fills the map
     * and lists and calls setData; on "false" or "error" it shows the server's message in a
     * dialog. Any other status only hides the indicator. Exceptions inside the handler are printed
     * and swallowed.
     */
    private void getDatas() {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.API_DOCTORDETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Runs for every response, whatever its status, so the indicator never stays
                // visible after the server answers.
                loading.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response==doctordetails " + jsonObject);
                    String status = DefensiveClass.optString(jsonObject,"status");
                    if (status.equalsIgnoreCase("true")) {
                        // The views are revealed before the result is parsed, so an exception
                        // during parsing leaves the content shown without setData having run for
                        // this response.
                        scrollview.setVisibility(View.VISIBLE);
                        applyLay.setVisibility(View.VISIBLE);

                        // getJSONObject throws when "result" is missing; the catch blocks below
                        // absorb it, and nothing further is bound.
                        JSONObject detail_object = jsonObject.getJSONObject("result");
                        String doctor_name = DefensiveClass.optString(detail_object,"doctor_name");
                        String doctor_image = DefensiveClass.optString(detail_object,"doctor_image");
                        String bio_description = DefensiveClass.optString(detail_object,"bio_description");
                        String gender = DefensiveClass.optString(detail_object,"gender");
                        String qualification = DefensiveClass.optString(detail_object,"qualification");
                        String average_rating = DefensiveClass.optString(detail_object,"average_rating");
                        String total_review = DefensiveClass.optString(detail_object,"total_review");
                        String register_number = DefensiveClass.optString(detail_object,"register_number");
                        String skills = DefensiveClass.optString(detail_object,"skills");
                        String location = DefensiveClass.optString(detail_object,"location");
                        String share_url = DefensiveClass.optString(detail_object,"share_url");
                        String isliked = DefensiveClass.optString(detail_object,"isliked");
                        String report_id = DefensiveClass.optString(detail_object,"report_id");
                        String booking_type = DefensiveClass.optString(detail_object,Constants.TAG_BOOKING_TYPE);
                        String slot_booking_type = DefensiveClass.optString(detail_object,Constants.TAG_SLOTBOOKING_TYPE);
                        String isvideovisit = DefensiveClass.optString(detail_object,"isVideovisit");
                        String consultingfees = DefensiveClass.optString(detail_object,"consult_fees");
                        String currency_symbol = DefensiveClass.optString(detail_object,"currency_value");
                        // Optional arrays default to an empty JSONArray when their key is absent.
                        // A key that exists but does not hold an array makes getJSONArray throw.
                        JSONArray offdate_array = detail_object.has("offdate") ? detail_object.getJSONArray("offdate") : new JSONArray();
                        String hospital_id = DefensiveClass.optString(detail_object,"hospital_id");
                        String hospital_name = DefensiveClass.optString(detail_object,"hospital_name");
                        String latitude = DefensiveClass.optString(detail_object,"latitude");
                        String longitude = DefensiveClass.optString(detail_object,"longitude");

                        // The id stored here is the one from the intent, not a value read from the
                        // response.
                        doctordetails.put("doctor_id", doctor_id);
                        doctordetails.put("doctor_name", doctor_name);
                        doctordetails.put("doctor_image", doctor_image);
                        doctordetails.put("gender", gender);
                        doctordetails.put("average_rating", average_rating);
                        doctordetails.put("total_review", total_review);
                        doctordetails.put("qualification", qualification);
                        doctordetails.put("register_number", register_number);
                        doctordetails.put("skills", skills);
                        doctordetails.put("bio_description", bio_description);
                        doctordetails.put("hospital_id", hospital_id);
                        doctordetails.put("hospital_name", hospital_name);
                        doctordetails.put("location", location);
                        doctordetails.put("latitude", latitude);
                        doctordetails.put("longitude", longitude);
                        // Off dates travel as JSON array text, or "" when the array is empty,
                        // inside the map passed to the booking screen.
                        doctordetails.put("offdate", offdate_array.length() > 0 ? offdate_array.toString() : "");
                        doctordetails.put("share_url", share_url);
                        doctordetails.put("isliked", isliked);
                        doctordetails.put("report_id", report_id);
                        doctordetails.put(Constants.TAG_BOOKING_TYPE, booking_type);
                        doctordetails.put(Constants.TAG_SLOTBOOKING_TYPE, slot_booking_type);
                        doctordetails.put("isVideovisit", isvideovisit);
                        doctordetails.put("currency_symbol", currency_symbol);
                        doctordetails.put("consult_fees", consultingfees);

                        // Clearing before refilling keeps repeated onResume fetches from stacking
                        // rows.
                        insurancelist.clear();
                        JSONArray insurance_array = detail_object.has("insurancelist") ? detail_object.getJSONArray("insurancelist") : new JSONArray();
                        for (int j = 0; j < insurance_array.length(); j++) {
                            HashMap<String, String> insurance = new HashMap<>();
                            JSONObject insurance_objects = insurance_array.getJSONObject(j);
                            // getString throws when a field is missing, which aborts handling of
                            // the whole response at that entry.
                            insurance.put("name", insurance_objects.getString("name"));
                            insurance.put("id", insurance_objects.getString("id"));
                            insurancelist.add(insurance);
                        }
                        languagelist.clear();
                        JSONArray languages_array = detail_object.has("languages") ? detail_object.getJSONArray("languages") : new JSONArray();
                        for (int k = 0; k < languages_array.length(); k++) {
                            HashMap<String, String> language = new HashMap<>();
                            // Language entries are bare values; concatenating them with "" stores
                            // their string form, for example "English".
                            language.put("name", "" + languages_array.get(k));
                            languagelist.add(language);
                        }
                        reviewList.clear();
                        JSONArray review_array = detail_object.has("reviews") ? detail_object.getJSONArray("reviews") : new JSONArray();
                        for (int j = 0; j < review_array.length(); j++) {
                            HashMap<String, String> review = new HashMap<>();
                            JSONObject review_objects = review_array.getJSONObject(j);
                            review.put("review_id", review_objects.getString("review_id"));
                            review.put("rating", review_objects.getString("rating"));
                            review.put("review", review_objects.getString("review"));
                            review.put("user_id", review_objects.getString("user_id"));
                            review.put("username", review_objects.getString("username"));
                            review.put("date", review_objects.getString("date"));
                            review.put("profile_image", review_objects.getString("profile_image"));
                            reviewList.add(review);
                            Log.d("ReviewListDetails", reviewList.toString());
                        }
                        // An empty review array swaps the list for the "no review" label, and any
                        // reviews restore the list.
                        if(review_array.length() == 0){
                            recyclerViewReviewList.setVisibility(View.GONE);
                            textViewNoReview.setVisibility(View.VISIBLE);
                        }else {
                            recyclerViewReviewList.setVisibility(View.VISIBLE);
                            textViewNoReview.setVisibility(View.GONE);
                        }
                        portfoliolist.clear();
                        JSONArray portfolio_array = detail_object.has("portfolio_images") ? detail_object.getJSONArray("portfolio_images") : new JSONArray();
                        for (int j = 0; j < portfolio_array.length(); j++) {
                            HashMap<String, String> portfolio = new HashMap<>();
                            JSONObject portfolio_objects = portfolio_array.getJSONObject(j);
                            portfolio.put("name", portfolio_objects.getString("name"));
                            portfolio.put("image", portfolio_objects.getString("image"));
                            portfoliolist.add(portfolio);
                        }

                        specialitylist.clear();
                        JSONArray speciality_array = detail_object.has("speciality") ? detail_object.getJSONArray("speciality") : new JSONArray();
                        // The raw speciality array text is stored too, so the booking screen
                        // receives it along with the map.
                        doctordetails.put("speciality", speciality_array.toString());
                        for (int j = 0; j < speciality_array.length(); j++) {
                            HashMap<String, String> speciality = new HashMap<>();
                            JSONObject speciality_objects = speciality_array.getJSONObject(j);
                            speciality.put("name", speciality_objects.getString("name"));
                            speciality.put("id", speciality_objects.getString("id"));
                            specialitylist.add(speciality);
                        }

                        // setData runs last because it reads every list and the completed map.
                        setData();
                    } else if (status.equalsIgnoreCase("false")) {
                        // The "false" and "error" statuses both show the server message in an
                        // alert. Content stays hidden because the success branch never ran.
                        MeetDocApplication.showDialog(DoctorDetailsActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject,"message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showDialog(DoctorDetailsActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject,"message"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts only hide the indicator. checkNetwork shows a
                // toast when there is no connection; when a connection exists, the content stays
                // hidden and nothing is shown.
                loading.setVisibility(View.GONE);
                checkNetwork();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id",doctor_id);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20-second timeout with zero retries, so one timeout goes straight to the error listener.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's request queue.
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Requires the TextView's current text to be Spannable. It replaces each URLSpan with a
     * URLSpanNoUnderline over the same range and URL, then trims surrounding whitespace while
     * keeping the spans.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            // Start and end are read before removing the span, because a removed span no longer
            // has a position in the text.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        String text = s.toString();
        String trimmed = text.trim();
        // indexOf locates where the trimmed content begins. For "\n\nHello\n" the trimmed text is
        // "Hello", so from is 2 and characters 2 to 7 are kept. All-whitespace text trims to "",
        // indexOf returns 0, and the view becomes empty.
        int from = text.indexOf(trimmed);
        textView.setText(s.subSequence(from, from + trimmed.length()));
    }

    /**
     * Posts the user id and doctor id to the like endpoint; the server decides whether this
     * request likes or unlikes. In a "true" response, the icon is filled only when the message
     * equals "Liked successfully" ignoring case, and any other message shows the empty heart.
     * Network errors are ignored.
     */
    private void likeApi(String isliked, String doctor_id) {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.API_SENDLIKE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response=like" + jsonObject);

                    String status = DefensiveClass.optString(jsonObject,"status");
                    if (status.equalsIgnoreCase("true")) {
                        String message = jsonObject.getString("message");
                        if (message.equalsIgnoreCase("Liked successfully")) {
                            likeImg.setImageResource(R.drawable.heart_filled);
                        } else {
                            likeImg.setImageResource(R.drawable.heart);
                        }

                    } else if (status.equalsIgnoreCase("false")) {
                        MeetDocApplication.showDialog(getApplicationContext(), getString(R.string.alert), DefensiveClass.optString(jsonObject,"message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showErrorDialog(getApplicationContext(), getString(R.string.alert), DefensiveClass.optString(jsonObject,"message"));
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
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

                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id", doctor_id);

                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // Same single-attempt, 20-second policy as the details fetch.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Draws up to four portfolio thumbnails. getItemViewType always returns TYPE_ITEM, so
     * onCreateViewHolder always inflates image_item. A tap on any cell opens ImageListActivity
     * with every portfolio image URL.
     */
    public class PortfolioAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<HashMap<String, String>> Items = new ArrayList<>();
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public PortfolioAdapter(Context con, ArrayList<HashMap<String, String>> list) {
            // Keeps the activity's own list, so the rows reflect whatever getDatas last filled.
            this.Items = list;
            this.context = con;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vhHeader = null;
            View v = null;
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
                vhHeader = new MyViewHolder(v);
                return vhHeader;
            }

            return vhHeader;

        }

        @Override
        public int getItemViewType(int position) {

            return TYPE_ITEM;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder itemHolder = (MyViewHolder) holder;
                final HashMap<String, String> data = Items.get(position);
                int imagewidth = Math.round(width / 4);
                    // The image is requested even for the count tile, which then hides the image
                    // view.
                    Picasso.get().load(data.get("image")).centerCrop().fit().into(itemHolder.image);

                    // The fourth cell shows how many more images exist instead of an image
                    if (position == 3 && Items.size() > 4) {
                        itemHolder.image.setVisibility(View.GONE);
                        itemHolder.countlay.setVisibility(View.VISIBLE);
                        int value = Items.size() - 3;
                        itemHolder.imgCount.setText(value + "+ " + getString(R.string.morephotos));
                    } else {
                        // Holders are recycled, so visibility is reset for ordinary cells that may
                        // earlier have shown the count tile.
                        itemHolder.image.setVisibility(View.VISIBLE);
                        itemHolder.countlay.setVisibility(View.GONE);
                    }
            }
        }


        @Override
        public int getItemCount() {
            // Up to three items, the count equals the list size; four or more items always give
            // four cells.
            return Items.size() > 3 ? 4 : Items.size();
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Both the thumbnail and the count tile open the viewer with the full URL list. No start
         * position is passed, so the tapped image is not singled out.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;
            RelativeLayout countlay;
            TextView imgCount;

            public MyViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.imageitem);
                countlay = itemView.findViewById(R.id.countlay);
                imgCount = itemView.findViewById(R.id.img_count);
                countlay.setOnClickListener(this);
                image.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.countlay) {
                    ArrayList<String> image_data = new ArrayList<>();
                    for (int i = 0; i < Items.size(); i++) {
                        image_data.add(Items.get(i).get("image"));
                    }
                    Intent intent = new Intent(getApplicationContext(), ImageListActivity.class);
                    intent.putExtra("portfolio", image_data);
                    startActivity(intent);
                } else if (id == R.id.imageitem) {
                    ArrayList<String> image_datas = new ArrayList<>();
                    for (int i = 0; i < Items.size(); i++) {
                        image_datas.add(Items.get(i).get("image"));
                    }
                    Intent intents = new Intent(getApplicationContext(), ImageListActivity.class);
                    intents.putExtra("portfolio", image_datas);
                    startActivity(intents);
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Shows the progress dialog and posts the user id, doctor id and stored report_id. On "true"
     * it clears report_id locally and resets the label, so the next tap opens ReportActivity
     * again. On "error" it opens the disabled dialog only when the shared MeetDocConstant.dialog
     * is not already showing, which avoids stacking. Any other status shows the message as a
     * toast.
     */
    private void undoReportList() {
        progressDialog.show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                Constants.API_REPORT_LISTING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed before parsing, so it closes even when the
                // response body is not valid JSON.
                progressDialog.dismiss();
                Logger.v("response", "response==" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String status = DefensiveClass.optString(jsonObject, "status");
                if (status.equalsIgnoreCase("true")) {
                    doctordetails.put("report_id", "");
                    reporttxt.setText(getString(R.string.report));
                    MeetDocApplication.normalToast(DoctorDetailsActivity.this, DefensiveClass.optString(jsonObject, "message"));
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing()) {
                        MeetDocApplication.disabledDialog(DoctorDetailsActivity.this, DefensiveClass.optString(jsonObject, "message"));
                    }
                } else {
                    MeetDocApplication.normalToast(DoctorDetailsActivity.this, DefensiveClass.optString(jsonObject, "message"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts close the dialog and show a generic toast, and the
                // report label stays unchanged.
                progressDialog.dismiss();
                MeetDocApplication.normalToast(DoctorDetailsActivity.this, getString(R.string.something_went_wrong));
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("doctor_id",doctor_id);
                // report_id comes from the last successful details fetch, and the success branch
                // above empties it.
                params.put("report_id", doctordetails.get("report_id"));
                Log.d(TAG, "undoreport: " + params);
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjReq);
    }

    /**
     * Counts a network as available when the active network is CONNECTED or CONNECTING.
     * getActiveNetworkInfo returns null when there is no default network, and then the no-network
     * toast is shown.
     */
    private boolean checkNetwork() {
        ConnectivityManager connManager;
        NetworkInfo netInfo;
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null
                && (netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo
                .getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(DoctorDetailsActivity.this, getString(R.string.neterror));
            return false;
        }

    }

    /**
     * Lists review rows from the shared reviewList; getItemCount caps the list at three rows.
     */
    public class DoctorReviewListAdapter extends RecyclerView.Adapter<DoctorReviewListAdapter.MyViewHolder> {

        ArrayList<HashMap<String, String>> Items = new ArrayList<>();
        Context context;

        public DoctorReviewListAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.doctor_reviewlist_adapter, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {


            // An empty review sets the comment text to "".
            if (!(Items.get(position).get("review").equals("")) && !(Items.get(position).get("review").equals(null))) {
                holder.textViewComments.setText(Items.get(position).get("review"));
            } else {
                holder.textViewComments.setText("");
            }
            if (!(Items.get(position).get("rating").equals("")) && !(Items.get(position).get("rating").equals(null))) {
                // The rating text is parsed as a float, so "4.5" fills four and a half stars. A
                // non-numeric rating throws NumberFormatException while binding.
                holder.customRatingBar.setRating(Float.parseFloat(Items.get(position).get("rating")));
            } else {
                holder.customRatingBar.setRating(0);
            }
            if (!(Items.get(position).get("username").equals("")) && !(Items.get(position).get("username").equals(null))) {
                holder.textViewName.setText(Items.get(position).get("username"));
            } else {
                holder.textViewName.setText("");
            }
            // The date field must parse as a long; MeetDocApplication.getDate formats it with the
            // pattern "dd MMM yyyy", and non-numeric text throws.
            String date = MeetDocApplication.getDate(Long.parseLong(Items.get(position).get("date")), "dd MMM yyyy");
            holder.textViewDate.setText(date);
            holder.textViewName.setText(Items.get(position).get("username"));

            // An empty profile image shows the bundled placeholder. Otherwise the same placeholder
            // is used while loading and when the load fails.
            if (Items.get(position).get("profile_image").equalsIgnoreCase("")) {
                holder.imageViewProfile.setImageResource(R.drawable.menplaceholder);
            } else {
                Picasso.get().load(Items.get(position).get("profile_image"))
                        .error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder).fit().centerCrop().into(holder.imageViewProfile);
            }
        }

        @Override
        public int getItemCount() {
            // Five reviews give three rows; the rest are reached through the read-more link that
            // setData shows.
            return Math.min(Items.size(), 3);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textViewName,textViewDate,textViewComments;
            RoundedImageView imageViewProfile;
            RatingBar customRatingBar;

            public MyViewHolder(View view) {
                super(view);
                textViewName = (TextView) view.findViewById(R.id.textViewDoctorPatientName);
                textViewDate = (TextView) view.findViewById(R.id.textViewDoctorPatientDate);
                textViewComments = (TextView) view.findViewById(R.id.textViewDoctorPatientReview);
                imageViewProfile = (RoundedImageView) view.findViewById(R.id.imageViewDoctorPatientPhoto);
                customRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);


            }

        }

    }

}
