package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProceedToPay extends BaseActivity implements View.OnClickListener {
    TextView listName, hostName, weekendFeeText, normalPriceText, specialPriceText, stayFee, commissionFee, total, checkIn, checkOut, guests, siteFee, serviceFee, occupancyTax, cleaningFee, totalPrice, cancelTrip, securityDeposit, stayFeeText, bookTrip, pageTitle, dateguest, about, cancellationPolicy, cancellationType, returnAmount, returnAmountStatus, specialPrice, weekendFee, normalPrice, securityText;
    ImageView listImage, back, cancelBtn, acceptBtn, closePrice;
    RelativeLayout specialPriceLay, weekendFeeLay, normalPriceLay, totalPriceLay, returnAmountLay;
    LinearLayout bookTripLay, payLay, parentLayout, cancelLay, chatLay, oldLay;
    HashMap<String, String> detailArray = new HashMap<String, String>();
    String guestCount = "", durationType = "", fromDate, toDate, bookingTime = "", type = "", totalNights = "", from = "", id = "", status = "", dialogText = "";
    HashMap<String, String> paymentData = new HashMap<>();
    Dialog progressDialog, priceDialog;
    AVLoadingIndicatorView loader;
    int imageWidth, imageHeight, weekendCount, totalHours;
    public static String TAG = "ProceedToPay";
    ScrollView priceLay;
    RelativeLayout stayLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_page);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean("isLogged",false) == false){
            startActivity(new Intent(getApplicationContext(), LoginActivityTest.class));
            finish();
        }else if(!sharedPreferences.getString("user_id","").equalsIgnoreCase(GetSet.getUserId())){
            startActivity(new Intent(getApplicationContext(), GuestMainActivity.class));
            finish();
        }else {
            MeetDocConstant.init(getApplicationContext());
            MeetDocConstant.registerReceiver(ProceedToPay.this);
        }
        priceDialog = new Dialog(ProceedToPay.this, R.style.AppCusTheme);
        priceDialog.requestWindowFeature(1);
        priceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        priceDialog.setContentView(R.layout.default_dialog);
        priceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        priceDialog.setCancelable(true);

        back = findViewById(R.id.back);
        listName = findViewById(R.id.listName);
        hostName = findViewById(R.id.hostName);
        checkIn = findViewById(R.id.checkIn);
        checkOut = findViewById(R.id.checkOut);
        guests = findViewById(R.id.guestCount);
        bookTrip = findViewById(R.id.bookTrip);
        listImage = findViewById(R.id.listImage);
        loader = findViewById(R.id.loadingIndicator);
        dateguest = findViewById(R.id.dateguest);
        parentLayout = findViewById(R.id.parentLayout);
        cancelTrip = findViewById(R.id.cancelTrip);
        payLay = findViewById(R.id.payLay);
        cancellationPolicy = findViewById(R.id.cancellationPolicy);
        cancellationType = findViewById(R.id.cancellationType);
        totalPriceLay = findViewById(R.id.totalPriceLay);
        totalPrice = findViewById(R.id.totalPrice);
        pageTitle = findViewById(R.id.pageTitle);
        about = findViewById(R.id.about);
        cancelLay = findViewById(R.id.cancelLay);
        bookTripLay = findViewById(R.id.bookTripLay);
        chatLay = findViewById(R.id.chatLay);
        returnAmountLay = findViewById(R.id.returnAmountLay);
        returnAmountStatus = findViewById(R.id.returnAmountStatus);
        returnAmount = findViewById(R.id.returnAmount);
        cancelBtn = findViewById(R.id.cancelBtn);
        acceptBtn = findViewById(R.id.acceptBtn);

        stayFeeText = priceDialog.findViewById(R.id.stayFeeText);
        stayFee = priceDialog.findViewById(R.id.stayFee_deposit);
        commissionFee = priceDialog.findViewById(R.id.commissionFee);
        securityText = priceDialog.findViewById(R.id.securityText);
        securityDeposit = priceDialog.findViewById(R.id.securityDeposit);
        serviceFee = priceDialog.findViewById(R.id.serviceFee);
        occupancyTax = priceDialog.findViewById(R.id.occupancyTax);
        total = priceDialog.findViewById(R.id.total);
        cleaningFee = priceDialog.findViewById(R.id.cleaningFee);
        specialPriceLay = priceDialog.findViewById(R.id.specialPriceLay);
        weekendFeeLay = priceDialog.findViewById(R.id.weekendFeeLay);
        normalPriceLay = priceDialog.findViewById(R.id.normalPriceLay);
        specialPriceText = priceDialog.findViewById(R.id.specialPriceText);
        specialPrice = priceDialog.findViewById(R.id.specialPrice);
        weekendFeeText = priceDialog.findViewById(R.id.weekendFeeText);
        weekendFee = priceDialog.findViewById(R.id.weekendFee);
        normalPriceText = priceDialog.findViewById(R.id.normalPriceText);
        normalPrice = priceDialog.findViewById(R.id.normalPrice);
        stayLay = priceDialog.findViewById(R.id.stayLay);
        priceLay = priceDialog.findViewById(R.id.priceLay);
        closePrice = priceDialog.findViewById(R.id.closePrice);
        oldLay = priceDialog.findViewById(R.id.oldLay);
        siteFee = priceDialog.findViewById(R.id.siteFee);
        oldLay.setVisibility(View.GONE);
        priceLay.setVisibility(View.VISIBLE);

        if(MeetDocApplication.isRTL(ProceedToPay.this)) {
            back.setRotation(180);
            closePrice.setRotation(180);
            acceptBtn.setRotation(180);
            cancelBtn.setRotation(180);
        }else {
            back.setRotation(0);
            closePrice.setRotation(0);
            acceptBtn.setRotation(0);
            cancelBtn.setRotation(0);
        }

        imageWidth = MeetDocApplication.dpToPx(ProceedToPay.this, 140);
        imageHeight = MeetDocApplication.dpToPx(ProceedToPay.this, 100);

        from = getIntent().getExtras().getString("from");
        parentLayout.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        if(from.equalsIgnoreCase("PlaceDetail")) {
            type = "reservation";
            fromDate = getIntent().getExtras().getString("start_date");
            toDate = getIntent().getExtras().getString("end_date");
            guestCount = getIntent().getExtras().getString("guest_count");
            detailArray = (HashMap<String, String>) getIntent().getExtras().get(Constants.TAG_DATA);
            totalNights = String.valueOf(getIntent().getExtras().getInt("total_days"));
            durationType = getIntent().getExtras().getString("duration_type");
            weekendCount = getIntent().getExtras().getInt("weekend_count");
            bookingTime = getIntent().getExtras().getString("booking_timing");
            totalHours = getIntent().getExtras().getInt("totalHours");
            chatLay.setVisibility(View.GONE);
        }else {
            type = "inquiry";
            id = getIntent().getExtras().getString("id");
        }

        back.setOnClickListener(this);
        bookTripLay.setOnClickListener(this);
        cancelLay.setOnClickListener(this);
        totalPriceLay.setOnClickListener(this);
        closePrice.setOnClickListener(this);
        chatLay.setOnClickListener(this);
        listName.setOnClickListener(this);
        hostName.setOnClickListener(this);
        listImage.setOnClickListener(this);

        getBookingDetails();
    }

    private void getBookingDetails() {
        StringRequest trendListReq = new StringRequest(Request.Method.POST, Constants.API_GET_BOOKING_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res=" + response);
                paymentData.clear();
                ApiParsing apiParsing = new ApiParsing(ProceedToPay.this);
                paymentData.putAll(apiParsing.getbookingdetails(response));
                setData();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                parentLayout.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                map.put("type", type);
                if(from.equalsIgnoreCase("PlaceDetail")) {
                    map.put("list_id", detailArray.get("list_id"));
                    map.put("start_date", fromDate);
                    map.put("end_date", toDate);
                    map.put("booking_timing", bookingTime);
                    map.put("guest_count", String.valueOf(guestCount));
                }else {
                    map.put("id", id);
                }
                Logger.v(TAG, "map=" + map);
                return map;
            }
        };
        trendListReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(this.getApplicationContext());
        requestQueue.add(trendListReq);
    }

    private void changeStatus(final String status) {
        if(status.equalsIgnoreCase(getString(R.string.cancel)))
            dialogText = getString(R.string.cancelling_your_trip);
        else if(status.equalsIgnoreCase(getString(R.string.decline)))
            dialogText = getString(R.string.declining_request);
        else if(status.equalsIgnoreCase(getString(R.string.accept)))
            dialogText = getString(R.string.accepting_request);

        progressDialog = MeetDocConstant.showProgressBar(ProceedToPay.this, dialogText);
        progressDialog.show();
        StringRequest trendListReq = new StringRequest(Request.Method.POST, Constants.API_CHANGE_RESERVE_STATUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d(TAG, "StatusResponse: " + response);
                    String result = DefensiveClass.optString(jsonObject, "status");

                    if(result.equalsIgnoreCase("true")) {
                        MeetDocApplication.normalToast(ProceedToPay.this, DefensiveClass.optString(jsonObject, "message"));
                        finish();
                    }else if(result.equalsIgnoreCase("false")) {
                        MeetDocApplication.normalToast(ProceedToPay.this, DefensiveClass.optString(jsonObject, "message"));
                    }else if(result.equalsIgnoreCase("error") && (MeetDocConstant.dialog == null || !MeetDocConstant.dialog.isShowing())) {
                        MeetDocApplication.disabledDialog(ProceedToPay.this, DefensiveClass.optString(jsonObject, "message"));
                    }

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
                progressDialog.dismiss();
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", GetSet.getUserId());
                map.put("id", paymentData.get("order_id"));
                map.put("status", status);
                Log.d(TAG, "getParams: " + map);
                return map;
            }
        };
        trendListReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = MeetDocApplication.getInstance().getRequestQueue(this.getApplicationContext());
        requestQueue.add(trendListReq);
    }

    private void setData() {
        try {
            String preStatus;

            if(from.equalsIgnoreCase("PlaceDetail"))
                preStatus = getString(R.string.reviewpay);
            else {
                preStatus = paymentData.get("status");
                dateguest.setText(getString(R.string.bookedat) + " " + MeetDocApplication.getDate(Long.parseLong(paymentData.get("date")), "dd MMM/yyyy"));
                dateguest.setVisibility(View.VISIBLE);
            }

            pageTitle.setText(MeetDocApplication.translateString(ProceedToPay.this, preStatus, "status"));

            if(from.equalsIgnoreCase("notification")){
                if(GetSet.getUserId().equalsIgnoreCase(paymentData.get("host_id")))
                    from = HostCalendar.TAG;
                else
                    from = TripFragment.TAG;
            }

            listName.setText(paymentData.get("list_name"));

            if(from.equalsIgnoreCase(TripFragment.TAG) || from.equalsIgnoreCase(MessageFragment.TAG) || from.equalsIgnoreCase("PlaceDetail")) {
                Picasso.get().load(paymentData.get("host_image")).placeholder(R.mipmap.app_icon).into(listImage);
                cancelTrip.setText(getString(R.string.cancel));
                cancelBtn.setImageDrawable(getDrawable(R.drawable.cancel));
                linkTextView(this, hostName, getString(R.string.hostedby), paymentData.get("host_name"));
                if(paymentData.get("cancel_status").equalsIgnoreCase("true"))
                    cancelLay.setVisibility(View.VISIBLE);

                if(preStatus.equalsIgnoreCase("inquiry") || from.equalsIgnoreCase("PlaceDetail"))
                    bookTripLay.setVisibility(View.VISIBLE);

            }else if(from.equalsIgnoreCase(HostCalendar.TAG) || from.equalsIgnoreCase(HostInbox.TAG)) {
                Picasso.get().load(paymentData.get("guest_image")).placeholder(R.mipmap.app_icon).into(listImage);
                bookTrip.setText(getString(R.string.accept));
                cancelTrip.setText(getString(R.string.decline));
                acceptBtn.setImageDrawable(getDrawable(R.drawable.accept_icon));
                cancelBtn.setImageDrawable(getDrawable(R.drawable.decline_icon));
                linkTextView(this, hostName, getString(R.string.bookedby), paymentData.get("guest_name"));
                if(preStatus.equalsIgnoreCase("requested") && !paymentData.get("accept_status").equalsIgnoreCase("false")) {
                    bookTripLay.setVisibility(View.VISIBLE);
                    cancelLay.setVisibility(View.VISIBLE);
                }
            }

            guests.setText(paymentData.get("guest_count"));
            cancellationPolicy.setText(paymentData.get("cancellation_policy"));
            cancellationType.setText(getString(R.string.cancellationpolicy) + ": " + paymentData.get("cancellation_type"));
            checkIn.setText(MeetDocApplication.getGMTDate(Long.parseLong(paymentData.get("start_date")),  "EEE, d MMM h:mm a"));
            checkOut.setText(MeetDocApplication.getGMTDate(Long.parseLong(paymentData.get("end_date")), "EEE, d MMM h:mm a"));

            String night = "nights";
            if(paymentData.get("duration_type").equalsIgnoreCase("perhour")) {
                night = "hours";
                stayFeeText.setText(paymentData.get("average_price") + "/hr " + " x " + paymentData.get("total_days"));
                about.setText(paymentData.get("guest_count") + " " + getString(R.string.guests) + " . " + paymentData.get("total_days") + " " + getString(R.string.hours) + " . " + paymentData.get("currency") + paymentData.get("grand_total"));
            }else {
                stayFeeText.setText("Total" + night + " " + " x " + paymentData.get("total_days"));
                about.setText(paymentData.get("guest_count") + " " + getString(R.string.guests) + " . " + paymentData.get("total_days") + " " + getString(R.string.nights) + " . " + paymentData.get("currency") + paymentData.get("grand_total"));
            }

            if(paymentData.get("special_price") != null && !paymentData.get("special_price").equals("")) {
                specialPriceLay.setVisibility(View.VISIBLE);
                specialPrice.setText(paymentData.get("currency") + paymentData.get("special_price"));
                specialPriceText.setText(paymentData.get("special_count") + " * "+ night + " "+ "(Special hostName)");
            }

            if(paymentData.get("weekend_price") != null && !paymentData.get("weekend_price").equals("")) {
                weekendFeeLay.setVisibility(View.VISIBLE);
                weekendFee.setText(paymentData.get("currency") + paymentData.get("weekend_price"));
                weekendFeeText.setText(paymentData.get("weekend_count") + " * "+ night + " "+ "(Weekend Price)");
            }

            if(paymentData.get("normal_price") != null && !paymentData.get("normal_price").equals("")) {
                normalPriceLay.setVisibility(View.VISIBLE);
                normalPrice.setText(paymentData.get("currency") + paymentData.get("normal_price"));
                normalPriceText.setText(paymentData.get("normal_count") + " * "+ night + "(List Price)");
            }

            if(paymentData.get("return_amount") != null && !paymentData.get("return_amount").equals("")) {
                returnAmountLay.setVisibility(View.VISIBLE);
                returnAmount.setText(paymentData.get("currency") + paymentData.get("return_amount"));
                returnAmountStatus.setText(preStatus + " " + getString(R.string.amount));
            }

            stayFee.setText(paymentData.get("currency") + paymentData.get("stay_fee"));
            commissionFee.setText(paymentData.get("currency") + paymentData.get("commission_fee"));
            serviceFee.setText(paymentData.get("currency") + paymentData.get("service_fee"));
            occupancyTax.setText(paymentData.get("currency") + paymentData.get("occupancy_tax"));
            cleaningFee.setText(paymentData.get("currency") + paymentData.get("cleaning_fee"));
            siteFee.setText(paymentData.get("currency") + paymentData.get("site_fee"));
            total.setText(paymentData.get("currency") + paymentData.get("grand_total"));
            totalPrice.setText(paymentData.get("currency") + paymentData.get("grand_total"));
            if(paymentData.get("security_deposit") != null && !paymentData.get("security_deposit").equals("")) {
                securityDeposit.setText(paymentData.get("currency") + paymentData.get("security_deposit"));
            }else {
                securityText.setVisibility(View.GONE);
                securityDeposit.setVisibility(View.GONE);
            }

            parentLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void linkTextView(Context context, TextView textView, String string1, String userName) {

        SpannableStringBuilder ss = new SpannableStringBuilder(string1 + " ");
        int start = ss.length();
        ss.append(userName);
        MyClickableSpan clickableSpan = new MyClickableSpan(context) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ProceedToPay.this, AboutHost.class);
                intent.putExtra("about_host", "true");
                if(paymentData.get("guest_id").equals(GetSet.getUserId()))
                    intent.putExtra("user_id", paymentData.get("host_id"));
                else if(paymentData.get("host_id").equals(GetSet.getUserId()))
                    intent.putExtra("user_id", paymentData.get("guest_id"));
                startActivity(intent);
            }
        };
        ss.setSpan(clickableSpan, start, ss.length(), 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss, TextView.BufferType.SPANNABLE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocConstant.unregisterReceiver(ProceedToPay.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocConstant.init(getApplicationContext());
        MeetDocConstant.registerReceiver(ProceedToPay.this);
        if(StripeActivity.completePayment)
            finish();

    }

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

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back) {
            MeetDocApplication.preventMultipleClick(back);
            finish();

        } else if (viewId == R.id.bookTripLay) {
            MeetDocApplication.preventMultipleClick(bookTripLay);

            if(Float.parseFloat(paymentData.get("grand_total")) > 90000000) {
                MeetDocApplication.normalToast(ProceedToPay.this, getString(R.string.less_than_9C));
            } else {
                final HashMap<String, String> map = new HashMap<>();
                Intent intent = new Intent(ProceedToPay.this, StripeActivity.class);

                map.put(Constants.TAG_STRIPE_PUBLISHKEY, paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY));
                map.put("type", type);
                map.put("currency", paymentData.get("currency"));
                map.put("grand_total", paymentData.get("grand_total"));

                if (from.equalsIgnoreCase("PlaceDetail")) {
                    map.put("list_id", detailArray.get("list_id"));
                    map.put("start_date", MeetDocApplication.getEnglishGMTDate(Long.parseLong(paymentData.get("start_date")), "MM/dd/yyyy"));
                    map.put("end_date", MeetDocApplication.getEnglishGMTDate(Long.parseLong(paymentData.get("end_date")), "MM/dd/yyyy"));
                    map.put("guest_count", guestCount);
                    map.put("booking_timing", bookingTime);
                    intent.putExtra(Constants.TAG_DATA, map);
                    startActivity(intent);
                    finish();
                } else if (from.equalsIgnoreCase(TripFragment.TAG) || from.equalsIgnoreCase(MessageFragment.TAG)) {
                    map.put("id", paymentData.get("order_id"));
                    intent.putExtra(Constants.TAG_DATA, map);
                    startActivity(intent);
                    finish();
                }else {
                    changeStatus("accept");
                }
            }

        } else if (viewId == R.id.cancelLay) {
            MeetDocApplication.preventMultipleClick(cancelLay);

            if(from.equalsIgnoreCase("PlaceDetail")) {
                finish();
            } else if(from.equalsIgnoreCase(HostCalendar.TAG))
                changeStatus("decline");
            else {
                final AlertDialog alertDialog = new AlertDialog.Builder(ProceedToPay.this).create();
                alertDialog.setMessage(getResources().getString(R.string.sure_to_cancel_trip));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeStatus("cancel");
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }

        } else if (viewId == R.id.totalPriceLay) {
            MeetDocApplication.preventMultipleClick(totalPriceLay);
            priceDialog.show();

        } else if (viewId == R.id.closePrice) {
            priceDialog.dismiss();

        } else if (viewId == R.id.chatLay) {
            MeetDocApplication.preventMultipleClick(chatLay);
            if(from.equalsIgnoreCase(ConversationActivity.TAG))
                finish();
            else {
                Intent intent = new Intent(ProceedToPay.this, ConversationActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("from", TAG);
                startActivity(intent);
            }

        } else if (viewId == R.id.listImage) {
            MeetDocApplication.preventMultipleClick(listImage);
            MeetDocApplication.preventMultipleClick(hostName);
            Intent intent = new Intent(ProceedToPay.this, AboutHost.class);
            intent.putExtra("about_host", "true");
            if(paymentData.get("guest_id").equals(GetSet.getUserId()))
                intent.putExtra("user_id", paymentData.get("host_id"));
            else if(paymentData.get("host_id").equals(GetSet.getUserId()))
                intent.putExtra("user_id", paymentData.get("guest_id"));
            startActivity(intent);

        } else if (viewId == R.id.hostName) {
            MeetDocApplication.preventMultipleClick(hostName);
            Intent intent1 = new Intent(ProceedToPay.this, AboutHost.class);
            intent1.putExtra("about_host", "true");
            if(paymentData.get("guest_id").equals(GetSet.getUserId()))
                intent1.putExtra("user_id", paymentData.get("host_id"));
            else if(paymentData.get("host_id").equals(GetSet.getUserId()))
                intent1.putExtra("user_id", paymentData.get("guest_id"));
            startActivity(intent1);

        } else if (viewId == R.id.listName) {
            MeetDocApplication.preventMultipleClick(listName);
            if(paymentData.get("block").equalsIgnoreCase("yes"))
                return;
            Intent intent2 = new Intent(ProceedToPay.this, PlaceDetail.class);
            intent2.putExtra("list_id", paymentData.get("list_id"));
            startActivity(intent2);
        }
    }
}
