package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.Utils.GetSet;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** What the patient find-and-book job tests share: a fresh signed-in patient and moving between screens. */
final class FindAndBook {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private FindAndBook() {
    }

    /**
     * Starts the stand-in; creates Picasso's content provider as Android does at app start from
     * Picasso's manifest (Robolectric creates declared providers only when they are queried); and
     * gives the active network the internet capability a connected device reports.
     */
    static void start() throws Exception {
        TestSupport.startBackend();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lantenix.smartmeet.meetdoc.com.squareup.picasso");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Static screen state outlives a test in this JVM; a new app process starts without it
        HomeFragment.homeArray.clear();
        LikedList.homeArray.clear();
        LanguageListActivity.languagearray.clear();
        SearchDoctors.fromSearch = false;
        FilterActivity.isFilter = false;
        FilterActivity.filterParam = new HashMap<>();
        FilterActivity.dataParam = new HashMap<>();
        StripeActivityTemp.completePayment = false;
    }

    /** Signs a new patient up at the stand-in and returns the user id. */
    static String newPatient() throws Exception {
        String email = "findbook" + System.nanoTime() + "x" + COUNT.incrementAndGet() + "@meetdoc.test";
        JSONObject answer = TestSupport.post("api/usersignup", "email", email, "password", "secret12",
                "first_name", "Nila", "last_name", "Test");
        return answer.getJSONObject("result").getString("user_id");
    }

    /** The session as the app keeps it after a patient's login. */
    static void signIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE).edit().clear()
                .putBoolean("isLogged", true).putString("user_id", userId).putString("user_type", "user")
                .putString("first_name", "Nila").commit();
        GetSet.setLogged(true);
        GetSet.setUserId(userId);
        GetSet.setUserType("user");
        GetSet.setFirstName("Nila");
    }

    /** A fresh patient, signed in. */
    static String signedInPatient() throws Exception {
        String id = newPatient();
        signIn(id);
        return id;
    }

    /** Builds the activity the given one started last (asserting its class), as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** As next, keeping the controller to pause and resume the activity later. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result the picker finished with back to the caller that started it for a result. */
    static void returnResult(Activity caller, Activity picker) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(request);
        ShadowActivity picked = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        shadowOf(caller).receiveResult(request.intent, picked.getResultCode(), picked.getResultIntent());
    }

    /** The item view at a position, scrolled into place and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The texts of every row's view with that id, in list order. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The text an activity's view shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first visible view in the tree whose text is exactly this. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
