package com.lantenix.smartmeet.meetdoc;

/**
 * Lets the host tick the home-safety checklist of a listing (ListSpaceStepTwo.safetyAry). Works
 * like SelectAmenities: the chosen ids are posted to createlisting as "safety_checklist" and
 * stored in the MyListings row or the draft ListSpaceStepTwo.datas (extras "status", "position").
 */
public class HomeSafety extends SelectAmenities {

    @Override
    protected void addSections() {
        // The only section. Its key "safety_checklist" is the field name the chosen ids are posted
        // under.
        sections.add(new Section("Safety checklist", "safety_checklist", ListSpaceStepTwo.safetyAry));
    }

    @Override
    protected String screenTitle() {
        return "Home safety";
    }
}
