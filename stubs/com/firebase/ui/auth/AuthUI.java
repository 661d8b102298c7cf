// Stand-in for FirebaseUI Auth (com.firebase.ui.auth.AuthUI): phone-number verification. No Firebase service here:
// the sign-in Intent goes unanswered until the run or test hands back createPhoneSignInResultIntent(number).
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    /** Action of the Intent returned by SignInIntentBuilder.build(). */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    /** Extras: the sign-in Intent carries the provider ids and theme, the result Intent the phone number. */
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.EXTRA_PROVIDERS";
    public static final String EXTRA_THEME = "com.firebase.ui.auth.EXTRA_THEME";
    public static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.EXTRA_PHONE_NUMBER";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * The context is ignored and the Task is already complete; the real signOut also signs out of
     * the identity providers and completes later.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /**
     * Completes a phone verification: the given number (international "+" form) becomes
     * FirebaseAuth.getInstance().getCurrentUser(), and the returned Intent, carrying the number, is the one to
     * hand back with Activity.RESULT_OK for the sign-in Intent.
     */
    public static Intent createPhoneSignInResultIntent(String phoneNumber) {
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(phoneNumber));
        Intent data = new Intent();
        data.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        return data;
    }

    public static class IdpConfig {

        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class PhoneBuilder {

            public PhoneBuilder() {
            }

            public IdpConfig build() {
                return new IdpConfig("phone");
            }
        }
    }

    public final class SignInIntentBuilder {

        private List<IdpConfig> providers = new ArrayList<>();
        private int theme;

        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = new ArrayList<>(providers);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Intent build() {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : providers) {
                ids.add(config.getProviderId());
            }
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putStringArrayListExtra(EXTRA_PROVIDERS, ids);
            intent.putExtra(EXTRA_THEME, theme);
            return intent;
        }
    }
}
