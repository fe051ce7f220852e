/*
 * Builds a list of HotelEval entries from an XML stream with a pull parser, one entry per
 * commentInfo element. Nested userInfo, hotel and geoInfo elements each get their own object, held
 * in a field. While that field is non-null, shared tag names such as username, score, lat and lon
 * go to the nested object instead of the comment. When the nested element closes, its object is
 * attached to the current comment and the field is cleared. A comment joins the list when its
 * commentInfo closes.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Hotel;
import mitaza.entity.HotelEval;
import mitaza.entity.Location;
import mitaza.entity.Picture;
import mitaza.entity.UserInfo;
import mitaza.tools.UiUtils;

public class CommentXmlParser {

	private HotelEval eval;
	private List<HotelEval> evalList;
	private UserInfo user;
	private Hotel hotel;
	private Location location;

	/**
	 * Returns null on an XmlPullParserException or IOException. Otherwise it returns the list,
	 * which is empty if no commentInfo appears. The stream is closed in all cases.
	 */
	public List<HotelEval> getComment(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					evalList = new ArrayList<HotelEval>();
					break;
				// nextText leaves the parser on the leaf's END_TAG, and the next call to next
				// moves past it, so leaf end tags never reach the END_TAG case below.
				case XmlPullParser.START_TAG:
					if ("commentInfo".equals(parser.getName())) {
						eval = new HotelEval();
					} else if ("commentId".equals(parser.getName())) {
						eval.commentId = parser.nextText();
					} else if ("username".equals(parser.getName())) {
						if (user != null) {
							user.username = parser.nextText();
						} else {
							eval.username = parser.nextText();
						}
					} else if ("created".equals(parser.getName())) {
						eval.publishTime = parser.nextText();
					} else if ("content".equals(parser.getName())) {
						eval.content = parser.nextText();
					} else if ("score".equals(parser.getName())) {
						// For example, a score read between hotel and /hotel becomes
						// hotel.hotelScore. A score read after /hotel lands in eval.evalScore,
						// because the hotel field has been cleared.
						if (hotel != null) {
							hotel.hotelScore = parser.nextText();
						} else {
							eval.evalScore = parser.nextText();
						}
					} else if ("title".equals(parser.getName())) {
						eval.evalTitle = parser.nextText();
					} else if ("imageId".equals(parser.getName())) {
						eval.picPath = UiUtils.buildPicLink(parser.nextText(), 5);
					} else if ("userInfo".equals(parser.getName())) {
						user = new UserInfo();
					} else if ("nickname".equals(parser.getName())) {
						user.nickname = parser.nextText();
					} else if ("avatarId".equals(parser.getName())) {
						user.avatar = new Picture(UiUtils.buildPicLink(parser.nextText(), 0), null);
					} else if ("hotel".equals(parser.getName())) {
						hotel = new Hotel();
					} else if ("name".equals(parser.getName())) {
						hotel.hotelName = parser.nextText();
					} else if ("hotelId".equals(parser.getName())) {
						hotel.hotelId = parser.nextText();
					} else if ("star".equals(parser.getName())) {
						hotel.star = UiUtils.str2float(parser.nextText());
					} else if ("lat".equals(parser.getName())) {
						if (hotel != null) {
							hotel.latitude = parser.nextText();
						} else {
							// Outside both hotel and geoInfo the lat value is not read, and its
							// text goes by as an ignored event.
							if (location != null) {
								location.lat = parser.nextText();
							}
						}
					} else if ("lon".equals(parser.getName())) {
						if (hotel != null) {
							hotel.longitude= parser.nextText();
						} else {
							if (location != null) {
								location.lon = parser.nextText();
							}
						}
					} else if ("geoInfo".equals(parser.getName())) {
						location = new Location();
					} else if ("version".equals(parser.getName())) {
						location.version = parser.nextText();
					} else if ("platform".equals(parser.getName())) {
						location.platform = parser.nextText();
					} else if ("specific".equals(parser.getName())) {
						location.specific = parser.nextText();
					} else if ("city".equals(parser.getName())) {
						location.city = parser.nextText();
					}
					break;
				// Each nested object is moved onto the comment only while a comment is open. The
				// field is then cleared, so the next tag with a shared name goes back to the
				// comment.
				case XmlPullParser.END_TAG:
					if ("userInfo".equals(parser.getName())) {
						if (eval != null) {
							eval.info = user;
							user = null;
						}
					} else if ("geoInfo".equals(parser.getName())) {
						if (eval != null) {
							eval.loaction = location;
							location = null;						
						}
					} else if ("hotel".equals(parser.getName())) {
						if (eval != null) {
							eval.hotel = hotel;
							hotel = null;
							break;
						}
					} else if ("commentInfo".equals(parser.getName())) {
						evalList.add(eval);
						eval = null;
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
		return evalList;
	}
}
