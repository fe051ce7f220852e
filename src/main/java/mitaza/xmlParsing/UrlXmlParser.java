/*
 * Offers two independent single-pass readers over an XML stream. getAppUrl returns the text of a
 * url element. getLogoUrl returns a three-slot array holding an image link, a start time and an
 * end time. Both return null on parse or read errors and close the stream in finally.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.tools.UiUtils;

public class UrlXmlParser {
	/**
	 * This keeps its value across calls on the same instance, so a document with no url element
	 * returns whatever the field last held.
	 */
	private String url="";
	private String[] logoPic;
	public UrlXmlParser() {

	}

	public String getAppUrl(InputStream inStream) {
		 XmlPullParser parser = Xml.newPullParser(); 
		 try {
		  parser.setInput(inStream, "UTF-8"); 
		  int type = parser.getEventType(); 
		  
		  while (type != XmlPullParser.END_DOCUMENT ) {
			switch (type) { 		            
		        case XmlPullParser.START_TAG: 

		            // Each url tag overwrites the previous one, so the last url in the document is
		            // the one returned.
		            if ("url".equals(parser.getName())) {
		            	url = parser.nextText();
		            } 
					break;
			
				default:
					break;
			}
			type = parser.next(); 
		}
		} catch (XmlPullParserException e) {   	  		
			e.printStackTrace();   
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public String[] getLogoUrl(InputStream inStream) {
		 XmlPullParser parser = Xml.newPullParser(); 
		 try {
		  parser.setInput(inStream, "UTF-8"); 
		  int type = parser.getEventType(); 
		  
		  while (type != XmlPullParser.END_DOCUMENT ) {
			switch (type) {
		           
		        case XmlPullParser.START_TAG:
		            if ("imageId".equals(parser.getName())) {
		            	// Array layout: slot 0 is the image link built by UiUtils.buildPicLink
		            	// with mode 0, slot 1 is startTime and slot 2 is endTime.
		            	logoPic[0] = UiUtils.buildPicLink(parser.nextText(), 0);
		            } 
		            else if ("startTime".equals(parser.getName())) {
		            	logoPic[1] = parser.nextText();
		            }
		            // After nextText the parser sits on the same element's end tag, so getName
		            // still returns the tag just read. This separate if therefore never matches
		            // the same element twice.
		            if ("endTime".equals(parser.getName())) {
		            	logoPic[2] = parser.nextText();
		            }
					break;
					
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event, so the array exists before any START_TAG
					// uses it. Slots whose tags are absent stay null.
					logoPic = new String[3];
					break;
		            
				default:
					break;
			}
			type = parser.next(); 
		}
		} catch (XmlPullParserException e) {   	  		
			e.printStackTrace();   
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logoPic;
	}
}
