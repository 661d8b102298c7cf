package com.lantenix.smartmeet.meetdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** The lists and the profile tab of the signed-in shells, as the account-area job tests read them. */
final class JobSession {

    /**
     * Holds static helpers only.
     */
    private JobSession() {
    }

    /** Lays the list out and returns the row view at the position. */
    static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, and only for rows that fit in 1080
        // by 5000 pixels. A position outside that has no holder, and the next line then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Number of rows the list's adapter holds. */
    static int rows(RecyclerView list) {
        // A list whose adapter is not set yet counts as empty, so polling before loading does not
        // throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the shell's profile tab (patient and doctor shells alike) and returns its view. */
    static View profileTab(FragmentActivity shell) {
        ((BottomNavigationView) shell.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.profileTabItem);
        // The tab switch commits its fragment through posted work; idling lets it attach before
        // shown() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.shown(shell).getView();
    }

    /** Profile tab, then a tap on the entry with the given id; returns the shell. */
    static FragmentActivity profileTabActivity(FragmentActivity shell, int entry) {
        profileTab(shell).findViewById(entry).performClick();
        // Screens opened from the profile tab are started by the shell, so that is where follow
        // looks for them.
        return shell;
    }

    /** Profile tab, then the entry with the given id; returns the screen it opens. */
    static <T extends Activity> T fromProfile(FragmentActivity shell, int entry, Class<T> screen) {
        return TestSupport.follow(profileTabActivity(shell, entry), screen);
    }
}
