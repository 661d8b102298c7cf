/*
 * Hosts three transaction-history tabs in a ViewPager labelled by a CustomTabLayout, with a back
 * arrow that closes the screen. onCreate builds the title array and passes it with the tab count
 * to ViewPagerAdapter, which builds a new fragment for each position. Positions 0, 1 and 2 give
 * TransactionCompleted, TransactionFuture and TransactionOthers, so the titles must stay in the
 * same order.
 */
package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantenix.smartmeet.external.CustomTabLayout;
import com.lantenix.smartmeet.external.FontCache;

public class TransactionHistory extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title;

    CustomTabLayout slideTab;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    /**
     * Must match the title array's length and the cases in getItem; a larger count would reach
     * getItem's null return and read past the end of Titles.
     */
    int noOfTabs = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_history);

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        slideTab = (CustomTabLayout) findViewById(R.id.slideTab);

        // Turns the back arrow around in right-to-left layouts; the else branch resets it for
        // left-to-right.
        if (MeetDocApplication.isRTL(this))
            back.setRotation(180);
        else
            back.setRotation(0);

        title.setText(getResources().getString(R.string.transaction_history));
        // Order here is the tab order: completed, pending, other, matching getItem's positions 0,
        // 1 and 2.
        CharSequence Titles[] = new CharSequence[]{getString(R.string.completed), getString(R.string.pending), getString(R.string.bt_other)};
        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, noOfTabs);
        viewPager.setAdapter(adapter);
        slideTab.setupWithViewPager(viewPager);
        back.setOnClickListener(this);
    }

    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) slideTab.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontCache.get(getString(R.string.font_medium), this));
                }
            }
        }
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence Titles[];
        int numbOfTabs;

        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
            super(fm);

            this.Titles = mTitles;
            this.numbOfTabs = mNumbOfTabsumb;

        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and nothing is cached here; the
            // FragmentStatePagerAdapter base decides when a page is rebuilt.
            switch (position) {
                case 0:
                    return new TransactionCompleted();
                case 1:
                    return new TransactionFuture();
                case 2:
                    return new TransactionOthers();
            }
            // Reached only for positions outside 0 to 2.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return numbOfTabs;
        }

        // Makes the pager recreate its pages whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
        }
    }
}
