/*
 * Reads a refund reply into a two-entry array, total at index 0 and available at index 1. Null
 * comes back when no refund element occurs or on a read or parse failure; the stream is closed in
 * every case.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RefundXMLParser {

	public String[] getRefund(InputStream in) {
		String[] refund = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("refund".equals(parser.getName())) {
						refund = new String[2];
					} else if ("total".equals(parser.getName()) && refund != null) {
						refund[0] = parser.nextText();
					} else if ("available".equals(parser.getName()) && refund != null) {
						refund[1] = parser.nextText();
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
		return refund;
	}
}
