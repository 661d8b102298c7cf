/*
 * Robolectric tests for the host side of the space-rental part of the app: listing a new space
 * through the multi-step ListSpaceStepOne wizard, editing a listing's title, amenities, check-in
 * and check-out times and guest count, and counting reservations on the host dashboard and
 * calendar. Screens are reached the way a host taps through them, starting from the guest shell
 * built by RentalGuestJobTest's helpers, whose settle, laidOut and showTab wait on and lay out the
 * views. The backend is seeded and read back through TestSupport.post, so each test checks both
 * the screen and what the server stored. The static helpers hostShell, openListingEditor, listing
 * and newestListing are package-visible so other tests can reuse them.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.guestShell;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.laidOut;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.settle;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.showTab;
import static com.lantenix.smartmeet.meetdoc.TestSupport.follow;
import static com.lantenix.smartmeet.meetdoc.TestSupport.shown;
import static com.lantenix.smartmeet.meetdoc.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lantenix.smartmeet.JsonParsing.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

/** Legacy space-rental host jobs. */
@RunWith(RobolectricTestRunner.class)
public class RentalHostJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // With the choreographer paused, frame callbacks do not run on their own; the views in
        // these tests are waited on through settle and laid out through laidOut.
        ShadowChoreographer.setPaused(true);
        // No platform geocoder (Robolectric's cannot answer the blocking lookup): places resolve through
        // Google's geocoding web service at Configs.GOOGLE_MAPS_URL, the stand-in.
        ShadowGeocoder.setIsPresent(false);
    }

    static JSONObject newestListing(String hostId) throws Exception {
        // The reply's element 0 is taken as the newest listing, so this relies on the server's
        // order. An empty result throws a JSONException.
        return TestSupport.post("api/mylistings", "user_id", hostId).getJSONArray("result").getJSONObject(0);
    }

    /** From the profile tab list a new space: room type, property type, place, rooms and basis. */
    @Test
    public void hostListsASpace() throws Exception {
        GuestMainActivity shell = guestShell("host@meetdoc.test").get();
        showTab(shell, R.id.profileTabItem);
        settle("menu", () -> shell.findViewById(R.id.addListLay) != null);
        shell.findViewById(R.id.addListLay).performClick();
        ListSpaceStepOne wizard = follow(shell, ListSpaceStepOne.class);
        View root = wizard.getWindow().getDecorView();
        // The text is read from the window's decor view, because the wizard swaps its step layouts
        // inside that window.
        settle("room types", () -> text(root, R.id.secondText).equals("Private room"));
        wizard.findViewById(R.id.secondText).performClick();
        settle("property types", () -> text(wizard, R.id.secondText).equals("House"));
        // The permissions are granted before the tap that opens the location step, which needs
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.LOCATION_PERMISSIONS);
        wizard.findViewById(R.id.secondText).performClick();

        settle("location", () -> wizard.findViewById(R.id.searchView) != null);
        AutoCompleteTextView place = wizard.findViewById(R.id.searchView);
        place.setText("Chennai, Tamil Nadu, India");
        // The item click listener is called directly with position 0, which stands for picking the
        // first dropdown suggestion for the typed text.
        place.getOnItemClickListener().onItemClick(null, place, 0, 0);
        // The static SelectLocationMap.lat leaves zero only once the place has been resolved. That
        // needs the geocoding lookup, since the platform geocoder is switched off in setUp.
        settle("place found", () -> SelectLocationMap.lat != 0);
        wizard.findViewById(R.id.next).performClick();
        settle("rooms", () -> wizard.findViewById(R.id.durationSpin) != null);

        // a country that is not in the list is asked for again, though another one was chosen before
        placeAgain(wizard, "Springfield, Ohio, Atlantis");
        // Next on the rooms step is refused with a toast while the chosen place names a country
        // outside the list.
        wizard.findViewById(R.id.roomNext).performClick();
        assertEquals(wizard.getString(R.string.Please_choose_your_location), ShadowToast.getTextOfLatestToast());
        placeAgain(wizard, "Chennai, Tamil Nadu, India");
        wizard.findViewById(R.id.guestPlus).performClick();
        wizard.findViewById(R.id.bedPlus).performClick();
        ((Spinner) wizard.findViewById(R.id.durationSpin)).setSelection(2);
        // Next on the rooms step is awaited until a basis has been picked.
        settle("basis chosen", () -> wizard.findViewById(R.id.roomNext).getVisibility() == View.VISIBLE);
        wizard.findViewById(R.id.roomNext).performClick();
        // The wizard finishes once the server has created the listing, and then hands over to the
        // checklist screen.
        settle("listing created", wizard::isFinishing);
        ListSpaceStepTwo checklist = follow(wizard, ListSpaceStepTwo.class);
        settle("checklist", () -> text(checklist, R.id.listName).equals("Private room in Chennai"));

        JSONObject created = newestListing("6");
        // The checklist's name is the room type joined to the city with " in ", as this string
        // rebuilds it from the stored fields.
        assertEquals("Private room in Chennai", created.getString("room_name") + " in " + created.getString("city"));
        assertEquals("2", created.getString("property_id"));
        // One tap each on guest plus and bed plus gives 2, so both counters start at 1.
        assertEquals("2", created.getString("accommodates"));
        assertEquals("2", created.getString("bedrooms"));
        assertEquals("pernight", created.getString("duration_type"));
        // The latitude is compared within 1e-4, since it comes back as a string of the geocoded
        // coordinate.
        assertEquals(13.0827, Double.parseDouble(created.getString("lat")), 1e-4);
    }

    /** From the rooms step goes back to the location step, types the place and comes back to the rooms step. */
    private static void placeAgain(ListSpaceStepOne wizard, String place) {
        // Back on the rooms step returns to the location step instead of finishing the wizard.
        wizard.onBackPressed();
        settle("location again", () -> wizard.findViewById(R.id.searchView) != null);
        ((AutoCompleteTextView) wizard.findViewById(R.id.searchView)).setText(place);
        wizard.findViewById(R.id.next).performClick();
        settle("rooms", () -> wizard.findViewById(R.id.durationSpin) != null);
    }

    static JSONObject listing(String hostId, String listId) throws Exception {
        // The limit of 50 lets this helper find listings that the newest-first helper above would
        // miss. A missing id fails the test with an AssertionError.
        JSONArray rows = TestSupport.post("api/mylistings", "user_id", hostId, "limit", "50").getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("list_id").equals(listId)) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no listing " + listId);
    }

    /** Logs in at the rental start and opens the host shell as a host does: the guest menu's "Switch to hosting". */
    static HostMainActivity hostShell(String email) throws Exception {
        GuestMainActivity guest = guestShell(email).get();
        showTab(guest, R.id.profileTabItem);
        settle("menu", () -> guest.findViewById(R.id.switchLay) != null);
        guest.findViewById(R.id.switchLay).performClick();
        // The guest shell finishes when hosting is switched on, and the host shell opens in its
        // place.
        settle("switched", guest::isFinishing);
        return follow(guest, HostMainActivity.class);
    }

    /** Opens the host shell's listings tab and the editor of the listing with this name, as the host taps it. */
    static EditListing openListingEditor(HostMainActivity host, String name) {
        ((BottomNavigationView) host.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.listingTabItem);
        // The tab is treated as ready only when MyListings is shown and its swipe layout is
        // visible, that is, once its rows have loaded.
        settle("my listings", () -> {
            Fragment tab = shown(host);
            return tab instanceof MyListings && tab.getView().findViewById(R.id.swipeLayout).getVisibility() == View.VISIBLE;
        });
        RecyclerView mine = laidOut(host.findViewById(R.id.listView));
        // The loop starts at index 1, so child 0 is never matched. It clicks the edit button of
        // every child whose name matches.
        for (int i = 1; i < mine.getChildCount(); i++) {
            if (text(mine.getChildAt(i), R.id.name).equals(name)) {
                mine.getChildAt(i).findViewById(R.id.editListing).performClick();
            }
        }
        EditListing edit = follow(host, EditListing.class);
        settle("listing", () -> text(edit, R.id.listName).equals(name));
        return edit;
    }

    /** The host shell opens on the host's inbox; in its listings, rename a (fresh) listing, tick an amenity, pick check-in and check-out, add a guest. */
    @Test
    public void hostManagesListings() throws Exception {
        // A fresh listing for host "6" is created through the API, so the test edits a listing no
        // earlier test has changed.
        String listId = TestSupport.post("api/createlisting", "user_id", "6", "list_name", "Garden flat in Koregaon Park", "home_type", "1",
                "room_type", "1", "city", "Pune", "country_id", "1", "latitude", "18.5362", "longitude", "73.8940", "price", "1500",
                "duration_type", "pernight", "accomodates", "2", "photo", "[\"garden.png\"]").getJSONObject("result").getString("list_id");
        HostMainActivity host = hostShell("host@meetdoc.test");
        RecyclerView inbox = host.findViewById(R.id.recyclerView);
        // The host shell opens on its inbox, which here holds one conversation.
        settle("host inbox", () -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() == 1);
        assertEquals("Yes, it is. Happy to host you!", text(laidOut(inbox).getChildAt(0), R.id.messageLastMessage));
        // the tabs are named for the screens they open: inbox, calendar, My listings, dashboard, profile
        Menu tabs = ((BottomNavigationView) host.findViewById(R.id.bottomNav)).getMenu();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            names.append(tabs.getItem(i).getTitle()).append(' ');
        }
        // The trailing space comes from the loop adding one after every title.
        assertEquals("Message Calendar Listings Dashboard Profile ", names.toString());
        EditListing edit = openListingEditor(host, "Garden flat in Koregaon Park");
        View page = edit.getWindow().getDecorView();

        edit.findViewById(R.id.titleLay).performClick();
        Edititem title = follow(edit, Edititem.class);
        ((EditText) title.findViewById(R.id.subedittext)).setText("Garden flat by Koregaon Park");
        title.findViewById(R.id.save).performClick();
        settle("title saved", title::isFinishing);
        assertEquals("Garden flat by Koregaon Park", text(page, R.id.listName));

        edit.findViewById(R.id.amenitiesLay).performClick();
        SelectAmenities amenities = follow(edit, SelectAmenities.class);
        RecyclerView choices = amenities.findViewById(R.id.recyclerView);
        settle("amenities", () -> choices.getAdapter() != null && choices.getAdapter().getItemCount() > 4);
        // Only laid-out children exist to be searched, so the list is laid out before the loop
        // reads them.
        laidOut(choices);
        for (int i = 0; i < choices.getChildCount(); i++) {
            // Some children have no typeName view, and the null check skips them before their text
            // is read.
            if (((TextView) choices.getChildAt(i).findViewById(R.id.typeName) != null)
                    && text(choices.getChildAt(i), R.id.typeName).equals("Pool")) {
                choices.getChildAt(i).findViewById(R.id.mainLay).performClick();
            }
        }
        amenities.findViewById(R.id.save).performClick();
        settle("amenities saved", amenities::isFinishing);

        edit.findViewById(R.id.gridLay).performClick();
        ListSpaceMoreDetails calendar = follow(edit, ListSpaceMoreDetails.class);
        calendar.findViewById(R.id.always).performClick();
        ((EditText) calendar.findViewById(R.id.minStay)).setText("1");
        ((EditText) calendar.findViewById(R.id.maxStay)).setText("7");
        calendar.findViewById(R.id.timeLay).performClick();
        // The first pick sets check-in and the second sets check-out, so 14 and 11 show as "2 PM"
        // and "11 AM".
        TestSupport.pickTime(calendar, "TimePickerDialog", 14);
        TestSupport.pickTime(calendar, "TimePickerDialog", 11);
        assertEquals("2 PM", text(calendar, R.id.checkInTime));
        assertEquals("11 AM", text(calendar, R.id.checkOutTime));
        calendar.findViewById(R.id.saveLay).performClick();
        settle("calendar saved", calendar::isFinishing);

        edit.findViewById(R.id.guestPlus).performClick();
        // One more tap raises the guest count from 2 to 3.
        assertEquals("3 " + edit.getString(R.string.guest), text(page, R.id.guest));
        edit.findViewById(R.id.back).performClick();
        // Leaving the editor is what saves the counts. The server is polled until accommodates
        // reads "3", and a failed request ends the wait with an AssertionError.
        settle("counts saved", () -> {
            try {
                return listing("6", listId).getString("accommodates").equals("3");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject saved = listing("6", listId);
        assertEquals("Garden flat by Koregaon Park", saved.getString("list_name"));
        assertEquals("5", saved.getString("additional_amenities"));
        // The two picked hours are stored as check-in then check-out, in 24-hour form: 14 and 11
        // become "14:00 - 11:00".
        assertEquals("14:00 - 11:00", saved.getString("night_availabletime"));
    }

    /** The host shell's progress tab counts the accepted reservations of the host's listings. */
    @Test
    public void hostDashboardCountsAcceptedReservations() throws Exception {
        String email = TestSupport.freshEmail("Hari");
        String hostId = TestSupport.newPatient(email, "secret12", "Hari").getString("user_id");
        String listId = TestSupport.post("api/createlisting", "user_id", hostId, "list_name", "Lake loft", "price", "900", "duration_type", "pernight",
                "instant_book", "true").getJSONObject("result").getString("list_id");
        String guest = TestSupport.newPatient("Ira");
        // The time is rounded down to the start of the UTC day in epoch seconds. For example,
        // 1000000 seconds becomes 11 × 86400 = 950400.
        long day = System.currentTimeMillis() / 1000 / 86400 * 86400;
        // The two stays run from day+5 to day+7 and from day+9 to day+11, so they do not overlap
        // and both can be reserved.
        for (int from : new int[]{5, 9}) {
            TestSupport.post("api/reservationipnprocess", "user_id", guest, "list_id", listId, "start_date", String.valueOf(day + from * 86400L),
                    "end_date", String.valueOf(day + (from + 2) * 86400L), "paytoken", "tok_test");
        }
        HostMainActivity host = hostShell(email);
        ((BottomNavigationView) host.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.progressTabItem);
        // The dashboard counts both reservations as accepted, because the listing was created with
        // instant booking.
        settle("reservations counted", () -> shown(host) instanceof DashBoardTest && text(host, R.id.bookingCount).equals("2"));
        ((BottomNavigationView) host.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.calendarTabItem);
        // The calendar tab lists the same two reservations in its trips list.
        settle("reservations listed", () -> shown(host) instanceof HostCalendar && ((HostCalendar) shown(host)).trips.size() == 2);
        assertEquals("Booked by Ira Test", text(laidOut(host.findViewById(R.id.recyclerView)).getChildAt(0), R.id.userName));
    }
}
