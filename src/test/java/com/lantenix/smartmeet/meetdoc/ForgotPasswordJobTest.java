/*
 * Opens the password-reset screen from the launcher in either mode and checks that a known e-mail
 * gets a reset and closes the screen, while an empty, malformed or unknown e-mail keeps it open
 * with a message.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.TestSupport.started;
import static com.lantenix.smartmeet.meetdoc.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password from the launcher's "Forgot password" link. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    /** LoginActivity (patient or doctor mode) -> "Forgot password" -> ForgotPassword. */
    private ForgotPassword openReset(boolean doctor) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (doctor) {
            login.findViewById(R.id.doctorlogin).performClick();
        }
        login.findViewById(R.id.forgotpass).performClick();
        Intent intent = started(login, ForgotPassword.class);
        // The launcher passes its mode as the type extra, doctor or user, and the screen is then
        // built from that very intent.
        assertEquals(doctor ? "doctor" : "user", intent.getStringExtra("type"));
        return Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
    }

    private void send(ForgotPassword screen, String email) {
        ((EditText) screen.findViewById(R.id.loginEmail)).setText(email);
        screen.findViewById(R.id.loginText).performClick();
    }

    @Test
    public void knownEmailGetsResetLinkAndScreenCloses() {
        ForgotPassword screen = openReset(true);
        send(screen, "doctor@meetdoc.test");
        // The reset request answers in the background, so the test waits for the screen to finish
        // before reading the toast.
        TestSupport.waitFor("reset sent", screen::isFinishing);
        assertEquals("A link to reset your password has been sent to your e-mail", toast());
    }

    @Test
    public void resetRefusesEmptyInvalidAndUnknownEmail() {
        ForgotPassword screen = openReset(false);
        // Empty and malformed input are refused with an immediate toast; only the unknown address
        // waits for a dialog from the server.
        send(screen, "");
        assertEquals(screen.getString(R.string.resetInfo), toast());
        send(screen, "nobody-at-all");
        assertEquals(screen.getString(R.string.verifyEmail), toast());
        send(screen, "nobody@meetdoc.test");
        TestSupport.waitForDialog("No account found with this e-mail");
        assertFalse(screen.isFinishing());
    }
}
