// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn): the client factory and the
// reader of the sign-in result Intent; createSignInResultIntent builds such an Intent for a run or a test.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Action of the Intent returned by GoogleSignInClient.getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Status code of a sign-in that was cancelled, i.e. answered without an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * The context and options are ignored here, unlike the real client, which is set up by the
     * options it is given.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account);
    }

    /**
     * Builds the Intent to hand back (with Activity.RESULT_OK) for the sign-in Intent: it carries the
     * signed-in account. Any argument may be null except id; photoUrl is a URL string.
     */
    public static Intent createSignInResultIntent(String id, String email, String displayName,
                                                  String givenName, String familyName, String photoUrl) {
        Intent data = new Intent();
        data.putExtra(GoogleSignInAccount.EXTRA_ID, id);
        data.putExtra(GoogleSignInAccount.EXTRA_EMAIL, email);
        data.putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, displayName);
        data.putExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME, givenName);
        data.putExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME, familyName);
        data.putExtra(GoogleSignInAccount.EXTRA_PHOTO_URL, photoUrl);
        return data;
    }
}
