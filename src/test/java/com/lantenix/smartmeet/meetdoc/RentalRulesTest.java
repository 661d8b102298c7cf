/*
 * Checks the refusals and edge rules of the rental screens under the same Robolectric setup as
 * RentalGuestJobTest, reusing its static helpers. Before each test the backend is started, the
 * choreographer is paused, and both prefs and GetSet are emptied, so every test begins signed out.
 * Tests that need a user log in through guestShell or signIn. Most drive a screen to a refusal,
 * then check the toast or dialog text and that nothing moved on: no activity started, the screen
 * not finishing, or a backend count unchanged.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.frame;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.guestShell;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.laidOut;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.openFeaturedListing;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.pickDays;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.settle;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.showTab;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.signIn;
import static com.lantenix.smartmeet.meetdoc.RentalGuestJobTest.wishlistNames;
import static com.lantenix.smartmeet.meetdoc.TestSupport.dialogMessage;
import static com.lantenix.smartmeet.meetdoc.TestSupport.follow;
import static com.lantenix.smartmeet.meetdoc.TestSupport.prefs;
import static com.lantenix.smartmeet.meetdoc.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import android.widget.AutoCompleteTextView;
import android.view.inputmethod.EditorInfo;
import org.robolectric.android.controller.ActivityController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/** The rules and error paths the legacy space-rental jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RentalRulesTest {

    /**
     * Unlike RentalGuestJobTest, this setup also clears both session stores.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        ShadowChoreographer.setPaused(true);
        // Clearing prefs and resetting GetSet together leaves no session in either store.
        prefs().edit().clear().commit();
        GetSet.reset();
    }

    /**
     * Fills the login form and submits it without waiting. Callers wait on whatever the answer
     * changes.
     */
    static void logIn(LoginActivityTest login, String email, String password) {
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginNext).performClick();
    }

    /** The rental login: a malformed e-mail, a wrong password and a blocked account keep the user out. */
    @Test
    public void recentSearchesKeepEarlierPlaces() throws Exception {
        // Two searches run in a row from the home card, and each must finish the search screen.
        ActivityController<GuestMainActivity> shell = guestShell("patient@meetdoc.test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.LOCATION_PERMISSIONS);
        for (String placeName : new String[]{"Chennai", "Mumbai"}) {
            shell.get().findViewById(R.id.cardView).performClick();
            SearchView search = follow(shell.get(), SearchView.class);
            AutoCompleteTextView place = search.findViewById(R.id.searchView);
            place.setText(placeName);
            place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(search.isFinishing());
        }
        // Recent searches are saved as a JSON array under "searchData". The "[]" default parses to
        // an empty array, which would fail the length check.
        JSONArray saved = new JSONArray(HomeFragmentTest.pref.getString("searchData", "[]"));
        // the screens' static search state outlives this test; a new app process starts without it
        HomeFragmentTest.searchData = null;
        HomeFragmentTest.searchAry.clear();
        Constants.searchData.clear();
        SearchFragment.fromSearch = false;
        // The entries are stored in the order searched: Chennai, then Mumbai.
        assertEquals(2, saved.length());
        assertEquals("Chennai", saved.getJSONObject(0).getString("search_key"));
        assertEquals("Mumbai", saved.getJSONObject(1).getString("search_key"));
    }

    @Test
    public void legacyLoginRefusesBadInputAndBlockedAccounts() throws Exception {
        LoginActivityTest login = Robolectric.buildActivity(LoginActivityTest.class).setup().get();
        login.findViewById(R.id.login).performClick();
        // One frame lets the login form appear before it is filled.
        frame();
        // An address without "@" is refused with a toast right away.
        logIn(login, "patient-at-meetdoc", "secret12");
        assertEquals(login.getString(R.string.verifyEmail), ShadowToast.getTextOfLatestToast());

        logIn(login, "patient@meetdoc.test", "wrongpass");
        // On a wrong password the password field is emptied. That is the sign the refusal has
        // arrived.
        settle("refusal", () -> ((EditText) login.findViewById(R.id.loginPassword)).getText().length() == 0);
        // endsWith is used because the dialog text may carry a prefix before the server message.
        assertTrue(dialogMessage().endsWith("Invalid e-mail or password"));

        logIn(login, "blockedguest@meetdoc.test", "secret12");
        // A blocked account empties the e-mail field instead.
        settle("blocked", () -> ((EditText) login.findViewById(R.id.loginEmail)).getText().length() == 0);
        assertTrue(dialogMessage().endsWith("Your account has been blocked by the admin"));
        // After all three tries the login screen stays, no activity has started, and no session
        // flag was saved.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLogged", false));
    }

    /** A session saved before the admin blocked the account ends at the guest home's first answer ("error"). */
    @Test
    public void blockedAccountIsSignedOutByTheGuestHome() {
        // A session for user 8 is saved without any login step, so only the guest home's first
        // answer can end it.
        prefs().edit().putBoolean("isLogged", true).putString("user_id", "8").commit();
        GetSet.setUserId("8");
        Robolectric.buildActivity(GuestMainActivity.class).setup();
        // Signing out clears the prefs flag, empties GetSet's user id and shows a dialog.
        settle("signed out", () -> !prefs().getBoolean("isLogged", false));
        assertEquals("", GetSet.getUserId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The payment page admits only the signed-in guest it was opened for. */
    @Test
    public void paymentPageSendsStrangersToTheirLogin() throws Exception {
        // The intent opens the payment page for trip 1 as TripFragment does.
        Intent trip = new Intent(RuntimeEnvironment.getApplication(), ProceedToPay.class)
                .putExtra("from", TripFragment.TAG).putExtra("id", "1");
        // With no session at all, the page finishes at once and starts LoginActivityTest.
        ProceedToPay signedOut = Robolectric.buildActivity(ProceedToPay.class, trip).setup().get();
        assertTrue(signedOut.isFinishing());
        started(signedOut, LoginActivityTest.class);

        // signIn fills prefs and GetSet. GetSet.reset then empties only the in-memory copy, and in
        // that case the page starts GuestMainActivity instead of the login.
        signIn("patient@meetdoc.test");
        GetSet.reset();
        ProceedToPay restarted = Robolectric.buildActivity(ProceedToPay.class, trip).setup().get();
        assertTrue(restarted.isFinishing());
        started(restarted, GuestMainActivity.class);
    }

    /** A stay beyond the maximum, a bad card, a refused card and taken dates book nothing. */
    @Test
    public void bookingRefusesLongStaysBadCardsAndTakenDates() throws Exception {
        GuestMainActivity shell = guestShell("patient@meetdoc.test").get();
        PlaceDetail detail = openFeaturedListing(shell);
        detail.findViewById(R.id.bookTrip).performClick();
        frame();
        // Day 1 five months ahead, then day 5 one month later, spans more than 30 nights (for
        // example, the 1st of June to the 5th of July is 34). The listing allows 30, so confirming
        // shows the maximum-stay toast with 30.
        pickDays(detail, 5, 1);
        pickDays(detail, 1, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(detail.getString(R.string.maximum_stay_error) + " 30"));
        // The refused stay starts no payment screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The trip count before any payment attempt, read with a limit of 50, serves as the
        // baseline.
        int trips = TestSupport.post("api/gettrips", "user_id", "1", "limit", "50").getJSONArray("result").length();
        // The payment screen is opened directly with the map it expects under TAG_DATA.
        HashMap<String, String> pay = new HashMap<>();
        pay.put(Constants.TAG_STRIPE_PUBLISHKEY, "pk_test_meetdoc_standin");
        pay.put("type", "reservation");
        pay.put("currency", "₹");
        pay.put("grand_total", "9300");
        pay.put("list_id", "1");
        JSONArray booked = TestSupport.post("api/gettrips", "user_id", "1", "limit", "50").getJSONArray("result");
        long start = 0, end = 0;
        // The dates used are those of listing 1's accepted trip, so they are already booked. If
        // several trips match, the last one wins. If none does, both dates stay 0.
        for (int i = 0; i < booked.length(); i++) {
            if (booked.getJSONObject(i).getString("status").equals("Accepted") && booked.getJSONObject(i).getString("list_id").equals("1")) {
                start = booked.getJSONObject(i).getLong("start_date");
                end = booked.getJSONObject(i).getLong("end_date");
            }
        }
        // The dates are formatted as MM/dd/yyyy in GMT.
        pay.put("start_date", MeetDocApplication.getEnglishGMTDate(start, "MM/dd/yyyy"));
        pay.put("end_date", MeetDocApplication.getEnglishGMTDate(end, "MM/dd/yyyy"));
        pay.put("guest_count", "1");
        pay.put("booking_timing", "");
        Intent payIntent = new Intent(RuntimeEnvironment.getApplication(), StripeActivity.class).putExtra(Constants.TAG_DATA, pay);
        StripeActivity stripe = Robolectric.buildActivity(StripeActivity.class, payIntent).setup().get();
        View card = stripe.findViewById(R.id.card_input_widget);
        // Paying with an empty card is refused locally with the invalid-card toast.
        stripe.findViewById(R.id.payOk).performClick();
        assertEquals(stripe.getString(R.string.invalid_card_data), ShadowToast.getTextOfLatestToast());

        ((EditText) card.findViewWithTag("card_number")).setText("4242424242424242");
        ((EditText) card.findViewWithTag("expiry_date")).setText("12/30");
        ((EditText) card.findViewWithTag("cvc")).setText("123");
        ((EditText) card.findViewWithTag("postal_code")).setText("600090");
        // With a valid card but no test token set, the payment is refused. The progress dialog
        // closes and the trip count stays the same.
        stripe.findViewById(R.id.payOk).performClick();
        settle("card refused", () -> ShadowToast.getTextOfLatestToast().contains("Card payments are not available"));
        assertFalse("the refusal takes the progress dialog down", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(trips, TestSupport.post("api/gettrips", "user_id", "1", "limit", "50").getJSONArray("result").length());

        // With a token, the card passes but the backend refuses the taken dates. The screen
        // finishes, the payment flag stays false and no trip is added.
        Stripe.setTestToken("tok_rules_taken");
        try {
            stripe.findViewById(R.id.payOk).performClick();
            settle("dates taken", stripe::isFinishing);
        } finally {
            Stripe.setTestToken(null);
        }
        assertEquals("These dates are no longer available", ShadowToast.getTextOfLatestToast());
        assertFalse(StripeActivity.completePayment);
        assertEquals(trips, TestSupport.post("api/gettrips", "user_id", "1", "limit", "50").getJSONArray("result").length());
    }

    /** A stay cannot span nights another guest has booked: the later tap starts a new stay instead. */
    @Test
    public void bookedNightsSplitAStay() throws Exception {
        GuestMainActivity shell = guestShell("patient@meetdoc.test").get();
        PlaceDetail detail = openFeaturedListing(shell);
        detail.findViewById(R.id.bookTrip).performClick();
        frame();
        // the sea-view apartment is booked from ten to thirteen days ahead
        Calendar today = Calendar.getInstance(), from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 8);
        to.add(Calendar.DAY_OF_MONTH, 15);
        // monthsBetween gives the arrow clicks from the calendar's current month to each target
        // month. The second call starts from the month the first one left the calendar on.
        pickDays(detail, monthsBetween(today, from), from.get(Calendar.DAY_OF_MONTH));
        pickDays(detail, monthsBetween(from, to), to.get(Calendar.DAY_OF_MONTH));
        // The second tap starts a new single-day selection, so no choose button is shown.
        assertNull("no stay to choose", ShadowDialog.getLatestDialog().findViewById(R.id.choose));
        assertEquals(1, detail.selectedDates.size());
        assertEquals(to.get(Calendar.DAY_OF_YEAR), dayOfYear(detail.selectedDates.get(0)));
    }

    /**
     * Compares days by day of year, ignoring time of day.
     */
    private static int dayOfYear(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Counts calendar months between two dates, ignoring the days. From November of one year to
     * February of the next gives 12 + 1 − 10 = 3.
     */
    private static int monthsBetween(Calendar from, Calendar to) {
        return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
    }

    /** Beside booking: a listing report needs a reason and reaches the server; a host message must not be empty. */
    @Test
    public void reportingAListingAndMessagingTheHost() throws Exception {
        GuestMainActivity shell = guestShell("john@meetdoc.test").get();
        PlaceDetail detail = openFeaturedListing(shell);
        detail.findViewById(R.id.reportListing).performClick();
        ReportActivity report = follow(detail, ReportActivity.class);
        RecyclerView reasons = report.findViewById(R.id.reportList);
        // The wait ends when more than five reasons have loaded.
        settle("reasons", () -> reasons.getAdapter().getItemCount() > 5);
        // Going on with no reason chosen gives a toast. After the sixth reason is chosen, the
        // report is sent and the screen finishes.
        report.findViewById(R.id.nextLay).performClick();
        assertEquals(report.getString(R.string.please_select_any_one), ShadowToast.getTextOfLatestToast());
        laidOut(reasons).getChildAt(5).findViewById(R.id.mainLay).performClick();
        report.findViewById(R.id.nextLay).performClick();
        settle("reported", report::isFinishing);
        // The report was stored: sending it again undoes it.
        assertEquals("Report undone", TestSupport.post("api/reportdoctor", "user_id", "7", "doctor_id", "1").getString("message"));

        detail.findViewById(R.id.contactHost).performClick();
        frame();
        // Six months ahead, the 10th and 11th give one night before the contact screen opens.
        pickDays(detail, 6, 10, 11);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        ContactHost contact = follow(detail, ContactHost.class);
        ((EditText) contact.findViewById(R.id.messageEdit)).setText("   ");
        contact.findViewById(R.id.sendMessage).performClick();
        frame();
        assertEquals(contact.getString(R.string.emptymessage), String.valueOf(((EditText) contact.findViewById(R.id.messageEdit)).getError()));
        assertFalse(contact.isFinishing());
    }

    /** A wishlist needs a name and a name not used yet. */
    @Test
    public void wishlistNeedsAFreshName() throws Exception {
        GuestMainActivity shell = guestShell("patient@meetdoc.test").get();
        laidOut(shell.findViewById(R.id.featuredList)).getChildAt(0).findViewById(R.id.like).performClick();
        AddWishList add = follow(shell, AddWishList.class);
        RecyclerView lists = add.findViewById(R.id.recyclerView);
        // The wait ends when at least one existing wishlist has loaded.
        settle("wishlists", () -> lists.getAdapter() != null && lists.getAdapter().getItemCount() > 0);
        // The wishlist names are kept to prove that neither refusal created a list. Listing id "0"
        // only fixes the call's form.
        String before = wishlistNames("1", "0");
        // An empty name is refused with the fill-fields dialog.
        add.findViewById(R.id.create).performClick();
        assertTrue(dialogMessage().endsWith(add.getString(R.string.fillfields)));
        ((EditText) add.findViewById(R.id.wishListInput)).setText(AddWishList.wishNameArray.get(0));
        add.findViewById(R.id.create).performClick();
        assertTrue(dialogMessage().endsWith(add.getString(R.string.wishlistalreadyexists)));
        // One frame lets any late request run before the list is compared again.
        frame();
        assertEquals(before, wishlistNames("1", "0"));
    }

    /** A host the admin barred cannot start a listing; a listing title cannot be emptied, nor a price be a lone decimal point. */
    @Test
    public void hostingRules() throws Exception {
        GuestMainActivity shell = guestShell("nohost@meetdoc.test").get();
        showTab(shell, R.id.profileTabItem);
        // Constants.isHostBlocked becomes true once the profile tab has heard that this account
        // may not host.
        settle("host access checked", () -> Constants.isHostBlocked);
        // The add-listing tap then only shows the host-access toast, and no activity is started.
        shell.findViewById(R.id.addListLay).performClick();
        assertEquals(shell.getString(R.string.host_access), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shell).getNextStartedActivity());

        // isHostBlocked is static and still true from the barred account. The wait ensures the
        // host's answer has cleared it before editing.
        EditListing edit = RentalHostJobTest.openListingEditor(RentalHostJobTest.hostShell("host@meetdoc.test"), "Victorian house in San Francisco");
        settle("host access", () -> !Constants.isHostBlocked);
        edit.findViewById(R.id.titleLay).performClick();
        Edititem title = follow(edit, Edititem.class);
        assertEquals("Victorian house in San Francisco", ((EditText) title.findViewById(R.id.subedittext)).getText().toString());
        ((EditText) title.findViewById(R.id.subedittext)).setText("  ");
        title.findViewById(R.id.save).performClick();
        assertEquals(title.getString(R.string.fill_details), ShadowToast.getTextOfLatestToast());
        assertFalse(title.isFinishing());
        assertEquals("Victorian house in San Francisco", RentalHostJobTest.listing("6", "4").getString("list_name"));
        title.finish();

        // a lone decimal point is no price
        edit.findViewById(R.id.priceLay).performClick();
        Edititem price = follow(edit, Edititem.class);
        ((EditText) price.findViewById(R.id.nightlyPrice)).setText(".");
        price.findViewById(R.id.save).performClick();
        assertEquals(price.getString(R.string.nightly_price) + " " + price.getString(R.string.no_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(price.isFinishing());
    }
}
