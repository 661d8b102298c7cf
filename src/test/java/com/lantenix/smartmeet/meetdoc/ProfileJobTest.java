/*
 * Tests the profile screens: a doctor renames himself; a patient changes gender and birth date and
 * adds a school; and a patient reports another user and then undoes it. ownProfile opens AboutHost
 * from a shell's profile tab and returns its ActivityController, so a test can pause and resume
 * the page to reload it after edits made elsewhere. Edits go through EditprofileActivityTest and
 * Edititem. Each change is confirmed on the server with profileOf, which posts to api/profile and
 * returns its "result" object.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Own profile and reporting another user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    private static JSONObject profileOf(String id) throws Exception {
        return TestSupport.post("api/profile", "user_id", id).getJSONObject("result");
    }

    private static ActivityController<AboutHost> ownProfile(androidx.fragment.app.FragmentActivity shell) {
        // The profileLay row in the shell's profile tab starts AboutHost. The controller is kept,
        // not just the activity, so its lifecycle can be driven later.
        ActivityController<AboutHost> profile = TestSupport.followController(JobSession.profileTabActivity(shell, R.id.profileLay), AboutHost.class);
        // frameLay turning GONE is the sign that the profile has loaded; fields read before that
        // could still be empty.
        TestSupport.waitFor("profile", () -> profile.get().findViewById(R.id.frameLay).getVisibility() == View.GONE);
        return profile;
    }

    /** From the doctor shell's profile tab the doctor renames himself; an empty last name is refused. */
    @Test
    public void doctorEditsHisName() throws Exception {
        String id = TestSupport.newDoctor("Dr Oldname");
        DoctorMainActivity shell = TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        AboutHost profile = ownProfile(shell).get();
        // On one's own page the edit button is shown and the report section hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.reportLay).getVisibility());
        profile.findViewById(R.id.edit).performClick();
        EditprofileActivityTest edit = TestSupport.follow(profile, EditprofileActivityTest.class);
        edit.findViewById(R.id.editname).performClick();
        Edititem item = TestSupport.follow(edit, Edititem.class);
        EditText first = item.findViewById(R.id.firstname);
        EditText last = item.findViewById(R.id.lastname);
        assertEquals("Dr Oldname", first.getText().toString());
        first.setText("Meera");
        // A last name of a single space counts as empty: it gets "Fill details" and the screen
        // stays open.
        last.setText(" ");
        item.findViewById(R.id.save).performClick();
        assertEquals("Fill details", ShadowToast.getTextOfLatestToast());
        assertFalse(item.isFinishing());
        last.setText("Iyer");
        item.findViewById(R.id.save).performClick();
        TestSupport.waitFor("name saved", item::isFinishing);
        // The server keeps the first name under full_name and the last under last_name, and the
        // new last name is also written to shared preferences.
        JSONObject saved = profileOf(id);
        assertEquals("Meera", saved.getString("full_name"));
        assertEquals("Iyer", saved.getString("last_name"));
        assertEquals("Iyer", TestSupport.prefs().getString("last_name", ""));
    }

    /** A patient sees the own profile page, opens the editor, changes the gender and the birth date and adds a school. */
    @Test
    public void patientViewsProfileAndChangesGender() throws Exception {
        String id = TestSupport.newPatient("Gita");
        // about_me, work and gender are set on the server before sign-in, so the profile page
        // loads them.
        TestSupport.post("api/editprofile", "user_id", id, "about_me", "Loves long walks.", "work", "Teacher", "gender", "Male");
        UserMainActivity shell = TestSupport.signIn(id, "user", UserMainActivity.class);
        ActivityController<AboutHost> controller = ownProfile(shell);
        AboutHost profile = controller.get();
        assertEquals("Gita Test", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("Loves long walks.", ((TextView) profile.findViewById(R.id.aboutme)).getText().toString());
        assertEquals("Teacher", ((TextView) profile.findViewById(R.id.work)).getText().toString());
        // No school has been set yet, so its section is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.schoolLay).getVisibility());
        String since = ((TextView) profile.findViewById(R.id.member_since)).getText().toString();
        // Only the shape of member_since is checked, "Member since" plus a capitalised month name
        // and a four-digit year, since the date depends on when the account was made.
        assertTrue(since, since.matches("Member since [A-Z][a-z]+ \\d{4}"));

        profile.findViewById(R.id.edit).performClick();
        EditprofileActivityTest edit = TestSupport.follow(profile, EditprofileActivityTest.class);
        assertEquals("Male", ((TextView) edit.findViewById(R.id.gender)).getText().toString());
        edit.findViewById(R.id.genderlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.femalelay).performClick();
        assertEquals("Female", ((TextView) edit.findViewById(R.id.gender)).getText().toString());
        // Picking female updates the editor at once and is saved without a save button. The poll
        // wraps profileOf's checked exception because the lambda cannot throw it.
        TestSupport.waitFor("gender saved", () -> {
            try {
                return profileOf(id).getString("gender").equals("Female");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        edit.findViewById(R.id.bithdatelay).performClick();
        // Month 2 shows as 03 in "03-15-1990", so the month is zero-based. The editor's text is
        // month-day-year with zero padding.
        TestSupport.pickDate(edit, "datepicker", 1990, 2, 15);
        assertEquals("03-15-1990", ((TextView) edit.findViewById(R.id.bithdate)).getText().toString());
        TestSupport.waitFor("birth date saved", () -> {
            try {
                return profileOf(id).getString("date_of_birth").equals("03-15-1990");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // a school added in the editor shows on the profile page the user goes back to
        edit.findViewById(R.id.schoollay).performClick();
        Edititem school = TestSupport.follow(edit, Edititem.class);
        ((EditText) school.findViewById(R.id.subedittext)).setText("Modern School");
        school.findViewById(R.id.save).performClick();
        TestSupport.waitFor("school saved", school::isFinishing);
        // Pausing and resuming the kept controller makes the profile page reload, and the school
        // then shows with its section visible.
        controller.pause().resume();
        TestSupport.waitFor("school shown", () -> ((TextView) profile.findViewById(R.id.school)).getText().toString().equals("Modern School"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.schoolLay).getVisibility());
    }

    /** A patient reports another user (a reason is required), then undoes the report. */
    @Test
    public void patientReportsAnotherUserAndUndoes() throws Exception {
        String id = TestSupport.newPatient("Ravi Reporter");
        TestSupport.signIn(id, "user", UserMainActivity.class);
        // The about_host extra opens user "6" as another user's page. The report text turning to
        // "Report" marks that page as loaded.
        ActivityController<AboutHost> controller = Robolectric.buildActivity(AboutHost.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutHost.class).putExtra("about_host", "true").putExtra("user_id", "6")).setup();
        AboutHost host = controller.get();
        TextView report = host.findViewById(R.id.reportUser);
        TestSupport.waitFor("host profile", () -> report.getText().toString().equals("Report"));
        assertEquals("Rahul Verma", ((TextView) host.findViewById(R.id.name)).getText().toString());
        // On someone else's page the edit button is hidden.
        assertEquals(View.GONE, host.findViewById(R.id.edit).getVisibility());
        report.performClick();
        ReportActivity reasons = TestSupport.follow(host, ReportActivity.class);
        RecyclerView list = reasons.findViewById(R.id.reportList);
        // The list must hold more than one row, because row 1 is the one clicked.
        TestSupport.waitFor("reasons", () -> JobSession.rows(list) > 1);
        reasons.findViewById(R.id.nextLay).performClick();
        // Pressing next with no reason chosen is refused with a toast.
        assertEquals("Please select any one", ShadowToast.getTextOfLatestToast());
        View fake = JobSession.row(list, 1);
        assertEquals("Fake profile", ((TextView) fake.findViewById(R.id.typeName)).getText().toString());
        fake.findViewById(R.id.mainLay).performClick();
        reasons.findViewById(R.id.nextLay).performClick();
        TestSupport.waitFor("reported", reasons::isFinishing);
        assertEquals("Reported successfully", ShadowToast.getTextOfLatestToast());
        // A non-empty report_id from api/profile with host_id "6" shows the report was stored;
        // after the undo it is empty again.
        assertFalse(TestSupport.post("api/profile", "user_id", id, "host_id", "6").getJSONObject("result").getString("report_id").isEmpty());

        // Resuming the page reloads its report state, so the same button now offers "Undo".
        controller.pause().resume();
        TestSupport.waitFor("undo offered", () -> report.getText().toString().equals("Undo"));
        report.performClick();
        TestSupport.waitFor("report undone", () -> report.getText().toString().equals("Report"));
        assertTrue(TestSupport.post("api/profile", "user_id", id, "host_id", "6").getJSONObject("result").getString("report_id").isEmpty());
    }
}
