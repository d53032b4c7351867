package com.weldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.weldazo.util.BoundingBoxE6;
import com.weldazo.util.GeoPoint;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapmyIndiaMapViewTest {
    private static final GeoPoint DELHI = new GeoPoint(28613900, 77209000);
    private FrameLayout screen;
    private MapmyIndiaMapView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
        view = new MapmyIndiaMapView(activity);
    }

    private MapView laidOut() {
        screen.addView(view);
        idle(Duration.ZERO);
        return view.getMapView();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void assertCentred(MapView map, GeoPoint point) {
        Point at = map.getProjection().toPixels(point, null);
        assertEquals(map.getWidth() / 2, at.x, 1);
        assertEquals(map.getHeight() / 2, at.y, 1);
    }

    @Test
    public void holdsMapAtZoomSixWithLogoIgnoresRemovesAndReleasesOnDetachTillAttached() {
        MapView map = laidOut();
        assertEquals(6, map.getZoomLevel(false));
        assertTrue(map.getWidth() > 0);
        ImageButton logo = (ImageButton) view.getChildAt(1);
        assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
        view.removeAllViews();
        view.removeViewAt(0);
        assertEquals(2, view.getChildCount());

        map.getController().smoothScrollTo(0, 0);
        screen.removeView(view);
        assertNull(view.getMapView());
        assertTrue(map.getScroller().isFinished());
        screen.addView(view);
        assertSame(map, view.getMapView());
    }

    @Test
    public void zoomsOneLevelWhenTheAnimationEndsWithinBounds() {
        MapView map = laidOut();
        MapViewAnimator controller = map.getController();
        assertTrue(controller.zoomInCenter());
        assertFalse(controller.zoomOutCenter());
        idle(Duration.ofSeconds(1));
        assertEquals(7, map.getZoomLevel(false));
        assertTrue(controller.zoomOutCenter());
        idle(Duration.ofSeconds(1));
        assertEquals(6, map.getZoomLevel(false));

        map.setZoom(18);
        assertFalse(controller.zoomInCenter());
        map.setZoom(0);
        assertFalse(controller.zoomOutCenter());
    }

    @Test
    public void zoomKeepsTheCentre() {
        MapView map = laidOut();
        map.getController().scrollToGeoPoint(DELHI);
        map.getController().zoomInCenter();
        idle(Duration.ofSeconds(1));
        assertCentred(map, DELHI);
    }

    @Test
    public void animateToAndScrollToBringThePointToTheCentre() {
        MapView map = laidOut();
        map.getController().animateTo(DELHI);
        idle(Duration.ofSeconds(2));
        map.computeScroll();
        assertCentred(map, DELHI);

        GeoPoint mumbai = new GeoPoint(19076000, 72877700);
        map.getController().scrollToGeoPoint(mumbai);
        assertCentred(map, mumbai);
    }

    @Test
    public void zoomToSpanPicksTheLevelByItsRule() {
        MapView map = laidOut();
        BoundingBoxE6 visible = map.getProjection().getBoundingBox();
        map.getController().zoomToSpan(2 * visible.getLatitudeSpanE6(), 2 * visible.getLongitudeSpanE6());
        assertEquals(5, map.getZoomLevel(false));

        map.setZoom(6);
        visible = map.getProjection().getBoundingBox();
        map.getController().zoomToSpan(visible.getLatitudeSpanE6() * 2 / 3, visible.getLongitudeSpanE6() / 5);
        assertEquals(6, map.getZoomLevel(false));
        map.getController().zoomToSpan(visible.getLatitudeSpanE6() / 3, visible.getLongitudeSpanE6() / 3);
        assertEquals(7, map.getZoomLevel(false));
    }

    @Test
    public void callsBeforeTheFirstLayoutRunAfterIt() {
        MapView map = view.getMapView();
        map.getController().zoomToSpan(1, 1);
        map.getController().scrollToGeoPoint(DELHI);
        assertEquals(6, map.getZoomLevel(false));
        laidOut();
        assertEquals(18, map.getZoomLevel(false));
        assertCentred(map, DELHI);
    }
}
