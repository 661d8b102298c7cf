/*
 * Robolectric tests of the bookings tab for patients and doctors, run against the backend that
 * startBackend brings up. Each test creates doctor and patient accounts and books through
 * BookingFixture, which posts to the API. It then drives the shell's bookings tab and checks both
 * the views and the record the server holds afterward. Several tests change a booking with
 * TestSupport.post while a screen is open, to check how the app reacts to the server's refusal.
 * Rows are located with waitRow, which polls page 0 (upcoming) or 1 (previous) until a row with
 * the given name and status shows.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.BookingFixture.*;
import static com.lantenix.smartmeet.meetdoc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My bookings, cancelling, reviews, the doctor accepting or declining. */
@RunWith(RobolectricTestRunner.class)
public class BookingsJobTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs the backend running before it creates accounts or posts bookings, so it
        // starts here ahead of each one.
        startBackend();
    }

    @Test
    public void patientSeesUpcomingAndPreviousBookings() throws Exception {
        String doctor = newDoctor("Meera Iyer");
        String patient = newPatient("Ravi");
        book(patient, doctor, 2, "10:00", "directvisit", "request");
        book(patient, doctor, -3, "11:00", "videovisit", "instant");
        // Uses signInController rather than patientTrips, so the test keeps the ActivityController
        // and can pause and resume the shell further down.
        ActivityController<UserMainActivity> controller = signInController(patient, "user", UserMainActivity.class);
        UserMainActivity shell = controller.get();
        shell.findViewById(R.id.tripsTabItem).performClick();

        View upcoming = waitRow(shell, 0, "Dr.Meera Iyer", "pending");
        // The row's reason comes from the illness the fixture books with, not from anything this
        // test sets.
        assertEquals("Fever", text(upcoming, R.id.bookingDuoReason));
        BookingDetails details = openDetails(shell, upcoming);
        assertEquals("Dr.Meera Iyer", text(details, R.id.textViewBookingName));
        assertEquals("10:00", text(details, R.id.textViewBookingTime));
        // 575 is the grand_total the fixture posts, shown after the currency sign it also posts.
        assertEquals("₹ 575", text(details, R.id.textViewgrandTotal));
        assertEquals(View.VISIBLE, details.findViewById(R.id.textViewButtonCancel).getVisibility());

        // Back on the list it reloads: from the next frame on it shows no row it no longer holds (a tap on one threw).
        RecyclerView list = page(shell, 0);
        // The list is taken before the details screen closes, so the same RecyclerView instance is
        // checked across the reload.
        details.finish();
        layoutPass(shell);
        // Pausing and resuming the shell is what makes the list reload. The layout passes before
        // and after it stand for the frames around that reload.
        controller.pause().resume();
        layoutPass(shell);
        assertTrue(list.getChildCount() <= list.getAdapter().getItemCount());
        // After the reload settles, the pending booking is back on the upcoming page.
        waitRow(shell, 0, "Dr.Meera Iyer", "pending");

        View previous = waitRow(shell, 1, "Dr.Meera Iyer", "accepted");
        // With no review yet, the previous booking's accept button offers to write one.
        assertEquals("Write Review", text(previous, R.id.buttonAccept));
    }

    /** The layout pass of the screen's next frame: only the views that asked for a new layout are laid out again. */
    private static void layoutPass(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // Measures with the decor's current width and height as exact specs, so the window keeps
        // its size and only pending layout requests do any work.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    @Test
    public void patientCancelsBookingFromItsDetails() throws Exception {
        String doctor = newDoctor("Kiran Das");
        String patient = newPatient("Anu");
        // A request three days ahead stays pending and upcoming, so its details offer Cancel.
        String booking = book(patient, doctor, 3, "09:00", "directvisit", "request");
        UserMainActivity shell = patientTrips(patient);
        BookingDetails details = openDetails(shell, waitRow(shell, 0, "Dr.Kiran Das", "pending"));

        details.findViewById(R.id.textViewButtonCancel).performClick();
        // Polls until the cancel button hides, which the screen does once the server has answered.
        // Only then are the toast and the stored status read.
        TestSupport.waitFor("cancelled", () -> details.findViewById(R.id.textViewButtonCancel).getVisibility() == View.GONE);
        assertEquals("Booking cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("cancelled", booking(patient, "user", booking).getString("status"));
    }

    @Test
    public void cancelFromListUpdatesTheRowOrShowsTheRefusal() throws Exception {
        String doctor = newDoctor("Lata Bose");
        String declinedPatient = newPatient("Gita");
        String declined = book(declinedPatient, doctor, 4, "12:00", "directvisit", "request");
        UserMainActivity shell = patientTrips(declinedPatient);
        View row = waitRow(shell, 0, "Dr.Lata Bose", "pending");
        // The doctor declines while the list is open: the server refuses the cancel, the row keeps its status.
        TestSupport.post("api/cancelbooking", "user_id", doctor, "booking_id", declined, "type", "doctor", "status", "declined");
        // On a patient's pending row, buttonDecline is the cancel action.
        row.findViewById(R.id.buttonDecline).performClick();
        TestSupport.waitFor("refusal", () -> dialogMessage().contains("cannot be cancelled"));
        // Looks the row up again on the list as it now lays out, rather than trusting the view
        // tapped above.
        assertEquals("pending", text(row(page(shell, 0), "Dr.Lata Bose"), R.id.bookingDuoStatus));

        // The second half uses a new patient and shell, so this cancel meets a booking that is
        // still pending and succeeds.
        String patient = newPatient("Hari");
        String booking = book(patient, doctor, 4, "13:00", "videovisit", "request");
        UserMainActivity other = patientTrips(patient);
        waitRow(other, 0, "Dr.Lata Bose", "pending").findViewById(R.id.buttonDecline).performClick();
        View cancelled = waitRow(other, 0, "Dr.Lata Bose", "cancelled");
        // Once the row shows cancelled, its cancel button is hidden.
        assertEquals(View.GONE, cancelled.findViewById(R.id.buttonDecline).getVisibility());
        assertEquals("cancelled", booking(patient, "user", booking).getString("status"));
    }

    @Test
    public void patientWritesReviewOfPreviousBooking() throws Exception {
        String doctor = newDoctor("Nisha Pal");
        String patient = newPatient("Arun");
        // An instant booking two days back sits on the previous page as accepted, which is where a
        // review can be written.
        String booking = book(patient, doctor, -2, "10:30", "videovisit", "instant");
        UserMainActivity shell = patientTrips(patient);
        waitRow(shell, 1, "Dr.Nisha Pal", "accepted").findViewById(R.id.buttonAccept).performClick();
        EditReviewActivity review = follow(shell, EditReviewActivity.class);
        assertEquals("Write Review", text(review, R.id.title));

        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.editReviewComments)).setText("Kind and clear.");
        // Tapping reset submits the form, and on success the screen finishes, which the next line
        // waits for.
        review.findViewById(R.id.reset).performClick();
        TestSupport.waitFor("review saved", review::isFinishing);
        JSONObject held = booking(patient, "user", booking);
        // A non-empty review_id shows that the server created a review for this booking.
        assertFalse(held.getString("review_id").isEmpty());
        assertEquals("Kind and clear.", held.getString("review"));
        // The rating of 4 set on the RatingBar is stored and returned as the string "4.0".
        assertEquals("4.0", held.getString("rating"));
    }

    @Test
    public void reviewFormChecksItsFieldsAndTheServerAnswer() throws Exception {
        String doctor = newDoctor("Omar Ali");
        String patient = newPatient("Bala");
        String booking = book(patient, doctor, -4, "15:00", "directvisit", "instant");
        UserMainActivity shell = patientTrips(patient);
        waitRow(shell, 1, "Dr.Omar Ali", "accepted").findViewById(R.id.buttonAccept).performClick();
        EditReviewActivity review = follow(shell, EditReviewActivity.class);
        EditText comment = review.findViewById(R.id.editReviewComments);

        // A comment with no rating is refused with the enter_rating toast before anything is sent.
        comment.setText("Fine.");
        review.findViewById(R.id.reset).performClick();
        assertEquals(review.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(3);
        // A rating with an empty comment is refused next with the empty_comments toast.
        comment.setText("");
        review.findViewById(R.id.reset).performClick();
        assertEquals(review.getString(R.string.empty_comments), ShadowToast.getTextOfLatestToast());
        // review_id is still empty, so neither refused attempt reached the server.
        assertEquals("", booking(patient, "user", booking).getString("review_id"));

        // Reviewed meanwhile (another device): the server refuses a second review and the form stays.
        TestSupport.post("api/writereview", "review_id", "", "review", "Good", "rating", "5.0", "user_id", patient,
                "doctor_id", doctor, "reservation_id", booking, "language", "en");
        // Both fields are valid again, so this submit reaches the server and meets the
        // duplicate-review refusal.
        comment.setText("Fine.");
        review.findViewById(R.id.reset).performClick();
        TestSupport.waitFor("refusal", () -> dialogMessage().equals("You have already reviewed this appointment"));
        assertFalse(review.isFinishing());
    }

    @Test
    public void patientEditsExistingReview() throws Exception {
        String doctor = newDoctor("Ruth Sen");
        String patient = newPatient("Chitra");
        String booking = book(patient, doctor, -6, "08:00", "videovisit", "instant");
        // The review exists before the shell opens, so the row should offer Edit Review and the
        // form should come prefilled.
        TestSupport.post("api/writereview", "review_id", "", "review", "Okay visit", "rating", "3.0", "user_id", patient,
                "doctor_id", doctor, "reservation_id", booking, "language", "en");
        UserMainActivity shell = patientTrips(patient);
        View row = waitRow(shell, 1, "Dr.Ruth Sen", "accepted");
        assertEquals("Edit Review", text(row, R.id.buttonAccept));
        row.findViewById(R.id.buttonAccept).performClick();
        EditReviewActivity review = follow(shell, EditReviewActivity.class);
        EditText comment = review.findViewById(R.id.editReviewComments);
        assertEquals("Okay visit", comment.getText().toString());
        // The stored rating of "3.0" is prefilled, compared with a tolerance of 0.01.
        assertEquals(3f, ((RatingBar) review.findViewById(R.id.ratingBar)).getRating(), 0.01);

        comment.setText("Better on second thought");
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(5);
        review.findViewById(R.id.reset).performClick();
        // The same submit button updates the existing review, and the server then returns the new
        // text and "5.0".
        TestSupport.waitFor("review updated", review::isFinishing);
        JSONObject held = booking(patient, "user", booking);
        assertEquals("Better on second thought", held.getString("review"));
        assertEquals("5.0", held.getString("rating"));
    }

    @Test
    public void doctorAcceptsAndDeclinesRequests() throws Exception {
        String doctor = newDoctor("Sunil Roy");
        String first = newPatient("Deepa");
        String second = newPatient("Esha");
        // Two requests for the same doctor and day at different times, both pending on the
        // doctor's upcoming page.
        String accepted = book(first, doctor, 2, "10:00", "directvisit", "request");
        String declined = book(second, doctor, 2, "11:00", "directvisit", "request");
        DoctorMainActivity shell = doctorBookings(doctor);

        // On the doctor's side, rows and details are matched by the patient's displayed name.
        BookingDetails details = openDetails(shell, waitRow(shell, 0, "Deepa Test", "pending"));
        // For a doctor viewing a pending request, the pay-now button carries the Accept label and
        // action.
        assertEquals("Accept", text(details, R.id.textViewButtonPayNow));
        details.findViewById(R.id.textViewButtonPayNow).performClick();
        // Accepting hides Decline and turns the accept button into Chat. The test waits for the
        // hide before checking the rest.
        TestSupport.waitFor("accepted", () -> details.findViewById(R.id.textViewButtonDecline).getVisibility() == View.GONE);
        assertEquals("Chat", text(details, R.id.textViewButtonAccept));
        assertEquals("accepted", booking(doctor, "doctor", accepted).getString("status"));

        BookingDetails other = openDetails(shell, waitRow(shell, 0, "Esha Test", "pending"));
        other.findViewById(R.id.textViewButtonDecline).performClick();
        TestSupport.waitFor("declined", () -> other.findViewById(R.id.textViewButtonDecline).getVisibility() == View.GONE);
        assertEquals("declined", booking(doctor, "doctor", declined).getString("status"));
    }

    @Test
    public void doctorAcceptsFromListButNotACancelledRequest() throws Exception {
        String doctor = newDoctor("Tara Jain");
        String patient = newPatient("Farah");
        String listed = book(patient, doctor, 5, "10:00", "videovisit", "request");
        String cancelled = book(newPatient("Gopal"), doctor, 5, "11:00", "directvisit", "request");
        String instant = book(newPatient("Hema"), doctor, 5, "12:00", "videovisit", "instant");
        DoctorMainActivity shell = doctorBookings(doctor);

        View row = waitRow(shell, 0, "Farah Test", "pending");
        assertEquals("Accept", text(row, R.id.buttonAccept));
        // Accepting straight from the list row; the row then re-renders with the accepted status.
        row.findViewById(R.id.buttonAccept).performClick();
        waitRow(shell, 0, "Farah Test", "accepted");
        assertEquals("accepted", booking(doctor, "doctor", listed).getString("status"));
        // An accepted instant booking: the doctor's "Cancel" declines it.
        View accepted = waitRow(shell, 0, "Hema Test", "accepted");
        // On an accepted instant booking, the doctor's decline button reads Cancel and declines
        // the booking.
        assertEquals("Cancel", text(accepted, R.id.buttonDecline));
        accepted.findViewById(R.id.buttonDecline).performClick();
        waitRow(shell, 0, "Hema Test", "declined");
        assertEquals("declined", booking(doctor, "doctor", instant).getString("status"));

        // The details open while the booking is still pending. The patient then cancels through
        // the API, so the screen now shows a stale status.
        BookingDetails details = openDetails(shell, waitRow(shell, 0, "Gopal Test", "pending"));
        TestSupport.post("api/cancelbooking", "user_id", booking(doctor, "doctor", cancelled).getString("user_id"),
                "booking_id", cancelled, "type", "user", "status", "cancelled");
        // Accept is tapped on the stale screen, and the server's refusal appears in a dialog.
        details.findViewById(R.id.textViewButtonPayNow).performClick();
        TestSupport.waitFor("refusal", () -> dialogMessage().equals("This booking is cancelled and cannot be accepted"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.textViewButtonDecline).getVisibility());
        // After the refusal, the details screen starts no other activity.
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
