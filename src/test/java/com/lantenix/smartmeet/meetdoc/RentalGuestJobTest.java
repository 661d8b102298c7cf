/*
 * Drives the guest side of the space-rental screens end to end under Robolectric, against the
 * backend that TestSupport starts before each test. Most tests begin with guestShell. It logs in
 * through the launcher's login screen, builds GuestMainActivity from the intent that login
 * started, and waits for the home tab's answer. The tests then click views as a user would and
 * check both the screens and the backend's own answers through TestSupport.post. The choreographer
 * is paused, so every wait goes through settle, which moves the clock one 20 ms frame per round.
 * The static helpers here are also used by RentalRulesTest.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.TestSupport.follow;
import static com.lantenix.smartmeet.meetdoc.TestSupport.shown;
import static com.lantenix.smartmeet.meetdoc.TestSupport.started;
import static com.lantenix.smartmeet.meetdoc.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;
import com.roomorama.caldroid.CaldroidFragment;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Legacy space-rental guest jobs, reached through LoginActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class RentalGuestJobTest {

    /**
     * Runs before every test. The backend comes up first, then the two static Robolectric switches
     * below take effect for the whole test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The home banner restarts its zoom animation whenever it ends; with frames that advance the
        // clock on their own, one idle of the main looper would never end. Frames then come only as
        // settle() moves the clock on.
        ShadowChoreographer.setPaused(true);
        // No platform geocoder (Robolectric's cannot answer the blocking lookup): places resolve through
        // Google's geocoding web service at Configs.GOOGLE_MAPS_URL, the stand-in.
        ShadowGeocoder.setIsPresent(false);
    }

    /** Lets one frame pass (a pending layout holds other messages back until its frame). */
    static void frame() {
        // Runs every main-looper task that falls due within the next 20 ms of the fake clock,
        // including the one frame the paused choreographer lets through in that span. A message
        // posted 500 ms ahead therefore needs 25 calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Like TestSupport.waitFor, but moves the clock a frame on each round so views lay out and animate. */
    static void settle(String what, BooleanSupplier condition) {
        // The label `what` is handed on to TestSupport.waitFor, which decides how many rounds to
        // try.
        TestSupport.waitFor(what, () -> {
            // The frame runs before the condition, so each check sees what the latest frame laid
            // out and delivered.
            frame();
            return condition.getAsBoolean();
        });
    }

    /** Log in on the rental login, land on GuestMainActivity and see the listings home. */
    @Test
    public void exploreListingsHomeAfterLegacyLogin() throws Exception {
        // The controller's activity is returned already set up and showing the loaded listings
        // home.
        GuestMainActivity shell = guestShell("patient@meetdoc.test").get();
        // The login saved its session flag in prefs, the same key that signIn writes.
        assertTrue(TestSupport.prefs().getBoolean("isLogged", false));
        // Without measure and layout a RecyclerView creates no row views, and getChildAt(0) would
        // return null.
        RecyclerView featured = laidOut(shell.findViewById(R.id.featuredList));
        // The home answer for this user holds exactly two featured listings.
        assertEquals(2, featured.getAdapter().getItemCount());
        assertEquals("Sea-view apartment in Besant Nagar", text(featured.getChildAt(0), R.id.listName));
        assertEquals(View.VISIBLE, shell.findViewById(R.id.scroll).getVisibility());
    }

    /** The rental start's sign-up: name, e-mail, password and birthday (the picker reopens on it), then the guest shell. */
    @Test
    public void signUpAtRentalStart() throws Exception {
        // The account the test creates must be the one the closing api/login finds, so the address
        // comes from freshEmail.
        String email = TestSupport.freshEmail("Nila");
        // Unlike guestShell, this test builds the login screen without the launcher intent.
        LoginActivityTest login = Robolectric.buildActivity(LoginActivityTest.class).setup().get();
        login.findViewById(R.id.mainSignup).performClick();
        ((EditText) login.findViewById(R.id.accountFirstName)).setText("Nila");
        ((EditText) login.findViewById(R.id.accountLastName)).setText("Raman");
        // Each Next button moves the sign-up one step on: name, e-mail, password, then birthday.
        login.findViewById(R.id.accountNameNext).performClick();
        ((EditText) login.findViewById(R.id.accountEmail)).setText(email);
        login.findViewById(R.id.accountEmailNext).performClick();
        ((EditText) login.findViewById(R.id.accountPassword)).setText("secret12");
        login.findViewById(R.id.accountPasswordNext).performClick();
        // The birthday step does not show at once, so the test waits frame by frame until it is
        // visible.
        settle("birthday step", () -> login.findViewById(R.id.accountBdayLay).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.accountBirthDate).performClick();
        // Tapping the birthday field opens a DatePickerDialog, and getLatestDialog returns the
        // dialog shown most recently.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The first picker's latest allowed date is kept so the reopened picker can be compared
        // with it.
        long latest = picker.getDatePicker().getMaxDate();
        // DatePicker months count from zero, so 10 is November. The field then reads 11/23/1991 in
        // month/day/year order.
        picker.updateDate(1991, 10, 23);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One frame lets the positive button's result reach the field.
        frame();
        assertEquals("11/23/1991", text(login, R.id.accountBirthDate));

        // tapped again to correct it, the picker opens on the chosen date and still reaches the latest date
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.accountBirthDate).performClick();
        DatePicker reopened = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // getMonth is zero-based here too, so the check reads 23/10/1991 for 23 November 1991.
        assertEquals("23/10/1991", reopened.getDayOfMonth() + "/" + reopened.getMonth() + "/" + reopened.getYear());
        // The check only requires that the reopened picker does not end earlier than the first one
        // did.
        assertTrue(reopened.getMaxDate() >= latest);
        // The picker is closed without confirming, so the birthday chosen above stays as it is.
        ShadowDialog.getLatestDialog().dismiss();

        // The last Next submits the sign-up. The login screen finishing is the signal that the
        // request was answered.
        login.findViewById(R.id.accountBdayNext).performClick();
        settle("guest shell", login::isFinishing);
        // Fails unless the intent started from the login screen targets GuestMainActivity.
        started(login, GuestMainActivity.class);
        // A fresh login with the same password proves the backend stored the account under the
        // first name entered.
        assertEquals("Nila", TestSupport.post("api/login", "email", email, "password", "secret12").getJSONObject("result").getString("first_name"));
    }

    /** Signs a user in as LoginActivityTest does: its login answer kept in prefs "meetdocpref" and GetSet. */
    static void signIn(String email) throws Exception {
        // Logs in against the backend directly, without any screen. The "result" object supplies
        // the id, names and image stored below.
        JSONObject user = TestSupport.post("api/login", "email", email, "password", "secret12").getJSONObject("result");
        // commit writes synchronously, so a screen built right after this call already reads these
        // values.
        TestSupport.prefs().edit()
                .putBoolean("isLogged", true).putString("user_id", user.getString("user_id")).putString("email", email)
                .putString("first_name", user.getString("first_name")).putString("last_name", user.getString("last_name"))
                .putString("userImage", user.getString("user_image")).commit();
        // GetSet is given the same six values as prefs, so the in-memory session and the saved one
        // agree.
        GetSet.setLogged(true);
        GetSet.setUserId(user.getString("user_id"));
        GetSet.setEmail(email);
        GetSet.setFirstName(user.getString("first_name"));
        GetSet.setLastName(user.getString("last_name"));
        GetSet.setUserImage(user.getString("user_image"));
    }

    /**
     * Starts the rental part as the launcher does (its own MAIN/LAUNCHER entry, LoginActivityTest), logs in there
     * as a user does and opens the guest shell the login starts, on its listings home.
     */
    static ActivityController<GuestMainActivity> guestShell(String email) throws Exception {
        // Picks the launcher intent whose component is LoginActivityTest. get() throws if there is
        // none, which fails the test.
        Intent launcher = TestSupport.launchers().stream()
                .filter(i -> i.getComponent().getClassName().equals(LoginActivityTest.class.getName())).findFirst().get();
        LoginActivityTest login = Robolectric.buildActivity(LoginActivityTest.class, launcher).setup().get();
        // The login button reveals the login form. The form may appear over several frames, hence
        // the settle below.
        login.findViewById(R.id.login).performClick();
        settle("login form", () -> login.findViewById(R.id.loginLayout).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("secret12");
        // Submits the login. The login screen finishing shows that the answer arrived and the next
        // screen was started.
        login.findViewById(R.id.loginNext).performClick();
        settle("guest shell", login::isFinishing);
        // The shell is built from the very intent the login started, so it receives the same
        // extras a real launch would.
        ActivityController<GuestMainActivity> shell = Robolectric.buildActivity(GuestMainActivity.class,
                started(login, GuestMainActivity.class)).setup();
        // Shell creation alone does not mean data is shown. The test waits until the home tab has
        // applied its api/home answer.
        settle("listings home", () -> homeLoaded(shell.get()));
        return shell;
    }

    /** The home tab has had the answer to its api/home request (its lists are static, so may show old rows before). */
    static boolean homeLoaded(GuestMainActivity shell) {
        // All three conditions must hold: the home tab is the one shown, its refresh has ended,
        // and its scroll content is visible. While any of them fails, settle keeps advancing
        // frames.
        Fragment tab = shown(shell);
        return tab instanceof HomeFragmentTest && !((HomeFragmentTest) tab).refreshing
                && shell.findViewById(R.id.scroll).getVisibility() == View.VISIBLE;
    }

    /** Lays a list out so its rows exist as views. */
    static RecyclerView laidOut(RecyclerView list) {
        // The list gets an exact width of 1080 and a height of at most 4000. Rows that do not fit
        // within 4000 px get no view, so getChildAt only reaches rows in that span.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Laying out from the top with no scroll makes child index match adapter position for the
        // rows created.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** List all recent homes; search a place from the home card, narrow it with MoreFilter, see it on the map. */
    @Test
    public void searchListingsByPlaceFilterAndMap() throws Exception {
        // Before the shell starts, user 6 adds a Kochi listing saved with an empty maximum_stay,
        // so it is among the recent listings the shell loads.
        TestSupport.post("api/createlisting", "user_id", "6", "list_name", "Lake cottage in Kochi", "home_type", "4", "room_type", "1",
                "city", "Kochi", "country_id", "1", "latitude", "9.9312", "longitude", "76.2673", "price", "2000",
                "duration_type", "pernight", "photo", "[\"cottage.png\"]", "night_availabletime", "12:00-11:00", "maximum_stay", "");
        ActivityController<GuestMainActivity> shell = guestShell("patient@meetdoc.test");
        TextView showAll = shell.get().findViewById(R.id.recentAddedAll);
        // The "show all" link only becomes visible once the home data is in.
        settle("show all", () -> showAll.getVisibility() == View.VISIBLE);
        showAll.performClick();
        settle("recent listings", () -> {
            RecyclerView recent = shell.get().findViewById(R.id.recyclerView);
            // The id is null until the recent-listings list is on screen, and the wait requires
            // more than five rows.
            return recent != null && recent.getAdapter().getItemCount() > 5;
        });
        // The new cottage is expected in the list's second row.
        View cottage = laidOut(shell.get().findViewById(R.id.recyclerView)).getChildAt(1);
        assertEquals("Lake cottage in Kochi", text(cottage, R.id.listName));
        // a listing saved without a longest stay opens and shows it blank
        cottage.findViewById(R.id.mainLay).performClick();
        PlaceDetail detail = follow(shell.get(), PlaceDetail.class);
        settle("new listing", () -> text(detail, R.id.placeName).equals("Lake cottage in Kochi"));
        // An empty longest stay shows as a single space followed by the nights word.
        assertEquals(" " + detail.getString(R.string.nights), text(detail, R.id.maximumStay));
        detail.finish();
        // Pausing and resuming replays what the shell does when the detail screen closes over it.
        shell.pause().resume();
        settle("recent listings again", () -> shell.get().<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount() > 5);
        // Goes back to the home tab, whose refresh the next wait depends on.
        showTab(shell.get(), R.id.homeTabItem);
        settle("home again", () -> homeLoaded(shell.get()));
        // The search card opens SearchView. Location permission is granted before that screen is
        // created, so it starts with the permission already held.
        shell.get().findViewById(R.id.cardView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.LOCATION_PERMISSIONS);
        SearchView search = follow(shell.get(), SearchView.class);
        AutoCompleteTextView place = search.findViewById(R.id.searchView);
        // A place that cannot be resolved gives the "select from dropdown" toast, and the search
        // screen stays open.
        place.setText("Nowhere at all");
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.selectfromdropdown), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        // Chennai resolves, so the search screen finishes and leaves search_key in the static
        // Constants.searchData for the results to read.
        place.setText("Chennai");
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        assertEquals("Chennai", Constants.searchData.get("search_key"));

        // The resume makes the shell pick up the search left in Constants.searchData.
        shell.pause().resume();
        RecyclerView results = shell.get().findViewById(R.id.recyclerView);
        // Three rows are expected: a heading row counting the listings, then the two Chennai
        // listings.
        settle("Chennai listings", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 3);
        laidOut(results);
        // Row 0 is the heading, "2" followed by the listing_left text.
        assertEquals("2 " + shell.get().getString(R.string.listing_left), text(results.getChildAt(0), R.id.pageTitleSearch));
        assertEquals("Sea-view apartment in Besant Nagar", text(results.getChildAt(1), R.id.listName));
        assertEquals("Quiet meeting studio by the hour", text(results.getChildAt(2), R.id.listName));

        // In the filter, one more guest and the nights option are chosen before applying, and
        // applying closes the filter screen.
        shell.get().findViewById(R.id.filter).performClick();
        MoreFilter filter = follow(shell.get(), MoreFilter.class);
        settle("filter options", () -> filter.findViewById(R.id.contentLay).getVisibility() == View.VISIBLE);
        filter.findViewById(R.id.guestPlus).performClick();
        filter.findViewById(R.id.nightLay).performClick();
        filter.findViewById(R.id.applyFilter).performClick();
        assertTrue(filter.isFinishing());
        shell.pause().resume();
        RecyclerView filtered = shell.get().findViewById(R.id.recyclerView);
        // With those filters one listing remains, so two rows are expected: the heading plus the
        // sea-view apartment.
        settle("filtered listings", () -> filtered.getAdapter() != null && filtered.getAdapter().getItemCount() == 2);
        assertEquals("Sea-view apartment in Besant Nagar", text(laidOut(filtered).getChildAt(1), R.id.listName));
        // The filter button's label ends with the number of filters in use, here 2 for guests and
        // nights.
        assertEquals(shell.get().getString(R.string.all_filters) + " 2",
                ((TextView) shell.get().findViewById(R.id.filter)).getText().toString());

        shell.get().findViewById(R.id.fab).performClick();
        SearchMap map = follow(shell.get(), SearchMap.class);
        // The map holds one marker for the single filtered listing, and the camera is centred on
        // its latitude 13.0002 within 1e-6.
        settle("map markers", () -> map.markerMap.size() == 1);
        assertEquals(13.0002, map.map.getCameraPosition().target.latitude, 1e-6);
    }

    /** Opens the calendar's month `monthsOn` months ahead and taps the given days, as a user picks a stay. */
    static void pickDays(FragmentActivity screen, int monthsOn, int... days) {
        // The calendar is found by its dialog tag, so the booking or contact dialog must already
        // be shown (callers run frame() after the click first).
        CaldroidFragment calendar = (CaldroidFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        // One right-arrow click per month. With monthsOn at 0 the calendar stays on the month it
        // opened on.
        for (int i = 0; i < monthsOn; i++) {
            calendar.getRightArrowButton().performClick();
        }
        for (int day : days) {
            ArrayList<View> cells = new ArrayList<>();
            // findViewsWithText matches any text that contains the string, ignoring case, so
            // asking for 1 also returns the cells 10 to 19 and 21.
            calendar.getView().findViewsWithText(cells, String.valueOf(day), View.FIND_VIEWS_WITH_TEXT);
            for (View cell : cells) {
                // Only a cell whose text equals the day exactly and that is clickable gets tapped,
                // and only the first such cell. If no cell qualifies, that day is silently
                // skipped.
                if (((TextView) cell).getText().toString().equals(String.valueOf(day)) && cell.isClickable()) {
                    cell.performClick();
                    break;
                }
            }
        }
    }

    /** Open a listing from home, pick two nights, review the price and pay by card. */
    @Test
    public void viewListingBookAndPayByCard() throws Exception {
        ActivityController<GuestMainActivity> shell = guestShell("patient@meetdoc.test");
        PlaceDetail detail = openFeaturedListing(shell.get());
        // The book button opens the calendar dialog, and frame() lets it show before pickDays
        // looks for it.
        detail.findViewById(R.id.bookTrip).performClick();
        frame();
        // Three months ahead, the 10th and the 12th make a stay of two nights.
        pickDays(detail, 3, 10, 12);
        // The dialog's choose button confirms the stay and starts ProceedToPay.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();

        ProceedToPay review = follow(detail, ProceedToPay.class);
        assertFalse("a signed-in guest stays on the payment page", review.isFinishing());
        settle("price", () -> review.findViewById(R.id.parentLayout).getVisibility() == View.VISIBLE);
        Intent payIntent = review.getIntent();
        // The backend is asked for its own quote on the same dates and guest count, so the shown
        // price can be checked against it.
        JSONObject quote = TestSupport.post("api/getbookingdetails", "user_id", "1", "type", "reservation", "list_id", "1",
                "start_date", payIntent.getStringExtra("start_date"), "end_date", payIntent.getStringExtra("end_date"),
                "booking_timing", "", "guest_count", "1").getJSONObject("result");
        // A stay from the 10th to the 12th is 2 days, as passed in the intent.
        assertEquals(2, payIntent.getIntExtra("total_days", 0));
        // The total shows the currency sign followed directly by grand_total, with no space.
        assertEquals(quote.getString("currency") + quote.getString("grand_total"), text(review, R.id.totalPrice));

        review.findViewById(R.id.bookTripLay).performClick();
        payByCard(follow(review, StripeActivity.class), "tok_rental_46");
        // The newest trip heads user 1's list: listing 1, accepted, starting on the quoted date.
        JSONArray trips = TestSupport.post("api/gettrips", "user_id", "1").getJSONArray("result");
        JSONObject trip = trips.getJSONObject(0);
        assertEquals("1", trip.getString("list_id"));
        assertEquals("Accepted", trip.getString("status"));
        assertEquals(quote.getString("start_date"), trip.getString("start_date"));

        // After the resume the payment flag is false again and the Trips tab is the one shown.
        shell.pause().resume();
        assertFalse(StripeActivity.completePayment);
        assertTrue(shown(shell.get()) instanceof TripFragment);
    }

    /** Enters a card on the payment screen and pays; the card stand-in answers with the token. */
    static void payByCard(StripeActivity stripe, String token) {
        // The card widget's fields are found by their tags inside the widget.
        View card = stripe.findViewById(R.id.card_input_widget);
        ((EditText) card.findViewWithTag("card_number")).setText("4242424242424242");
        ((EditText) card.findViewWithTag("expiry_date")).setText("12/30");
        ((EditText) card.findViewWithTag("cvc")).setText("123");
        ((EditText) card.findViewWithTag("postal_code")).setText("600090");
        // The token is static, so the finally block clears it even when the wait fails, and later
        // tests do not pay with it.
        Stripe.setTestToken(token);
        try {
            stripe.findViewById(R.id.payOk).performClick();
            // The static StripeActivity.completePayment flag is the sign that the payment went
            // through.
            settle("payment", () -> StripeActivity.completePayment);
        } finally {
            Stripe.setTestToken(null);
        }
    }

    /**
     * Builds "name;" for each wishlist, with a "+" after a name whose already_added is "true" for
     * listId. For example, "Beach trips+;City breaks;" means only Beach trips holds the listing.
     * An empty result gives "".
     */
    static String wishlistNames(String userId, String listId) throws Exception {
        JSONArray lists = TestSupport.post("api/getwishlists", "user_id", userId, "list_id", listId).getJSONArray("result");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < lists.length(); i++) {
            JSONObject w = lists.getJSONObject(i);
            names.append(w.getString("wish_name")).append(w.getString("already_added").equals("true") ? "+" : "").append(";");
        }
        return names.toString();
    }

    /** Save a home listing into a new and an existing wishlist, open the wishlist from Saved and rename it. */
    @Test
    public void manageWishlists() throws Exception {
        // The second featured row is the Victorian house, and its like button opens AddWishList.
        ActivityController<GuestMainActivity> shell = guestShell("patient@meetdoc.test");
        View victorian = laidOut(shell.get().findViewById(R.id.featuredList)).getChildAt(1);
        assertEquals("Victorian house in San Francisco", text(victorian, R.id.listName));
        victorian.findViewById(R.id.like).performClick();
        AddWishList add = follow(shell.get(), AddWishList.class);
        RecyclerView lists = add.findViewById(R.id.recyclerView);
        // The user starts with exactly one wishlist.
        settle("wishlists", () -> lists.getAdapter() != null && lists.getAdapter().getItemCount() == 1);
        ((EditText) add.findViewById(R.id.wishListInput)).setText("City breaks");
        // Creating "City breaks" raises the count to two.
        add.findViewById(R.id.create).performClick();
        settle("new wishlist", () -> lists.getAdapter().getItemCount() == 2);
        // Tapping row 0 also saves the listing into that list. The wait ends when the backend
        // marks listing 4 as added in both lists.
        laidOut(lists).getChildAt(0).findViewById(R.id.mainLay).performClick();
        settle("saved in both", () -> {
            try {
                return wishlistNames("1", "4").equals("Beach trips+;City breaks+;");
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed request is rethrown
                // as an AssertionError.
                throw new AssertionError(e);
            }
        });

        showTab(shell.get(), R.id.savedTabItem);
        // wishNullLay exists once the Saved tab's view is inflated. Only after that can its list
        // be looked up.
        settle("saved tab", () -> shell.get().findViewById(R.id.wishNullLay) != null);
        RecyclerView saved = shell.get().findViewById(R.id.recyclerView);
        settle("saved lists", () -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 3);
        // The second of the three rows is opened. Its wishlist screen shows a count of 2 listings.
        laidOut(saved).getChildAt(1).findViewById(R.id.mainLay).performClick();
        WishlistActivity wishlist = follow(shell.get(), WishlistActivity.class);
        settle("wishlist listings", () -> text(wishlist, R.id.listings).startsWith("2 "));

        // The edit menu item makes the title editable, and the done key submits the new name.
        shadowOf(wishlist).clickMenuItem(R.id.edit);
        EditText title = wishlist.findViewById(R.id.pageTitle);
        title.setText("Beach weekends");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait ends when the static WishFragment.wishAry holds the new name. Listing id "0"
        // then gives both names without a "+".
        settle("renamed", () -> WishFragment.wishAry.stream().anyMatch(w -> w.get("wish_name").equals("Beach weekends")));
        assertEquals("Beach weekends;City breaks;", wishlistNames("1", "0"));
        // The list is laid out again so its rows show the renamed data.
        laidOut(saved);
        assertTrue(text(saved.getChildAt(1), R.id.name).startsWith("Beach weekends"));
        assertTrue(text(saved.getChildAt(2), R.id.name).startsWith("City breaks"));
    }

    /** Opens the first featured home listing (the sea-view apartment, listing 1) as a user taps it. */
    static PlaceDetail openFeaturedListing(GuestMainActivity shell) {
        // Row 0 of the featured list is laid out and its main layout tapped.
        laidOut(shell.findViewById(R.id.featuredList)).getChildAt(0).findViewById(R.id.mainLay).performClick();
        PlaceDetail detail = follow(shell, PlaceDetail.class);
        // The detail screen opens at once, but the wait ends only when its name has been filled
        // in.
        settle("listing", () -> text(detail, R.id.placeName).equals("Sea-view apartment in Besant Nagar"));
        return detail;
    }

    /**
     * The adapter holds one title row before the reviews, so 2 reviews mean 3 items.
     */
    static RecyclerView reviewsShown(ReviewActivity reviews, int rows) {
        RecyclerView list = reviews.findViewById(R.id.recyclerView);
        settle("reviews", () -> list.getAdapter().getItemCount() == rows + 1);
        return laidOut(list);
    }

    /** Read all reviews of a listing, then all reviews of its host from the host's profile (his finished listings). */
    @Test
    public void readListingAndHostReviews() throws Exception {
        // User 6 gets an extra listing with only a name. The host profile below must not include
        // it.
        TestSupport.post("api/createlisting", "user_id", "6", "list_name", "Loft in Adyar");
        GuestMainActivity shell = guestShell("patient@meetdoc.test").get();
        PlaceDetail detail = openFeaturedListing(shell);
        detail.findViewById(R.id.readAllLAy).performClick();
        RecyclerView listReviews = reviewsShown(follow(detail, ReviewActivity.class), 2);
        // Row 0 is the title with the review count, and reviews follow from row 1.
        assertEquals("2 " + shell.getString(R.string.reviews), text(listReviews.getChildAt(0), R.id.pageTitle));
        assertEquals("Priya Sharma", text(listReviews.getChildAt(1), R.id.reviewerName));
        assertEquals("Wonderful sea view and a very kind host.", text(listReviews.getChildAt(1), R.id.review));
        assertEquals("John Doe", text(listReviews.getChildAt(2), R.id.reviewerName));

        detail.findViewById(R.id.hostImage).performClick();
        AboutHost host = follow(detail, AboutHost.class);
        // AboutHost fills the static fields hostName and listingAry from its answer, so the wait
        // watches hostName.
        settle("host profile", () -> AboutHost.hostName.startsWith("Rahul"));
        assertTrue(AboutHost.listingAry.stream().noneMatch(l -> l.get("list_name").equals("Loft in Adyar")));
        host.findViewById(R.id.readAll).performClick();
        RecyclerView hostReviews = reviewsShown(follow(host, ReviewActivity.class), 3);
        // The title counts 3 reviews for Rahul Verma. Row 3, the last one, names the listing it
        // was written for.
        assertEquals("3 " + shell.getString(R.string.review_for) + " Rahul Verma", text(hostReviews.getChildAt(0), R.id.pageTitle));
        assertEquals("Cozy room near MG Road", text(hostReviews.getChildAt(3), R.id.listName));
    }

    /**
     * Setting the selected item fires the navigation listener as a tap would. The frame lets the
     * resulting tab change run.
     */
    static void showTab(GuestMainActivity shell, int tab) {
        ((BottomNavigationView) shell.findViewById(R.id.bottomNav)).setSelectedItemId(tab);
        frame();
    }

    /** Ask a host about a stay, pay the inquiry from the inbox, then cancel a requested trip from Trips. */
    @Test
    public void tripsAndGuestInbox() throws Exception {
        ActivityController<GuestMainActivity> controller = guestShell("john@meetdoc.test");
        GuestMainActivity shell = controller.get();
        PlaceDetail detail = openFeaturedListing(shell);
        // The contact button opens the same calendar dialog. Four months ahead, the 10th to the
        // 12th is picked, and guestPlus raises the guest count to 2.
        detail.findViewById(R.id.contactHost).performClick();
        frame();
        pickDays(detail, 4, 10, 12);
        ShadowDialog.getLatestDialog().findViewById(R.id.guestPlus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        ContactHost contact = follow(detail, ContactHost.class);
        ((EditText) contact.findViewById(R.id.messageEdit)).setText("Is early check-in possible?");
        contact.findViewById(R.id.sendMessage).performClick();
        // The contact screen finishing is the sign that the message was sent.
        settle("message sent", contact::isFinishing);

        showTab(shell, R.id.inboxTabItem);
        RecyclerView inbox = shell.findViewById(R.id.recyclerView);
        // This user's inbox holds exactly one conversation, the one just started.
        settle("inbox", () -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() == 1);
        View row = laidOut(inbox).getChildAt(0);
        assertEquals("Is early check-in possible?", text(row, R.id.messageLastMessage));
        // Tapping the conversation opens ProceedToPay for the inquiry.
        row.performClick();
        ProceedToPay inquiry = follow(shell, ProceedToPay.class);
        settle("inquiry", () -> inquiry.findViewById(R.id.parentLayout).getVisibility() == View.VISIBLE);
        assertEquals("Sea-view apartment in Besant Nagar", text(inquiry, R.id.listName));
        // Reads "2 guests . 2 nights . ₹6800". The ".00" is removed so a price written with
        // decimals still matches.
        assertEquals("2 " + shell.getString(R.string.guests) + " . 2 " + shell.getString(R.string.nights) + " . ₹6800",
                text(inquiry, R.id.about).replace(".00", ""));
        inquiry.findViewById(R.id.bookTripLay).performClick();
        payByCard(follow(inquiry, StripeActivity.class), "tok_inquiry_49");

        // Resuming the shell after payment shows the Trips tab. The wait requires the static
        // tripAry to hold two trips.
        controller.pause().resume();
        settle("trips", () -> shown(shell) instanceof TripFragment && TripFragment.tripAry.size() == 2);
        // The second row is the requested trip for the Cozy room.
        View requested = laidOut(shell.findViewById(R.id.recyclerView)).getChildAt(1);
        assertEquals("Cozy room near MG Road", text(requested, R.id.listName));
        requested.performClick();
        ProceedToPay trip = follow(shell, ProceedToPay.class);
        // The cancel button shows only once the trip has loaded. It asks for confirmation in an
        // AlertDialog, confirmed with the positive button.
        settle("trip", () -> trip.findViewById(R.id.cancelLay).getVisibility() == View.VISIBLE);
        trip.findViewById(R.id.cancelLay).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle("cancelled", trip::isFinishing);
        // The backend now reports the second trip of user 7 as Cancelled, while the first stays
        // Accepted.
        JSONArray after = TestSupport.post("api/gettrips", "user_id", "7").getJSONArray("result");
        assertEquals("Cancelled", after.getJSONObject(1).getString("status"));
        assertEquals("Accepted", after.getJSONObject(0).getString("status"));
    }
}
