package com.weldazo.b;

import android.graphics.Picture;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * A parsed SVG image.
 */
public final class e {
	private final SVG svg;

	private e(final SVG svg) {
		this.svg = svg;
	}

	public static e a(final String svgText) {
		try {
			return new e(SVG.getFromString(svgText));
		} catch (final SVGParseException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Renders the image to a picture of the given size in pixels.
	 */
	public Picture a(final int width, final int height) {
		return this.svg.renderToPicture(width, height);
	}
}
