package com.brilaren.util;

/**
 * Small helpers used across the app.
 */
public class BeeUtils {

	/**
	 * @return true for null, "" or a string of blanks only
	 */
	public static boolean isEmpty(String str) {
		// trim() removes every character up to U+0020, so a string of tabs and newlines counts as
		// empty too.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @return true when every value is true (false for null)
	 */
	public static boolean isTrue(boolean[] values) {
		if (values == null) {
			return false;
		}
		for (boolean value : values) {
			if (!value) {
				return false;
			}
		}
		// An empty array gives true.
		return true;
	}
}
