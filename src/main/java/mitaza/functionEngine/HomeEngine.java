/*
 * Loads the home screen's weather, bulletins, refund text, ads and special-offer hotels, first
 * from cache files in the app's files directory and then over HTTP. Each download goes through
 * HttpEngine with a message code and the inner UIHandler. When the reply arrives, the handler
 * parses the XML, updates the public fields and lists, rewrites the cache, and forwards a code to
 * the observer registered under "homepageact". The init methods post INIT_ messages to the same
 * handler, so cached data reaches that observer by the same route. If no observer is registered
 * when a message is handled, the notification is dropped.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import mitaza.act.MitazaApplication;
import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.entity.Hotel;
import mitaza.entity.TAdList;
import mitaza.entity.TBulletin;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.weather.TWeather;
import mitaza.weather.TWeatherList;
import mitaza.xmlParsing.BulletinXmlParser;
import mitaza.xmlParsing.HotelXmlParser;
import mitaza.xmlParsing.RefundXMLParser;
import mitaza.xmlParsing.TAdXmlParser;
import mitaza.xmlParsing.WeatherXmlParser;

public class HomeEngine
{
	public static final int FUNENGINE_HOME_ID = 10;
	/**
	 * The handler looks up this key as a literal string, so changing the value here alone would
	 * not change which observer is notified.
	 */
	public static final String HOMEHANDLER = "homepageact";
	/**
	 * These codes are passed to HttpEngine as the reply's what and then forwarded to the observer;
	 * they must stay distinct from one another and from the INIT_ codes, because one switch
	 * handles them all.
	 */
	public static final int MSGWHAT_WEATHER = 1;
	public static final int MSGWHAT_SPECIAL = 2;
	public static final int MSGWHAT_SPECIAL_WRONG = 3;
	public static final int MSGWHAT_BULLETIN = 6;
	public static final int MSGWHAT_AD = 9;

	public static final int CMD_GETREFUND = 8;

	public static final int REFRESH_SPECIAL_HOTEL = 20;
	public static final int MSGWHAT_USER_QUESTION = 7;
	
	/**
	 * Used to post cached results to the internal handler, which turns them into the matching
	 * MSGWHAT_ code; INIT_REFUND is forwarded as itself.
	 */
	private static final int INIT_SPRCIAL = 12;
	private static final int INIT_WEATHER = 11;
	private static final int INIT_BULLETIN = 16;
	public static final int INIT_REFUND = 17;

	private Context m_context = null;
	public String m_datadir = null;
	/**
	 * Observers by key; the handler only ever reads the "homepageact" entry.
	 */
	private HashMap<String, Handler> mObserverList = null;
	public TWeather weather = null;
	// 退房信息
	public String[] refund;

	// 公告列表列表 和 特价酒店列表
	public List<TBulletin> bulletins;
	/**
	 * Appended to page by page by MSGWHAT_SPECIAL replies; it is emptied when a download is
	 * requested with clear set, when a reply arrives while isResreshSpecial is true, and on a
	 * wrongurl reply.
	 */
	public List<Hotel> hotelList;
	public List<TAdList> mADList;
	/**
	 * Applied both when loading from cache and after merging a download with the current list.
	 */
	private final int HOMEBULLETINNUM = 5;  //首页公告数量
	private Handler handler;
	/**
	 * Static, so the flag is shared by every HomeEngine; while it is true, each special-hotel
	 * reply replaces the list instead of appending to it.
	 */
	public static  boolean isResreshSpecial = false;
	private  String username="";
	/**
	 * The context must be an Activity whose application is a MitazaApplication, or the casts
	 * throw. The username is read once here and reused by every refund request.
	 */
	public HomeEngine(Context context)
	{
		this.m_context = context;
		m_datadir = this.m_context.getFilesDir().getAbsolutePath();
		this.mObserverList = new HashMap<String, Handler>();
		this.bulletins = new ArrayList<TBulletin>();
		this.hotelList = new ArrayList<Hotel>();
		// refund starts as two nulls, which the refund reply treats as nothing held yet, so the
		// first valid reply is always accepted.
		this.refund = new String[2];
		this.mADList = new ArrayList<TAdList>();
		// Handler() binds to the constructing thread's Looper, so replies are handled on that
		// thread; a thread without a Looper makes this throw.
		this.handler = new UIHandler();
		username = ((MitazaApplication)((Activity)m_context).getApplication()).getUserInfo().username;
	}

	/**
	 * 设置回调句柄 key不能重复设置
	 */
	public void setObserver(String key, Handler handler)
	{
		// A second registration under an existing key is ignored rather than replacing the first,
		// so call removeObserver first to swap handlers; empty keys and null handlers are ignored
		// too.
		if (key != null && key.length() >= 1 && handler != null && !this.mObserverList.containsKey(key))
		this.mObserverList.put(key, handler);
	}

	/**
	 * 去处公共的观察者句柄
	 */
	public void removeObserver(String key)
	{
		if (this.mObserverList != null && key != null)
		{
			this.mObserverList.remove(key);
		}
	}
	/**
	 * The reply arrives as MSGWHAT_AD on the internal handler, which parses it, replaces mADList
	 * and caches the raw bytes.
	 */
	public void downloadAd(){
		// send request
		String location = SResources.HOST_NAME + SResources.LINK_AD;
		HttpEngine.getHttpEngine().begineGet(location, // link
				MSGWHAT_AD, // what
				handler, // handler
				m_context, // context
				false // show progress bar
		);
	}
	/**
	 * When the cache has content nothing happens here: mADList is left as it is and no message is
	 * posted. Only a missing or empty file triggers downloadAd.
	 */
	public void initAd(){
		// 本地没有广告缓存时才下载
		String ad_file = m_context.getFilesDir() + FileResources.FILE_AD;
		String ad_content = FileEngine.read(ad_file);
		if (ad_content == null || ad_content.length() <= 0){
			downloadAd();
		}
	}
	/**
	 * With clear set, the list is emptied now and a progress bar is shown, as for a fresh first
	 * page; without it, the requested page's hotels are appended when MSGWHAT_SPECIAL arrives.
	 */
	public void downloadSpecialHotel(String city, Context context, int page, boolean clear)
	{
		boolean showProgress = false;
		if (clear)
		{
			this.hotelList.clear();
			showProgress = true;
		}
		String location = SResources.HOST_NAME + SResources.LINK_GETSPECIALHOTEL;
		try
		{
			// The city is URL-encoded as UTF-8, and a null or empty city leaves the parameter out;
			// if the encoding throws, no request is sent at all.
			if (city != null && city.length() > 0)
				location += "&city="+URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		// Example: an empty city and page 3 give the base link followed by &onePage=10&page=3;
		// these parameters are joined with & and not ?.
		location += "&onePage="+ONEPAGE+"&page="+page;
		HttpEngine.getHttpEngine().begineGet(location, // link
				MSGWHAT_SPECIAL, // what
				this.handler, // handler
				context, // context
				showProgress, // show progress bar
				5
		);
	}
	
	/**
	 * The page size sent as onePage on special-hotel requests.
	 */
	public final static int ONEPAGE = 10;
	
	/**
	 * Loads the cached refund pair into refund first, then always requests a fresh copy; the reply
	 * replaces the pair only when its first string differs from the one held.
	 */
	public void downloadRefund(){
		String refundfile = m_context.getFilesDir() + FileResources.FILE_REFUND;
		String content = FileEngine.read(refundfile);
		if (content != null && content.length() > 0){
			ByteArrayInputStream byteInput = new ByteArrayInputStream(content.getBytes());
			RefundXMLParser xmlParser = new RefundXMLParser();
			this.refund = xmlParser.getRefund(byteInput);
		}
		String location = SResources.HOST_NAME + SResources.LINK_GETREFUND+"?username="+this.username;
		HttpEngine.getHttpEngine().begineGet(location, // link
			CMD_GETREFUND, // what
			this.handler, // handler
			m_context, // context
			false // show progress bar
		);
	}
	public static final String SPECIAL_MORE = "specialmore";
	/**
	 * Shows cached weather first by posting INIT_WEATHER when the cache parses, then may also
	 * download, so the observer can be told twice: once for the cache and once for the fresh
	 * reply.
	 */
	public void initWeather()
	{
		// result
		String weatherFile = this.m_context.getFilesDir() + FileResources.FILE_WEATHER;
		String content = FileEngine.read(weatherFile);
		TWeatherList temweatherlist = null;
		if (content != null && content.length() > 0){
			ByteArrayInputStream byteInput = new ByteArrayInputStream(content.getBytes());		
			try
			{
				temweatherlist = new WeatherXmlParser()
						.loadWeatherList(byteInput);
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			if (temweatherlist != null){
					// Only the first entry of the parsed list is kept.
					this.weather = temweatherlist.getWeather(0);	
					// Posting instead of notifying the observer directly defers the notification
					// to the handler's queue, which runs after this method returns.
					Message msg = Message.obtain();
					msg.what = INIT_WEATHER;
					this.handler.sendMessage(msg);
			}	
		}
		//缓存过期、解析失败或位置变化时重新下载天气
		if (FileEngine.isOutDate(weatherFile, FileResources.OUTTIME_WEATHER) || temweatherlist == null || SResources.isLocationChanged)	
		{
			this.downloadWeather();
		}
	}

	public void downloadWeather()
	{
		// send request
		String location = SResources.HOST_NAME + SResources.LINK_WEATHER;
		HttpEngine.getHttpEngine().begineGet(location, // link
				MSGWHAT_WEATHER, // what
				this.handler, // handler
				this.m_context, // context
				false // show progress bar
		);
	}
	
	/**
	 * Merges a downloaded bulletin reply into the cache file, newest first, keeping at most 50
	 * items. With no cache the reply is written as it is; otherwise the items are cut out by their
	 * tags and wrapped in a new list element.
	 */
	private void storeBulletin(String httpstring){
		if (httpstring == null || httpstring.length() < 1)return;
		String bulletinfile = m_context.getFilesDir()+ FileResources.FILE_BULLETIN;
		String filestring = FileEngine.read(bulletinfile);
		if (filestring == null || filestring.length() < 1){
			FileEngine.write(bulletinfile, httpstring, false);
		} else {
			String storestring = "";
			// Splitting on the closing tag leaves text before each <item>, such as the list
			// opening, which substring(item) drops; the piece after the last </item> has no <item>
			// and is skipped.
			String[] httpList = httpstring.split("</item>");
			if (httpList == null || httpList.length < 1)return;  //解析出错则返回
			int bulletincount = 0;
			for (int i=0; i<httpList.length; i++){
				String string = httpList[i];
				int item = string.indexOf("<item>");
				if (item >= 0){   //假如解析成功
					bulletincount = bulletincount+1;
					storestring = storestring + string.substring(item) +"</item>";
				}
			}
			if ( storestring == null || storestring.length() < 1)return; //检测是否可以提取出公告
            if (bulletincount >= 50){   //新公告已满50条，只保存新公告
            	storestring = "<list>" + storestring + "</list>";
				FileEngine.write(bulletinfile, storestring, false);
				return;
            }
			String[] fileList = filestring.split("</item>"); //追加本地已有的公告
			if (fileList != null && fileList.length >0){
				// Example: 3 downloaded items and 48 cached ones give 3 + 47 = 50, so the last
				// cached item is dropped and the new items stay at the top.
				for (int i=0; i<fileList.length; i++){
					String string = fileList[i];
					int item = string.indexOf("<item>");
					if (item >= 0) {
						bulletincount = bulletincount+1;
						storestring = storestring + string.substring(item)+ "</item>";
					}  else  continue;
					if (bulletincount >=50)  break;   //数量已经是50条则退出
				}
			}
			storestring = "<list>"+storestring+"</list>";
			FileEngine.write(bulletinfile, storestring, false);
		}
	}
	
	/**
	 * Fills bulletins with at most the first five cached items and posts INIT_BULLETIN, then
	 * downloads if the file is stale or yields no items. A cache that parses to nothing leaves
	 * bulletins unchanged.
	 */
	public void initBulletin(){
		String bulletinFile = this.m_context.getFilesDir() + FileResources.FILE_BULLETIN;
		String content = FileEngine.read(bulletinFile);
		List<TBulletin> temList = null;
		if (content != null && content.length() > 0){
			ByteArrayInputStream byteInput = new ByteArrayInputStream(content.getBytes());		
			BulletinXmlParser bulletinXmlParser = new  BulletinXmlParser();
			temList = bulletinXmlParser.getBulletin(byteInput);
			if (temList != null && temList.size() > 0){
				this.bulletins.clear();
				for (int i=0; i<HOMEBULLETINNUM&&i<temList.size();i++){
					this.bulletins.add(temList.get(i));
				}
				Message msg = Message.obtain();
				msg.what = INIT_BULLETIN;
				this.handler.sendMessage(msg);	
			}
		}
		if (FileEngine.isOutDate(bulletinFile, FileResources.OUTTIME_BULLETIN) || temList == null || temList.size()< 1){
			this.downloadBulletin();
		}		
	}
	
	/**
	 * The reply arrives as MSGWHAT_BULLETIN, which places it ahead of the current bulletins and
	 * merges it into the cache file.
	 */
	public void downloadBulletin()
	{
		String location = SResources.HOST_NAME + SResources.LINK_BULLETIN;
		HttpEngine.getHttpEngine().begineGet(location, // link
				MSGWHAT_BULLETIN, // what
				this.handler, // handler
				this.m_context, // context
				false // show progress bar
		);
	}

	/**
	 * Successful replies carry a bundle flag "done" and an Object array in obj whose second
	 * element is the response bytes. Each case parses those bytes, updates the engine's state and
	 * forwards a code to the "homepageact" observer; the special-hotel case also checks a
	 * "wrongurl" flag.
	 */
	private final class UIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case MSGWHAT_WEATHER:
			{
				// Without done, nothing changes and the observer is not told.
				if (msg.getData().getBoolean("done"))
				{
					// The raw bytes are kept so that the exact reply can be written to the cache,
					// but only after it has parsed into a weather list.
					byte[] data = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(
							(byte[]) ((Object[]) msg.obj)[1]);
					TWeatherList temweatherlist = null;
					try
					{
						temweatherlist = new WeatherXmlParser()
								.loadWeatherList(is);
					} catch (IOException e)
					{
						e.printStackTrace();
					} catch (XmlPullParserException e)
					{
						e.printStackTrace();
					}
					
					if (temweatherlist != null){
							weather = temweatherlist.getWeather(0);	
							FileEngine.writebytes( m_datadir + FileResources.FILE_WEATHER,
									data);
					}
				
					// The observer is told even when parsing failed; in that case weather still
					// holds its earlier value.
					Handler temobserver = mObserverList.get("homepageact");
					if (temobserver != null)
					{
						temobserver.sendEmptyMessage(MSGWHAT_WEATHER);
					}
				}
			} break ;
			// initWeather has already set weather from the cache; this case only forwards
			// MSGWHAT_WEATHER.
			case INIT_WEATHER:
			{
				Handler temobserver = mObserverList.get("homepageact");
				if (temobserver != null)
				{
					temobserver.sendEmptyMessage(MSGWHAT_WEATHER);
				}
				break ;
			}
			case MSGWHAT_SPECIAL:
			{
				if (msg.getData().getBoolean("done"))
				{
					byte[] bytte = (byte[]) ((Object[]) msg.obj)[1];
					// A missing or empty body still notifies the observer with MSGWHAT_SPECIAL and
					// leaves hotelList as it was, even when isResreshSpecial is set.
					if (bytte != null && bytte.length > 0)
					{
						InputStream input = new ByteArrayInputStream(bytte);
						List<Hotel> temhotellist = new HotelXmlParser()
								.getHotel(input);
						
						// 假如要刷新的话，清空原来的酒店列表
						if (isResreshSpecial)
						{
							hotelList.clear();
						}
						// A reply that parses to nothing adds nothing, so paging past the end
						// leaves the list unchanged.
						if (temhotellist != null && temhotellist.size() > 0){
							hotelList.addAll(temhotellist);
            			}
					}
					
					Handler temobserver = mObserverList.get("homepageact");
					if(temobserver!=null) {
						temobserver.sendEmptyMessage(MSGWHAT_SPECIAL);
					}
				} 
				else if(msg.getData().getBoolean("wrongurl")) { //请求出错时清空酒店列表
					
					hotelList.clear();
					
					Handler temobserver = mObserverList.get("homepageact");
					if(temobserver!=null) {
						temobserver.sendEmptyMessage(MSGWHAT_SPECIAL_WRONG);
					}
				}
			} break ;
			// Forwards MSGWHAT_SPECIAL so that the observer reads whatever hotelList holds at that
			// moment.
			case INIT_SPRCIAL:
			{
				Handler temobserver = mObserverList.get("homepageact");
				if(temobserver!=null) {
					temobserver.sendEmptyMessage(MSGWHAT_SPECIAL);
				}
				break ;
			}
			case MSGWHAT_BULLETIN:
			{
				if (msg.getData().getBoolean("done"))
				{
					byte[] bytte = (byte[]) ((Object[]) msg.obj)[1];
					if (bytte != null && bytte.length > 0)
					{
						InputStream input = new ByteArrayInputStream(bytte);
						BulletinXmlParser bulletinXmlParser = new  BulletinXmlParser();
						List<TBulletin> temList = bulletinXmlParser.getBulletin(input);
						// Example: with five bulletins shown and two new ones downloaded, the
						// merged list has seven, and the five kept are the two new ones followed
						// by the first three old ones.
						if (temList != null && temList.size() > 0)
						{
							// 合并到一个数组中，再截取；
							List<TBulletin> temList2 = new ArrayList<TBulletin>(); 
							temList2.addAll(temList);
							// Downloaded items go first so they win the five slots; after the
							// trim, the whole reply is handed to storeBulletin, which merges it
							// with the file instead of overwriting it.
							temList2.addAll(bulletins);
							bulletins.clear();
							for (int i=0; i<HOMEBULLETINNUM&&i<temList2.size();i++)
							{
								bulletins.add(temList2.get(i));
							}
							//将公告存入到本地
							storeBulletin(new String(bytte));
						}

						// The observer is told for any non-empty body, even one that parsed to no
						// bulletins and so left both the list and the cache untouched.
						Handler temobserver = mObserverList.get("homepageact");
						if(temobserver!=null) {
							temobserver.sendEmptyMessage(MSGWHAT_BULLETIN);
						}
					}
				} 
			} break ;
			// Forwards MSGWHAT_BULLETIN for the bulletins that initBulletin loaded from the cache.
			case INIT_BULLETIN:
			{
				Handler temobserver = mObserverList.get("homepageact");
				if(temobserver!=null) {
					temobserver.sendEmptyMessage(MSGWHAT_BULLETIN);
				}
			}
			case CMD_GETREFUND:
			{
				if (msg.getData().getBoolean("done")){
					byte[] bytte = (byte[]) ((Object[]) msg.obj)[1];
					if (bytte != null ){
						InputStream input = new ByteArrayInputStream(bytte);
						RefundXMLParser refundXmlParser = new  RefundXMLParser();
						String[] str = refundXmlParser.getRefund(input);
						// A reply is accepted only when it has exactly two strings and either no
						// first string is held yet or the new first string differs; an unchanged
						// first string means no cache write and no notification.
						if (str != null && str.length == 2 && (refund[0]== null || refund[0].length()<=0||!refund[0].equals(str[0]))) {
							refund[0] = str[0];
							refund[1] = str[1];
							// 写入文件
							FileEngine.writebytes( m_datadir + FileResources.FILE_REFUND,bytte);
							
							Handler temobserver = mObserverList.get("homepageact");
							if(temobserver!=null) {
								temobserver.sendEmptyMessage(CMD_GETREFUND);
							}
						}
					}
				}
			} break ;
			case INIT_REFUND:
			{
				// Forwards INIT_REFUND itself rather than CMD_GETREFUND, so the observer can tell
				// a cached load from a fresh download.
				Handler temobserver = mObserverList.get("homepageact");
				if(temobserver!=null) {
					temobserver.sendEmptyMessage(INIT_REFUND);
				}
			} 
			   break ;
			case MSGWHAT_AD:{
				if (msg.getData().getBoolean("done")){
					byte[] bytte = (byte[]) ((Object[]) msg.obj)[1];
					if (bytte != null && bytte.length > 0){
						InputStream input = new ByteArrayInputStream(bytte);
						TAdXmlParser tAdXmlParser = new  TAdXmlParser();
						List<TAdList> adlist= tAdXmlParser.getTAd(input);
						// The ad list and its cache file are replaced only by a reply that parses
						// to at least one entry, so a bad reply keeps the previous ads.
						if (adlist != null && adlist.size() > 0)
						{
							mADList.clear();
							mADList.addAll(adlist);
							FileEngine.writebytes( m_context.getFilesDir()+ FileResources.FILE_AD,bytte);
						}

						Handler temobserver = mObserverList.get("homepageact");
						if(temobserver!=null) {
							temobserver.sendEmptyMessage(MSGWHAT_AD);
						}
					}
				} 
			}break ;
			default:
				break;
			}
		}
	}
}
