// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseUser): the signed-in user, known here only
// by the phone number verified through the AuthUI phone sign-in.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String phoneNumber;

    public FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
