// Stand-in for the Google Maps add-on (map renderer and service), which can't be had here: a layer drawn over
// the map that may take taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Returns true when the tap was taken; the MapView then offers it to no lower overlay. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
