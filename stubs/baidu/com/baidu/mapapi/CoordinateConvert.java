// Plain stand-in for the map SDK (com.baidu.mapapi): shifts a point by the fixed offset that UiUtils.offSetToLower takes off.
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {

	/**
	 * This is a fixed shift, and WGS84 gets the same shift; the SDK's conversions vary with
	 * position.
	 */
	public static Bundle fromGcjToBaidu(GeoPoint point) {
		Bundle bundle = new Bundle();
		bundle.putInt("lat", point.getLatitudeE6() + 6000);
		bundle.putInt("lng", point.getLongitudeE6() + 6500);
		return bundle;
	}

	public static Bundle fromWgs84ToBaidu(GeoPoint point) {
		return fromGcjToBaidu(point);
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		return new GeoPoint(bundle.getInt("lat"), bundle.getInt("lng"));
	}
}
