// Stand-in for the Google Maps add-on (map renderer and service), which can't be had here: Web Mercator
// projection between GeoPoints and the MapView's pixels, from the controller's centre and zoom.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	static double worldX(GeoPoint p, int zoom) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize(zoom);
	}

	static double worldY(GeoPoint p, int zoom) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		MapController c = mapView.getController();
		out.x = (int) Math.round(worldX(in, c.zoom) - worldX(c.center, c.zoom) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, c.zoom) - worldY(c.center, c.zoom) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		MapController c = mapView.getController();
		double size = worldSize(c.zoom);
		double wx = worldX(c.center, c.zoom) + x - mapView.getWidth() / 2.0;
		double wy = worldY(c.center, c.zoom) + y - mapView.getHeight() / 2.0;
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
