package com.evterio.helpers.classes;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit that would leave more than digitsBeforeZero digits before the decimal separator
 * or more than digitsAfterZero digits after it. Only digits are counted, so a placeholder text
 * such as "not set" still passes.
 */
public class DecimalDigitInput implements InputFilter {
    private int digitsBeforeZero;
    private int digitsAfterZero;

    public DecimalDigitInput(int digitsBeforeZero, int digitsAfterZero) {
        this.digitsBeforeZero = digitsBeforeZero;
        this.digitsAfterZero = digitsAfterZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());

        int before = 0, after = 0;
        boolean isAfterSeparator = false;
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if (c == '.' || c == ',') {
                isAfterSeparator = true;
            } else if (Character.isDigit(c)) {
                if (isAfterSeparator) after++;
                else before++;
            }
        }

        if (before > digitsBeforeZero || after > digitsAfterZero) {
            // An empty replacement drops the typed characters and keeps the old text.
            return "";
        }
        // null accepts the edit unchanged.
        return null;
    }
}
