/*
 * Reads a status response into one HttpResult. The result element's first attribute, converted by
 * UiUtils.str2int, becomes the code, and the msg element's text becomes the info. Parse or read
 * errors return null, and the stream is closed either way.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.HttpResult;
import mitaza.tools.UiUtils;

public class HttpResultXMLParser {

	private HttpResult result;

	public HttpResult getHttpResult(InputStream in) {

		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(in, "UTF-8");
			int event = xmlParser.getEventType();

			while (event!=XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					result = new HttpResult();
					break;
				case XmlPullParser.START_TAG:

					if ("result".equals(xmlParser.getName())) {

						// getAttributeValue(0) takes the first attribute by position, whatever its
						// name, so the attribute order in the result element matters.
						result.setResultCode(UiUtils.str2int(xmlParser.getAttributeValue(0)));
					}
					if ("msg".equals(xmlParser.getName())) {

						result.setResultInfo(new String(xmlParser.nextText()));
					}

					break;
				case XmlPullParser.END_TAG:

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

		return result;
	}

}
