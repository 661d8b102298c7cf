/*
 * Hosts the signed-in user's bottom-navigation screen, swapping each tab's fragment into
 * content_frame through switchContent and tracking the last requested one in mContent. Back
 * presses and tab selections read mContent: on Home, back asks to confirm exit; elsewhere it
 * unwinds the back stack and returns to Home. onResume reacts to static flags set by the search
 * and payment screens and re-checks the draw-over-other-apps permission on every resume. That
 * check shows DialogOverLayPermission, whose OK opens the system overlay settings and, on Xiaomi
 * devices, the MIUI permission editor.
 */
package com.lantenix.smartmeet.meetdoc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lantenix.smartmeet.JsonParsing.Constants;
import com.lantenix.smartmeet.Utils.GetSet;
import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.helper.DialogOverLayPermission;
import com.lantenix.smartmeet.helper.OkCallback;

import java.util.HashMap;
import java.util.Map;

public class UserMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener  {
    /**
     * Last fragment passed to switchContent, or restored from the saved bundle; tab reselection,
     * back handling and onSaveInstanceState all decide from it.
     */
    Fragment mContent;
    /*fragment manager helps us to structure multiple fragments by integrating them together in application*/
    FragmentManager fragmentManager;
    public FloatingActionButton fabPrescription;
    /**
     * Static fields are assigned in onCreate, so they hold this activity's view and preferences
     * until another instance's onCreate replaces them.
     */
    public static BottomNavigationView bottomNav;
    public static SharedPreferences SavedPref;
    DialogOverLayPermission dialogOverLayPermission;
    Dialog permissionDialog;

    /**
     * The manager is fetched once here and reused for every transaction in this class.
     */
    public UserMainActivity() {
        fragmentManager= getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No enter animation for this screen; the outgoing screen fades out.
        overridePendingTransition(0, R.anim.fade_out);
        setContentView(R.layout.guest_main_layout);
        fabPrescription = findViewById(R.id.fabPrescription);
        bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(this);

        SavedPref = getApplicationContext().getSharedPreferences("SavedPref", MODE_PRIVATE); // Access the application's preferences data
        // The key "mContent" must match the one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            /*If there is Instance(Application background state), we get Fragment which is present */
        }
        if (mContent == null) {
            /*If mContent is null menas, it has no Instance, so we call Switch ContentFragment*/
            switchContent(new HomeFragment());
        }

        fabPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),PrescriptionListActivity.class);
                intent.putExtra("booking_id","");
                intent.putExtra("doctor_id","");
                intent.putExtra("patient_id","");
                startActivity(intent);
            }
        });
        // Built here so it exists before onResume, where openPermissionDialog shows it only when
        // it is non-null.
        initPermissionDialog();
    }

    public void switchContent(Fragment fragment) {
        /*Switching Between Fragments*/
        try {
            // mContent is updated before the commit, so it names the new fragment even if the
            // transaction throws and is caught below.
            mContent = fragment;
            // Flushes queued transactions, such as back-stack pops, so this replace lands after
            // them.
            fragmentManager.executePendingTransactions();
            // Every switch is pushed under the name "back"; commitAllowingStateLoss lets it commit
            // even after state was saved, at the cost of that change being lost on restore.
            fragmentManager.beginTransaction().addToBackStack("back").replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /*If User selects Navigation of Option item, these cases will work*/
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Reselecting the tab already shown does nothing, so its fragment is not rebuilt.
        switch (menuItem.getItemId()) {
            case R.id.homeTabItem: {
                /*check whether the current fragment is HomeFragment or not. If it is Homefragment then user clicks again it didn't create
                 * anyother fragment otherwise it creates new fragment */
                if (!(mContent instanceof HomeFragment)) {
                    switchContent(new HomeFragment());
                }
                break;}
            case R.id.savedTabItem: {
                if (!(mContent instanceof LikedList)) {
                    switchContent(new LikedList());
                }break;}
            case R.id.tripsTabItem: {
                if (!(mContent instanceof BookingFragment)) {
                    switchContent(new BookingFragment());
                }break;}
            case R.id.inboxTabItem: {
                if (!(mContent instanceof UserMessage)) {
                    switchContent(new UserMessage());
                }break;}
            case R.id.profileTabItem: {
                if (!(mContent instanceof ProfileFragment)) {
                    switchContent(new ProfileFragment());
                }break;}
        }
        // Returning true for every id, handled or not, lets the bottom bar mark the tapped item as
        // selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mContent instanceof HomeFragment) {
            /* If the current Fragment is HomeFragment, pressing the back button will display an alert dialog confirming that the user wants to exit
             the application */
            Log.e("steps", "- 1");
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.exityes));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            finish(); // Close Activity
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
            // The dialog's buttons and message view exist only after show(), so styling must come
            // after that call.
            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setTextColor(getResources().getColor(R.color.primary));
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.primary));
            TextView messageText = alertDialog.getWindow().findViewById(android.R.id.message);
            // The font is loaded from assets on each press, and the same typeface is applied to
            // the message and both buttons.
            Typeface tf = Typeface.createFromAsset(getAssets(), "poppins_regular.otf");
            messageText.setTypeface(tf);
            btnPositive.setTypeface(tf);
            btnNegative.setTypeface(tf);

        } else {
            Log.e("steps", "- 2");
            // super handles the back press first, and then one more pop is queued on top of it.
            super.onBackPressed();
            fragmentManager.popBackStack();
            // If the user press the back button in search page, it will be redirected to home page
            if (mContent instanceof SearchDoctors) {
                Log.e("steps", "- 5");
                // From search, a fresh Home is pushed without the back-stack trimming below.
                mContent = new HomeFragment();
                switchContent(mContent);
            } else {
                /* Any other fragment also returns to the Home page */
                mContent = new HomeFragment();
                // Example: with four entries, the entry at index 1 is captured, one pop is queued,
                // then the inclusive pop removes entry 1 and all above it, leaving entry 0 before
                // Home is pushed. With one entry or none, Home is pushed directly.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    /* If the back stack holds more than one entry, pop everything from the second entry on
                     * before showing Home again */
                    FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(1);
                    fragmentManager.popBackStack();
                   fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.executePendingTransactions();
                    switchContent(mContent);
                    Log.e("steps", "- 3");
                } else {
                    Log.e("steps", "- 4");
                    switchContent(mContent);
                }
                // switchContent never touches the bar, so Home is marked here to match the
                // content.
                bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
            }
        }
    }

    /**
     * Posts the user id with four notification flags all set to "1"; success and failure only log.
     */
    private void setsettings() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.API_SET_SETTINGS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v("Login Error", "Error: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", GetSet.getUserId());
                parameters.put("push_notification", "1");
                parameters.put("notification_messages", "1");
                parameters.put("notification_reservation", "1");
                parameters.put("email_reservation", "1");
                Log.e("inputparam", "-" + parameters);
                return parameters;
            }

        };
        // 20-second timeout and zero retries, so a failed post is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().getRequestQueue(getApplicationContext()).add(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            // putFragment needs a fragment attached to the manager, so an unattached mContent is
            // not saved and onCreate then starts on Home.
            if (mContent != null && mContent.isAdded()) {
                getSupportFragmentManager().putFragment(savedInstanceState, "mContent",mContent);
            }
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its callback. The callback expects
     * a Boolean: true opens the overlay settings and then the Xiaomi editor, and the dialog is
     * dismissed whatever the answer.
     */
    private void initPermissionDialog() {
        dialogOverLayPermission = new DialogOverLayPermission();
        dialogOverLayPermission.setContext(UserMainActivity.this);
        dialogOverLayPermission.setCancelable(false);
        dialogOverLayPermission.setCallBack(new OkCallback() {
            @Override
            public void onOkClicked(Object object) {
                boolean data = (boolean) object;
                if (data) {
                    requestOverLayPermission();
                    miOverLayPermission();
                }
                dialogOverLayPermission.dismissAllowingStateLoss();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("checkResume", "-usermaain" + StripeActivityTemp.completePayment);
        // The search flag is cleared before use so that later resumes do not reopen search. This
        // replace is not added to the back stack, unlike switchContent.
        if (SearchDoctors.fromSearch) {
            LanguageListActivity.languagearray.clear();
            /*Reopen the search results with the selected speciality*/
            SearchDoctors.fromSearch = false;
            Bundle args = new Bundle();
            // The speciality id and name are taken from the shared search map's "id" and "name"
            // keys.
            args.putString("speciality_id", Constants.searchData.get("id"));
            args.putString("speciality_name", Constants.searchData.get("name"));
            mContent = new SearchDoctors();
            mContent.setArguments(args);
            fragmentManager.beginTransaction().replace(R.id.content_frame, mContent).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        if (StripeActivityTemp.completePayment) {
            /*After a successful card payment, we redirect to the Trips tab*/
            bottomNav.findViewById(R.id.tripsTabItem).performClick();
            StripeActivityTemp.completePayment = false;
        }
        // Checked on every resume, so after returning from settings the dialog shows again while
        // permission is still missing.
        if (!checkOverLayPermission()) {
            openPermissionDialog();
        }
    }

    public void miOverLayPermission() {
        String deviceNmae = getDeviceName();
        // The match is case-sensitive on the combined "manufacturer model" string.
        if (deviceNmae.contains("Xiaomi")) {
            Log.i("TAG", "miOverLayPermission: " + getDeviceName());
            {
                // Opens the MIUI app permission editor for this package; it starts right after the
                // system settings screen, so it opens on top of it.
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);
            }
        }
    }

    /**
     * Joins Build.MANUFACTURER and Build.MODEL with one space.
     */
    public static String getDeviceName() {
        /*get device name*/
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Log.e("TAG", "getDeviceName: " + manufacturer + " " + model);
        return manufacturer + " " + model;
    }

    /*pop up window for overlay permission*/
    private void openPermissionDialog() {
        Log.e("permissionPopu", "-" + SavedPref.getBoolean("popup_window_permission", true) + " "  + (dialogOverLayPermission != null));
        // The preference defaults to true when absent, and this class never writes it. isAdded
        // stops the same dialog fragment from being shown twice across repeated resumes.
        if (SavedPref.getBoolean("popup_window_permission", true)) {
            if (dialogOverLayPermission != null) {
                if (!dialogOverLayPermission.isAdded()) {
                    dialogOverLayPermission.show(getSupportFragmentManager(), "PermissionDialog");
                }
            }
        }
    }

    private void requestOverLayPermission() {
        // Below Android M the permission is granted at install, and checkOverLayPermission returns
        // true there, so this path is not reached on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 303);
        }
    }

    /**
     * Builds a custom dialog that names the missing permission and sends the user to this app's
     * details page in system settings, using the given request code.
     */
    private void openPermissionDialog(final String permssion, final int requestCode) {
        //creating dialog
        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        permissionDialog.setContentView(R.layout.logout_dialog);
        // 85% of the screen width: for example, 1080 px wide gives 1080 * 85 / 100 = 918 px.
        permissionDialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 85 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        TextView messsageTxt = permissionDialog.findViewById(R.id.headerTxt);
        TextView subMessageTxt = permissionDialog.findViewById(R.id.subTxt);
        TextView grantButton = permissionDialog.findViewById(R.id.yes);
        TextView cancelButton = permissionDialog.findViewById(R.id.no);
        // Only the sub-message is used; its text reads "requires <permission> permission" between
        // two string resources.
        messsageTxt.setVisibility(View.GONE);
        subMessageTxt.setText(getString(R.string.this_app_requires) + " " + permssion + " " + getString(R.string.permission_to_access_the_features));
        grantButton.setText(R.string.grant);
        cancelButton.setText(R.string.no);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before leaving, so the dialog is gone when the user returns.
                permissionDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", UserMainActivity.this.getPackageName(), null));
                startActivityForResult(intent, requestCode);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (permissionDialog.isShowing()) {
                                                    permissionDialog.dismiss();
                                                }
                                            }
                                        }
        );
        permissionDialog.show();
    }

    /**
     * Returns true on versions before M and otherwise asks Settings.canDrawOverlays for this
     * context.
     */
    private boolean checkOverLayPermission() {
        boolean canDrawOverLays = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                canDrawOverLays = false;
            }
        }
        return canDrawOverLays;
    }
}
