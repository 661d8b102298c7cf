/*
 * Drives the sign-up screen as a user would, with Robolectric activities talking to the local
 * backend that setUp starts. Each test reaches SignUpActivity from the login screen's sign-up
 * link, then fills the form or taps Google. It then checks the toast, dialog, started activity and
 * saved session that result. Steps that wait on the backend run the main looper until done, and
 * successful sign-ups are cross-checked by posting to the backend directly and comparing user ids.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A patient signs up by e-mail, or with Google, from the launcher's "Sign up" link. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; a second start in the same run throws BindException, which is
        // ignored, so the backend and its accounts last across tests, which is why new accounts
        // take freshEmail addresses.
        TestSupport.startBackend();
    }

    /** LoginActivity "Sign up" -> SignUpActivity, as the launcher opens it. */
    private SignUpActivity openSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signupLink).performClick();
        // follow takes the intent the click queued, asserts it targets SignUpActivity and builds
        // that screen through setup.
        return follow(login, SignUpActivity.class);
    }

    private void fill(SignUpActivity screen, String first, String last, String email, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.last_name)).setText(last);
        ((EditText) screen.findViewById(R.id.signupEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.signupPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_pass)).setText(confirm);
        // The refusal toasts are read right after this click, so the field checks run before
        // anything goes to the backend.
        screen.findViewById(R.id.signupText).performClick();
    }

    @Test
    public void patientSignsUpByEmailAndLandsInPatientShell() throws Exception {
        String email = freshEmail("newpatient");
        SignUpActivity screen = openSignUp();
        fill(screen, "Meera", "Iyer", email, "secret34", "secret34");
        // The sign-up answer arrives off the main thread, so the looper is run until the screen
        // finishes, failing after 15 seconds.
        TestSupport.waitFor("patient shell", screen::isFinishing);
        started(screen, UserMainActivity.class);
        // The saved session marks a patient and keeps the address just registered.
        assertEquals("user", prefs().getString("user_type", ""));
        assertEquals(email, prefs().getString("email", ""));

        JSONObject login = TestSupport.post("api/login", "email", email, "password", "secret34");
        assertEquals("true", login.getString("status"));
        // The id saved in preferences must be the one the backend holds for this e-mail; the "-"
        // default makes a missing id fail rather than match.
        assertEquals(prefs().getString("user_id", "-"), login.getJSONObject("result").getString("user_id"));
        assertEquals("Meera", login.getJSONObject("result").getString("first_name"));
    }

    @Test
    public void signUpRefusesBadFieldsAndAKnownEmail() {
        SignUpActivity screen = openSignUp();
        // Each fill breaks one rule and expects its own toast, with the other fields left valid so
        // only that rule can cause it.
        fill(screen, "", "Iyer", "a@b.test", "secret34", "secret34");
        assertEquals(screen.getString(R.string.fillFields), toast());
        // A non-empty first name can still be refused: "Ann" gets firstnam_valid, while "Meera"
        // passes on every later line.
        fill(screen, "Ann", "Iyer", "a@b.test", "secret34", "secret34");
        assertEquals(screen.getString(R.string.firstnam_valid), toast());
        fill(screen, "Meera", "Iyer", "not-an-email", "secret34", "secret34");
        assertEquals(screen.getString(R.string.verifyEmail), toast());
        fill(screen, "Meera", "Iyer", "a@b.test", "abc", "abc");
        assertEquals(screen.getString(R.string.verifyPassword), toast());
        fill(screen, "Meera", "Iyer", "a@b.test", "secret34", "secret35");
        assertEquals(screen.getString(R.string.passwordmismatch), toast());

        fill(screen, "Meera", "Iyer", "patient@meetdoc.test", "secret34", "secret34");
        TestSupport.waitForDialog("This e-mail is already registered");
        // After the refusal the e-mail field is emptied, and the screen stays open, starts nothing
        // and leaves the session signed out.
        assertEquals("", ((EditText) screen.findViewById(R.id.signupEmail)).getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLogged", false));
    }

    /** Taps the Google button and answers the sign-in intent it starts with this result. */
    private SignUpActivity signInWithGoogle(Intent result) {
        SignUpActivity screen = openSignUp();
        screen.findViewById(R.id.google).performClick();
        // The click must start Google sign-in for a result; its action is checked before the
        // result is fed back.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.getAction());
        // Dropping it keeps later started() and assertNull checks from seeing the sign-in intent
        // instead of the next screen.
        shadowOf(screen).getNextStartedActivity(); // the same sign-in intent, as a plain start
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        return screen;
    }

    @Test
    public void googleSignInOpensPatientShell() throws Exception {
        String email = freshEmail("google");
        // The account id is "g-" plus the e-mail, the same id the direct sociallogin call below
        // sends.
        SignUpActivity screen = signInWithGoogle(GoogleSignIn.createSignInResultIntent(
                "g-" + email, email, "Gita Rao", "Gita", "Rao", null));
        TestSupport.waitFor("patient shell", screen::isFinishing);
        started(screen, UserMainActivity.class);
        assertEquals("user", prefs().getString("user_type", ""));

        // the stand-in now knows this Google account: signing in again gives the same user
        JSONObject again = TestSupport.post("api/sociallogin", "email", email, "first_name", "Gita Rao",
                "last_name", "", "type", "google", "id", "g-" + email);
        // A second social login with that id and address must return the user the app saved rather
        // than a new one.
        assertEquals(prefs().getString("user_id", "-"), again.getJSONObject("result").getString("user_id"));
        assertEquals(email, again.getJSONObject("result").getString("email"));
    }

    @Test
    public void googleSignInOfBlockedAccountIsRefused() {
        // The dialog expected below shows the backend refuses this account, so no shell opens and
        // the session stays signed out.
        SignUpActivity screen = signInWithGoogle(GoogleSignIn.createSignInResultIntent(
                "g-blocked", "blocked@meetdoc.test", "Bruno Block", "Bruno", "Block", null));
        TestSupport.waitForDialog("Your account has been blocked by the admin");
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLogged", false));
    }
}
