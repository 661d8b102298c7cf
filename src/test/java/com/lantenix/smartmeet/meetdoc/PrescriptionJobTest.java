/*
 * Tests the prescription flow against the backend. A doctor fills PrescriptionAddActivity row by
 * row through its add/edit dialog and submits it, and a patient then lists, opens and downloads
 * the resulting PDF. fillRow fills the dialog of the last row, and openAdd builds the form
 * directly for one booking. waitPrescription waits for a list row by its text, and pdf fetches an
 * attachment from the server's attachment path. What was sent is checked by reading the generated
 * PDF's bytes as text and searching for each medicine line. Each test makes its own doctor,
 * patient and booking through book.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.BookingFixture.*;
import static com.lantenix.smartmeet.meetdoc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantenix.smartmeet.Utils.Configs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The doctor writes a prescription for a booking, the patient opens and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionJobTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
    }

    private static View waitPrescription(PrescriptionListActivity list, String text) {
        // The one-element array lets the lambda keep the row it found, since a lambda can't assign
        // a local. The polled condition and the returned row come from the same lookup.
        View[] found = new View[1];
        TestSupport.waitFor("prescription row", () -> (found[0] = row(list.findViewById(R.id.rvData), text)) != null);
        return found[0];
    }

    /** Opens the add dialog of the blank row and fills it; timing is clicked only when given. */
    private static Dialog fillRow(PrescriptionAddActivity add, String medicine, int timing) {
        RecyclerView rows = add.findViewById(R.id.rvData);
        row(rows, "");
        // The add/edit control of the last laid-out child opens the dialog; the tests treat that
        // last row as the blank one.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.llAddEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etDrugNameSearch)).setText(medicine);
        ((TextView) dialog.findViewById(R.id.etNoOfDays)).setText("5");
        ((TextView) dialog.findViewById(R.id.etQty)).setText("10");
        // A timing of 0 means no timing button is clicked, which the form refuses with "Please
        // Select Timing." while the dialog stays open.
        if (timing != 0) {
            dialog.findViewById(timing).performClick();
        }
        // Callers read isShowing on the returned dialog: closed means the row was accepted, still
        // showing means it was refused.
        dialog.findViewById(R.id.tvUpdate).performClick();
        return dialog;
    }

    /** The signed-in doctor opens the prescription form of the booking, as its details screen does, once the medicines are in. */
    private static PrescriptionAddActivity openAdd(String doctor, String booking) throws Exception {
        // The doctor is signed in only for the session. The intent carries all three ids, with
        // patient_id read from the booking as the doctor sees it.
        signIn(doctor, "doctor", DoctorMainActivity.class);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PrescriptionAddActivity.class).putExtra("booking_id", booking)
                .putExtra("doctor_id", doctor).putExtra("patient_id", booking(doctor, "doctor", booking).getString("user_id"));
        PrescriptionAddActivity add = Robolectric.buildActivity(PrescriptionAddActivity.class, open).setup().get();
        // Rows are filled only after medicineNameStrList has entries. A name that is not one of
        // its medicines is refused, as the plain "Paracetamol" in the refusal test shows.
        TestSupport.waitFor("medicines", () -> !add.medicineNameStrList.isEmpty());
        return add;
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so the binary PDF turns into a searchable
     * string without decoding errors.
     */
    private static String pdf(String name) throws Exception {
        try (InputStream in = new URL(Configs.CURRENT_BASE_URL + "attachment/" + name).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void doctorAddsPrescriptionForBooking() throws Exception {
        String doctor = newDoctor("Bina Kapoor");
        String patient = newPatient("Suresh");
        // An "instant" direct-visit booking shows in the doctor's list as "accepted", which
        // waitRow looks for.
        String booking = book(patient, doctor, 1, "09:30", "directvisit", "instant");
        DoctorMainActivity shell = doctorBookings(doctor);
        BookingDetails details = openDetails(shell, waitRow(shell, 0, "Suresh Test", "accepted"));
        details.findViewById(R.id.tvPrescription1).performClick();
        PrescriptionListActivity list = follow(details, PrescriptionListActivity.class);
        // A new booking has no prescriptions yet, so the list first shows its empty layout.
        TestSupport.waitFor("empty list", () -> list.findViewById(R.id.nullLay).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.tvAddPrescription).performClick();
        PrescriptionAddActivity add = follow(list, PrescriptionAddActivity.class);
        TestSupport.waitFor("medicines", () -> !add.medicineNameStrList.isEmpty());
        // The dialog closes when the row is accepted, so isShowing being false confirms the row
        // was taken.
        assertFalse(fillRow(add, "Paracetamol 500 mg", R.id.llAfterBreakfast).isShowing());
        add.findViewById(R.id.tvSubmit).performClick();
        TestSupport.waitFor("sent", add::isFinishing);

        // The list the doctor came from picks up the new prescription as "Prescription 1",
        // labelled as shared by the viewer.
        View row = waitPrescription(list, "Prescription 1");
        assertEquals(booking, text(row, R.id.tvBookingID));
        assertEquals("Shared by you", text(row, R.id.sharedBy));
        JSONObject held = TestSupport.post("api/getprescription", "user_id", doctor, "user_type", "doctor", "booking_id", booking)
                .getJSONArray("prescription").getJSONObject(0);
        assertEquals(patient, held.getJSONObject("patient").getString("id"));
        // The PDF line puts together name, medicine code P001, quantity x10, 5 days and After
        // Breakfast from the row filled in fillRow.
        assertTrue(pdf(held.getString("attachment")).contains("Paracetamol 500 mg P001  x10  5 days  After Breakfast"));
    }

    @Test
    public void prescriptionFormRefusesIncompleteRows() throws Exception {
        String doctor = newDoctor("Chetan Mehta");
        String booking = book(newPatient("Tanvi"), doctor, 1, "11:30", "directvisit", "instant");
        PrescriptionAddActivity add = openAdd(doctor, booking);

        // Submitting with no rows gives the medicine-details toast. After that, a row without
        // timing and then a row with an unlisted name are each refused.
        add.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please Enter Medicine Details", ShadowToast.getTextOfLatestToast());
        Dialog dialog = fillRow(add, "Cetirizine 10 mg", 0);
        assertEquals("Please Select Timing.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The refused dialog is closed by hand before the next row is tried.
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(fillRow(add, "Paracetamol", R.id.llBeforeLunch).isShowing());
        assertEquals("Please Select Medicine Name", ShadowToast.getTextOfLatestToast());
        // Idling the main looper runs any work the clicks queued before the server check. A status
        // of "false" means the booking still has no prescription.
        ShadowLooper.idleMainLooper();
        assertEquals("false", TestSupport.post("api/getprescription", "user_id", doctor, "user_type", "doctor",
                "booking_id", booking).getString("status"));
        assertFalse(add.isFinishing());
    }

    /** An edited row sends its new medicine's code and drops a timing toggled in an edit that was closed; a pick from the filtered list sends the picked medicine's code. */
    @Test
    public void rowsKeepTheCodeOfTheMedicineTheyShow() throws Exception {
        String doctor = newDoctor("Farah Ali");
        String booking = book(newPatient("Vikram"), doctor, 1, "10:30", "directvisit", "instant");
        PrescriptionAddActivity add = openAdd(doctor, booking);
        fillRow(add, "Paracetamol 500 mg", R.id.llAfterBreakfast);
        RecyclerView rows = add.findViewById(R.id.rvData);

        // Before Dinner is toggled and the edit is then closed; the PDF check below expects that
        // toggle to be dropped.
        row(rows, "Paracetamol 500 mg").findViewById(R.id.llAddEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBeforeDinner).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // The first row is reached by adapter position, and only its name is changed, to
        // Cetirizine.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llAddEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.etDrugNameSearch)).setText("Cetirizine 10 mg");
        edit.findViewById(R.id.tvUpdate).performClick();

        // After the first row, the blank row is at adapter position 1.
        row(rows, "");
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llAddEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView search = dialog.findViewById(R.id.etDrugNameSearch);
        // With focus, typing "Ibu" starts the AutoCompleteTextView's filter. The wait lasts until
        // the adapter holds exactly one match.
        search.requestFocus();
        search.setText("Ibu");
        TestSupport.waitFor("filtered", () -> search.getAdapter().getCount() == 1);
        // Showing the drop-down, selecting item 0 and calling performCompletion pick the
        // suggestion as a tap would. Idling the looper between steps lets the popup's posted work
        // run.
        search.showDropDown();
        ShadowLooper.idleMainLooper();
        search.setListSelection(0);
        ShadowLooper.idleMainLooper();
        search.performCompletion();
        assertEquals("Ibuprofen 400 mg", search.getText().toString());
        ((TextView) dialog.findViewById(R.id.etNoOfDays)).setText("3");
        ((TextView) dialog.findViewById(R.id.etQty)).setText("6");
        dialog.findViewById(R.id.llAfterLunch).performClick();
        dialog.findViewById(R.id.tvUpdate).performClick();
        add.findViewById(R.id.tvSubmit).performClick();
        TestSupport.waitFor("sent", add::isFinishing);

        String sent = pdf(TestSupport.post("api/getprescription", "user_id", doctor, "user_type", "doctor", "booking_id", booking)
                .getJSONArray("prescription").getJSONObject(0).getString("attachment"));
        // Each whole line is matched inside parentheses. Cetirizine carries its own code C001 with
        // the first row's x10, 5 days and only After Breakfast; Ibuprofen carries I001 with x6 and
        // 3 days.
        assertTrue(sent, sent.contains("(Cetirizine 10 mg C001  x10  5 days  After Breakfast)"));
        assertTrue(sent, sent.contains("(Ibuprofen 400 mg I001  x6  3 days  After Lunch)"));
    }

    @Test
    public void patientOpensAndDownloadsPrescription() throws Exception {
        String doctor = newDoctor("Devika Rao");
        String patient = newPatient("Uday");
        String booking = book(patient, doctor, 1, "08:30", "directvisit", "instant");
        // The prescription is created directly through api/addprescription with a JSON medicine
        // array, without the doctor's form. The reply's "prescription" field is the attachment
        // file name used below.
        String file = TestSupport.post("api/addprescription", "booking_id", booking, "doctor_id", doctor, "patient_id", patient,
                "medicine", "[{\"drug_no\":\"Ibuprofen 400 mg\",\"med_no\":\"I001\",\"no_of_days\":\"3\",\"quantity\":\"6\",\"timing\":\"After Lunch\"}]")
                .getString("prescription");
        UserMainActivity shell = signIn(patient, "user", UserMainActivity.class);
        shell.findViewById(R.id.fabPrescription).performClick();
        PrescriptionListActivity list = follow(shell, PrescriptionListActivity.class);
        View row = waitPrescription(list, "Prescription 1");
        assertEquals("Shared by Devika Rao", text(row, R.id.sharedBy));
        assertEquals("Uday Test", text(row, R.id.tvPatientName));

        row.findViewById(R.id.llMain).performClick();
        // Tapping the row starts an ACTION_VIEW intent for the attachment URL on the server, typed
        // application/pdf.
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Configs.CURRENT_BASE_URL + "attachment/" + file, view.getDataString());
        assertEquals("application/pdf", view.getType());

        File saved = new File(Environment.getExternalStorageDirectory(), "Download/MeetDoc/" + file);
        row.findViewById(R.id.ivDownload).performClick();
        // Without storage permissions the first tap writes no file. Idling the looper lets any
        // work it posted run before the check.
        ShadowLooper.idleMainLooper();
        assertFalse("no download without storage permission", saved.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        row.findViewById(R.id.ivDownload).performClick();
        // String.valueOf turns a missing toast into "null", so polling never calls equals on a
        // null.
        TestSupport.waitFor("downloaded", () -> "Prescription downloaded".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).contains("Ibuprofen 400 mg I001"));
        // After the download the app starts a viewer on a content URI under the app's provider
        // authority, not on a file path.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertNotNull("the downloaded file opens in a PDF viewer", open);
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.lantenix.smartmeet.meetdoc.provider/downloads/MeetDoc/" + file, open.getDataString());
    }
}
