package com.fenlenix.de.utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Provides various string utility functions.
 */
public class StringUtils {

	/**
	 * Indicates whether <code>input</code> is equal to any of the passed string.
	 * 
	 * @param input
	 *            Input string to check.
	 * @param array
	 *            List of strings to check against the one passed as <code>input</code>.
	 * @return <code>true</code> if <code>input</code> is equal to at least one of the passed string. <code>false</code> otherwise.
	 */
	public static boolean equalsAny(String input, String... array) {
		// A null input never matches, even when the array contains null.
		if (input == null) {
			return false;
		}

		// Passing no strings returns false. An explicit null array throws NullPointerException
		// here.
		for (String value : array) {
			if (input.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Provides an implode method on the specified array.
	 * 
	 * 
	 * @param array
	 *            List of objects for which we need to perform a concatenation.
	 * @param delimiter
	 *            Text representing the delimiter.
	 * @return A String with all objects of the list concatenated.
	 */
	public static String join(final Object[] array, final String delimiter) {
		if (array == null || array.length == 0) {
			return "";
		}

		// A null element throws NullPointerException. For example, {1, 2, 3} with ", " gives "1,
		// 2, 3".
		String joined = array[0].toString();
		for (int i = 1; i < array.length; i++) {
			joined += delimiter;
			joined += array[i].toString();
		}
		return joined;
	}

	/**
	 * Provides an implode method on the specified array with no delimiter.
	 * 
	 * @param array
	 *            List of objects for which we need to perform a concatenation.
	 * @return A string representing all the objects in the specified array concatenated.
	 */
	public static String join(final String[] array) {
		return join(array, "");
	}

	/**
	 * Checks whether the specified string is null or empty.
	 * 
	 * @param toCheck
	 *            Text to check.
	 * @return true if the specified text is null or empty, false if the string has some text.
	 */
	public static boolean isNullOrEmpty(String toCheck) {
		// A string containing only whitespace counts as non-empty.
		return toCheck == null || toCheck.equals("");
	}

	/**
	 * Returns the specified string as an inputStream
	 * 
	 * @param data
	 *            the data to parse.
	 * @return the data stream.
	 */
	public static InputStream toStream(String data) {
		// getBytes() uses the platform default charset. A null argument throws
		// NullPointerException.
		return new ByteArrayInputStream(data.getBytes());
	}
}
