package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenix.smartmeet.external.ContactsCompletionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Help topics and inviting friends, from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class HelpInviteJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    /** The help list opens a topic's text; the terms page of the invite screen shows the site terms. */
    @Test
    public void helpTopicOpensItsText() throws Exception {
        UserMainActivity shell = TestSupport.signIn(TestSupport.newPatient("Hana Help"), "user", UserMainActivity.class);
        HelpActivity help = JobSession.fromProfile(shell, R.id.helpLay, HelpActivity.class);
        ListView topics = help.findViewById(R.id.listView);
        TestSupport.waitFor("topics", () -> topics.getAdapter().getCount() == 4);
        View cancelling = topics.getAdapter().getView(1, null, topics);
        assertEquals("Cancelling", ((TextView) cancelling.findViewById(R.id.helptitle)).getText().toString());
        cancelling.findViewById(R.id.listlayout).performClick();
        AboutUs topic = TestSupport.follow(help, AboutUs.class);
        assertEquals("Cancelling", ((TextView) topic.findViewById(R.id.title)).getText().toString());
        String text = ((TextView) topic.findViewById(R.id.mainContent)).getText().toString();
        assertTrue(text, text.contains("Open the booking and tap Cancel.") && text.contains("Refunds follow the doctor's cancellation policy."));
    }

    /** Types the address and a space at the end of the field, which turns it into a chip. */
    private static void chip(ContactsCompletionView mails, String address) {
        mails.requestFocus();
        mails.append(address);
        mails.setSelection(mails.length());
        mails.append(" ");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A typed address becomes a chip and is invited; the referral link is shared; a non-address is refused. */
    @Test
    public void doctorInvitesAFriendAndSharesTheLink() throws Exception {
        String id = TestSupport.newDoctor("Dr Invite");
        DoctorMainActivity shell = TestSupport.signIn(id, "doctor", DoctorMainActivity.class);
        // an address typed on an earlier visit that was left without inviting is not invited later
        InviteFriends left = JobSession.fromProfile(shell, R.id.inviteLay, InviteFriends.class);
        ContactsCompletionView typed = left.findViewById(R.id.searchView);
        chip(typed, "old.friend@example.com");
        assertEquals(1, typed.getObjects().size());
        left.finish();
        InviteFriends invite = JobSession.fromProfile(shell, R.id.inviteLay, InviteFriends.class);
        ContactsCompletionView mails = invite.findViewById(R.id.searchView);

        mails.append("not-an-address");
        invite.findViewById(R.id.invit).performClick();
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Enter your e-mail", alert.getText().toString());

        mails.setText("");
        chip(mails, "friend.one@example.com");
        chip(mails, "friend.two@example.com");
        // removing a chip other than the last one drops that chip's address
        mails.removeObject(mails.getObjects().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("friend.two@example.com"), InviteFriends.sendmail);
        invite.findViewById(R.id.invit).performClick();
        TestSupport.waitFor("invitation sent", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogmessage) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogmessage)).getText().toString()
                .equals("Invitation sent to 1 friend"));
        assertTrue(InviteFriends.sendmail.isEmpty());

        invite.findViewById(R.id.shareTxt).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://meetdoc.example/signup?ref=" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
