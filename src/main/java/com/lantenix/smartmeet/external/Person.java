package com.lantenix.smartmeet.external;

import java.io.Serializable;

/**
 * One invitee token in ContactsCompletionView: a name and an e-mail address.
 * getEmail() is static, as InviteFriends calls it: it gives the address of the Person made last
 * (the token just typed), not of a particular token.
 */
public class Person implements Serializable {

    /**
     * Shared by every Person and overwritten by each constructor call, so it follows creation
     * order, not the tokens on screen.
     */
    private static String email = "";

    private final String name;
    private final String address;

    public Person(String name, String address) {
        this.name = name;
        this.address = address;
        email = address;
    }

    public static String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // A Person is shown as its address.
        return address;
    }
}
