// Stand-in for the app's locally modified Caldroid (com.roomorama.caldroid): the callbacks of CaldroidFragment.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    /** A date that is not disabled and lies within the min/max dates was tapped (date at local midnight). */
    public abstract void onSelectDate(Date date, View view);

    /** The shown month changed (month 1-12); also called once when the view is created. */
    public void onChangeMonth(int month, int year) {
    }

    /** The calendar's views exist: the getters of CaldroidFragment return them from now on. */
    public void onCaldroidViewCreated() {
    }

    /** The calendar fragment resumed. */
    public void onResume() {
    }
}
