/*
 * Null-safe emptiness test for arrays; a null array counts as empty.
 */
package app.utils;

/**
 * Small null-safe checks.
 */
public final class Checks {

	private Checks() {
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
