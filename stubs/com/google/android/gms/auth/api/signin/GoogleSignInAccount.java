// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount): the signed-in account,
// taken from the extras of the sign-in result Intent (see GoogleSignIn.createSignInResultIntent).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {

    static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.EXTRA_ID";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_DISPLAY_NAME";
    static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.api.signin.EXTRA_GIVEN_NAME";
    static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_FAMILY_NAME";
    static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.EXTRA_PHOTO_URL";

    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;

    private GoogleSignInAccount(String id, String email, String displayName, String givenName,
                                String familyName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    /** The account carried by a result Intent, or null when the Intent carries none (sign-in cancelled). */
    static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return null;
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME), photo == null || photo.isEmpty() ? null : Uri.parse(photo));
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
