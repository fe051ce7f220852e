/*
 * Two readers for yidao replies, each closing the stream it is given and returning null on a read
 * or parse failure. One gives a two-entry array, content then id; the other lists cities with name
 * and ts.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.YidaoCity;

public class YidaoXmlParser {

	public String[] getYidaoInfo(InputStream in) {
		String[] info = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// The array exists only from the yidao element on, so a reply without it
					// returns null.
					if ("yidao".equals(parser.getName())) {
						info = new String[2];
					} else if ("content".equals(parser.getName()) && info != null) {
						// Each nextText call reads the element's text and leaves the parser on its
						// end tag.
						info[0] = parser.nextText();
					} else if ("id".equals(parser.getName()) && info != null) {
						info[1] = parser.nextText();
					}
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
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public List<YidaoCity> getYidaoCity(InputStream in) {
		List<YidaoCity> cityList = new ArrayList<YidaoCity>();
		YidaoCity city = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// cityName and ts count only inside a city element, which is added to the list
					// at its closing tag; a reply with no city gives an empty list, not null.
					if ("city".equals(parser.getName())) {
						city = new YidaoCity();
					} else if ("cityName".equals(parser.getName()) && city != null) {
						city.cityName = parser.nextText();
					} else if ("ts".equals(parser.getName()) && city != null) {
						city.ts = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("city".equals(parser.getName()) && city != null) {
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
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cityList;
	}
}
