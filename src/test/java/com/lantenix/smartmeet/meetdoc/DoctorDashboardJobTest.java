/*
 * Drives doctor-side screens: the dashboard's activation prompts and count tiles, reviews,
 * notifications, admin messages and the earnings tabs. Some tests create a fresh doctor and post
 * the setup data they need. Others sign in as the preloaded doctor "2", whose reviews, bookings
 * and payments the expected values below depend on. Every read of an asynchronously loaded screen
 * is gated by TestSupport.waitFor, and the tab helper scans the transaction screen's fragments
 * because they only exist once their page has been created.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantenix.smartmeet.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Doctor jobs around the dashboard and the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDashboardJobTest {

    @Before
    public void setUp() throws Exception {
        // Starts the backend before each test so the posts and sign-ins below have a server to
        // talk to.
        TestSupport.startBackend();
    }

    /** A new doctor with an unapproved hospital sees the payout prompt and the admin alert, and contacts the admin. */
    @Test
    public void newDoctorSeesActivationPromptsAndContactsAdmin() throws Exception {
        String id = TestSupport.newDoctor("Dr Nova");
        // The doctor has a hospital but no payout account, which should lead to the payout prompt
        // instead of the tiles.
        TestSupport.post("api/addhospital", "user_id", id, "hospital_name", "Nova Clinic");
        DoctorMainActivity shell = TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        View dash = TestSupport.shown(shell).getView();
        // The activation layout appearing marks the end of the dashboard's load. The alert and
        // tile checks below are only meaningful after it.
        TestSupport.waitFor("admin data", () -> dash.findViewById(R.id.activatelay).getVisibility() == View.VISIBLE);
        assertEquals("Create your payout account to Activate calendar", ((TextView) dash.findViewById(R.id.alertTxt)).getText().toString());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.alertlay).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.itemlay).getVisibility());

        // Activate must start StripeHostAccount.
        dash.findViewById(R.id.activate).performClick();
        TestSupport.started(shell, StripeHostAccount.class);

        // Contact admin opens SettingsActivity showing its contact section, not the settings list.
        dash.findViewById(R.id.contactadmin).performClick();
        SettingsActivity contact = TestSupport.follow(shell, SettingsActivity.class);
        TextView phone = contact.findViewById(R.id.phone);
        // The admin phone number arrives asynchronously, so the test waits for the exact text
        // before checking the layout.
        TestSupport.waitFor("admin contact", () -> phone.getText().toString().equals("+91 44 4000 1234"));
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contactlay).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.settingslay).getVisibility());
        assertEquals("Contact us", ((TextView) contact.findViewById(R.id.title)).getText().toString());
        // Back from the contact section stays in the activity and switches it back to the settings
        // list and title.
        contact.onBackPressed();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.settingslay).getVisibility());
        assertEquals("Settings", ((TextView) contact.findViewById(R.id.title)).getText().toString());
    }

    /** Once payout and calendar exist the tiles show the doctor's counts. */
    @Test
    public void activeDoctorSeesCountTiles() throws Exception {
        String id = TestSupport.newDoctor("Dr Tile");
        // Both a payout account and a calendar setting are created here, since the test expects
        // the tiles only once both exist.
        TestSupport.post("api/createhostaccount", "user_id", id, "country_code", "IN");
        // One video-visit slot from 9:00 to 12:00, with 30-minute consults and a fee of 300.
        TestSupport.post("api/setcalendarsetting", "user_id", id, "dayoff", "false", "slots", "[{\"slot_fromtime\":\"9:00\",\"slot_totime\":\"12:00\",\"type\":\"videovisit\"}]",
                "consult_time", "30", "consult_fees", "300", "booking_type", "instant", "policy_id", "1");
        DoctorMainActivity shell = TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        View dash = TestSupport.shown(shell).getView();
        TestSupport.waitFor("tiles", () -> dash.findViewById(R.id.itemlay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dash.findViewById(R.id.activatelay).getVisibility());
        RecyclerView tiles = dash.findViewById(R.id.recyclerView);
        // The tile positions are fixed: 1 is reviews and 2 is bookings, both zero for a new
        // doctor.
        assertEquals("0 reviews", ((TextView) JobSession.row(tiles, 1).findViewById(R.id.content)).getText().toString());
        assertEquals("0 Bookings", ((TextView) JobSession.row(tiles, 2).findViewById(R.id.content)).getText().toString());
        // Tile 0 swaps the shell's shown fragment to DoctorMessage instead of starting an
        // activity.
        JobSession.row(tiles, 0).findViewById(R.id.mainLay).performClick();
        assertTrue(TestSupport.shown(shell) instanceof DoctorMessage);
    }

    /** The seeded doctor (payout and calendar active) on the dashboard, tiles shown. */
    private static DoctorMainActivity seededDoctorDashboard() throws Exception {
        // Signs in as the seeded doctor "2", whose data backs the expected values of the next
        // three tests.
        DoctorMainActivity shell = TestSupport.signIn("2", "doctor", DoctorMainActivity.class);
        View dash = TestSupport.shown(shell).getView();
        TestSupport.waitFor("tiles", () -> dash.findViewById(R.id.itemlay).getVisibility() == View.VISIBLE);
        return shell;
    }

    /**
     * Reads the currently shown fragment, so it must be called while the dashboard is still
     * showing.
     */
    private static View tile(DoctorMainActivity shell, int position) {
        return JobSession.row(TestSupport.shown(shell).getView().findViewById(R.id.recyclerView), position);
    }

    /** The reviews tile opens the doctor's own reviews. */
    @Test
    public void reviewsTileListsMyReviews() throws Exception {
        DoctorMainActivity shell = seededDoctorDashboard();
        View reviews = tile(shell, 1);
        // The seeded doctor has exactly one review, which gives the "1 reviews" label here and the
        // average of "5.0" below.
        assertEquals("1 reviews", ((TextView) reviews.findViewById(R.id.content)).getText().toString());
        reviews.findViewById(R.id.mainLay).performClick();
        ReviewListActivity list = TestSupport.follow(shell, ReviewListActivity.class);
        RecyclerView rows = list.findViewById(R.id.reviewList);
        TestSupport.waitFor("reviews", () -> JobSession.rows(rows) == 1);
        View row = JobSession.row(rows, 0);
        assertEquals("John Doe", ((TextView) row.findViewById(R.id.textViewDoctorPatientName)).getText().toString());
        assertEquals("Dr. Rao listened patiently and explained everything.",
                ((TextView) row.findViewById(R.id.textViewDoctorPatientReview)).getText().toString());
        assertEquals("5.0", ((TextView) list.findViewById(R.id.averageRating)).getText().toString());
    }

    /** The notifications tile lists the booking request, whose row opens the booking; a patient's names open the doctor. */
    @Test
    public void notificationsTileOpensTheBookingRequest() throws Exception {
        DoctorMainActivity shell = seededDoctorDashboard();
        // Tile 3 opens the notifications.
        tile(shell, 3).findViewById(R.id.mainLay).performClick();
        AdminNotification notes = TestSupport.follow(shell, AdminNotification.class);
        ListView list = notes.findViewById(R.id.adminnotification);
        TestSupport.waitFor("notifications", () -> list.getAdapter().getCount() > 1);
        // Asks the adapter to build row 0 directly, instead of relying on the list's laid-out
        // children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Your new booking is John Doe's", ((TextView) row.findViewById(R.id.message)).getText().toString().trim());
        row.findViewById(R.id.contentLay).performClick();
        Intent booking = TestSupport.started(notes, BookingDetails.class);
        // BookingDetails receives the booking as a HashMap extra, and its booking_id must be the
        // seeded "5".
        HashMap<?, ?> values = (HashMap<?, ?>) booking.getSerializableExtra("ValuesBookingDetails");
        assertEquals("5", values.get("booking_id"));
        // Building the details screen from that intent checks that it sets up with the extra.
        Robolectric.buildActivity(BookingDetails.class, booking).setup();

        // A patient's notification of the doctor's message about a booking: the doctor's name opens his profile.
        String doctor = TestSupport.newDoctor("Ravi Kumar"), patient = TestSupport.newPatient("Uma");
        // Books, then reads the booking back as the patient to get its chat id, so the doctor's
        // message creates a notification for the patient.
        String chatId = BookingFixture.booking(patient, "user", BookingFixture.book(patient, doctor, 2, "10:00", "videovisit", "request")).getString("chat_id");
        TestSupport.post("api/sendconversation", "user_id", doctor, "chat_id", chatId, "message", "See you at ten.");
        TestSupport.launchSignedIn(patient, "user", UserMainActivity.class);
        // opened from the push after the process was restarted: the session comes from the saved preferences
        GetSet.reset();
        AdminNotification mine = Robolectric.buildActivity(AdminNotification.class,
                new Intent(RuntimeEnvironment.getApplication(), AdminNotification.class).putExtra("type", "notify")).setup().get();
        assertFalse(mine.isFinishing());
        ListView rows = mine.findViewById(R.id.adminnotification);
        TestSupport.waitFor("patient's notification", () -> rows.getAdapter().getCount() > 1);
        TextView message = rows.getAdapter().getView(0, null, rows).findViewById(R.id.message);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        assertEquals(doctor, TestSupport.started(mine, DoctorDetailsActivity.class).getStringExtra("doctor_id"));
    }

    /** Admin messages (opened with type "admin_notify", as the admin's push does). */
    @Test
    public void adminMessagesAreListed() throws Exception {
        TestSupport.signIn("2", "doctor", DoctorMainActivity.class);
        // Opened with type "admin_notify", the same screen lists admin messages instead of
        // personal notifications.
        AdminNotification notes = Robolectric.buildActivity(AdminNotification.class,
                new Intent(RuntimeEnvironment.getApplication(), AdminNotification.class).putExtra("type", "admin_notify")).setup().get();
        ListView list = notes.findViewById(R.id.adminnotification);
        TestSupport.waitFor("admin messages", () -> list.getAdapter().getCount() > 2);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.message)).getText().toString().contains("hourly meeting rooms"));
    }

    /**
     * Matches the exact class, not subclasses. It returns null while that page's fragment does not
     * exist yet, which the waits below rely on.
     */
    private static <T extends Fragment> T tab(TransactionHistory history, Class<T> kind) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == kind) {
                return kind.cast(f);
            }
        }
        return null;
    }

    /** The profile tab opens the earnings: completed, pending and other payments. */
    @Test
    public void profileTabShowsEarningsByTab() throws Exception {
        DoctorMainActivity shell = TestSupport.signIn("2", "doctor", DoctorMainActivity.class);
        // Selects the profile tab through the shell's static bottom navigation, as a tap would.
        DoctorMainActivity.bottomNav.setSelectedItemId(R.id.profileTabItem);
        View profile = TestSupport.shown(shell).getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.transactionLay).getVisibility());
        profile.findViewById(R.id.transactionLay).performClick();
        TransactionHistory history = TestSupport.follow(shell, TransactionHistory.class);

        // Waits until the completed tab's fragment exists and its list holds the seeded doctor's
        // two completed payments.
        TestSupport.waitFor("completed tab", () -> tab(history, TransactionCompleted.class) != null
                && JobSession.rows(tab(history, TransactionCompleted.class).recyclerView) == 2);
        View done = JobSession.row(tab(history, TransactionCompleted.class).recyclerView, 0);
        assertEquals("Order #4", ((TextView) done.findViewById(R.id.transOrderId)).getText().toString());
        assertEquals("Priya Sharma", ((TextView) done.findViewById(R.id.transName)).getText().toString());
        // The amount is formatted with the rupee sign, a space and the whole number.
        assertEquals("\u20b9 575", ((TextView) done.findViewById(R.id.transAmount)).getText().toString());
        assertEquals("Transaction ID: tok_seed_4", ((TextView) done.findViewById(R.id.transId)).getText().toString());

        TestSupport.waitFor("pending tab", () -> tab(history, TransactionFuture.class) != null
                && JobSession.rows(tab(history, TransactionFuture.class).recyclerView) == 1);
        View pending = JobSession.row(tab(history, TransactionFuture.class).recyclerView, 0);
        assertEquals("Order #1", ((TextView) pending.findViewById(R.id.transOrderId)).getText().toString());

        ((ViewPager) history.findViewById(R.id.viewPager)).setCurrentItem(2);
        TestSupport.waitFor("other tab", () -> tab(history, TransactionOthers.class) != null
                && tab(history, TransactionOthers.class).getView().findViewById(R.id.wishNullLay).getVisibility() == View.VISIBLE);
    }
}
