package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

/** Appointments on the stand-in and the bookings tabs and details that show them. */
final class BookingFixture {

    private BookingFixture() {
    }

    /** An appointment days from today (GMT midnight, as the app sends dates) at time; returns its booking id. */
    static String book(String patient, String doctor, int days, String time, String slotType, String bookingType) throws Exception {
        // Whole days since the epoch, floored, plus days, times 86400 gives a GMT midnight in
        // seconds. For example, 1,700,000,000 s is day 19675; with days 2 that gives 19677 × 86400
        // = 1,700,092,800. A negative days value gives a past date.
        long date = (System.currentTimeMillis() / 1000 / 86400 + days) * 86400;
        // grand_total 575 is 500 + 50 + 25, the "₹ 575" the details screen shows. Only instant
        // bookings send a pay token; request bookings send an empty one.
        JSONObject answer = TestSupport.post("api/bookappointment", "user_id", patient, "doctor_id", doctor, "date", String.valueOf(date),
                "time", time, "slot_bookingtype", slotType, "booking_type", bookingType, "illness_id", "[\"1\"]",
                "doctor_fees", "500", "sitefees", "50", "tax", "25", "grand_total", "575", "currency", "₹", "currencycode", "INR",
                "paytoken", "instant".equals(bookingType) ? "tok_test" : "");
        // The whole reply is the assertion message, so a refusal shows the server's reason.
        assertEquals(answer.toString(), "true", answer.getString("status"));
        return answer.getString("bookingid");
    }

    /** The booking as the stand-in now holds it for that user. */
    static JSONObject booking(String userId, String type, String bookingId) throws Exception {
        JSONArray result = TestSupport.post("api/getbookingdetails", "user_id", userId, "type", type, "booking_id", bookingId)
                .getJSONArray("result");
        // This assumes at least one result. An empty array makes getJSONObject(0) throw.
        return result.getJSONObject(0);
    }

    /** Lays the list out tall enough to bind every row and returns the row showing text, or null. */
    static View row(RecyclerView list, String text) {
        // An exact 20000 px height makes the RecyclerView bind rows far past one screen. Rows
        // beyond 20000 px are still not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // The first row whose text contains text wins. This is a substring match, so names must be
        // unique within a test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view or any view below it shows text. */
    static boolean contains(View view, String text) {
        // Only TextView text counts. Other views with text-like content never match.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list of one page (0 upcoming, 1 previous) of the bookings tab the shell shows, or null before it exists. */
    static RecyclerView page(FragmentActivity shell, int index) {
        Fragment tab = TestSupport.shown(shell);
        if (!(tab instanceof BookingFragment) || tab.getView() == null) {
            return null;
        }
        ((ViewPager) tab.getView().findViewById(R.id.bookingPager)).setCurrentItem(index);
        // Any index other than 0 means the previous page.
        Class<?> kind = index == 0 ? BookingDuoFragment.class : BookingDuoPreviousFragment.class;
        for (Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(child) && child.getView() != null) {
                return child.getView().findViewById(R.id.recyclerViewBooking);
            }
        }
        return null;
    }

    /** Waits until that page shows a row with text (and, when status is given, that status) and returns it. */
    static View waitRow(FragmentActivity shell, int index, String text, String status) {
        // A one-element array, because the lambda can only capture an effectively final local. It
        // keeps the last row seen, for the caller.
        View[] found = new View[1];
        TestSupport.waitFor("booking row " + text + " " + status, () -> {
            RecyclerView list = page(shell, index);
            found[0] = list == null ? null : row(list, text);
            // The status must equal the row's status text exactly. A null status accepts any.
            return found[0] != null && (status == null || status.equals(TestSupport.text(found[0], R.id.bookingDuoStatus)));
        });
        return found[0];
    }

    /** Taps the booking row and returns its details screen, loaded. */
    static BookingDetails openDetails(FragmentActivity shell, View row) {
        // The click goes to mainLay, not to the row's root view.
        row.findViewById(R.id.mainLay).performClick();
        BookingDetails details = TestSupport.follow(shell, BookingDetails.class);
        // The details screen counts as loaded once contentLay is visible.
        TestSupport.waitFor("booking details", () -> details.findViewById(R.id.contentLay).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Signs the patient in and opens the bookings tab of the patient shell. */
    static UserMainActivity patientTrips(String patient) throws Exception {
        UserMainActivity shell = TestSupport.signIn(patient, "user", UserMainActivity.class);
        // The tab item ids differ between the patient and doctor shells.
        shell.findViewById(R.id.tripsTabItem).performClick();
        return shell;
    }

    /** Signs the doctor in and opens the bookings tab of the doctor shell. */
    static DoctorMainActivity doctorBookings(String doctor) throws Exception {
        DoctorMainActivity shell = TestSupport.signIn(doctor, "doctor", DoctorMainActivity.class);
        shell.findViewById(R.id.listingTabItem).performClick();
        return shell;
    }
}
