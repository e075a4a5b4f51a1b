package fr.zalritia.commons.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts a decimal number with no sign and at most `digits` characters after the '.'.
 */
public class DecimalValueFilter extends DigitsKeyListener {

	private int digits;

	public DecimalValueFilter(int digits) {
		// false, true: no sign, decimal point allowed.
		super(false, true);
		this.digits = digits;
	}

	public void setDigits(int digits) {
		this.digits = digits;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence out = super.filter(source, start, end, dest, dstart, dend);

		// if changed, replace the source
		if (out != null) {
			source = out;
			start = 0;
			end = out.length();
		}

		// Empty input, for example a deletion, is always accepted.
		int len = end - start;
		if (len == 0) {
			return source;
		}

		int dlen = dest.length();

		// Find the position of the decimal point in the destination and in the
		// input
		for (int i = 0; i < dstart; i++) {
			char c = dest.charAt(i);
			if (c == '.') {
				// The dot is already in dest before the cursor, so every character after it
				// counts, except those being replaced. Example: dest "1.23", digits 2, typing at the end gives 4 - 2 + 1 = 3 >
				// 2, so the input is rejected.
				return dlen - (dend - dstart) - (i + 1) + len > digits ? "" : new SpannableStringBuilder(source, start, end);
			}
		}

		for (int i = start; i < end; ++i) {
			char c = source.charAt(i);
			if (c == '.') {
				int dot = i;
				// The new text brings the dot, so only the characters typed after it plus the dest
				// text after dend are counted.
				return dlen - dend + (end - (dot + 1)) > digits ? "" : new SpannableStringBuilder(source, start, end);
			}
		}

		// If it doesn't contain a decimal point, we are ok
		return new SpannableStringBuilder(source, start, end);
	}
}
