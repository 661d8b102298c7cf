/*
 * Drives a doctor's sign-up through the real screens under Robolectric, then checks the stored
 * account through the server's API. openDoctorSignUp, verifyPhone and fillStepOne make up step
 * one, and stepOne chains them to reach the detail screen. On the detail screen, pick builds a
 * picker from the intent the detail screen started, tapRow chooses its rows, and handBack returns
 * the picker's result. The happy path needs freshEmail because a registered e-mail is refused in
 * step one.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A doctor signs up from the launcher's doctor mode: DoctorSignUpActivity (name, e-mail, gender,
 * password, qualification, phone verified through AuthUI, e-mail checked by api/validateemail), then
 * DoctorDetailSignup (hospital, speciality, languages) -> api/doctorsignup -> DoctorMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorSignUpJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    /** LoginActivity -> "Are you a doctor?" -> "Register" -> DoctorSignUpActivity, its languages loaded. */
    private DoctorSignUpActivity openDoctorSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Doctor mode must be chosen before the sign-up link, which follows the current mode;
        // follow then insists on DoctorSignUpActivity.
        login.findViewById(R.id.doctorlogin).performClick();
        login.findViewById(R.id.signupLink).performClick();
        DoctorSignUpActivity screen = follow(login, DoctorSignUpActivity.class);
        // The language list is static and filled by a background load, so this waits until it
        // holds an entry; a list left full by an earlier test in this JVM passes at once.
        TestSupport.waitFor("languages", () -> !DoctorSignUpActivity.languagedetails.isEmpty());
        return screen;
    }

    /** Taps the phone field and answers the AuthUI phone sign-in it starts. */
    private void verifyPhone(DoctorSignUpActivity screen, String phone) {
        screen.findViewById(R.id.phone_number).performClick();
        // Tapping the phone field starts AuthUI for a result, and the assertion ties that request
        // to the sign-in action.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AuthUI.ACTION_SIGN_IN, request.intent.getAction());
        // Dequeued so the started-activity queue is empty again; otherwise stepOne's peek and the
        // refusal test's final assertNull would see this intent.
        shadowOf(screen).getNextStartedActivity(); // the same sign-in intent, as a plain start
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, AuthUI.createPhoneSignInResultIntent(phone));
    }

    /**
     * Fills and submits step one once; both password fields always get docpass1, which the happy
     * path later logs in with, and chooseGender false leaves gender unset so its rule can fire.
     */
    private void fillStepOne(DoctorSignUpActivity screen, String name, String email, boolean chooseGender, String qualification) {
        ((EditText) screen.findViewById(R.id.first_name)).setText(name);
        ((EditText) screen.findViewById(R.id.signupEmail)).setText(email);
        if (chooseGender) {
            screen.findViewById(R.id.female).performClick();
        }
        ((EditText) screen.findViewById(R.id.signupPassword)).setText("docpass1");
        ((EditText) screen.findViewById(R.id.confirm_pass)).setText("docpass1");
        ((EditText) screen.findViewById(R.id.qualification)).setText(qualification);
        screen.findViewById(R.id.continueTxt).performClick();
    }

    /** Step 1 done with a verified phone: the detail screen the e-mail check opened. */
    private DoctorDetailSignup stepOne(String email) {
        DoctorSignUpActivity screen = openDoctorSignUp();
        verifyPhone(screen, "+919812345678");
        assertEquals("+919812345678", ((TextView) screen.findViewById(R.id.phone_number)).getText().toString());
        fillStepOne(screen, "Kavya Nair", email, true, "MBBS, MD");
        // The detail screen opens only after the e-mail check answers, so this polls with peek,
        // which leaves the intent in place for follow.
        TestSupport.waitFor("detail screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return follow(screen, DoctorDetailSignup.class);
    }

    /** Taps the row showing this text in a list screen. */
    private static void tapRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Rows appear only after the list loads, so this polls; the tap goes to the row's
        // listlayout child.
        TestSupport.waitFor("row " + text, () -> rowOf(list, text) != null);
        rowOf(list, text).findViewById(R.id.listlayout).performClick();
    }

    /**
     * Scans only the attached child views, not every adapter item, and returns null on no match so
     * waitFor keeps polling.
     */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.languagetext);
            if (text.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the picker the row starts for a result, lets it run, and hands its answer back. */
    private static Activity pick(DoctorDetailSignup detail, int row, Class<? extends Activity> picker) {
        detail.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // Checks that the row started this picker class, then builds the picker from that same
        // intent.
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(picker, request.intent).setup().get();
    }

    private static void handBack(DoctorDetailSignup detail, Activity picker) {
        // Hands back whatever the picker set, so it must run after the picker's choice: after the
        // row tap for the speciality, after Apply for the languages.
        shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    @Test
    public void doctorSignsUpAndCanThenLogIn() throws Exception {
        String email = freshEmail("newdoctor");
        DoctorDetailSignup detail = stepOne(email);

        detail.findViewById(R.id.hospitalLay).performClick();
        // the list, not the progress dialog (also an AlertDialog) shown while the hospitals are still loading
        TestSupport.waitFor("hospital list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Position 1 is the second entry in the dialog's list, which must be Sunrise Clinic, the
        // name checked again at the server below.
        assertEquals("Sunrise Clinic", ((TextView) detail.findViewById(R.id.hospitalTxt)).getText().toString());

        Activity speciality = pick(detail, R.id.specialityLay, SpecialityActivity.class);
        tapRow(speciality, "Dermatology");
        handBack(detail, speciality);
        Activity languages = pick(detail, R.id.languageLay, LanguageListActivity.class);
        tapRow(languages, "Hindi");
        tapRow(languages, "Arabic");
        languages.findViewById(R.id.apply).performClick();
        handBack(detail, languages);
        // Hindi was tapped before Arabic, and the field lists them in tap order joined by a comma
        // and a space; the server keeps that order too.
        assertEquals("Hindi, Arabic", ((TextView) detail.findViewById(R.id.languageTxt)).getText().toString());

        detail.findViewById(R.id.signupTxt).performClick();
        // Sign-up posts to api/doctorsignup in the background; the detail screen finishing marks
        // success, and only then is DoctorMainActivity checked.
        TestSupport.waitFor("doctor shell", detail::isFinishing);
        started(detail, DoctorMainActivity.class);
        assertEquals("doctor", prefs().getString("user_type", ""));

        // The account is checked apart from the app: an API login with the step-one e-mail and the
        // docpass1 password.
        JSONObject login = TestSupport.post("api/login", "email", email, "password", "docpass1");
        assertEquals("true", login.getString("status"));
        String id = login.getJSONObject("result").getString("user_id");
        // The user id the app saved at sign-up must match the server's; the default of - makes a
        // missing value fail.
        assertEquals(prefs().getString("user_id", "-"), id);
        assertEquals("doctor", login.getJSONObject("result").getString("user_type"));
        JSONObject doctor = TestSupport.post("api/doctordetails", "user_id", id, "doctor_id", id).getJSONObject("result");
        assertEquals("Kavya Nair", doctor.getString("doctor_name"));
        assertEquals("MBBS, MD", doctor.getString("qualification"));
        assertEquals("Sunrise Clinic", doctor.getString("hospital_name"));
        assertEquals("Dermatology", doctor.getJSONArray("speciality").getJSONObject(0).getString("name"));
        assertEquals("[\"Hindi\",\"Arabic\"]", doctor.getJSONArray("languages").toString());
    }

    @Test
    public void stepOneRefusesBadFieldsAndARegisteredEmail() {
        DoctorSignUpActivity screen = openDoctorSignUp();
        // Gender unset and no phone yet: gender is checked first, so its toast comes alone.
        fillStepOne(screen, "Kavya Nair", "kavya@meetdoc.test", false, "MBBS");
        assertEquals("Choose Your Gender", toast());
        fillStepOne(screen, "Kavya Nair", "kavya@meetdoc.test", true, "MBBS");
        // With gender chosen the missing phone is next; verifyPhone then satisfies that rule for
        // the rest of the test.
        assertEquals(screen.getString(R.string.choose_phno), toast());
        verifyPhone(screen, "+919812345678");
        fillStepOne(screen, "Kav", "kavya@meetdoc.test", true, "MBBS");
        assertEquals(screen.getString(R.string.firstnam_valid), toast());
        fillStepOne(screen, "Kavya Nair", "kavya@meetdoc.test", true, "MD");
        assertEquals("Qualification should be minimum 3 characters", toast());

        // Every field rule passes now, so the taken e-mail reaches the server check: a dialog, an
        // emptied e-mail field and no detail screen.
        fillStepOne(screen, "Kavya Nair", "doctor@meetdoc.test", true, "MBBS");
        TestSupport.waitForDialog("This e-mail is already registered");
        assertEquals("", ((EditText) screen.findViewById(R.id.signupEmail)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void stepTwoNeedsAHospital() {
        // Step one passes, but submitting step two without a hospital only toasts; the screen
        // stays open and no session is stored.
        DoctorDetailSignup detail = stepOne(freshEmail("halfdoctor"));
        detail.findViewById(R.id.signupTxt).performClick();
        assertEquals("Choose your hospital", toast());
        assertFalse(detail.isFinishing());
        assertFalse(prefs().getBoolean("isLogged", false));
    }
}
