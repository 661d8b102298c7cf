package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantenix.smartmeet.Utils.Configs;
import com.lantenix.smartmeet.Utils.GetSet;
import com.squareup.picasso.PicassoProvider;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the job tests share: the backend stand-in and the device, fresh accounts, the signed-in start,
 * moving between screens and reading what they show.
 */
public final class TestSupport {

    /**
     * Shared by all test classes in the JVM, so no two calls in a run produce the same address.
     */
    private static final AtomicInteger EMAILS = new AtomicInteger();

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in once per test run, on the port the build gave the app (meetdoc.base.url), and
     * sets the device up as a phone is: Picasso's content provider, which a device creates from the manifest
     * (Robolectric does not; Picasso.get() needs its context), and the internet capability on the active network
     * (what NetworkReceiver checks before calls and lists).
     */
    public static void startBackend() throws Exception {
        // The authority has to match the provider entry Picasso adds to the manifest under the app
        // id.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lantenix.smartmeet.meetdoc.com.squareup.picasso");
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks only the current active network as having internet access.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The server lives for the whole JVM, while the device settings above are reset for every
        // test.
        try {
            // The base URL needs an explicit port: URI.getPort returns -1 when it has none.
            new BackendServer(BackendServer.defaultDataFile()).start(URI.create(Configs.CURRENT_BASE_URL).getPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    /** The intents the device's launcher starts the manifest's MAIN/LAUNCHER activities with, in manifest order. */
    public static List<Intent> launchers() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Intent> launchers = new ArrayList<>();
        // Limited to this package, so the launcher activities of other installed apps are left
        // out.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // These are the flags a home-screen launcher adds when it starts an app.
            launchers.add(new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        }
        return launchers;
    }

    /** Runs the main looper until the condition holds (the app's requests are answered on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, because the answers come from real threads; the
        // looper's clock stays still.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs only main-thread tasks that are due now; it never moves the clock, so
            // tasks posted with a delay wait.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop never runs past the deadline.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Asks the stand-in directly (form POST), to check what it now holds. */
    public static JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // The values come in key–value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Configs.CURRENT_BASE_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException when the HTTP status is 400 or higher, so error
        // answers are not returned as JSON.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** An e-mail address no other test uses, made from the letters of who. */
    public static String freshEmail(String who) {
        // "Dr Lingo" becomes "drlingo", then the counter and the nanoTime. The counter separates
        // calls made in the same clock tick; the nanoTime makes an address from an earlier run
        // unlikely to repeat.
        return who.toLowerCase().replaceAll("[^a-z]", "") + EMAILS.incrementAndGet() + "." + System.nanoTime() + "@meetdoc.test";
    }

    /** A new patient account (signed up through the stand-in, last name Test); returns the sign-up's result. */
    public static JSONObject newPatient(String email, String password, String firstName) throws Exception {
        JSONObject answer = post("api/usersignup", "email", email, "password", password, "first_name", firstName,
                "last_name", "Test", "language", "en");
        assertEquals(answer.toString(), "true", answer.getString("status"));
        return answer.getJSONObject("result");
    }

    /** A new patient account with a fresh e-mail and password secret12; returns its user_id. */
    public static String newPatient(String name) throws Exception {
        return newPatient(freshEmail(name), "secret12", name).getString("user_id");
    }

    /** A new doctor account (signed up through the stand-in, hospital 1, speciality 1); returns its user_id. */
    public static String newDoctor(String name) throws Exception {
        JSONObject answer = post("api/doctorsignup", "email", freshEmail(name), "password", "secret12", "full_name", name,
                "hospital_id", "1", "speciality_id", "1", "phone_number", "+919800000000", "country", "IN");
        assertEquals(answer.toString(), "true", answer.getString("status"));
        return answer.getJSONObject("result").getString("user_id");
    }

    /** The app's session file. */
    public static SharedPreferences prefs() {
        // The name has to match the preferences file the app keeps its session in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
    }

    /**
     * Saves the session as the login screen does (the user's profile on the stand-in; empty for a blocked user)
     * and starts the launcher, which restores it into GetSet; returns the intent it opens the shell with, taken
     * off the started-activities queue (checked to be shell).
     */
    public static Intent launchSignedIn(String userId, String userType, Class<? extends Activity> shell) throws Exception {
        // optJSONObject gives null when there is no result object, and the backend sends none for
        // a blocked user.
        JSONObject profile = post("api/profile", "user_id", userId).optJSONObject("result");
        if (profile == null) {
            // blocked by the admin: the stand-in answers "error"
            profile = new JSONObject().put("email", "").put("full_name", "").put("last_name", "");
        }
        // Cleared first, so the launcher restores GetSet from these preferences and not from
        // values a previous test left in its static fields.
        GetSet.reset();
        // commit writes before returning, so the launcher built on the next line reads the new
        // session. clear() drops any keys from earlier runs.
        prefs().edit().clear().putBoolean("isLogged", true).putString("user_id", userId).putString("user_type", userType)
                .putString("email", profile.getString("email")).putString("first_name", profile.getString("full_name"))
                .putString("last_name", profile.getString("last_name")).putString("referUrl", "https://meetdoc.example/signup?ref=" + userId)
                .commit();
        return started(Robolectric.buildActivity(LoginActivity.class).setup().get(), shell);
    }

    /** Signs in through the launcher and opens the shell it forwards to. */
    public static <T extends Activity> T signIn(String userId, String userType, Class<T> shell) throws Exception {
        return signInController(userId, userType, shell).get();
    }

    /** As signIn, keeping the shell's controller (to pause and resume it). */
    public static <T extends Activity> ActivityController<T> signInController(String userId, String userType, Class<T> shell)
            throws Exception {
        return Robolectric.buildActivity(shell, launchSignedIn(userId, userType, shell)).setup();
    }

    /** The intent the activity started last, checked to open the given screen. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        // Each call takes the next intent off the queue, so a second call sees a later start or
        // null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from.getClass().getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The activity the screen started last, built and shown, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return followController(from, screen).get();
    }

    /** As follow, keeping the new screen's controller (to pause and resume it). */
    public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, as the system does
        // when it opens a screen.
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    /** The fragment a shell shows in its content frame. */
    public static Fragment shown(FragmentActivity shell) {
        return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The text of the activity's view with that id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The message of the dialog on screen: an alert (android.R.id.message) or the app's own dialog
     * (dialogmessage, MeetDocApplication.defaultdialog / disabledDialog); "" when none shows one.
     */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed still counts as the latest one, so it is checked to be
        // showing.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // Alerts keep their text in android.R.id.message, and the app's own dialogs keep it in
        // dialogmessage.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message == null) {
            message = dialog.findViewById(R.id.dialogmessage);
        }
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for a dialog showing exactly this message. */
    public static void waitForDialog(String message) {
        waitFor("dialog \"" + message + "\"", () -> message.equals(dialogMessage()));
    }

    /** In the date picker the screen shows under this tag, taps the day (as the day grid does) and OK. */
    public static void pickDate(Activity screen, String tag, int year, int month, int day) {
        // show() commits its transaction later, so pending transactions are run first or the tag
        // lookup finds nothing.
        screen.getFragmentManager().executePendingTransactions();
        // The lookup uses the platform fragment manager, so the picker has to be shown through
        // that one and not the support manager.
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no date picker " + tag, picker);
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
    }

    /** In the time picker the screen shows under this tag, turns the dial to the hour and taps OK. */
    public static void pickTime(Activity screen, String tag, int hourOfDay) {
        screen.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no time picker " + tag, picker);
        ((RadialPickerLayout) picker.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hourOfDay));
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
    }
}
