/*
 * Robolectric tests that drive the patient's doctor search through UserMainActivity: the home
 * speciality list, the "show all" doctors list with name search and likes, the speciality picker
 * card, the filter screen with its pickers, and the blocked-account and no-location cases. setUp
 * runs before every test, so each test starts from an already signed-in patient. The helpers
 * showAll and pick hold the repeated tap sequences. Most steps wait through TestSupport.waitFor
 * because list contents arrive from the backend after the views exist.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.FindAndBook.row;
import static com.lantenix.smartmeet.meetdoc.FindAndBook.texts;
import static com.lantenix.smartmeet.meetdoc.TestSupport.follow;
import static com.lantenix.smartmeet.meetdoc.TestSupport.shown;
import static com.lantenix.smartmeet.meetdoc.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Browse specialities on home, search doctors, filter them. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorsJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, and in this order. No test in this class signs in on its own, so
        // each one relies on this signed-in patient.
        FindAndBook.start();
        FindAndBook.signedInPatient();
    }

    @Test
    public void homeListsSpecialitiesWithTheirDoctors() {
        UserMainActivity shell = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        RecyclerView list = shell.findViewById(R.id.list);
        // The first page is awaited with at least 10 rows instead of an exact count, because the
        // next page may already be on its way.
        TestSupport.waitFor("specialities", () -> list.getAdapter().getItemCount() >= 10);
        // Binding the last row asks for the next page. The wait after it holds until
        // HomeFragment.homeArray has no null entry, which is how this test knows that page has
        // landed.
        row(list, list.getAdapter().getItemCount() - 1);
        TestSupport.waitFor("next page", () -> !HomeFragment.homeArray.contains(null));
        // The eleven names are the first page plus the row that the second page brought in.
        assertEquals(Arrays.asList("General Physician", "Cardiology", "Dermatology", "Pediatrics", "Dentistry", "Orthopedics",
                "Neurology", "Psychiatry", "ENT", "Ophthalmology", "Gynecology"), texts(list, R.id.specialitytxt));
        // Row 1 is Cardiology, and each home row holds its own nested list of that speciality's
        // doctors.
        RecyclerView cardiology = row(list, 1).findViewById(R.id.doctor_view);
        assertEquals(Arrays.asList("Dr.Asha Rao", "Dr.Vikram Menon"), texts(cardiology, R.id.name));
        // The "show all" label ends in the doctor count in brackets; here it is "(2)" for the two
        // cardiologists checked above.
        assertTrue(((TextView) row(list, 1).findViewById(R.id.showall)).getText().toString().endsWith("(2)"));
    }

    /** Taps "show all" on a speciality row of the home list and returns the doctors list it opens. */
    private static RecyclerView showAll(UserMainActivity shell, int speciality) {
        // The speciality index points into this list, so the list must first hold all 11
        // specialities or a high index would have no row.
        RecyclerView home = shell.findViewById(R.id.list);
        TestSupport.waitFor("specialities", () -> home.getAdapter().getItemCount() == 11);
        row(home, speciality).findViewById(R.id.showall).performClick();
        // The click switches fragments inside the same shell, so the wait watches the fragment
        // that is shown and does not look for a new activity.
        TestSupport.waitFor("search screen", () -> shown(shell) instanceof SearchDoctors);
        return shown(shell).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void showAllThenTypeANameNarrowsTheDoctors() {
        UserMainActivity shell = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        RecyclerView doctors = showAll(shell, 1);
        // Speciality 1 is Cardiology, which has two doctors. The names in this list lack the "Dr."
        // prefix that the home rows show.
        TestSupport.waitFor("cardiologists", () -> doctors.getAdapter().getItemCount() == 2);
        assertEquals("Cardiology", text(shell, R.id.title));
        assertEquals(Arrays.asList("Asha Rao", "Vikram Menon"), texts(doctors, R.id.doc_name));

        ((EditText) shell.findViewById(R.id.search)).setText("vik");
        // The query "vik" is matched without regard to case, so it leaves only one of the two
        // doctors.
        TestSupport.waitFor("search answer", () -> doctors.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Vikram Menon"), texts(doctors, R.id.doc_name));

        // a liked doctor stays liked when the row is bound again
        row(doctors, 0).findViewById(R.id.doc_like).performClick();
        TestSupport.waitFor("liked", () -> likeIcon(doctors) == R.drawable.liked);
        // This makes the adapter bind row 0 again, so the assertion after it reads the icon the
        // adapter sets and not only the one the click set.
        doctors.getAdapter().notifyItemChanged(0);
        assertEquals(R.drawable.liked, likeIcon(doctors));
    }

    private static int likeIcon(RecyclerView doctors) {
        // The Robolectric shadow reports which drawable resource the image was created from, so
        // the caller can compare it with R.drawable.liked.
        return shadowOf(((ImageView) row(doctors, 0).findViewById(R.id.doc_like)).getDrawable()).getCreatedFromResId();
    }

    /** An answer for a list that was left, or replaced by a search while a page loaded, changes nothing. */
    @Test
    public void answersForALeftOrReplacedListAreDropped() throws Exception {
        // The sixteen added doctors fill speciality 0's first page of 15 rows (awaited below) and
        // leave more for a second page.
        for (int i = 1; i <= 16; i++) {
            TestSupport.newDoctor("Pager " + i);
        }
        ActivityController<UserMainActivity> left = Robolectric.buildActivity(UserMainActivity.class).setup();
        RecyclerView home = left.get().findViewById(R.id.list);
        TestSupport.waitFor("specialities", () -> home.getAdapter().getItemCount() == 11);
        row(home, 0).findViewById(R.id.showall).performClick();
        // the list is shown and asks for its first page; the app is closed before the answer
        left.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(left.get()) instanceof SearchDoctors);
        // The activity is destroyed before the reply comes. The sleep and the looper idle then let
        // that late reply be handled against a screen that is gone.
        left.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        UserMainActivity shell = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        RecyclerView doctors = showAll(shell, 0);
        TestSupport.waitFor("first page", () -> doctors.getAdapter().getItemCount() == 15);
        // Binding row 14, the last on the first page, asks for a second page. The search typed
        // just after it replaces the list while that page is still loading.
        row(doctors, 14);
        ((EditText) shell.findViewById(R.id.search)).setText("pager 9");
        // "pager 9" matches only Pager 9 among Pager 1 to 16, because no Pager 19 exists. Any row
        // left over from the stale page would make the list differ from that one name.
        TestSupport.waitFor("search answer", () -> Arrays.asList("Pager 9").equals(FindAndBook.textsIfSteady(doctors, R.id.doc_name)));
    }

    @Test
    public void homeSearchCardOpensTheChosenSpeciality() {
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity shell = controller.get();
        shell.findViewById(R.id.cardView).performClick();
        HomeSearchView search = follow(shell, HomeSearchView.class);
        RecyclerView specialities = search.findViewById(R.id.recyclerView);
        TestSupport.waitFor("specialities", () -> specialities.getAdapter().getItemCount() == 11);
        ((EditText) search.findViewById(R.id.search)).setText("derma");
        // No wait is needed here, because the typed text filters the rows that are already loaded.
        assertEquals(Arrays.asList("Dermatology"), texts(specialities, R.id.languagetext));
        row(specialities, 0).findViewById(R.id.listlayout).performClick();
        assertTrue(search.isFinishing());

        // The shell acts on the speciality chosen in the finished search screen when it resumes,
        // so pausing and resuming is what brings SearchDoctors up.
        controller.pause().resume();
        assertTrue(shown(shell) instanceof SearchDoctors);
        RecyclerView doctors = shown(shell).getView().findViewById(R.id.recyclerView);
        TestSupport.waitFor("dermatologists", () -> doctors.getAdapter().getItemCount() == 1);
        assertEquals("Dermatology", text(shell, R.id.title));
        assertEquals(Arrays.asList("Sarah Khan"), texts(doctors, R.id.doc_name));
    }

    /** Picks a row (by its text) in one of the filter's picker screens and hands the choice back. */
    private static void pick(FilterActivity filter, int field, Class<? extends Activity> pickerType, String choice, boolean apply) {
        filter.findViewById(field).performClick();
        Activity picker = follow(filter, pickerType);
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        // The picker loads its rows after it opens, so the choice is awaited by its text before
        // the row index is looked up.
        TestSupport.waitFor(choice, () -> texts(rows, R.id.languagetext).contains(choice));
        row(rows, texts(rows, R.id.languagetext).indexOf(choice)).findViewById(R.id.listlayout).performClick();
        // Only the language picker is called with apply set to true in this file; the other
        // pickers finish on the row tap alone, as the isFinishing check requires.
        if (apply) {
            picker.findViewById(R.id.apply).performClick();
        }
        assertTrue(picker.isFinishing());
        // This delivers the finished picker's result to the filter screen, which then shows the
        // choice in its field.
        FindAndBook.returnResult(filter, picker);
    }

    @Test
    public void filterNarrowsTheSearchToMatchingDoctors() {
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity shell = controller.get();
        showAll(shell, 0);
        shell.findViewById(R.id.galleryBtn).performClick();
        FilterActivity filter = follow(shell, FilterActivity.class);
        // The language picker reads the shared DoctorSignUpActivity.languagedetails list, so its
        // six entries must be loaded before that picker opens.
        TestSupport.waitFor("languages", () -> DoctorSignUpActivity.languagedetails.size() == 6);

        pick(filter, R.id.specialitylay, SpecialityActivity.class, "Cardiology", false);
        pick(filter, R.id.insurancelay, InsuranceListActivity.class, "Star Health", false);
        pick(filter, R.id.illnesslay, IllnessList.class, "Chest pain", false);
        pick(filter, R.id.langlay, LanguageListActivity.class, "Hindi", true);
        filter.findViewById(R.id.locationlay).performClick();
        ChooseLocation location = follow(filter, ChooseLocation.class);
        ((EditText) location.findViewById(R.id.searchLocation)).setText("Chennai");
        location.findViewById(R.id.searchBtn).performClick();
        ListView places = location.findViewById(R.id.placeList);
        // Place suggestions come from a lookup on the typed text, so the list is empty until that
        // answer arrives. Position 0 is the first suggestion.
        TestSupport.waitFor("places", () -> places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        FindAndBook.returnResult(filter, location);
        // Nearby is turned on only after a location is chosen; nearbyNeedsALocationFirst shows
        // that it is refused without one.
        filter.findViewById(R.id.nearbylay).performClick();
        filter.findViewById(R.id.female).performClick();
        assertEquals("Cardiology", text(filter, R.id.speciality));
        assertEquals("Chennai, Tamil Nadu, India", text(filter, R.id.locationtxt));
        assertEquals("Hindi", text(filter, R.id.language));
        filter.findViewById(R.id.apply).performClick();
        assertTrue(filter.isFinishing());

        // As in the search card test, the shell applies the filter when it resumes.
        controller.pause().resume();
        RecyclerView doctors = shown(shell).getView().findViewById(R.id.recyclerView);
        // the list reloads after the filter (more answers may still change it while it is read): read it once it holds still
        TestSupport.waitFor("filtered doctors", () -> Arrays.asList("Asha Rao").equals(FindAndBook.textsIfSteady(doctors, R.id.doc_name)));
        // The title follows the filter's speciality (Cardiology), though the list was opened from
        // speciality 0.
        assertEquals("Cardiology", text(shell, R.id.title));
    }

    @Test
    public void blockedAccountOnHomeEndsTheSession() throws Exception {
        // Account "20" is one that the backend reports as blocked, as the dialog text asserted
        // below shows.
        TestSupport.launchSignedIn("20", "user", UserMainActivity.class);
        UserMainActivity shell = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        TestSupport.waitFor("session cleared", () -> !TestSupport.prefs().getBoolean("isLogged", false));
        // The stored user id is blanked along with the logged-in flag.
        assertEquals("", GetSet.getUserId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your account has been blocked by the admin", ((TextView) dialog.findViewById(R.id.dialogmessage)).getText().toString());
        dialog.findViewById(R.id.dialogokay).performClick();
        assertTrue(shell.isFinishing());
        // This checks that tapping OK both finishes the shell and starts the login screen.
        follow(shell, LoginActivity.class);
    }

    @Test
    public void searchWithoutMatchesOrChoiceChangesNothing() {
        ActivityController<UserMainActivity> controller = Robolectric.buildActivity(UserMainActivity.class).setup();
        UserMainActivity shell = controller.get();
        shell.findViewById(R.id.cardView).performClick();
        HomeSearchView search = follow(shell, HomeSearchView.class);
        RecyclerView specialities = search.findViewById(R.id.recyclerView);
        TestSupport.waitFor("specialities", () -> specialities.getAdapter().getItemCount() == 11);
        // Backing out with no speciality picked must leave the home fragment in place after
        // resume.
        search.findViewById(R.id.back).performClick();
        assertTrue(search.isFinishing());
        controller.pause().resume();
        assertTrue(shown(shell) instanceof HomeFragment);

        RecyclerView doctors = showAll(shell, 1);
        TestSupport.waitFor("cardiologists", () -> doctors.getAdapter().getItemCount() == 2);
        ((EditText) shell.findViewById(R.id.search)).setText("nobody");
        // A search with no match shows the empty layout and hides the total count, with the
        // adapter left at zero rows.
        TestSupport.waitFor("empty view", () -> shell.findViewById(R.id.nullLay).getVisibility() == View.VISIBLE);
        assertEquals(0, doctors.getAdapter().getItemCount());
        assertEquals(View.GONE, shell.findViewById(R.id.total_cnt).getVisibility());
    }

    @Test
    public void nearbyNeedsALocationFirst() {
        // The filter is built directly with a speciality id and name in the intent extras; no
        // location has been chosen.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("speciality_id", "2").putExtra("speciality_name", "Cardiology")).setup().get();
        filter.findViewById(R.id.nearbylay).performClick();
        assertEquals(filter.getString(R.string.choose_loc), ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.apply).performClick();
        // Apply still writes the flag into the static FilterActivity.filterParam map, as the
        // string "false".
        assertEquals("false", FilterActivity.filterParam.get("isNearby"));
    }
}
