/*
 * Static helpers for an Android client: reading screen size, device identifiers and cell data,
 * formatting and parsing dates held as Unix seconds, tolerant string-to-number conversion, URL
 * building and host rewriting, sizing image views by screen width, and small encodings. No state
 * is kept between calls; each method reads what it needs from the Context, the clock, SResources
 * constants or the application's user info. Several helpers build on one another: getBasicStr
 * combines getPhoneModel, getUserAgent and the screen-size calls, getHost reads getIMEI,
 * replaceHostName calls getHost, and buildPicLink and asc2str rely on str2int turning bad input
 * into 0.
 */
package mitaza.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import mitaza.act.MitazaApplication;
import mitaza.res.SResources;

public class UiUtils {

	/**
	 * Returns null when the header array is null. Otherwise it returns the values of every header
	 * whose name equals name exactly (case-sensitive), in array order; the list is empty when none
	 * match.
	 */
	public static ArrayList<String> getHeaderVelue(Header[] ha, String name) {
		if (ha != null) {
			ArrayList<String> retlist = new ArrayList<String>();
			for (int i = 0; i < ha.length; i++) {
				if (ha[i].getName().equals(name)) {
					retlist.add(ha[i].getValue());
				}
			}
			return retlist;
		} else {
			return null;
		}
	}

	/**
	 * 取屏幕宽度
	 */
	@SuppressWarnings("deprecation")
	static public int getScreenWidth(Context context) {
		// Width in pixels of the default display, read through the deprecated Display getter;
		// getBasicStr and the sizing helpers below compare it against fixed widths.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		return display.getWidth();
	}

	/**
	 * 取屏幕高度
	 */
	@SuppressWarnings("deprecation")
	static public int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * 取ime号码
	 */
	static public String getIMEI(Context context) {
		// The device id can be null; getHost handles that by substituting "0".
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 取imsi号码
	 */
	static public String getIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	/**
	 * 取手机型号
	 */
	static public String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 取useragent
	 */
	static public String getUserAgent(Context context) {
		// Always the fixed string "Android"; the context argument is not read.
		return "Android";
	}

	/**
	 * 取当前用户帐号
	 */
	static public String getCurUserName(Context context) {
		String username = "";
		// The context must be an Activity whose Application is a MitazaApplication, or the casts
		// throw ClassCastException.
		String curUserName = ((MitazaApplication) ((Activity) context).getApplication())
				.getUserInfo().username;

		// A null or empty stored name both give "", so callers never receive null.
		if (curUserName != null && curUserName.length() > 0) {
			username = curUserName;
		}
		return username;
	}

	/**
	 * 发短信
	 */
	static public void sendMessage(Context context, String addrNum,
			String message) {
		Uri uri = Uri.parse("smsto:" + addrNum);
		if (uri == null) {
			Toast.makeText(context, "您的设备暂不支持短消息功能！！！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_SENDTO with an smsto: URI opens a messaging app with the number filled in; the
		// text travels in the sms_body extra.
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", message);
		context.startActivity(it);
	}

	/*
	 * 字符串转Document
	 */
	static public Document getDoc(String str, Context context) {
		Document doc = null;

		// A null or empty string skips parsing and returns null; parse errors are printed and also
		// leave doc null.
		if (str != null && str.length() > 0) {

			InputStream is = null;
			try {
				is = new ByteArrayInputStream(str.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 创建一个解析xml的工厂对象
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// 禁止解析外部实体
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持时沿用默认设置
			}
			try {
				// 解析xml，返回document对象
				doc = dbf.newDocumentBuilder().parse(is);
			} catch (SAXException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}

		return doc;
	}

	/**
	 * 取当前日期 格式:yyyy-MM-dd
	 */
	static public String getCurDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());

		return formatter.format(curDate);
	}

	/**
	 * 取delta天后日期 格式:yyyy-MM-dd
	 */
	static public String getDateAfter(int delta) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar date = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, so large deltas land in later months,
		// and a negative delta gives a past date.
		date.add(Calendar.DATE, delta);

		return formatter.format(date.getTime());
	}

	/**
	 * 判断日期是否在当前时间的14天之后
	 */
	static public boolean determineTodate(long unixtime) {
		Calendar date = Calendar.getInstance();
		// unixtime is in seconds, so the clock is divided by 1000 to compare in the same unit.
		long unixCurTime = date.getTimeInMillis() / 1000;
		int dead = 14 * 86400;// 14天之后

		// True only when more than 1,209,600 seconds lie ahead; exactly 14 days, the present or a
		// past time gives false.
		return (unixtime - unixCurTime > dead); // 得到实际两日期的差值之后，判断是否是14天

	}

	/**
	 * 取当前时间 格式:yyyy-MM-dd HH:mm:ss
	 */
	static public String getCurTime() {
		// The pattern has two spaces between date and time, so the output has them too.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());

		return formatter.format(curDate);
	}

	/**
	 * 日期转秒
	 */
	static public long date2millis(int year, int month, int day) {
		// Month and day are not zero-padded, so 3 and 5 become "-3-5"; SimpleDateFormat still
		// accepts single-digit fields for MM and dd when parsing.
		String str = year + "-" + month + "-" + day;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		long millis = 0;
		try {
			Date d = sdf.parse(str);
			millis = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure leaves millis at 0, so the result is 0. Otherwise, milliseconds at local
		// midnight become whole seconds.
		return millis / 1000;
	}

	/**
	 * 日期转秒
	 */
	static public long date2millis(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		long millis = 0;
		try {
			Date d = sdf.parse(date);
			millis = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis / 1000;
	}

	/**
	 * 秒转时间 格式:yyyy-MM-dd HH:mm
	 */

	static public String Millis2Time(String millsStr) {
		// Input is Unix seconds as text; a non-numeric string leaves millis at 0.
		long millis = 0;
		try {
			millis = Long.parseLong(millsStr);
		} catch (NumberFormatException e) {

		}

		String time;
		// Zero, negative or unparsable input gives "", so callers show an empty field instead of
		// an epoch time.
		if (millis < 1) {
			time = "";
		} else {

			// Seconds are scaled to milliseconds for Date.
			millis = millis * 1000;
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd  HH:mm");

			Date curDate = new Date(millis);
			time = formatter.format(curDate);
		}

		return time;
	}

	/**
	 * 秒转日期 格式:yyyy-MM-dd
	 */
	static public String Millis2Date(String millsStr) {
		long millis = 0;
		try {
			millis = Long.parseLong(millsStr);
		} catch (NumberFormatException e) {

		}

		String time;
		// Same guard as Millis2Time: values below 1 produce "".
		if (millis < 1) {
			time = "";
		} else {

			millis = millis * 1000;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			Date curDate = new Date(millis);
			time = formatter.format(curDate);
		}

		return time;

	}

	/*
	 * blog listview 时间显示格式 解析
	 */
	static public String formatBlogListTime(String res) {
		String timeStr = "";
		long millis = 0;// 时间 10位 单位：秒
		try {
			millis = Long.parseLong(res);
		} catch (NumberFormatException e) {

		}
		// Values of 0 or 1, or text that is not a number, return "".
		if (millis > 1) {
			// 获取过去的时间
			long timeDis = System.currentTimeMillis() / 1000 - millis;
			// Buckets: under 60 s shows "刚刚"; 125 s gives 125/60 = 2, so "2分钟前"; 7,300 s gives
			// 7300/3600 = 2, so "2小时前"; a day or more falls back to a month-day date.
			if (timeDis < 60) {
				timeStr = "刚刚";
			} else if (timeDis < 60 * 60 && timeDis >= 60) {
				timeStr = timeDis / 60 + "分钟前";
			} else if (timeDis >= 60 * 60 && timeDis < 60 * 60 * 24) {
				timeStr = timeDis / (60 * 60) + "小时前";
			} else {
				millis = millis * 1000;
				SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");

				Date curDate = new Date(millis);
				timeStr = formatter.format(curDate);
			}
		}
		return timeStr;
	}

	/**
	 * 解析 taoxiangke 的href
	 * 
	 * @param url
	 * @return ret[3] ret[0]=capital ret[1]=userid ret[2]=applicationid;
	 */
	static public String[] paserTxkeHref(String url) {
		String ret[] = new String[3];
		String s = url.substring(url.indexOf("://") + "://".length(),
				url.length());// 去头
		ret[0] = s.substring(0, s.indexOf("/"));// capital

		s = s.substring(s.indexOf("/") + "/".length(), s.length());// 去头
		ret[1] = s.substring(0, s.indexOf("/"));
		ret[2] = s.substring(s.indexOf("/") + "/".length(), s.length());// 去头
		return ret;
	}

	/**
	 * 给url添加ttid imei imsi 字段
	 */
	static public String addTaobaoTTID(String url, Context context) {
		// A "?" after position 0 means a query already exists, so parameters are joined with "&";
		// otherwise a query is started. The ids are concatenated as returned, so a null id appears
		// as the text "null".
		if (url.indexOf("?") > 0) {
			url = url + "&";
		} else {
			url = url + "?";
		}
		url = url + "ttid=" + SResources.TTID + "&imei=" + getIMEI(context)
				+ "&imsi=" + getIMSI(context);
		return url;
	}

	static public InputFilter[] getMaxFilter(int x) {// 获取最大限制长度的InputFilter[]
		int maxLength = x;
		// Returns a one-element array holding a LengthFilter, the shape EditText.setFilters
		// expects; typed input beyond x characters is dropped.
		InputFilter[] fArray = new InputFilter[1];
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(
				maxLength);
		fArray[0] = lengthFilter;
		return fArray;
	}

	/**
	 * 字符串转int
	 */
	static public int str2int(String str) {
		int ret = 0;
		try {
			// Integer.parseInt throws NumberFormatException for null as well as malformed text, so
			// both give 0.
			ret = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * 字符串转long
	 */
	static public long str2long(String str) {
		long ret = 0;
		if (str == null) {
			ret = 0;
		} else {
			try {
				ret = Long.parseLong(str);
			} catch (NumberFormatException e) {
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * 字符串转float
	 */
	static public float str2float(String str) {
		float ret = 0f;
		if (str == null) {
			ret = 0f;
		} else {
			try {
				ret = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				ret = 0f;
			}
		}

		return ret;
	}

	/**
	 * 字符串转double
	 */
	static public double str2double(String str) {
		// Null, empty and unparsable strings all give 0.0.
		double ret = 0.0f;
		if (str != null && str.length() > 0) {
			try {
				ret = Double.parseDouble(str);
			} catch (NumberFormatException e) {
				ret = 0.0f;
			}
		} else {
			ret = 0.0;
		}

		return ret;
	}

	/**
	 * 是否为淘宝的链接
	 */
	static public boolean isTaobaoHtml(String url) {
		boolean ret = false;

		if (url == null || url.length() < 1) {
			return ret;
		}

		String host = url.trim();

		if (host.startsWith("http://")) {
			// 去掉http 后继续解析
			String str = host.substring(7);

			// 去掉/ 后面的部分
			int pos2 = str.indexOf("/");
			if (pos2 >= 0) {
				host = str.substring(0, pos2);
			} else {
				host = str;
			}
		} else {
			// 去掉/后面的串
			int pos = host.indexOf("/");
			if (pos >= 0) {
				host = host.substring(0, pos);
			}
		}

		if (host.endsWith("taobao.com")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds a three-part host name. The first label rotates through the twelve field1 names by
	 * hour and times, the second comes from one digit of the device id, and the fixed ".example"
	 * suffix ends it.
	 */
	static public String getHost(Context context, int times) {
		String host = "";

		String[] field1 = { "Capricorn" // 摩羯座　
				, "Aquarius" // 水瓶座
				, "Pisces" // 双鱼座
				, "Aries" /* 白羊 */, "Taurus" /* 金牛 */, "Gemini" /* 双子 */
				, "Cancer" /* 巨蟹 */, "Leo" /* 狮子 */, "Virgo" /* 处女 */
				, "Libra" /* 天秤 */, "Scorpio" /* 天蝎 */, "Sagittarius" /* 射手 */
		};

		String[] field2 = { "sitea"
				, "siteb"
				, "sitec"
				, "sited"
				, "sitee"
				, "sitef"
				, "siteg"
				, "siteh"
				, "sitei"
				, "sitej"
		};

		Calendar now = Calendar.getInstance();

		// Calendar.HOUR is the 12-hour value 0–11, so with times 0 the index equals the hour; for
		// hour 3 and times 14, (3+14) % 12 = 5 selects "Gemini".
		int hour = now.get(Calendar.HOUR);
		Log.i("      ", hour + " " + times + " " + field1.length);
		int pos = (hour + times) % (field1.length);

		host += field1[pos];

		// 按imei中的一位数字选择第二段域名
		String imei = getIMEI(context);
		// Without a device id the second part is "sitea", as for a non-digit.
		if (imei == null || imei.length() == 0) {
			imei = "0";
		}
		char[] chars = imei.toCharArray();
		// times picks a character counting from the end: times 0 reads the last character, times 1
		// the one before it, wrapping by the id length.
		int pos1 = (chars.length - times % chars.length - 1);

		// A digit d selects field2[d], and its ten entries cover every digit 0–9. For example, an
		// id ending in 7 at hour 3 with times 0 gives "Aries.siteh.example".
		int sec = str2int(chars[pos1] + "");
		host += "." + field2[sec];

		host += ".example";

		return host;
	}

	/**
	 * 根据时间决定host name 域名 的形式：xxxxx.xxxxxx.example
	 */
	static public String replaceHostName(String strURL, Context context) {
		if (strURL == null) {
			return null;
		}
		strURL = strURL.trim();

		String m_short_url = "";

		int pos1 = strURL.indexOf("http://");
		if (pos1 == 0) {
			String str = strURL.substring(pos1 + 7);
			int pos2 = str.indexOf("/");

			if (pos2 >= 0) {
				String host = str.substring(0, pos2);
				m_short_url = str.substring(pos2);
			}

			// times 0 means the second label comes from the last character of the device id.
			String m_host = getHost(context, 0);
			strURL = "http://" + m_host + m_short_url;
		}

		return strURL;
	}

	/**
	 * 获取BasicStr 格式为 username:location:model:mcc:mnc:lac:cid:useragent:
	 * screenwidth:screenheight:lat:lng
	 */
	@SuppressWarnings("deprecation")
	static public String getBasicStr(Context context) {
		String basicStr = "";

		// username
		String username = ((MitazaApplication) ((Activity) context)
				.getApplication()).getUserInfo().username;
		basicStr += username;

		String loc = "";
		// model
		String model = getPhoneModel();

		// nvm nnc lac cid
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int type = tm.getPhoneType();

		String mcc = "";
		String mnc = "";
		int lac = 0;
		int cid = 0;

		// cdma 电信 gsm 联通
		if (type == TelephonyManager.PHONE_TYPE_GSM) {
			String mccmnc = tm.getNetworkOperator();
			if (mccmnc != null && mccmnc.length() >= 3) {
				mcc = tm.getNetworkOperator().substring(0, 3);
				mnc = tm.getNetworkOperator().substring(3);
			}
			GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
			if (gcl != null) {
				lac = gcl.getLac();
				cid = gcl.getCid();
			}
		} else {// for china telecom
			// For other phone types the whole operator string is stored as mcc, and mnc is taken
			// from the cell location instead.
			String mccmnc = tm.getNetworkOperator();
			if (mccmnc != null && mccmnc.length() >= 3) {
				mcc = mccmnc;
			}

			String tstr = null;
			if (tm.getCellLocation() != null) {
				tstr = tm.getCellLocation().toString();
			}

			if (tstr != null && tstr.length() > 2) {
				// 电信基站信息格式是
				// [baseStationId, baseStationLatitude, baseStationLongitude,
				// systemId, networkId]
				String[] list = tstr.substring(1, tstr.length() - 1).split(",");
				if (list != null && list.length == 5) {
					mnc = list[3];
					lac = str2int(list[4]);
					cid = str2int(list[0]);
				}
			}
		}

		// location
		basicStr += ":" + loc;

		// model
		basicStr += ":" + model;

		// nvm nnc lac cid
		basicStr += ":" + mcc;
		basicStr += ":" + mnc;
		// A lac or cid of zero or less leaves an empty field but keeps the colon, so field
		// positions stay fixed.
		if (lac > 0) {
			basicStr += ":" + lac;
		} else {
			basicStr += ":";
		}
		if (cid > 0) {
			basicStr += ":" + cid;
		} else {
			basicStr += ":";
		}

		// useragent
		basicStr += ":" + getUserAgent(context);

		// screen width
		basicStr += ":" + getScreenWidth(context);

		// screen height
		basicStr += ":" + getScreenHeight(context);

		// lat, lng and loc are always empty here, so the string ends with two empty fields.
		String lat = "";
		String lng = "";

		basicStr = basicStr + ":" + lat;

		basicStr = basicStr + ":" + lng;

		try {
			// The UTF-8 bytes of the colon-joined string are passed to Base64.encode. The plain
			// string is returned only if UTF-8 is reported unsupported.
			basicStr = Base64.encode(basicStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return basicStr;
	}

	// 得到重定向url：给url加上ttid imei imsi sid 后经本站重定向
	static public String buildRedirectUrl(String url) {
		String retUrl;
		// Null or empty input gives "" rather than a redirect URL.
		if (url == null || url.length() < 1) {
			retUrl = "";
		} else {
			retUrl = SResources.HOST_NAME + "/hotel/common/redirect.html";
			try {
				if(url.indexOf("?") >= 0){
					url = url + "&";
				}
				else{
					url = url + "?";
				}
				String buildUrl = url;
				buildUrl = buildUrl + "ttid=" + SResources.TTID;
				buildUrl = buildUrl + "&imei=" + SResources.PHONE_IMEI;
				buildUrl = buildUrl+ "&imsi=" + SResources.PHONE_IMSI;
				// sid is "t" followed by the stored IMEI.
				buildUrl = buildUrl+ "&sid=" + "t"+SResources.PHONE_IMEI;
				// The whole target URL, with its added parameters, is percent-encoded into the
				// single url parameter of the redirect page, so its own "?" and "&" do not split
				// the outer query.
				retUrl += "?url=" + URLEncoder.encode(buildUrl, "UTF-8");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return retUrl;
	}

	/**
	 * 得到图片链接 type 1(5*4大图) 2（大图 256*256） 3（原图 是首页的广告图片 600*277） 4（ 小图 一般是列表活动的 87*65
	 * 图片） 5 宽180 高自适应 取列表小图 5*4 6 宽320 高自适应 取大图256*256 如果不是我们的图片，不要做处理(p没有必要走重定向取得图片)
	 */
	static public String buildPicLink(String idStr, int type) {
		String url;
		if (idStr == null) {
			url = null;
		} else if (idStr.trim().length() < 1) {
			url = null;
		} else if (idStr.startsWith("http://")) {
			url = idStr;
		} else {
			// Non-numeric text and ids of 0 or less give null; "123" with type 2 becomes HOST_NAME
			// + "/hotel/image/getimage.html?id=2_123".
			int id = UiUtils.str2int(idStr);
			if (id <= 0) {
				url = null;
			} else {
				url = SResources.HOST_NAME + "/hotel/image/getimage.html" + "?id="
						+ type + "_" + id;
			}
		}

		return url;
	}

	/**
	 * 打开文件
	 * 
	 * @param f
	 */
	public static void openFile(File f, Context context) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = getMIMEType(f);

		intent.setDataAndType(Uri.fromFile(f), type);

		context.startActivity(intent);
	}

	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 * 
	 * @param f
	 */
	public static String getMIMEType(File f) {

		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			/* android.permission.INSTALL_PACKAGES */
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		/* 如果无法直接打开，就跳出软件列表给用户选择 */
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}

	/**
	 * 根据目录大小转换成M或k
	 * 
	 * @param length
	 */
	public static String getDirSize(long length) {
		// Bytes are tried as megabytes first, and values below 1 MB are shown in kilobytes. For
		// example, 512,000 bytes is 0.49 MB, so 512000/1024 gives "500.00K", while 3,145,728 bytes
		// gives "3.00M".
		double size = (length + 0.0) / (1024 * 1024);
		DecimalFormat df = new DecimalFormat("0.00");
		String filesize = "";
		if (size < 1) {
			size = (length + 0.0) / 1024;
			filesize = String.valueOf(df.format(size)) + "K";
		} else {
			filesize = String.valueOf(df.format(size)) + "M";
		}
		return filesize;
	}

	/**
	 * 适配frame layout的尺寸
	 */
	static public void setFrameLayout(Context context, FrameLayout layout) {
		if (layout != null) {
			// 动态修改layout控件的布局大小
			int maxWidth = 40;
			int maxHeight = 40;

			int screenWidth = getScreenWidth(context);
			if (screenWidth == 240) {
				maxWidth = 75;
				maxHeight = 75;
			} else if (screenWidth == 320) {
				maxWidth = 100;
				maxHeight = 100;
			} else if (screenWidth == 360) {
				maxWidth = 100;
				maxHeight = 100;
			} else if (screenWidth == 480) {
				maxWidth = 150;
				maxHeight = 150;
			} else if (screenWidth == 640) {
				maxWidth = 200;
				maxHeight = 200;
			}

			// The layout must already carry layout params. They are edited in place and set again
			// so the new size takes effect.
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.width = maxWidth;
			lp.height = maxHeight;
			layout.setLayoutParams(lp);
		}
	}

	/**
	 * 适配ImageView图片的尺寸
	 * 
	 * @param type
	 *            1:满屏 2：居中 3：收藏columnID 4：TAB图标4个角 5：取列表小图 5*4 6：取大图256*256
	 */
	@SuppressWarnings("deprecation")
	static public void adjustImageView(Context context, ImageView view,
			int type, int layoutType) {
		if (view != null) {
			// 动态修改ImageView控件的布局大小
			int maxWidth = 20;
			int maxHeight = 20;
			int screenWidth = getScreenWidth(context);

			// Types 0 and 1 leave the view untouched; type 2 and unknown types keep the 20 by 20
			// default.
			switch (type) {
			case 0:
			case 1:
				return;
			case 2:
				break;
			case 3:
				if (screenWidth == 240) {
					maxWidth = 40;
					maxHeight = 40;
				} else if (screenWidth == 320 || screenWidth == 360) {
					maxWidth = 65;
					maxHeight = 65;
				} else if (screenWidth == 480) {
					maxWidth = 97;
					maxHeight = 97;
				} else if (screenWidth == 640) {
					maxWidth = 130;
					maxHeight = 130;
				}
				break;
			case 4:
				if (screenWidth == 240) {
					maxWidth = 35;
					maxHeight = 35;
				} else if (screenWidth == 320 || screenWidth == 360) {
					maxWidth = 50;
					maxHeight = 50;
				} else if (screenWidth == 480) {
					maxWidth = 75;
					maxHeight = 75;
				} else if (screenWidth == 640) {
					maxWidth = 100;
					maxHeight = 100;
				}
				break;
			case 5:
				// 5 取列表小图 5*4
				if (screenWidth == 240) {
					// -1 marks the side that wraps content. Here the height is fixed, and the
					// width follows the image's aspect through adjustViewBounds.
					maxWidth = -1;
					maxHeight = 34;
				} else if (screenWidth == 320) {
					maxWidth = -1;
					maxHeight = 45;
				} else if (screenWidth == 360) {
					maxWidth = -1;
					maxHeight = 50;
				} else if (screenWidth == 480) {
					maxWidth = -1;
					maxHeight = 67;
				} else if (screenWidth == 640) {
					maxWidth = -1;
					maxHeight = 89;
				}
				view.setAdjustViewBounds(true);
				view.setMaxHeight(maxHeight);
				break;
			case 6:
				// 6 取大图256*256
				if (screenWidth == 240) {
					// Type 6 fixes the width instead; each listed width is the screen width minus
					// 24.
					maxWidth = 216;
					maxHeight = -1;
				} else if (screenWidth == 320) {
					maxWidth = 296;
					maxHeight = -1;
				} else if (screenWidth == 360) {
					maxWidth = 336;
					maxHeight = -1;
				} else if (screenWidth == 480) {
					maxWidth = 456;
					maxHeight = -1;

				} else if (screenWidth == 640) {
					maxWidth = 616;
					maxHeight = -1;
				}
				view.setAdjustViewBounds(true);
				view.setMaxWidth(maxWidth);
				break;

			default:
				break;
			}

			ViewGroup.LayoutParams lp = view.getLayoutParams();

			// 设置ImageView的布局，防止与TextView重叠
			if (maxHeight == -1) {
				lp.width = maxWidth;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (maxWidth == -1) {
				lp.height = maxHeight;
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				lp.width = maxWidth;
				lp.height = maxHeight;
			}

			view.setLayoutParams(lp);
		}
	}

	/*
	 * 去掉前和后的字符串
	 */
	public static String getSubString(String str, int start, int end) {

		// Removes start characters from the front and end characters from the back: "abcdef" with
		// 1 and 2 gives "bcd".
		return str.substring(start, str.length() - end);
	}

	/**
	 * 字符串转成大写
	 * 
	 * @param str
	 *            String
	 * @return String 大写字符串
	 */
	public static String getChange(String str) {

		char[] letters = new char[str.length()];

		for (int i = 0; i < str.length(); i++) {
			char letter = str.charAt(i);
			// Only ASCII a–z change, by subtracting 32 to reach A–Z; every other character,
			// including non-ASCII letters, is copied as is.
			if (letter >= 'a' && letter <= 'z') {
				letter -= 32;
			}
			letters[i] = letter;
		}
		return new String(letters);

	}

	/*
	 * 字符串转成SHA-1
	 */

	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {

		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = new byte[40];
		// getBytes() uses the platform default charset, so non-ASCII text is hashed in that
		// encoding.
		md.update(text.getBytes());
		sha1hash = md.digest();

		// The 20-byte digest becomes 40 lowercase hex characters through bytes2Hex.
		return bytes2Hex(sha1hash);

	}

	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF turns the signed byte into 0–255, and a single hex digit gets a
			// leading "0", so each byte gives exactly two characters; 10 becomes "0a".
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}
	
	/**
	 * 把字符串转成用-分割的asc码串（每个字节减10）
	 * @param str
	 */
	public static String str2asc(String str){
		
		String ascStr = "";
		// str to asc 
		if (str != null && str.length() > 0) {
			try {
				byte[] bt = str.getBytes("utf-8");
				for (int i = 0; i < bt.length; i++){
					// Each signed byte is lowered by 10 before joining with "-": "AB" has bytes 65
					// and 66, giving "55-56".
					int asc = bt[i] - 10 ;
					if(i != bt.length-1){
						ascStr = ascStr + asc + "-";
					}
					else{
						ascStr = ascStr + asc;
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		
		return ascStr;
	}
	
	/**
	 * 把用-分割的asc码串（每个字节减10）转成字符串
	 * @param asc
	 * @return str
	 */
	public static String asc2str(String asc){
		String str = "";
		if(asc != null && asc.length() > 0){
			String[] temStr = asc.split("-");
			byte[] by = new byte[temStr.length];
			for(int i = 0; i<temStr.length; i++){
				// Each piece is parsed and raised by 10, reversing str2asc: "55-56" becomes bytes
				// 65 and 66, so "AB". A piece that does not parse becomes 0 + 10.
				int strInt = UiUtils.str2int(temStr[i])+10;
				by[i] = (byte) strInt;
			}
			
			try {
				str = new String(by, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return str;
	}
	
	/*
	 * 把卡号转换成 6222 ****这样的形式 卡号最少15位的
	 */
	public static String changeStr(String str){
		int length = str.length();
		String cStr = "";
		// Keeps the first and last four characters and puts one "*" for each character in between;
		// a 16-digit number gets 8 stars.
		for(int i=0;i<length-8; i++){
			cStr += "*";
		}
		return str.substring(0,4)+cStr+str.substring(length-4);
	}
	
	/*
	 * 把经纬度转换成百度经纬度
	 */
	public static GeoPoint offSetToAdd(GeoPoint geoPoint){
		@SuppressWarnings("unused")
		int latitude = geoPoint.getLatitudeE6(); 
		@SuppressWarnings("unused")
		int longitude = geoPoint.getLongitudeE6(); 
		
		// Converts a point from the Gcj system to Baidu coordinates with CoordinateConvert and
		// decodes the result back into a GeoPoint.
		return CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(geoPoint));
	}
	public static GeoPoint offSetToAddWgs(GeoPoint geoPoint){
		@SuppressWarnings("unused")
		int latitude = geoPoint.getLatitudeE6(); 
		@SuppressWarnings("unused")
		int longitude = geoPoint.getLongitudeE6(); 
		
		// Same as offSetToAdd, but starting from WGS-84 coordinates.
		return CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(geoPoint));
	}
	
	public static GeoPoint offSetToLower(GeoPoint geoPoint){
		int lat = geoPoint.getLatitudeE6();
		int lng = geoPoint.getLongitudeE6();
		
		// Coordinates are in microdegrees (E6), so the point moves 0.006 degrees south and 0.0065
		// degrees west. A new GeoPoint is returned and the argument is left unchanged.
		return new GeoPoint(lat-6000,lng-6500);
	}
	
}
