/*
 * Draws a radar: a background bitmap, a small white square for each spot and a red square on the
 * rim marking north. addSpot turns a heading and a distance into a point relative to the radar
 * centre and originBearing, and onDraw paints the list. Both lock the spot list, so spots can be
 * added or cleared while it is being drawn.
 */
package com.prisavia.whereisdrsun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class RadarView extends View {
	private ArrayList<Rect> spots = new ArrayList<Rect>();
	// North
	private double originBearing = 0;
	/**
	 * Used until the first onDraw replaces it with half the background width, so spots added
	 * earlier are placed on a 47-pixel radius.
	 */
	private int radarRadius = 47;
	private boolean isDrawing = false;
	/**
	 * White fill for spots; the red fill below marks north. All three constructors set them the
	 * same way.
	 */
	private Paint rectanglePaint = new Paint();
	private Paint rectanglePaintNorth = new Paint();

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rectanglePaint.setARGB(255, 255, 255, 255);
		rectanglePaint.setStrokeWidth(0f);
		rectanglePaint.setStyle(Paint.Style.FILL);

		rectanglePaintNorth.setARGB(255, 255, 0, 0);
		rectanglePaintNorth.setStrokeWidth(0f);
		rectanglePaintNorth.setStyle(Paint.Style.FILL);
	}

	public RadarView(Context context) {
		super(context);
		rectanglePaint.setARGB(255, 255, 255, 255);
		rectanglePaint.setStrokeWidth(0f);
		rectanglePaint.setStyle(Paint.Style.FILL);

		rectanglePaintNorth.setARGB(255, 255, 0, 0);
		rectanglePaintNorth.setStrokeWidth(0f);
		rectanglePaintNorth.setStyle(Paint.Style.FILL);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rectanglePaint.setARGB(255, 255, 255, 255);
		rectanglePaint.setStrokeWidth(0f);
		rectanglePaint.setStyle(Paint.Style.FILL);

		rectanglePaintNorth.setARGB(255, 255, 0, 0);
		rectanglePaintNorth.setStrokeWidth(0f);
		rectanglePaintNorth.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		isDrawing = true;
		// The bitmap is drawn at the view's top-left corner, so the radar centre is at
		// (radarRadius, radarRadius).
		Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ar_radar_bg);
		canvas.drawBitmap(myBitmap, 0, 0, null);
		radarRadius = myBitmap.getWidth() / 2;
		// spots
		synchronized ( spots ) {
			// Locked on the same list that addSpot and ClearSpot use.
			for (Rect rt : spots) {
				canvas.drawRect(rt, rectanglePaint);
			}
		}
		canvas.drawRect(RectForNorth(), rectanglePaintNorth);
		isDrawing = false;

	}

	public ArrayList<Rect> getSpots() {
		return spots;
	}

	public void setSpots(ArrayList<Rect> spots) {
		// Replaces the list object, so later locking uses the new list.
		this.spots = spots;
	}

	public int getRadarRadius() {
		return radarRadius;
	}

	public void setRadarRadius(int radarRadius) {
		this.radarRadius = radarRadius;
	}

	public boolean isDrawing() {
		return isDrawing;
	}

	public void setDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}

	public double getOriginBearing() {
		return originBearing;
	}

	public void setOriginBearing(double originBearing) {
		this.originBearing = originBearing;
	}

	public void ClearSpot() {
		synchronized ( spots ) {
			spots.clear();
		}
	}


	public void addSpot(double heading, float _distanceToDest,
			float maxDistance) {
		// Angles are in radians, as Math.sin and Math.cos take them. Spots farther away than
		// maxDistance fall outside the radius.
		double headingToDest = heading - originBearing;
		float relativeDistance = _distanceToDest / maxDistance;

		// Example with radius 47, half of maxDistance and headingToDest 0: sin(PI) is 0 and
		// cos(PI) is -1, giving X 47 and Y 23, straight above the centre. headingToDest PI/2 gives
		// X 70 and Y 47, to the right.
		int X = (int) (radarRadius + radarRadius * relativeDistance
				* Math.sin(Math.PI - headingToDest));
		int Y = (int) (radarRadius + radarRadius * relativeDistance
				* Math.cos(Math.PI - headingToDest));

		// A 4 by 4 square centred on the point.
		Rect spot = new Rect(X - 2, Y - 2, X + 2, Y + 2);
		synchronized ( spots ) {
			spots.add(spot);
		}
	}

	private Rect RectForNorth() {
		// North sits at relative distance 1. With originBearing 0 the square is centred on (47,
		// 0), the top of a 47-pixel radar.
		double headingToDest = -originBearing;

		int X = (int) (radarRadius + radarRadius
				* Math.sin(Math.PI - headingToDest));
		int Y = (int) (radarRadius + radarRadius
				* Math.cos(Math.PI - headingToDest));

		return new Rect(X - 2, Y - 2, X + 2, Y + 2);
	}

}
