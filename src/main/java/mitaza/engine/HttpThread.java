/*
 * Runs HTTP requests on new background threads and reports every step to the caller's Handler as
 * Messages whose what is the command code, with flags such as first, percent, done, wrongurl and
 * txke_error in their data. The seven-argument connect saves one response into a .dat file under
 * the external download directory, writing from a start offset so a download can resume. The
 * six-argument connect sends a GET, or a POST when given data, buffers and un-gzips the body, may
 * answer from HttpCacheManager without connecting, and copies session, location and version
 * headers into static fields. Call the setters before connect, because both overloads read those
 * fields when they start.
 */
package mitaza.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import mitaza.act.R;
import mitaza.entity.HttpResult;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.tools.Base64;
import mitaza.tools.UiUtils;
import mitaza.xmlParsing.HttpResultXMLParser;

public class HttpThread {
	/**
	 * Status handled in the same branch as 200 and 206: its body is read, but it is reported as
	 * wrongurl or txke_error rather than as done.
	 */
	private static final int TXKE_ERROR = 543;
	public static int getStyle = 0;
	/**
	 * getStyle and postStyle are the two values of conetStyle; the six-argument connect picks
	 * postStyle exactly when it is given non-null data.
	 */
	public static int postStyle = 1;
	/**
	 * Attempts per request. Each pass of a loop increments the counter first and fails out once it
	 * exceeds this. With 1, the retry branches guarded by connectNum < MAXCONNEXTNUM never fire,
	 * and a WAP page's continue leads straight to the failure path.
	 */
	private static final int MAXCONNEXTNUM = 1;
	private int conetStyle;
	private HttpClient m_client = null;
	/**
	 * Set only by cancel() and never cleared in this class; worker threads check it so that they
	 * return without sending a failure message.
	 */
	private boolean m_iscanceled = false;
	private boolean m_isReturnHeader = false;
	private boolean m_isShowProgress = false;
	private ProgressDialog m_ProgressDialog;
	/**
	 * Public switch read by the download loop: while it is true, per-chunk progress messages are
	 * skipped, but the file is still written.
	 */
	public boolean isCancel = false;
	/**
	 * Cache mode. In the six-argument connect, 0 looks up an index to refresh (mForceFresh) and
	 * any other value first tries a cached body. After a success, a positive value stores the body
	 * with this timeout.
	 */
	private long mOuttime;
	private String url;

	String strURL = null;
	private String m_host;
	Handler m_handler = null;
	Context m_context = null;
	int m_command = -1;

	private int m_engineid = -1;
	private String m_short_url;
	/**
	 * Error text shown by the progress dialog's dismiss listener; workers set it before the dialog
	 * is dismissed at the end of run, so the toast and a wrongurl message follow.
	 */
	private String ToastInfo = null;
	/**
	 * Cache index found for m_short_url when mOuttime is 0; when it is non-null, a successful body
	 * is written back into that entry.
	 */
	private HttpCache mForceFresh = null;

	public HttpThread() {
	}

	public HttpThread(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 大于0,在规定时间内只连接一次
	 * 0,连接后把返回的数据缓存起来
	 * @param out
	 */
	public void setOutTime(long out) {
		mOuttime = out;
	}

	public void setReturnHeader(boolean b) {
		this.m_isReturnHeader = b;
	}

	public void setIsShowProgress(boolean isShow) {
		m_isShowProgress = isShow;
	}

	public void setId(int funEngineid) {
		m_engineid = funEngineid;
	}

	/**
	 * Returns the system default proxy host only when Wi-Fi is disabled, so mobile-data requests
	 * go through it. With Wi-Fi on, or if the lookup throws, it returns an empty string; the host
	 * itself may be null, which callers check.
	 */
	private String getProxy() {
		String proxyStr = "";
		try {
			WifiManager wifiManager = (WifiManager) m_context
					.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				proxyStr = Proxy.getDefaultHost();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxyStr;
	}

	/**
	 * Offset where the download starts writing, and the bytes already saved by an earlier run;
	 * both are zero for a fresh download.
	 */
	long m_startPos;
	long m_curFileSize = 0;

	/**
	 * Downloads URL on a new thread and returns at once; all results arrive on handler. startPos
	 * is where writing starts in the temp file and curFileSize the bytes already held, and
	 * progress counts continue from curFileSize. headers are sent exactly as given.
	 */
	public void connect(Context context, final String URL, final int command,
			final Handler handler, Header[] headers, long startPos,
			long curFileSize) {
		m_context = context;
		strURL = URL;
		m_handler = handler;
		m_command = command;
		if (strURL != null) {
			strURL = strURL.trim();
		}
		// m_short_url is the cache key used after a 543 or a success; in this overload it is the
		// whole trimmed URL.
		m_short_url = strURL;
		m_startPos = startPos;
		m_curFileSize = curFileSize;

		new Thread() {
			// Sent as the done message's obj, with the response headers in slot 0 when
			// setReturnHeader(true) and body in slot 1.
			Object[] retobj = new Object[2];
			byte[] body;

			@Override
			public void run() {
				int connectNum = 0;
				while (true) {
					connectNum++;
					// Reached only on the pass after an attempt that ended in continue, so
					// m_client is the client built by that attempt.
					if (connectNum > MAXCONNEXTNUM) {
						m_client.getConnectionManager().shutdown();
						if (!m_isShowProgress) {
							Message mg = Message.obtain();
							mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
							mg.what = m_command;
							mg.getData().putBoolean("wrongurl", true);
							if (m_handler != null)
								m_handler.sendMessage(mg);
						}
						return;
					}

					try {
						// A fresh client is built for each attempt; cancel() shuts down whichever
						// client is current, so the cancel check comes after the assignment.
						m_client = new DefaultHttpClient();
						if (m_iscanceled)
							return;
						String conUrl = strURL;
						String proxy = getProxy();
						Log.e("proxy", proxy + "");
						if (proxy != null && proxy.length() > 0) {
							HttpHost httpproxy = new HttpHost(proxy, 80);
						}
						HttpGet get = new HttpGet(conUrl);
						get.setHeaders(headers);

						Log.e("httpurl", conUrl);
						// Only 200, 206 and 543 are read; any other status falls to the Location
						// check further down.
						HttpResponse response = m_client.execute(get);
						// 返回请求中收到的响应状态。
						if (response.getStatusLine().getStatusCode() == 200
								|| response.getStatusLine().getStatusCode() == 206
								|| response.getStatusLine().getStatusCode() == TXKE_ERROR) {
							Header[] heads = response
									.getHeaders("Content-Type");
							// A WAP content type means an intermediate page rather than the file,
							// so the attempt counts as failed and the continue reaches the failure
							// message on the next pass.
							if (heads != null && heads.length > 0) {
								String ct = heads[0].getValue();
								if (ct != null
										&& (ct.indexOf("text/vnd.wap.wml") >= 0 || ct
												.indexOf("application/vnd.wap.wmlc") >= 0)) {
									continue; // 收到 wap 页面，按连接失败处理
								}
							}
							HttpEntity entity = response.getEntity();
							// Content-Length of this response; when resuming it covers only the
							// remaining bytes, which is why m_curFileSize is added to it below.
							long length = entity.getContentLength();
							InputStream is = entity.getContent();
							String ifGizp = "";
							heads = response.getHeaders("Content-Encoding");
							if (heads != null && heads.length > 0) {
								ifGizp = heads[0].getValue();
							}
							boolean gizp = false;
							// Any Content-Encoding that contains gzip, in any letter case, sets
							// gizp.
							if (ifGizp != null
									&& (ifGizp.toLowerCase().indexOf("gzip") != -1)) {
								gizp = true;
							}

							heads = response.getHeaders("Content-Disposition");
							String filename = "";
							if (heads != null && heads.length > 0) {
								// FileEngine.getFileName derives the name from the URL and, when
								// present, the first Content-Disposition value.
								filename = FileEngine.getFileName(URL, heads[0].getValue());
							} else {
								filename = FileEngine.getFileName(URL, null);
							}
							String tempname = filename + ".dat";
							String tempFile = Environment
									.getExternalStorageDirectory().toString() + FileResources.FILE_DOWNLOAD;
							File dir = new File(tempFile);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							// Both names must resolve strictly inside dir. A name such as ../x
							// fails, and the IOException lands in the catch, which reports
							// wrongurl.
							if (!isInsideDir(dir, filename)
									|| !isInsideDir(dir, tempname)) {
								throw new IOException("invalid file name: "
										+ filename);
							}
							long havedLength = length;
							long finishedSize = m_curFileSize;
							// Example: 4000 bytes already saved and a response of 6000 give
							// totallength 10000, which is the denominator for percent.
							long totallength = havedLength + finishedSize;
							boolean isSend = true;
							// Only a download starting at offset 0 sends the first message with
							// the total length and the temp and final paths; a resume sends
							// first=false alone.
							if (m_startPos == 0 && isSend) {
								Message mg = Message.obtain();
								mg.what = command;
								mg.getData().putLong("length", totallength);
								mg.getData().putString("clientname", filename);
								mg.getData().putString("tempfile",
										tempFile + "/" + tempname);
								mg.getData().putString("savefile",
										tempFile + "/" + filename);
								mg.getData().putString("URL", URL);
								mg.getData().putBoolean("first", true);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}
							} else {
								Message mg = Message.obtain();
								mg.what = command;
								mg.getData().putBoolean("first", false);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}
							}

							// A 543 refusal's body is no part of the file, so nothing is written.
							if (is != null
									&& response.getStatusLine().getStatusCode() != TXKE_ERROR) {
								File saveFile = new File(tempFile, tempname);
								RandomAccessFile randOut = new RandomAccessFile(
										saveFile, "rw");
								// Writing starts at m_startPos, so the bytes already in the .dat
								// file before that offset are kept.
								randOut.seek(m_startPos);

								byte[] buf = new byte[1024];
								// count starts at the bytes already saved, and setLength(count)
								// after each chunk keeps the file length equal to it. With 4000
								// saved and 1024 read, the length becomes 5024 and percent becomes
								// 0.5024 of 10000.
								long count = finishedSize;
								float num = 0.0f;

								int ch = -1;
								while ((ch = is.read(buf)) != -1) {
									randOut.write(buf, 0, ch);
									count += ch;
									randOut.setLength(count);

									num = (float) count
											/ (float) totallength;
									if (!isCancel) {
										Message mg = Message.obtain();
										mg.what = command;
										mg.getData().putFloat("percent", num);
										mg.getData().putLong("finishedSize",
												count);
										mg.getData().putBoolean("done", false);
										if (m_handler != null) {
											m_handler.sendMessage(mg);
										}
									}
								}
								randOut.close();
								if (gizp) {
									ByteArrayOutputStream bout = new ByteArrayOutputStream(
											1024);
									body = bout.toByteArray();
									bout.close();
								}
							}
							HttpEngine.LAST_HTTPTIME = System
									.currentTimeMillis();

							// A 543 still stores body in the cache under m_short_url with
							// mOuttime, then reports wrongurl unless m_isShowProgress is set.
							if (response.getStatusLine().getStatusCode() == TXKE_ERROR) {
								m_client.getConnectionManager().shutdown();
								is.close();
								HttpCacheManager.storeHttpCache(m_context,
										m_short_url, mOuttime, body);
								if (m_isShowProgress) {
									InputStream txkeIs;
									txkeIs = null;
									if (body != null) {
										txkeIs = new ByteArrayInputStream(body);
									}
								} else {
									Message mg = Message.obtain();
									mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
									mg.what = m_command;
									mg.getData().putBoolean("wrongurl", true);
									if (m_handler != null)
										m_handler.sendMessage(mg);
								}
							} else {
								// On success the done message carries retobj and m_engineid, so
								// the receiver can tell which engine's request finished.
								if (m_isReturnHeader) {
									retobj[0] = response.getAllHeaders();
								}
								retobj[1] = body;
								Message mg = Message.obtain();
								mg.obj = retobj;
								mg.what = m_command;
								mg.getData().putBoolean("done", true);
								// 用于识别是哪个引擎传来的注册处理list函数
								mg.getData().putInt("funengineid", m_engineid);

								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}

								m_client.getConnectionManager().shutdown();
								is.close();

								// A positive mOuttime stores the body with that timeout; 0
								// refreshes the index in mForceFresh. Only the six-argument
								// connect assigns mForceFresh, so here it is set only if that
								// overload ran earlier on this instance.
								if (mOuttime > 0) {
									HttpCacheManager.storeHttpCache(
											m_context, m_short_url, mOuttime,
											body);
								} else {
									if (mOuttime == 0 && mForceFresh != null) {
										HttpCacheManager.storeHttpCache(
												m_context, mForceFresh, body);
									}
								}
							}
						} else {
							// For any other status, a Location header restarts the loop on that
							// URL with connectNum reset to 0, so each redirect gets a full attempt
							// budget.
							Header[] Locationheaders = response
									.getHeaders("Location");
							if (Locationheaders != null
									&& Locationheaders.length > 0) {
								String Locationstr = Locationheaders[0]
										.getValue();
								if (Locationstr != null) {
									strURL = Locationstr;
									connectNum = 0;
									continue;
								}
							}
							// A canceled request ends silently; otherwise the failure is reported
							// and the request is aborted.
							if (m_iscanceled) {
								return;
							}
							if (connectNum < MAXCONNEXTNUM)
								continue;
							m_client.getConnectionManager().shutdown();
							if (!m_isShowProgress) {
								Message mg = Message.obtain();
								mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
								mg.what = m_command;
								mg.getData().putBoolean("wrongurl", true);
								if (m_handler != null)
									m_handler.sendMessage(mg);
							}
							get.abort();
						}

						// Any handled response ends the loop; only a continue reaches another
						// pass.
						break;
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("httperror", URL + "\r\n" + e.getMessage());
						m_client.getConnectionManager().shutdown();
						if (m_iscanceled)
							return;
						else if (connectNum < MAXCONNEXTNUM)
							continue;
						else {
							Message mg = Message.obtain();
							mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
							mg.what = m_command;
							mg.getData().putBoolean("wrongurl", true);

							if (m_handler != null)
								m_handler.sendMessage(mg);
						}
						break;
					}

				}
			}
		}.start();

	}

	public void connect(Context context,final String URL, final int command,
			final Handler handler, final byte[] data, final Header[] headers) 
			{
		m_context = context;
		if (data == null) {
			conetStyle = getStyle;
		} else {
			conetStyle = postStyle;
		}

		// The dialog routes cancellation and errors: canceling it calls cancel(), and dismissing
		// it shows ToastInfo when a worker has set one.
		if (m_isShowProgress) {
			m_ProgressDialog = new ProgressDialog(context);
			m_ProgressDialog.setMessage("正在连接");
			m_ProgressDialog.setIndeterminate(true);
			m_ProgressDialog.setCancelable(true);

			m_ProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel();
							dialog.dismiss();
						}
					});

			m_ProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Runs on every dismissal, including the final one from the worker
							// thread; only a non-empty ToastInfo turns it into a toast plus a
							// wrongurl message.
							if (ToastInfo != null && ToastInfo.length() > 0) {
								Toast.makeText(m_context, ToastInfo,
										Toast.LENGTH_SHORT).show();
								Message mg = Message.obtain();
								mg.what = m_command;
								mg.getData().putBoolean("wrongurl", true);
								if (m_handler != null)
									m_handler.sendMessage(mg);
							}
						}
					});

			m_ProgressDialog.show();

		}

		strURL = URL;
		m_handler = handler;
		m_command = command;

		if (strURL != null) {
			strURL = strURL.trim();
		}
		int pos1 = strURL.indexOf("http://");
		if (pos1 == 0) {
			String str = strURL.substring(pos1 + 7);
			int pos2 = str.indexOf("/");
			if (pos2 >= 0) {
				m_host = str.substring(0, pos2);
				m_short_url = str.substring(pos2);
			} else {
				m_host = str;
				m_short_url = "";
			}
		} else {
			m_host = SResources.HOST_NAME;
			m_short_url = strURL;
		}

		// With mOuttime 0 the request always goes out, and the cache index is kept for refreshing.
		// Otherwise a non-empty cached body is sent as done right here on the calling thread, the
		// dialog is dismissed and no thread starts.
		if (mOuttime == 0) {
			mForceFresh = HttpCacheManager.getHttpCacheIndex(m_context,
					m_short_url);
		} else {
			byte[] data1 = HttpCacheManager.getCache(context, m_short_url);
			if (data1 != null && data1.length > 0) {
				Object[] retobj = new Object[2];
				retobj[1] = data1;
				Message mg = Message.obtain();
				mg.obj = retobj;
				mg.what = m_command;
				mg.getData().putBoolean("done", true);
				mg.getData().putString("URL", URL);
				mg.getData().putInt("funengineid", m_engineid);
				if (m_handler != null)
					m_handler.sendMessage(mg);
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
					m_ProgressDialog.dismiss();
				return;
			}
		}

		new Thread() {
			// get, post and is are fields of the thread so the catch block can abort whatever
			// request the attempt built; they stay null when building failed.
			Object[] retobj = new Object[2];
			byte[] body;
			HttpGet get = null;
			HttpPost post = null;
			InputStream is = null;

			@Override
			public void run() {
				int connectNum = 0;
				while (true) {
					connectNum++;
					// Failure once the attempt budget is used up: with a dialog, the error text
					// goes to ToastInfo for the dismissal at the end of run; without one, a
					// wrongurl message is sent.
					if (connectNum > MAXCONNEXTNUM) {
						m_client.getConnectionManager().shutdown();
						if (m_isShowProgress) {
							ToastInfo = m_context.getResources().getString(
									R.string.error_http);
						} else {
							Message mg = Message.obtain();
							mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
							mg.what = m_command;
							mg.getData().putBoolean("wrongurl", true);
							if (m_handler != null)
								m_handler.sendMessage(mg);
						}
						break;
					}
					try {
						HttpParams httpParams = new BasicHttpParams();

						// Connect timeout is 50 s and read timeout 20 s. Redirects are turned off,
						// so a 3xx answer takes the failed-attempt path.
						HttpConnectionParams.setConnectionTimeout(httpParams,
								50000);
						HttpConnectionParams.setSoTimeout(httpParams, 20000);
						HttpConnectionParams.setStaleCheckingEnabled(
								httpParams, false);
						HttpConnectionParams.setSocketBufferSize(httpParams,
								8192);
						HttpClientParams.setRedirecting(httpParams, false);// 重要
						HttpConnectionParams.setTcpNoDelay(httpParams, true);

						String proxy = getProxy();
						if (proxy != null) {
							proxy = proxy.trim();
						}
						Log.e("proxy", "proxy:" + proxy);

						// The proxy becomes the default route on port 80, and the requests below
						// then carry X-Online-Host naming the real host.
						if (proxy != null && proxy.length() > 0) {
							HttpHost httpproxy = new HttpHost(proxy, 80);
							httpParams.setParameter(
									ConnRoutePNames.DEFAULT_PROXY, httpproxy);
						}

						SchemeRegistry localSchemeRegistry = new SchemeRegistry();

						PlainSocketFactory localPlainSocketFactory = PlainSocketFactory
								.getSocketFactory();
						localSchemeRegistry.register(new Scheme("http",
								localPlainSocketFactory, 80));
						localSchemeRegistry.register(new Scheme("https",
								SSLSocketFactory.getSocketFactory(), 443));

						ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
								httpParams, localSchemeRegistry);
						ConnManagerParams.setMaxTotalConnections(httpParams, 50);
						ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
						ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
								connPerRoute);
						m_client = new DefaultHttpClient(cm, httpParams);
						String temHost = m_host;

						// For hosts starting with txk, UiUtils.getHost chooses the host from the
						// attempt index, which is 0 on the first pass.
						if (m_host.startsWith("txk")) {
							temHost = UiUtils.getHost(m_context,
									connectNum - 1);
						}
						// The URL is rebuilt from host and path, so it always uses http whatever
						// scheme the caller passed.
						String conUrl = "http://" + temHost + m_short_url;

						if (conetStyle == getStyle) {
							get = new HttpGet(conUrl);
							get.setHeaders(headers);

							if (proxy != null && proxy.length() > 0) {
								get.setHeader("X-Online-Host", temHost + ":80");
							} else {
								get.removeHeaders("X-Online-Host");
							}
						} else {
							post = new HttpPost(conUrl);
							post.setHeaders(headers);
							if (proxy != null && proxy.length() > 0) {
								post.setHeader("X-Online-Host", temHost + ":80");
							} else {
								post.removeHeaders("X-Online-Host");
							}
							// A POST sends data exactly as given, typed application/octet-stream.
							ByteArrayEntity entity = new ByteArrayEntity(data);
							entity.setContentType("application/octet-stream");
							post.setEntity(entity);
						}

						HttpResponse response;
						if (conetStyle == getStyle) {
							response = m_client.execute(get);
						} else {
							response = m_client.execute(post);
						}

						if (response.getStatusLine().getStatusCode() == 200
								|| response.getStatusLine().getStatusCode() == 206
								|| response.getStatusLine().getStatusCode() == TXKE_ERROR) {
							Header[] heads = response
									.getHeaders("Content-Type");
							if (heads != null && heads.length > 0) {
								String ct = heads[0].getValue();
								if (ct != null
										&& (ct.indexOf("text/vnd.wap.wml") >= 0 || ct
												.indexOf("application/vnd.wap.wmlc") >= 0)) {
									continue; // 收到 wap 页面，按连接失败处理
								}
							}
							HttpEntity entity = response.getEntity();
							long length = entity.getContentLength();
							is = entity.getContent();

							// An X_Geo value of at least 3 chars is Base64 decoded as UTF-8 and
							// split on colons; only exactly four parts update the city name, city
							// id, latitude and longitude in SResources.
							String strGeo = "";
							heads = response.getHeaders("X_Geo");
							if (heads != null && heads.length > 0) {
								strGeo = heads[0].getValue();
							}
							if (strGeo != null && strGeo.length() >= 3) {
								String strGeo1 = new String(
										Base64.decode(strGeo), "UTF-8");
								String[] loc = strGeo1.split(":");
								if (loc != null && loc.length == 4) {
									SResources.LOCATIONCITY = loc[0];
									SResources.LOCATIONCITYID = loc[1];
									SResources.LOCATIONCITYLAT = UiUtils
											.str2double(loc[2]);
									SResources.LOCATIONCITYLNG = UiUtils
											.str2double(loc[3]);
								}
							}

							// The new-version header is stored only while no value is held yet and
							// only if it is at least 3 chars long, so the first such value wins.
							if (SResources.X_newVersion == null
									|| SResources.X_newVersion.length() < 1) {
								String newVersion = "";
								heads = response
										.getHeaders(SResources.HEADER_NewVersion);
								if (heads != null && heads.length > 0) {
									newVersion = heads[0].getValue();
								}

								if (newVersion != null
										&& newVersion.length() >= 3) {
									SResources.X_newVersion = newVersion;
								}
							}

							String ifGizp = "";
							heads = response.getHeaders("Content-Encoding");
							if (heads != null && heads.length > 0) {
								ifGizp = heads[0].getValue();
							}
							boolean gizp = false;
							if (ifGizp != null
									&& (ifGizp.toLowerCase().indexOf("gzip") != -1)) {
								gizp = true;
							}

							// The whole body is buffered before decoding; each chunk sends a
							// percent of count over Content-Length.
							if (is != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buf = new byte[1024];
								int count = 0;
								float num = 0.0f;

								int ch = -1;
								while ((ch = is.read(buf)) != -1) {
									baos.write(buf, 0, ch);
									count += ch;
									num = (float) count / (float) length;

									Message mg = Message.obtain();
									mg.what = command;
									mg.getData().putFloat("percent", num);
									mg.getData().putBoolean("done", false);
									if (m_handler != null) {
										m_handler.sendMessage(mg);
									}
								}

								// A gzip body is decompressed from the buffer into body; otherwise
								// body is the raw bytes.
								if (gizp) {
									ByteArrayInputStream byteStream = new ByteArrayInputStream(
											baos.toByteArray());
									InputStream inStream = new GZIPInputStream(
											byteStream);

									ByteArrayOutputStream bout = new ByteArrayOutputStream(
											1024);
									byte[] tembuf = new byte[1024];
									while (true) {
										int read = 0;
										read = inStream.read(tembuf, 0, 1024);
										if (read <= 0) {
											break;
										}
										bout.write(tembuf, 0, read);
									}
									body = bout.toByteArray();

									baos.close();
									byteStream.close();
									inStream.close();
									bout.close();
								} else {
									body = baos.toByteArray();
									baos.close();
								}
								String result = new String(body, "utf-8");
							}
							// Session id and expiry headers are copied into both HttpEngine and
							// SResources whenever present, on 200, 206 and 543 alike.
							heads = response.getHeaders("X_Sid");
							if (heads != null && heads.length > 0) {
								HttpEngine.X_SID = heads[0].getValue();
								SResources.X_Sid = heads[0].getValue();
							}

							heads = response
									.getHeaders("X_Expired");
							if (heads != null && heads.length > 0) {
								HttpEngine.X_EXPIRED = heads[0].getValue();
								SResources.X_EXPIRED = heads[0].getValue();
							}
							HttpEngine.LAST_HTTPTIME = System
									.currentTimeMillis();

							// A 543 sends txke_error with both retobj slots null and is not
							// cached. With a dialog, HttpResultXMLParser parses the body, and its
							// resultInfo becomes the toast shown on dismissal.
							if (response.getStatusLine().getStatusCode() == TXKE_ERROR) {
								is.close();
								Message mg = Message.obtain();
								mg.obj = retobj;
								mg.what = m_command;
								mg.getData().putBoolean("txke_error", true);
								mg.getData().putString("URL", URL);
								mg.getData().putInt("funengineid", m_engineid);
								if (m_handler != null)
									m_handler.sendMessage(mg);
								m_client.getConnectionManager().shutdown();
								if (m_isShowProgress) {
									InputStream txkeIs;
									txkeIs = null;
									if (body != null) {
										txkeIs = new ByteArrayInputStream(body);
									}
									if (txkeIs != null) {
										HttpResultXMLParser resultXMLParser = new HttpResultXMLParser();
										HttpResult httpResult = resultXMLParser
												.getHttpResult(txkeIs);
										ToastInfo = httpResult.resultInfo;
									}
								}

							} else {
								// A success also carries the URL and the first Content-Type value
								// under type, then caches the body by the same mOuttime rules as
								// the download path.
								if (m_isReturnHeader) {
									retobj[0] = response.getAllHeaders();
								}
								retobj[1] = body;
								Message mg = Message.obtain();
								mg.obj = retobj;
								mg.what = m_command;
								mg.getData().putBoolean("done", true);
								mg.getData().putString("URL", URL);
								mg.getData().putInt("funengineid", m_engineid);
								// //////////////////////////获取content-type///////////////////////////
								heads = response.getHeaders("Content-Type");
								String type = null;
								if (heads != null && heads.length > 0) {
									type = heads[0].getValue();
								}
								mg.getData().putString("type", type);
								if (m_handler != null) {
									m_handler.sendMessage(mg);
								}

								is.close();
								m_client.getConnectionManager().shutdown();
								if (mOuttime > 0) {
									HttpCacheManager.storeHttpCache(
											m_context, m_short_url, mOuttime,
											body);
								} else {
									if (mOuttime == 0 && mForceFresh != null) {
										HttpCacheManager.storeHttpCache(
												m_context, mForceFresh, body);
									}
								}
							}
						} else {
							// For other statuses, a canceled request aborts and returns, skipping
							// the dismissal at the end of run; otherwise the error is reported and
							// the request is aborted.
							if (m_iscanceled) {
								if (conetStyle == getStyle) {
									get.abort();
								} else
									post.abort();
								return;
							} else if (connectNum < MAXCONNEXTNUM)
								continue;
							m_client.getConnectionManager().shutdown();

							if (m_isShowProgress) {
								ToastInfo = m_context.getResources().getString(
										R.string.error_http);
							} else {
								Message mg = Message.obtain();
								mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
								mg.what = m_command;
								mg.getData().putBoolean("wrongurl", true);
								if (m_handler != null)
									m_handler.sendMessage(mg);
							}
							if (conetStyle == getStyle)
								get.abort();
							else
								post.abort();
						}

						break;
					} catch (Exception e) {
						// Canceled requests return without reporting. Any other exception aborts
						// the request if one was built, shuts down the client and reports as the
						// failure branches do.
						if (m_iscanceled)
							return;
						else if (connectNum < MAXCONNEXTNUM)
							continue;
						else {
							// get or post is still null when building it threw, e.g. on an illegal URL.
							if (conetStyle == getStyle) {
								if (get != null)
									get.abort();
							} else if (post != null)
								post.abort();
							m_client.getConnectionManager().shutdown();

							if (m_isShowProgress) {
								ToastInfo = m_context.getResources().getString(
										R.string.error_http);
							} else {
								Message mg = Message.obtain();
								mg.obj = "exception!网络有误，请确认网络设置正确或稍后重试";
								mg.what = m_command;
								mg.getData().putBoolean("wrongurl", true);

								if (m_handler != null)
									m_handler.sendMessage(mg);
							}
							e.printStackTrace();
						}
						break;
					}

				}
				// The dialog is dismissed last so its dismiss listener sees any ToastInfo set by
				// the failure paths above.
				if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
					m_ProgressDialog.dismiss();
			}
		}.start();

	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
	 * separator rejects a sibling that shares the prefix (base /sd/dl against /sd/dl2/x) and a
	 * name that resolves to dir itself.
	 */
	private static boolean isInsideDir(File dir, String name)
			throws IOException {
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Only the first call acts: it shuts down the current client, and the worker checks
	 * m_iscanceled on its failure paths and returns without a message.
	 */
	public void cancel() {
		if (!m_iscanceled) {
			m_iscanceled = true;
			if (m_client != null)
				m_client.getConnectionManager().shutdown();
		}
	}
}
