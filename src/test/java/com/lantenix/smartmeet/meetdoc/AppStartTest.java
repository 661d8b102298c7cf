/*
 * Starts the app under Robolectric the way the launcher would and checks where each entry leads.
 * The launch intent and the launcher list come from the package manager, so the assertions pin the
 * manifest's entry classes and label. The session test writes login keys into TestSupport's
 * preferences before building LoginActivity, then follows the activity it starts. The rental test
 * needs TestSupport's backend running and pauses the choreographer before building screens.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

/** The app starts at the manifest's launchers: MeetDoc's login (or the shell of a saved session) and the rental login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnLoginScreenWithoutSession() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lantenix.smartmeet.meetdoc");
        assertNotNull(launcher);
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the checks see the
        // screen as a user would.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // With no saved session, the login screen must stay open and show its field and email
        // input.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginField).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginEmail).getVisibility());
    }

    @Test
    public void savedSessionsOpenTheirShell() {
        assertEquals(UserMainActivity.class.getName(), shellFor("user"));
        assertEquals(DoctorMainActivity.class.getName(), shellFor("doctor"));
    }

    /** The space-rental part has its own launcher entry, MeetDoc Spaces: its login opens the guest shell. */
    @Test
    public void rentalStartLogsInToTheGuestShell() throws Exception {
        TestSupport.startBackend();
        ShadowChoreographer.setPaused(true);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        List<Intent> launchers = TestSupport.launchers();
        // The package must declare exactly two launcher entries, and the second is the rental
        // login.
        assertEquals(2, launchers.size());
        ComponentName rental = launchers.get(1).getComponent();
        assertEquals(LoginActivityTest.class.getName(), rental.getClassName());
        assertEquals("MeetDoc Spaces", packages.getActivityInfo(rental, 0).loadLabel(packages).toString());
        LoginActivityTest login = Robolectric.buildActivity(LoginActivityTest.class, launchers.get(1)).setup().get();
        TextView tos = login.findViewById(R.id.tos);
        Spanned terms = (Spanned) tos.getText();
        // The first clickable span in the terms text must cover exactly the string R.string.terms,
        // and clicking it must start AboutUs.
        ClickableSpan link = terms.getSpans(0, terms.length(), ClickableSpan.class)[0];
        assertEquals(login.getString(R.string.terms), terms.subSequence(terms.getSpanStart(link), terms.getSpanEnd(link)).toString());
        link.onClick(tos);
        TestSupport.started(login, AboutUs.class);
        GuestMainActivity shell = RentalGuestJobTest.guestShell("patient@meetdoc.test").get();
        assertFalse(shell.isFinishing());
    }

    private String shellFor(String userType) {
        // commit() writes synchronously, so the session is stored before LoginActivity is created.
        TestSupport.prefs().edit().putBoolean("isLogged", true).putString("user_id", "1").putString("user_type", userType)
                .putString("first_name", "Ann").commit();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(login.get().isFinishing());
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        // Chooses the class to build from the started intent's component, so the shell is launched
        // with the exact intent the login produced.
        Class<? extends Activity> shell = next.getComponent().getClassName().endsWith("UserMainActivity")
                ? UserMainActivity.class : DoctorMainActivity.class;
        // The shell must accept that intent and stay open rather than finish.
        assertFalse(Robolectric.buildActivity(shell, next).setup().get().isFinishing());
        return next.getComponent().getClassName();
    }
}
