package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account job tests share: the session file, what the screens show, fresh accounts. */
final class AccountSupport {

    private AccountSupport() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("meetdocpref", Context.MODE_PRIVATE);
    }

    /** An e-mail address no other test uses. */
    static String freshEmail(String who) {
        return who + System.nanoTime() + "@meetdoc.test";
    }

    /** A new patient account, made directly on the stand-in (for jobs that start signed in). */
    static JSONObject newPatient(String email, String password) throws Exception {
        JSONObject answer = TestSupport.post("api/usersignup", "email", email, "password", password,
                "first_name", "Tessa", "last_name", "Tester", "language", "en");
        assertEquals(answer.toString(), "true", answer.getString("status"));
        return answer.getJSONObject("result");
    }

    /**
     * Saves the session as the sign-up screens do and opens it through the launcher, which restores it;
     * returns the shell the launcher forwards to (not opened when shell is null).
     */
    static <T extends Activity> T openSignedIn(Class<T> shell, String userId, String userType, String email) {
        prefs().edit().clear().putBoolean("isLogged", true).putString("user_id", userId)
                .putString("user_type", userType).putString("email", email).putString("first_name", "Tessa").commit();
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return shell == null ? null : Robolectric.buildActivity(shell, started(launcher, shell)).setup().get();
    }

    /** The intent the activity started last, checked to open the given screen. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started by " + from.getClass().getSimpleName(), next != null);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the dialog on screen: an alert (android.R.id.message) or the app's own dialog (dialogmessage). */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        if (message == null) {
            message = dialog.findViewById(R.id.dialogmessage);
        }
        return message == null ? null : message.getText().toString();
    }

    /** Waits for a dialog showing exactly this message. */
    static void waitForDialog(String message) {
        TestSupport.waitFor("dialog \"" + message + "\"", () -> message.equals(dialogMessage()));
    }
}
