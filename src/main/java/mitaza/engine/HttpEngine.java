/*
 * Single, lazily created entry point for network requests. Each begineGet or beginePost call
 * builds a fresh HttpThread, configures it, and hands it the url, a message code, the caller's
 * handler, any post body and a common set of headers. Results come back through that handler, so
 * callers never block. The static X_SID, X_EXPIRED and LAST_HTTPTIME fields are shared across the
 * app.
 */
package mitaza.engine;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import mitaza.res.SResources;

public class HttpEngine {
	public static String X_SID;
	public static String X_EXPIRED;
	public static long LAST_HTTPTIME;
	private static HttpEngine httpEngine;

	/**
	 * synchronized so two threads cannot each create an instance.
	 */
	public static synchronized HttpEngine getHttpEngine() {
		if (httpEngine == null) {
			httpEngine = new HttpEngine();
		}
		return httpEngine;
	}

	public void begineGet(String url, int what, Handler handler,
			Context context, boolean isShowProgress) {
		begineGet(url, what, handler, context, isShowProgress, 0);
	}

	public void begineGet(String url, int what, Handler handler,
			Context context, boolean isShowProgress, long outTime) {
		HttpThread httpThread = new HttpThread();
		httpThread.setIsShowProgress(isShowProgress);
		httpThread.setOutTime(outTime);
		httpThread.connect(context, url, what, handler, null, getHeaders());
	}

	public void begineGet(String url, int what, Handler handler,
			Context context, int funEngineId, long outTime) {
		HttpThread httpThread = new HttpThread();
		// This variant tags the thread with a caller id and never sets the progress flag.
		httpThread.setId(funEngineId);
		httpThread.setOutTime(outTime);
		httpThread.connect(context, url, what, handler, null, getHeaders());
	}

	public void beginePost(String url, byte[] data, int what, Handler handler,
			Context context, boolean isShowProgress) {
		HttpThread httpThread = new HttpThread();
		httpThread.setIsShowProgress(isShowProgress);
		// Posts carry no outTime.
		httpThread.connect(context, url, what, handler, data, getHeaders());
	}

	/**
	 * Built for each request, so a session id set later is sent straight away; the X_Imei and
	 * X_Sid headers are left out while their values are null.
	 */
	private Header[] getHeaders() {
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("X_Version", SResources.K_VERSION));
		if (SResources.PHONE_IMEI != null) {
			headers.add(new BasicHeader("X_Imei", SResources.PHONE_IMEI));
		}
		if (X_SID != null) {
			headers.add(new BasicHeader("X_Sid", X_SID));
		}
		return headers.toArray(new Header[headers.size()]);
	}
}
