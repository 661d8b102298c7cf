/*
 * Swaps one host-side fragment at a time into content_frame as bottom-navigation tabs are chosen,
 * starting on HostInbox. mContent records the fragment treated as current: switchContent sets it
 * and commits a replace that goes on the back stack, tab selection compares against its type, and
 * back handling branches on it. Back on any other tab returns to the inbox and re-checks the inbox
 * tab. Once StripeActivity.completePayment is set, the next resume hands over to
 * GuestMainActivity.
 */
package com.lantenix.smartmeet.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HostMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    FragmentManager fragmentManager= getSupportFragmentManager();
    BottomNavigationView bottomNav;
    /**
     * Current fragment; a tab press whose target type matches it is ignored, so reselecting a tab
     * pushes no extra back-stack entry.
     */
    Fragment mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, R.anim.fade_out );

        setContentView(R.layout.host_main_layout);
        // Static field shared with MenuFragment; onBackPressed later passes this value to
        // switchDialog.
        MenuFragment.type= "Travelling";

        bottomNav = findViewById(R.id.bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(HostMainActivity.this);
        // host_bottom_menu is named for the doctor's shell; here the tabs are named for what they show.
        bottomNav.getMenu().findItem(R.id.inboxTabItem).setTitle(R.string.message);
        bottomNav.getMenu().findItem(R.id.listingTabItem).setTitle(R.string.listings);
        bottomNav.getMenu().findItem(R.id.progressTabItem).setTitle(R.string.dashboard);


        if (savedInstanceState != null) {
            //Restore the fragment's instance
             mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }

        // When the manager restored a fragment under "mContent", no new inbox is committed, so the
        // restored screen is not covered by a fresh one.
        if(mContent == null){
            switchContent(new HostInbox());
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // putFragment needs a fragment attached to this manager; isAdded guards that, and the
            // catch only logs if saving still fails.
            if (mContent != null && mContent.isAdded()) {
                //Save the fragment's instance
                getSupportFragmentManager().putFragment(outState, "mContent", mContent);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void switchContent(Fragment fragment) {
        try {
            mContent= fragment;
            // Each call pushes one back-stack entry; commitAllowingStateLoss avoids a throw after
            // state is saved, and executePendingTransactions applies the replace at once so later
            // back-stack counts include it.
            fragmentManager.beginTransaction().addToBackStack("back").replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

        }catch (IllegalStateException stateLoss){
            stateLoss.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.inboxTabItem:
               if(!(mContent instanceof HostInbox)) {
                   switchContent(new HostInbox());
               }
                break;

            case R.id.calendarTabItem:
                if(!(mContent instanceof HostCalendar)) {
                    switchContent(new HostCalendar());
                }
                break;

            case R.id.listingTabItem:
                if(!(mContent instanceof MyListings)) {
                    switchContent(new MyListings());
                }
                break;

            case R.id.progressTabItem:
                if(!(mContent instanceof DashBoardTest)) {
                    switchContent(new DashBoardTest());
                }
                break;

            case R.id.profileTabItem:
                if(!(mContent instanceof MenuFragment)) {
                    switchContent(new MenuFragment());
                }
                break;
        }
        // Returning true marks the pressed tab as selected even when the content is unchanged; ids
        // not listed do nothing.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back on the inbox shows the switch dialog and pops the stack down to the first entry,
        // the inbox added in onCreate.
        if(mContent instanceof HostInbox){

            MeetDocApplication.switchDialog(this, MenuFragment.type);
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }else{
            // Example: stack [inbox, calendar, listings]; super pops listings, leaving 2 entries,
            // so popping from index 1 inclusive leaves [inbox]. With [inbox, calendar] the pop
            // leaves 1 entry, so the new HostInbox is committed through switchContent instead.
            super.onBackPressed();
            mContent = new HostInbox();
            if (fragmentManager.getBackStackEntryCount() > 1) {
                FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(1);
                fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.executePendingTransactions();
            }else
                switchContent(mContent);

            bottomNav.getMenu().findItem(R.id.inboxTabItem).setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Static flag read on every resume; when set, this shell is replaced by GuestMainActivity
        // and finished.
        if(StripeActivity.completePayment) {
            startActivity(new Intent(this,GuestMainActivity.class));
            finish();
        }
    }
}
