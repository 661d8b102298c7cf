package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Fresh accounts on the stand-in and the signed-in start the launcher gives them. */
final class JobSession {

    private static int next = 0;

    private JobSession() {
    }

    /**
     * Starts the stand-in and installs Picasso's content provider, which a device installs from the manifest
     * (Robolectric does not), so that the screens' Picasso.get() has its context.
     */
    static void prepare() throws Exception {
        TestSupport.startBackend();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** A new doctor account (signed up through the stand-in, hospital 1, speciality 1); returns its user_id. */
    static String newDoctor(String name) throws Exception {
        return TestSupport.post("api/doctorsignup", "email", unique(name), "password", "secret12", "full_name", name,
                "hospital_id", "1", "speciality_id", "1", "phone_number", "+919800000000", "country", "IN")
                .getJSONObject("result").getString("user_id");
    }

    /** A new patient account; returns its user_id. */
    static String newPatient(String name) throws Exception {
        return TestSupport.post("api/usersignup", "email", unique(name), "password", "secret12", "first_name", name,
                "last_name", "Test").getJSONObject("result").getString("user_id");
    }

    private static String unique(String name) {
        return name.toLowerCase().replaceAll("[^a-z]", "") + (++next) + "." + System.nanoTime() + "@meetdoc.test";
    }

    /** Saves the session as the login screen does, starts the launcher and opens the shell it forwards to. */
    static <T extends Activity> T signIn(String userId, String userType, Class<T> shell) throws Exception {
        return start(userId, userType, shell).get();
    }

    /** As signIn, keeping the shell's controller (to pause and resume it). */
    static <T extends Activity> ActivityController<T> start(String userId, String userType, Class<T> shell) throws Exception {
        JSONObject profile = TestSupport.post("api/profile", "user_id", userId).optJSONObject("result");
        if (profile == null) {
            // blocked by the admin: the stand-in answers "error"
            profile = new JSONObject().put("email", "").put("full_name", "").put("last_name", "");
        }
        prefs().edit().clear().putBoolean("isLogged", true).putString("user_id", userId).putString("user_type", userType)
                .putString("email", profile.getString("email")).putString("first_name", profile.getString("full_name"))
                .putString("last_name", profile.getString("last_name")).putString("referUrl", "https://meetdoc.example/signup?ref=" + userId)
                .commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(shell.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(shell, next).setup();
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
    }

    /** The activity the screen started last, built and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return followController(from, expected).get();
    }

    /** As follow, keeping the new screen's controller. */
    static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    static Fragment shown(FragmentActivity shell) {
        return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lays the list out and returns the row view at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Number of rows the list's adapter holds. */
    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the shell's profile tab (patient and doctor shells alike) and returns its view. */
    static View profileTab(FragmentActivity shell) {
        ((BottomNavigationView) shell.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.profileTabItem);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(shell).getView();
    }

    /** Profile tab, then a tap on the entry with the given id; returns the shell. */
    static FragmentActivity profileTabActivity(FragmentActivity shell, int entry) {
        profileTab(shell).findViewById(entry).performClick();
        return shell;
    }

    /** Profile tab, then the entry with the given id; returns the screen it opens. */
    static <T extends Activity> T fromProfile(FragmentActivity shell, int entry, Class<T> screen) {
        return follow(profileTabActivity(shell, entry), screen);
    }
}
