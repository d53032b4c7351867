package com.weldazo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.Scroller;

import com.weldazo.util.BoundingBoxE6;
import com.weldazo.util.GeoPoint;
import com.weldazo.util.constants.MapViewConstants;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Web Mercator map on 256-pixel tiles. The scroll position is the Mercator pixel of the view's
 * top-left corner. No tile source is reachable, so the map shows a plain background.
 */
public class MapView extends View implements MapViewConstants {

	/**
	 * Listener for the first layout of the view.
	 */
	public interface OnFirstLayoutListener {
		void onFirstLayout();
	}

	private static final int TILE_SIZE = 256;
	private static final double MAX_LATITUDE = 85.05112878;

	/** Target zoom level of the running zoom animation. */
	final AtomicInteger targetZoomLevel = new AtomicInteger();
	/** Whether a zoom animation is running. */
	final AtomicBoolean animating = new AtomicBoolean(false);
	/** Whether the map is flinging. */
	boolean flinging;
	/** Scale of the running zoom animation, 1 at rest. */
	float animationScale = 1.0f;
	/** Pivot of the running zoom animation, in screen pixels. */
	final Point zoomPivot = new Point();

	private int zoomLevel;
	private boolean layoutOccurred;
	private final List<OnFirstLayoutListener> onFirstLayoutListeners = new LinkedList<OnFirstLayoutListener>();
	private final Scroller scroller;
	private final MapViewAnimator controller;

	public MapView(final Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		this.scroller = new Scroller(context);
		this.controller = new MapViewAnimator(this);
	}

	public MapViewAnimator getController() {
		return this.controller;
	}

	public boolean isLayoutOccurred() {
		return this.layoutOccurred;
	}

	public void addOnFirstLayoutListener(final OnFirstLayoutListener listener) {
		this.onFirstLayoutListeners.add(listener);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!this.layoutOccurred) {
			this.layoutOccurred = true;
			for (final OnFirstLayoutListener listener : this.onFirstLayoutListeners) {
				listener.onFirstLayout();
			}
			this.onFirstLayoutListeners.clear();
		}
	}

	/**
	 * Sets the zoom level within its bounds, keeping the map's centre where it is.
	 * 
	 * @return The zoom level set.
	 */
	public int setZoom(final int zoomLevel) {
		final int newZoomLevel = Math.max(MINIMUM_ZOOMLEVEL, Math.min(MAXIMUM_ZOOMLEVEL, zoomLevel));
		final double factor = Math.pow(2, newZoomLevel - this.zoomLevel);
		final double centerX = getScrollX() + getWidth() / 2.0;
		final double centerY = getScrollY() + getHeight() / 2.0;
		this.zoomLevel = newZoomLevel;
		scrollTo((int) Math.round(centerX * factor - getWidth() / 2.0),
				(int) Math.round(centerY * factor - getHeight() / 2.0));
		return newZoomLevel;
	}

	/**
	 * @param pending
	 *            Whether to give the target level while a zoom animation runs.
	 */
	public int getZoomLevel(final boolean pending) {
		return pending && isAnimating() ? this.targetZoomLevel.get() : this.zoomLevel;
	}

	public boolean canZoomIn() {
		return getZoomLevel(true) < MAXIMUM_ZOOMLEVEL;
	}

	public boolean canZoomOut() {
		return getZoomLevel(true) > MINIMUM_ZOOMLEVEL;
	}

	public boolean isAnimating() {
		return this.animating.get();
	}

	public Scroller getScroller() {
		return this.scroller;
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			postInvalidate();
		}
	}

	public Projection getProjection() {
		return new Projection();
	}

	/**
	 * Stops scrolling and drops the first-layout listeners.
	 */
	public void onDetach() {
		this.scroller.forceFinished(true);
		this.onFirstLayoutListeners.clear();
	}

	/**
	 * Converts between geographical points, Mercator pixels and screen pixels at the current zoom
	 * level and scroll position.
	 */
	public class Projection {
		private final int zoom = MapView.this.zoomLevel;
		private final long mapSize = (long) TILE_SIZE << this.zoom;

		public int getZoomLevel() {
			return this.zoom;
		}

		public Rect getScreenRect() {
			return new Rect(0, 0, getWidth(), getHeight());
		}

		public BoundingBoxE6 getBoundingBox() {
			final int left = getScrollX(), top = getScrollY();
			return new BoundingBoxE6(latitudeE6(top), longitudeE6(left + getWidth()),
					latitudeE6(top + getHeight()), longitudeE6(left));
		}

		/**
		 * @return The point's pixel on screen.
		 */
		public Point toPixels(final GeoPoint point, final Point reuse) {
			final Point out = reuse != null ? reuse : new Point();
			final double lon = point.getLongitudeE6() / 1E6;
			final double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
			final double sinLat = Math.sin(Math.toRadians(lat));
			final double x = (lon + 180) / 360 * this.mapSize;
			final double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * this.mapSize;
			out.set((int) Math.round(x) - getScrollX(), (int) Math.round(y) - getScrollY());
			return out;
		}

		/**
		 * Turns a screen pixel into a Mercator pixel.
		 */
		public Point toMercatorPixels(final int x, final int y, final Point reuse) {
			final Point out = reuse != null ? reuse : new Point();
			out.set(x + getScrollX(), y + getScrollY());
			return out;
		}

		/**
		 * Undoes the running zoom animation's scale around its pivot.
		 */
		public Point unrotateAndScalePoint(final int x, final int y, final Point reuse) {
			final Point out = reuse != null ? reuse : new Point();
			out.set(Math.round(zoomPivot.x + (x - zoomPivot.x) / animationScale),
					Math.round(zoomPivot.y + (y - zoomPivot.y) / animationScale));
			return out;
		}

		private int longitudeE6(final int mercatorX) {
			return (int) Math.round((mercatorX * 360.0 / this.mapSize - 180) * 1E6);
		}

		private int latitudeE6(final int mercatorY) {
			final double n = Math.PI * (1 - 2.0 * mercatorY / this.mapSize);
			return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(n))) * 1E6);
		}
	}
}
