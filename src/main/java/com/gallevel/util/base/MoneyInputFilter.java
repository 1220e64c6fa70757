package com.gallevel.util.base;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold an amount of money only: digits, one point and at most two decimals.
 */
public class MoneyInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		// The whole text is checked as it would be after the edit, not only the typed characters.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		// Returning the replaced span keeps the old text, so "12.50" refuses a further "1"; null
		// accepts the edit.
		return result.matches("\\d*(\\.\\d{0,2})?") ? null : dest.subSequence(dstart, dend);
	}
}
