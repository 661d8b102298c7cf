package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantenix.smartmeet.Utils.GetSet;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Fresh accounts and appointments on the stand-in, the signed-in start, and reading the screens. */
final class BookingFixture {

    private static int next = 0;

    private BookingFixture() {
    }

    /**
     * Starts the stand-in and Picasso's content provider, which gives Picasso.get() its context on a
     * device (Robolectric does not create the manifest's providers by itself).
     */
    static void start() throws Exception {
        TestSupport.startBackend();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lantenix.smartmeet.meetdoc.com.squareup.picasso");
        // The device is online: its network has internet access (what NetworkReceiver checks before calls and lists).
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    static String newPatient(String name) throws Exception {
        return TestSupport.post("api/usersignup", "email", unique(name), "password", "secret12", "first_name", name,
                "last_name", "Test", "language", "en").getJSONObject("result").getString("user_id");
    }

    static String newDoctor(String name) throws Exception {
        return TestSupport.post("api/doctorsignup", "email", unique(name), "password", "secret12", "full_name", name,
                "hospital_id", "1", "speciality_id", "1", "phone_number", "+919800000000", "country", "IN")
                .getJSONObject("result").getString("user_id");
    }

    private static String unique(String name) {
        return name.toLowerCase().replaceAll("[^a-z]", "") + (++next) + "." + System.nanoTime() + "@bookings.test";
    }

    /** An appointment days from today (GMT midnight, as the app sends dates) at time; returns its booking id. */
    static String book(String patient, String doctor, int days, String time, String slotType, String bookingType) throws Exception {
        long date = (System.currentTimeMillis() / 1000 / 86400 + days) * 86400;
        JSONObject answer = TestSupport.post("api/bookappointment", "user_id", patient, "doctor_id", doctor, "date", String.valueOf(date),
                "time", time, "slot_bookingtype", slotType, "booking_type", bookingType, "illness_id", "[\"1\"]",
                "doctor_fees", "500", "sitefees", "50", "tax", "25", "grand_total", "575", "currency", "₹", "currencycode", "INR",
                "paytoken", "instant".equals(bookingType) ? "tok_test" : "");
        assertEquals(answer.toString(), "true", answer.getString("status"));
        return answer.getString("bookingid");
    }

    /** The booking as the stand-in now holds it for that user. */
    static JSONObject booking(String userId, String type, String bookingId) throws Exception {
        JSONArray result = TestSupport.post("api/getbookingdetails", "user_id", userId, "type", type, "booking_id", bookingId)
                .getJSONArray("result");
        return result.getJSONObject(0);
    }

    /** Saves the session as the login screen does, then opens the shell the launcher forwards to. */
    static <T extends Activity> T signIn(String userId, String userType, String firstName, Class<T> shell) {
        GetSet.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE).edit().clear()
                .putBoolean("isLogged", true).putString("user_id", userId).putString("user_type", userType)
                .putString("first_name", firstName).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return follow(login, shell);
    }

    /** The activity the screen started last, built and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Lays the list out tall enough to bind every row and returns the row showing text, or null. */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean contains(View view, String text) {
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

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the app's alert dialog (MeetDocApplication.defaultdialog / disabledDialog) now showing, or "". */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialogmessage) == null) {
            return "";
        }
        return ((TextView) dialog.findViewById(R.id.dialogmessage)).getText().toString();
    }

    /** The list of one page (0 upcoming, 1 previous) of the bookings tab the shell shows, or null before it exists. */
    static RecyclerView page(FragmentActivity shell, int index) {
        Fragment tab = shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!(tab instanceof BookingFragment) || tab.getView() == null) {
            return null;
        }
        ((ViewPager) tab.getView().findViewById(R.id.bookingPager)).setCurrentItem(index);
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
        View[] found = new View[1];
        TestSupport.waitFor("booking row " + text + " " + status, () -> {
            RecyclerView list = page(shell, index);
            found[0] = list == null ? null : row(list, text);
            return found[0] != null && (status == null || status.equals(text(found[0], R.id.bookingDuoStatus)));
        });
        return found[0];
    }

    static BookingDetails openDetails(FragmentActivity shell, View row) {
        row.findViewById(R.id.mainLay).performClick();
        BookingDetails details = follow(shell, BookingDetails.class);
        TestSupport.waitFor("booking details", () -> details.findViewById(R.id.contentLay).getVisibility() == View.VISIBLE);
        return details;
    }

    static UserMainActivity patientTrips(String patient) {
        UserMainActivity shell = signIn(patient, "user", "Pat", UserMainActivity.class);
        shell.findViewById(R.id.tripsTabItem).performClick();
        return shell;
    }

    static DoctorMainActivity doctorBookings(String doctor) {
        DoctorMainActivity shell = signIn(doctor, "doctor", "Doc", DoctorMainActivity.class);
        shell.findViewById(R.id.listingTabItem).performClick();
        return shell;
    }
}
