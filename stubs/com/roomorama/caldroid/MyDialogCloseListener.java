// Stand-in for the app's locally modified Caldroid (com.roomorama.caldroid): told after the calendar dialog closed.
// CaldroidFragment calls it on the parent fragment, or else the activity, that shows the dialog, if it implements it.
package com.roomorama.caldroid;

import android.content.DialogInterface;

public interface MyDialogCloseListener {

    void handleDialogClose(DialogInterface dialog);
}
