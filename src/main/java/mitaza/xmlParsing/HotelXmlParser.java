/*
 * Turns UTF-8 XML responses into hotel entities using a pull parser: a hotel search list, a single
 * hotel's detail, and a hotel's image list. Each method walks the events once. It opens an object
 * on a container start tag, fills it from child elements by tag name, and stores it on the
 * container's end tag. The objects being built live in instance fields, and getHotel and
 * getHotelDetail share the hotel field. getHotel also writes the destination title and coordinates
 * into static SResources fields and keeps the search condition for getSearch. Parse or read errors
 * return null, and the stream is closed in a finally block.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import com.baidu.mapapi.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Hotel;
import mitaza.entity.HotelImgs;
import mitaza.entity.HotelIntro;
import mitaza.entity.Picture;
import mitaza.entity.SearchInfo;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class HotelXmlParser {
	private List<Hotel> hotelList;
	private Hotel hotel;
	private HotelIntro intro;
	private List<HotelIntro> introList;
	private Picture pic;

	/**
	 * Destination coordinates from the list element's lat and lon attributes, converted with
	 * UiUtils.str2double; if either is 0, no destination point is set.
	 */
	private double deslat; // 目的地
	private double deslon;

	/**
	 * Returns the last searchCondition seen by any getHotel call on this instance, or null if none
	 * has been parsed.
	 */
	public SearchInfo getSearch() {
		return search;
	}

	/**
	 * Non-null once a searchCondition element has been seen. It is never set back to null.
	 */
	private SearchInfo search; // 获取查询条件

	/**
	 * A hotel element opens a Hotel, its children fill it, and its end tag appends it to the list.
	 * Tags shared with the search condition (lat, lon, price, star, distance) are routed by
	 * whether a hotel is currently open.
	 */
	public List<Hotel> getHotel(InputStream in) {
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			xmlParser.setInput(in, "UTF-8");
			int event = xmlParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					hotelList = new ArrayList<Hotel>();
					break;
				case XmlPullParser.START_TAG:
					// The list element carries the page title and the destination; the coordinates
					// are kept both as parsed doubles and as the raw strings in SResources.des_lat
					// and des_lng.
					if ("list".equals(xmlParser.getName())) {// 获取头部标题
						SResources.TITLE_HOTEL = xmlParser.getAttributeValue(null, "name");
						deslat = UiUtils.str2double(xmlParser.getAttributeValue(null, "lat")); // 纬度
						deslon = UiUtils.str2double(xmlParser.getAttributeValue(null, "lon")); // 经度
						SResources.des_lat=xmlParser.getAttributeValue(null, "lat");
						SResources.des_lng=xmlParser.getAttributeValue(null, "lon");
					}
					if ("hotel".equals(xmlParser.getName())) {
						hotel = new Hotel();
					}
					if ("hotelId".equals(xmlParser.getName())) {

						hotel.hotelId = xmlParser.nextText();

					}
					// The hotel != null check stops name tags outside any hotel from being read
					// into a Hotel.
					if ("name".equals(xmlParser.getName()) && hotel != null) {

						hotel.hotelName = xmlParser.nextText();

					}
					if ("sowntown".equals(xmlParser.getName()) && hotel != null) {

						hotel.address = xmlParser.nextText();// 设置地址

					}
					if ("preferential".equals(xmlParser.getName())
							&& hotel != null) {

						hotel.preferential = xmlParser.nextText();// 优惠信息

					}
					if ("address".equals(xmlParser.getName()) && hotel != null) {

						hotel.addressDes = xmlParser.nextText();// 地址说明
					}
					if ("logo".equals(xmlParser.getName()) && hotel != null) {

						hotel.logo = xmlParser.nextText();

					}
					// Outside a hotel, lat, lon, price, star and distance go to the search, so
					// searchCondition may come before or after the hotels.
					if ("lat".equals(xmlParser.getName()) && (hotel != null || search != null)) {
						// For example, a lat tag inside searchCondition, or any lat seen after the
						// last hotel closed, sets search.lat, while the same tag inside hotel sets
						// hotel.latitude.
						if (hotel == null) {
							search.lat = xmlParser.nextText();
						} else {
							hotel.latitude = xmlParser.nextText();
						}
					}
					if ("lon".equals(xmlParser.getName()) && (hotel != null || search != null)) {
						if (hotel == null) {
							search.lon = xmlParser.nextText();
						} else {
							hotel.longitude = xmlParser.nextText();
						}
					}
					if ("price".equals(xmlParser.getName()) && (hotel != null || search != null)) {
						if (hotel == null) {
							search.price = xmlParser.nextText();
						} else {
							hotel.price = xmlParser.nextText();
						}
					}
                    if ("hotelCity".equals(xmlParser.getName())) {
                    hotel.city =xmlParser.nextText();
					}					
					if ("score".equals(xmlParser.getName()) && hotel != null) {
						hotel.hotelScore = xmlParser.nextText();
					}

					if ("star".equals(xmlParser.getName()) && (hotel != null || search != null)) {
						if (hotel == null) {
							search.star = xmlParser.nextText();
						} else {
							// Only the hotel's star is converted to int with UiUtils.str2int; the
							// search condition keeps the raw text.
							hotel.star =UiUtils.str2int(xmlParser.nextText());
						}
					}
					//以下标签为searchcondition内标签：
					if ("searchCondition".equals(xmlParser.getName())) {
						// A new SearchInfo replaces any earlier one, so fields missing from this
						// element are no longer carried over from a previous response.
						search = new SearchInfo();
					}
					if ("city".equals(xmlParser.getName())) {

						search.city = xmlParser.nextText();
					}
					if ("startDate".equals(xmlParser.getName())) {

						search.startDate = xmlParser.nextText();
					}
					if ("endDate".equals(xmlParser.getName())) {
						search.endDate = xmlParser.nextText();
					}
					// Inside a hotel, distance fills the hotel; elsewhere it fills the search
					// condition.
					if ("distance".equals(xmlParser.getName())) {
						if (hotel == null) {
							search.distance = xmlParser.nextText();
						} else {
							hotel.distance = xmlParser.nextText();
						}
					}
					if ("addressKey".equals(xmlParser.getName())) {
						search.addressKey = xmlParser.nextText();
					}
					if ("sort".equals(xmlParser.getName())) {
						search.sort = xmlParser.nextText();
					}
					if ("page".equals(xmlParser.getName())) {
						search.page = xmlParser.nextText();
					}
					if ("onePage".equals(xmlParser.getName())) {
						search.onePage = xmlParser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					if ("hotel".equals(xmlParser.getName()) && hotel != null) {
						// The destination point is set on each hotel end tag, and only when both
						// coordinates are non-zero. GeoPoint takes microdegrees, so a latitude of
						// 30.5 becomes 30500000. A response with no hotel elements leaves
						// SResources.des_geoPoint as it was.
						if (deslat != 0 && deslon != 0) {
							SResources.des_geoPoint = new GeoPoint((int) (deslat * 1E6),
									(int) (deslon * 1E6));
						}
						hotelList.add(hotel);
						// Cleared so that later lat, lon, price, star and distance tags go to the
						// search condition.
						hotel = null;
					}

					break;
				default:
					break;
				}
				event = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// A parse or read error returns null instead of the hotels read so far.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return hotelList;
	}

	// 获取酒店详情
	public Hotel getHotelDetail(InputStream in) {
		// Parses one hotel's detail. A Hotel is created at the document start and filled from
		// matching tags anywhere in the document. Each item inside items becomes a HotelIntro, and
		// the finished list is attached to hotel.introList when items closes.
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			xmlParser.setInput(in, "UTF-8");
			int event = xmlParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// Replaces the shared hotel field, so any hotel left over from getHotel on
					// this instance is dropped.
					hotel = new Hotel();
					break;
				case XmlPullParser.START_TAG:

					if ("hotelId".equals(xmlParser.getName())) {

						hotel.hotelId = xmlParser.nextText();

					}
					if ("name".equals(xmlParser.getName()) && hotel != null) {

						// A name inside an item becomes the intro's title; outside one it becomes
						// the hotel's name, because intro is null until an item opens and is reset
						// when it closes.
						if (intro != null) {
							intro.title = xmlParser.nextText();
						} else {
							hotel.hotelName = xmlParser.nextText();
						}

					}
					if ("sowntown".equals(xmlParser.getName()) && hotel != null) {

						hotel.address = xmlParser.nextText();// 设置地址
					}
					if ("logo".equals(xmlParser.getName()) && hotel != null) {

						hotel.logo = xmlParser.nextText();

					}
					if ("lat".equals(xmlParser.getName()) && hotel != null) {
						hotel.latitude = xmlParser.nextText();
					}
					if ("lon".equals(xmlParser.getName()) && hotel != null) {

						hotel.longitude = xmlParser.nextText();
					}
					if ("price".equals(xmlParser.getName()) && hotel != null) {

						hotel.price = xmlParser.nextText();
					}
					if ("score".equals(xmlParser.getName()) && hotel != null) {
						hotel.hotelScore = xmlParser.nextText();
					}
					if ("distance".equals(xmlParser.getName()) && hotel != null) {
						hotel.distance = xmlParser.nextText();
					}
					if ("star".equals(xmlParser.getName()) && hotel != null) {
						hotel.star = UiUtils.str2int(xmlParser.nextText());
					}
					if ("isCollection".equals(xmlParser.getName())
							&& hotel != null) {
						hotel.isCollection = UiUtils.str2int(xmlParser.nextText());
					}
					if ("image".equals(xmlParser.getName())) {
						// The picture's title comes from the image element's attribute, and its
						// address from a later url child.
						pic = new Picture();
						pic.title = xmlParser.getAttributeValue(null, "title");
					}
					if ("url".equals(xmlParser.getName())) {
						pic.picUrl = xmlParser.nextText();
					}
					if ("items".equals(xmlParser.getName())) {
						// A fresh list is made for each items element; it is handed to the hotel
						// and cleared when items closes.
						introList = new ArrayList<HotelIntro>();

					}
					if ("item".equals(xmlParser.getName())) {
						intro = new HotelIntro();
					}
					if ("value".equals(xmlParser.getName())) {
						intro.content = xmlParser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(xmlParser.getName())) {
						introList.add(intro);
						intro = null;
					}
					if ("items".equals(xmlParser.getName())) {
						hotel.introList = introList;
						introList = null;

					}
					break;
				default:
					break;
				}
				event = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Returns a Hotel even if none of its tags appeared, with no fields filled in by this
		// parser; null is returned only on a parse or read error.
		return hotel;
	}

	// 酒店图片
	private HotelImgs hotelImg;
	private List<HotelImgs> imgList;

	/**
	 * Builds one HotelImgs per images element from its title, imgId, imgType and image children.
	 * Here the image element's text is stored as the URL, and imgType goes through
	 * UiUtils.str2int.
	 */
	public List<HotelImgs> getHotelImgs(InputStream in) {
		XmlPullParser xmlParser = Xml.newPullParser();

		try {
			xmlParser.setInput(in, "UTF-8");
			int event = xmlParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					imgList = new ArrayList<HotelImgs>();
					break;
				case XmlPullParser.START_TAG:
					if ("images".equals(xmlParser.getName())) {
						hotelImg = new HotelImgs();
					}
					if ("title".equals(xmlParser.getName())) {
						hotelImg.title = xmlParser.nextText();

					}
					if ("imgId".equals(xmlParser.getName())) {
						hotelImg.imgId = xmlParser.nextText();

					}
					if ("imgType".equals(xmlParser.getName())) {
						hotelImg.imgType = UiUtils.str2int(xmlParser.nextText());

					}
					if ("image".equals(xmlParser.getName())) {

						hotelImg.imgUrl = xmlParser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:

					if ("images".equals(xmlParser.getName())) {

						imgList.add(hotelImg);
						// Cleared once the entry is stored in the list.
						hotelImg = null;
					}
					break;
				default:
					break;
				}
				event = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imgList;
	}

	

}
