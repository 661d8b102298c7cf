package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantenix.smartmeet.Utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The menu tab's "switch" entry (MenuFragment -> MeetDocApplication.switchDialog) changes the shell. */
@RunWith(RobolectricTestRunner.class)
public class SwitchModeJobTest {

    @Before
    public void setUp() throws Exception {
        // Only the backend server survives between test classes; the device setup inside
        // startBackend is redone every time.
        TestSupport.startBackend();
        // the guest shell's home banner zooms in an endless loop: with vsync paused, time moves only when the test moves it
        ShadowChoreographer.setPaused(true);
        // signed in as the seeded patient, as the login screen leaves it
        JSONObject user = TestSupport.post("api/login", "email", "patient@meetdoc.test", "password", "secret12").getJSONObject("result");
        // Writes the session straight into GetSet, so the shells can be built directly without
        // going through the launcher.
        GetSet.setLogged(true);
        GetSet.setUserType("user");
        GetSet.setUserId(user.getString("user_id"));
        GetSet.setFirstName(user.getString("first_name"));
        GetSet.setLastName(user.getString("last_name"));
        GetSet.setUserImage(user.getString("user_image"));
    }

    /**
     * Unlike idle(), this moves the paused main-looper clock forward, so delayed posts that are
     * due by then get run.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the shell's menu tab, checks the switch label, taps it and lets the switch dialog run out. */
    private void switchFrom(Activity shell, int label) {
        ((BottomNavigationView) shell.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.profileTabItem);
        runFor(100);
        assertEquals(shell.getString(label), ((TextView) shell.findViewById(R.id.switchText)).getText().toString());
        shell.findViewById(R.id.switchLay).performClick();
        // The switch dialog finishes the shell between 900 and 1000 ms after the tap. The two
        // checks keep that window from moving unnoticed.
        runFor(900);
        assertFalse(shell.isFinishing());
        runFor(100);
        assertTrue(shell.isFinishing());
    }

    @Test
    public void switchToHostingOpensHostShellAndBackToTravellingOpensGuestShell() {
        GuestMainActivity guest = Robolectric.buildActivity(GuestMainActivity.class).setup().get();
        switchFrom(guest, R.string.switch_to_hosting);
        // The host shell is built from the intent the guest shell started, so it is opened as the
        // switch opens it.
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class, started(guest, HostMainActivity.class)).setup().get();
        switchFrom(host, R.string.switch_to_travelling);
        started(host, GuestMainActivity.class);
    }
}
