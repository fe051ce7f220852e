/*
 * Process-wide static state and constants: the server base address, request paths, values set at
 * run time such as session and device ids, the current location, hotel search filters, a default
 * arrival time and lookup tables for icons and form choices. Every field is static, so all screens
 * and services share one copy and a change made by one is seen by all. Mutable fields keep their
 * values until overwritten, across screens and, in tests, across test methods.
 */
package mitaza.res;

import com.baidu.mapapi.GeoPoint;

import mitaza.act.R;

public class SResources {
	/**
	 * Base address that relative request paths are joined to, for example by the download service
	 * when a stored link lacks an http prefix; tests reassign it to their local server's port.
	 */
	public static String HOST_NAME = "http://localhost:8080";
	public static final String K_VERSION = "1.0";
	public static final String HEADER_NewVersion = "X_NewVersion";

	/**
	 * Relative paths that hold no host, so a request must join them to HOST_NAME.
	 */
	public static final String LINK_AD = "/hotel/common/getAd.html";
	public static final String LINK_BULLETIN = "/hotel/common/getBulletin.html";
	public static final String LINK_WEATHER = "/hotel/common/getWeather.html";
	public static final String LINK_GET_QUESTION = "/hotel/common/getQuestion.html";
	public static final String LINK_GETSPECIALHOTEL = "/hotel/hotel/getSpecialHotel.html?v=1";
	public static final String LINK_SEARCH_HOTEL = "/hotel/hotel/search.html?v=1";
	public static final String LINK_GET_COMMENT = "/hotel/hotel/getComment.html?v=1";
	public static final String LINK_POST_COMMENT = "/hotel/hotel/postComment.html";
	public static final String LINK_GET_HOTELDETAIL = "/hotel/hotel/getHotelDetail.html";
	public static final String LINK_GET_ROOM = "/hotel/hotel/getRoom.html";
	public static final String LINK_ISVOUCH = "/hotel/hotel/isVouch.html";
	public static final String LINK_POST_ORDER = "/hotel/hotel/postOrder.html";
	public static final String LINK_GETREFUND = "/hotel/user/getRefund.html";
	public static final String LINK_USER_QUESTION = "/hotel/user/userQuestion.html";
	public static final String LINK_POST_COLLECTION = "/hotel/user/addCollection.html";
	public static final String LINK_GET_COLLECTION = "/hotel/user/getCollection.html?v=1";
	public static final String LINK_DEL_COLLECTION = "/hotel/user/delCollection.html";
	public static final String LINK_GET_USERCOMMENT = "/hotel/user/getUserComment.html?v=1";
	public static final String LINK_GET_ORDERS = "/hotel/user/getOrders.html";
	public static final String LINK_CANCEL_ORDERS = "/hotel/user/cancelOrder.html";
	public static final String LINK_GET_CONTACTLIST = "/hotel/user/getContactList.html";
	public static final String LINK_ADD_CONTACT = "/hotel/user/addContact.html";
	public static final String LINK_EDIT_CONTACT = "/hotel/user/editContact.html";
	public static final String LINK_DEL_CONTACT = "/hotel/user/delContact.html";
	public static final String LINK_KEuSetMyInfo = "/hotel/user/setMyInfo.html";
	/**
	 * These two are built from HOST_NAME once, when the class initializes; reassigning HOST_NAME
	 * afterwards leaves them with the earlier address.
	 */
	public static String LINK_TAOBAO_WEATHER = HOST_NAME + "/hotel/common/weather.html";
	public static String LINK_REFUND_TO_WAP = HOST_NAME + "/hotel/user/refund.html";

	public static String X_newVersion;
	public static String X_Sid;
	public static String X_EXPIRED;
	public static String K_CHANNEL;
	public static String TTID;
	public static String PHONE_IMEI;
	public static String PHONE_IMSI;
	public static String gender;
	public static String systemTime;

	public static String LOCATIONCITY;
	public static String LOCATIONCITYID;
	public static double LOCATIONCITYLAT;
	public static double LOCATIONCITYLNG;
	public static boolean isLocationChanged;

	/**
	 * Filter value tables read by index. With index 0, price and star give "-1" and distance gives
	 * "0"; index 3 of price gives "301-400".
	 */
	public static final String[] price = { "-1", "0-200", "201-300", "301-400", "401-500",
			"501-800", "801-1200", "1201-99999" };
	public static final String[] star = { "-1", "5", "4", "3", "0-3" };
	public static final String[] distance = { "0", "1", "2", "3", "5" };
	public static final String[] sort = { "0", "1", "2", "3", "4", "5" };
	public static int id_price = 0;
	public static int id_star = 0;
	public static int id_dis = 0;
	/**
	 * Unlike the other filter positions, id_sort starts at -1, a value that is no index of sort.
	 */
	public static int id_sort = -1;
	public static int type_search = 1;
	public static boolean isClear;

	public static String TITLE_HOTEL;
	public static String des_lat;
	public static String des_lng;
	public static GeoPoint des_geoPoint;
	public static String fine_special_title;
	public static String fine_special_content;
	/**
	 * Default arrival time of 18:00 as hour and minute; being static and mutable, a changed value
	 * persists, which is why the booking tests reset both before each order screen.
	 */
	public static int MHOUR = 18;
	public static int MMINUTE = 0;

	/**
	 * 49 drawables: t_0 to t_47 at indices 0 to 47 and t_na at index 48, so any value from 0 to 48
	 * is a valid index.
	 */
	public static final int[] img_t = { R.drawable.t_0, R.drawable.t_1, R.drawable.t_2,
			R.drawable.t_3, R.drawable.t_4, R.drawable.t_5, R.drawable.t_6, R.drawable.t_7,
			R.drawable.t_8, R.drawable.t_9, R.drawable.t_10, R.drawable.t_11, R.drawable.t_12,
			R.drawable.t_13, R.drawable.t_14, R.drawable.t_15, R.drawable.t_16, R.drawable.t_17,
			R.drawable.t_18, R.drawable.t_19, R.drawable.t_20, R.drawable.t_21, R.drawable.t_22,
			R.drawable.t_23, R.drawable.t_24, R.drawable.t_25, R.drawable.t_26, R.drawable.t_27,
			R.drawable.t_28, R.drawable.t_29, R.drawable.t_30, R.drawable.t_31, R.drawable.t_32,
			R.drawable.t_33, R.drawable.t_34, R.drawable.t_35, R.drawable.t_36, R.drawable.t_37,
			R.drawable.t_38, R.drawable.t_39, R.drawable.t_40, R.drawable.t_41, R.drawable.t_42,
			R.drawable.t_43, R.drawable.t_44, R.drawable.t_45, R.drawable.t_46, R.drawable.t_47,
			R.drawable.t_na };

	/**
	 * Display names for a bank choice, in a fixed order.
	 */
	public static final String[] BANK = { "中国工商银行", "中国建设银行", "中国农业银行", "中国银行",
			"交通银行", "招商银行", "中信银行", "中国光大银行", "中国民生银行", "兴业银行", "广发银行",
			"上海浦东发展银行" };
	/**
	 * Display names of identity document types, the last meaning any other kind.
	 */
	public static final String[] CARDTYPE = { "身份证", "护照", "军官证", "港澳通行证", "台胞证", "其他" };
}
