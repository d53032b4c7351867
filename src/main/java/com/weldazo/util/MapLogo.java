package com.weldazo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The map's logo, a placeholder image shipped beside this class.
 */
public final class MapLogo {
	private final Bitmap logo;

	private MapLogo(final Context context) {
		this.logo = BitmapFactory.decodeStream(MapLogo.class.getResourceAsStream("logo.png"));
	}

	public static MapLogo load(final Context context) {
		return new MapLogo(context);
	}

	public Bitmap getBitmap() {
		return this.logo;
	}
}
