// Stand-in for the Google Maps add-on (map renderer and service), which can't be had here. No tiles: the view
// shows its plain background, draws its overlays bottom first, hands a tap to them top first, pans by a drag,
// and places its children at their GeoPoints.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private ZoomControls zoomControls;
	private float downX, downY;
	/** Where the finger went down; a drag keeps this point under the finger. */
	private GeoPoint grabbed;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		// No API key is read or required here, and the context need not be a MapActivity; the Maps
		// add-on MapView rejects both.
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/** No tiles, so there is no traffic or satellite layer to switch. */
	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	/** The stand-in draws no built-in controls; getZoomControls gives the only ones. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.zoom - 1);
				}
			});
		}
		return zoomControls;
	}

	public void displayZoomControls(boolean takeFocus) {
		getZoomControls().setVisibility(VISIBLE);
		if (takeFocus) {
			zoomControls.requestFocus();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long when = System.currentTimeMillis();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			grabbed = projection.fromPixels((int) downX, (int) downY);
			dragging = false;
			return true;
		}
		boolean beyondSlop = Math.hypot(event.getX() - downX, event.getY() - downY)
				>= ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (event.getAction() == MotionEvent.ACTION_MOVE && (dragging || beyondSlop)) {
			dragging = true;
			Point at = projection.toPixels(grabbed, null);
			controller.setCenter(projection.fromPixels(getWidth() / 2 + at.x - (int) event.getX(),
					getHeight() / 2 + at.y - (int) event.getY()));
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !dragging && !beyondSlop) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point at = lp.point == null ? new Point() : projection.toPixels(lp.point, null);
			at.offset(lp.x, lp.y);
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
					new Rect(at.x, at.y, at.x, at.y), out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		/** Where the child is placed; null places it at the view's top left. */
		public GeoPoint point;
		/** Pixel offsets from the point. */
		public int x, y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
