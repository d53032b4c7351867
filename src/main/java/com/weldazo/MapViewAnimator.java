package com.weldazo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.weldazo.util.BoundingBoxE6;
import com.weldazo.util.GeoPoint;
import com.weldazo.util.ZoomMath;
import com.weldazo.util.constants.MapViewConstants;

import java.util.LinkedList;

/**
 * Drives zooming and scrolling for a MapView. Calls made before the first layout are queued and
 * replayed by onFirstLayout(), because every direct path reads the projection or the view size.
 */
public final class MapViewAnimator implements MapView.OnFirstLayoutListener, MapViewConstants {

	/**
	 * Duration of the zoom animations in milliseconds.
	 */
	public static final int ANIMATION_DURATION_DEFAULT = 500;

	/**
	 * A handle to the map view with which this {@link MapViewAnimator} is
	 * associated.
	 */
	protected final MapView mapView;

	private ValueAnimator zoomInAnimator;
	private ValueAnimator zoomOutAnimator;
	private Animator activeAnimator;
	private ScaleAnimation zoomInScale;
	private ScaleAnimation zoomOutScale;
	private PendingActions pendingActions;

	public MapViewAnimator(MapView mapView) {
		this.mapView = mapView;
		this.pendingActions = new PendingActions();

		// We check if a layout occurred so we don't queue methods unneeded
		if (!this.mapView.isLayoutOccurred()) {
			// If layout already occurred, every call below runs directly and nothing is queued.
			this.mapView.addOnFirstLayoutListener(this);
		}

		/*
		 * Value animators are used from Honeycomb on; older versions fall
		 * back to scale animations.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// One zoom step in scales from 1 to 2, and one step out from 1 to 0.5;
			// ValueUpdateListener copies each value into the map view.
			this.zoomInAnimator = ValueAnimator.ofFloat(1.0f, 2.0f);
			this.zoomInAnimator.addListener(new ValueAnimatorCallback());
			this.zoomInAnimator.addUpdateListener(new ValueUpdateListener());
			this.zoomInAnimator.setDuration(ANIMATION_DURATION_DEFAULT);

			this.zoomOutAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
			this.zoomOutAnimator.addListener(new ValueAnimatorCallback());
			this.zoomOutAnimator.addUpdateListener(new ValueUpdateListener());
			this.zoomOutAnimator.setDuration(ANIMATION_DURATION_DEFAULT);
		} else {
			// Pivot 0.5, 0.5 relative to self scales around the view's center.
			this.zoomInScale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			this.zoomOutScale = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

			this.zoomInScale.setDuration(ANIMATION_DURATION_DEFAULT);
			this.zoomOutScale.setDuration(ANIMATION_DURATION_DEFAULT);

			this.zoomInScale.setAnimationListener(new ScaleAnimationCallback());
			this.zoomOutScale
					.setAnimationListener(new ScaleAnimationCallback());
		}
	}

	/*
	 * Called after the first layout; runs the actions queued before it.
	 */
	@Override
	public final void onFirstLayout() {
		this.pendingActions.runQueued();
	}

	/**
	 * Zoom and scroll action driven by the actual world size.
	 */
	@SuppressWarnings("unused")
	private void zoomToBoundingBox(final BoundingBoxE6 bb) {
		zoomToSpan(bb.getLatitudeSpanE6(), bb.getLongitudeSpanE6());
	}

	/**
	 * Zooms to provided span.
	 * 
	 * @param latSpanE6
	 *            Latitude span.
	 * @param lonSpanE6
	 *            Longitude span.
	 */
	public final void zoomToSpan(final int latSpanE6, final int lonSpanE6) {
		if (latSpanE6 > 0 && lonSpanE6 > 0) {
			if (!this.mapView.isLayoutOccurred()) {
				this.pendingActions.queueZoomToSpan(latSpanE6, lonSpanE6);
			} else {
				final BoundingBoxE6 bb = this.mapView.getProjection()
						.getBoundingBox();
				final int curZoomLevel = this.mapView.getProjection()
						.getZoomLevel();
				// Ratio of requested span to visible span on each axis. Taking the larger one
				// makes both axes fit: requesting 2,000,000 against a visible 1,000,000 gives 2.0,
				// which zooms out.
				final float pLatSpanE6 = (float) latSpanE6
						/ bb.getLatitudeSpanE6();
				final float pLonSpanE6 = (float) lonSpanE6
						/ bb.getLongitudeSpanE6();

				// adapt aspect ratio of selection and resulting view
				float newScale = Math.max(pLatSpanE6, pLonSpanE6);

				// Between 0.5 and 1 the level is kept, because the requested area already fits and
				// fills at least half the view.
				if (newScale > 1) {
					// zooming out
					final int zoomAmount = ZoomMath.levelsFor(newScale);
					this.mapView.setZoom(curZoomLevel - zoomAmount);
				} else if (newScale < 0.5) {
					// zooming in
					newScale = 1 / newScale;
					final int zoomAmount = ZoomMath.levelsFor(newScale);
					this.mapView.setZoom(curZoomLevel - 1 + zoomAmount);
				}
			}
		}
	}

	/**
	 * Smoothly scrolls the map to the given point.
	 * 
	 * @param point
	 *            GeoPoint to animate to.
	 */
	public final void animateTo(final GeoPoint point) {
		if (!this.mapView.isLayoutOccurred()) {
			this.pendingActions.queueAnimateTo(point);
		} else {
			final Point to = this.mapView.getProjection().toPixels(point, null);
			this.smoothScrollTo(to.x, to.y);
		}
	}

	/**
	 * Scrolls the view with specified coordinates in pixels.
	 * 
	 * @param x
	 *            X-Coordinate.
	 * @param y
	 *            Y-Coordinate.
	 */
	public final void smoothScrollTo(final int x, final int y) {
		if (!this.mapView.isLayoutOccurred()) {
			this.pendingActions.queueSmoothScroll(x, y);
		} else {
			// A request that arrives while the map view reports animating is dropped, not queued.
			if (!this.mapView.isAnimating()) {
				this.mapView.flinging = false;
				final Point to = this.mapView.getProjection()
						.toMercatorPixels(x, y, null);
				// Scroll position is the top-left corner, so subtracting half the view centers the
				// target: 1000,800 in a 400x600 view scrolls to 800,500.
				to.offset(-this.mapView.getWidth() / 2,
						-this.mapView.getHeight() / 2);

				final int currentX = this.mapView.getScrollX();
				final int currentY = this.mapView.getScrollY();
				final int distanceX = to.x - currentX;
				final int distanceY = to.y - currentY;

				// Runs for 1000 ms, twice the zoom animation duration.
				this.mapView.getScroller().startScroll(currentX, currentY,
						distanceX, distanceY, 1000);

				this.mapView.postInvalidate();
			}
		}
	}

	/**
	 * Scrolls the view with specified coordinates in pixels.
	 * 
	 * @param x
	 *            X-Coordinate.
	 * @param y
	 *            Y-Coordinate.
	 */
	@SuppressWarnings("unused")
	private void scrollByPixels(final int x, final int y) {
		this.mapView.scrollBy(x, y);
	}

	/**
	 * Scrolls the view to specified geographical point.
	 * 
	 * @param point
	 *            GeoPoint to scroll to.
	 */
	public final void scrollToGeoPoint(final GeoPoint point) {
		if (!this.mapView.isLayoutOccurred()) {
			this.pendingActions.queueScrollTo(point);
		} else {
			final Point to = this.mapView.getProjection()
					.toPixels(point, null);
			final Point out2 = this.mapView.getProjection()
					.toMercatorPixels(to.x, to.y, to);

			out2.offset(-this.mapView.getWidth() / 2,
					-this.mapView.getHeight() / 2);

			// Jumps at once without the Scroller, unlike smoothScrollTo.
			this.mapView.scrollTo(out2.x, out2.y);
		}
	}

	@SuppressWarnings("unused")
	private void stopScrolling() {
		this.mapView.flinging = false;
		this.mapView.getScroller().forceFinished(true);
	}

	@SuppressWarnings("unused")
	private void stopAnimations(final boolean jumpToEnd) {
		if (!this.mapView.getScroller().isFinished()) {
			// abortAnimation moves the scroller to its final position, while forceFinished stops
			// it where it is.
			if (jumpToEnd) {
				this.mapView.flinging = false;
				this.mapView.getScroller().abortAnimation();
			} else {
				this.mapView.flinging = false;
				this.mapView.getScroller().forceFinished(true);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Make sure any pending animation is canceled or terminated.
			final Animator animation = this.activeAnimator;
			if (this.mapView.animating.get()) {
				animation.end();
			}
		} else if (this.mapView.animating.get()) {
			this.mapView.clearAnimation();
		}
	}

	/**
	 * Passes the given zoom level to the map view.
	 * 
	 * @return The map view's result.
	 */
	public final int toZoomLevel(final int zoomLevel) {
		return this.mapView.setZoom(zoomLevel);
	}

	/**
	 * Zooms-in the map with animation.
	 * 
	 * @return Whether the zoom-in was possible.
	 */
	public final boolean zoomInCenter() {
		return zoomInAt(this.mapView.getWidth() / 2,
				this.mapView.getHeight() / 2);
	}

	/**
	 * Zooms-in the map with animation.
	 * 
	 * @param x
	 *            X-Coordinate where the zoom should occur.
	 * @param y
	 *            Y-Coordinate where the zoom should occur.
	 * @return Whether the zoom-in was possible.
	 */
	public final boolean zoomInAt(final int x, final int y) {

		boolean didStart = false;
		this.mapView.zoomPivot.set(x, y);

		// Proceeds only when canZoomIn() holds and animating.getAndSet(true) returned false;
		// animating is set back to false only in onAnimationFinished.
		if (this.mapView.canZoomIn() && !this.mapView.animating.getAndSet(true)) {
			// Target is one level above getZoomLevel(false); it is applied only when the animation
			// finishes.
			this.mapView.targetZoomLevel
					.set(this.mapView.getZoomLevel(false) + 1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Kept so stopAnimations can end the running animator.
				this.activeAnimator = this.zoomInAnimator;
				this.zoomInAnimator.start();
			} else {
				this.mapView.startAnimation(this.zoomInScale);
			}

			didStart = true;
		}

		return didStart;
	}

	/**
	 * Zooms-out the map with animation.
	 * 
	 * @return Whether the zoom-out was possible.
	 */
	public final boolean zoomOutCenter() {
		return zoomOutAt(this.mapView.getWidth() / 2,
				this.mapView.getHeight() / 2);
	}

	/**
	 * Zooms-out the map with animation.
	 * 
	 * @param x
	 *            X-Coordinate where the zoom should occur.
	 * @param y
	 *            Y-Coordinate where the zoom should occur.
	 * @return Whether the zoom-out was possible.
	 */
	public final boolean zoomOutAt(final int x, final int y) {
		boolean didStart = false;
		this.mapView.zoomPivot.set(x, y);

		if (this.mapView.canZoomOut() && !this.mapView.animating.getAndSet(true)) {
			// One level below the current level; otherwise the same as zoomInAt.
			this.mapView.targetZoomLevel
					.set(this.mapView.getZoomLevel(false) - 1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.activeAnimator = this.zoomOutAnimator;
				this.zoomOutAnimator.start();
			} else {
				this.mapView.startAnimation(this.zoomOutScale);
			}

			didStart = true;
		}

		return didStart;
	}

	/**
	 * INTERNAL
	 * 
	 * Callback method for executing of first stage of zooming.
	 */
	protected final void markAnimating() {
		this.mapView.animating.set(true);
	}

	/**
	 * INTERNAL
	 * 
	 * Callback method for executing of second stage (final stage) of zooming.
	 */
	protected final void onAnimationFinished() {

		// Keeps the coordinates of the center on screen.
		final Rect screenRect = this.mapView.getProjection().getScreenRect();
		// The center is read before animating is cleared and the new level is applied; reordering
		// these steps changes which projection state the center comes from.
		final Point out = this.mapView
				.getProjection()
				.unrotateAndScalePoint(screenRect.centerX(),
						screenRect.centerY(), null);
		Point out2 = this.mapView.getProjection().toMercatorPixels(out.x,
				out.y, out);

		out2.offset(-this.mapView.getWidth() / 2, -this.mapView.getHeight() / 2);

		this.mapView.animating.set(false);

		// Set new scroll, then apply the target zoom level
		this.mapView.scrollTo(out2.x, out2.y);
		// Applies the target stored by zoomInAt or zoomOutAt.
		toZoomLevel(this.mapView.targetZoomLevel.get());
		// Back to 1.0, the start value of both animators.
		this.mapView.animationScale = 1.0f;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.activeAnimator = null;
		}

		// These are the same versions that use the ScaleAnimations; resetting them lets the next
		// startAnimation begin from the start.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {

			// Make sure any pending animation is canceled or terminated.
			this.mapView.clearAnimation();
			this.zoomInScale.reset();
			this.zoomOutScale.reset();
		}
	}

	/**
	 * INTERNAL
	 * 
	 * Used to let animation map engine to <b>move</b> during android animation
	 * stage.
	 */
	public final class ValueUpdateListener implements
			android.animation.ValueAnimator.AnimatorUpdateListener {

		private MapViewAnimator owner;

		protected ValueUpdateListener() {
			this.owner = MapViewAnimator.this;
		}

		@Override
		public final void onAnimationUpdate(final ValueAnimator animation) {
			// Copies the animator's current factor, running from 1 to 2 or from 1 to 0.5, into
			// animationScale, then redraws.
			this.owner.mapView.animationScale = (Float) animation
					.getAnimatedValue();
			this.owner.mapView.invalidate();
		}
	}

	/**
	 * INTERNAL
	 * 
	 * Used as a callback mechanism for Android native animation.
	 */
	public final class ScaleAnimationCallback implements
			Animation.AnimationListener {

		private MapViewAnimator owner;

		protected ScaleAnimationCallback() {
			this.owner = MapViewAnimator.this;
		}

		@Override
		public final void onAnimationStart(final Animation anim) {
			this.owner.markAnimating();
		}

		@Override
		public final void onAnimationEnd(final Animation anim) {
			this.owner.onAnimationFinished();
		}

		@Override
		public final void onAnimationRepeat(final Animation anim) {
		}
	}

	/**
	 * INTERNAL
	 * 
	 * AnimatorListener of the zooming mechanism for the actual zoom level.
	 */
	public final class ValueAnimatorCallback extends AnimatorListenerAdapter {

		private MapViewAnimator owner;

		protected ValueAnimatorCallback() {
			this.owner = MapViewAnimator.this;
		}

		@Override
		public final void onAnimationStart(final Animator animation) {
			this.owner.markAnimating();
			super.onAnimationStart(animation);
		}

		@Override
		public final void onAnimationEnd(final Animator animation) {
			this.owner.onAnimationFinished();
			super.onAnimationEnd(animation);
		}
	}

	/**
	 * Actions requested before the first layout, replayed once it occurs.
	 */
	final class PendingActions {

		private MapViewAnimator owner;
		private LinkedList<PendingAction> actions;

		private PendingActions() {
			this.owner = MapViewAnimator.this;
			this.actions = new LinkedList<PendingAction>();
		}

		public final void queueAnimateTo(final GeoPoint point) {
			this.actions.add(new PendingAction(ActionKind.KIND_GEO_FOCUS, null,
					point));
		}

		public final void queueSmoothScroll(final int x, final int y) {
			this.actions.add(new PendingAction(ActionKind.KIND_PIXEL_FOCUS,
					new Point(x, y), null));
		}

		public final void queueScrollTo(final GeoPoint point) {
			this.actions.add(new PendingAction(ActionKind.KIND_GEO_SCROLL, null,
					point));
		}

		/**
		 * The two spans are kept in the action's pixel point.
		 */
		public final void queueZoomToSpan(final int latSpanE6, final int lonSpanE6) {
			this.actions.add(new PendingAction(ActionKind.KIND_ZOOM_TO_SPAN,
					new Point(latSpanE6, lonSpanE6), null));
		}

		/**
		 * Replays actions in the order they were queued, then clears the list so they are not
		 * replayed again.
		 */
		public final void runQueued() {
			for (final PendingAction pendingAction : this.actions) {
				if (pendingAction.type == ActionKind.KIND_GEO_FOCUS) {
					this.owner.animateTo(pendingAction.geoPoint);
				} else if (pendingAction.type == ActionKind.KIND_PIXEL_FOCUS) {
					this.owner.smoothScrollTo(pendingAction.pixel.x,
							pendingAction.pixel.y);
				} else if (pendingAction.type == ActionKind.KIND_GEO_SCROLL) {
					this.owner.scrollToGeoPoint(pendingAction.geoPoint);
				} else if (pendingAction.type == ActionKind.KIND_ZOOM_TO_SPAN) {
					this.owner.zoomToSpan(pendingAction.pixel.x,
							pendingAction.pixel.y);
				}
			}
			this.actions.clear();
		}

		final class PendingAction {

			public PendingAction(final int type, final Point pixel,
					final GeoPoint geoPoint) {
				this.type = type;
				this.pixel = pixel;
				this.geoPoint = geoPoint;
			}

			private int type;
			private Point pixel;
			private GeoPoint geoPoint;
		}
	}

	/**
	 * Int tags for queued actions. values() returns a copy, so callers cannot change VALUES.
	 */
	static final class ActionKind {

		public static final int KIND_ZOOM_TO_SPAN = 1;
		public static final int KIND_PIXEL_FOCUS = 2;
		public static final int KIND_GEO_FOCUS = 3;
		public static final int KIND_GEO_SCROLL = 4;

		private static final int[] VALUES = new int[] { KIND_ZOOM_TO_SPAN,
				KIND_PIXEL_FOCUS, KIND_GEO_FOCUS, KIND_GEO_SCROLL };

		/**
		 * Returns a copy of the array, not the original.
		 * 
		 * @return A copy array.
		 */
		public static int[] values() {
			return VALUES.clone();
		}

		private ActionKind() {
		}
	}
}
