package com.seltarix.icm.icmapp.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter for a cash amount: digits with at most one point and two decimals, no leading
 * zeros; the int form also caps the number of whole-yuan digits.
 */
public class CashierInputFilter implements InputFilter {

    private static final Pattern AMOUNT = Pattern.compile("^(0|[1-9]\\d*)?(\\.\\d{0,2})?$");

    private final int maxIntegerDigits;

    public CashierInputFilter() {
        this(Integer.MAX_VALUE);
    }

    public CashierInputFilter(int maxIntegerDigits) {
        this.maxIntegerDigits = maxIntegerDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text is checked as it would read after the edit, so pasting or deleting in the
        // middle is judged too.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        if (!AMOUNT.matcher(result).matches()) {
            // Returning "" drops the edit; for example "01", "1.234" or a second point are
            // refused.
            return "";
        }
        int point = result.indexOf('.');
        // In "1234.5" the point is at 4, so a cap of 3 refuses it.
        int integerDigits = point < 0 ? result.length() : point;
        if (integerDigits > maxIntegerDigits) {
            return "";
        }
        return null;
    }
}
