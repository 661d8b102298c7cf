/*
 * Hosts the guest bottom-navigation tabs in content_frame and keeps the fragment on show in
 * mContent. Choosing a tab builds a new fragment only when mContent is not already of that type,
 * and these swaps go through switchContent, which adds each one to the back stack. mContent is
 * saved and restored across recreation. A "from" extra equal to "book" opens the trips tab.
 * onResume reads the static flags SearchFragment.fromSearch and StripeActivity.completePayment,
 * clears each one it handles and swaps in the matching fragment. Back on the home fragment asks
 * whether to leave; back elsewhere returns to home and trims the back stack.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantenix.smartmeet.JsonParsing.Constants;

public class GuestMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Kept only so that onBackPressed can call clearData when it leaves a non-search tab.
     */
    MoreFilter moreFilter = new MoreFilter();
    /**
     * Static, so the last created instance's view is what any code reading this field sees;
     * onCreate replaces it each time.
     */
    public static BottomNavigationView bottomNav;
    Fragment mContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, R.anim.fade_out);
        setContentView(R.layout.guest_main_layout);
        // Set before any tab fragment is created, so a MenuFragment built from this activity sees
        // "Hosting".
        MenuFragment.type = "Hosting";
        bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(this);

        // A restored mContent skips the initial home add below, so the restored fragment is not
        // covered by a new one.
        if(savedInstanceState!=null)
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

        // The null check comes first so that equals is not called on a missing extra; the trips
        // item is checked to match the fragment that is shown.
        if(getIntent().getStringExtra("from")!=null && getIntent().getStringExtra("from").equals("book"))
        {
            bottomNav.getMenu().findItem(R.id.tripsTabItem).setChecked(true);
            mContent = new TripFragment();
            switchContent(mContent);
        }


        if (mContent == null) {
            // The first home fragment is added with back stack name "back" and becomes entry 0,
            // which the non-home back path later pops back down to.
            fragmentManager.beginTransaction().addToBackStack("back").add(R.id.content_frame, new HomeFragmentTest()).commit();
        }

    }
    public void switchContent(Fragment frag) {
        try {
            mContent = frag;
            // Pending transactions are run first so that this replace happens after any earlier
            // queued commit. mContent is already set to frag if the exception is thrown.
            fragmentManager.executePendingTransactions();
            fragmentManager.beginTransaction().addToBackStack("back").replace(R.id.content_frame, mContent).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        try {
            // putFragment works only for a fragment that is currently added, so the isAdded check
            // stops the save from throwing on a fragment that was never attached.
            if (mContent != null && mContent.isAdded())
                getSupportFragmentManager().putFragment(out, "mContent", mContent);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the superclass runs here; mContent is restored in onCreate from the same bundle.
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Reselecting the tab already shown leaves the fragment in place. The method returns true
        // for every item, ids not listed here included, so the tapped item shows as selected.
        switch (item.getItemId())
        {
            case R.id.homeTabItem:
                if(!(mContent instanceof HomeFragmentTest)) {
                    mContent = new HomeFragmentTest();
                    switchContent(mContent);}
                break;
            case R.id.savedTabItem:
                if(!(mContent instanceof WishFragment)) {
                mContent = new WishFragment();
                switchContent(mContent);}
                break;
            case R.id.tripsTabItem:
                if(!(mContent instanceof TripFragment)) {
                mContent = new TripFragment();
                switchContent(mContent);}
                break;
            case R.id.inboxTabItem:
                if(!(mContent instanceof MessageFragment)) {
                mContent = new MessageFragment();
                switchContent(mContent);}
                break;
            case R.id.profileTabItem:
                if(!(mContent instanceof MenuFragment)) {
                mContent = new MenuFragment();
                switchContent(mContent);}
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The choice below is based on mContent, which still names the fragment shown before back
        // was pressed.
        if(mContent instanceof HomeFragmentTest) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.suretologout));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        }
        else {
            // The framework handles back first. For a non-search tab, the trim below then leaves
            // only entry 0, the first home fragment. With entries 0 home, 1 trips and 2 saved, if
            // two remain when the count is checked, entry 1 is captured, the top is popped, and
            // everything down to entry 1 inclusive is popped, which leaves entry 0.
            super.onBackPressed();
            if (!(mContent instanceof SearchFragment)) {
                moreFilter.clearData();
                mContent = new HomeFragmentTest();

                if(fragmentManager.getBackStackEntryCount()>1) {
                    FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(1);
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.executePendingTransactions();
                }
                else {
                    // With one entry or none left, a new home fragment is swapped in, which adds
                    // its own back stack entry.
                    switchContent(mContent);
                }
                bottomNav.getMenu().findItem(R.id.homeTabItem).setChecked(true);
            } else {
                // Leaving search skips the filter reset and the tab re-check, and only puts a new
                // home fragment in place.
                mContent = new HomeFragmentTest();
                switchContent(mContent);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Search takes priority over payment. Each flag is cleared before the fragment is built,
        // so each event is handled once. Neither replace is added to the back stack.
        if(SearchFragment.fromSearch)
        {
            SearchFragment.fromSearch = false;
            Bundle bundle = new Bundle();
            bundle.putSerializable(Constants.TAG_DATA, Constants.searchData);
            mContent = new SearchFragment();
            mContent.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.content_frame, mContent).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            // The search swap is run at once, while the payment swap stays queued on the manager.
            fragmentManager.executePendingTransactions();
        }
        else if(StripeActivity.completePayment)
        {
            StripeActivity.completePayment = false;
            mContent = new TripFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, mContent).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            bottomNav.getMenu().findItem(R.id.tripsTabItem).setChecked(true);
        }
    }
}
