/*
 * Robolectric tests of the doctor's calendar covering three flows: activating it through
 * CalendarSetting, the checks that form runs before saving, and marking a single day off and back
 * on from the month view. Each test creates a doctor and adds a payout account through
 * createhostaccount, since openSettingsFromCalendarTab expects one. It then signs in and drives
 * the screens. Afterward it reads the saved state back with getcalendarsetting or admindata.
 * Around every test, setUp switches the JVM default time zone to New York and tearDown restores
 * it, so all local date math runs west of GMT.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.roomorama.caldroid.CaldroidFragment;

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

import java.util.Calendar;
import java.util.TimeZone;

/** Doctor calendar jobs: availability settings and days off / on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    /**
     * The JVM's zone from before setUp, kept so tearDown can put it back. Without that, later
     * tests in the same JVM would run in New York time.
     */
    private TimeZone machineZone;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The server keeps days as GMT midnights; west of GMT the calendar must still paint each on its own day.
        machineZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        // Restores the zone saved in setUp, even when the test failed.
        TimeZone.setDefault(machineZone);
    }

    private static JSONObject calendarOf(String id) throws Exception {
        // Returns the whole answer; callers take its "result" object themselves.
        return TestSupport.post("api/getcalendarsetting", "user_id", id);
    }

    /** Opens the calendar tab of a doctor who has a payout account; returns CalendarSetting opened by "Activate". */
    private static CalendarSetting openSettingsFromCalendarTab(DoctorMainActivity shell) {
        // bottomNav is a static field on DoctorMainActivity; selecting the item on it switches the
        // shown tab without a tap.
        DoctorMainActivity.bottomNav.setSelectedItemId(R.id.calendarTabItem);
        View tab = TestSupport.shown(shell).getView();
        // The prompt appears only after the tab has loaded, so the test waits for it before
        // reading the text.
        TestSupport.waitFor("activation prompt", () -> tab.findViewById(R.id.activatelay).getVisibility() == View.VISIBLE);
        assertEquals("Activate Calendar", ((TextView) tab.findViewById(R.id.alertTxt)).getText().toString());
        tab.findViewById(R.id.activate).performClick();
        CalendarSetting settings = TestSupport.follow(shell, CalendarSetting.class);
        RecyclerView slots = settings.findViewById(R.id.recyclerView);
        // A new calendar's settings start with one blank slot row. Waiting for exactly one row
        // means the screen has finished loading before it is edited.
        TestSupport.waitFor("blank slot", () -> JobSession.rows(slots) == 1);
        return settings;
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        // The latest dialog is the time picker the field just opened. updateTime followed by the
        // positive button confirms a time the way a user would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void doctorActivatesCalendarWithSlotFeePolicyAndHoliday() throws Exception {
        String id = TestSupport.newDoctor("Dr Calendar");
        TestSupport.post("api/createhostaccount", "user_id", id, "country_code", "IN");
        DoctorMainActivity shell = TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        CalendarSetting settings = openSettingsFromCalendarTab(shell);

        // Picks instant as the booking type, which is saved as booking_type "instant".
        settings.findViewById(R.id.instant).performClick();
        View slot = JobSession.row(settings.findViewById(R.id.recyclerView), 0);
        pickTime(slot.findViewById(R.id.slot1_time), 9, 0);
        pickTime(slot.findViewById(R.id.slot2_time), 12, 0);
        slot.findViewById(R.id.video).performClick();
        settings.findViewById(R.id.consulttime).performClick();
        Dialog minutes = ShadowDialog.getLatestDialog();
        ((NumberPicker) minutes.findViewById(R.id.numberPicker1)).setValue(1);
        minutes.findViewById(R.id.button1).performClick();
        ((EditText) settings.findViewById(R.id.fees)).setText("500");
        // Tapping Sunday's row marks it as a holiday, which is saved as ["sunday"].
        settings.findViewById(R.id.sunLay).performClick();

        settings.findViewById(R.id.policy).performClick();
        // The policy screen is started for a result. Robolectric does not launch it, so the test
        // builds PolicyList from the same intent and hands its result back by hand.
        Intent policyRequest = shadowOf(settings).getNextStartedActivityForResult().intent;
        PolicyList policies = Robolectric.buildActivity(PolicyList.class, policyRequest).setup().get();
        RecyclerView policyRows = policies.findViewById(R.id.recyclerView);
        TestSupport.waitFor("policies", () -> JobSession.rows(policyRows) == 3);
        // The second of three rows is picked. The settings then show "Moderate" and save policy_id
        // "2".
        JobSession.row(policyRows, 1).findViewById(R.id.mainLay).performClick();
        assertTrue(policies.isFinishing());
        shadowOf(settings).receiveResult(policyRequest, shadowOf(policies).getResultCode(), shadowOf(policies).getResultIntent());
        assertEquals("Moderate", ((TextView) settings.findViewById(R.id.policy)).getText().toString());

        settings.findViewById(R.id.save).performClick();
        TestSupport.waitFor("saved", settings::isFinishing);
        JSONObject saved = calendarOf(id).getJSONObject("result");
        JSONObject savedSlot = saved.getJSONArray("slots").getJSONObject(0);
        // The hour is saved without a leading zero: 9:00, not 09:00.
        assertEquals("9:00", savedSlot.getString("slot_fromtime"));
        assertEquals("12:00", savedSlot.getString("slot_totime"));
        assertEquals("videovisit", savedSlot.getString("type"));
        assertEquals("instant", saved.getString("booking_type"));
        assertEquals("30", saved.getString("consult_time"));
        assertEquals("500", saved.getString("consult_fees"));
        assertEquals("2", saved.getString("policy_id"));
        assertEquals("[\"sunday\"]", saved.getJSONArray("holiday").toString());
        // After a full save, admindata reports the calendar as active.
        assertEquals("true", TestSupport.post("api/admindata", "user_id", id).getJSONObject("result").getString("isCalendar"));
    }

    @Test
    public void incompleteSettingsAreNotSaved() throws Exception {
        String id = TestSupport.newDoctor("Dr Incomplete");
        TestSupport.post("api/createhostaccount", "user_id", id, "country_code", "IN");
        DoctorMainActivity shell = TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        CalendarSetting settings = openSettingsFromCalendarTab(shell);
        View save = settings.findViewById(R.id.save);
        // Each save tap below is refused with one toast. The test answers them in the order the
        // form checks: booking type, slot, fee, consult time, holidays, policy.
        save.performClick();
        assertEquals("Choose booking type", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.request).performClick();
        save.performClick();
        assertEquals("Minimum slot", ShadowToast.getTextOfLatestToast());
        View slot = JobSession.row(settings.findViewById(R.id.recyclerView), 0);
        pickTime(slot.findViewById(R.id.slot1_time), 10, 0);
        // An end time of 10:30 after a 10:00 start is refused by the slot itself with "Invalid
        // time" before any save. 13:00 then replaces it.
        pickTime(slot.findViewById(R.id.slot2_time), 10, 30);
        assertEquals("Invalid time", ShadowToast.getTextOfLatestToast());
        pickTime(slot.findViewById(R.id.slot2_time), 13, 0);
        slot.findViewById(R.id.direct).performClick();
        save.performClick();
        assertEquals("Please enter the fee", ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.fees)).setText("400");
        save.performClick();
        assertEquals("Please choose a time", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.consulttime).performClick();
        // Confirms the minutes dialog without touching the picker, which is enough to clear the
        // "Please choose a time" refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Tapping all seven day rows marks every day as a holiday, which the form refuses.
        for (int day : new int[]{R.id.monlay, R.id.tuelay, R.id.wedlay, R.id.thurlay, R.id.frilay, R.id.satlay, R.id.sunLay}) {
            settings.findViewById(day).performClick();
        }
        save.performClick();
        assertEquals("All day should not holiday", ShadowToast.getTextOfLatestToast());
        // A second tap on Monday unmarks it, leaving six holidays, so the policy check is reached.
        settings.findViewById(R.id.monlay).performClick();
        save.performClick();
        assertEquals("Choose a policy", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // None of the refused saves activated the calendar.
        assertEquals("false", TestSupport.post("api/admindata", "user_id", id).getJSONObject("result").getString("isCalendar"));
    }

    /** GMT midnight (epoch seconds) of the 15th of next month, as the calendar sends a picked day. */
    private static long fifteenthOfNextMonth() {
        // The month is advanced in the default zone (New York here); for example, a December date
        // becomes January of the next year. gmt.clear() zeroes the time fields, so getTimeInMillis
        // is midnight GMT of the 15th.
        Calendar local = Calendar.getInstance();
        local.add(Calendar.MONTH, 1);
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.clear();
        gmt.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), 15);
        return gmt.getTimeInMillis() / 1000;
    }

    private static void tapDay(CaldroidFragment calendar, String day) {
        ViewGroup root = (ViewGroup) calendar.getView();
        // find returns null when no clickable cell shows the day, and the click then throws and
        // fails the test.
        TextView cell = find(root, day);
        cell.performClick();
    }

    private static TextView find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Searches depth first in child order and returns the first TextView whose text equals
            // the day exactly and that is clickable. A non-clickable one with the same text is
            // passed over.
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text) && child.isClickable()) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void doctorMarksADayOffAndBackOn() throws Exception {
        String id = TestSupport.newDoctor("Dr Dayoff");
        TestSupport.post("api/createhostaccount", "user_id", id, "country_code", "IN");
        // Settings are posted directly, so the calendar is already active and the tab shows the
        // month view instead of the activation prompt.
        TestSupport.post("api/setcalendarsetting", "user_id", id, "dayoff", "false", "booking_type", "instant", "consult_time", "30",
                "slots", "[{\"slot_fromtime\":\"9:00\",\"slot_totime\":\"12:00\",\"type\":\"videovisit\"}]", "consult_fees", "300", "policy_id", "1");
        ActivityController<DoctorMainActivity> controller = TestSupport.signInController(id, "doctor", DoctorMainActivity.class);
        DoctorMainActivity shell = controller.get();
        DoctorMainActivity.bottomNav.setSelectedItemId(R.id.calendarTabItem);
        // The tab is kept so its selectedDatesBooked list can be read after the reload.
        ActivateCalendar tab = (ActivateCalendar) TestSupport.shown(shell);
        TestSupport.waitFor("month calendar", () -> TestSupport.shown(shell) instanceof CaldroidFragment);
        CaldroidFragment calendar = (CaldroidFragment) TestSupport.shown(shell);
        // Moves to next month, the month fifteenthOfNextMonth computes.
        calendar.getRightArrowButton().performClick();
        tapDay(calendar, "15");
        // Editing a picked day opens CalendarSetting in day mode, which offers day off and hides
        // Save, as the next lines check.
        calendar.getEdit().performClick();
        CalendarSetting dayoff = TestSupport.follow(shell, CalendarSetting.class);
        assertEquals(View.VISIBLE, dayoff.findViewById(R.id.dayofflay).getVisibility());
        assertEquals(View.GONE, dayoff.findViewById(R.id.save).getVisibility());
        dayoff.findViewById(R.id.dayofflay).performClick();
        TestSupport.waitFor("day off saved", dayoff::isFinishing);
        long day = fifteenthOfNextMonth();
        // The off day is stored as GMT midnight epoch seconds of the picked date, even though the
        // device runs in New York time.
        assertEquals("[" + day + "]", calendarOf(id).getJSONObject("result").getJSONArray("offdate").toString());

        // Pause and resume reload the off days. The wait then makes sure the tab holds the one
        // saved day before the 15th is tapped again.
        controller.pause().resume();
        TestSupport.waitFor("reloaded off days", () -> tab.selectedDatesBooked.size() == 1);
        tapDay(calendar, "15");
        calendar.getEdit().performClick();
        CalendarSetting dayon = TestSupport.follow(shell, CalendarSetting.class);
        // With the day now off, the editor offers dayonlay, and tapping it removes the day,
        // leaving offdate empty.
        dayon.findViewById(R.id.dayonlay).performClick();
        TestSupport.waitFor("day on saved", dayon::isFinishing);
        assertEquals(new JSONArray().toString(), calendarOf(id).getJSONObject("result").getJSONArray("offdate").toString());
    }
}
