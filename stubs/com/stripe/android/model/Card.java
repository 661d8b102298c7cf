// Stand-in for Stripe Android (com.stripe.android.model.Card): the card details collected by CardMultilineWidget.
package com.stripe.android.model;

/**
 * Unlike Stripe's Card, this stub has no validateCard check.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String addressZip;

    public Card(String number, Integer expMonth, Integer expYear, String cvc, String addressZip) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.addressZip = addressZip;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCVC() {
        return cvc;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? number : number.substring(number.length() - 4);
    }
}
