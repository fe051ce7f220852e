/*
 * Four pull-parser readers for hotel XML: one hotel's details with its image list, a list of
 * hotels, a list of image entries, and a list of cities with counts and pictures. Each method runs
 * the same loop: create the container on START_DOCUMENT, fill the current object from child tags
 * with nextText, and add the object when its wrapper tag closes. The objects being built sit in
 * instance fields, so each call resets the ones it uses. Every method returns null on a parse or
 * read error and closes the stream in its finally block.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.FineHotelCity;
import mitaza.entity.FineHotelImgInfo;
import mitaza.entity.Hotel;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class FineHotelXmlParser {

	/**
	 * hotelInfo and imgList serve getFineHotelInfo. hotel, specialInfo and city are the items
	 * currently being filled by the three list readers.
	 */
	private Hotel hotelInfo;
	private Hotel hotel;
	private FineHotelImgInfo specialInfo;
	private FineHotelCity city;

	private List<Hotel> infoList;
	private List<FineHotelImgInfo> specialList;
	private List<FineHotelCity> cityList;

	private List<String> imgList;

	// 饭店详细信息
	public Hotel getFineHotelInfo(InputStream is) {
		// Parses a single hotel. The Hotel is created on START_DOCUMENT, so a well-formed document
		// with none of these tags still yields a Hotel whose fields are unset. A repeated tag name
		// overwrites the earlier value, because each match is assigned directly.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					hotelInfo = new Hotel();
					break;
				case XmlPullParser.START_TAG:
					if ("hotelId".equals(parser.getName())) {
						hotelInfo.hotelId = parser.nextText();
					} else if ("name".equals(parser.getName())) {
						hotelInfo.hotelName = parser.nextText();
					} else if ("price".equals(parser.getName())) {
						hotelInfo.price = parser.nextText();
					} else if ("hotelCity".equals(parser.getName())) {
						hotelInfo.city = parser.nextText();
					} else if ("address".equals(parser.getName())) {
						hotelInfo.addressDes = parser.nextText();
					} else if ("lat".equals(parser.getName())) {
						hotelInfo.latitude = parser.nextText();
					} else if ("lon".equals(parser.getName())) {
						hotelInfo.longitude = parser.nextText();
					} else if ("content".equals(parser.getName())) {
						hotelInfo.hotelContent = parser.nextText();
					} else if ("imgList".equals(parser.getName())) {
						// Each imgList start begins a new list, so the hotel gets only the img
						// values collected since the latest imgList opened.
						imgList = new ArrayList<String>();
					} else if ("img".equals(parser.getName())) {
						imgList.add(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// The list is attached to the hotel only when imgList closes.
					if ("imgList".equals(parser.getName())) {
						hotelInfo.imgInfoList = imgList;
					} 
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return hotelInfo;
	}

	// 饭店列表
	public List<Hotel> getFineHotelList(InputStream is) {
		// Collects one Hotel per bHotel element. Title and content are not stored on any hotel but
		// written to static SResources fields, so other code can read them after the call and a
		// later call overwrites them.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infoList = new ArrayList<Hotel>();
					break;
				case XmlPullParser.START_TAG:
					if ("bHotel".equals(parser.getName())) {
						hotel = new Hotel();
					} else if ("hotelId".equals(parser.getName())) {
						hotel.hotelId = parser.nextText();
					} else if ("img".equals(parser.getName())) {
						// Here img fills the hotel's logo, whereas in getFineHotelInfo img entries
						// form the image list.
						hotel.logo = parser.nextText();
					} else if ("name".equals(parser.getName())) {
						hotel.hotelName = parser.nextText();
					} else if ("price".equals(parser.getName())) {
						hotel.price = parser.nextText();
					} else if ("address".equals(parser.getName())) {
						hotel.address = parser.nextText();
					} else if ("title".equals(parser.getName())) {
						SResources.fine_special_title = parser.nextText();
					} else if ("content".equals(parser.getName())) {
						SResources.fine_special_content = parser.nextText();
					} 
					break;
				case XmlPullParser.END_TAG:
					if ("bHotel".equals(parser.getName())) {
						infoList.add(hotel);
						hotel = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return infoList;
	}

	// 特价房Wall
	public List<FineHotelImgInfo> getSpecialList(InputStream is) {
		// Collects one FineHotelImgInfo per bHotelInfo element, copying type, img and content as
		// raw text.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					specialList = new ArrayList<FineHotelImgInfo>();
					break;
				case XmlPullParser.START_TAG:
					if ("bHotelInfo".equals(parser.getName())) {
						specialInfo = new FineHotelImgInfo();
					} else if ("type".equals(parser.getName())) {
						specialInfo.type = parser.nextText();
					} else if ("img".equals(parser.getName())) {
						specialInfo.imgUrl = parser.nextText();
					} else if ("content".equals(parser.getName())) {
						specialInfo.imgContent = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("bHotelInfo".equals(parser.getName())) {
						specialList.add(specialInfo);
						specialInfo = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return specialList;
	}

	// 特价房城市列表
	public List<FineHotelCity> getFineCityList(InputStream is) {
		// Collects one FineHotelCity per cityNum element. The city's image id is turned into a
		// link with UiUtils.buildPicLink, while number is kept as a string.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					cityList = new ArrayList<FineHotelCity>();
					break;
				case XmlPullParser.START_TAG:
					if ("cityNum".equals(parser.getName())) {
						city = new FineHotelCity();
					} else if ("city".equals(parser.getName())) {
						city.city = parser.nextText();
					} else if ("number".equals(parser.getName())) {
						city.num = parser.nextText();
					} else if ("img".equals(parser.getName())) {
						city.imgUrl = UiUtils.buildPicLink(parser.nextText(), 0);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("cityNum".equals(parser.getName())) {
						// A document with no cityNum elements returns an empty list, because
						// cityList is created on START_DOCUMENT before any tag is read.
						cityList.add(city);
						city = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cityList;
	}

}
