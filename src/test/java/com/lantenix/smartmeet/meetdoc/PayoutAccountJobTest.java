/*
 * Tests the doctor's payout-account form, StripeHostAccount. One test opens it from the
 * dashboard's activate button and submits it complete. The other opens it from the settings screen
 * and submits it with parts missing. Both pick India through choose, type the holder, bank and
 * address fields with fillIn, and attach ID images with upload. Results are confirmed on the
 * server through api/gethostcountry and api/admindata. setUp grants camera and external-storage
 * permissions before each test, and the upload steps run under them.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A doctor creates the payout account from the dashboard (refusals: from the settings screen), with the four ID documents. */
@RunWith(RobolectricTestRunner.class)
public class PayoutAccountJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The permissions are granted on the application's shadow, so they hold for every activity
        // the test builds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private StripeHostAccount openFromSettings(String id) throws Exception {
        // The doctor is signed in only for the session. The settings screen is then built on its
        // own, not reached through the shell.
        TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.payout).performClick();
        // follow returns the StripeHostAccount that the payout click started, and India is chosen
        // before it is handed back.
        return chooseIndia(TestSupport.follow(settings, StripeHostAccount.class));
    }

    private static StripeHostAccount chooseIndia(StripeHostAccount payout) {
        // Row 0 is clicked and the selected-country label must read "India", so a change in the
        // list's order fails here rather than later.
        choose(payout, 0);
        assertEquals("India", ((TextView) payout.findViewById(R.id.selectedCountry)).getText().toString());
        return payout;
    }

    /** Picks the country in this row of the country list (0 India, 1 United States). */
    private static void choose(StripeHostAccount payout, int row) {
        // The picker is opened only once countryList has entries; with an empty list the dialog
        // would have no rows to click.
        TestSupport.waitFor("countries", () -> !payout.countryList.isEmpty());
        payout.findViewById(R.id.selectCountry).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        // Measuring, then laying the list out in a 1000x3000 box, creates the child views, so
        // getChildAt(row) can reach the row counted from the top.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        rows.getChildAt(row).findViewById(R.id.mainLay).performClick();
    }

    /** Types the holder's name and phone, the bank account and the address with this postal code. */
    private static void fillIn(StripeHostAccount payout, String postalCode) {
        type(payout, R.id.firstname, "Payout");
        type(payout, R.id.lastname, "Doctor");
        type(payout, R.id.phonenumber, "+919812345678");
        type(payout, R.id.accountNo, "000111222333");
        type(payout, R.id.routingNumber, "HDFC0000001");
        type(payout, R.id.line1, "1 Clinic Road");
        type(payout, R.id.city, "Chennai");
        type(payout, R.id.state, "Tamil Nadu");
        type(payout, R.id.postalCode, postalCode);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The document button starts an activity for result, and the test answers it with RESULT_OK
     * and a "data" extra holding an 8x8 bitmap. The label beside the button is then polled until
     * its text starts with "stripe_", which marks that upload as done.
     */
    private static void upload(StripeHostAccount payout, int button, int label) {
        payout.findViewById(button).performClick();
        Intent picker = shadowOf(payout).getNextStartedActivityForResult().intent;
        shadowOf(payout).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        TextView file = payout.findViewById(label);
        TestSupport.waitFor("document upload", () -> file.getText().toString().startsWith("stripe_"));
    }

    @Test
    public void doctorCreatesPayoutAccountWithDocuments() throws Exception {
        String id = TestSupport.newDoctor("Dr Payout");
        DoctorMainActivity shell = TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        View dash = TestSupport.shown(shell).getView();
        // The activate control is clicked only after its row turns VISIBLE, once the admin data
        // has arrived.
        TestSupport.waitFor("admin data", () -> dash.findViewById(R.id.activatelay).getVisibility() == View.VISIBLE);
        dash.findViewById(R.id.activate).performClick();
        StripeHostAccount payout = TestSupport.follow(shell, StripeHostAccount.class);
        // United States first: its SSN and personal ID fields go away again with India
        choose(payout, 1);
        assertEquals(View.VISIBLE, payout.findViewById(R.id.ssnNumber).getVisibility());
        chooseIndia(payout);
        fillIn(payout, "600001");
        payout.findViewById(R.id.dob).performClick();
        // Month 5 shows as 6 in "10-6-1980", so pickDate takes a zero-based month. The dob text is
        // day-month-year with no zero padding.
        TestSupport.pickDate(payout, "datepicker", 1980, 5, 10);
        // OK keeps the picker's flat style: a theme-made Material button would fill it with the primary colour under its accent text
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.mdtp_ok).getBackgroundTintList());
        assertEquals("10-6-1980", TestSupport.text(payout, R.id.dob));
        upload(payout, R.id.identityFront, R.id.identityFrontFile);
        upload(payout, R.id.identityBack, R.id.identityBackFile);
        upload(payout, R.id.addressFront, R.id.addressFrontFile);
        upload(payout, R.id.addressBack, R.id.addressBackFile);
        // The front-ID file name is kept so it can be matched against the server's stripe_proof
        // value after submit.
        String front = ((TextView) payout.findViewById(R.id.identityFrontFile)).getText().toString();

        payout.findViewById(R.id.submit).performClick();
        // Waiting until the form is finishing lets the server lookup below run after the submit
        // has completed.
        TestSupport.waitFor("account saved", payout::isFinishing);
        JSONObject account = TestSupport.post("api/gethostcountry", "user_id", id).getJSONObject("result");
        assertEquals("000111222333", account.getString("account_no"));
        // The chosen country is stored as the code "IN". The birth date is stored in the same
        // day-month-year text the form showed.
        assertEquals("IN", account.getString("country_code"));
        assertEquals("10-6-1980", account.getString("date_of_birth"));
        assertTrue(account.getString("stripe_proof").contains(front));
        // Switching to the calendar tab and then the inbox tab puts a fresh fragment on screen.
        // With the payout saved, its alertTxt is expected to read "Activate Calendar".
        BottomNavigationView tabs = shell.findViewById(R.id.bottomNav);
        tabs.setSelectedItemId(R.id.calendarTabItem);
        tabs.setSelectedItemId(R.id.inboxTabItem);
        View again = TestSupport.shown(shell).getView();
        TestSupport.waitFor("Activate Calendar", () -> TestSupport.text(again, R.id.alertTxt).equals("Activate Calendar"));
    }

    @Test
    public void missingFieldsAndDocumentsAreRefused() throws Exception {
        String id = TestSupport.newDoctor("Dr Nopay");
        StripeHostAccount payout = openFromSettings(id);
        // Each refusal is a toast, in the form's check order: first name before everything, then
        // postal code, then the documents, and the birth date only once all four files are in.
        payout.findViewById(R.id.submit).performClick();
        assertEquals("Please enter First name", ShadowToast.getTextOfLatestToast());
        // fillIn with an empty postal code fills every other text field, so the next toast names
        // only the postal code.
        fillIn(payout, "");
        payout.findViewById(R.id.submit).performClick();
        assertEquals("Please enter Postal code", ShadowToast.getTextOfLatestToast());
        type(payout, R.id.postalCode, "600001");
        payout.findViewById(R.id.submit).performClick();
        assertEquals("File not uploaded", ShadowToast.getTextOfLatestToast());
        upload(payout, R.id.identityFront, R.id.identityFrontFile);
        upload(payout, R.id.identityBack, R.id.identityBackFile);
        upload(payout, R.id.addressFront, R.id.addressFrontFile);
        upload(payout, R.id.addressBack, R.id.addressBackFile);
        payout.findViewById(R.id.submit).performClick();
        assertEquals("Please enter Birth date", ShadowToast.getTextOfLatestToast());
        // Nothing is saved: the form stays open, and admindata still reports ispayout as the
        // string "false".
        assertFalse(payout.isFinishing());
        assertEquals("false", TestSupport.post("api/admindata", "user_id", id).getJSONObject("result").getString("ispayout"));
    }
}
