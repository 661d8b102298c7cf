package com.lantenix.smartmeet.external;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lantenix.smartmeet.meetdoc.R;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * E-mail entry for InviteFriends: each typed address, ended by the split character, becomes a
 * rounded chip holding a Person. Text that is not an e-mail address stays plain text.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context) {
        super(context);
        init();
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The parent style would ask AutoCompleteTextView's filter for the token text, and there
        // is no adapter (so no filter) here; a deleted chip is simply cleared.
        setDeletionStyle(TokenDeleteStyle.Clear);
        setTypeface(FontCache.get(getContext().getString(R.string.font_regular), getContext()));
    }

    @Override
    protected View getViewForObject(Person person) {
        TextView chip = new TextView(getContext());
        chip.setText(person.getAddress());
        chip.setTextColor(Color.parseColor("#212121"));
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * 0.9f);
        chip.setTypeface(getTypeface());
        chip.setSingleLine(true);
        int padH = dp(10);
        int padV = dp(3);
        chip.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E0E0E0"));
        background.setCornerRadius(dp(14));
        chip.setBackground(background);
        return chip;
    }

    @Override
    protected Person defaultObject(String completionText) {
        String text = completionText == null ? "" : completionText.trim();
        if (text.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            // No token: the text stays as typed.
            return null;
        }
        int at = text.indexOf('@');
        return new Person(text.substring(0, at), text);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
