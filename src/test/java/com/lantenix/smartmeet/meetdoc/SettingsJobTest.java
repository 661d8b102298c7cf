/*
 * Robolectric tests for the settings screens that a signed-in patient or doctor reaches from the
 * profile tab: message notifications, app language, currency, the admin contact section, and the
 * payout screen of a blocked account. settingsOf signs in, opens the matching shell and follows
 * the settings row to SettingsActivity. Each test then checks both the screen and what the backend
 * stored, read back through TestSupport.post. tearDown resets the app-wide currency fields after
 * each test.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Common settings jobs reached from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // CurrencyActivity keeps the chosen currency in these app-wide fields
        Constants.DEFAULT_CURRENCY_CODE = "";
        Constants.DEFAULT_CURRENCY = "";
        Constants.DEFAULT_MINIMUM_AMOUNT = "";
    }

    private static SettingsActivity settingsOf(String id, String type) throws Exception {
        // Any type other than "user" opens the doctor shell.
        Class<? extends androidx.fragment.app.FragmentActivity> shell = "user".equals(type) ? UserMainActivity.class : DoctorMainActivity.class;
        return JobSession.fromProfile(TestSupport.signIn(id, type, shell), R.id.settingsLay, SettingsActivity.class);
    }

    /** A patient turns message notifications off; leaving the screen saves it. */
    @Test
    public void notificationPreferenceIsSavedOnLeaving() throws Exception {
        String id = TestSupport.newPatient("Nora Notify");
        SettingsActivity settings = settingsOf(id, "user");
        // The payout row is hidden for a patient; only the doctor test below opens it.
        assertEquals(View.GONE, settings.findViewById(R.id.payoutlay).getVisibility());
        settings.findViewById(R.id.notification).performClick();
        NotificationActivity notify = TestSupport.follow(settings, NotificationActivity.class);
        CompoundButton messages = notify.findViewById(R.id.messages);
        // The form is shown only after the current settings have loaded, so the checkbox is read
        // after that.
        TestSupport.waitFor("settings", () -> notify.findViewById(R.id.mainLay).getVisibility() == View.VISIBLE);
        assertTrue(messages.isChecked());
        messages.performClick();
        notify.findViewById(R.id.back).performClick();
        assertTrue(notify.isFinishing());
        // The screen saves when it is left, so the server is polled until the messages setting
        // reads "disable". A failed request ends the wait with a RuntimeException.
        TestSupport.waitFor("saved setting", () -> {
            try {
                return TestSupport.post("api/getsettings", "user_id", id).getJSONObject("result")
                        .getString("notification_messages").equals("disable");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Push notifications stay "enable", so only the toggled setting changed.
        assertEquals("enable", TestSupport.post("api/getsettings", "user_id", id).getJSONObject("result").getString("push_notification"));
    }

    /** A reply without settings (an account the server does not know) still shows the form, with its defaults. */
    @Test
    public void notificationFormShowsWhenTheServerSendsNoSettings() throws Exception {
        // No sign-in happens here; the id is set directly to one the server has no settings for.
        GetSet.setUserId("999999");
        NotificationActivity notify = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TestSupport.waitFor("form", () -> notify.findViewById(R.id.mainLay).getVisibility() == View.VISIBLE);
        // The loading indicator must be hidden and the form shown, even though the reply holds no
        // settings.
        assertEquals(View.GONE, notify.findViewById(R.id.loadingIndicator).getVisibility());
    }

    /** The current language is refused; another one is stored and the doctor shell restarts in it. */
    @Test
    public void languageChangeRestartsTheShell() throws Exception {
        SettingsActivity settings = settingsOf(TestSupport.newDoctor("Dr Lingo"), "doctor");
        settings.findViewById(R.id.changelanguage).performClick();
        LanguageActivity language = TestSupport.follow(settings, LanguageActivity.class);
        language.findViewById(R.id.englishLay).performClick();
        // English is refused because it is the language already in use.
        assertEquals("Choose other language", ShadowToast.getTextOfLatestToast());
        language.findViewById(R.id.marathiLay).performClick();
        assertEquals("mr", RuntimeEnvironment.getApplication().getSharedPreferences("LangPref", Context.MODE_PRIVATE)
                .getString("language_code", ""));
        Intent restart = TestSupport.started(language, DoctorMainActivity.class);
        // The bit test checks that CLEAR_TASK is among the restart intent's flags, whatever other
        // flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        DoctorMainActivity shell = Robolectric.buildActivity(DoctorMainActivity.class, restart).setup().get();
        // The shell rebuilt from that intent applies the stored language code to its resources'
        // locale.
        assertEquals("mr", shell.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** A patient switches to US dollars; the server keeps it and the settings row shows it. */
    @Test
    public void currencyChangeIsStoredAndShown() throws Exception {
        String id = TestSupport.newPatient("Cory Currency");
        // The controller is kept so that the settings screen can be paused and resumed after the
        // currency screen finishes.
        ActivityController<SettingsActivity> controller = TestSupport.followController(
                JobSession.profileTabActivity(TestSupport.signIn(id, "user", UserMainActivity.class), R.id.settingsLay), SettingsActivity.class);
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.curencyLay).performClick();
        CurrencyActivity currency = TestSupport.follow(settings, CurrencyActivity.class);
        RecyclerView rows = currency.findViewById(R.id.recycler_view);
        TestSupport.waitFor("currencies", () -> JobSession.rows(rows) == 4);
        // Row 1 of the four currency rows is the US dollar.
        View dollar = JobSession.row(rows, 1);
        assertEquals("US Dollar (USD)", ((TextView) dollar.findViewById(R.id.typeName)).getText().toString());
        dollar.findViewById(R.id.mainLay).performClick();
        TestSupport.waitFor("currency changed", currency::isFinishing);
        // The server's default currency id changes to "2" once the dollar row is tapped.
        assertEquals("2", TestSupport.post("api/getcurrencylist", "user_id", id).getString("default_currency"));
        // The settings row shows the new code only after the screen resumes.
        controller.pause().resume();
        assertEquals("USD", ((TextView) settings.findViewById(R.id.curency)).getText().toString());
    }

    /** The contact section shows the admin's phone, mail and address and dials / mails them. */
    @Test
    public void contactSupportDialsAndMailsTheAdmin() throws Exception {
        SettingsActivity settings = settingsOf(TestSupport.newPatient("Cleo Contact"), "user");
        settings.findViewById(R.id.contactus).performClick();
        assertEquals("Contact us", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.contactlay).getVisibility());
        TextView phone = settings.findViewById(R.id.phone);
        // The admin's contact details load from the backend, so the phone text is awaited first.
        TestSupport.waitFor("admin contact", () -> phone.getText().toString().equals("+91 44 4000 1234"));
        assertEquals("support@meetdoc.test", ((TextView) settings.findViewById(R.id.email)).getText().toString());
        assertEquals("12 Health Street, Chennai 600002, India", ((TextView) settings.findViewById(R.id.address)).getText().toString());
        settings.findViewById(R.id.phoneLay).performClick();
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 44 4000 1234", dial.getDataString());
        settings.findViewById(R.id.emailLay).performClick();
        assertEquals("mailto:support@meetdoc.test", shadowOf(settings).getNextStartedActivity().getDataString());
        // The first back press closes the contact section and shows the settings list again; only
        // the second one finishes the screen.
        settings.onBackPressed();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingslay).getVisibility());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    /** A doctor the admin has blocked opens the payout screen: the session is cleared and the login screen follows. */
    @Test
    public void blockedAccountIsSignedOut() throws Exception {
        // Doctor account "8" is one the backend reports as blocked, which the cleared session
        // below shows.
        SettingsActivity settings = settingsOf("8", "doctor");
        settings.findViewById(R.id.payout).performClick();
        StripeHostAccount payout = TestSupport.follow(settings, StripeHostAccount.class);
        // The session is cleared before the dialog is answered, so the wait watches the logged-in
        // flag.
        TestSupport.waitFor("blocked dialog", () -> !TestSupport.prefs().getBoolean("isLogged", false));
        assertEquals("", GetSet.getUserId());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogokay).performClick();
        // Tapping OK on the dialog starts the login screen from the payout screen.
        TestSupport.started(payout, LoginActivity.class);
    }
}
