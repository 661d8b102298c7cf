/*
 * Drives the patient's doctor-booking and payment screens under Robolectric after
 * FindAndBook.start(), then checks what the backend stored by posting to its API directly. setUp
 * signs in a patient whose id scopes bookings() and makes each Stripe test token unique. tearDown
 * clears the static Stripe test token and StripeActivityTemp.completePayment, so neither carries
 * into the next test. Screens are reached by following the activity each click starts, and
 * waitFor() holds a test until a condition on asynchronously filled views becomes true.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.FindAndBook.row;
import static com.lantenix.smartmeet.meetdoc.FindAndBook.texts;
import static com.lantenix.smartmeet.meetdoc.TestSupport.follow;
import static com.lantenix.smartmeet.meetdoc.TestSupport.shown;
import static com.lantenix.smartmeet.meetdoc.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.appRTC.CallActivity;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/** Book an appointment slot and pay, instant video call from home, pay a pending booking. */
@RunWith(RobolectricTestRunner.class)
public class BookAppointmentJobTest {

    /**
     * The signed-in patient's id. It is used as user_id in direct posts and as a suffix that makes
     * each payment token recognisable.
     */
    private String patient;

    @Before
    public void setUp() throws Exception {
        FindAndBook.start();
        patient = FindAndBook.signedInPatient();
    }

    @After
    public void tearDown() {
        Stripe.setTestToken(null);
        StripeActivityTemp.completePayment = false;
    }

    private JSONArray bookings() throws Exception {
        // Returns only the patient's current bookings, as seen from the user side; the count
        // checks assume the patient starts with none.
        return TestSupport.post("api/getbookings", "user_id", patient, "type", "user", "booking_type", "current").getJSONArray("result");
    }

    /**
     * Fills the card widget's fields by their tags. The expiry is December of the two-digit
     * current year plus three (year 24 gives 12/27), so the card is not expired.
     */
    private static void enterCard(Activity stripe) {
        View card = stripe.findViewById(R.id.card_input_widget);
        ((EditText) card.findViewWithTag("card_number")).setText("4242 4242 4242 4242");
        ((EditText) card.findViewWithTag("expiry_date")).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 3));
        ((EditText) card.findViewWithTag("cvc")).setText("123");
        ((EditText) card.findViewWithTag("postal_code")).setText("600001");
    }

    /** Profile of Dr. Asha Rao -> "Book" -> a working day after today and its first free slot. */
    private ActivityController<AppointmentActivity> chooseSlot() {
        // Opens doctor 2's profile directly by intent extra, then waits for its scroll view to
        // appear before tapping Book.
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class,
                new Intent().putExtra("doctor_id", "2")).setup().get();
        TestSupport.waitFor("profile", () -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.book).performClick();
        ActivityController<AppointmentActivity> controller = TestSupport.followController(details, AppointmentActivity.class);
        AppointmentActivity appointment = controller.get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // Row 2 matches the day two days ahead of today. When that day is a Sunday, row 3, the day
        // after, is taken instead, so a run on a Friday picks Monday.
        int position = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 3 : 2;
        row(appointment.findViewById(R.id.dateList), position).findViewById(R.id.dateLay).performClick();
        RecyclerView slots = appointment.findViewById(R.id.slotList);
        TestSupport.waitFor("slots", () -> slots.getAdapter().getItemCount() > 0);
        int free = 0;
        // Slots drawn with alpha below 1 are not free, so the index moves to the first fully
        // opaque slot.
        while (row(slots, free).findViewById(R.id.slotTime).getAlpha() < 1f) {
            free++;
        }
        row(slots, free).findViewById(R.id.slotTime).performClick();
        // The controller is returned so callers can pause and resume the booking screen.
        return controller;
    }

    /** The reason Fever, picked in the reasons list the booking screen opens. */
    private static void chooseReason(ActivityController<AppointmentActivity> controller) {
        AppointmentActivity appointment = controller.get();
        appointment.findViewById(R.id.reason).performClick();
        IllnessList reasons = follow(appointment, IllnessList.class);
        RecyclerView rows = reasons.findViewById(R.id.recyclerView);
        TestSupport.waitFor("reasons", () -> rows.getAdapter().getItemCount() > 0);
        // Both known reasons must be listed; Fever is then selected by its position among the row
        // texts.
        assertTrue(texts(rows, R.id.languagetext).containsAll(Arrays.asList("Fever", "Chest pain")));
        row(rows, texts(rows, R.id.languagetext).indexOf("Fever")).findViewById(R.id.listlayout).performClick();
        reasons.findViewById(R.id.apply).performClick();
        assertTrue(reasons.isFinishing());
        // The booking screen is paused and resumed before the chosen reason is expected in its
        // field.
        controller.pause().resume();
        assertEquals("Fever", text(appointment, R.id.reason));
    }

    @Test
    public void bookASlotAndPayByCard() throws Exception {
        ActivityController<AppointmentActivity> controller = chooseSlot();
        chooseReason(controller);
        AppointmentActivity appointment = controller.get();
        // The booking screen shows the doctor fee of 500, while the payment button for the same
        // booking shows a total of 575.
        assertEquals("₹500", text(appointment, R.id.fee));
        appointment.findViewById(R.id.proceed).performClick();
        StripeActivityTemp stripe = follow(appointment, StripeActivityTemp.class);
        assertEquals(stripe.getString(R.string.pay) + " ₹575", text(stripe, R.id.payOk));
        enterCard(stripe);
        // A per-patient token lets the stored booking's paytoken prove that this payment created
        // it.
        Stripe.setTestToken("tok_book_" + patient);
        stripe.findViewById(R.id.payOk).performClick();
        TestSupport.waitFor("payment", stripe::isFinishing);
        PaymentSuccess success = follow(stripe, PaymentSuccess.class);
        assertTrue(text(success, R.id.successMessage).contains("appointment is booked"));
        success.findViewById(R.id.done).performClick();
        UserMainActivity shell = follow(success, UserMainActivity.class);
        // Done returns to the user shell with the bookings tab shown.
        assertTrue(shown(shell) instanceof BookingFragment);

        JSONArray booked = bookings();
        assertEquals(1, booked.length());
        JSONObject booking = booked.getJSONObject(0);
        assertEquals("2", booking.getString("doctor_id"));
        assertEquals("tok_book_" + patient, booking.getString("paytoken"));
        // A slot chosen from the date list is stored as a direct visit, with the chosen reason as
        // its first booking reason.
        assertEquals("directvisit", booking.getString("slot_type"));
        assertEquals("Fever", booking.getJSONArray("booking_reason").getJSONObject(0).getString("name"));
    }

    @Test
    public void missingReasonOrRefusedCardBooksNothingUntilRetried() throws Exception {
        ActivityController<AppointmentActivity> controller = chooseSlot();
        AppointmentActivity appointment = controller.get();
        appointment.findViewById(R.id.proceed).performClick();
        // Without a reason, Proceed only shows a toast and starts nothing.
        assertEquals("Please choose the reason for your visit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(appointment).getNextStartedActivity());
        chooseReason(controller);
        appointment.findViewById(R.id.proceed).performClick();
        StripeActivityTemp stripe = follow(appointment, StripeActivityTemp.class);
        stripe.findViewById(R.id.payOk).performClick();
        // Paying with an empty card form is rejected locally with a toast, and the button stays
        // enabled for another try.
        assertEquals(stripe.getString(R.string.invalid_card_data), ShadowToast.getTextOfLatestToast());
        assertTrue(stripe.findViewById(R.id.payOk).isEnabled());

        enterCard(stripe);
        // This attempt has no Stripe test token set. The server's refusal must keep the payment
        // screen open, close its progress dialog and store no booking.
        stripe.findViewById(R.id.payOk).performClick();
        TestSupport.waitFor("refusal", () -> ShadowToast.getTextOfLatestToast().contains("not available"));
        assertTrue(!stripe.isFinishing());
        assertFalse("the refusal takes the progress dialog down", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, bookings().length());

        // Retrying on the same payment screen with a token then books once.
        Stripe.setTestToken("tok_retry_" + patient);
        stripe.findViewById(R.id.payOk).performClick();
        TestSupport.waitFor("payment", stripe::isFinishing);
        assertEquals(1, bookings().length());
    }

    @Test
    public void instantVideoCallFromHome() throws Exception {
        // Another patient took this doctor's free call (tomorrow, 5:30, as the home screen books it) first.
        TestSupport.post("api/bookappointment", "user_id", TestSupport.newPatient("Ojas"), "doctor_id", "2", "booking_type", "instant",
                "date", String.valueOf((System.currentTimeMillis() / 1000 / 86400 + 1) * 86400), "time", "5:30", "grand_total", "0", "paytoken", "");
        // Builds the patient shell directly and waits until its home list has all its rows before
        // using the first doctor's video button.
        UserMainActivity shell = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        RecyclerView home = shell.findViewById(R.id.list);
        TestSupport.waitFor("specialities", () -> home.getAdapter().getItemCount() == 11);
        // The video button belongs to the first doctor card in the nested doctor list of the home
        // list's first row.
        View video = row(row(home, 0).findViewById(R.id.doctor_view), 0).findViewById(R.id.ivVideoCall);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        TestSupport.waitFor("call screen", () -> shadowOf(shell).peekNextStartedActivity() != null);
        CallActivity call = follow(shell, CallActivity.class);

        // Despite the other patient's earlier booking, this patient gets exactly one booking of
        // doctor 2. It is free, it is a video visit, and its booking id is used as the call room
        // id.
        JSONArray booked = bookings();
        assertEquals(1, booked.length());
        JSONObject booking = booked.getJSONObject(0);
        assertEquals("2", booking.getString("doctor_id"));
        assertEquals("0", booking.getString("grand_total"));
        assertEquals("videovisit", booking.getString("slot_type"));
        assertEquals(booking.getString("booking_id"), call.getIntent().getStringExtra(CallActivity.EXTRA_ROOMID));
        assertNotNull(FindAndBook.withText(call.getWindow().getDecorView(), "Asha Rao"));

        // A second tap opens the call in the same room and creates no new booking.
        video.performClick();
        TestSupport.waitFor("second call", () -> shadowOf(shell).peekNextStartedActivity() != null);
        assertEquals(booking.getString("booking_id"), follow(shell, CallActivity.class).getIntent().getStringExtra(CallActivity.EXTRA_ROOMID));
        assertEquals(1, bookings().length());
    }

    /** A request booking of Dr. Vikram Menon that the doctor has accepted and that is not paid yet. */
    private String acceptedUnpaidBooking() throws Exception {
        // Epoch seconds at a day boundary about 150 days ahead, shifted by the numeric patient id
        // so different patients get different days. For example, day number 20000 and patient 7
        // give 20157 * 86400 = 1741564800.
        long day = (System.currentTimeMillis() / 1000 / 86400 + 150 + Long.parseLong(patient)) * 86400;
        // The grand total of 920 is the 800 fee plus the 80 site fee plus the 40 tax; the payment
        // screen later shows the same 920.
        String booking = TestSupport.post("api/bookappointment", "user_id", patient, "doctor_id", "3", "date", "" + day, "time", "10:00",
                "slot_bookingtype", "directvisit", "doctor_fees", "800", "sitefees", "80", "tax", "40", "grand_total", "920",
                "illness_id", "[\"4\"]").getString("bookingid");
        // Posting as user 3, the doctor, with status accepted through the cancel endpoint must
        // return status true, and the booking stays unpaid.
        assertEquals("true", TestSupport.post("api/cancelbooking", "user_id", "3", "booking_id", booking, "status", "accepted").getString("status"));
        return booking;
    }

    private static BookingDetails openBooking(String booking, String patient) {
        // BookingDetails is opened as a current booking, with the map of booking and user ids
        // passed in the ValuesBookingDetails extra.
        HashMap<String, String> row = new HashMap<>();
        row.put("booking_id", booking);
        row.put("user_id", patient);
        BookingDetails details = Robolectric.buildActivity(BookingDetails.class, new Intent()
                .putExtra("ValuesBookingDetails", row).putExtra("FragmentStatus", "Current")).setup().get();
        // Waits until contentLay is visible before reading the screen.
        TestSupport.waitFor("booking", () -> details.findViewById(R.id.contentLay).getVisibility() == View.VISIBLE);
        return details;
    }

    private JSONObject booking(String id) throws Exception {
        return TestSupport.post("api/getbookingdetails", "user_id", patient, "type", "user", "booking_id", id).getJSONArray("result").getJSONObject(0);
    }

    @Test
    public void payAPendingBookingByCard() throws Exception {
        String id = acceptedUnpaidBooking();
        BookingDetails details = openBooking(id, patient);
        assertEquals("Pay", text(details, R.id.textViewButtonPayNow));
        assertEquals(View.VISIBLE, details.findViewById(R.id.textViewButtonPayNow).getVisibility());
        details.findViewById(R.id.textViewButtonPayNow).performClick();
        StripeActivityTemp stripe = follow(details, StripeActivityTemp.class);
        assertEquals(stripe.getString(R.string.pay) + " ₹920", text(stripe, R.id.payOk));
        enterCard(stripe);
        Stripe.setTestToken("tok_pending_" + patient);
        stripe.findViewById(R.id.payOk).performClick();
        TestSupport.waitFor("payment", stripe::isFinishing);
        follow(stripe, PaymentSuccess.class);
        // The server marks the booking Paid and stores this payment's token.
        assertEquals("Paid", booking(id).getString("orderstatus"));
        assertEquals("tok_pending_" + patient, booking(id).getString("paytoken"));

        // The booking screen left behind still offers "Pay": the server refuses a second payment.
        details.findViewById(R.id.textViewButtonPayNow).performClick();
        StripeActivityTemp again = follow(details, StripeActivityTemp.class);
        enterCard(again);
        again.findViewById(R.id.payOk).performClick();
        // The refused second payment finishes the payment screen with a toast, opens no success
        // screen and leaves the first token stored.
        TestSupport.waitFor("refusal", again::isFinishing);
        assertEquals("This booking cannot be paid now", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("tok_pending_" + patient, booking(id).getString("paytoken"));
    }
}
