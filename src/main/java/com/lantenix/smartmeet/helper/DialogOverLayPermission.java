/*
 * Builds an AlertDialog with a message, a "Don't ask again" checkbox and OK/Cancel buttons. Either
 * button goes through answer, which first stores the opt-out if the box is ticked and then hands
 * the choice to callBack. The context from setContext is only used when getActivity() returns
 * null, both in onCreateDialog and in answer.
 */
package com.lantenix.smartmeet.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lantenix.smartmeet.meetdoc.R;

/**
 * Asks the user to allow MeetDoc to draw over other apps (needed to show an incoming video call).
 * OK gives the callback true, the other button false; the screen then opens the system settings
 * page. "Don't ask again" stores false under "popup_window_permission" in the "SavedPref"
 * preferences, which the main screens read before showing this dialog.
 */
public class DialogOverLayPermission extends DialogFragment {

    /**
     * Used only when the fragment has no activity; onCreateDialog needs one of the two to be
     * non-null to build its views.
     */
    private Context context;
    private OkCallback callBack;
    private CheckBox dontAsk;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallBack(OkCallback callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context ctx = getActivity() != null ? getActivity() : context;

        dontAsk = new CheckBox(ctx);
        dontAsk.setText("Don't ask again");
        LinearLayout box = new LinearLayout(ctx);
        // 20dp side padding and 10dp top padding, converted to pixels: at density 2.0 that is 40
        // px on the sides and 20 px on top.
        int pad = (int) (20 * ctx.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad / 2, pad, 0);
        box.addView(dontAsk);

        return new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.permission_to_access_the_features))
                .setMessage("To show incoming video calls while you use other apps, MeetDoc needs "
                        + "permission to draw over other apps. Open the settings to allow it?")
                .setView(box)
                .setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton(ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .create();
    }

    private void answer(boolean ok) {
        Context ctx = getActivity() != null ? getActivity() : context;
        // The opt-out is saved whichever button was pressed, so ticking the box and choosing
        // Cancel also stores the flag.
        if (dontAsk != null && dontAsk.isChecked() && ctx != null) {
            ctx.getApplicationContext().getSharedPreferences("SavedPref", Context.MODE_PRIVATE)
                    .edit().putBoolean("popup_window_permission", false).apply();
        }
        // With a callback, the AlertDialog button closes the dialog itself. Without one, the
        // dialog is dismissed here with state loss allowed, so a click after the activity saved
        // its state does not throw.
        if (callBack != null) {
            callBack.onOkClicked(ok);
        } else {
            dismissAllowingStateLoss();
        }
    }
}
