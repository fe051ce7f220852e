/*
 * Sends the user's personal-center requests (comments, favorites, orders, refund rules, profile
 * edits, avatar upload, weather) through HttpEngine, and routes each reply back to screens that
 * registered a Handler under a string key. Every request passes the private UIHandler plus a
 * message code, and UIHandler's switch on that code parses the response bytes, updates the shared
 * public fields or the application's user, and then sends an empty message with the same code to
 * the observer for that key. Refund rules and weather are read from cached files first and fetched
 * only when the cache is empty, unparsable or, for weather, stale. Paged lists are only ever
 * appended to here.
 */
package mitaza.functionEngine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import mitaza.act.MitazaApplication;
import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.engine.RemoteResRefresh;
import mitaza.entity.Collection;
import mitaza.entity.Contact;
import mitaza.entity.HotelEval;
import mitaza.entity.HttpResult;
import mitaza.entity.Orders;
import mitaza.entity.UserInfo;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.weather.TWeather;
import mitaza.weather.TWeatherList;
import mitaza.xmlParsing.CollectionXmlParser;
import mitaza.xmlParsing.CommentXmlParser;
import mitaza.xmlParsing.ContactXmlParser;
import mitaza.xmlParsing.OrderXmlParser;
import mitaza.xmlParsing.RefundXMLParser;
import mitaza.xmlParsing.UserInfoXmlParser;
import mitaza.xmlParsing.WeatherXmlParser;

public class MyCenterEngine {
	
	/**
	 * Refund-ready code that UIHandler posts to itself after a downloaded refund is stored, then
	 * forwards to the list observer.
	 */
	public static final int INIT_REFUND = 16;
	
	/**
	 * Request codes; UIHandler switches on these and the MSGWHAT codes together, so all values
	 * must stay distinct (1 to 10, 12 and 16 are in use).
	 */
	public static final int CMD_EDITUSERINFO = 1;
	public static final int CMD_GETUSERBASICINFO = 2;
	public static final int CMD_UPLOADAVATAR = 3;
	public static final int CMD_GETREFUND = 4;
	private static final int INIT_WEATHER = 9;
	
	/**
	 * Codes both for requests and for the empty messages forwarded to observers, so observers
	 * compare msg.what against these same constants.
	 */
	public static final int MSGWHAT_GET_COLLECTION = 5;
	public static final int MSGWHAT_DEL_COLLECTION = 6;
	public static final int MSGWHAT_GET_COMMENT = 7;
	public static final int MSGWHAT_WEATHER = 8;
	public static final int MSGWHAT_GET_ORDER = 10;
	public static final int MSGWHAT_CANCEL_ORDER = 12;
	/**
	 * Page size sent as onePage in every paged query; it is not a message code, even though its
	 * value equals MSGWHAT_GET_ORDER.
	 */
	public static final int ONEPAGE = 10;
	public static final int REFRESHUSERAVATAR = 209;		// 设置头像
	public static final int REFRESH_MYCONCERN = 207;		// 收藏
	public static final int REFRESH_COMMENT = 21;			// 评价
    
	/**
	 * Engine id passed with each installpic call so picture refreshes can be tied back to this
	 * engine.
	 */
	public static final int FUNENGINE_MYCENTER_ID = 11;
   
	/**
	 * Observer keys: MAIN receives weather, MYINFO receives profile edit and avatar results, LIST
	 * receives favorites, comments, orders and refund, and ORDER receives order cancellation.
	 */
	public static final String MYCENTER_MAIN = "myCenterMain";
	public static final String MYCENTER_MYINFO = "myCenterInfo";
	public static final String MYCENTER_LIST = "myCenterList";
	public static final String MYCENTER_ORDER = "myCenterOrder";
	
	/**
	 * Taken once from the application's user at construction and put into every query string, so a
	 * later login change is not seen by this instance.
	 */
	private String username;
	private Context m_context;
	
	/**
	 * One Handler per key; UIHandler looks the key up at reply time, so a screen that was removed
	 * simply gets no callback.
	 */
	private HashMap<String, Handler> mObserverList;
	public Contact mBasicInfo;
	public TWeather weather;
	public String m_datadir;
	/**
	 * Filled by appending each parsed page; nothing in this class clears these lists.
	 */
	public List<Orders> orderList;
	public List<Collection> collList;
	public List<HotelEval> evalList;
	public String[] refund;
	public HttpResult result;
	public int unreadnum;
	/**
	 * Receives every HTTP reply and the internal INIT messages, so replies are handled on the
	 * thread whose Looper it was bound to.
	 */
	private Handler handler;
	
	public MyCenterEngine(Context con) {
		m_context = con;
		mObserverList = new HashMap<String, Handler>();
		// A Handler built with no Looper argument binds to the calling thread's Looper, so the
		// constructor must run on a thread that has one.
		handler = new UIHandler();
		// The context must be an Activity whose application is a MitazaApplication, or these
		// casts throw ClassCastException.
		username = ((MitazaApplication) ((Activity) m_context).getApplication()).getUserInfo().username;
		// Weather responses are written under this directory, matching the getFilesDir path that
		// initWeather reads.
		m_datadir = m_context.getFilesDir().getAbsolutePath();
		
		refund = new String[2];// init here to avoid null pointer exception
	
		collList = new ArrayList<Collection>();
		evalList = new ArrayList<HotelEval>();
		orderList = new ArrayList<Orders>();
	}

	

	 /**
	 * 添加Handler监听
	 * @param key
	 * @param value
	 */
	public void setObserver(String key, Handler value) {
		// Empty keys and null handlers are ignored.
		if (key != null && key.length() >= 1 && value != null) {
			// The first handler stored for a key is kept; to replace it, call removeObserver
			// first.
			if (!mObserverList.containsKey(key))
				mObserverList.put(key, value);
		}
	}

	/**
	 * Removing an unknown key does nothing.
	 */
	public void removeObserver(String key) {
		if (mObserverList != null && key != null) {
			mObserverList.remove(key);
		}
	}

	/**
	 * 加载酒店评价
	 * @param context
	 * @param page 第几页
	 */
	public void getCommentList(Context context, int page) {
		// The progress indicator is shown only for the first page, so loading more pages runs
		// quietly.
		boolean isShowprogress = false;
		if (page == 1) {
			isShowprogress = true;
		}
		// Page 3, for example, ends the query with onePage=10&page=3; the reply arrives as
		// MSGWHAT_GET_COMMENT.
		String url = SResources.HOST_NAME + SResources.LINK_GET_USERCOMMENT
				+ "&username=" + username + "&onePage=" + ONEPAGE
				+ "&page=" + page;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_COMMENT,
				handler, context, isShowprogress);
	}

	/**
	 * 加载收藏列表
	 * @param context
	 * @param page 第几页
	 */
	public void getCollection(Context context, int page) {
		boolean isShowprogress = false;
		if (page == 1) {
			isShowprogress = true;
		}
		String url = SResources.HOST_NAME + SResources.LINK_GET_COLLECTION
				+ "&username=" + username + "&onePage=" + ONEPAGE
				+ "&page=" + page;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_COLLECTION,
				handler, context, isShowprogress);
	}
	
	/**
	 * 取消收藏
	 * @param favorId
	 * @param cityCode
	 */
	public void delCollection (String favorId, String cityCode){
		String url = SResources.HOST_NAME + SResources.LINK_DEL_COLLECTION
				+ "?username=" + username;
		// favorId wins when both are given; with both null only the username is sent.
		if (favorId != null)
			url += "&favorId=" + favorId;
		else if (cityCode != null)
			url += "&cityCode=" + cityCode;	
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_DEL_COLLECTION,
				handler, m_context, true);
	}
	
	/**
	 * 加载退款规则
	 */
	public void downloadRefund() {
		// A cached refund file takes priority over the network.
		String filepath = m_context.getFilesDir() + FileResources.FILE_REFUND;
		String content = FileEngine.read(filepath);
		// On the cache path the parser result replaces the array directly and no INIT_REFUND is
		// sent, so callers read refund right after this call.
		if (content != null && content.length() > 0) {
			InputStream is;
			is = new ByteArrayInputStream(content.getBytes());
			refund = new RefundXMLParser().getRefund(is);
		} else {
			// On the network path the reply is copied into the existing array by the CMD_GETREFUND
			// case.
			String url = SResources.HOST_NAME + SResources.LINK_GETREFUND
					+ "?username=" + username;
			HttpEngine.getHttpEngine().begineGet(url, CMD_GETREFUND, handler,
					m_context, false);
		}
	}

	/**
	 * 加载订单
	 * @param page 第几页
	 */
	public void getOrders(Context context, int page) {
		// Same paging rule as comments; the reply arrives as MSGWHAT_GET_ORDER and is appended to
		// orderList.
		boolean isShowprogress = false;
		if (page == 1) {
			isShowprogress = true;
		}
		String url = SResources.HOST_NAME + SResources.LINK_GET_ORDERS
				+ "?username=" + username + "&onePage=" + ONEPAGE + "&page="
				+ page;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_GET_ORDER, handler,
				context, isShowprogress);
	}
	
	/**
	 * 取消订单
	 * @param orderId 订单id
	 */
	public void cancelOrders(String orderId, Context context){
		// The result goes only to the MYCENTER_ORDER observer, and orderList is left unchanged.
		String url = SResources.HOST_NAME + SResources.LINK_CANCEL_ORDERS + "?orderId=" + orderId;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_CANCEL_ORDER, handler,
				context, true);
	}

	/**
	 * 编辑个人信息
	 * @param userinfo 编辑后的信息
	 */
	public void editUserInfo(UserInfo userinfo, Context context) {
		// Each field is escaped before being placed between its tags, so user text such as a<b
		// cannot break the XML structure.
		String str_xml = "<user>" + "<username>" + escapeXml(userinfo.getUsername())
				+ "</username>" + "<nickname>" + escapeXml(userinfo.getNickname())
				+ "</nickname>" + "<gender>" + escapeXml(userinfo.getGender())
				+ "</gender>" + "<city>" + escapeXml(userinfo.getCity()) + "</city>"
				+ "<email>" + escapeXml(userinfo.getEmail()) + "</email>" + "<mobile>"
				+ escapeXml(userinfo.getMobile()) + "</mobile>" + "<birthday>"
				+ escapeXml(userinfo.getBirthday()) + "</birthday>" + "<note>"
				+ escapeXml(userinfo.getNote()) + "</note>" + "</user>";
		byte[] data;
		try {
			// The body is encoded as UTF-8 so non-ASCII nicknames or notes reach the server
			// intact.
			data = str_xml.getBytes("UTF-8");
			String url = SResources.HOST_NAME + SResources.LINK_KEuSetMyInfo;
			HttpEngine.getHttpEngine().beginePost(url, data, CMD_EDITUSERINFO,
					handler, context, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 上传头像 */
	public void uploadAvatar(byte[] data, Context context) {
		// The reply is handled like a profile edit: the returned user is saved and the MYINFO
		// observer is told.
		String url = SResources.HOST_NAME + "/hotel/user/uploadAvatar.html?username=" + username;
		HttpEngine.getHttpEngine().beginePost(url, data, CMD_UPLOADAVATAR,
				handler, context, true);
	}

	// 转义XML特殊字符；null保持原样
	private static String escapeXml(Object value) {
		// Null is passed through unchanged, not escaped.
		if (value == null)
			return null;
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; a<b&c becomes a&lt;b&amp;c.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 下载用户图标
	 * @param url acatarUrl
	 */
	public void downloadAvatar(String url) {
		// Empty or null URLs are skipped; loading happens through RemoteResRefresh under
		// REFRESHUSERAVATAR.
		if (url != null && url.length() >= 1) {
			RemoteResRefresh.installpic(url, REFRESHUSERAVATAR,
					m_context, FUNENGINE_MYCENTER_ID);
		}
	}

	/**
	 * Shows cached weather first and then refreshes it from the network when needed; both paths
	 * end with MSGWHAT_WEATHER reaching the MAIN observer.
	 */
	public void initWeather() {
		String filepath = m_context.getFilesDir() + FileResources.FILE_WEATHER;
		String content = FileEngine.read(filepath);
		TWeatherList temweatherlist = null;
		// Parse errors only leave temweatherlist null, which later forces a download.
		if (content != null && content.length() > 0) {
			InputStream is;
			is = new ByteArrayInputStream(content.getBytes());
			try {
				temweatherlist = new WeatherXmlParser().loadWeatherList(is);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// Posting INIT_WEATHER instead of calling the observer directly delays the
			// notification until after this method returns.
			if (temweatherlist != null) {
				weather = temweatherlist.getWeather(0);
				Message msg = Message.obtain();
				msg.what = INIT_WEATHER;
				handler.sendMessage(msg);
			}
		}
		// A download happens when the file is older than the weather timeout, when no cached list
		// could be parsed, or when the location flag is set.
		if (FileEngine.isOutDate(filepath, FileResources.OUTTIME_WEATHER) || temweatherlist == null
				|| SResources.isLocationChanged) {
			downloadWeather();
		}
	}

	/**
	 * Runs without a progress indicator; the reply is handled by the MSGWHAT_WEATHER case.
	 */
	public void downloadWeather() {
		String url = SResources.HOST_NAME + SResources.LINK_WEATHER;
		HttpEngine.getHttpEngine().begineGet(url, MSGWHAT_WEATHER, handler,
				m_context, false);
	}

	/**
	 * Responses carry a done flag in the message data and an Object[] in obj whose index 1 holds
	 * the response bytes.
	 */
	private final class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only by this handler itself, after CMD_GETREFUND has filled refund.
			case INIT_REFUND: {
					Handler tHandler = mObserverList.get(MYCENTER_LIST);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(INIT_REFUND);
					}
					break;
			}
			// When a parsed user comes back, it is saved both to the local file and to the
			// application; the MYINFO observer is told whenever the data is non-null, even if
			// parsing found no user.
			case CMD_EDITUSERINFO:
				if (msg.getData().getBoolean("done")) {
					// A reply that is not done is dropped without notifying anyone.
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null) {
						InputStream is = new ByteArrayInputStream(data);
						UserInfoXmlParser xmlparser = new UserInfoXmlParser();
						UserInfo user = xmlparser.getUserInfo(is);
						if (user != null) {
							// The XML fragment is cut from the raw text instead of being rebuilt
							// from the parsed object.
							String response = new String(data);
							// 获取返回的xml中user节点内容
							int startPos = response.indexOf("<user>");
							int endPos = response.indexOf("</user>");
							// If either tag is missing, the file is left untouched but the
							// application user is still updated.
							if (startPos >= 0 && endPos > startPos) {
								String userinfo;
								userinfo = response.substring(startPos, endPos);
								// substring excludes endPos, so the closing tag is added back:
								// text like <r><user>x</user></r> yields <user>x</user>.
								userinfo = userinfo + "</user>";

								// 把最新的个人信息写入本地文件
								String filepath = m_context.getFilesDir()
										+ FileResources.FILE_USERINFO;
								FileEngine.write(filepath, userinfo, false);
							}
							MitazaApplication app = (MitazaApplication) ((Activity) m_context)
									.getApplication();
							app.setUser(user);
						}
						// send:edit userinfo success msgwhat
						Handler handler = mObserverList.get(MYCENTER_MYINFO);
						// The observer gets only the message code and must read the new user from
						// the application.
						if (handler != null)
							handler.sendEmptyMessage(CMD_EDITUSERINFO);
					}
				}
				break;
			// Stores the parsed contact in mBasicInfo; no observer is notified, and a parse
			// failure leaves the previous value.
			case CMD_GETUSERBASICINFO:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null) {
						ByteArrayInputStream bais = new ByteArrayInputStream(
								data);
						try {
							mBasicInfo = new ContactXmlParser()
									.parseSingleContact(bais);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Same saving steps as CMD_EDITUSERINFO, but the observer is told only when a user was
			// parsed.
			case CMD_UPLOADAVATAR:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null) {
						InputStream is = new ByteArrayInputStream(data);
						UserInfoXmlParser xmlparser = new UserInfoXmlParser();
						UserInfo user = xmlparser.getUserInfo(is);
						if (user != null) {
							String response = new String(data);
							// 获取返回的xml中user节点内容
							int startPos = response.indexOf("<user>");
							int endPos = response.indexOf("</user>");
							if (startPos >= 0 && endPos > startPos) {
								String userinfo;
								userinfo = response.substring(startPos, endPos);
								userinfo = userinfo + "</user>";

								// 把最新的个人信息写入本地文件
								String filepath = m_context.getFilesDir()
										+ FileResources.FILE_USERINFO;
								FileEngine.write(filepath, userinfo, false);
							}
							MitazaApplication app = (MitazaApplication) ((Activity) m_context)
									.getApplication();
							app.setUser(user);
							Handler handler = mObserverList.get(MYCENTER_MYINFO);
							if (handler != null)
								handler.sendEmptyMessage(CMD_UPLOADAVATAR);
						}
					}
				}
				break;
			// Copies the values into the existing two-element array so that references callers
			// already hold stay valid.
			case CMD_GETREFUND:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null) {
						InputStream is = new ByteArrayInputStream(data);
						String[] tmp = new RefundXMLParser().getRefund(is);
						// A result of any other length is ignored, and no INIT_REFUND follows.
						if (tmp != null && tmp.length == 2) {
							refund[0] = tmp[0];
							refund[1] = tmp[1];
							// Posted to this same handler, so the observer is told on a later pass
							// of the message loop.
							sendEmptyMessage(INIT_REFUND);
						}
					}
				}
				break;
			// Empty or missing bytes give no callback; a page that parses to nothing still
			// notifies the observer, which can detect the end of the list by the unchanged size.
			case MSGWHAT_GET_COLLECTION:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null && data.length > 0) {
						InputStream in = new ByteArrayInputStream(data);
						List<Collection> temList = new CollectionXmlParser()
								.getCollection(in);
						if (temList != null && temList.size() > 0) {
							collList.addAll(temList);
						}
						// callback
						Handler tHandler = mObserverList.get(MYCENTER_LIST);
						// Observers read collList themselves, since the message carries only the
						// code.
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_GET_COLLECTION);
						}
					}
				}
				break;
			// The local collList is not changed here; the observer decides whether to reload.
			case MSGWHAT_DEL_COLLECTION:
				if (msg.getData().getBoolean("done")) {
					//sucess
					Handler tHandler = mObserverList.get(MYCENTER_LIST);
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_DEL_COLLECTION);
					}
				}
				break;
			// Comments are appended, and every non-empty picPath is queued for download under
			// REFRESH_COMMENT.
			case MSGWHAT_GET_COMMENT:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null && data.length > 0) {
						InputStream in = new ByteArrayInputStream(data);
						List<HotelEval> temList = new CommentXmlParser()
								.getComment(in);
						if (temList != null && temList.size() > 0) {
							evalList.addAll(temList);
							
							//下载图片
							for(int i = 0; i < temList.size(); i++){
								// Blank paths are skipped so that no empty URL reaches installpic.
								if(temList.get(i).picPath != null 
										&& temList.get(i).picPath.length() > 0){
									RemoteResRefresh.installpic(
											(temList.get(i).picPath), REFRESH_COMMENT,
											m_context, FUNENGINE_MYCENTER_ID);
								}
							}
						}
						// callback
						Handler tHandler = mObserverList.get(MYCENTER_LIST);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_GET_COMMENT);
						}
					}
				}
				break;
			// The raw bytes are written to the cache file only when they parsed, so a bad reply
			// never overwrites good cached weather.
			case MSGWHAT_WEATHER:
				if (msg.getData().getBoolean("done")) {
					byte[] data = ((byte[]) ((Object[]) msg.obj)[1]);
					InputStream is = new ByteArrayInputStream(
							(byte[]) ((Object[]) msg.obj)[1]);
					TWeatherList temweatherlist = null;
					try {
						temweatherlist = new WeatherXmlParser()
								.loadWeatherList(is);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					// The first entry of the list is the one shown.
					if (temweatherlist != null) {
						weather = temweatherlist.getWeather(0);
						FileEngine.writebytes(m_datadir
								+ FileResources.FILE_WEATHER, data);
					}

					// send query ok msg to observer
					Handler tHandler = mObserverList.get(MYCENTER_MAIN);
					// The MAIN observer is told even when parsing failed, with weather keeping its
					// earlier value.
					if (tHandler != null) {
						tHandler.sendEmptyMessage(MSGWHAT_WEATHER);
					}
				}
				break;
			// Posted by initWeather after the cached weather is loaded; reuses MSGWHAT_WEATHER so
			// observers handle cached and fresh weather alike.
			case INIT_WEATHER: {
				// send weather msg to observer
				Handler tHandler = mObserverList.get(MYCENTER_MAIN);
				if (tHandler != null) {
					tHandler.sendEmptyMessage(MSGWHAT_WEATHER);
				}
				break;
			}
			// Same append-and-notify pattern as the collection case, but for orderList.
			case MSGWHAT_GET_ORDER:
				if (msg.getData().getBoolean("done")) {
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					if (data != null && data.length > 0) {
						InputStream in = new ByteArrayInputStream(data);
						List<Orders> temList = new OrderXmlParser()
								.getOrderList(in);
						// Empty pages add nothing but still trigger the callback below.
						if (temList != null && temList.size() > 0) {
							orderList.addAll(temList);
						}
						// callback
						Handler tHandler = mObserverList.get(MYCENTER_LIST);
						if (tHandler != null) {
							tHandler.sendEmptyMessage(MSGWHAT_GET_ORDER);
						}
					}
				}
				break;
			// Only a done reply notifies; failures give no callback.
			case MSGWHAT_CANCEL_ORDER:
				if (msg.getData().getBoolean("done")) {
					// send cancel order msg to observer
					Handler tHandler_order = mObserverList.get(MYCENTER_ORDER);
					if (tHandler_order != null) {
						tHandler_order.sendEmptyMessage(MSGWHAT_CANCEL_ORDER);
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
