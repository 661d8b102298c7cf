/*
 * Logs in from the launcher as a patient and as a doctor and checks that each reaches its own
 * shell and that the device is registered for push. It also checks that a wrong password, empty or
 * malformed fields and a blocked account are refused with nothing stored. logIn builds a fresh
 * LoginActivity for every attempt and submits the form, so a test can call it several times in a
 * row.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: log in with e-mail and password from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    private LoginActivity logIn(boolean doctor, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Doctor mode is switched on before typing, as logIn(false) leaves the fresh activity in
        // patient mode.
        if (doctor) {
            login.findViewById(R.id.doctorlogin).performClick();
        }
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginText).performClick();
        return login;
    }

    @Test
    public void patientAndDoctorLogInToTheirShells() {
        LoginActivity login = logIn(false, "patient@meetdoc.test", "secret12");
        TestSupport.waitFor("patient shell", login::isFinishing);
        TestSupport.started(login, UserMainActivity.class);
        assertEquals("user", TestSupport.prefs().getString("user_type", ""));

        // The patient login left a session in shared preferences; clearing it lets the doctor
        // login start from a clean state.
        TestSupport.prefs().edit().clear().commit();
        login = logIn(true, "doctor@meetdoc.test", "secret12");
        TestSupport.waitFor("doctor shell", login::isFinishing);
        TestSupport.started(login, DoctorMainActivity.class);
    }

    /** After login the device is registered for push at the server (api/adddeviceid). */
    @Test
    public void loginRegistersTheDeviceForPush() {
        // Fixing ANDROID_ID gives the device a known id, the same one signed out below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-job8");
        LoginActivity login = logIn(false, "patient@meetdoc.test", "secret12");
        TestSupport.waitFor("patient shell", login::isFinishing);
        // signing the device out at the stand-in says how many registrations it held
        TestSupport.waitFor("device registered", () -> {
            try {
                // A message starting with 1 and a space means exactly one registration for this
                // id. The check repeats because registration follows the login in the background,
                // and the checked exception is rethrown unchecked for the lambda.
                return TestSupport.post("api/pushsignout", "device_id", "device-job8").getString("message").startsWith("1 ");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = logIn(false, "patient@meetdoc.test", "wrongpass");
        EditText password = login.findViewById(R.id.loginPassword);
        // A refusal empties the password field, which is what the test waits on before checking
        // that nothing else happened.
        TestSupport.waitFor("refusal", () -> password.getText().length() == 0);
        assertTrue(!login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!TestSupport.prefs().getBoolean("isLogged", false));
    }

    @Test
    public void emptyOrInvalidFieldsAndBlockedAccountAreRefused() {
        LoginActivity login = logIn(false, "", "secret12");
        // Field checks toast at once, with no waiting: the empty e-mail fails first, then the
        // malformed one.
        assertEquals(login.getString(R.string.fillFields), ShadowToast.getTextOfLatestToast());
        login = logIn(false, "patient-at-meetdoc", "secret12");
        assertEquals(login.getString(R.string.verifyEmail), ShadowToast.getTextOfLatestToast());

        login = logIn(false, "blocked@meetdoc.test", "secret12");
        TestSupport.waitForDialog("Your account has been blocked by the admin");
        // The blocked account's dialog comes with both fields emptied and no session or next
        // screen.
        assertEquals("", ((EditText) login.findViewById(R.id.loginEmail)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.loginPassword)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!TestSupport.prefs().getBoolean("isLogged", false));
    }
}
