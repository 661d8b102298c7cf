/*
 * Drives the patient settings screen in Robolectric to check password changes and logout against
 * the backend the tests post to. openSettings signs a patient in and walks the UI from the shell's
 * profile tab to SettingsActivity. openChangePassword and save then work on the dialog that screen
 * shows. login checks a credential pair by posting to api/login. Each test makes its own patient
 * under a fresh email, and setUp runs TestSupport.startBackend before each test, ahead of every
 * sign-in and post.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.TestSupport.follow;
import static com.lantenix.smartmeet.meetdoc.TestSupport.freshEmail;
import static com.lantenix.smartmeet.meetdoc.TestSupport.prefs;
import static com.lantenix.smartmeet.meetdoc.TestSupport.started;
import static com.lantenix.smartmeet.meetdoc.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantenix.smartmeet.Utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change the password and log out, from the profile tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndLogoutJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    /** Signed in as this patient: patient shell -> profile tab -> Settings. */
    private SettingsActivity openSettings(String userId) throws Exception {
        // The patient shell is signed in with role "user". Selecting the profile tab item swaps
        // the tab content in, and that content need not be present when setSelectedItemId returns.
        UserMainActivity shell = TestSupport.signIn(userId, "user", UserMainActivity.class);
        ((BottomNavigationView) shell.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.profileTabItem);
        // findViewById returns null until the profile tab's content is in place, so the click
        // waits until the settings row is found.
        TestSupport.waitFor("profile tab", () -> shell.findViewById(R.id.settingsLay) != null);
        shell.findViewById(R.id.settingsLay).performClick();
        // follow returns the SettingsActivity that the settings-row click started from the shell.
        return follow(shell, SettingsActivity.class);
    }

    /** Opens the change-password dialog of the settings screen. */
    private Dialog openChangePassword(SettingsActivity settings) {
        settings.findViewById(R.id.changepassword).performClick();
        // getLatestDialog gives the most recently shown dialog, here the one the changepassword
        // click opened; the assert fails early if nothing is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Fills the old, new and repeat fields in that order and presses save. The same dialog is
     * reused across calls, so each call overwrites all three fields.
     */
    private void save(Dialog dialog, String old, String password, String repeat) {
        ((EditText) dialog.findViewById(R.id.currentpassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.newpassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.Repnewpassword)).setText(repeat);
        dialog.findViewById(R.id.save).performClick();
    }

    /**
     * Returns the reply's "status" as text, which the tests compare with the strings "true" and
     * "false".
     */
    private static String login(String email, String password) throws Exception {
        return TestSupport.post("api/login", "email", email, "password", password).getString("status");
    }

    @Test
    public void changedPasswordLogsInAndOldOneNoLonger() throws Exception {
        String email = freshEmail("changer");
        JSONObject user = TestSupport.newPatient(email, "first123", "Tessa");
        SettingsActivity settings = openSettings(user.getString("user_id"));
        save(openChangePassword(settings), "first123", "second45", "second45");
        // Waiting for the passchanged_alert dialog makes the logins below run only after the
        // change was accepted.
        TestSupport.waitForDialog(settings.getString(R.string.passchanged_alert));
        // Both sides are checked: the new password must log in and the old one must now be
        // refused.
        assertEquals("true", login(email, "second45"));
        assertEquals("false", login(email, "first123"));
    }

    @Test
    public void changePasswordRefusesBadInputWrongOldPasswordAndBlockedAccount() throws Exception {
        String email = freshEmail("refused");
        JSONObject user = TestSupport.newPatient(email, "first123", "Tessa");
        SettingsActivity settings = openSettings(user.getString("user_id"));
        Dialog dialog = openChangePassword(settings);
        // Client-side refusals come as toasts while the dialog stays open: empty fields give
        // fillfields, "abc" gives verifyPassword, a new password equal to the old gives
        // passwordsame, and different new and repeat values give passwordmismatch.
        save(dialog, "first123", "", "");
        assertEquals(settings.getString(R.string.fillfields), toast());
        save(dialog, "first123", "abc", "abc");
        assertEquals(settings.getString(R.string.verifyPassword), toast());
        save(dialog, "first123", "first123", "first123");
        assertEquals(settings.getString(R.string.passwordsame), toast());
        save(dialog, "first123", "second45", "second46");
        assertEquals(settings.getString(R.string.passwordmismatch), toast());

        // A wrong old password passes the client checks and is refused with a dialog. The
        // current-password field is emptied, and the original password still logs in.
        save(dialog, "wrong999", "second45", "second45");
        TestSupport.waitForDialog("The old password is incorrect");
        assertEquals("", ((EditText) dialog.findViewById(R.id.currentpassword)).getText().toString());
        assertEquals("true", login(email, "first123"));

        // a blocked account ("error") is told why; its shell's home tab would sign it out first, so settings open alone
        TestSupport.launchSignedIn("8", "user", UserMainActivity.class);
        // SettingsActivity is built with no intent, under the session that launchSignedIn just set
        // for user "8".
        SettingsActivity blocked = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The blocked reply is checked as the text of a dialog, not a toast.
        save(openChangePassword(blocked), "secret12", "second45", "second45");
        TestSupport.waitForDialog("Your account has been blocked by the admin");
    }

    @Test
    public void logoutClearsSessionAndReturnsToLogin() throws Exception {
        String email = freshEmail("leaver");
        JSONObject user = TestSupport.newPatient(email, "first123", "Tessa");
        SettingsActivity settings = openSettings(user.getString("user_id"));
        // Logout first asks for confirmation, and clicking the positive button of the latest
        // AlertDialog confirms it.
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The checks below wait until the settings screen is finishing, which marks the logout as
        // done.
        TestSupport.waitFor("logout", settings::isFinishing);
        // started returns the intent that settings launched for LoginActivity.
        // FLAG_ACTIVITY_CLEAR_TASK on it drops the task's back stack, so back cannot return to
        // signed-in screens.
        Intent next = started(settings, LoginActivity.class);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The session is cleared in two places: the shared preferences (isLogged false, user_id
        // absent) and the in-memory GetSet holder, whose user id becomes the empty string.
        assertFalse(prefs().getBoolean("isLogged", false));
        assertNull(prefs().getString("user_id", null));
        assertEquals("", GetSet.getUserId());
        // A LoginActivity built from that intent must stay open rather than finishing straight
        // away.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse("the login form stays up", login.isFinishing());
    }
}
