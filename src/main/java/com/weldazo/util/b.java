package com.weldazo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The map's logo, a placeholder image shipped beside this class.
 */
public final class b {
	private final Bitmap logo;

	private b(final Context context) {
		this.logo = BitmapFactory.decodeStream(b.class.getResourceAsStream("logo.png"));
	}

	public static b a(final Context context) {
		return new b(context);
	}

	public Bitmap a() {
		return this.logo;
	}
}
