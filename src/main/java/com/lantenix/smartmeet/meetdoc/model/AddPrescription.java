/*
 * Holds one prescription line as entered, with the medicine name, a day count, a quantity, a
 * medicine number and six dose-timing flags. Values are plain strings and booleans with no parsing
 * or checks, and callers may set them either through the public fields or through the getters and
 * setters.
 */
package com.lantenix.smartmeet.meetdoc.model;

public class AddPrescription {

    /**
     * Day count and quantity are kept as text, so any numeric use must parse them and handle blank
     * or non-numeric input itself.
     */
    public String medicineName,noofdays,qty,medNo;
    /**
     * Each timing flag is independent and starts false; nothing stops a medicine from being marked
     * both before and after the same meal.
     */
    public boolean isBeforeBreakfast=false,isAfterBreakfast=false ,isBeforeLunch=false ,isAfterLunch=false ,isBeforeDinner=false,isAfterDinner=false;
    /**
     * This flag is only stored and returned here; nothing in this class reads it.
     */
    public boolean isEmptyView = false;

    /**
     * Leaves all four strings null and every flag false, so callers must fill them before any
     * string is used.
     */
    public AddPrescription() {
    }

    /**
     * Copies every argument straight into its field in declaration order; since several booleans
     * sit side by side, swapping two arguments compiles but silently changes the timing.
     */
    public AddPrescription(String medicineName, String noofdays, String qty, String medNo, boolean isBeforeBreakfast,
                           boolean isAfterBreakfast, boolean isBeforeLunch, boolean isAfterLunch, boolean isBeforeDinner,
                           boolean isAfterDinner, boolean isEmptyView){
        this.medicineName = medicineName;
        this.noofdays = noofdays;
        this.qty = qty;
        this.medNo = medNo;

        this.isBeforeBreakfast = isBeforeBreakfast;
        this.isAfterBreakfast = isAfterBreakfast;
        this.isBeforeLunch = isBeforeLunch;
        this.isAfterLunch = isAfterLunch;
        this.isBeforeDinner = isBeforeDinner;
        this.isAfterDinner = isAfterDinner;
        this.isEmptyView = isEmptyView;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getNoofdays() {
        return noofdays;
    }

    public void setNoofdays(String noofdays) {
        this.noofdays = noofdays;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getMedNo() {
        return medNo;
    }

    public void setMedNo(String medNo) {
        this.medNo = medNo;
    }

    /**
     * The getter shares the field's name, which Java allows because fields and methods live in
     * separate namespaces.
     */
    public boolean isBeforeBreakfast() {
        return isBeforeBreakfast;
    }

    public void setBeforeBreakfast(boolean beforeBreakfast) {
        isBeforeBreakfast = beforeBreakfast;
    }

    public boolean isAfterBreakfast() {
        return isAfterBreakfast;
    }

    public void setAfterBreakfast(boolean afterBreakfast) {
        isAfterBreakfast = afterBreakfast;
    }

    public boolean isBeforeLunch() {
        return isBeforeLunch;
    }

    public void setBeforeLunch(boolean beforeLunch) {
        isBeforeLunch = beforeLunch;
    }

    public boolean isAfterLunch() {
        return isAfterLunch;
    }

    public void setAfterLunch(boolean afterLunch) {
        isAfterLunch = afterLunch;
    }

    public boolean isBeforeDinner() {
        return isBeforeDinner;
    }

    public void setBeforeDinner(boolean beforeDinner) {
        isBeforeDinner = beforeDinner;
    }

    public boolean isAfterDinner() {
        return isAfterDinner;
    }

    public void setAfterDinner(boolean afterDinner) {
        isAfterDinner = afterDinner;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public void setEmptyView(boolean emptyView) {
        isEmptyView = emptyView;
    }
}
