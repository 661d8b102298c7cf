/*
 * Static helpers shared by the app's screens: network-loss and message dialogs, keyboard hiding,
 * time-slot grouping, date and timestamp conversion, recent-search storage, tab switching and a
 * Socket.IO client. Shared state lives in static fields. init must run first, because it stores
 * the application context, the connectivity IntentFilter and the admin preferences that
 * registerReceiver and getAppContext rely on. The static dialog field is shared: registerReceiver
 * and disabledDialog overwrite it, and the network dialog's buttons clear it. mSocket is rebuilt
 * each time a MeetDocConstant is constructed and each time getSocket is called. The slot methods
 * take maps with "starttime"/"endtime" in "HH:mm" and return new maps with a formatted "show_time"
 * added through changeToAMPM.
 */
package com.lantenix.smartmeet;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.Configs;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.external.CustomTextView;
import com.lantenix.smartmeet.meetdoc.DashBoard;
import com.lantenix.smartmeet.meetdoc.DoctorMainActivity;
import com.lantenix.smartmeet.meetdoc.GuestMainActivity;
import com.lantenix.smartmeet.meetdoc.HomeFragment;
import com.lantenix.smartmeet.meetdoc.HomeFragmentTest;
import com.lantenix.smartmeet.meetdoc.LoginActivity;
import com.lantenix.smartmeet.meetdoc.MeetDocApplication;
import com.lantenix.smartmeet.meetdoc.MessageFragment;
import com.lantenix.smartmeet.meetdoc.MyListings;
import com.lantenix.smartmeet.meetdoc.R;
import com.lantenix.smartmeet.meetdoc.TripFragment;
import com.lantenix.smartmeet.meetdoc.UserMainActivity;
import com.lantenix.smartmeet.meetdoc.WishFragment;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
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
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MeetDoc
 * <p/>
 * This page contains all functions which are used
 * all the pages
 * <p/>
 * All the functions are within the static method.
 * So, for access these function directy calls the function of name.
 */

public class MeetDocConstant {
    public static MeetDocConstant constant;
    /**
     * ISO-8601 pattern with a literal 'Z'. Because the Z is quoted, SimpleDateFormat does not
     * convert zones, so a caller must set a UTC time zone on the formatter for the suffix to be
     * true.
     */
    public static final String UTC_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Input filter that rejects any edit containing a UTF-16 surrogate, that is, any character
     * outside the Basic Multilingual Plane, which covers most emoji.
     */
    public static InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted range [start, end) is scanned. Returning "" drops the whole
            // insertion, and returning null keeps it unchanged, as the InputFilter contract
            // defines.
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Shared dialog slot. registerReceiver fills it with the network dialog and disabledDialog
     * replaces it with the account-disabled dialog; the network dialog's buttons cancel it and set
     * it to null.
     */
    public static Dialog dialog;
    private static boolean activityVisible;
    /**
     * Context stored by init and returned by getAppContext; it stays null until init has run.
     */
    private static Context context;

    private static Activity mCurrentActivity = null;
    public static RequestQueue mRequestQueue;
    /**
     * Log tag taken from the application class's simple name and used by the logging calls in this
     * class.
     */
    public static final String TAG = MeetDocApplication.class.getSimpleName();


    public static SharedPreferences adminPref;
    public static SharedPreferences.Editor adminEditor;
    public static MeetDocConstant mInstance;

    /**
     * Socket.IO client shared by callers. The instance initializer and getSocket each replace it
     * with a newly created socket.
     */
    public static Socket mSocket;

    {
        // Instance initializer, so it runs on every construction, including each getInstance call.
        // It builds an OkHttpClient whose TLS uses the platform's default trust store, installs it
        // as Socket.IO's default HTTP and WebSocket factory, and creates mSocket with those
        // options.
        try {
            // verify server certificates against the system trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Passing a null KeyStore makes the factory use the system CA store. The first manager
            // is cast to X509TrustManager because OkHttp's sslSocketFactory overload needs that
            // type alongside the socket factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();

            // These static defaults affect every Socket.IO socket created after this point, not
            // only mSocket.
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            // default settings for all sockets
            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;

            // set the socket.io url and server ...
            mSocket = IO.socket("https://smartmeet.example:8099", opts);

        } catch (URISyntaxException e) {
            // A malformed server URI is rethrown unchecked, so construction fails. The three
            // crypto exceptions below are only printed, which leaves mSocket with whatever value
            // it held before.
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates a fresh instance on every call rather than caching one, so each call reruns the
     * initializer and replaces both mInstance and mSocket.
     */
    public static MeetDocConstant getInstance() {
        mInstance = new MeetDocConstant();
        return mInstance;
    }

    /**
     * Must be called before registerReceiver, because this is where filter is created and where
     * the context returned by getAppContext is stored.
     */
    public static void init(Context context) {
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        MeetDocConstant.context = context;
        // Caches the device's ANDROID_ID in Configs for code elsewhere to read.
        Configs.ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        adminPref = context.getSharedPreferences("AirfinchAdminPref", Context.MODE_PRIVATE);
        adminEditor = adminPref.edit();
        // The stored "hourly_book" flag is read with the current Constants value as its default.
        // If the key was never written, ENABLE_HOURLY_BOOK keeps its compiled value; otherwise the
        // stored value overrides it.
        boolean hourly = adminPref.getBoolean("hourly_book", Constants.ENABLE_HOURLY_BOOK);
        if (hourly) {
            Constants.ENABLE_HOURLY_BOOK = true;
        } else {
            Constants.ENABLE_HOURLY_BOOK = false;
        }
    }


    /**
     * Matches connectivity-change broadcasts. It is null until init runs.
     */
    public static IntentFilter filter;

    public static BroadcastReceiver networkStateReceiver;

    /**
     * Builds a new network-error dialog on every call and assigns it to the static dialog field.
     * The receiver itself is created only once, so the context it captures for networkError is the
     * one passed on that first call. The receiver is then registered against the context given
     * now.
     */
    public static void registerReceiver(Context context) {
        dialog = new Dialog(context,
                R.style.PostDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.network_dialog);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The receiver is reused across calls. unregisterReceiver leaves the field set, so a later
        // call registers the same instance again.
        if (networkStateReceiver == null) {
            networkStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context1, Intent intent) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context1
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager
                            .getActiveNetworkInfo();
                    // Both CONNECTED and CONNECTING count as online. A null active network, or any
                    // other state, shows the network dialog.
                    if (networkInfo != null
                            && (networkInfo.getState() == State.CONNECTED || networkInfo
                            .getState() == State.CONNECTING)) {
                        Log.v("we are connected", "we are connected");
                    } else {
                        // Reads the static dialog field when the broadcast arrives, so it uses
                        // whichever dialog was assigned last, which may be the one from
                        // disabledDialog or null after a button click.
                        networkError(dialog, context);
                    }
                }
            };
        }
        // The receiver must later be removed with unregisterReceiver using this same context, or
        // Android reports a leaked receiver.
        context.registerReceiver(networkStateReceiver, filter);
    }


    /**
     * When any of the Activities is in Resume State It checks the Activity State
     */
    public static void activityResumed() {
        activityVisible = true;
    }


    /**
     * When any of the Activities is in Paused State it Checks them
     */

    public static void activityPaused() {
        activityVisible = false;
    }


    /**
     * Set Current Activity
     */

    public static void setCurrentActivity(Activity mCurrentActivity) {
        MeetDocConstant.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Get Current Activity
     */

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }


    /**
     * Get Activity Context
     */

    public static Context getAppContext() {
        return MeetDocConstant.context;
    }


    /**
     * UnRegister The Activity once they are paused
     */

    public static void unregisterReceiver(Context context) {
        // The null check only guards against a receiver that was never created. Unregistering from
        // a context it was not registered with throws IllegalArgumentException.
        if (networkStateReceiver != null) {
            context.unregisterReceiver(networkStateReceiver);
        }
    }

    /**
     * This function is used to convert dips to pixels.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over the 160 baseline rather than by the logical
        // density. For example, 10 dp on a screen with xdpi 320 gives round(10 × 2.0) = 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the slots whose start hour is 6 to 11, each with a "show_time" in 12-hour form.
     * Slots are ordered by hour, and within an hour they keep their input order. Given "09:30",
     * "07:00", "09:00", the result is 07:00, 09:30, 09:00.
     */
    public static ArrayList<HashMap<String, String>> MorningArray(ArrayList<HashMap<String, String>> morArray) {
        ArrayList<HashMap<String, String>> arrTest = new ArrayList<>();
        try {
            ArrayList<HashMap<String, String>> dayMap = new ArrayList<>();

            // Copies only starttime and endtime into fresh maps, so any other keys in the input
            // maps are ignored.
            for (int k = 0; k < morArray.size(); k++) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("starttime", morArray.get(k).get("starttime"));
                temp.put("endtime", morArray.get(k).get("endtime"));
                dayMap.add(temp);
            }
            Log.e("checklist", "-" + morArray + " day" + dayMap);
            // The outer loop walks hours 6 to 11 and the inner loop picks the slots starting in
            // that hour. This costs six passes over the list but is what sorts the output by hour.
            for (int i = 6; i < 12; i++) {
                for (int j = 0; j < dayMap.size(); j++) {

                    // The start hour is the part before the first colon. A missing "starttime" or
                    // a non-numeric hour throws; the catch below swallows it silently and returns
                    // only the slots collected so far.
                    String[] endTime = dayMap.get(j).get("starttime").split(":");
                    if (Integer.parseInt(endTime[0]) >= 6 && Integer.parseInt(endTime[0]) < 12) {

                        if (i == Integer.parseInt(endTime[0])) {

                            HashMap<String, String> times = new HashMap<>();
                            times.put("starttime", "" + dayMap.get(j).get("starttime"));
                            times.put("endtime", "" + dayMap.get(j).get("endtime"));
                            times.put("show_time", changeToAMPM("" + dayMap.get(j).get("starttime")));

                            arrTest.add(times);

                        }
                    }
                }

            }
        } catch (Exception ex) {

        }
        // Returns an empty list when the input is empty or when the first slot fails to parse.
        Log.e("timeSlot", "morningtime -" + arrTest);
        return arrTest;

    }

    /**
     * Afternoon bucket: start hours 12 to 16, sorted by hour in the same way as MorningArray.
     * Parse failures are handled the same way, ending the scan and returning the partial list.
     */
    public static ArrayList<HashMap<String, String>> AftArray(ArrayList<HashMap<String, String>> morArray1) {
        ArrayList<HashMap<String, String>> arrTest = new ArrayList<>();
        try {
            ArrayList<HashMap<String, String>> dayMap = new ArrayList<>();

            for (int k = 0; k < morArray1.size(); k++) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("starttime", morArray1.get(k).get("starttime"));
                temp.put("endtime", morArray1.get(k).get("endtime"));
                dayMap.add(temp);
            }

            // Five passes, for hours 12 to 16. A slot starting at 17:00 falls into EvgArray
            // instead.
            for (int i = 12; i < 17; i++) {
                for (int j = 0; j < dayMap.size(); j++) {

                    String[] endTime = dayMap.get(j).get("starttime").split(":");
                    if (Integer.parseInt(endTime[0]) >= 12 && Integer.parseInt(endTime[0]) < 17) {

                        if (i == Integer.parseInt(endTime[0])) {

                            HashMap<String, String> times = new HashMap<>();
                            times.put("starttime", "" + dayMap.get(j).get("starttime"));
                            times.put("endtime", "" + dayMap.get(j).get("endtime"));
                            times.put("show_time", changeToAMPM("" + dayMap.get(j).get("starttime")));
                            arrTest.add(times);

                        }
                    }
                }

            }
        } catch (Exception ex) {

        }
        Log.e("timeSlot", "time -" + arrTest);
        return arrTest;

    }

    /**
     * Evening bucket: start hours 17 to 19, returned in input order with no sort by hour, unlike
     * the morning and afternoon buckets.
     */
    public static ArrayList<HashMap<String, String>> EvgArray(ArrayList<HashMap<String, String>> morArray2) {

        ArrayList<HashMap<String, String>> arrTest = new ArrayList<>();
        try {

            ArrayList<HashMap<String, String>> dayMap = new ArrayList<>();

            for (int k = 0; k < morArray2.size(); k++) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("starttime", morArray2.get(k).get("starttime"));
                temp.put("endtime", morArray2.get(k).get("endtime"));
                dayMap.add(temp);
            }

            for (int i = 0; i < dayMap.size(); i++) {

                String[] endTime = dayMap.get(i).get("starttime").split(":");
                // The range check alone decides inclusion here. Every slot with a start hour from
                // 17 to 19 reaches the else branch and is added with its formatted start time.
                if (Integer.parseInt(endTime[0]) >= 17 && Integer.parseInt(endTime[0]) < 20) {

                    if (Integer.parseInt(endTime[0]) == 20) {
                        if (Integer.parseInt(endTime[1]) == 0) {

                            HashMap<String, String> times = new HashMap<>();
                            times.put("starttime", "" + dayMap.get(i).get("starttime"));
                            times.put("endtime", "" + dayMap.get(i).get("endtime"));
                            times.put("show_time", changeToAMPM("" + dayMap.get(i)));
                            arrTest.add(times);
                        }
                    } else {

                        HashMap<String, String> times = new HashMap<>();
                        times.put("starttime", "" + dayMap.get(i).get("starttime"));
                        times.put("endtime", "" + dayMap.get(i).get("endtime"));
                        times.put("show_time", changeToAMPM("" + dayMap.get(i).get("starttime")));
                        arrTest.add(times);

                    }
                }

            }

        } catch (Exception ex) {

        }
        Log.e("timeSlot", "time -" + arrTest);
        return arrTest;

    }


    /**
     * Night bucket: start hours 20 and later, plus 1 to 5, kept in input order. A slot whose start
     * hour is 0 matches neither range and is left out.
     */
    public static ArrayList<HashMap<String, String>> NgtArray(ArrayList<HashMap<String, String>> morArray3) {
        ArrayList<HashMap<String, String>> arrTest = new ArrayList<>();
        try {
            ArrayList<HashMap<String, String>> dayMap = new ArrayList<>();

            for (int k = 0; k < morArray3.size(); k++) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("starttime", morArray3.get(k).get("starttime"));
                temp.put("endtime", morArray3.get(k).get("endtime"));
                dayMap.add(temp);
            }


            // Each slot is tested against both ranges in turn. They cannot overlap, so a slot is
            // added at most once.
            for (int i = 0; i < dayMap.size(); i++) {

                String[] endTime = dayMap.get(i).get("starttime").split(":");
                // Slots from 20:00 onward are added through the else branch with their formatted
                // start time.
                if (Integer.parseInt(endTime[0]) >= 20) {

                    if (Integer.parseInt(endTime[0]) == 0) {


                        if (Integer.parseInt(endTime[1]) == 0) {

                            HashMap<String, String> times = new HashMap<>();
                            times.put("starttime", "" + dayMap.get(i).get("starttime"));
                            times.put("endtime", "" + dayMap.get(i).get("endtime"));
                            times.put("show_time", changeToAMPM("" + dayMap.get(i).get("starttime")));
                            arrTest.add(times);

                        }
                    } else {


                        HashMap<String, String> times = new HashMap<>();
                        times.put("starttime", "" + dayMap.get(i).get("starttime"));
                        times.put("endtime", "" + dayMap.get(i).get("endtime"));
                        times.put("show_time", changeToAMPM("" + dayMap.get(i).get("starttime")));
                        arrTest.add(times);

                    }

                }
                // Early-morning slots from 1:00 to 5:59 join the night bucket, so 6:00 marks the
                // boundary with MorningArray.
                if (Integer.parseInt(endTime[0]) >= 1 && Integer.parseInt(endTime[0]) < 6) {
                    if (Integer.parseInt(endTime[0]) == 6) {


                        if (Integer.parseInt(endTime[1]) == 0) {

                            HashMap<String, String> times = new HashMap<>();
                            times.put("starttime", "" + dayMap.get(i).get("starttime"));
                            times.put("endtime", "" + dayMap.get(i).get("endtime"));
                            times.put("show_time", changeToAMPM("" + dayMap.get(i)));
                            arrTest.add(times);

                        }
                    } else {


                        HashMap<String, String> times = new HashMap<>();
                        times.put("starttime", "" + dayMap.get(i).get("starttime"));
                        times.put("endtime", "" + dayMap.get(i).get("endtime"));
                        times.put("show_time", changeToAMPM("" + dayMap.get(i).get("starttime")));
                        arrTest.add(times);

                    }

                }

            }

        } catch (Exception ex) {

        }
        Log.e("timeSlot", "time -" + arrTest);
        return arrTest;

    }

    /**
     * Reformats a 24-hour "HH:mm" string as zero-padded 12-hour time with a marker, both in the
     * default locale. For example, "14:05" becomes "02:05 PM" in an English locale. Any parse
     * failure is printed and returns "".
     */
    public static String changeToAMPM(String dates) {
        String s = "";
        try {
            SimpleDateFormat Times = new SimpleDateFormat("HH:mm");
            SimpleDateFormat Timefinal = new SimpleDateFormat("hh:mm a");
            Date RUser = Times.parse(dates);
            System.out.println(RUser);
            s = Timefinal.format(RUser);
            Log.e("morchk", "-" + Timefinal.format(RUser));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Parses the time into a date on the epoch day and compares it with 06:00 and 12:00. Both
     * paths return "dfhours" for any parsable time; only a parse failure, including a null
     * argument, returns "empty".
     */
    public static String getTiming(String hisTime_) {


        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date date11 = format.parse(hisTime_);
            Log.e("log_tag", "time " + date11.getTime() + ", totime: ");
            Date first = format.parse("12:00");
            Date second = format.parse("06:00");
            if (date11.getTime() > second.getTime() && date11.getTime() < first.getTime()) {
                Date date111 = format.parse(hisTime_);
                Log.e("log_tag", "quality " + date111.getTime());
                return "dfhours";
            }


        } catch (Exception ex) {
            return "empty";
        }

        return "dfhours";
    }

    /**
     * Expands a lowercase three-letter day code to its full lowercase name. Any other code returns
     * "", and a null argument throws NullPointerException from the string switch.
     */
    public static String getDay(String day) {
        String dayFull = "";
        switch (day) {
            case "mon":
                dayFull = "monday";
                break;
            case "tue":
                dayFull = "tuesday";
                break;
            case "wed":
                dayFull = "wednesday";
                break;
            case "thu":
                dayFull = "thursday";
                break;
            case "fri":
                dayFull = "friday";
                break;
            case "sat":
                dayFull = "saturday";
                break;
            case "sun":
                dayFull = "sunday";
                break;
        }
        return dayFull;
    }

    /**
     * Builds a new list on each call with seven maps, Monday first. "isSelect" holds the string
     * "false", not a boolean, so callers compare it as text.
     */
    public static ArrayList<HashMap<String, String>> getDayList() {
        ArrayList<HashMap<String, String>> dayList = new ArrayList<>();
        HashMap<String, String> dayMap = new HashMap<>();
        dayMap.put("day", "mon");
        dayMap.put("isSelect", "false");
        dayList.add(dayMap);
        dayMap = new HashMap<>();
        dayMap.put("day", "tue");
        dayMap.put("isSelect", "false");
        dayList.add(dayMap);
        dayMap = new HashMap<>();
        dayMap.put("day", "wed");
        dayMap.put("isSelect", "false");
        dayList.add(dayMap);
        dayMap = new HashMap<>();
        dayMap.put("day", "thu");
        dayMap.put("isSelect", "false");
        dayList.add(dayMap);
        dayMap = new HashMap<>();
        dayMap.put("day", "fri");
        dayMap.put("isSelect", "false");
        dayList.add(dayMap);
        dayMap = new HashMap<>();
        dayMap.put("day", "sat");
        dayMap.put("isSelect", "false");
        dayList.add(dayMap);
        dayMap = new HashMap<>();
        dayMap.put("day", "sun");
        dayMap.put("isSelect", "false");
        dayList.add(dayMap);
        return dayList;
    }

    /*
     * To switch between doctor and user mode
     * Displays Progress Dialog
     * Pass the context and mode
     * @Return None
     * */
    public static void switchDialog(final Context context, final String to) {
        // Full-screen, non-cancelable dialog used as a visual pause while switching roles. The
        // context must be an Activity, because the delayed task casts it to finish the screen.
        final Dialog dialog = new Dialog(context, R.style.AppCusTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.switch_dialog_bg);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        TextView txtViewChange = (TextView) dialog.findViewById(R.id.switchText);
        txtViewChange.setVisibility(View.GONE);

        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. The switch happens 1000 ms after show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // Only the exact, case-sensitive "Doctor" opens the doctor screen; any other
                // value, including null-safe mismatches, opens the user screen. The zero-duration
                // transition hides the swap between activities.
                if (to.equals("Doctor")) {
                    ((Activity) context).finish();

                    Intent intent = new Intent(context, DoctorMainActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                    ((Activity) context).finish();
                } else {
                    ((Activity) context).finish();
                    Intent intent = new Intent(context, UserMainActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                    ((Activity) context).finish();
                }


            }
        }, 1000);

        dialog.show();
    }

    /*
     * TO get date from the timestamp
     * */
    public static String getDate(long timeStamp, String pattern) {

        try {
            // The timestamp is in seconds and is multiplied to milliseconds. The result is
            // formatted in the device's default time zone and locale, and any exception, such as
            // an invalid pattern, yields "xx".
            java.sql.Date date = new java.sql.Date(timeStamp * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(date);
        } catch (Exception e) {
            return "xx";
        }
    }


    /**
     * Same as getDate but formatted in GMT, so 86400 with "dd-MM-yyyy" always gives "02-01-1970",
     * whatever the device's zone.
     */
    public static String getGMTDate(long timeStamp, String pattern) {

        try {
            java.sql.Date date = new java.sql.Date(timeStamp * 1000);
            DateFormat dateFormat = new SimpleDateFormat(pattern);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.format(date);
        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * GMT like getGMTDate, and also forces English month and day names so the output does not
     * depend on the device language.
     */
    public static String getEnglishGMTDate(long timeStamp, String pattern) {

        try {
            java.sql.Date date = new java.sql.Date(timeStamp * 1000);
            DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.format(date);
        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * Opens an asset by base name with ".png" appended. A missing asset throws IOException to the
     * caller, and undecodable data makes decodeStream return null.
     */
    public static Bitmap getAssetImage(Context context, String name) throws IOException {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream buffer = new BufferedInputStream((assetManager.open(name + ".png")));
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        return bitmap;
    }

    /**
     * Plain alert with a single OK button that only dismisses it. It stays cancelable with back or
     * an outside touch.
     */
    public static void showDialog(Context context, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /*
     * TO show the error message
     * */
    public static void showErrorDialog(final Context context, final String title, String message) {
        // Non-cancelable error alert whose OK button logs the user out. It must be shown from a
        // context that can host a window.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        SharedPreferences pref1;
                        SharedPreferences.Editor editor1;

                        // Clears the "meetdocpref" file and the in-memory GetSet state before
                        // going to login. commit writes synchronously, so the cleared state is on
                        // disk before LoginActivity starts.
                        pref1 = context.getSharedPreferences(
                                "meetdocpref", Context.MODE_PRIVATE);
                        editor1 = pref1.edit();
                        GetSet.reset();
                        editor1.clear();
                        editor1.commit();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK discards the whole back stack, so back
                        // cannot return to a logged-in screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);

                    }
                });

        alertDialog.show();
    }

    /*
     * TO HIde the soft keyboard on touch the view
     * */
    public static void hideKeyboard(Context context, View view) {
        // Recursively installs, on every non-EditText view in the tree, a touch listener that
        // hides the keyboard. The context must be an AppCompatActivity, or this cast throws
        // ClassCastException.
        AppCompatActivity act = (AppCompatActivity) context;

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    MeetDocConstant.tapToHideKeyBoard(act, v);
                    // Returning false leaves the touch unconsumed, so the view's normal click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                // The cast to Context is needed: without it, overload resolution would pick the
                // more specific hideKeyboard(Activity, View), which hides the keyboard once
                // instead of recursing into the children.
                hideKeyboard((Context) act, innerView);
            }
        }
    }

    /**
     * Hides the keyboard using the touched view's window token. Any exception, such as a null
     * activity, is swallowed.
     */
    public static void tapToHideKeyBoard(AppCompatActivity activity, View v) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * TO HIde the soft Keyboard
     * This method is applied most of the class in the project
     * When the view touches, it will hide the keyboard.
     */
    public static void hideKeyboard(final Activity activity, View view) {
        // Hides the keyboard using the given view's token. This is the overload chosen when the
        // first argument's static type is an Activity.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * TO HIde the soft Keyboard
     * This method is applied most of the class in the project
     * When the view touches, it will hide the keyboard.
     */
    public static void hideSoftKeyboard(AppCompatActivity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when nothing has focus; the resulting NullPointerException
            // is caught, so the call simply does nothing.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * TO HIde the soft Keyboard
     * This method is applied most of the class in the project
     * When the view touches, it will hide the keyboard.
     */
    public static void setupUI(Context context, View view) {
        final Activity act = (Activity) context;
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Same recursive setup as hideKeyboard(Context, View), but it accepts any Activity and
            // hides the keyboard through hideKeyboard(Activity, View).
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MeetDocConstant.hideKeyboard(act, v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                // act is a final Activity, and since setupUI has only the Context overload, the
                // recursion stays in this method.
                setupUI(act, innerView);
            }
        }
    }


    public static boolean validEmail(Context context, String email) {
        // Uses the platform's built-in email pattern on the whole string. The context argument is
        // not used, and a null email throws NullPointerException from the matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Non-cancelable title and message dialog with only the OK button visible, which dismisses it.
     * The context must be an AppCompatActivity for the window-manager cast.
     */
    public static void defaultdialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        WindowManager wm = (WindowManager) ((AppCompatActivity) context).getWindowManager();
        Display defDisplay = wm.getDefaultDisplay();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.default_dialog);
        // The width is 80% of the default display's width; for example, a 1080 px wide display
        // gives 864 px, with the height fitting the content.
        dialog.getWindow().setLayout(defDisplay.getWidth() * 80 / 100, LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView dialogokay, dialogcancel;
        CustomTextView dialogTitle, dialogMessage;
        dialogokay = (TextView) dialog.findViewById(R.id.dialogokay);
        dialogcancel = (TextView) dialog.findViewById(R.id.dialogcancel);
        dialogTitle = (CustomTextView) dialog.findViewById(R.id.dialogtitle);
        dialogMessage = (CustomTextView) dialog.findViewById(R.id.dialogmessage);

        dialogcancel.setVisibility(View.GONE);
        dialogMessage.setText(message);
        dialogTitle.setText(title);

        dialogokay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /*
     * To clear the user data in the shared preference
     * */
    public static void disabledDialog(final Context context, final String message) {
        // Assigns the static dialog field, replacing any network dialog held there, so a later
        // connectivity broadcast acts on this dialog until registerReceiver runs again.
        dialog = new Dialog(context);
        WindowManager wm = (WindowManager) ((AppCompatActivity) context).getWindowManager();
        Display defDisplay = wm.getDefaultDisplay();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(defDisplay.getWidth() * 80 / 100, LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView dialogokay, dialogcancel;
        CustomTextView dialogTitle, dialogMessage;
        dialogokay = (TextView) dialog.findViewById(R.id.dialogokay);
        dialogcancel = (TextView) dialog.findViewById(R.id.dialogcancel);
        dialogTitle = (CustomTextView) dialog.findViewById(R.id.dialogtitle);
        dialogMessage = (CustomTextView) dialog.findViewById(R.id.dialogmessage);
        SharedPreferences pref1;
        SharedPreferences.Editor editor1;

        pref1 = context.getSharedPreferences(
                "meetdocpref", Context.MODE_PRIVATE);
        editor1 = pref1.edit();
        dialogcancel.setVisibility(View.GONE);
        dialogMessage.setText(message);
        dialogTitle.setText(context.getString(R.string.alert));
        // Logout happens as soon as the dialog is built, not when OK is pressed. User state, the
        // preference file and the cached lists of the listing, home, wish, message and trip
        // screens are all cleared even if the user never taps OK.
        GetSet.reset();
        editor1.clear();
        editor1.commit();
        MyListings.listingAry.clear();
        HomeFragmentTest.addedAry.clear();
        HomeFragmentTest.popularAry.clear();
        HomeFragmentTest.recentAry.clear();
        HomeFragmentTest.searchAry.clear();
        HomeFragmentTest.bannerMap.clear();
        WishFragment.wishAry.clear();
        MessageFragment.messageAry.clear();
        TripFragment.tripAry.clear();
        // OK finishes the current activity and opens login on a cleared task, so no earlier screen
        // stays in the back stack. The context must be an Activity for the finish cast.
        dialogokay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                ((Activity) context).finish();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });


        dialog.show();

    }


    /**
     * Returns an 11-character video id, or "" when none is found. Null or empty input returns ""
     * immediately.
     */
    public static String extractYoutubeId(String videoURL) {
        if (TextUtils.isEmpty(videoURL)) {
            return "";
        }
        String videoId = "";

        // Group 7 captures the run of characters up to the next '#', '&' or '?' after the first
        // recognised prefix such as "youtu.be/", "v/", "embed/" or "watch?" followed by an
        // optional "v=".
        String string = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";

        Pattern compiledPattern = Pattern.compile(string, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(videoURL);
        if (matcher.matches()) {
            String testId = matcher.group(7);
            // A capture is accepted only if it is exactly 11 characters, so a short or over-long
            // token falls through to the fallback below.
            if (testId != null && testId.length() == 11) {
                videoId = testId;
            }
        }

        // Fallback for short-link forms: takes the text after "youtu.be/" and cuts it at the first
        // '?'. Unlike the regex path, this result is not length-checked.
        if (TextUtils.isEmpty(videoId) && videoURL.contains("youtu.be/")) {
            String[] split = videoURL.split("youtu.be/");
            videoId = split[1];
            if (videoId.contains("?")) {
                videoId = videoId.split("\\?")[0];
            }
        }


        return videoId;
    }


    /**
     * Shows a short toast at once and returns it, so a caller can cancel it early.
     */
    public static Toast normalToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message,
                Toast.LENGTH_SHORT);

        toast.show();
        return toast;
    }

    /*
    *Used to convert into 12 hours formar
    *  */
    public static String convertToHours(String time) {
        String hours = "";
        try {
            // Expects "HH:mm - HH:mm". Input without the " - " separator returns "". For example,
            // "09:00 - 17:30" becomes "9:00 AM - 5:30 PM".
            String timeArray[] = time.split(" - ");
            SimpleDateFormat Times = new SimpleDateFormat("HH:mm");
            if (timeArray.length > 1) {
                Date RUser = Times.parse(timeArray[0]);
                String start = new SimpleDateFormat("h:mm a").format(RUser);
                RUser = Times.parse(timeArray[1]);
                String end = new SimpleDateFormat("h:mm a").format(RUser);
                hours = start + " - " + end;
                // Normalises the lowercase or dotted markers that some locales produce, so the
                // output always uses "AM" or "PM".
                hours = hours.replace("am", "AM").replace("pm", "PM")
                        .replace("a.m.", "AM").replace("p.m.", "PM");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hours;
    }

    /*
    * To convert into 24 hours format
    * */
    public static String convertTo24Hours(String time) {
        String hours = "";
        try {
            // Expects hour-only 12-hour input such as "9 AM - 5 PM" and returns "09:00 - 17:00".
            // The markers are lowercased first so that parsing in the default locale accepts them.
            time = time.replace("AM", "am").replace("PM", "pm");
            String[] timeArray = time.split(" - ");
            SimpleDateFormat Times = new SimpleDateFormat("h a", Locale.getDefault());
            // Only ParseException is caught, which returns "". Input lacking " - " fails at the
            // second index instead, and that exception reaches the caller.
            Date RUser = Times.parse(timeArray[0]);
            String start = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(RUser);
            RUser = Times.parse(timeArray[1]);
            String end = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(RUser);
            hours = start + " - " + end;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hours;
    }

    /*
    * To build the search data map and, for recent searches, save it in the shared preference
    * */
    public static HashMap<String, String> addSearchData(boolean isRecent, String lat, String lon, String searchType, String checkIn,
                                                        String ChekOut, String accomodate, String price,
                                                        String bedrooms, String amenity, String room_Type,
                                                        String bathroom, String bed, String property_Type, String durationType) {
        Log.d(TAG, "addSearchData: " + checkIn + ChekOut);
        // Every filter value is stored under its server key, so the map can be sent as request
        // parameters whether or not it is saved to recent searches.
        HashMap<String, String> map = new HashMap<>();
        map.put("search_key", searchType);
        map.put("lat", lat);
        map.put("lon", lon);
        map.put("check_in", checkIn);
        map.put("check_out", ChekOut);
        map.put("accommodates", accomodate);
        map.put("price_range", price);
        map.put("bedrooms", bedrooms);
        map.put("amenities", amenity);
        map.put("room_type", room_Type);
        map.put("bathrooms", bathroom);
        map.put("beds", bed);
        map.put("property_type", property_Type);
        map.put("duration_type", durationType);
        // Recent searches are kept as a JSON array in HomeFragmentTest's preferences, ordered
        // oldest first. A repeated search moves to the end, and the list is capped at 10 entries.
        if (isRecent) {
            // Reads the static preferences owned by HomeFragmentTest, so that fragment must have
            // initialised pref and editor before this runs.
            String sdata = HomeFragmentTest.pref.getString("searchData", null);
            JSONArray jsArray = new JSONArray();
            ArrayList<HashMap<String, String>> temp = new ArrayList<>();
            Log.v("sdata", "sdata=" + sdata);

            try {
                if (sdata == null) {
                    jsArray.put(toJSON(map));
                } else {
                    jsArray = new JSONArray(sdata);
                    // Rebuilds each stored entry as a String map. Values were written as strings
                    // by toJSON, so an identical search compares equal to map under
                    // HashMap.equals.
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject obj = jsArray.getJSONObject(i);
                        JSONArray keys = obj.names();
                        HashMap<String, String> item = new HashMap<>();
                        for (int k = 0; keys != null && k < keys.length(); k++) {
                            item.put(keys.getString(k), obj.getString(keys.getString(k)));
                        }
                        temp.add(item);
                    }
                    // At 10 or more entries a new search evicts the oldest at index 0 and is
                    // appended. For example, 10 stored plus 1 new leaves 10, with the first one
                    // dropped.
                    if (jsArray.length() >= 10) {
                        // A duplicate only moves to the end, so the count stays the same and
                        // nothing is evicted.
                        if (temp.contains(map)) {
                            temp.remove(map);
                            temp.add(map);
                            jsArray = new JSONArray();
                            for (int i = 0; i < temp.size(); i++) {
                                jsArray.put(toJSON(temp.get(i)));
                            }
                        } else {
                            // Only one entry is removed, so the list shrinks back to the cap only
                            // if it held no more than 10 to begin with.
                            temp.remove(0);
                            temp.add(map);
                            jsArray = new JSONArray();
                            for (int i = 0; i < temp.size(); i++) {
                                jsArray.put(toJSON(temp.get(i)));
                            }
                        }

                    } else {
                        if (temp.contains(map)) {
                            temp.remove(map);
                            temp.add(map);
                            jsArray = new JSONArray();
                            for (int i = 0; i < temp.size(); i++) {
                                jsArray.put(toJSON(temp.get(i)));
                            }
                        } else {
                            // Under the cap a new search is appended straight onto the parsed
                            // array, without a rebuild.
                            jsArray.put(toJSON(map));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The array is written even when parsing failed; in that case it holds whatever
            // jsArray had when the JSONException was thrown.
            HomeFragmentTest.editor.putString("searchData", jsArray.toString());
            HomeFragmentTest.editor.commit();
        }
        return map;
    }

    /*
    * To convert a map to a JSONObject
    * */
    public static Object toJSON(Object object) throws JSONException {
        // Converts maps to JSONObject recursively, nested maps included. Every other value becomes
        // its toString, so numbers are stored as strings, and a null value throws
        // NullPointerException.
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map) object;
            for (Object key : map.keySet()) {
                json.put(key.toString(), toJSON(map.get(key)));
            }
            return json;
        }
        return object.toString();
    }


    /*
    * to convert date to gmt timestamp
    * */
    public static long getGmtTimeStamp(Date date) {
        // Returns, in seconds, midnight GMT of the calendar day that date falls on in the device's
        // zone, so the result is a multiple of 86400. A parse failure returns 0.
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            TimeZone tz = TimeZone.getTimeZone("GMT");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
            sdf2.setTimeZone(tz);
            // Formatting in the local zone and re-parsing in GMT moves the local day to GMT
            // midnight and drops the time of day.
            Date d = sdf2.parse(sdf.format(date));
            cal.setTimeZone(tz);
            cal.setTime(d);
            // This second format-and-parse, both in GMT, keeps the same value; the result comes
            // from the previous step.
            Date dd = sdf2.parse(sdf2.format(cal.getTime()));
            long unixTime = dd.getTime() / 1000L;
            return unixTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /*
    * To convert date to timestamp
    * */
    public static long getTimeStamp(Date date) {
        // Returns local midnight of the date's day in seconds, since both formatters use the
        // device's default zone. A parse failure returns 0.
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
            Date d = sdf2.parse(sdf.format(date));
            cal.setTime(d);
            Date dd = sdf2.parse(sdf2.format(cal.getTime()));
            long unixTime = dd.getTime() / 1000L;
            return unixTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /*
    * To get the the list of intermittate dates in a list
    * */
    public static List<Date> getDates(String fromDate, String toDate) {
        TimeZone utc = TimeZone.getTimeZone("GMT");
        List<Date> dates = new ArrayList<Date>();
        Date d1 = null, d2 = null;
        // Both bounds are "dd-MM-yyyy" strings parsed in the default zone, so each listed Date is
        // local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        try {
            d1 = sdf.parse(fromDate);
            d2 = sdf.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);

        // The range includes both ends: bounds three days apart give four dates, the same day
        // twice gives one, and a from-date later than the to-date gives an empty list.
        while (!cal1.after(cal2)) {
            Date d = null;
            try {
                // The format-and-parse round trip strips any time of day before the Date is
                // stored.
                d = sdf2.parse(sdf2.format(cal1.getTime()));
                dates.add(d);
                cal1.add(Calendar.DATE, 1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        Log.d(TAG, "getDates: " + dates);
        return dates;
    }


    /**
     * The context must be a GuestMainActivity. This swaps in a new home fragment and checks the
     * home tab through the activity's static bottom navigation.
     */
    public static void switchtoHome(Context context) {
        HomeFragmentTest fragment = new HomeFragmentTest();

        ((GuestMainActivity) context).switchContent(fragment);
        GuestMainActivity.bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
    }

    /**
     * The user-mode variant: the context must be a UserMainActivity, and the home tab is checked.
     */
    public static void switchToHomeUser(Context context) {
        HomeFragment fragment = new HomeFragment();
        ((UserMainActivity) context).switchContent(fragment);
        UserMainActivity.bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
    }

    /**
     * The doctor-mode variant puts in DashBoard but checks the inbox tab item, not a home tab.
     */
    public static void switchToHomeDoctor(Context context) {
        DashBoard fragment = new DashBoard();
        ((DoctorMainActivity) context).switchContent(fragment);
        DoctorMainActivity.bottomNav.getMenu().findItem(R.id.inboxTabItem).setChecked(true);
    }

    /*
    * Used to show the progress bar
    * In the project This dialog will appear if there is considerably long period of time for loading the page.
    * */
    public static Dialog showProgressBar(Context context, String message) {
        // Builds a non-cancelable dialog with the message in the loading layout, set in a font
        // loaded from assets. It only creates the dialog; the caller must show and dismiss it.
        AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View dialogue_layout = inflater.inflate(
                R.layout.progress_bar_lay, null);
        TextView loaidngText = dialogue_layout.findViewById(R.id.loadingText);
        loaidngText.setText(message);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "poppins_regular.otf");
        loaidngText.setTypeface(font);
        dialogueBuilder.setView(dialogue_layout);
        dialogueBuilder.setCancelable(false);
        return dialogueBuilder.create();
    }

    /*
    * Used to show the progress bar
    * In the project This dialog will appear if there is considerably long period of time for loading the page.
    * */
    public static Dialog showProgressBar(Activity activity, String message) {
        // Identical to the Context overload. The compiler picks this one whenever the argument's
        // static type is an Activity.
        AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        View dialogue_layout = inflater.inflate(
                R.layout.progress_bar_lay, null);
        TextView loaidngText = dialogue_layout.findViewById(R.id.loadingText);
        loaidngText.setText(message);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "poppins_regular.otf");
        loaidngText.setTypeface(font);
        dialogueBuilder.setView(dialogue_layout);
        dialogueBuilder.setCancelable(false);
        return dialogueBuilder.create();
    }

    /*
    * to return the message placeholder based on the user type
    * */
    public static int getMessageuserPlaceholder(String gender) {
        // Returns the placeholder for the other party in a conversation: a "user" viewer gets the
        // doctor image, and any other value gets the men image. The match ignores case, and a null
        // argument throws.
        if (gender.equalsIgnoreCase("user")) {
            return R.drawable.doctorplaceholder;
        } else if (gender.equalsIgnoreCase("doctor")) {
            return R.drawable.menplaceholder;
        } else {
            return R.drawable.menplaceholder;
        }
    }

    /*
    * It is used to display the string status
    * To convert as per the need to display the particular value in UI
    * Take the string and key based on the key it will change for that particular object
    * */
    public static String translateString(Context context, String status, String key) {
        // Maps a raw server value to a localised string, chosen by which field it came from. An
        // unknown key or value is returned unchanged, and matching ignores case.
        if (key.equals("duration_type")) {
            if (status.equalsIgnoreCase("perhour")) {
                return context.getString(R.string.per_hour);
            } else if (status.equalsIgnoreCase("pernight")) {
                return context.getString(R.string.per_night);
            } else {
                return status;
            }
        } else if (key.equals("status")) {
            if (status.equalsIgnoreCase("Inquiry")) {
                return context.getString(R.string.inquiry);
            } else if (status.equalsIgnoreCase("Requested")) {
                return context.getString(R.string.requested);
            } else if (status.equalsIgnoreCase("Accepted")) {
                return context.getString(R.string.accepted);
            } else if (status.equalsIgnoreCase("Declined")) {
                return context.getString(R.string.declined);
            } else if (status.equalsIgnoreCase("Not Available")) {
                return context.getString(R.string.not_available);
            } else if (status.equalsIgnoreCase("Claimed")) {
                return context.getString(R.string.claimed);
            } else if (status.equalsIgnoreCase("Refunded")) {
                return context.getString(R.string.refunded);
            } else if (status.equalsIgnoreCase("Expired")) {
                return context.getString(R.string.expired);
            } else if (status.equalsIgnoreCase("Blocked")) {
                return context.getString(R.string.blocked);
            } else {
                return status;
            }
        } else if (key.equals(Constants.TAG_LIST_STATUS)) {
            // For the list-status key only "Completed" and "Incomplete" are translated; other
            // values fall through to the return below.
            if (status.equalsIgnoreCase("Completed")) {
                return context.getString(R.string.completed);
            } else if (status.equalsIgnoreCase("Incomplete")) {
                return context.getString(R.string.incomplete);
            }
        }
        return status;
    }

    /**
     * Disables the view for 1000 ms to absorb double taps. postDelayed runs the re-enable on the
     * view's UI thread.
     */
    public static void preventMultipleClick(final View v) {
        v.setEnabled(false); // disable click
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true); // re-enable the click
            }
        }, 1000);
    }

    public static void setMaxCharacter(EditText etText, int max) {
        // setFilters replaces the whole filter array, so any filter set earlier, such as
        // EMOJI_FILTER, is removed and only the length limit remains.
        etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * Wires the network dialog's buttons and shows it. Settings opens the system settings screen,
     * and Cancel only closes the dialog.
     */
    private static void networkError(Dialog d, final Context context) {
        try {
            TextView error_alert = (TextView) d.findViewById(R.id.alert_button);
            TextView error_cancel = (TextView) d.findViewById(R.id.alert_cancel);

            error_alert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both handlers act on the static dialog field, not on d, and set it to null,
                    // so the next broadcast finds no dialog until registerReceiver or
                    // disabledDialog assigns one.
                    if (dialog != null)
                        dialog.cancel();
                    dialog = null;
                    Intent intent = new Intent("android.settings.SETTINGS");
                    context.startActivity(intent);

                }
            });
            error_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.cancel();
                    dialog = null;
                }
            });
            Log.v(TAG, "show=" + d.isShowing());
            // BadTokenException, caught below, occurs when the dialog's activity window is gone,
            // for example after the activity has finished; the dialog is then simply not shown.
            d.show();

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (WindowManager.BadTokenException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the TLS-backed client and a new socket on every call, replacing mSocket. The
     * returned socket is not connected yet; the caller must call connect.
     */
    public static Socket getSocket() {
        try {
            // verify server certificates against the system trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Uses the platform's default trust store, as the instance initializer does; the first
            // trust manager is the one handed to OkHttp.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();

            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
            IO.setDefaultOkHttpCallFactory(okHttpClient);

            // default settings for all sockets
            IO.Options opts = new IO.Options();
            opts.callFactory = okHttpClient;
            opts.webSocketFactory = okHttpClient;
            // Unlike the initializer's socket, this one uses only the WebSocket transport, with no
            // HTTP long-polling fallback.
            opts.transports = new String[]{WebSocket.NAME};

            mSocket = IO.socket("https://smartmeet.example:8099", opts);

        } catch (URISyntaxException e) {
            // A bad URI is rethrown unchecked. The crypto failures below are only printed, and the
            // method then returns the previous mSocket, which may be null.
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return mSocket;
    }

    /**
     * True only when the default locale's language code is "ar"; no other right-to-left language
     * is detected.
     */
    public static boolean isRTL(Context context) {
        String currentLan = Locale.getDefault().getLanguage();
        return currentLan.equals("ar");
    }
}
