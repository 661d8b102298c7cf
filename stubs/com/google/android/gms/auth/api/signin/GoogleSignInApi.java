// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInApi): reads the sign-in result
// from the Intent handed back to onActivityResult (see GoogleSignIn.createSignInResultIntent).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignIn.SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }
}
