// Plain stand-in for the map SDK (com.baidu.mapapi): a linear projection around the MapView's centre and zoom.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Latitude is scaled linearly here, unlike the SDK's map, which uses a Mercator projection.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = mapView.pixelsPerE6();
		out.x = (int) Math.round(mapView.getWidth() / 2 + (point.getLongitudeE6() - mapView.centerLng) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2 - (point.getLatitudeE6() - mapView.centerLat) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = mapView.pixelsPerE6();
		return new GeoPoint((int) Math.round(mapView.centerLat - (y - mapView.getHeight() / 2) / scale),
				(int) Math.round(mapView.centerLng + (x - mapView.getWidth() / 2) / scale));
	}
}
