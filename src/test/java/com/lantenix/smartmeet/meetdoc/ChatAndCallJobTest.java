/*
 * Exercises chatting about a booking and the video visit end to end under Robolectric. Each test
 * creates a doctor and a patient through the backend started in setUp, books an appointment with
 * the BookingFixture helpers, drives the real activities by clicking views, and then checks both
 * the screen and what the backend now returns through TestSupport.post. Screens load
 * asynchronously, so the helpers wait with TestSupport.waitFor before any view is read, and
 * callers must use them after a click and before asserting. The chat tests cover sending a file
 * and text, blocking, and the server's refusal. The call tests cover who opens the call screen and
 * when a Pay button replaces it.
 */
package com.lantenix.smartmeet.meetdoc;

import static com.lantenix.smartmeet.meetdoc.BookingFixture.*;
import static com.lantenix.smartmeet.meetdoc.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.lantenix.smartmeet.appRTC.CallActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Chatting about a booking, the video visit, the doctor's inbox. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndCallJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test can create its own users and bookings over HTTP
        // without depending on the others.
        startBackend();
    }

    /**
     * Uses the block button becoming visible as the sign that the conversation has loaded, so
     * callers must not look for messages before this returns.
     */
    private static ConversationActivity loaded(ConversationActivity chat) {
        TestSupport.waitFor("conversation", () -> chat.findViewById(R.id.block).getVisibility() == View.VISIBLE);
        return chat;
    }

    /**
     * Returns null while no row of the message list shows the text, and the waitFor conditions
     * below poll on exactly that.
     */
    private static View message(ConversationActivity chat, String text) {
        return row(chat.findViewById(R.id.messageList), text);
    }

    /** Taps the shell's inbox tab and waits for the row of the conversation with that person. */
    private static View inboxRow(FragmentActivity shell, int tab, String name) {
        shell.findViewById(tab).performClick();
        // A one-element array, because the lambda can capture only effectively final locals but
        // still has to hand the matched row back.
        View[] found = new View[1];
        // The recycler may not exist until the tab's fragment is attached, so it is checked for
        // null before it is searched.
        TestSupport.waitFor("inbox row " + name, () -> shell.findViewById(R.id.recyclerView) != null
                && (found[0] = row(shell.findViewById(R.id.recyclerView), name)) != null);
        return found[0];
    }

    /** The messages of the conversation as the other person now gets them from the stand-in. */
    private static JSONArray messagesFor(String userId, String chatId) throws Exception {
        // Always queries with type "doctor", which matches every caller here, since each one
        // passes the doctor's id.
        return TestSupport.post("api/getconversation", "user_id", userId, "chat_id", chatId, "type", "doctor")
                .getJSONObject("result").getJSONArray("messages");
    }

    @Test
    public void patientChatsWithDoctorFromBooking() throws Exception {
        String doctor = newDoctor("Vera Nair");
        String patient = newPatient("Ila");
        // A "request" booking starts out unconfirmed, which is why its trips row is looked up
        // below with the status "pending".
        String booking = book(patient, doctor, 2, "10:00", "directvisit", "request");
        UserMainActivity shell = patientTrips(patient);
        BookingDetails details = openDetails(shell, waitRow(shell, 0, "Dr.Vera Nair", "pending"));
        details.findViewById(R.id.textViewButtonChat).performClick();
        ConversationActivity chat = loaded(follow(details, ConversationActivity.class));
        // The chat id comes only from the intent the details screen started, and it is used later
        // to read the stored messages back.
        String chatId = chat.getIntent().getStringExtra("id");
        assertEquals(booking, chat.getIntent().getStringExtra("booking_id"));
        assertEquals("Vera Nair", text(chat, R.id.title));

        // Writes a small file with a PDF header into the cache, so the uri handed back by the
        // picker points at a readable file.
        File report = new File(chat.getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII));
        }
        chat.findViewById(R.id.attach).performClick();
        // Attach fires a GET_CONTENT pick. Robolectric records it instead of launching anything,
        // so the test feeds the file uri back itself with receiveResult.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        TestSupport.waitFor("attachment shown", () -> message(chat, "\uD83D\uDCCE") != null);

        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Can I bring my reports?");
        chat.findViewById(R.id.send).performClick();
        TestSupport.waitFor("message shown", () -> message(chat, "Can I bring my reports?") != null);
        // An empty edit field after sending shows that the text was cleared once the send went
        // through.
        assertEquals("", text(chat, R.id.messageEdit));

        // The doctor should now hold two messages: the file and the text.
        JSONArray held = messagesFor(doctor, chatId);
        assertEquals(2, held.length());
        // The two texts are concatenated so the check passes in either order. It only equals the
        // typed text if the file entry's message is empty.
        String text = held.getJSONObject(0).getString("message") + held.getJSONObject(1).getString("message");
        // The types are joined too, for example "file" + "text" gives "filetext", and contains
        // then checks for both types regardless of order.
        String types = held.getJSONObject(0).getString("type") + held.getJSONObject(1).getString("type");
        assertEquals("Can I bring my reports?", text);
        assertTrue(types, types.contains("file") && types.contains("text"));
        // Both messages were sent by the patient, so checking the first one is enough to tie the
        // sender to the patient's id.
        assertEquals(patient, held.getJSONObject(0).getString("sender_id"));

        // back in the shell, the Inbox tab, created now, lists the conversation once, with the new last message
        chat.finish();
        View inboxRow = inboxRow(shell, R.id.inboxTabItem, "Vera Nair");
        // This is a fixed half-second wait, not a condition. It gives any further inbox responses
        // time to arrive, so a duplicated row would show up in the count below.
        long answered = System.currentTimeMillis() + 500;
        TestSupport.waitFor("every inbox answer", () -> System.currentTimeMillis() > answered);
        assertEquals(1, JobSession.rows(shell.findViewById(R.id.recyclerView)));
        assertEquals("Can I bring my reports?", text(inboxRow, R.id.messageLastMessage));
    }

    @Test
    public void patientOpensChatFromInboxAndBlocksDoctor() throws Exception {
        String doctor = newDoctor("Wasim Khan");
        String patient = newPatient("Jaya");
        String booking = book(patient, doctor, 3, "16:00", "videovisit", "request");
        // The chat id is read from the booking as the patient sees it, so the doctor's message
        // below lands in that same conversation.
        String chatId = booking(patient, "user", booking).getString("chat_id");
        // The doctor's message is posted before the patient signs in, so the inbox row must show
        // it as the last message.
        TestSupport.post("api/sendconversation", "user_id", doctor, "chat_id", chatId, "message", "Please share your symptoms.");
        UserMainActivity shell = signIn(patient, "user", UserMainActivity.class);
        View inboxRow = inboxRow(shell, R.id.inboxTabItem, "Wasim Khan");
        assertEquals("Please share your symptoms.", text(inboxRow, R.id.messageLastMessage));
        inboxRow.performClick();
        ConversationActivity chat = loaded(follow(shell, ConversationActivity.class));
        assertNotNull(message(chat, "Please share your symptoms."));

        chat.findViewById(R.id.block).performClick();
        // Block asks for confirmation first, and the positive button carries the block through.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once blocked, the send area is hidden and the button's label flips to "Unblock".
        TestSupport.waitFor("blocked", () -> chat.findViewById(R.id.sendLay).getVisibility() == View.GONE);
        assertEquals("Unblock", text(chat, R.id.block));
        // The server also refuses the doctor's next message with this text, which shows the block
        // is stored on the server and not only on the screen.
        JSONObject answer = TestSupport.post("api/sendconversation", "user_id", doctor, "chat_id", chatId, "message", "Hello?");
        assertEquals("This conversation is blocked", answer.getString("message"));
    }

    @Test
    public void chatSendsNothingEmptyAndShowsServerRefusal() throws Exception {
        String doctor = newDoctor("Xavier Lobo");
        String patient = newPatient("Kavya");
        String booking = book(patient, doctor, 3, "17:00", "directvisit", "request");
        String chatId = booking(patient, "user", booking).getString("chat_id");
        signIn(patient, "user", UserMainActivity.class);
        // Opens the conversation straight from an intent with the same extras the app passes,
        // skipping the inbox.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("id", chatId)
                .putExtra("from", UserMessage.TAG).putExtra("booking_id", booking);
        ConversationActivity chat = loaded(Robolectric.buildActivity(ConversationActivity.class, open).setup().get());
        EditText edit = chat.findViewById(R.id.messageEdit);

        // A whitespace-only message must not be sent. The zero count at the end covers this send
        // as well as the refused one.
        edit.setText("   ");
        chat.findViewById(R.id.send).performClick();
        // The doctor blocks the conversation while it is open: the server refuses, the text stays.
        TestSupport.post("api/block", "user_id", doctor, "chat_id", chatId, "type", "block");
        edit.setText("Are you there?");
        chat.findViewById(R.id.send).performClick();
        // String.valueOf turns the toast's CharSequence into a String so equals can match it. With
        // no toast yet it yields "null", and the wait keeps polling.
        TestSupport.waitFor("refusal", () -> "This conversation is blocked".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refused text stays in the field, so the user can try again.
        assertEquals("Are you there?", edit.getText().toString());
        assertEquals(0, messagesFor(doctor, chatId).length());
    }

    @Test
    public void doctorReadsInboxAndOpensConversation() throws Exception {
        String doctor = newDoctor("Yusuf Ali");
        String patient = newPatient("Lakshmi");
        // An "instant" video booking, which the call test below finds already accepted.
        String booking = book(patient, doctor, 1, "12:00", "videovisit", "instant");
        String chatId = booking(patient, "user", booking).getString("chat_id");
        TestSupport.post("api/sendconversation", "user_id", patient, "chat_id", chatId, "message", "Is the call still on?");
        TestSupport.post("api/sendconversation", "user_id", patient, "chat_id", chatId, "message", "I am ready.");
        // The controller is kept so the shell can be paused and resumed later, which reloads the
        // inbox.
        ActivityController<DoctorMainActivity> controller = TestSupport.signInController(doctor, "doctor", DoctorMainActivity.class);
        DoctorMainActivity shell = controller.get();
        // The doctor's shell lists conversations under progressTabItem. The row sits in an array
        // so the later wait can replace it.
        View[] inboxRow = {inboxRow(shell, R.id.progressTabItem, "Lakshmi Test")};
        assertEquals("I am ready.", text(inboxRow[0], R.id.messageLastMessage));
        assertEquals("2", text(inboxRow[0], R.id.messageUnreadCount));

        inboxRow[0].performClick();
        ConversationActivity chat = loaded(follow(shell, ConversationActivity.class));
        assertEquals("Lakshmi Test", text(chat, R.id.title));
        View received = message(chat, "Is the call still on?");
        // Messages from the other person are drawn in the receive layout.
        assertEquals(View.VISIBLE, received.findViewById(R.id.receiveLay).getVisibility());
        // The later message must sit lower in the list, which means a greater top, so the messages
        // appear in the order they were sent.
        assertTrue("sent order", message(chat, "I am ready.").getTop() > message(chat, "Is the call still on?").getTop());
        // Opening the conversation marks its messages read on the server, so the first inbox
        // entry's unread count drops to "0".
        JSONObject inbox = TestSupport.post("api/getmessages", "user_id", doctor, "type", "doctor").getJSONArray("result").getJSONObject(0);
        assertEquals("0", inbox.getString("unread_count"));

        // the doctor answers; back in the inbox, the row shows the answer
        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Yes, joining now.");
        chat.findViewById(R.id.send).performClick();
        TestSupport.waitFor("answer shown", () -> message(chat, "Yes, joining now.") != null);
        // Pausing and resuming the shell triggers an inbox reload. The row is looked up again on
        // each poll because the reload can bind the conversation to a different view.
        controller.pause().resume();
        TestSupport.waitFor("inbox reloaded", () -> (inboxRow[0] = row(shell.findViewById(R.id.recyclerView), "Lakshmi Test")) != null
                && text(inboxRow[0], R.id.messageLastMessage).equals("Yes, joining now."));
    }

    @Test
    public void videoVisitOpensCallForPatientThenDoctorJoins() throws Exception {
        String doctor = newDoctor("Zara Shah");
        String patient = newPatient("Mohan");
        String booking = book(patient, doctor, 2, "18:00", "videovisit", "instant");
        UserMainActivity shell = patientTrips(patient);
        BookingDetails details = openDetails(shell, waitRow(shell, 0, "Dr.Zara Shah", "accepted"));
        // For an accepted instant video booking, the pay button is labelled "Video Visit" and
        // starts the call.
        assertEquals("Video Visit", text(details, R.id.textViewButtonPayNow));
        details.findViewById(R.id.textViewButtonPayNow).performClick();
        Intent[] call = new Intent[1];
        // The call screen may be started after an asynchronous step, so the test polls for the
        // next started activity and keeps it.
        TestSupport.waitFor("call screen", () -> (call[0] = shadowOf(details).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), call[0].getComponent().getClassName());
        // The call room id is the booking id, and the doctor's launch below must use the same id
        // to meet the patient there.
        assertEquals(booking, call[0].getStringExtra(CallActivity.EXTRA_ROOMID));
        assertEquals("patient", call[0].getStringExtra("wayType"));
        // The call screen is built from the captured intent to check that it shows the doctor's
        // name.
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, call[0]).setup().get();
        assertTrue(BookingFixture.contains(screen.getWindow().getDecorView(), "Zara Shah"));

        DoctorMainActivity doctorShell = doctorBookings(doctor);
        BookingDetails doctorDetails = openDetails(doctorShell, waitRow(doctorShell, 0, "Mohan Test", "accepted"));
        assertEquals("Video Visit", text(doctorDetails, R.id.textViewButtonPayNow));
        doctorDetails.findViewById(R.id.textViewButtonPayNow).performClick();
        TestSupport.waitFor("doctor joins", () -> (call[0] = shadowOf(doctorDetails).getNextStartedActivity()) != null);
        assertEquals(booking, call[0].getStringExtra(CallActivity.EXTRA_ROOMID));
        // The patient created the room, so a third caller only joins it.
        assertEquals("join", TestSupport.post("api/checkchatroom", "senderId", doctor, "chat_id", booking).getString("call_status"));
    }

    @Test
    public void unpaidAcceptedRequestOffersPaymentInsteadOfVideoVisit() throws Exception {
        String doctor = newDoctor("Arjun Pillai");
        String patient = newPatient("Neha");
        String booking = book(patient, doctor, 2, "14:00", "videovisit", "request");
        // The doctor accepts the request through the cancelbooking endpoint with status
        // "accepted", leaving the booking accepted but unpaid.
        TestSupport.post("api/cancelbooking", "user_id", doctor, "booking_id", booking, "type", "doctor", "status", "accepted");
        UserMainActivity shell = patientTrips(patient);
        BookingDetails details = openDetails(shell, waitRow(shell, 0, "Dr.Arjun Pillai", "accepted"));
        // The patient gets "Pay" instead of "Video Visit" while the accepted booking is unpaid.
        assertEquals("Pay", text(details, R.id.textViewButtonPayNow));

        DoctorMainActivity doctorShell = doctorBookings(doctor);
        BookingDetails doctorDetails = openDetails(doctorShell, waitRow(doctorShell, 0, "Neha Test", "accepted"));
        // The doctor gets no button at all, and no activity was started.
        assertEquals(View.GONE, doctorDetails.findViewById(R.id.textViewButtonPayNow).getVisibility());
        assertNull(shadowOf(doctorDetails).getNextStartedActivity());
    }
}
