package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The bookings tab of UserMainActivity and DoctorMainActivity (and the DashBoard bookings tile):
 * two pages, the upcoming bookings (BookingDuoFragment, argument "Type" = "current") and the past
 * ones (BookingDuoPreviousFragment, "Type" = "previous"). Both pages read the user type from
 * GetSet, so the same tab serves patients and doctors.
 */
public class BookingFragment extends Fragment {

    public static String TAG = "BookingFragment";
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container, false);
        tabLayout = view.findViewById(R.id.bookingTabs);
        viewPager = view.findViewById(R.id.bookingPager);
        // Child fragments belong to this fragment, so they go away with the tab. Only the page on
        // screen is resumed, and each page loads its list in onResume, so a page loads when shown.
        viewPager.setAdapter(new BookingPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    class BookingPagerAdapter extends FragmentPagerAdapter {

        BookingPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment;
            if (position == 0) {
                fragment = new BookingDuoFragment();
                args.putString("Type", "current");
            } else {
                fragment = new BookingDuoPreviousFragment();
                args.putString("Type", "previous");
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Upcoming" : "Previous";
        }
    }
}
