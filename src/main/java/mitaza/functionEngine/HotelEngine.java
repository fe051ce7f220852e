/*
 * Builds hotel-service requests, sends them through HttpEngine and turns the replies into shared
 * fields that screens read. Each request method assembles a URL, plus a body for orders, comments
 * and Yidao posts, and passes a MSGWHAT code together with the private UIHandler. UIHandler
 * switches on that code, parses the reply with the matching XML parser, replaces or appends to a
 * public field, and then sends the same code as an empty message to the Handler registered under a
 * string key. A screen must call setObserver before its reply arrives, or only the fields change.
 * Weather and Yidao data are read from cache files first and then refreshed from the network.
 */
package mitaza.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONStringer;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.act.MitazaApplication;
import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.entity.Credit;
import mitaza.entity.FineHotelCity;
import mitaza.entity.FineHotelImgInfo;
import mitaza.entity.GuestInfo;
import mitaza.entity.Hotel;
import mitaza.entity.HotelEval;
import mitaza.entity.HotelImgs;
import mitaza.entity.Orders;
import mitaza.entity.PriceTrend;
import mitaza.entity.Room;
import mitaza.entity.SearchInfo;
import mitaza.entity.Survey;
import mitaza.entity.TAdList;
import mitaza.entity.VouchInfo;
import mitaza.entity.YidaoCity;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;
import mitaza.weather.TWeatherList;
import mitaza.xmlParsing.CommentXmlParser;
import mitaza.xmlParsing.FineHotelXmlParser;
import mitaza.xmlParsing.GuestInfoXmlParser;
import mitaza.xmlParsing.HotelXmlParser;
import mitaza.xmlParsing.PriceTrendXmlParser;
import mitaza.xmlParsing.RoomXmlParser;
import mitaza.xmlParsing.SurveyXMLParser;
import mitaza.xmlParsing.TAdXmlParser;
import mitaza.xmlParsing.VouchXMLParser;
import mitaza.xmlParsing.WeatherXmlParser;
import mitaza.xmlParsing.YidaoXmlParser;

/**
 * Holds every request result as a public mutable field. Each reply case in UIHandler clears and
 * refills a list, appends to it for paging, or swaps in a new object, and only after that does it
 * notify, so an observer that reads a field on receiving its message sees the new data. A field
 * whose reply parses empty usually keeps its old contents.
 */
public class HotelEngine {

	public static final int FUNENGINE_HOTEL_ID = 30;
	/**
	 * Each MSGWHAT value is used twice: as the request tag handed to HttpEngine, which UIHandler
	 * switches on, and as the what of the empty message sent to the observer. These values and the
	 * two private INIT codes must all stay distinct, or one reply would be handled as another.
	 */
	public static final int MSGWHAT_SEARCH_HOTEL = 1;
	public static final int MSGWHAT_POST_COMMENT = 2;
	public static final int MSGWHAT_GET_COMMENT = 3;
	public static final int MSGWHAT_POST_COLLECTION = 4;
	public static final int MSGWHAT_GET_HOTELDETAIL = 5;
	public static final int MSGWHAT_POST_ORDER = 6;
	public static final int MSGWHAT_ISVOUCH = 7;
	public static final int MSGWHAT_ADD_CONTACT = 8;
	public static final int MSGWHAT_SEARCH_DES = 10;
	public static final int MSGWHAT_SEARCH_MAP = 11;
	public static final int MSGWHAT_USER_QUESTION = 12;
	public static final int MSGWHAT_WEATHER = 13;
	public static final int MSGWHAT_AD = 14;
	public static final int MSGWHAT_ROOM = 15;
	public static final int MSGWHAT_GET_CONTACT = 16;// 获取联系人
	public static final int MSGWHAT_DEL_CONTACT = 17;// 删除联系人
	public static final int MSGWHAT_EDIT_CONTACT = 18;// 编辑联系人
	public static final int MSGWHAT_GET_QUESTION = 19;

	public static final int REFRESH_HOTEL = 20;
	public static final int REFRESH_COMMENT = 21;
	/**
	 * Posted by initWeather itself after a cache hit. UIHandler turns it into MSGWHAT_WEATHER for
	 * HOTEL_MAIN, so that screen gets the same code whether the weather came from the file or from
	 * the network.
	 */
	private static final int INIT_WEATHER = 41;
	/**
	 * Posted by getYidaoInfo after a cache hit and forwarded to the YIDAO observer as
	 * MSGWHAT_GET_YIDAO_INFO, the same code a network reply sends.
	 */
	private final static int INIT_YIDAO_INFO = 42;

	public static final int MSGWHAT_GET_PRICETREND = 22;
	public static final int MSGWHAT_GET_FINE_CITYHOTEL = 23;
	public static final int MSGWHAT_GET_FINE_SPECIAL = 24;
	public static final int MSGWHAT_GET_FINE_HOTELLIST = 25;
	public static final int MSGWHAT_GET_FINE_HOTELINFO = 26;
	public static final int MSGWHAT_GET_LOG_HOTCITY = 27;
	public static final int MSGWHAT_GET_HOTEL_IMAGES = 28;
	public static final int MSGWHAT_POST_YIDAO = 29;
	public static final int MSGWHAT_GET_YIDAO_INFO = 31;
	public static final int MSGWHAT_GET_YIDAO_CITY = 32;
	/**
	 * Sent to HOTEL_MAIN and HOTEL_RESULT_LIST instead of MSGWHAT_GET_PRICETREND when a
	 * price-trend reply parses to no entries. trendList then still holds the previous request's
	 * data.
	 */
	public static final int MSGWHAT_GET_PRICETREND_NULL = 33;

	/**
	 * TYPE_HOME to TYPE_CONFIGURATION are passed to searchHotel and select which observer key gets
	 * its reply. TYPE_FINE_HOME and TYPE_FINE_LIST do the same for getFineHotelList.
	 */
	public static final int TYPE_HOME = 1;
	public static final int TYPE_MAP = 2;
	public static final int TYPE_LIST = 3;
	public static final int TYPE_LIST_FILTER = 4;
	public static final int TYPE_LIST_SORT = 5;
	public static final int TYPE_CONFIGURATION = 6;
	public static final int TYPE_FINE_HOME = 7;
	public static final int TYPE_FINE_LIST = 8;

	/**
	 * Page size, sent as onePage by searchHotel, searchHotelMap, getCommentList and
	 * getFineHotelList.
	 */
	public static final int ONEPAGE = 10;

	/**
	 * Keys for mObserverList, which UIHandler looks up on each reply, so a screen's key must match
	 * exactly. Several reply codes share a key: HOTEL_DETAIL, for example, receives detail, room,
	 * comment, image and collection results, so its handler has to switch on what.
	 */
	public static final String HOTEL_MAIN = "hotelMain";
	public static final String HOTEL_EVAL_POST = "hotelEvalPost";
	public static final String HOTEL_DETAIL = "hotelDetail";
	public static final String HOTEL_RESULT_MAP = "hotelResultMap";
	public static final String HOTEL_RESULT_LIST = "hotelResultList";
	public static final String HOTEL_SEARCH_FILTER = "hotelSearchFilter";
	public static final String HOTEL_ORDER = "hotelOrder";
	public static final String HOTEL_ORDERSUC = "hotelordersuc";
	public static final String HOTEL_SEARCH_SORT = "hotelSearchSort";
	public static final String HOTEL_ISVOUCH = "hotelIsVouch";
	public static final String CONFIGURATION = "configuration";
	public static final String CONTACT = "contact";
	public static final String FINE_HOTEL_ACT = "finehotelact";
	public static final String FINE_HOTEL_LIST = "finehotellist";
	public static final String FINE_HOTEL_INFO = "finehotelinfo";
	public static final String YIDAO = "yidaoservice";

	/**
	 * Holds the last minId sent for a next comment page. A repeated next-page call while the last
	 * loaded comment is still the same one is dropped, so two scroll events whose last commentId
	 * is "c20" fetch the page after "c20" only once. It is not reset when the list is reloaded.
	 */
	private String tempId = "";
	/**
	 * Set by each searchHotel call and read when the reply arrives, so if two searches overlap,
	 * both replies go to the observer for the later call's type.
	 */
	private int type = -1;
	/**
	 * Plays the same role for getFineHotelList, choosing between FINE_HOTEL_ACT and
	 * FINE_HOTEL_LIST.
	 */
	private int type_fine = -1;
	/**
	 * Static, so it is shared by every HotelEngine instance: a comment posted through one engine
	 * makes the next getCommentList on any engine reload from the first page. It is set true after
	 * a successful post and false once a comment reply brings at least one comment.
	 */
	public static boolean isNeedRefreshComment = false;
	private Context m_context;
	/**
	 * Files directory path. The weather reply is written under it, and initWeather reads the same
	 * name through getFilesDir(), so both refer to one file.
	 */
	public String m_datadir;
	/**
	 * Holds one Handler per key. See setObserver for how a second registration is treated.
	 */
	private HashMap<String, Handler> mObserverList;
	/**
	 * Created with Handler's no-argument constructor, so it is bound to the looper of the thread
	 * that builds the engine. That thread must have a looper, and every field update in UIHandler
	 * runs on it.
	 */
	private Handler handler;

	public TWeather weather;
	public List<Hotel> hotelList;
	public List<HotelEval> evalList;
	public Hotel hotelDetail;
	public List<Hotel> desList;
	public List<Hotel> searchMapList;
	public List<TAdList> mADList;
	public List<Room> roomList;
	public List<GuestInfo> guestList;
	public SearchInfo searchInfo;
	public Survey survey;
	private String username;
	public VouchInfo vouch;
	public List<String> hotCityList;
	public List<PriceTrend> trendList;

	public List<FineHotelCity> hotelcityList;
	public List<FineHotelImgInfo> specialList;
	public List<Hotel> infoList;
	public Hotel hotelInfo;
	public List<FineHotelCity> searchCityList;
	/**
	 * Filled from one image reply and split by imgType: 1 is large, 2 is small and 3 is medium.
	 */
	public List<HotelImgs> imgList_small, imgList_medium, imgList_large;

	/**
	 * Holds two entries from the Yidao info parser; index 1 is sent back as id on the next
	 * getYidaoInfo call. It is replaced only by a parse result of exactly two entries whose first
	 * one is non-empty.
	 */
	public String[] yidaoInfo;
	public List<YidaoCity> cityList;

	/**
	 * ctx must be an Activity whose Application is a MitazaApplication, or the casts throw.
	 * username is read only once, here, so this instance keeps using it even if the user changes.
	 */
	public HotelEngine(Context ctx) {
		m_context = ctx;
		m_datadir = m_context.getFilesDir().getAbsolutePath();
		username = ((MitazaApplication) ((Activity) m_context).getApplication())
				.getUserInfo().username;
		mObserverList = new HashMap<String, Handler>();
		handler = new UIHandler();

		// Every list starts empty rather than null, so screens may read sizes before any reply.
		// Lists are later cleared and refilled in place, while hotelDetail, searchInfo, survey,
		// vouch, hotelInfo and yidaoInfo are replaced by new objects.
		hotelList = new ArrayList<Hotel>();
		evalList = new ArrayList<HotelEval>();
		hotelDetail = new Hotel();
		desList = new ArrayList<Hotel>();
		searchMapList = new ArrayList<Hotel>();
		mADList = new ArrayList<TAdList>();
		roomList = new ArrayList<Room>();
		guestList = new ArrayList<GuestInfo>();
		searchInfo = new SearchInfo();
		survey = new Survey();
		vouch = new VouchInfo();

		hotCityList = new ArrayList<String>();
		trendList = new ArrayList<PriceTrend>();

		hotelcityList = new ArrayList<FineHotelCity>();
		specialList = new ArrayList<FineHotelImgInfo>();
		infoList = new ArrayList<Hotel>();
		hotelInfo = new Hotel();
		searchCityList = new ArrayList<FineHotelCity>();
		imgList_small = new ArrayList<HotelImgs>();
		imgList_medium = new ArrayList<HotelImgs>();
		imgList_large = new ArrayList<HotelImgs>();

		yidaoInfo = new String[2];
		cityList = new ArrayList<YidaoCity>();
	}

	/**
	 * Ignores a null or empty key and a null handler. The first Handler stored for a key stays
	 * until removeObserver is called, and a later call with the same key and a different Handler
	 * is silently ignored. A recreated screen therefore has to remove its old entry first, or its
	 * messages keep going to the old Handler.
	 */
	public void setObserver(String handlerKey, Handler handler) {
		if (handlerKey == null || handlerKey.length() < 1 || handler == null)
			return;
		if (!mObserverList.containsKey(handlerKey)) {
			mObserverList.put(handlerKey, handler);
		}
	}

	/**
	 * Removing an absent key does nothing. After removal, replies for that key only update fields.
	 */
	public void removeObserver(String id) {
		if (mObserverList != null && id != null)
			mObserverList.remove(id);
	}

	/**
	 * Values are appended as their string forms. The reply is parsed into vouch, and HOTEL_ISVOUCH
	 * is told only when the parser returns an object.
	 */
	public void getVouchInfo(Context context, Orders order) {
		String url = SResources.HOST_NAME + SResources.LINK_ISVOUCH;
		url += "?hotelId=" + order.hotel.hotelId;
		url += "&RoomTypeId=" + order.room.roomTypeId;
		url += "&RatePlanId=" + order.room.ratePlanId;
		url += "&startDate=" + order.checkinDate;
		url += "&endDate=" + order.checkoutDate;
		url += "&inTime=" + order.inTime;
		url += "&roomNum=" + order.roomCount;

		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ISVOUCH, handler,
				context, true);
	}

	/**
	 * Clears roomList before the request, so a screen sees it empty until the reply arrives. A
	 * reply with no rooms leaves it empty, yet HOTEL_DETAIL is still told.
	 */
	public void getRoomInfo(String startDate, String endDate, String hotelId) {
		roomList.clear();
		String url = SResources.HOST_NAME + SResources.LINK_GET_ROOM
				+ "?hotelId=" + hotelId + "&startDate=" + startDate
				+ "&endDate=" + endDate;

		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ROOM, handler,
				m_context, true);
	}

	/**
	 * isShow sits in the argument position where searchHotel passes isShowProgress. An empty reply
	 * leaves the previous contacts in guestList, and CONTACT is still told.
	 */
	public void getGuest(Context ctx, boolean isShow) {
		String url = SResources.HOST_NAME + SResources.LINK_GET_CONTACTLIST
				+ "?username=" + username;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_CONTACT, handler,
				ctx, isShow);
	}

	/**
	 * Neither this call nor its reply changes guestList; on success, CONTACT is only sent
	 * MSGWHAT_DEL_CONTACT.
	 */
	public void delGuest(String id, Context ctx) {
		String url = SResources.HOST_NAME + SResources.LINK_DEL_CONTACT
				+ "?id=" + id;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_DEL_CONTACT, handler,
				ctx, true);
	}

	/**
	 * Name and phone are URL-encoded as UTF-8, and the id is appended as is. Java always supports
	 * UTF-8, so the catch branch, which drops the request, does not run in practice.
	 */
	public void editGuest(GuestInfo g, Context ctx) {
		String url;
		try {
			url = SResources.HOST_NAME + SResources.LINK_EDIT_CONTACT
				+ "?id=" + g.id + "&contactman=" + URLEncoder.encode(g.guestName, "UTF-8") + "&mobile="
				+ URLEncoder.encode(g.guestPhone, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return;
		}
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_EDIT_CONTACT,
				handler, ctx, true);
	}

	/**
	 * Works like editGuest, but the contact is tied to the username read in the constructor
	 * instead of to an id.
	 */
	public void addGuest(GuestInfo g, Context ctx) {
		String url;
		try {
			url = SResources.HOST_NAME + SResources.LINK_ADD_CONTACT
				+ "?username=" + username + "&contactman=" + URLEncoder.encode(g.guestName, "UTF-8")
				+ "&mobile=" + URLEncoder.encode(g.guestPhone, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return;
		}

		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_ADD_CONTACT, handler,
				ctx, true);
	}

	/**
	 * result is appended unchanged as ids, so the caller must pass it already in the form the
	 * server takes. No progress is shown, and HOTEL_MAIN gets MSGWHAT_USER_QUESTION both on
	 * success and when the reply carries txke_error.
	 */
	public void submitUserQuestion(String result) {
		String url = SResources.HOST_NAME + SResources.LINK_USER_QUESTION
				+ "?username=" + username + "&ids=" + result;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_USER_QUESTION,
				handler, m_context, false);
	}

	/**
	 * The reply replaces survey only when the parser returns one, and only then is HOTEL_MAIN
	 * told.
	 */
	public void getUserQuestion() {
		String url = SResources.HOST_NAME + SResources.LINK_GET_QUESTION;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_QUESTION,
				handler, m_context, false);
	}

	/**
	 * A null info sends nothing. hotelList (searchMapList while SResources.type_search is 2, the
	 * list then shown) is cleared here only when SResources.isClear is set; otherwise the reply
	 * is appended, which is how later pages extend the list. Null or empty
	 * string filters are left out, while star, price and distance are always sent.
	 */
	public void searchHotel(SearchInfo info, int page, Context ctx, int type,
			boolean isShowProgress) {
		// Stored before the null check, so a call with null info sends nothing yet still reroutes
		// any search reply already in flight.
		this.type = type;
		if (info != null) {
			if (SResources.isClear)
				(SResources.type_search == 2 ? searchMapList : hotelList).clear();

			String s = "&startDate=" + info.startDate + "&endDate="
					+ info.endDate;

			try {
				if (info.city != null && info.city.length() > 0)
					s += "&city=" + URLEncoder.encode(info.city, "UTF-8");

				if (info.hotelName != null && info.hotelName.length() > 0)
					s += "&hotelName=" + URLEncoder.encode(info.hotelName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}

			s += "&star=" + info.star;
			s += "&price=" + info.price;
			s += "&distance=" + info.distance;

			if (info.lat != null && info.lat.length() > 0)
				s += "&late=" + info.lat;

			if (info.lon != null && info.lon.length() > 0)
				s += "&lone=" + info.lon;

			if (info.addressKey != null && info.addressKey.length() > 0)
				s += "&addressKey=" + info.addressKey;

			if (info.sort != null && info.sort.length() > 0)
				s += "&sort=" + info.sort;

			// Example: with empty city, name, coordinates, key and sort, with star, price and
			// distance at 0, dates S and E, and page 1, the query tail is
			// &startDate=S&endDate=E&star=0&price=0&distance=0&onePage=10&page=1.
			String url = SResources.HOST_NAME + SResources.LINK_SEARCH_HOTEL
					+ s + "&onePage=" + ONEPAGE + "&page=" + page;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCH_HOTEL,
					handler, ctx, isShowProgress);
		}
	}

	/**
	 * s is appended to the search link unchanged, so the caller supplies the whole query. The
	 * reply clears desList even when it parses empty, then fills it and tells HOTEL_RESULT_MAP
	 * with MSGWHAT_SEARCH_DES.
	 */
	public void searchDes(String s, Context ctx) {
		String url = SResources.HOST_NAME + SResources.LINK_SEARCH_HOTEL + s;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCH_DES, handler,
				ctx, true);
	}

	/**
	 * Same query as searchHotel, but clearing follows isClear and results go to searchMapList.
	 * HOTEL_RESULT_MAP is told on every reply.
	 */
	public void searchHotelMap(SearchInfo info, int page, Context ctx,
			boolean isClear) {
		if (info != null) {
			if (isClear)
				searchMapList.clear();

			String s = "&startDate=" + info.startDate + "&endDate="
					+ info.endDate;

			try {
				if (info.city != null && info.city.length() > 0)
					s += "&city=" + URLEncoder.encode(info.city, "UTF-8");

				if (info.hotelName != null && info.hotelName.length() > 0)
					s += "&hotelName=" + URLEncoder.encode(info.hotelName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}

			s += "&star=" + info.star;
			s += "&price=" + info.price;
			s += "&distance=" + info.distance;

			if (info.lat != null && info.lat.length() > 0)
				s += "&late=" + info.lat;

			if (info.lon != null && info.lon.length() > 0)
				s += "&lone=" + info.lon;

			if (info.addressKey != null && info.addressKey.length() > 0)
				s += "&addressKey=" + info.addressKey;

			if (info.sort != null && info.sort.length() > 0)
				s += "&sort=" + info.sort;

			String url = SResources.HOST_NAME + SResources.LINK_SEARCH_HOTEL
					+ s + "&onePage=" + ONEPAGE + "&page=" + page;
			HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_SEARCH_MAP,
					handler, ctx, true);
		}
	}

	/**
	 * No progress is shown. A reply that parses to at least one ad replaces mADList and is written
	 * to FILE_AD. No observer is told, so screens read mADList later.
	 */
	public void downloadAd() {
		String url = SResources.HOST_NAME + SResources.LINK_AD;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_AD, handler,
				m_context, false);
	}

	/**
	 * Only starts a download. FILE_AD is written by the reply but is not read anywhere in this
	 * class.
	 */
	public void initAd() {
		downloadAd();
	}

	/**
	 * Cache first, then network. A parsable cached file sets weather at once and posts
	 * INIT_WEATHER, so the observer is told after this method returns. A download follows when
	 * the cached file is out of date, when the cache is empty or does not parse, or when
	 * SResources.isLocationChanged is set. In that case the screen can be told twice.
	 */
	public void initWeather() {
		TWeatherList temweatherlist = null;
		String filepath = m_context.getFilesDir() + FileResources.FILE_WEATHER;
		String str = FileEngine.read(filepath);
		if (str != null && str.length() > 0) {
			// getBytes() uses the platform default charset, and the parser reads those bytes back.
			InputStream is = new ByteArrayInputStream(str.getBytes());
			try {
				temweatherlist = new WeatherXmlParser().loadWeatherList(is);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			if (temweatherlist != null) {
				weather = temweatherlist.getWeather(0);
				Message msg = Message.obtain();
				msg.what = INIT_WEATHER;
				handler.sendMessage(msg);
			}

		}
		if (FileEngine.isOutDate(filepath, FileResources.OUTTIME_WEATHER) || temweatherlist == null
				|| SResources.isLocationChanged) {
			downloadWeather();
		}
	}

	/**
	 * No progress is shown. The reply handler writes the cache only when the body parses, but it
	 * tells HOTEL_MAIN even when it does not.
	 */
	public void downloadWeather() {
		String url = SResources.HOST_NAME + SResources.LINK_WEATHER;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_WEATHER, handler,
				m_context, false);
	}

	/**
	 * History is kept per user under the files directory. The duplicate test is a substring search
	 * over the whole file, so "ab" is not written once "abc" is stored.
	 */
	public void setSearchHisttory(String str) {
		String m_filepath = m_context.getFilesDir() + File.separator
				+ UiUtils.getCurUserName(m_context) + File.separator
				+ FileResources.FILE_HISTRORY;
		boolean isExist = false;
		String info = FileEngine.read(m_filepath);
		if (info != null && info.length() > 0)
			if (info.indexOf(str) > -1)
				isExist = true;

		if (!isExist)
			FileEngine.write(m_filepath, str, true);
	}

	/**
	 * Entries are split on ':', and a missing or empty file gives an empty list. Because
	 * String.split drops trailing empty strings, "a:b:" gives the two entries "a" and "b", while
	 * "a::b" gives three, with an empty middle one.
	 */
	public ArrayList<String> getSearchHistory() {
		String m_filepath = m_context.getFilesDir() + File.separator
				+ UiUtils.getCurUserName(m_context) + File.separator
				+ FileResources.FILE_HISTRORY;
		String info = FileEngine.read(m_filepath);
		ArrayList<String> strList = new ArrayList<String>();
		if (info == null || info.length() < 1)
			return strList;

		String[] str = info.split(":");
		for (int i = 0; i < str.length; i++) {
			strList.add(str[i]);
		}

		return strList;
	}

	/**
	 * Ratings, title and content go in the URL, with title and content URL-encoded. If picPath is
	 * set, the picture is read whole and posted as the body; otherwise the body is null. A
	 * successful post tells HOTEL_EVAL_POST and sets isNeedRefreshComment, so the next
	 * getCommentList reloads.
	 */
	public void submitComment(HotelEval e, Context ctx) {
		byte[] imagebytes = null;
		if (e.picPath != null && e.picPath.length() > 0) {
			imagebytes = FileEngine.readtobytes(e.picPath);
		}

		String url;
		try {
			url = SResources.HOST_NAME + SResources.LINK_POST_COMMENT
				+ "?username=" + username + "&hotelId=" + e.hotelId + "&title="
				+ URLEncoder.encode(e.evalTitle, "UTF-8") + "&impression=" + e.evalScore + "&service="
				+ e.score2 + "&hygiene=" + e.score3 + "&sleepQuality="
				+ e.score4 + "&content=" + URLEncoder.encode(e.content, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return;
		}

		HttpEngine.getHttpEngine().beginePost(url, imagebytes,
				MSGWHAT_POST_COMMENT, handler, ctx, true);
	}

	/**
	 * Handles four cases. If the list is non-empty and isNextPage is set, it asks for the page
	 * after the last loaded commentId, unless tempId shows that id was already requested. If the
	 * list is non-empty and isNextPage is not set, it reloads from the first page only when
	 * isNeedRefreshComment is set, and otherwise does nothing. If the list is empty, it always
	 * requests the first page, using the six-argument begineGet with 10 when no refresh is
	 * pending. Replies are appended to evalList, so a reload relies on the clear made here.
	 */
	public void getCommentList(String hotelId, boolean isNextPage) {
		if (evalList != null && evalList.size() > 0) {
			if (isNextPage) {
				String minId = evalList.get(evalList.size() - 1).commentId;
				if (!minId.equals(tempId)) {
					tempId = minId;
					// The hotelId parameter starts with & directly after the comment link, in the
					// same way searchHotel appends to its link.
					String url = SResources.HOST_NAME
							+ SResources.LINK_GET_COMMENT + "&hotelId="
							+ hotelId + "&minId=" + minId + "&onePage="
							+ ONEPAGE;
					HttpEngine.getHttpEngine().begineGet(url,
							MSGWHAT_GET_COMMENT, handler, m_context, false);
				}
			} else {
				if (isNeedRefreshComment) {
					evalList.clear();
					String url = SResources.HOST_NAME
							+ SResources.LINK_GET_COMMENT + "&hotelId="
							+ hotelId + "&onePage=" + ONEPAGE;
					HttpEngine.getHttpEngine().begineGet(url,
							MSGWHAT_GET_COMMENT, handler, m_context, true);
				}
			}
		} else {
			if (isNeedRefreshComment) {
				evalList.clear();
				String url = SResources.HOST_NAME + SResources.LINK_GET_COMMENT
						+ "&hotelId=" + hotelId + "&onePage=" + ONEPAGE;
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_COMMENT,
						handler, m_context, true);
			} else {
				String url = SResources.HOST_NAME + SResources.LINK_GET_COMMENT
						+ "&hotelId=" + hotelId + "&onePage=" + ONEPAGE;
				HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_COMMENT,
						handler, m_context, true, 10);
			}
		}
	}

	/**
	 * Changes no field. On success, HOTEL_DETAIL gets MSGWHAT_POST_COLLECTION.
	 */
	public void submitCollection(String hotelId) {
		String url = SResources.HOST_NAME + SResources.LINK_POST_COLLECTION
				+ "?hotelId=" + hotelId + "&username=" + username;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_POST_COLLECTION,
				handler, m_context, true);
	}

	/**
	 * The request goes out with m_context and passes 10 as the last argument, as the first comment
	 * page does. hotelDetail is replaced, and HOTEL_DETAIL told, only when the reply parses to a
	 * hotel.
	 */
	public void getHotelDetail(String hotelId, Context ctx) {
		String url = SResources.HOST_NAME + SResources.LINK_GET_HOTELDETAIL
				+ "?hotelId=" + hotelId;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_HOTELDETAIL,
				handler, m_context, true, 10);
	}

	public void getHotelRooms(String hotelId, String startDate, String endDate) {
		String url1 = SResources.HOST_NAME;

	}

	/**
	 * Builds the order as an XML body in this order: hotel, room, price, counts, dates and time,
	 * then one guest element per guestList entry, then the contact, and a creditCard block only
	 * when credit is non-null. Every value goes through xmlText. For example, two guests give two
	 * <guest><name>...</name></guest> elements. The body is sent as UTF-8, and HOTEL_ORDER is told
	 * on success.
	 */
	public void submitOrder(Orders order, Credit credit, Context ctx) {
		String temStr = "<hotelOrder>";
		temStr += "<hotelId>" + xmlText(order.hotel.hotelId) + "</hotelId>";
		temStr += "<roomTitle>" + xmlText(order.room.roomStyle) + "</roomTitle>";
		temStr += "<totalPrice>" + xmlText(order.totalPrice) + "</totalPrice>";
		temStr += "<roomCount>" + xmlText(order.roomCount) + "</roomCount>";
		temStr += "<guestCount>" + xmlText(order.roomCount) + "</guestCount>";
		temStr += "<inDate>" + xmlText(order.checkinDate) + "</inDate>";
		temStr += "<outDate>" + xmlText(order.checkoutDate) + "</outDate>";
		temStr += "<inTime>" + xmlText(order.inTime) + "</inTime>";

		if (order.guestList != null && order.guestList.size() > 0) {
			int num = order.guestList.size();
			for (int i = 0; i < num; i++) {
				temStr += "<guest>" + "<name>" + xmlText(order.guestList.get(i).guestName) + "</name>"
						+ "</guest>";
			}
		}

		temStr += "<contact>" + "<name>" + xmlText(order.guest.guestName) + "</name>"
				+ "<phone>" + xmlText(order.guest.guestPhone) + "</phone>" + "</contact>";

		if (credit != null) {
			temStr += "<creditCard>" + "<number>" + xmlText(credit.bankNum) + "</number>"
					+ "<verfyCode>" + xmlText(credit.verificationCode) + "</verfyCode>"
					+ "<validYear>" + xmlText(credit.validityYear) + "</validYear>"
					+ "<validMonth>" + xmlText(credit.validityMonth) + "</validMonth>"
					+ "<cardHolderName>" + xmlText(credit.people) + "</cardHolderName>"
					+ "<idTypeCode>" + xmlText(credit.typeId) + "</idTypeCode>"
					+ "<idNumber>" + xmlText(credit.typeNum) + "</idNumber>"
					+ "</creditCard>";
		}

		temStr += "</hotelOrder>";
		byte[] databyte = null;
		try {
			databyte = temStr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The username goes in the URL and the order goes in the POST body.
		String url = SResources.HOST_NAME + SResources.LINK_POST_ORDER
				+ "?username=" + username;
		HttpEngine.getHttpEngine().beginePost(url, databyte,
				MSGWHAT_POST_ORDER, handler, ctx, true);
	}

	/**
	 * String.valueOf turns null into the text "null" and numbers into decimal text before
	 * escaping. Example: "A&B" becomes "A&amp;B", and "<x>" becomes "&lt;x&gt;".
	 */
	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * The body is form-style: cellphone, type and ext. ext is a JSON object built with
	 * JSONStringer, so quotes inside the names are escaped, and sent URL-encoded. Example: guest
	 * "A", hotel "H" and address "Rd" give ext={"name":"A","hotel":"H-Rd"} once decoded.
	 */
	public void postYidao(Orders order, int type, boolean isProgress) {
		JSONStringer stringer = new JSONStringer();
		byte[] databyte = null;
		try {
			String hotelName = order.hotel.hotelName + "-"
					+ order.hotel.addressDes;
			String strJson = stringer
					.object()
					.key("name")
					.value(order.guest.guestName)
					.key("hotel")
					.value(hotelName)
					.endObject()
					.toString();
			String temStr = "cellphone=" + order.guest.guestPhone + "&type="
					+ type + "&ext=" + URLEncoder.encode(strJson, "UTF-8");
			databyte = temStr.getBytes("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = SResources.HOST_NAME + "/hotel/hotel/orderYidao.html"
				+ "?username=" + username;
		HttpEngine.getHttpEngine().beginePost(url, databyte,
				MSGWHAT_POST_YIDAO, handler, m_context, isProgress);
	}

	/**
	 * Reads the cache first: a cached pair with a non-empty first entry sets yidaoInfo, adds its
	 * second entry as id to the URL and posts INIT_YIDAO_INFO. The network request is made in
	 * every case, with no id when the cache is missing or fails that check. The reply is written
	 * to the cache file before it is parsed, and yidaoInfo changes only if the parse passes the
	 * same check.
	 */
	public void getYidaoInfo() {
		String url = SResources.HOST_NAME + "/hotel/hotel/getYidaoServe.html";
		String filepath = m_context.getFilesDir()
				+ FileResources.FILE_YIDAO_INFO;
		byte[] byteData = FileEngine.readtobytes(filepath);
		if (byteData != null && byteData.length > 0) {
			InputStream is = new ByteArrayInputStream(byteData);
			String[] temStr = new YidaoXmlParser().getYidaoInfo(is);
			if (temStr != null && temStr.length == 2 && temStr[0] != null
					&& temStr[0].length() > 0) {
				yidaoInfo = temStr;
				url += "?id=" + yidaoInfo[1];
				Message msg = Message.obtain();
				msg.what = INIT_YIDAO_INFO;
				handler.sendMessage(msg);
			}
		}
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_YIDAO_INFO,
				handler, m_context, false);
	}

	/**
	 * Follows the same pattern for cities: a non-empty cached list fills cityList at once, and the
	 * first city's ts is sent with the request. No message is posted for the cached list, so
	 * observers learn of it only from a network reply that parses non-empty.
	 */
	public void getYidaoCity() {
		String url = SResources.HOST_NAME + "/hotel/hotel/getYidaoCity.html";
		String filepath = m_context.getFilesDir()
				+ FileResources.FILE_YIDAO_CITY;
		byte[] byteData = FileEngine.readtobytes(filepath);
		if (byteData != null && byteData.length > 0) {
			InputStream is = new ByteArrayInputStream(byteData);
			List<YidaoCity> temList = new YidaoXmlParser().getYidaoCity(is);
			if (temList != null && temList.size() > 0) {
				cityList.clear();
				cityList.addAll(temList);
				url += "?ts=" + cityList.get(0).ts;
			}
		}
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_YIDAO_CITY,
				handler, m_context, false);
	}

	/**
	 * Makes no network call. It fills hotCityList from a fixed comma-separated list of 21 names in
	 * that order, clearing first so repeated calls do not duplicate entries.
	 */
	public void getHotCityList() {
		String s = "北京,上海,广州,深圳,香港,杭州,苏州,宁波,南京,三亚,厦门,珠海,武汉,成都,西安,昆明,青岛,大连,沈阳,天津,长沙";
		String[] str = s.split(",");
		int size = str.length;

		if (hotCityList != null && hotCityList.size() > 0)
			hotCityList.clear();

		for (int i = 0; i < size; i++) {
			hotCityList.add(str[i]);
		}
	}

	/**
	 * The city is URL-encoded, and 30 * 24 is passed as the last argument of the six-argument
	 * begineGet. The MSGWHAT_GET_PRICETREND case shows how empty and non-empty replies are told
	 * apart.
	 */
	public void getPriceTrend(String city) {
		String url;
		try {
			url = SResources.HOST_NAME + "/hotel/hotel/getPriceTrend.html"
				+ "?city=" + URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_PRICETREND,
				handler, m_context, true, 30 * 24);
	}

	/**
	 * hotelcityList, which searchFineCity filters, is replaced only when the reply lists cities.
	 * FINE_HOTEL_ACT is told whenever the reply has a body.
	 */
	public void getCityHotelList() {
		String url = SResources.HOST_NAME
				+ "/hotel/hotel/getBoutiqueCityHotel.html ";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_FINE_CITYHOTEL,
				handler, m_context, true, 60);
	}

	/**
	 * No progress is shown. FINE_HOTEL_ACT is told on every successful reply, even one with no
	 * body, while specialList changes only when the reply parses to entries.
	 */
	public void getFineHotelSpecial() {
		String url = SResources.HOST_NAME + "/hotel/hotel/getBoutique.html";
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_FINE_SPECIAL,
				handler, m_context, false, 60);
	}

	/**
	 * type 1 sends key as type, type 2 sends it as city, and any other value appends key with no
	 * parameter name. Paging mirrors getCommentList but has no duplicate guard: with a non-empty
	 * infoList, isNextPage sends the last hotelId as minId; otherwise the list is cleared and the
	 * first page requested. Example: type 2, key K, last hotelId h9 and isNextPage give
	 * ...?city=K&minId=h9&onePage=10.
	 */
	public void getFineHotelList(String key, int type, boolean isNextPage,
			int actType) {
		this.type_fine = actType;
		String url = SResources.HOST_NAME + "/hotel/hotel/getBoutiqueList.html";
		if (type == 1) {
			url += "?type=";
		} else if (type == 2) {
			url += "?city=";
		}
		url += key;
		if (infoList != null && infoList.size() > 0) {
			if (isNextPage) {
				String minId = infoList.get(infoList.size() - 1).hotelId;
				url += "&minId=" + minId;
				url += "&onePage=" + ONEPAGE;
				HttpEngine.getHttpEngine().begineGet(url,
						MSGWHAT_GET_FINE_HOTELLIST, handler, m_context, false);
			} else {
				infoList.clear();
				url += "&onePage=" + ONEPAGE;
				HttpEngine.getHttpEngine().begineGet(url,
						MSGWHAT_GET_FINE_HOTELLIST, handler, m_context, true);
			}
		} else {
			infoList.clear();
			url += "&onePage=" + ONEPAGE;
			HttpEngine.getHttpEngine().begineGet(url,
					MSGWHAT_GET_FINE_HOTELLIST, handler, m_context, true);
		}
	}

	/**
	 * hotelInfo is replaced only when the reply parses, but FINE_HOTEL_LIST is told whenever the
	 * reply has a body, so that screen may read the previous hotel's info.
	 */
	public void getFineHotelInfo(String hotelId) {
		String url = SResources.HOST_NAME
				+ "/hotel/hotel/getBoutiqueHotelInfo.html" + "?HotelId="
				+ hotelId;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_FINE_HOTELINFO,
				handler, m_context, true);
	}

	/**
	 * key is appended without encoding. UIHandler has no case for MSGWHAT_GET_LOG_HOTCITY, so the
	 * reply changes nothing.
	 */
	public void logHotCity(String key) {
		String url = SResources.HOST_NAME + "/hotel/hotel/BoutiqueHotCity.html"
				+ "?key=" + key;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_LOG_HOTCITY,
				handler, m_context, false);
	}

	/**
	 * The MSGWHAT_GET_HOTEL_IMAGES case shows how the reply is split into the three image lists.
	 */
	public void getHotelImages(String hotelId) {
		String url = SResources.HOST_NAME + "/hotel/hotel/getHotelImage.html"
				+ "?hotelId=" + hotelId;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_HOTEL_IMAGES,
				handler, m_context, false);
	}

	/**
	 * A city matches when its name contains any one character of key, not necessarily the whole
	 * key: key "ab" matches both "xa" and "by". A null or empty key leaves searchCityList empty.
	 * The key is then logged to the server whatever the result.
	 */
	public void searchFineCity(String key) {
		searchCityList.clear();
		if (hotelcityList != null && hotelcityList.size() > 0) {
			for (FineHotelCity c : hotelcityList) {
				if (key != null && key.length() > 0) {
					Boolean isHas = false;
					char[] mychar = key.toCharArray();
					for (char temchar : mychar) {
						if (c.city.indexOf(temchar) > -1) {
							isHas = true;
							break;
						}
					}
					if (isHas) {
						searchCityList.add(c);
					}
				}
			}
		}
		logHotCity(key);
	}

	/**
	 * Handles replies from HttpEngine and the engine's own INIT messages on the looper bound at
	 * construction. For reply codes it acts only when the data bundle has done set (the
	 * user-question case also acts on txke_error), and it reads the response body from index 1 of
	 * the Object[] in obj. The two INIT cases check neither.
	 */
	private final class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HotelEngine.MSGWHAT_POST_COMMENT: {
				if (msg.getData().getBoolean("done")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.HOTEL_EVAL_POST);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_POST_COMMENT);
					}
					HotelEngine.isNeedRefreshComment = true;
				}
				break;
			}

			// The image lists are cleared and refilled only when the reply lists some images, and
			// any imgType other than 1, 2 or 3 is dropped. HOTEL_DETAIL is told on every
			// successful reply, even one with no body.
			case HotelEngine.MSGWHAT_GET_HOTEL_IMAGES: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<HotelImgs> temList = new HotelXmlParser()
								.getHotelImgs(is);
						if (temList != null && temList.size() > 0) {
							imgList_large.clear();
							imgList_medium.clear();
							imgList_small.clear();
							int size = temList.size();
							for (int i = 0; i < size; i++) {
								HotelImgs h = temList.get(i);
								if (h.imgType == 1)
									imgList_large.add(h);
								else if (h.imgType == 2)
									imgList_small.add(h);
								else if (h.imgType == 3)
									imgList_medium.add(h);
							}
						}
					}

					Handler tHandler = mObserverList
							.get(HotelEngine.HOTEL_DETAIL);
					if (tHandler != null)
						tHandler.sendEmptyMessage(MSGWHAT_GET_HOTEL_IMAGES);
				}
				break;
			}

			case HotelEngine.MSGWHAT_SEARCH_HOTEL: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					// An empty body leaves searchInfo and both lists untouched and tells nobody.
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						HotelXmlParser hotelXml = new HotelXmlParser();
						List<Hotel> temList = hotelXml.getHotel(is);
						// searchInfo is replaced from the parser on every non-empty reply, even
						// one with no hotels, and hotels are appended to hotelList (searchMapList
						// while type_search is 2). The observer
						// is picked by the type of the latest searchHotel call; any other type
						// value notifies nobody.
						searchInfo = hotelXml.getSearch();
						if (temList != null && temList.size() > 0) {
							(SResources.type_search == 2 ? searchMapList : hotelList).addAll(temList);
						}

						switch (type) {
						case HotelEngine.TYPE_HOME:
							Handler tHandler = mObserverList
									.get(HotelEngine.HOTEL_MAIN);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_SEARCH_HOTEL);
							}
							break;
						case HotelEngine.TYPE_MAP:
							Handler tHandler_map = mObserverList
									.get(HotelEngine.HOTEL_RESULT_MAP);
							if (tHandler_map != null) {
								tHandler_map
										.sendEmptyMessage(MSGWHAT_SEARCH_HOTEL);
							}
							break;
						case HotelEngine.TYPE_LIST:
							Handler tHandler_list = mObserverList
									.get(HotelEngine.HOTEL_RESULT_LIST);
							if (tHandler_list != null) {
								tHandler_list
										.sendEmptyMessage(MSGWHAT_SEARCH_HOTEL);
							}
							break;
						case HotelEngine.TYPE_LIST_FILTER:
							Handler tHandler_filter = mObserverList
									.get(HotelEngine.HOTEL_SEARCH_FILTER);
							if (tHandler_filter != null) {
								tHandler_filter
										.sendEmptyMessage(MSGWHAT_SEARCH_HOTEL);
							}
							break;
						case HotelEngine.TYPE_LIST_SORT:
							Handler tHandler_sort = mObserverList
									.get(HotelEngine.HOTEL_SEARCH_SORT);
							if (tHandler_sort != null) {
								tHandler_sort
										.sendEmptyMessage(MSGWHAT_SEARCH_HOTEL);
							}
							break;
						case HotelEngine.TYPE_CONFIGURATION:
							Handler tHandler_configuration = mObserverList
									.get(HotelEngine.CONFIGURATION);
							if (tHandler_configuration != null) {
								tHandler_configuration
										.sendEmptyMessage(MSGWHAT_SEARCH_HOTEL);
							}
							break;
						}
					}
				}
				break;
			}

			// Comments are appended, so earlier pages stay in the list. An empty page leaves
			// isNeedRefreshComment as it was but still tells HOTEL_DETAIL.
			case HotelEngine.MSGWHAT_GET_COMMENT: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<HotelEval> temList = new CommentXmlParser()
								.getComment(is);
						if (temList != null && temList.size() > 0) {
							evalList.addAll(temList);
							isNeedRefreshComment = false;
						}

						Handler tHandler = mObserverList
								.get(HotelEngine.HOTEL_DETAIL);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_GET_COMMENT);
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_POST_COLLECTION: {
				if (msg.getData().getBoolean("done")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.HOTEL_DETAIL);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_POST_COLLECTION);
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_GET_HOTELDETAIL: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						Hotel temHotel = new HotelXmlParser()
								.getHotelDetail(is);
						if (temHotel != null) {
							hotelDetail = temHotel;
							Handler tHandler = mObserverList
									.get(HotelEngine.HOTEL_DETAIL);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_GET_HOTELDETAIL);
							}
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_POST_ORDER: {
				if (msg.getData().getBoolean("done")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.HOTEL_ORDER);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_POST_ORDER);
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_ISVOUCH: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						VouchInfo temInfo = new VouchXMLParser().getVouch(is);
						if (temInfo != null) {
							vouch = temInfo;
							Handler tHandler = mObserverList
									.get(HotelEngine.HOTEL_ISVOUCH);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_ISVOUCH);
							}
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_ADD_CONTACT: {
				if (msg.getData().getBoolean("done")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.CONTACT);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_ADD_CONTACT);
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_SEARCH_DES: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<Hotel> temList = new HotelXmlParser().getHotel(is);
						desList.clear();
						if (temList != null && temList.size() > 0) {
							desList.addAll(temList);
						}
						Handler tHandler = mObserverList
								.get(HotelEngine.HOTEL_RESULT_MAP);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_SEARCH_DES);
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_SEARCH_MAP: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<Hotel> temList = new HotelXmlParser().getHotel(is);
						// An empty map result leaves searchMapList as it is, and the observer sees the end.
						if (temList != null && temList.size() > 0) {
							searchMapList.addAll(temList);
						}
						Handler tHandler = mObserverList
								.get(HotelEngine.HOTEL_RESULT_MAP);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_SEARCH_MAP);
						}
					}
				}
				break;
			}

			// Success and txke_error send the same code, so HOTEL_MAIN cannot tell them apart. Any
			// other failure tells nobody.
			case HotelEngine.MSGWHAT_USER_QUESTION: {
				if (msg.getData().getBoolean("done")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.HOTEL_MAIN);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_USER_QUESTION);
					}
				} else if (msg.getData().getBoolean("txke_error")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.HOTEL_MAIN);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_USER_QUESTION);
					}
				}
				break;
			}

			// The cache file under m_datadir is rewritten only when the body parses, so a bad
			// reply leaves the cached weather in place for the next initWeather. HOTEL_MAIN is
			// told either way, and on failure weather is unchanged.
			case HotelEngine.MSGWHAT_WEATHER: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					InputStream is = new ByteArrayInputStream(
							(byte[]) obj[1]);
					TWeatherList temweatherlist = null;
					try {
						temweatherlist = new WeatherXmlParser()
								.loadWeatherList(is);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}

					if (temweatherlist != null) {
						weather = temweatherlist.getWeather(0);
						FileEngine.writebytes(m_datadir
								+ FileResources.FILE_WEATHER, data);
					}
					Handler tHandler = mObserverList
							.get(HotelEngine.HOTEL_MAIN);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_WEATHER);
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_AD: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<TAdList> temList = new TAdXmlParser().getTAd(is);
						if (temList != null && temList.size() > 0) {
							mADList.clear();
							mADList.addAll(temList);
							FileEngine.writebytes(m_context.getFilesDir()
									+ FileResources.FILE_AD, data);
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_ROOM: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<Room> temList = new RoomXmlParser().getRoom(is);
						if (temList != null && temList.size() > 0) {
							roomList.clear();
							roomList.addAll(temList);
						}
						Handler tHandler = mObserverList
								.get(HotelEngine.HOTEL_DETAIL);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_ROOM);
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_GET_CONTACT: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<GuestInfo> temList = new GuestInfoXmlParser()
								.getGuestInfo(is);
						if (temList != null && temList.size() > 0) {
							guestList.clear();
							guestList.addAll(temList);
						}
						Handler tHandler = mObserverList
								.get(HotelEngine.CONTACT);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_GET_CONTACT);
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_DEL_CONTACT: {
				if (msg.getData().getBoolean("done")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.CONTACT);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_DEL_CONTACT);
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_EDIT_CONTACT: {
				if (msg.getData().getBoolean("done")) {
					Handler tHandler = mObserverList
							.get(HotelEngine.CONTACT);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_EDIT_CONTACT);
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_GET_QUESTION: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						Survey temSurvey = new SurveyXMLParser().getSurvey(is);
						if (temSurvey != null) {
							survey = temSurvey;
							Handler tHandler = mObserverList
									.get(HotelEngine.HOTEL_MAIN);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_GET_QUESTION);
							}
						}
					}
				}
				break;
			}

			// With a body present, both observers are told: MSGWHAT_GET_PRICETREND when entries
			// replaced trendList, and the NULL code otherwise. A missing body tells neither.
			case HotelEngine.MSGWHAT_GET_PRICETREND: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<PriceTrend> temList = new PriceTrendXmlParser()
								.getPriceTrend(is);
						if (temList != null && temList.size() > 0) {
							trendList.clear();
							trendList.addAll(temList);

							Handler tHandler = mObserverList
									.get(HotelEngine.HOTEL_MAIN);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_GET_PRICETREND);
							}
							Handler tHandler1 = mObserverList
									.get(HotelEngine.HOTEL_RESULT_LIST);
							if (tHandler1 != null) {
								tHandler1
										.sendEmptyMessage(MSGWHAT_GET_PRICETREND);
							}
						} else {
							Handler tHandler = mObserverList
									.get(HotelEngine.HOTEL_MAIN);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_GET_PRICETREND_NULL);
							}
							Handler tHandler1 = mObserverList
									.get(HotelEngine.HOTEL_RESULT_LIST);
							if (tHandler1 != null) {
								tHandler1
										.sendEmptyMessage(MSGWHAT_GET_PRICETREND_NULL);
							}
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_GET_FINE_CITYHOTEL: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<FineHotelCity> temList = new FineHotelXmlParser()
								.getFineCityList(is);
						if (temList != null && temList.size() > 0) {
							hotelcityList.clear();
							hotelcityList.addAll(temList);
						}
						Handler tHandler = mObserverList
								.get(HotelEngine.FINE_HOTEL_ACT);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_GET_FINE_CITYHOTEL);
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_GET_FINE_SPECIAL: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<FineHotelImgInfo> temList = new FineHotelXmlParser()
								.getSpecialList(is);
						if (temList != null && temList.size() > 0) {
							specialList.clear();
							specialList.addAll(temList);
						}
					}

					Handler tHandler = mObserverList
							.get(HotelEngine.FINE_HOTEL_ACT);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_GET_FINE_SPECIAL);
					}
				}
				break;
			}
			// Results are appended, relying on getFineHotelList to clear the list for a first
			// page. The observer is picked by type_fine from the latest call, and any other value
			// tells nobody.
			case HotelEngine.MSGWHAT_GET_FINE_HOTELLIST: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						List<Hotel> temList = new FineHotelXmlParser()
								.getFineHotelList(is);
						if (temList != null && temList.size() > 0) {
							infoList.addAll(temList);
						}

						if (HotelEngine.this.type_fine == TYPE_FINE_HOME) {
							Handler tHandler = mObserverList
									.get(HotelEngine.FINE_HOTEL_ACT);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_GET_FINE_HOTELLIST);
							}
						} else if (HotelEngine.this.type_fine == TYPE_FINE_LIST) {
							Handler tHandler1 = mObserverList
									.get(HotelEngine.FINE_HOTEL_LIST);
							if (tHandler1 != null) {
								tHandler1.sendEmptyMessage(MSGWHAT_GET_FINE_HOTELLIST);
							}
						}
					}
				}
				break;
			}

			case HotelEngine.MSGWHAT_GET_FINE_HOTELINFO: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						InputStream is = new ByteArrayInputStream(data);
						Hotel temHotelInfo = new FineHotelXmlParser()
								.getFineHotelInfo(is);
						if (temHotelInfo != null) {
							HotelEngine.this.hotelInfo = temHotelInfo;
						}

						Handler tHandler = mObserverList
								.get(HotelEngine.FINE_HOTEL_LIST);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_GET_FINE_HOTELINFO);
						}
					}
				}
				break;
			}

			// The body is cached before parsing. HOTEL_ISVOUCH, not a Yidao key, is told, and only
			// when the reply lists cities.
			case HotelEngine.MSGWHAT_GET_YIDAO_CITY: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						FileEngine.writebytes(m_context.getFilesDir()
								+ FileResources.FILE_YIDAO_CITY, data);

						InputStream is = new ByteArrayInputStream(data);
						List<YidaoCity> temList = new YidaoXmlParser()
								.getYidaoCity(is);
						if (temList != null && temList.size() > 0) {
							cityList.clear();
							cityList.addAll(temList);

							Handler tHandler = mObserverList
									.get(HotelEngine.HOTEL_ISVOUCH);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_GET_YIDAO_CITY);
							}
						}
					}
				}
				break;
			}

			// Cached before parsing, as the city list is. yidaoInfo is replaced and YIDAO told
			// only under the same two-entry check that getYidaoInfo applies to the cache.
			case HotelEngine.MSGWHAT_GET_YIDAO_INFO: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] data = (byte[]) obj[1];
					if (data != null && data.length > 0) {
						FileEngine.writebytes(m_context.getFilesDir()
								+ FileResources.FILE_YIDAO_INFO, data);

						InputStream is = new ByteArrayInputStream(data);
						String[] temStr = new YidaoXmlParser()
								.getYidaoInfo(is);
						if (temStr != null && temStr.length == 2
								&& temStr[0] != null && temStr[0].length() > 0) {
							yidaoInfo = temStr;

							Handler tHandler = mObserverList
									.get(HotelEngine.YIDAO);
							if (tHandler != null) {
								tHandler.sendEmptyMessage(MSGWHAT_GET_YIDAO_INFO);
							}
						}
					}
				}
				break;
			}

			// Tells both YIDAO and HOTEL_ORDERSUC, so whichever of those screens is registered
			// reacts.
			case HotelEngine.MSGWHAT_POST_YIDAO: {
				if (msg.getData().getBoolean("done")) {
					Object[] obj = (Object[]) msg.obj;
					byte[] temByte = (byte[]) obj[1];

					Handler tHandler = mObserverList.get(HotelEngine.YIDAO);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_POST_YIDAO);
					}

					Handler tHandler1 = mObserverList
							.get(HotelEngine.HOTEL_ORDERSUC);
					if (tHandler1 != null) {
						tHandler1.sendEmptyMessage(MSGWHAT_POST_YIDAO);
					}
				}
				break;
			}

			// Needs no done check, because it comes from initWeather after weather was already set
			// from the cache.
			case HotelEngine.INIT_WEATHER: {
				Handler tHandler = mObserverList.get(HotelEngine.HOTEL_MAIN);
				if (tHandler != null) {
					tHandler.sendEmptyMessage(MSGWHAT_WEATHER);
				}
				break;
			}

			// Comes from getYidaoInfo after yidaoInfo was already set from the cache, so no done
			// check applies.
			case HotelEngine.INIT_YIDAO_INFO: {
				Handler tHandler = mObserverList.get(HotelEngine.YIDAO);
				if (tHandler != null) {
					tHandler.sendEmptyMessage(MSGWHAT_GET_YIDAO_INFO);
				}
				break;
			}
			}
		}
	}
}
