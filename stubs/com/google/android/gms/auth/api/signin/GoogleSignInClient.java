// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInClient): hands out the sign-in
// Intent (no Google Play services here: the run or test answers it with GoogleSignIn.createSignInResultIntent).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
