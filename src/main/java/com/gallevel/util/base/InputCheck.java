package com.gallevel.util.base;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Input checks and the request token.
 */
public class InputCheck {

	/**
	 * An 11-digit mainland mobile number.
	 */
	public static boolean isMobile(String mobile) {
		// The whole string must be 11 digits starting 13 to 19, e.g. 13900001234; spaces or a +86
		// prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * @return the MD5 hex digest of the parts joined
	 */
	public static String encrypt(String... parts) {
		// Parts are joined with no separator, so ("ab", "c") and ("a", "bc") give the same digest.
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(joined.toString().getBytes(StandardCharsets.UTF_8));
			// Padded to 32 hex digits, because BigInteger drops leading zeros.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the amount with two decimals
	 */
	public static String moneyFormat(double money) {
		// Locale.US keeps a point as the separator; 12.5 gives "12.50".
		return String.format(Locale.US, "%.2f", money);
	}
}
