/*
 * Sets up process-wide state when the app starts and offers a large set of static helpers that
 * activities and fragments call. onCreate starts crash reporting and fills the static fields
 * (application context, instance, connectivity filter, admin preferences, device id), so helpers
 * that read those fields work only after the Application has been created. Connectivity handling
 * runs in a fixed order: registerReceiver builds the shared dialog and receiver, the receiver
 * calls networkError when the network drops, and the dialog buttons clear the shared dialog again.
 * The other helpers cover sorting time slots into parts of the day, formatting dates and
 * timestamps, dialogs and keyboard handling, keeping recent searches in preferences, and switching
 * between the main screens. A Socket.IO client and a lazily created Volley queue belong to the
 * instance rather than to the class.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lantenix.smartmeet.JsonParsing.ApiParsing;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.Configs;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.external.CustomTextView;
import com.lantenix.smartmeet.external.LocaleManager;

import io.socket.client.IO;
import io.socket.client.Socket;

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

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ACRA crash reporter reads these settings; reporting starts only once onCreate calls
 * ACRA.init.
 */
@ReportsCrashes(formKey = "",
		mailTo = "crashlog@mailer.example")

public class MeetDocApplication extends MultiDexApplication {

	/**
	 * Built in the instance initializer below, which runs while the Application object is
	 * constructed, before attachBaseContext and onCreate. It stays null if the TLS setup throws
	 * one of the caught security exceptions, and getSocket then returns null.
	 */
	private Socket mSocket;
	// Socket.IO client backed by an OkHttp client using the platform trust store
	{
		try {
			final SSLContext sslContext = SSLContext.getInstance("TLS");

			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's default trust anchors.
			trustManagerFactory.init((KeyStore) null);
			// The first trust manager is cast to X509TrustManager because OkHttp's
			// sslSocketFactory overload needs the same trust manager that backs the socket
			// factory.
			final X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			sslContext.init(null, new TrustManager[]{x509TrustManager}, null);

			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager)
					.build();

			// These process-wide defaults apply to every Socket.IO client created later, and opts
			// also sets them explicitly for this client.
			IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
			IO.setDefaultOkHttpCallFactory(okHttpClient);

			IO.Options opts = new IO.Options();
			opts.callFactory = okHttpClient;
			opts.webSocketFactory = okHttpClient;

			// This only creates the client; no connection opens until a caller calls connect() on
			// the socket returned by getSocket.
			mSocket = IO.socket("https://chat.example:8099", opts);
		} catch ( URISyntaxException e) {
			// A malformed URI is rethrown unchecked, so constructing the Application fails.
			throw new RuntimeException(e);
		} catch (NoSuchAlgorithmException e) {
			// The security exceptions are only printed, which leaves mSocket null.
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The Z is quoted, so SimpleDateFormat treats it as a literal character and not as a zone; a
	 * formatter that uses this pattern has to set UTC itself.
	 */
	public static final String UTC_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * Created once by registerReceiver and reused by every later call; it is not cleared when
	 * unregistered.
	 */
	public static  BroadcastReceiver networkStateReceiver;
	/**
	 * Set in onCreate to the connectivity-change action, and registerReceiver needs it.
	 */
	public static IntentFilter filter;
	/**
	 * Shared by registerReceiver, networkError and disabledDialog; each of them either replaces it
	 * or sets it to null.
	 */
	public static Dialog dialog;
	private static Context context;
	private static MeetDocApplication mInstance;
	// Rejects surrogate characters such as emoji
	public static InputFilter EMOJI_FILTER = new InputFilter() {

		// Android calls this for each edit. Returning "" drops the whole inserted span if any
		// character in it is a surrogate, so pasting "hi" followed by an emoji inserts nothing.
		// Returning null accepts the input unchanged.
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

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
	 * Opened in onCreate; the editor is one shared instance, and changes made through it take
	 * effect only after commit or apply.
	 */
	public static SharedPreferences adminPref;
	public static SharedPreferences.Editor adminEditor;
	/**
	 * super applies the new configuration first, and the locale from LocaleManager is then applied
	 * again on top of it.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LocaleManager.setLocale(this);
		Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
	}

	/**
	 * Builds a new network dialog on every call and replaces the shared field with it. The
	 * receiver is created only the first time, so the ctx that it passes to networkError is the
	 * context from that first call.
	 */
	public static void registerReceiver(final Context ctx) {
		dialog = new Dialog(ctx,R.style.PostDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.network_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		if(networkStateReceiver==null){
			networkStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ConnectivityManager cm =
							(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					// CONNECTING counts as connected, so a network that is still coming up does
					// not show the dialog.
					boolean isConnected = activeNetwork != null &&
							(activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
							activeNetwork.getState() == NetworkInfo.State.CONNECTING);
					if (isConnected) {
						Log.v("we are connected","we are connected");
					} else {
						// The dialog argument here reads the static field when the broadcast
						// arrives, so it is whatever the field holds at that moment.
						networkError(dialog,ctx);
					}
				}
			};
		}
		// filter has to be set already, which onCreate does. The connectivity action is a sticky
		// broadcast, so onReceive runs once right after registering with the current state.
		ctx.registerReceiver(networkStateReceiver, filter);
	}
	public static void unregisterReceiver(Context context)
	{
		// Only the null case is guarded. The field keeps its value after unregistering, so a later
		// registerReceiver reuses the same receiver.
		if(networkStateReceiver!=null){
			context.unregisterReceiver(networkStateReceiver);
		}

	}


	/**
	 * Written by activities through activityResumed and activityPaused, so it reflects the most
	 * recent of those two calls.
	 */
	private static boolean activityVisible;

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
    /**
     * Sets the filter, context and instance before any activity can call registerReceiver,
     * getAppContext or getInstance.
     */
    public void onCreate() {

		super.onCreate();

		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		ACRA.init(this);
		context = getApplicationContext();
		mInstance=this;

		// Saves the device's secure ANDROID_ID in a static config field so other classes can read
		// it.
		Configs.ANDROID_ID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		adminPref = getApplicationContext().getSharedPreferences("AirfinchAdminPref", Context.MODE_PRIVATE);
		adminEditor = adminPref.edit();

		// The saved "hourly_book" flag overrides the constant. When the key is missing, the
		// constant's current value is used as the default and stays as it is.
		if(adminPref.getBoolean("hourly_book",Constants.ENABLE_HOURLY_BOOK)) {
			Constants.ENABLE_HOURLY_BOOK = true;
		} else {
			Constants.ENABLE_HOURLY_BOOK= false;
		}
    }

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized MeetDocApplication getInstance() {
		return mInstance;
	}

	/**
	 * Scales by horizontal physical dpi over the 160 dpi baseline and rounds. With xdpi 320, 10 dp
	 * gives round(10 * 2.0) = 20 px.
	 */
	public static int dpToPx(Context context, int dp){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Copies only starttime and endtime from each input map. It then goes through hours 6 to 11
	 * and, for each hour, scans every entry, so the output is sorted by start hour and keeps input
	 * order within an hour. Each entry gets a show_time such as "09:30" to "09:30 AM". Any
	 * exception, such as a missing starttime or a non-numeric hour, ends the loop silently, and
	 * the method returns what it has collected so far.
	 */
	public static ArrayList<HashMap<String,String>> MorningArray(ArrayList<HashMap<String,String>> checklist){
		ArrayList<HashMap<String,String>> timeSlot= new ArrayList<>();
		try {
			ArrayList<HashMap<String,String>> day= new ArrayList<>();
			for (int i = 0; i < checklist.size(); i++) {
				HashMap<String, String> map = new HashMap<>();
				map.put("starttime", checklist.get(i).get("starttime"));
				map.put("endtime", checklist.get(i).get("endtime"));
				day.add(map);
			}
			// Logs both the input and the trimmed copy at error level.
			Log.e("checklist","-"+checklist+" day"+day);
			for (int morning = 6; morning < 12 ; morning++){
				for (int i = 0; i < day.size(); i++) {
					String timeArr = day.get(i).get("starttime");
					String[] splitList=timeArr.split(":");
					if(Integer.parseInt(splitList[0])>=6 && Integer.parseInt(splitList[0])<12){
						if(morning==Integer.parseInt(splitList[0])){
							HashMap<String,String>  list = new HashMap<>();
							list.put("starttime",""+day.get(i).get("starttime"));
							list.put("endtime",""+day.get(i).get("endtime"));
							list.put("show_time",changeToAMPM(""+day.get(i).get("starttime")));
							timeSlot.add(list);
						}
					}
				}
			}
		}catch (Exception e){

		}
		Log.e("timeSlot", "morningtime -"+timeSlot);
		return  timeSlot;
	}

	/**
	 * Works like MorningArray for start hours 12 to 16, ordered by hour. For example, "13:00" gets
	 * the show_time "01:00 PM". An exception returns the partial list.
	 */
	public static ArrayList<HashMap<String,String>> AftArray(ArrayList<HashMap<String,String>> checklist){
		ArrayList<HashMap<String,String>> timeSlot= new ArrayList<>();
		try {
			ArrayList<HashMap<String,String>> day= new ArrayList<>();
			for (int i = 0; i < checklist.size(); i++) {
				HashMap<String, String> map = new HashMap<>();
				map.put("starttime", checklist.get(i).get("starttime"));
				map.put("endtime", checklist.get(i).get("endtime"));
				day.add(map);
			}
			for (int aft = 12; aft < 17 ; aft++){
				for (int i = 0; i < day.size(); i++) {
					String timeArr = day.get(i).get("starttime");
					String[] splitList=timeArr.split(":");
					if(Integer.parseInt(splitList[0])>=12 && Integer.parseInt(splitList[0])<17){
						if(aft==Integer.parseInt(splitList[0])){
							HashMap<String,String>  list = new HashMap<>();
							list.put("starttime",""+day.get(i).get("starttime"));
							list.put("endtime",""+day.get(i).get("endtime"));
							list.put("show_time",changeToAMPM(""+day.get(i).get("starttime")));
							timeSlot.add(list);
						}
					}
				}
			}
		}catch (Exception e){

		}
		Log.e("timeSlot", "time -"+timeSlot);
		return  timeSlot;
	}

	/**
	 * A single pass that keeps input order and takes entries whose start hour is 17, 18 or 19. For
	 * example, "18:15" gets the show_time "06:15 PM". An exception returns the partial list.
	 */
	public static ArrayList<HashMap<String,String>> EvgArray(ArrayList<HashMap<String,String>> checklist){
		ArrayList<HashMap<String,String>> timeSlot= new ArrayList<>();
		try {
			ArrayList<HashMap<String,String>> day= new ArrayList<>();
			for (int i = 0; i < checklist.size(); i++) {
				HashMap<String, String> map = new HashMap<>();
				map.put("starttime", checklist.get(i).get("starttime"));
				map.put("endtime", checklist.get(i).get("endtime"));
				day.add(map);
			}
			for (int i = 0; i < day.size(); i++) {
				String timeArr = day.get(i).get("starttime");
				String[] splitList=timeArr.split(":");
				if(Integer.parseInt(splitList[0])>=17 && Integer.parseInt(splitList[0])<20){
					if(Integer.parseInt(splitList[0])==20){
						if(Integer.parseInt(splitList[1])==0){
							HashMap<String,String>  list = new HashMap<>();
							list.put("starttime",""+day.get(i).get("starttime"));
							list.put("endtime",""+day.get(i).get("endtime"));
							list.put("show_time",changeToAMPM(""+day.get(i)));
							timeSlot.add(list);
						}
					}else {
						HashMap<String,String>  list = new HashMap<>();
						list.put("starttime",""+day.get(i).get("starttime"));
						list.put("endtime",""+day.get(i).get("endtime"));
						list.put("show_time",changeToAMPM(""+day.get(i).get("starttime")));
						timeSlot.add(list);
					}
				}
			}
		}catch (Exception e){

		}
		Log.e("timeSlot", "time -"+timeSlot);
		return  timeSlot;
	}

	/**
	 * A single pass in input order. It takes start hours of 20 and above, then start hours 1 to 5,
	 * so an entry at "02:00" follows "21:00" if that is how the input orders them. An exception
	 * returns the partial list.
	 */
	public static ArrayList<HashMap<String,String>> NgtArray(ArrayList<HashMap<String,String>> checklist){
		ArrayList<HashMap<String,String>> timeSlot= new ArrayList<>();
		try {
			ArrayList<HashMap<String,String>> day= new ArrayList<>();
			for (int i = 0; i < checklist.size(); i++) {
				HashMap<String, String> map = new HashMap<>();
				map.put("starttime", checklist.get(i).get("starttime"));
				map.put("endtime", checklist.get(i).get("endtime"));
				day.add(map);
			}
			for (int i = 0; i < day.size(); i++) {
				String timeArr = day.get(i).get("starttime");
				String[] splitList=timeArr.split(":");
				if(Integer.parseInt(splitList[0])>=20){
					if(Integer.parseInt(splitList[0])==0){
						if(Integer.parseInt(splitList[1])==0){
							HashMap<String,String>  list = new HashMap<>();
							list.put("starttime",""+day.get(i).get("starttime"));
							list.put("endtime",""+day.get(i).get("endtime"));
							list.put("show_time",changeToAMPM(""+day.get(i).get("starttime")));
							timeSlot.add(list);
						}
					}else {
						HashMap<String,String>  list = new HashMap<>();
						list.put("starttime",""+day.get(i).get("starttime"));
						list.put("endtime",""+day.get(i).get("endtime"));
						list.put("show_time",changeToAMPM(""+day.get(i).get("starttime")));
						timeSlot.add(list);
					}
				}
				if(Integer.parseInt(splitList[0])>=1 && Integer.parseInt(splitList[0])<6){
					if(Integer.parseInt(splitList[0])==6){
						if(Integer.parseInt(splitList[1])==0){
							HashMap<String,String>  list = new HashMap<>();
							list.put("starttime",""+day.get(i).get("starttime"));
							list.put("endtime",""+day.get(i).get("endtime"));
							list.put("show_time",changeToAMPM(""+day.get(i)));
							timeSlot.add(list);
						}
					}else {
						HashMap<String,String>  list = new HashMap<>();
						list.put("starttime",""+day.get(i).get("starttime"));
						list.put("endtime",""+day.get(i).get("endtime"));
						list.put("show_time",changeToAMPM(""+day.get(i).get("starttime")));
						timeSlot.add(list);
					}
				}
			}
		}catch (Exception e){

		}
		Log.e("timeSlot", "time -"+timeSlot);
		return  timeSlot;
	}

	/**
	 * Parses 24-hour "HH:mm" and formats it as 12-hour time with the marker for the default
	 * locale. For example, "17:05" gives "05:05 PM". It returns "" when the input cannot be
	 * parsed.
	 */
	public static String changeToAMPM(String time){
		Date dt;
		String morchk="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
			dt = sdf.parse(time);
			System.out.println(dt);
			morchk=sdfs.format(dt);
			Log.e("morchk","-"+sdfs.format(dt));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return morchk;
	}

	/**
	 * Returns "empty" when the input cannot be parsed as HH:mm, and "dfhours" in every other case.
	 */
	public static String getTiming(String time){
		Date dt;
		String quality="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			dt = sdf.parse(time);
			Log.e("log_tag","time "+dt.getTime()+ ", totime: ");
			Date localtime = sdf.parse("12:00");
			Date morning = sdf.parse("06:00");

			if (dt.getTime() > morning.getTime() && dt.getTime() < localtime.getTime()) {
				SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");
				quality=sdfs.format(dt);
				Log.e("log_tag","quality "+dt.getTime());
			}
		} catch (Exception e) {
			quality="empty";
			return quality;
		}

		return "dfhours";
	}

	/**
	 * Expands a lowercase three-letter day code. Any other value, including uppercase codes,
	 * returns "". A null day throws NullPointerException, because switching on a null String does.
	 */
	public static String getDay(String day){
		String result="";
		switch (day){
			case "sun":
				result="sunday";
				break;
			case "mon":
				result="monday";
				break;
			case "tue":
				result="tuesday";
				break;
			case "wed":
				result="wednesday";
				break;
			case "thu":
				result="thursday";
				break;
			case "fri":
				result="friday";
				break;
			case "sat":
				result="saturday";
				break;
		}
		return result;
	}

	/**
	 * Builds a new list on each call, Monday first and Sunday last, so callers can change the
	 * "isSelect" flags, which are stored as the string "false", without affecting other callers.
	 */
	public static ArrayList<HashMap<String, String>> getDayList() {
		ArrayList<HashMap<String, String>> dayList = new ArrayList<>();
		// For Add Monday
		HashMap<String, String> map = new HashMap<>();
		map.put("day", "mon");
		map.put("isSelect", "false");
		dayList.add(map);

		// For Add Tuesday
		HashMap<String, String> map2 = new HashMap<>();
		map2.put("day", "tue");
		map2.put("isSelect", "false");
		dayList.add(map2);

		// For Add Wednesday
		HashMap<String, String> map3 = new HashMap<>();
		map3.put("day", "wed");
		map3.put("isSelect", "false");
		dayList.add(map3);

		// For Add Thursday
		HashMap<String, String> map4 = new HashMap<>();
		map4.put("day", "thu");
		map4.put("isSelect", "false");
		dayList.add(map4);

		// For Add Friday
		HashMap<String, String> map5 = new HashMap<>();
		map5.put("day", "fri");
		map5.put("isSelect", "false");
		dayList.add(map5);

		// For Add Saturday
		HashMap<String, String> map6 = new HashMap<>();
		map6.put("day", "sat");
		map6.put("isSelect", "false");
		dayList.add(map6);

		// For Add Sunday
		HashMap<String, String> map7 = new HashMap<>();
		map7.put("day", "sun");
		map7.put("isSelect", "false");
		dayList.add(map7);
		return dayList;
	}

	/**
	 * ctx must be an Activity. After 1000 ms the dialog closes, the current activity finishes, and
	 * the host or guest main screen opens with no transition animation. Only the exact string
	 * "Hosting" (the mode the menu offers from the guest shell) selects the host screen.
	 */
	public static void switchDialog(final Context ctx, final String target) {
		final Dialog dialog = new Dialog(ctx, R.style.AppCusTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.switch_dialog_bg);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.setCancelable(false);
		// The text view is hidden, so the dialog shows only its background layout during the
		// delay.
		TextView switchText = dialog.findViewById(R.id.switchText);
		switchText.setVisibility(View.GONE);
		// The no-argument Handler binds to the calling thread's Looper, so this has to be called
		// on a thread that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (target.equals("Hosting")) {
					((Activity) ctx).finish();
					Intent intent = new Intent(ctx, HostMainActivity.class);
					ctx.startActivity(intent);
					((Activity) ctx).overridePendingTransition(0, 0);
					((Activity) ctx).finish();
				} else {
					((Activity) ctx).finish();
					Intent intent = new Intent(ctx, GuestMainActivity.class);
					ctx.startActivity(intent);
					((Activity) ctx).overridePendingTransition(0, 0);
					((Activity) ctx).finish();
				}
			}
		}, 1000);
		// The dialog is shown right away, and the delayed runnable above dismisses it.
		dialog.show();
	}

	/**
	 * timeStamp is in seconds and is multiplied by 1000 to get milliseconds. The result is
	 * formatted in the device's default time zone and locale, and an invalid pattern returns "xx".
	 */
	public static String getDate(long timeStamp, String datePat) {
		try {
			DateFormat formatter;
			java.sql.Date date = new java.sql.Date(
					timeStamp * 1000);
			formatter = new SimpleDateFormat(datePat);
			return formatter.format(date);
		} catch (Exception e) {
			return "xx";
		}
	}

	/**
	 * Like getDate but always formats in GMT, so the same timeStamp gives the same text in every
	 * zone. A timeStamp of 86400 is exactly one day after the epoch.
	 */
	public static String getGMTDate(long timeStamp,String dateFormat){
		try {
			java.sql.Date date = new java.sql.Date(
					timeStamp * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			TimeZone tz = TimeZone.getTimeZone("GMT");

			sdf.setTimeZone(tz);
			return sdf.format(date);
		} catch (Exception e) {
			return "xx";
		}
	}

	/**
	 * Also fixes the locale to English, so text fields such as month and weekday names do not
	 * change with the device language.
	 */
	public static String getEnglishGMTDate(long timeStamp,String dateFormat){
		try {
			java.sql.Date date = new java.sql.Date(
					timeStamp * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,Locale.ENGLISH);
			TimeZone tz = TimeZone.getTimeZone("GMT");

			sdf.setTimeZone(tz);
			return sdf.format(date);
		} catch (Exception e) {
			return "xx";
		}
	}

	/**
	 * Appends ".png" to the name. A missing asset throws IOException, and data that cannot be
	 * decoded makes BitmapFactory return null.
	 */
	public static Bitmap getAssetImage(Context context, String filename)throws IOException {
		AssetManager assets = context.getResources().getAssets();
		InputStream buffer = new BufferedInputStream((assets.open(filename + ".png")));
		Bitmap bitmap = BitmapFactory.decodeStream(buffer);
		return bitmap;
	}

	/**
	 * The dialog can be cancelled with back, and OK only dismisses it.
	 */
	public static void showDialog(final Context context, String title,
								  final String message) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Cannot be cancelled, so the user has to press OK. That wipes "meetdocpref" and the GetSet
	 * state, then opens LoginActivity as a new task, which replaces the whole back stack.
	 */
	public static void showErrorDialog(final Context context, String title,
									   final String message) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						SharedPreferences pref= context.getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						GetSet.reset();
						editor.clear();
						editor.commit();
						Intent intent = new Intent(context, LoginActivity.class);
						// NEW_TASK also lets this start from a context that is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
					}
				});
		alertDialog.show();
	}

	/**
	 * The cast requires an AppCompatActivity and throws ClassCastException otherwise. For a view
	 * that is not an EditText, any existing OnTouchListener is replaced.
	 */
	public static void hideKeyboard(final Context act, View view) {

		final AppCompatActivity activity = (AppCompatActivity) act;
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					tapToHideKeyBoard(activity, v);

					// Returning false passes the touch on to the view's normal click and scroll
					// handling.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				hideKeyboard(activity, child);
			}
		}
	}
	/**
	 * Any failure, such as a view with no window token, is swallowed.
	 */
	public static void tapToHideKeyBoard(AppCompatActivity act, View m) {
		try{
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m.getWindowToken(), 0);

		}
		catch(Exception e){
		}
	}

	/**
	 * The compiler picks this overload over the Context one whenever the first argument's static
	 * type is Activity or a subclass.
	 */
	public static void hideKeyboard(Activity act, View view) {
		try{
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
		catch(Exception e){
		}

	}

	/**
	 * getCurrentFocus is null when no view has focus. The resulting NullPointerException is
	 * swallowed, so nothing happens in that case.
	 */
	public static void hideSoftKeyboard(AppCompatActivity activity) {
		try{
			InputMethodManager inputMethodManager = (InputMethodManager)
					activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(), 0);
		}
		catch(Exception e){
		}
	}

	/**
	 * Goes through the whole view tree under view. Touching any non-EditText view hides the
	 * keyboard, while EditTexts are skipped so tapping them can still open it. Any existing touch
	 * listeners on those views are replaced.
	 */
	public static void setupUI(final Context act, View view) {

		final Activity activity = (Activity) act;
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// activity has the static type Activity here, so this calls the (Activity,
					// View) overload, which only hides the keyboard.
					hideKeyboard(activity, v);

					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				setupUI(activity, child);
			}
		}
	}

	public static boolean validEmail(Context ctx, String email) {
		// The whole string has to match Android's built-in email pattern, and a null email throws
		// NullPointerException.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * ctx has to be an AppCompatActivity. The dialog is 80% of the screen width, so a 1080 px wide
	 * display gives (1080*80)/100 = 864 px. It has only an OK button and cannot be cancelled with
	 * back.
	 */
	public static void defaultdialog(Context ctx, String title, String message) {
		final Dialog dialog = new Dialog(ctx);
		final Display screenSize = ((AppCompatActivity) ctx).getWindowManager()
				.getDefaultDisplay();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.default_dialog);
		dialog.getWindow().setLayout((screenSize.getWidth()*80)/100,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		TextView okText = (TextView) dialog.findViewById(R.id.dialogokay);
		TextView cancelText = (TextView) dialog
				.findViewById(R.id.dialogcancel);
		CustomTextView titleTxt = (CustomTextView) dialog
				.findViewById(R.id.dialogtitle);
		CustomTextView messageTxt = (CustomTextView) dialog
				.findViewById(R.id.dialogmessage);
		cancelText.setVisibility(View.GONE);
		messageTxt.setText(message);
		titleTxt.setText(title);

		okText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	/**
	 * Replaces the shared dialog field. Preferences, GetSet and the listed static lists are
	 * cleared as soon as this runs, before the user presses OK, so the logout happens even if the
	 * dialog never gets a tap. Each of those static lists has to be non-null.
	 */
	public static void disabledDialog(final Context ctx, String message) {
		dialog = new Dialog(ctx);
		final Display screenSize = ((AppCompatActivity) ctx).getWindowManager()
				.getDefaultDisplay();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.default_dialog);
		dialog.getWindow().setLayout((screenSize.getWidth()*80)/100,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		TextView okText = (TextView) dialog.findViewById(R.id.dialogokay);
		TextView cancelText = (TextView) dialog
				.findViewById(R.id.dialogcancel);
		CustomTextView titleTxt = (CustomTextView) dialog
				.findViewById(R.id.dialogtitle);
		CustomTextView messageTxt = (CustomTextView) dialog
				.findViewById(R.id.dialogmessage);
		SharedPreferences pref= ctx.getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		cancelText.setVisibility(View.GONE);
		messageTxt.setText(message);
		titleTxt.setText(ctx.getString(R.string.alert));
		GetSet.reset();
		editor.clear();
		editor.commit();
		MyListings.listingAry.clear();
		HomeFragmentTest.addedAry.clear();
		HomeFragmentTest.popularAry.clear();
		HomeFragmentTest.recentAry.clear();
		HomeFragmentTest.searchAry.clear();
		HomeFragmentTest.bannerMap.clear();
		WishFragment.wishAry.clear();
		MessageFragment.messageAry.clear();
		TripFragment.tripAry.clear();
		okText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishing first and then starting LoginActivity with CLEAR_TASK leaves the login
				// screen as the only entry in the back stack.
				dialog.dismiss();
				((Activity) ctx).finish();
				Intent intent = new Intent(ctx, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.startActivity(intent);
			}

		});
		dialog.show();
	}

	/**
	 * Returns "" for null or empty input.
	 */
	public static String extractYoutubeId(String url) {
		if(TextUtils.isEmpty(url)) {
			return "";
		}
		String result = "";
		String pattern ="^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
		Pattern compiledPat = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = compiledPat.matcher(url);
		if(matcher.matches())
		{
			// Group 7 holds the characters after the marker (youtu.be/, v/, embed/, watch?, and so
			// on), up to the first #, & or ?. It is accepted only if it is exactly 11 characters
			// long. For example, a link ending in "watch?v=abcdefghijk" gives "abcdefghijk".
			String g = matcher.group(7);
			if(g != null && g.length()==11)
				result=g;
		}
		// The fallback runs when the pattern does not match or the match is not 11 characters
		// long, and takes whatever follows the short-link host.
		if(TextUtils.isEmpty(result))
		{
			if(url.contains("youtu.be/"))
			{
				result=url.split("youtu.be/")[1];
				if(result.contains("\\?"))
				{
					result=result.split("\\?")[0];
				}
			}
		}
		return result;
	}

	/**
	 * The toast is shown and also returned, so the caller can cancel it early.
	 */
	public static Toast normalToast(Context ctx, String message) {
		Toast popup = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
		popup.show();
		return popup;
	}

	/**
	 * Expects "HH:mm - HH:mm", so "13:00 - 14:30" gives "1:00 PM - 2:30 PM". Input without " - "
	 * returns "", and so does a part that cannot be parsed.
	 */
	public static String  convertToHours(String inputTime) {
		String formatted = "";
		try {
			String[] parts = inputTime.split(" - ");

			SimpleDateFormat parser = new SimpleDateFormat("HH:mm");

			if (parts.length > 1) {
				// 00:00 - 01:00
				Date fromTime = parser.parse(parts[0]);
				SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a");
				String fromo = displayFormat.format(fromTime);

				Date toTime = parser.parse(parts[1]);

				String too = displayFormat.format(toTime);
				formatted = fromo + " - " + too;
				// Some locales produce lowercase or dotted day-period markers, and these
				// replacements turn both into "AM" and "PM".
				formatted = formatted.replace("am", "AM");
				formatted = formatted.replace("pm", "PM");

				formatted = formatted.replace("a.m.", "AM");
				formatted = formatted.replace("p.m.", "PM");

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return  formatted;
	}

	/**
	 * Expects "h a - h a". "1 PM - 3 PM" is lowercased to "1 pm - 3 pm", and parsing the marker
	 * ignores case, which gives "13:00 - 15:00". Only ParseException is caught, so input without "
	 * - " throws ArrayIndexOutOfBoundsException at parts[1].
	 */
	public static String convertTo24Hours(String inputTime) {
		String formatted = "";
		try {
			inputTime = inputTime.replace("AM", "am");
			inputTime = inputTime.replace("PM", "pm");
			String[] parts = inputTime.split(" - ");
			SimpleDateFormat parser = new SimpleDateFormat("h a", Locale.getDefault());
			Date fromTime = parser.parse(parts[0]);
			SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			String fromo = displayFormat.format(fromTime);
			Date toTime = parser.parse(parts[1]);
			displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			String too = displayFormat.format(toTime);
			formatted = fromo + " - " + too;
		} catch ( ParseException e) {
			e.printStackTrace();
		}

		return  formatted;
	}

	/**
	 * Always returns the filter map. When isAdd is true, it also saves the map into the
	 * recent-search history under "searchData" in HomeFragmentTest.pref, which has to be
	 * initialised already.
	 */
	public static HashMap<String,String> addSearchData(boolean isAdd, String lat, String lon, String title, String fromDate, String toDate,
													   String guestCount, String rangeprice, String bedroom, String amenities,
													   String roomtype, String bathrooms, String beds,String property_type,String duration_type){

		Log.d(TAG, "addSearchData: "+fromDate+toDate);

		HashMap<String,String> tempList=new HashMap<>();
		tempList.put("search_key",title);
		tempList.put("lat",lat);
		tempList.put("lon",lon);
		tempList.put("check_in",fromDate);
		tempList.put("check_out",toDate);
		tempList.put("accommodates",guestCount);
		tempList.put("price_range",rangeprice);
		tempList.put("bedrooms",bedroom);
		tempList.put("amenities",amenities);
		tempList.put("room_type",roomtype);
		tempList.put("bathrooms",bathrooms);
		tempList.put("beds",beds);
		tempList.put("property_type",property_type);
		tempList.put("duration_type",duration_type);

		// The history is a JSON array, oldest first, that holds at most 10 entries. An entry equal
		// to an existing one is moved to the end. Otherwise, when 10 or more are stored, index 0
		// is dropped before appending, so 10 stored entries plus a new search still give 10.
		if(isAdd) {
			String searchData=HomeFragmentTest.pref.getString("searchData",null);
			JSONArray jsonArray = new JSONArray();
			ArrayList<HashMap<String,String>> arrayList = new ArrayList<>();
			Log.v("sdata", "sdata=" + searchData);
			try {
				if (searchData == null) {
					jsonArray.put(toJSON(tempList));
				} else {
					// If the stored text is not valid JSON, the caught JSONException leaves the
					// empty array from above, so "[]" is written back and the history is cleared.
					jsonArray = new JSONArray(searchData);
					arrayList = new ApiParsing(getAppContext()).getRecentSearch(searchData);
					if (jsonArray.length() >= 10) {
						// contains uses HashMap equality, so a parsed entry counts as equal only
						// if getRecentSearch returns exactly the same keys and string values.
						if (arrayList.contains(tempList)) {
							arrayList.remove(tempList);
							arrayList.add(tempList);

							jsonArray = new JSONArray();
							for (int i = 0; i < arrayList.size(); i++) {
								jsonArray.put(toJSON(arrayList.get(i)));
							}
						} else {
							arrayList.remove(0);
							arrayList.add(tempList);

							jsonArray = new JSONArray();
							for (int i = 0; i < arrayList.size(); i++) {
								jsonArray.put(toJSON(arrayList.get(i)));
							}
						}
					} else {
						if (arrayList.contains(tempList)) {
							arrayList.remove(tempList);
							arrayList.add(tempList);

							jsonArray = new JSONArray();
							for (int i = 0; i < arrayList.size(); i++) {
								jsonArray.put(toJSON(arrayList.get(i)));
							}
						} else {
							jsonArray.put(toJSON(tempList));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Uses commit, which writes to disk synchronously on the calling thread.
			HomeFragmentTest.editor.putString("searchData", jsonArray.toString());
			HomeFragmentTest.editor.commit();
		}
		return tempList;
	}

	/**
	 * Turns Maps into JSONObjects recursively and any other value into its toString, so numbers
	 * are stored as strings. A null value throws NullPointerException, which the JSONException
	 * handlers do not catch.
	 */
	public static Object toJSON(Object object) throws JSONException {
		if (object instanceof Map) {
			JSONObject json = new JSONObject();
			Map map = (Map) object;
			for (Object key : map.keySet()) {
				json.put(key.toString(), toJSON(map.get(key)));
			}
			return json;
		} else {
			return object.toString();
		}
	}

	/**
	 * Reduces date to its calendar day in the default zone, then reads that day as 00:00 GMT and
	 * returns seconds. The result is therefore always a multiple of 86400. It returns 0 on a
	 * ParseException.
	 */
	public static long getGmtTimeStamp(Date date){
		try{
			Calendar cal = Calendar.getInstance();
			DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			TimeZone timeZone = TimeZone.getTimeZone("GMT");

			SimpleDateFormat timeStampFormat = new SimpleDateFormat("dd-MM-yyyy");
			timeStampFormat.setTimeZone(timeZone);

			Date tempDate=timeStampFormat.parse(formatter.format(date));
			cal.setTimeZone(timeZone);
			cal.setTime(tempDate);

			date=timeStampFormat.parse(timeStampFormat.format(cal.getTime()));
			return date.getTime()/1000;
		}catch (ParseException ex) {
			ex.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Same day truncation as getGmtTimeStamp, except that midnight is taken in the device's
	 * default zone, so the result moves with the zone offset. It returns 0 on a ParseException.
	 */
	public static long getTimeStamp(Date date){
		try{
			Calendar cal = Calendar.getInstance();
			DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("dd-MM-yyyy");
			cal.setTime(timeStampFormat.parse(formatter.format(date)));
			date=timeStampFormat.parse(timeStampFormat.format(cal.getTime()));
			return date.getTime()/1000;
		}catch (ParseException ex) {
			ex.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Returns every calendar day from strDate to endDate, both inclusive and both in "dd-MM-yyyy",
	 * with each one at local midnight. Equal dates give one element, a start three days before the
	 * end gives four, and a start after the end gives an empty list.
	 */
	public static List<Date> getDates(String strDate,String endDate) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		List<Date> dates = new ArrayList<Date>();

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("dd-MM-yyyy");

		Date tempStrDate = null,tempEndDate=null;
		try {
			tempStrDate = formatter.parse(strDate);
			tempEndDate = formatter.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}


		Calendar startDates = Calendar.getInstance();
		startDates.setTime(tempStrDate);

		Calendar endDates = Calendar.getInstance();
		endDates.setTime(tempEndDate);
		// The formatting round trip sets each day's time back to local midnight before the day is
		// added.
		while (!startDates.after(endDates)) {
			try {
				dates.add(timeStampFormat.parse(timeStampFormat.format(startDates.getTime())));
				startDates.add(Calendar.DATE, 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "getDates: "+dates);
		return dates;
	}

	/**
	 * ctx has to be a GuestMainActivity, and its static bottomNav has to be set. Otherwise the
	 * cast or the menu lookup throws.
	 */
	public static void switchtoHome(Context ctx){
		HomeFragmentTest fragment = new HomeFragmentTest();
		((GuestMainActivity)ctx).switchContent(fragment);
		GuestMainActivity.bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
	}
	/**
	 * Same as switchtoHome, but for UserMainActivity and its own bottomNav.
	 */
	public static void switchToHomeUser(Context ctx){
		HomeFragment fragment = new HomeFragment();
		((UserMainActivity)ctx).switchContent(fragment);
		UserMainActivity.bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
	}
	/**
	 * Shows DashBoard and marks the inbox tab item as checked. ctx has to be a DoctorMainActivity.
	 */
	public static void switchToHomeDoctor(Context ctx){
		DashBoard fragment = new DashBoard();
		((DoctorMainActivity)ctx).switchContent(fragment);
		DoctorMainActivity.bottomNav.getMenu().findItem(R.id.inboxTabItem).setChecked(true);
	}

	/**
	 * Returns the dialog without showing it, so the caller has to call show() and dismiss(). It
	 * cannot be cancelled with back, so the caller is the only one who can close it. The font
	 * asset is loaded again on every call.
	 */
	public static Dialog showProgressBar(Context context, String loadingText){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.progress_bar_lay,null);

		TextView loadingT = dialogView.findViewById(R.id.loadingText);
		loadingT.setText(loadingText);
		Typeface poppins_regular = Typeface.createFromAsset(context.getAssets(),
				"poppins_regular.otf");
		loadingT.setTypeface(poppins_regular);


		builder.setView(dialogView);
		builder.setCancelable(false);

		AlertDialog alertDialog = builder.create();

		return alertDialog;
	}

	/**
	 * The compiler picks this overload over the Context one whenever the argument's static type is
	 * an Activity. It builds the same dialog.
	 */
	public static Dialog showProgressBar(Activity context, String loadingText){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.progress_bar_lay,null);

		TextView loadingT = dialogView.findViewById(R.id.loadingText);
		loadingT.setText(loadingText);
		Typeface poppins_regular = Typeface.createFromAsset(context.getAssets(),
				"poppins_regular.otf");
		loadingT.setTypeface(poppins_regular);


		builder.setView(dialogView);
		builder.setCancelable(false);

		AlertDialog alertDialog = builder.create();

		return alertDialog;
	}
	/**
	 * "user" maps to the doctor placeholder, and every other value, including "doctor", maps to
	 * the men placeholder. A null type throws NullPointerException.
	 */
	public static int getMessageuserPlaceholder(String type){

		int placeHolder = R.drawable.menplaceholder;

		if(type.equalsIgnoreCase("user")){
			placeHolder = R.drawable.doctorplaceholder;
		}else if(type.equalsIgnoreCase("doctor")){
			placeHolder = R.drawable.menplaceholder;
		}

		return placeHolder;
	}

	/**
	 * serverString selects the field and must match exactly, while ary_value is compared ignoring
	 * case. Values not listed, and fields not listed, come back unchanged. For example,
	 * ("PerNight", "duration_type") gives the per_night string.
	 */
	public static String translateString(Context context, String ary_value, String serverString) {
		String translatedString = ary_value;
		if(serverString.equals("duration_type")){
			if(ary_value.equalsIgnoreCase("perhour")){
				translatedString = context.getString(R.string.per_hour);
			}
			else if(ary_value.equalsIgnoreCase("pernight")){
				translatedString = context.getString(R.string.per_night);
			}
		}
		else if(serverString.equals("status")){
			if(ary_value.equalsIgnoreCase("Inquiry")){
				translatedString = context.getString(R.string.inquiry);
			}
			else if(ary_value.equalsIgnoreCase("Requested")){
				translatedString = context.getString(R.string.requested);
			}
			else if(ary_value.equalsIgnoreCase("Accepted")){
				translatedString = context.getString(R.string.accepted);
			}
			else if(ary_value.equalsIgnoreCase("Declined")){
				translatedString = context.getString(R.string.declined);
			}
			else if(ary_value.equalsIgnoreCase("Not Available")){
				translatedString = context.getString(R.string.not_available);
			}
			else if(ary_value.equalsIgnoreCase("Claimed")){
				translatedString = context.getString(R.string.claimed);
			}
			else if(ary_value.equalsIgnoreCase("Refunded")){
				translatedString = context.getString(R.string.refunded);
			}
			else if(ary_value.equalsIgnoreCase("Expired")){
				translatedString = context.getString(R.string.expired);
			}
			else if(ary_value.equalsIgnoreCase("Blocked")){
				translatedString = context.getString(R.string.blocked);
			}
		}
		else if(serverString.equals(Constants.TAG_LIST_STATUS)){
			if(ary_value.equalsIgnoreCase("Completed")){
				translatedString = context.getString(R.string.completed);
			}
			else if(ary_value.equalsIgnoreCase("Incomplete")){
				translatedString = context.getString(R.string.incomplete);
			}
		}
		return translatedString;
	}

	/**
	 * Disables the view for 1000 ms and then enables it again through the view's own message
	 * queue, so taps during that window are ignored.
	 */
	public static void preventMultipleClick(final View view) {
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 1000);
	}

	public static void setMaxCharacter(EditText editText, int count) {
		// setFilters replaces every filter already on the field, including an EMOJI_FILTER set
		// earlier.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(count) });
	}

	/**
	 * Wires both buttons on the shared dialog and shows it. Each button cancels the dialog and
	 * sets the static field to null. After either tap, later disconnects pass a null dialog here,
	 * and that fails inside the catch blocks until registerReceiver builds a new dialog.
	 */
	private static void networkError(Dialog dialog,final Context ctx) {
		try {
			TextView wifiButton= (TextView) dialog.findViewById(R.id.alert_button);
			TextView cancelButton= (TextView) dialog.findViewById(R.id.alert_cancel);
			wifiButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MeetDocApplication.dialog != null) {
						MeetDocApplication.dialog.cancel();
					}
					MeetDocApplication.dialog = null;
					// Opens the system settings screen, not the Wi-Fi page specifically.
					Intent pictureActionIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					ctx.startActivity(pictureActionIntent);
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MeetDocApplication.dialog != null) {
						MeetDocApplication.dialog.cancel();
					}
					MeetDocApplication.dialog = null;
				}
			});
			Log.v(TAG, "show=" + dialog.isShowing());
			dialog.show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Used as the log tag and as the default Volley request tag.
	 */
	public static final String TAG = MeetDocApplication.class
			.getSimpleName();

	/**
	 * Created on first use in getRequestQueue and then reused for the life of the process.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * This static holds whatever Activity was last passed to setCurrentActivity, and stays null
	 * until the first call.
	 */
	private static Activity mCurrentActivity = null;

	/**
	 * @return the mCurrentActivity
	 */
	public static Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	/**
	 * @param mCurrentActivity
	 *            the mCurrentActivity to set
	 */
	public static void setCurrentActivity(Activity mCurrentActivity) {
		MeetDocApplication.mCurrentActivity = mCurrentActivity;
	}


	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return MeetDocApplication.context;
	}

	public  Socket getSocket() {
		return mSocket;
	}

	/**
	 * The locale is applied to the base context before it is attached, so resources resolve in the
	 * chosen language from the start.
	 */
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
		MultiDex.install(this);
	}

	/**
	 * Only the ctx from the first call is used to create the queue, and later calls return that
	 * same queue.
	 */
	public RequestQueue getRequestQueue(Context ctx) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(ctx);
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag, Context ctx) {
		// A null or empty tag falls back to TAG, so every request without its own tag can be
		// cancelled together with cancelAll(TAG).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue(ctx).add(req);
	}

	public <T> void addToRequestQueue(Request<T> req, Context ctx) {
		req.setTag(TAG);
		getRequestQueue(ctx).add(req);
	}



	public static boolean isRTL(Context context) {
		// Returns true only when the default locale's language code is "ar".
		return Locale.getDefault().getLanguage().equals("ar");
	}


}
