/*
 * Hosts the doctor-side tab screens in one content frame. Each swap goes through switchContent,
 * which records the shown fragment in mContent and pushes it onto the back stack. onCreate wires
 * the bottom navigation, opens the shared "SavedPref" preferences, restores or creates the first
 * fragment, builds the overlay-permission dialog and posts an admin-data request whose result
 * lands in GetSet. Every onResume checks the draw-over-other-apps permission and shows the dialog
 * while it is missing and the stored flag allows it; agreeing opens the system overlay settings.
 * Back on the dashboard asks before exiting, while back elsewhere unwinds the stack to the
 * dashboard and re-checks its tab.
 */
package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantenix.smartmeet.JsonParsing.DefensiveClass;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.helper.DialogOverLayPermission;
import com.lantenix.smartmeet.helper.OkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener
{

    /**
     * The fragment last passed to switchContent, or restored in onCreate; the tab and back
     * handlers compare its type so they don't reload the screen already shown.
     */
    Fragment mContent;
    /**
     * Static, so it holds the tab bar of the most recently created instance of this activity.
     */
    public static BottomNavigationView bottomNav;
    /**
     * Static handle assigned in onCreate, before the first onResume can read the popup flag from
     * it.
     */
    public static SharedPreferences SavedPref;
    /**
     * Taken once when the activity object is built and used by switchContent and onBackPressed; it
     * is the same manager that getSupportFragmentManager() returns elsewhere in this class.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Built by the two-argument openPermissionDialog and kept in a field so its click handlers can
     * dismiss it.
     */
    Dialog permissionDialog;

    /**
     * Created in initPermissionDialog and shown from onResume through openPermissionDialog();
     * while it is null nothing is shown.
     */
    DialogOverLayPermission dialogOverLayPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // No enter animation for this screen, and the outgoing one fades out.
        overridePendingTransition(0, R.anim.fade_out);
        setContentView(R.layout.host_main_layout);

        bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(this);

        SavedPref = getApplicationContext().getSharedPreferences("SavedPref", Context.MODE_PRIVATE);

        // Restore fragment's state as needed.
        if (savedInstanceState != null)
        {
            // Brings back the fragment stored under "mContent" by onSaveInstanceState, so a
            // recreated activity keeps its tab instead of resetting to the dashboard.
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }

        if (mContent == null)
        {
            // First launch, or nothing was saved: show the dashboard, which also makes it the
            // first back-stack entry that onBackPressed later unwinds to.
            switchContent(new DashBoard());
        }

        // Must run before onResume, which may show this dialog; openPermissionDialog skips it
        // while it is still null.
        initPermissionDialog();
        // Posted on every creation, including recreation after a configuration change.
        getadmindata();
    }

    /**
     * this method used to suspend the current activity information.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        try
        {
            // putFragment throws IllegalStateException for a fragment not attached to this
            // manager, so only an added fragment is saved and the catch keeps the rest of the save
            // going.
            if (mContent != null && mContent.isAdded())
            {
                getSupportFragmentManager().putFragment(outState, "mContent", mContent);
            }
        } catch (IllegalStateException exe)
        {
            exe.printStackTrace();
        }
    }

    /**
     * this method used to restore old activity to memory.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        // Only defers to super; the saved fragment is read back in onCreate instead.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * show the fragment of the selected bottom tab
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {

        // Each branch switches only when the shown fragment is of another type, so tapping the tab
        // already selected adds no back-stack entry.
        int itemId = item.getItemId();
        if (itemId == R.id.inboxTabItem)
        {
            if (!(mContent instanceof DashBoard))
                switchContent(new DashBoard());
        } else if (itemId == R.id.calendarTabItem)
        {
            if (!(mContent instanceof ActivateCalendar))
                switchContent(new ActivateCalendar());
        } else if (itemId == R.id.listingTabItem)
        {
            if (!(mContent instanceof BookingFragment))
                switchContent(new BookingFragment());
        } else if (itemId == R.id.progressTabItem)
        {
            if (!(mContent instanceof DoctorMessage))
                switchContent(new DoctorMessage());
        } else if (itemId == R.id.profileTabItem)
        {
            if (!(mContent instanceof ProfileFragment))
                switchContent(new ProfileFragment());
        }
        // Always true, so the tapped item is shown as selected even when no swap happened.
        return true;
    }

    /**
     * change the current fragment in the activity
     *
     * @param fragment - new Fragment
     */
    public void switchContent(@NonNull Fragment fragment)
    {
        try
        {
            // Updated before the commit, so the back and tab handlers see the new fragment as soon
            // as this returns.
            mContent = fragment;
            // Every swap replaces the frame's fragment and adds an entry named "back";
            // commitAllowingStateLoss lets it run even after state was saved, at the cost of that
            // swap not being restored.
            fragmentManager.beginTransaction()
                    .addToBackStack("back")
                    .replace(R.id.content_frame, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
            // Runs the commit at once so the fragment is attached when this method returns; if the
            // manager is already executing transactions it throws IllegalStateException, caught
            // below.
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * over ride the back press
     */
    @Override
    public void onBackPressed()
    {
        // On the dashboard back asks to exit; any other tab unwinds to the dashboard instead.
        if (mContent instanceof DashBoard)
        {
            Log.e("step", "1");
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.exityes));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                            alertDialog.dismiss();

                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            alertDialog.dismiss();
                        }
                    });

            alertDialog.show();
            // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, so
            // cancel holds the OK button and okay the Cancel button; the buttons only exist after
            // show(), so styling has to follow it.
            Button cancel = (Button) alertDialog.getButton(-1);
            cancel.setTextColor(getResources().getColor(R.color.primary));
            Button okay = (Button) alertDialog.getButton(-2);
            okay.setTextColor(getResources().getColor(R.color.primary));
            TextView alert = (TextView) alertDialog.getWindow().findViewById(android.R.id.message);
            // The font file is loaded from assets each time this dialog is built.
            Typeface tf = Typeface.createFromAsset(getAssets(), "poppins_regular.otf");
            alert.setTypeface(tf);
            cancel.setTypeface(tf);
            okay.setTypeface(tf);


        } else
        {
            // Pops the top back-stack entry, or finishes the activity when the stack is empty.
            super.onBackPressed();
            // Set whatever is shown afterwards, so the next back press takes the exit-dialog
            // branch.
            mContent = new DashBoard();
            // With more than one entry left, everything from index 1 up is popped, leaving only
            // the first entry; e.g. stack Dash, Calendar, Booking, Messages: super pops Messages,
            // count is 3, popping from Calendar inclusive leaves Dash.
            if (fragmentManager.getBackStackEntryCount() > 1)
            {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(1);
                fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.executePendingTransactions();
                Log.e("step", "2");
            } else
            {
                Log.e("step", "3");
                // One entry or none left, e.g. Dash, Calendar with Calendar popped by super: a
                // fresh dashboard is pushed on top, giving Dash, Dash.
                switchContent(mContent);
            }
            // Marks the inbox tab as selected so the bar matches the dashboard now shown.
            bottomNav.getMenu().findItem(R.id.inboxTabItem).setChecked(true);
        }
    }

    /**
     * this method used to resume the current activity.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on every resume, including the return from the settings screen, so the dialog
        // keeps coming back until the permission is granted or the flag is false.
        if (!checkOverLayPermission())
            openPermissionDialog();
    }

    /***
     * Set Default Settings
     **/

    private void setsettings()
    {

        // Posts the current user's notification settings with every option set to "1"; success and
        // failure are only logged.
        StringRequest settingsRequest = new StringRequest(Request.Method.POST, Constants.API_SET_SETTINGS,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String s)
                    {
                        Logger.v("Login Error", "Error: " + s);

                    }
                }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Logger.e("Login Error", "Error: " + error.getMessage());

                }
            })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parmas = new HashMap<String, String>();
                parmas.put("user_id", GetSet.getUserId());
                parmas.put("push_notification", "1");
                parmas.put("notification_messages", "1");
                parmas.put("notification_reservation", "1");
                parmas.put("email_reservation", "1");

                Log.e("inputparam", "-" + parmas);
                return parmas;
            }
        };
        // 20000 ms timeout and zero retries: one attempt, after which the error listener runs.
        settingsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        rq.add(settingsRequest);
    }


    private void openPermissionDialog()
    {
        Log.e("permissionPopu", "-" + SavedPref.getBoolean("popup_window_permission", true));
        // The flag defaults to true when never written, so the dialog shows until something stores
        // false.
        if (SavedPref.getBoolean("popup_window_permission", true))
        {
            // isAdded stops the same DialogFragment being shown twice when onResume runs while it
            // is still on screen.
            if (dialogOverLayPermission != null && !dialogOverLayPermission.isAdded())
                dialogOverLayPermission.show(getSupportFragmentManager(), "PermissionDialog");
        }
    }

    /**
     * Builds a plain dialog from the logout_dialog layout; its grant button opens this app's
     * system details page, with the caller's request code.
     */
    private void openPermissionDialog(String permissionMsg, final int MANAGE_OVERLAY_PERMISSION)
    {
        // Create custom dialog object
        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.setContentView(R.layout.logout_dialog);
        // Width is 85% of the screen, multiplied before dividing so integer math keeps precision;
        // e.g. 1080 px gives 1080 * 85 / 100 = 918 px.
        permissionDialog.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels * 85 / 100), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Neither back nor an outside tap closes it, only its two buttons.
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = permissionDialog.findViewById(R.id.headerTxt);
        TextView descTxt = permissionDialog.findViewById(R.id.subTxt);
        TextView yesTxt = permissionDialog.findViewById(R.id.yes);
        TextView noTxt = permissionDialog.findViewById(R.id.no);

        tvTitle.setVisibility(View.GONE);
        // The message wraps permissionMsg between two string resources, joined with single spaces.
        descTxt.setText(getString(R.string.this_app_requires) + " " + permissionMsg + " " + getString(R.string.permission_to_access_the_features));
        yesTxt.setText(R.string.grant);
        noTxt.setText(R.string.no);
        yesTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                permissionDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, MANAGE_OVERLAY_PERMISSION);

            }
        });

        noTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses only a dialog that is showing.
                if (permissionDialog.isShowing())
                {
                    permissionDialog.dismiss();
                }
            }
        });

        permissionDialog.show();
    }

    private boolean checkOverLayPermission()
    {
        // Overlay permission became a runtime grant at API 23; below that it is given at install,
        // so true is returned and the dialog never shows.
        if (Build.VERSION.SDK_INT >= 23)
        {
            return Settings.canDrawOverlays(this);
        } else
        {
            return true;
        }
    }

    /**
     * Posts the user id; on a "true" status it stores hospital_status and isCalendar from "result"
     * in GetSet, using an empty string for an absent key. Any other status leaves the stored
     * values as they were.
     */
    private void getadmindata()
    {
        StringRequest adminDataRequest = new StringRequest(Request.Method.POST, Constants.API_ADMIN_DATA,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String s)
                    {
                        Log.e("response", "- admindata" + s.toString());
                        JSONObject obj = null;
                        try
                        {
                            obj = new JSONObject(s);
                            // The status is compared case-insensitively, so "True" also counts as
                            // success.
                            if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("true"))
                            {
                                // A missing "result" throws JSONException, caught below, so
                                // neither value is changed.
                                JSONObject object = obj.getJSONObject("result");
                                GetSet.setHospital_status(object.has("hospital_status") ? object.getString("hospital_status") : "");
                                GetSet.setIsCalendar(object.has("isCalendar") ? object.getString("isCalendar") : "");

                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Logger.e("Admin Error", "Error: " + error.getMessage());

                }
            })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> parmas = new HashMap<String, String>();
                parmas.put("user_id", GetSet.getUserId());

                return parmas;
            }
        };
        // Same single 20-second attempt as the other requests in this class.
        adminDataRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call uses the application's one request queue.
        RequestQueue rq = MeetDocApplication.getInstance().getRequestQueue(getApplicationContext());
        rq.add(adminDataRequest);
    }

    private void initPermissionDialog()
    {
        // Created once per activity instance; each onResume reuses this object.
        dialogOverLayPermission = new DialogOverLayPermission();
        // Set the context
        dialogOverLayPermission.setContext(this);
        // Back and outside taps don't close it; only the callback below dismisses it.
        dialogOverLayPermission.setCancelable(false);


        dialogOverLayPermission.setCallBack(new OkCallback()
        {
            @Override
            public void onOkClicked(Object data)
            {
                // The callback data must be a Boolean; true means the user agreed to grant the
                // permission.
                boolean result = (boolean) data;
                if (result)
                    requestOverLayPermission();

                // Dismissed whether the user agreed or not; the state-loss variant still works
                // after state was saved, such as while the settings screen opens.
                dialogOverLayPermission.dismissAllowingStateLoss();
            }
        });

    }

    private void requestOverLayPermission()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            // This action string matches Settings.ACTION_MANAGE_OVERLAY_PERMISSION, and the
            // package URI opens this app's entry directly; the result returns with request code
            // 303.
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 303);

        }
    }

}
