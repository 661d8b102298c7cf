/*
 * Covers the patient's view of a doctor: the profile with its hospital, photos and reviews, liking
 * from home, the saved tab and the profile, and reporting a doctor and undoing the report. setUp
 * starts the backend through FindAndBook and signs in a new patient, whose id is kept for the
 * helpers that check server state. Profiles are opened either from the home list or directly with
 * a doctor_id extra, and each waits for the scroll view to show before any view is read.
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

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A doctor's profile, liking doctors, reporting a doctor and undoing it. */
@RunWith(RobolectricTestRunner.class)
public class DoctorProfileJobTest {

    /**
     * The id of this test's freshly signed-in patient, used by the likes and reportId queries and
     * to spread the booking dates.
     */
    private String patient;

    @Before
    public void setUp() throws Exception {
        FindAndBook.start();
        patient = FindAndBook.signedInPatient();
    }

    /** Home -> the first doctor of the first speciality (Dr. Asha Rao). */
    private static DoctorDetailsActivity openAshaFromHome(UserMainActivity shell) {
        RecyclerView home = shell.findViewById(R.id.list);
        // Home holds one row per speciality, 11 in all. Each row carries a nested recycler of
        // doctors, and the first doctor of the first row is the one opened.
        TestSupport.waitFor("specialities", () -> home.getAdapter().getItemCount() == 11);
        row(row(home, 0).findViewById(R.id.doctor_view), 0).findViewById(R.id.mainLay).performClick();
        DoctorDetailsActivity details = follow(shell, DoctorDetailsActivity.class);
        TestSupport.waitFor("profile", () -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * Opens a profile straight from a doctor_id extra, without going through home.
     */
    private static DoctorDetailsActivity openDoctor(String doctorId) {
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class,
                new Intent().putExtra("doctor_id", doctorId)).setup().get();
        TestSupport.waitFor("profile", () -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void profileShowsTheDoctorHospitalAndPortfolio() {
        UserMainActivity shell = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        DoctorDetailsActivity details = openAshaFromHome(shell);
        assertEquals("Dr.Asha Rao", text(details, R.id.name));
        // On the profile, the fee shows the rupee sign with no space.
        assertEquals("₹500", text(details, R.id.consultingFees));
        assertEquals("MBBS, MD (Internal Medicine)", text(details, R.id.qualification));
        assertEquals("City Care Hospital", text(details, R.id.hos_name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.book).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.videovisit).getVisibility());
        assertEquals(Arrays.asList("General Physician", "Cardiology"), texts(details.findViewById(R.id.specialityview), R.id.insuranceName));
        // Read more stays hidden on this profile. The next test gives doctor 5 enough reviews for
        // it to appear.
        assertEquals(View.GONE, details.findViewById(R.id.readmore).getVisibility());

        details.findViewById(R.id.hos_name).performClick();
        HospitalDetailActivity hospital = follow(details, HospitalDetailActivity.class);
        RecyclerView doctors = hospital.findViewById(R.id.doctorList);
        // other tests may add doctors to this hospital: the seeded two come first
        TestSupport.waitFor("hospital doctors", () -> doctors.getAdapter().getItemCount() >= 2);
        assertEquals("200 Anna Salai, Chennai, Tamil Nadu", text(hospital, R.id.hospitalAddress));
        assertEquals(Arrays.asList("Dr.Asha Rao", "Dr.Vikram Menon"), texts(doctors, R.id.doctorName).subList(0, 2));

        // The first portfolio image opens the photo list, which holds both of the doctor's images.
        row(details.findViewById(R.id.portfolioview), 0).findViewById(R.id.imageitem).performClick();
        ImageListActivity photos = follow(details, ImageListActivity.class);
        assertEquals(2, ((RecyclerView) photos.findViewById(R.id.imageList)).getAdapter().getItemCount());
    }

    @Test
    public void moreThanThreeReviewsOpenTheFullReviewList() throws Exception {
        // A start-of-day timestamp in seconds, 100 days ahead plus the patient id. For example,
        // epoch day 20000 and patient "7" give (20000 + 107) * 86400 = 1737244800. This keeps
        // different patients from booking the same slots.
        long day = (System.currentTimeMillis() / 1000 / 86400 + 100 + Long.parseLong(patient)) * 86400;
        for (int i = 0; i < 4; i++) {
            // The times run 8:00, 8:10, 8:20 and 8:30, since i is placed before a trailing "0".
            String booking = TestSupport.post("api/bookappointment", "user_id", patient, "doctor_id", "5", "date", "" + day,
                    "time", "8:" + i + "0").getString("bookingid");
            TestSupport.post("api/writereview", "user_id", patient, "reservation_id", booking, "rating", "4", "review", "Visit " + i);
        }
        // The total is read after writing the reviews because other tests may also review doctor
        // 5, so the expected count comes from the server.
        int total = TestSupport.post("api/reviewlist", "doctor_id", "5").getInt("total_review");
        DoctorDetailsActivity details = openDoctor("5");
        // The profile shows at most three reviews, and read more leads to the rest.
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.recyclerViewReviewDetails)).getAdapter().getItemCount());
        details.findViewById(R.id.readmore).performClick();
        ReviewListActivity reviews = follow(details, ReviewListActivity.class);
        RecyclerView list = reviews.findViewById(R.id.reviewList);
        // The full list loads at most 10 reviews here, so a total of 13 would expect 10 rows.
        TestSupport.waitFor("reviews", () -> list.getAdapter().getItemCount() == Math.min(total, 10));
        assertTrue(texts(list, R.id.textViewDoctorPatientReview).contains("Visit 3"));
        assertEquals(total + " " + reviews.getString(R.string.reviews), text(reviews, R.id.totalReview));
    }

    private static int drawable(ImageView image) {
        // Tells which drawable resource the image was last set from, which is how the liked state
        // is checked.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private boolean likes(String doctorId) throws Exception {
        // A plain search in the serialized likes. The quotes on both sides keep doctor "2" from
        // matching "12".
        return TestSupport.post("api/getlikes", "user_id", patient).getJSONArray("result").toString().contains("\"doctor_id\":\"" + doctorId + "\"");
    }

    @Test
    public void likedDoctorIsSavedAndUnlikingRemovesIt() throws Exception {
        UserMainActivity shell = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        RecyclerView home = shell.findViewById(R.id.list);
        TestSupport.waitFor("specialities", () -> home.getAdapter().getItemCount() == 11);
        // The heart on the first home doctor, whose id is "2" according to the likes check below.
        ImageView like = row(row(home, 0).findViewById(R.id.doctor_view), 0).findViewById(R.id.like);
        like.performClick();
        TestSupport.waitFor("liked", () -> drawable(like) == R.drawable.liked);
        assertTrue(likes("2"));

        shell.findViewById(R.id.savedTabItem).performClick();
        TestSupport.waitFor("saved tab", () -> shown(shell) instanceof LikedList);
        RecyclerView saved = shown(shell).getView().findViewById(R.id.recyclerView);
        TestSupport.waitFor("saved doctors", () -> saved.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Asha Rao"), texts(saved, R.id.doc_name));
        // Unliking from the saved tab removes the row and brings up the empty layout.
        row(saved, 0).findViewById(R.id.doc_like).performClick();
        TestSupport.waitFor("unliked", () -> saved.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.nullLay).getVisibility());
        assertTrue(!likes("2"));
    }

    @Test
    public void profileHeartTogglesTheLike() throws Exception {
        DoctorDetailsActivity details = openDoctor("4");
        ImageView heart = details.findViewById(R.id.likeimg);
        // The profile starts unliked, and each tap flips the heart and the server-side like.
        assertEquals(R.drawable.heart, drawable(heart));
        heart.performClick();
        TestSupport.waitFor("liked", () -> drawable(heart) == R.drawable.heart_filled);
        assertTrue(likes("4"));
        heart.performClick();
        TestSupport.waitFor("unliked", () -> drawable(heart) == R.drawable.heart);
        assertTrue(!likes("4"));
    }

    private String reportId(String doctorId) throws Exception {
        // The report id is empty while the patient has not reported the doctor.
        return TestSupport.post("api/doctordetails", "user_id", patient, "doctor_id", doctorId).getJSONObject("result").getString("report_id");
    }

    @Test
    public void reportADoctorThenUndoIt() throws Exception {
        // The controller is kept so the profile can be paused and resumed, which reloads the
        // report state.
        ActivityController<DoctorDetailsActivity> controller = Robolectric.buildActivity(DoctorDetailsActivity.class,
                new Intent().putExtra("doctor_id", "3")).setup();
        DoctorDetailsActivity details = controller.get();
        TestSupport.waitFor("profile", () -> details.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.report), text(details, R.id.report));
        details.findViewById(R.id.reportlay).performClick();
        ReportActivity report = follow(details, ReportActivity.class);
        RecyclerView reasons = report.findViewById(R.id.reportList);
        TestSupport.waitFor("reasons", () -> reasons.getAdapter().getItemCount() > 0);

        // Next with no reason chosen shows a toast and keeps the screen open.
        report.findViewById(R.id.nextLay).performClick();
        assertEquals(report.getString(R.string.please_select_any_one), ShadowToast.getTextOfLatestToast());
        assertTrue(!report.isFinishing());

        // Chooses the reason by its text, wherever it sits in the list.
        row(reasons, texts(reasons, R.id.typeName).indexOf("Unprofessional conduct")).findViewById(R.id.mainLay).performClick();
        report.findViewById(R.id.nextLay).performClick();
        // Finishing the screen is the sign that the report was sent.
        TestSupport.waitFor("report sent", report::isFinishing);
        assertEquals("Reported successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(!reportId("3").isEmpty());

        // After the reload, the profile offers undo instead of report.
        controller.pause().resume();
        TestSupport.waitFor("undo offered", () -> text(details, R.id.report).equals(details.getString(R.string.undo)));
        details.findViewById(R.id.reportlay).performClick();
        // Undo asks for confirmation. Once confirmed, the label returns to report and the server's
        // report id is empty again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("report undone", () -> text(details, R.id.report).equals(details.getString(R.string.report)));
        assertEquals("", reportId("3"));
    }

    @Test
    public void unknownDoctorShowsTheServerMessage() {
        // Doctor "999" makes the server answer with an error message, shown in a dialog while the
        // profile's content and booking bar stay hidden.
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class,
                new Intent().putExtra("doctor_id", "999")).setup().get();
        TestSupport.waitFor("alert", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Doctor not found", message.getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.applyLay).getVisibility());
    }
}
