// Stand-in for Stripe Android (com.stripe.android.view.CardMultilineWidget): a LinearLayout of four EditTexts
// (card number, MM/YY expiry, CVC, postal code; tags "card_number", "expiry_date", "cvc", "postal_code") whose
// getCard() returns the card, or null (marking the bad fields) when any field is invalid.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class CardMultilineWidget extends LinearLayout {

    public static final String TAG_CARD_NUMBER = "card_number";
    public static final String TAG_EXPIRY_DATE = "expiry_date";
    public static final String TAG_CVC = "cvc";
    public static final String TAG_POSTAL_CODE = "postal_code";

    private EditText numberField;
    private EditText expiryField;
    private EditText cvcField;
    private EditText postalCodeField;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Plain EditTexts stand in for the library's own input views, so nothing is reformatted as
        // the user types: the number gets no spaces and the expiry gets no automatic slash.
        // getCard therefore strips spaces and dashes itself and takes MMYY as well as MM/YY.
        numberField = addField("Card number", TAG_CARD_NUMBER, InputType.TYPE_CLASS_NUMBER, 23, this);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        expiryField = addField("MM/YY", TAG_EXPIRY_DATE, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 5, row);
        cvcField = addField("CVC", TAG_CVC, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4, row);
        // The postal code field is always added here and, in getCard, always required, and the
        // attributes given to the constructor are not read. The library's widget can hide this
        // field through its shouldShowPostalCode setting.
        postalCodeField = addField("Postal code", TAG_POSTAL_CODE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 10, row);
    }

    private EditText addField(String hint, String tag, int inputType, int maxLength, LinearLayout parent) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setTag(tag);
        field.setSingleLine(true);
        field.setInputType(inputType);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (parent == this) {
            parent.addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            parent.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        return field;
    }

    /** The entered card, or null when a field is missing or invalid (those fields then show an error). */
    public Card getCard() {
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        String expiry = expiryField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();
        String postalCode = postalCodeField.getText().toString().trim();

        boolean valid = true;
        if (!isValidNumber(number)) {
            numberField.setError("Your card's number is invalid.");
            valid = false;
        } else {
            numberField.setError(null);
        }

        int[] monthYear = parseExpiry(expiry);
        if (monthYear == null) {
            expiryField.setError("Your card's expiration date is invalid.");
            valid = false;
        } else {
            expiryField.setError(null);
        }

        if (!cvc.matches(isAmex(number) ? "\\d{4}" : "\\d{3}")) {
            cvcField.setError("Your card's security code is invalid.");
            valid = false;
        } else {
            cvcField.setError(null);
        }

        if (postalCode.isEmpty()) {
            postalCodeField.setError("Your postal code is incomplete.");
            valid = false;
        } else {
            postalCodeField.setError(null);
        }

        if (!valid) {
            return null;
        }
        return new Card(number, monthYear[0], monthYear[1], cvc, postalCode);
    }

    private static boolean isAmex(String number) {
        return number.startsWith("34") || number.startsWith("37");
    }

    private static boolean isValidNumber(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** {month, four-digit year} of an "MM/YY" (or "MMYY") expiry not yet past, else null. */
    private static int[] parseExpiry(String expiry) {
        String digits = expiry.replace("/", "");
        if (!digits.matches("\\d{4}")) {
            return null;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = 2000 + Integer.parseInt(digits.substring(2, 4));
        if (month < 1 || month > 12) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (year < thisYear || (year == thisYear && month < thisMonth)) {
            return null;
        }
        return new int[]{month, year};
    }
}
