package com.weldazo.util;

/**
 * An area of the map bounded by two latitudes and two longitudes, in micro-degrees.
 */
public class BoundingBoxE6 {
	private final int northE6;
	private final int eastE6;
	private final int southE6;
	private final int westE6;

	public BoundingBoxE6(final int northE6, final int eastE6, final int southE6, final int westE6) {
		this.northE6 = northE6;
		this.eastE6 = eastE6;
		this.southE6 = southE6;
		this.westE6 = westE6;
	}

	public int getLatitudeSpanE6() {
		return Math.abs(this.northE6 - this.southE6);
	}

	public int getLongitudeSpanE6() {
		return Math.abs(this.eastE6 - this.westE6);
	}
}
