/*
 * Wraps a map view in a relative layout together with a logo image pinned to the bottom-right
 * corner that takes no clicks or focus. Every constructor calls init, which adds both children
 * except in the layout editor, where it adds nothing. The remove methods are overridden to do
 * nothing, so the map stays at child index 0. onAttachedToWindow relies on that to take the map
 * back after onDetachedFromWindow has dropped its reference.
 */
package com.weldazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.weldazo.util.MapLogo;

public class MapmyIndiaMapView extends RelativeLayout {

	private MapView mapView;
	
	/**
	 * Logo height in dp. It is multiplied by the screen density to get pixels, and the margins are
	 * derived from the same value.
	 */
	private static final int ICON_SIZE_DP = 24;
	private static final int MAX_ZOOM = 100;
	
	private static final String TAG = MapmyIndiaMapView.class.getSimpleName();
	
	public MapmyIndiaMapView(Context context) {
		super(context);
		init();
	}

	public MapmyIndiaMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MapmyIndiaMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		if(!isInEditMode()){
			this.mapView = new MapView(getContext());
			// super.addView is called with the map first, which makes it child index 0;
			// onAttachedToWindow later reads it back from that index.
			super.addView(mapView);
			mapView.setZoom(6);
			ImageButton logo = new ImageButton(getContext());
			Bitmap logoBitmap = MapLogo.load(getContext()).getBitmap();
			logo.setImageBitmap(logoBitmap);
			// With clicks, focus and the background all turned off, the button shows only the
			// bitmap and does not take input.
			logo.setClickable(false);
			logo.setBackgroundResource(android.R.color.transparent);
			logo.setFocusable(false);
			final float density = getResources().getDisplayMetrics().density; 
			final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (ICON_SIZE_DP * density));
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.addRule(ALIGN_PARENT_RIGHT, TRUE);
			// The bottom margin is two thirds of the icon height. At density 2.0 the height is
			// 24*2=48 px, 48<<1 gives 96, and 96/3 gives 32 px.
			params.bottomMargin = (((int)(ICON_SIZE_DP * density))<<1)/3;
			// The right margin is half the icon height, for example 48/2=24 px at density 2.0.
			params.rightMargin = (int)(ICON_SIZE_DP * density)/2;
			
			super.addView(logo, params);
		}
	}
	
	public MapView getMapView(){
		return this.mapView;
	}
	
	/*
	 * Child views are managed internally; removing views is ignored.
	 */
	@Override
	public void removeAllViews(){
	}
	
	@Override
	public void removeView(View view){
		
	}
	
	@Override
	public void removeViewAt(int index){
		
	}
	
	@Override
	public void removeViews(int start,int count){
		
	}
	
	private Bitmap createWatermarkBitmap() throws SVGParseException {
		Bitmap b = null;
		try{
			// Scale based on screen dpi
			final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
			final int dpi = displayMetrics.densityDpi;
			// Two inches' worth of pixels at the screen's dpi, for example 2*320=640 at densityDpi
			// 320.
			int size =  (int)(2.0f * dpi);
			final String watermarkSVG = "<svg width=\"640\" height=\"480\" xmlns=\"http://www.w3.org/2000/svg\">\n"+
					 " <g>\n"+
					"  <title>Layer 1</title>\n"+
					"  <text font-weight=\"bold\" fill=\"#DAA520\" stroke=\"#a5a0a0\" stroke-width=\"0.5\" x=\"319\" y=\"248\" id=\"svg_1\" font-size=\"92\" font-family=\"Cursive\" text-anchor=\"middle\" xml:space=\"preserve\">MapmyIndia</text>\n"+
					" </g>\n"+
					"</svg>";
			// scale to 15/40
			size = 15 * size/40;
			// With size 640, the line above computes 15*640/40: the multiplication runs first,
			// giving 9600/40=240, so the SVG is rendered into a 240 by 240 picture.
			Picture svgPicture = SVG.getFromString(watermarkSVG).renderToPicture(size, size);
			PictureDrawable source = new PictureDrawable(svgPicture);

			// The bitmap takes the drawable's intrinsic size, which is the picture's size, for
			// example 240 by 240.
			b = Bitmap.createBitmap(source.getIntrinsicWidth(), source.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawPicture(source.getPicture());
		} catch(OutOfMemoryError err){
			// On out-of-memory a garbage collection is requested, then the same error is rethrown,
			// so the caller gets no bitmap.
			System.gc();
			throw err;
		}
		return b;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// let's save memory by releasing our resources when we won't need it any more
		if (this.mapView != null) {
			// The map's onDetach runs while the reference is still held, before it is cleared
			// below.
			this.mapView.onDetach();
		}
		// After detach getMapView returns null, till onAttachedToWindow takes the map child back.
		this.mapView = null;
		// The garbage collection call is only a request, and the runtime may ignore it.
		Runtime.getRuntime().gc();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// the map stays the first child, as removing views is ignored
		if (this.mapView == null && !isInEditMode()) {
			// The cast assumes child 0 is the map added in init. The edit-mode check matches init,
			// which adds no children in the layout editor.
			this.mapView = (MapView) getChildAt(0);
		}
	}
}
