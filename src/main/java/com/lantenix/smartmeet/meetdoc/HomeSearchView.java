package com.lantenix.smartmeet.meetdoc;

import android.os.Bundle;
import android.view.WindowManager;

import com.lantenix.smartmeet.JsonParsing.Constants;

import java.util.HashMap;

/**
 * Patient search opened from the search card of HomeFragment: the user types a speciality and taps
 * it. The choice goes to Constants.searchData ("id", "name") with SearchDoctors.fromSearch set, and
 * UserMainActivity.onResume then opens SearchDoctors for it. Leaving without a choice clears the
 * flag so nothing opens.
 */
public class HomeSearchView extends SpecialityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("Find a doctor");
        searchEdit.requestFocus();
        // Focus is on the search field, so the keyboard opens with the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected String selectedIdExtra() {
        return null;
    }

    @Override
    protected void pick(HashMap<String, String> map) {
        // The keyboard is hidden before finishing so it does not stay open over the home screen.
        MeetDocApplication.hideSoftKeyboard(HomeSearchView.this);
        HashMap<String, String> searchData = new HashMap<>();
        searchData.put("id", map.get("id"));
        searchData.put("name", map.get("name"));
        // The search data and the flag are both set before finish(), so UserMainActivity.onResume
        // finds them together.
        Constants.searchData = searchData;
        SearchDoctors.fromSearch = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // No speciality chosen: the home screen stays as it is
        SearchDoctors.fromSearch = false;
        super.onBackPressed();
    }
}
