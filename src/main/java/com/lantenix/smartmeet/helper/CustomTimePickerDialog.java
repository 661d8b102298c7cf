/*
 * Builds a holo spinner time dialog and, once its views exist, finds the minute NumberPicker and
 * reloads it with 12 labelled steps, so its value is a step index rather than a minute. The
 * constructor stores the rounded start minute, and setUpMinuteSpinner applies it after attach or
 * show. updateTime and the positive button convert between steps and minutes by dividing or
 * multiplying by TIME_PICKER_INTERVAL. mTimePicker and mMinuteSpinner stay null until setup finds
 * them, and the methods that read them check for null first.
 */
package com.lantenix.smartmeet.helper;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A spinner TimePickerDialog whose minute wheel moves in TIME_PICKER_INTERVAL (5) minute steps
 * (00, 05, ... 55). The listener gets the real minute (a multiple of the interval).
 * getRoundedMinute rounds a minute to the interval for the opening value.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public static final int TIME_PICKER_INTERVAL = 5;

    /**
     * Kept here because null is passed to the superclass, so the superclass delivers no result
     * itself; onClick calls this listener with the minute already converted.
     */
    private final OnTimeSetListener mTimeSetListener;
    private TimePicker mTimePicker;
    private NumberPicker mMinuteSpinner;
    /**
     * Rounded minute in 0..55, which setUpMinuteSpinner shows as step initialMinute / 5; for
     * example 35 becomes step 7.
     */
    private final int initialMinute;

    /**
     * The super call gets the step index (rounded minute / 5) rather than the minute, so the
     * picker already holds the value the reloaded wheel expects; a minute of 23 rounds to 25 and
     * is passed as 5.
     */
    @SuppressWarnings("deprecation")
    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        // Spinner (holo) style, so the minute wheel is a NumberPicker whose steps can be changed.
        super(context, THEME_HOLO_LIGHT, null, hourOfDay, getRoundedMinute(minute) / TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = listener;
        initialMinute = getRoundedMinute(minute);
    }

    /**
     * Setup runs from both onAttachedToWindow and show because the picker views may be ready at
     * either point; the null check at the top of setUpMinuteSpinner makes later calls do nothing
     * once the wheel is found.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUpMinuteSpinner();
    }

    @Override
    public void show() {
        super.show();
        setUpMinuteSpinner();
    }

    private void setUpMinuteSpinner() {
        if (mMinuteSpinner != null || getWindow() == null) {
            return;
        }
        View decor = getWindow().getDecorView();
        mTimePicker = findFirst(decor, TimePicker.class);
        if (mTimePicker == null) {
            return;
        }
        // Looks up the platform's own id for the minute wheel; 0 means no such id exists, and the
        // search then falls back to the order of the pickers.
        int minuteId = Resources.getSystem().getIdentifier("minute", "id", "android");
        View minuteView = minuteId != 0 ? mTimePicker.findViewById(minuteId) : null;
        if (minuteView instanceof NumberPicker) {
            mMinuteSpinner = (NumberPicker) minuteView;
        } else {
            // Hour, minute, then AM/PM: the second NumberPicker is the minute one.
            List<NumberPicker> pickers = new ArrayList<>();
            collect(mTimePicker, NumberPicker.class, pickers);
            if (pickers.size() >= 2) {
                mMinuteSpinner = pickers.get(1);
            }
        }
        if (mMinuteSpinner == null) {
            return;
        }
        // 60 / 5 gives 12 steps labelled 00, 05, ... 55; Locale.US keeps the digits Western
        // whatever the device language.
        int steps = 60 / TIME_PICKER_INTERVAL;
        String[] values = new String[steps];
        for (int i = 0; i < steps; i++) {
            values[i] = String.format(Locale.US, "%02d", i * TIME_PICKER_INTERVAL);
        }
        // Labels are cleared before the range changes so the old label array is never matched
        // against a range of another size, then the new labels are set for range 0..11.
        mMinuteSpinner.setDisplayedValues(null);
        mMinuteSpinner.setMinValue(0);
        mMinuteSpinner.setMaxValue(steps - 1);
        mMinuteSpinner.setDisplayedValues(values);
        mMinuteSpinner.setValue(initialMinute / TIME_PICKER_INTERVAL);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void updateTime(int hourOfDay, int minuteOfHour) {
        // After setup the hour goes to the TimePicker and the minute goes straight to the wheel as
        // a step; before setup the superclass receives the step index as its minute, as in the
        // constructor.
        if (mTimePicker != null && mMinuteSpinner != null) {
            mTimePicker.setCurrentHour(hourOfDay);
            mMinuteSpinner.setValue(getRoundedMinute(minuteOfHour) / TIME_PICKER_INTERVAL);
        } else {
            super.updateTime(hourOfDay, getRoundedMinute(minuteOfHour) / TIME_PICKER_INTERVAL);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            if (mTimeSetListener != null && mTimePicker != null) {
                // The wheel's value is a step index, so 7 is sent as minute 35; without the wheel,
                // the picker's own minute is read as the step.
                int step = mMinuteSpinner != null ? mMinuteSpinner.getValue() : mTimePicker.getCurrentMinute();
                mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), step * TIME_PICKER_INTERVAL);
            }
        } else if (which == BUTTON_NEGATIVE) {
            cancel();
        }
    }

    /** Rounds to the nearest multiple of the interval, within 0..55 (60 and above wrap around). */
    public static int getRoundedMinute(int minute) {
        // Folds negatives and overflow into 0..59 first, so -7 becomes 53 and 75 becomes 15. Then
        // 53 / 5 = 10.6 rounds to 11, giving 55; 58 gives 11.6, which rounds to 12 = 60 and wraps
        // to 0 without changing the hour.
        int m = ((minute % 60) + 60) % 60;
        int rounded = Math.round(m / (float) TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
        return rounded >= 60 ? 0 : rounded;
    }

    /**
     * Depth-first search that returns the first view of the given type, checking a group before
     * its children and the children in index order; null when none matches.
     */
    private static <V extends View> V findFirst(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gathers matches in depth-first order and does not look inside a match; that order is what
     * lets index 1 stand for the minute wheel.
     */
    private static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
