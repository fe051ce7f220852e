/*
 * Turns an XML stream of item elements into TRecommendSoftware objects. The fields softList and
 * soft hold the list and the entry being built. Each item start tag opens an entry, child tags set
 * its fields through setters, and the item end tag appends it. Parse or read errors return null,
 * and the stream is closed in finally.
 */
package mitaza.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Picture;
import mitaza.entity.TRecommendSoftware;
import mitaza.tools.UiUtils;

public class RecSoftwareXmlParser {
	private List<TRecommendSoftware> softList ;
	private TRecommendSoftware soft;
	
	public RecSoftwareXmlParser() {

	}
	public List<TRecommendSoftware> getRecSoftware(InputStream inStream) {
		 // This logs at error level on every call, so the message appears even when error-level
		 // filtering is applied.
		 Log.e("Software","read xml....");
		 XmlPullParser parser = Xml.newPullParser(); 
		 try {
		  parser.setInput(inStream, "UTF-8"); 
		  int type = parser.getEventType(); 
		  
		  while (type != XmlPullParser.END_DOCUMENT ) {
			switch (type) 
		    { 
		     case XmlPullParser.START_DOCUMENT: 
		            softList = new ArrayList<TRecommendSoftware>(); 
		            break; 
		           
		        case XmlPullParser.START_TAG: 
		            if ("item".equals(parser.getName())) { 
		            	soft = new TRecommendSoftware(); 
		            } 
		            else if ("iconlink".equals(parser.getName())) { 
	                    // The tag text goes through UiUtils.buildPicLink with mode 0, and the
	                    // resulting link is wrapped in a Picture whose second argument is null.
	                    soft.setIconlink(new Picture(UiUtils.buildPicLink(parser.nextText(), 0),null));  
		            } 
		            else if ("name".equals(parser.getName()) && soft !=null ) { 
		            	soft.setName(parser.nextText()); 
		            } 
		            else if ("version".equals(parser.getName()) && soft !=null) {
		            	soft.setVersion(parser.nextText());
		            } 
		            else if ("cost".equals(parser.getName()) && soft !=null) {
		            	soft.setCost(parser.nextText());
		            } 
		            else if ("link".equals(parser.getName()) && soft !=null) {
		            	soft.setLink(parser.nextText());
		            } 
		            else if ("des".equals(parser.getName()) && soft !=null) {
		            	soft.setDes(parser.nextText()); 
		            }
					break;
					
				case XmlPullParser.END_TAG: 
					// The null check keeps a stray item end tag from adding a null entry.
					// Resetting soft afterwards stops later field tags from changing an entry that
					// has already been stored.
					if ("item".equals(parser.getName())&& soft!=null) {
						softList.add(soft);
						soft = null;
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
		return softList;
	}
}
