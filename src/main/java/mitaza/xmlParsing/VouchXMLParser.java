/*
 * Reads a vouch reply into a VouchInfo: two numeric fields converted by UiUtils.str2int and two
 * text fields copied as written. The object is created at the vouch element, so tags before it are
 * ignored and a reply without it yields null, as does any read or parse failure; the stream is
 * closed on every path.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.VouchInfo;
import mitaza.tools.UiUtils;

public class VouchXMLParser {

	public VouchInfo getVouch(InputStream in) {
		VouchInfo vouch = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// A second vouch element starts a fresh object, dropping the values read so
					// far.
					if ("vouch".equals(parser.getName())) {
						vouch = new VouchInfo();
					} else if ("isVouch".equals(parser.getName()) && vouch != null) {
						vouch.isVouch = UiUtils.str2int(parser.nextText());
					} else if ("vouchType".equals(parser.getName()) && vouch != null) {
						vouch.vouchType = UiUtils.str2int(parser.nextText());
					} else if ("lastCancelTime".equals(parser.getName()) && vouch != null) {
						vouch.lastCancelTime = parser.nextText();
					} else if ("description".equals(parser.getName()) && vouch != null) {
						vouch.description = parser.nextText();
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
		return vouch;
	}
}
