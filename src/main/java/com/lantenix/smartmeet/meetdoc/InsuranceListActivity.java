package com.lantenix.smartmeet.meetdoc;

import com.lantenix.smartmeet.JsonParsing.Constants;

/**
 * Insurance picker (FilterActivity request 4): lists the insurances from the server, filters them
 * by the typed text and returns the tapped one as "id", "name" and "sub_id". The "insurance_id"
 * extra marks the current choice.
 */
public class InsuranceListActivity extends SpecialityActivity {

    /**
     * Only the selection extra, the noun and the list URL differ from SpecialityActivity.
     */
    @Override
    protected String selectedIdExtra() {
        return "insurance_id";
    }

    @Override
    protected String noun() {
        return "Insurance";
    }

    @Override
    protected String listUrl() {
        return Constants.API_GET_INSURANCE;
    }
}
