/*
 * Parses bulletin XML into a list of TBulletin objects, accepting either a string or a stream. The
 * string form encodes the text as UTF-8 bytes and passes them to the stream form. The stream form
 * walks the pull-parser events, fills the open bulletin from the child elements it knows, and adds
 * the bulletin to the result list on its end tag.
 */
package mitaza.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Picture;
import mitaza.entity.TBulletin;
import mitaza.tools.UiUtils;

public class BulletinXmlParser {
	/**
	 * tList is recreated at every document start; tBulletin is null between items, and every
	 * branch below checks for that.
	 */
	private List<TBulletin> tList;
	private TBulletin tBulletin;
	/**
	 * Returns null for a null or empty string, and also when UTF-8 encoding fails, before any
	 * parsing starts.
	 */
	public List<TBulletin> getBulletin(String xml) {
		if(xml == null || xml.length() < 1){
			return null;
		}
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(in == null){
			return null;
		}
		return getBulletin(in);
	}
	/**
	 * Builds one TBulletin per item element. Child elements are only read while
	 * an item is open. Returns null on parse or read errors, and the stream is closed in every
	 * case.
	 */
	public List<TBulletin> getBulletin(InputStream in) {
		Log.e("TBulletin", "read xml....");
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					tList = new ArrayList<TBulletin>();
					break;
				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						tBulletin = new TBulletin();
					}
					if ("type".equals(parser.getName())&&tBulletin!=null) {
						tBulletin.setType(UiUtils.str2int(parser.nextText()));
					}else if ("title".equals(parser.getName())&&tBulletin!=null) {
						tBulletin.setTitle(new String(parser.nextText()));
					} else if ("content".equals(parser.getName())&&tBulletin!=null) {
						tBulletin.setContent(new String(parser.nextText()));
					}else if ("imageId".equals(parser.getName())&&tBulletin!=null) {
						String picUrl= parser.nextText();
						// The image id is turned into a link by buildPicLink; a result that is
						// null or only one character long leaves the picture unset.
						picUrl = UiUtils.buildPicLink(picUrl,0);
						if(picUrl!=null&&picUrl.length()>1){
							tBulletin.setPic(new Picture(picUrl,null));
						}
					}else if("id".equals(parser.getName())&&tBulletin!=null){
						tBulletin.setId(new String(parser.nextText()));
					}else if("urltitle".equals(parser.getName())&&tBulletin!=null){
						tBulletin.setUrltitle(parser.nextText());
					}else if("urllink".equals(parser.getName())&&tBulletin!=null){
						tBulletin.setUrllink(parser.nextText());
					}else if("imagelink".equals(parser.getName())&&tBulletin!=null){
						tBulletin.setImagelink(parser.nextText());
					}else if("created".equals(parser.getName())&&tBulletin!=null){
						tBulletin.setTime(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:

					// An item end tag with no open bulletin adds nothing to the list.
					if ("item".equals(parser.getName())&&tBulletin!=null) {
						tList.add(tBulletin);
						tBulletin = null;
					}

					break;

				}
				// Values read with nextText leave the parser on their own end tag, and this next()
				// steps over it.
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
		return tList;
	}

}
