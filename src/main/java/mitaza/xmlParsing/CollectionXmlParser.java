/*
 * Turns an XML stream into a list of Collection records, one per favorInfo element, with a pull
 * parser. Each record gets its favorId, hotelId and hotelName from child tags. The record being
 * built and the result list are held in fields, so each call resets them and they stay on the
 * instance between calls.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Collection;

public class CollectionXmlParser {

	private Collection coll;
	private List<Collection> collList;	
	/**
	 * Returns null on a parse or read error, and the finally block closes the stream in every
	 * case.
	 */
	public List<Collection> getCollection(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					collList = new ArrayList<Collection>();
					break;
				case XmlPullParser.START_TAG:					
					if("favorInfo".equals(parser.getName())) {
						coll = new Collection();
					} else if("favorId".equals(parser.getName())) {
						coll.favorId = parser.nextText();
					} else if("hotelId".equals(parser.getName())) {
						coll.hotelId = parser.nextText();
					} else if("name".equals(parser.getName())) {
						coll.hotelName = parser.nextText();
					}
					break;					
				case XmlPullParser.END_TAG:
					if("favorInfo".equals(parser.getName())) {
						// A record joins the list only when its favorInfo closes, and the field is
						// cleared for the next one.
						collList.add(coll);
						coll = null;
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
		return collList;
	}

}
