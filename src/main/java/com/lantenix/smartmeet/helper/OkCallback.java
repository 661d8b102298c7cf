package com.lantenix.smartmeet.helper;

/**
 * Answer from a dialog's buttons; DialogOverLayPermission passes a Boolean (true = OK).
 */
public interface OkCallback {
    /**
     * Object lets each dialog pass its own answer type; receivers cast it.
     */
    void onOkClicked(Object data);
}
