package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What the patient find-and-book job tests share: a fresh signed-in patient, pickers and the lists' rows. */
final class FindAndBook {

    private FindAndBook() {
    }

    /**
     * Starts the stand-in and sets the device up (TestSupport.startBackend), then clears the static screen
     * state earlier tests in this JVM left behind.
     */
    static void start() throws Exception {
        // Sets up the backend first, then clears the leftover static state below.
        TestSupport.startBackend();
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

    /** A fresh patient, signed in (the launcher has restored the session); returns its user id. */
    static String signedInPatient() throws Exception {
        String id = TestSupport.newPatient("Nila");
        TestSupport.launchSignedIn(id, "user", UserMainActivity.class);
        return id;
    }

    /** Hands the result the picker finished with back to the caller that started it for a result. */
    static void returnResult(Activity caller, Activity picker) {
        // A null request means the caller never started the picker for a result.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(request);
        ShadowActivity picked = shadowOf(picker);
        // Catches a picker that finished cancelled rather than with a choice.
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        shadowOf(caller).receiveResult(request.intent, picked.getResultCode(), picked.getResultIntent());
    }

    /** The item view at a position, scrolled into place and laid out. */
    static View row(RecyclerView list, int position) {
        // Scrolling is handled on the main looper, so idle it before laying out.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // Robolectric does not lay the list out by itself. A fixed 1080x1920 layout binds the
        // rows, without which findViewHolderForAdapterPosition returns null.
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
        // Counts adapter items rather than attached children, so rows below the screen are
        // scrolled in and read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(TestSupport.text(row(list, i), id));
        }
        return out;
    }

    /**
     * As texts, or null when the list changes while it is read (a row gone between the count and the layout, or a
     * loading row, which has no such view, where a row was).
     */
    static List<String> textsIfSteady(RecyclerView list, int id) {
        try {
            return texts(list, id);
        } catch (AssertionError | NullPointerException changing) {
            return null;
        }
    }

    /** The first visible view in the tree whose text is exactly this. */
    static View withText(View root, String text) {
        // contentEquals also matches styled text, and isShown requires every ancestor to be
        // visible too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        // Searches depth first in child order, so the first match found is returned.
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
