package com.weldazo.util;

/**
 * Zoom arithmetic.
 */
public final class ZoomMath {

	private ZoomMath() {
	}

	/**
	 * @return How many zoom levels, each doubling the scale, cover the given factor: the smallest
	 *         n with 2^n &gt;= factor.
	 */
	public static int levelsFor(final float factor) {
		int n = 0;
		while ((1L << n) < factor) {
			n++;
		}
		return n;
	}
}
