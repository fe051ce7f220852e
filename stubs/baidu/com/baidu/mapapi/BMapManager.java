// Plain stand-in for the map SDK (com.baidu.mapapi): the map engine's manager; it loads nothing.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	public BMapManager(Application application) {
	}

	/**
	 * Any key passes here and the listener is never called, unlike the SDK, which verifies the
	 * key.
	 */
	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
