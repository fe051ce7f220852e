/*
 * Reads ad groups from an XML stream into a list of TAdList objects. Each item start tag opens a
 * group, taking its position from the first attribute, along with a fresh TAd list. Each ad start
 * tag opens an ad, and its child tags fill it. End tags then close the current ad, group or whole
 * list in that order of nesting, shared through the four fields. Parse or read errors return null,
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
import mitaza.entity.TAd;
import mitaza.entity.TAdList;
import mitaza.tools.UiUtils;

public class TAdXmlParser {
	private List<TAdList> tadlists;
	private TAdList tads ;
	private List<TAd> tadList ;
	private TAd tad ;
	
	public TAdXmlParser() {

	}

	public List<TAdList> getTAd(InputStream inStream) {
		 // This logs at error level each time parsing starts.
		 Log.e("TAd","read xml....");
		 XmlPullParser parser = Xml.newPullParser(); 
		 try {
		  parser.setInput(inStream, "UTF-8"); 
		  int type = parser.getEventType(); 
		  
		  while (type != XmlPullParser.END_DOCUMENT ) {
			switch (type) 
		    { 
		     case XmlPullParser.START_DOCUMENT: 
		            tadlists = new ArrayList<TAdList>(); 
		            break; 
		            
		        case XmlPullParser.START_TAG: 
		            if ("item".equals(parser.getName())) { 
		            	tads = new TAdList(); 
		            	tadList = new ArrayList<TAd>();
		            	// The position is read from attribute index 0, whatever that attribute is
		            	// named, and converted with UiUtils.str2int.
		            	tads.setAdPos(UiUtils.str2int(parser.getAttributeValue(0)));
		            } 
		            else if ("ad".equals(parser.getName())) { 
		            	tad = new TAd(); 
		            } 
		            else if ("id".equals(parser.getName())) { 
		            	tad.setId(UiUtils.str2int(parser.nextText())); 
		            } 
		            else if ("img".equals(parser.getName()) && tad !=null) {
                    	tad.setADPic(new Picture(UiUtils.buildPicLink(parser.nextText(), 0),null));
		            }  
		            else if ("url".equals(parser.getName())&& tad !=null) {
		             	tad.setLink(parser.nextText());
		            } 
		            else if ("content".equals(parser.getName())&& tad !=null){
			             	tad.setContent(parser.nextText());
			        } 
					break;
					
				case XmlPullParser.END_TAG: 
					// The ad joins the current group only while both the ad and the group's list
					// exist. An ad outside any item is not added.
					if ("ad".equals(parser.getName()) && tad!=null && tadList!=null) {
						tadList.add(tad);
						tad = null;
					}
					else if ("item".equals(parser.getName()) && tads!=null) {
						// The group gets its list of ads, is stored, and then both references are
						// cleared so the next item starts fresh.
						tads.setAds(tadList);
						tadlists.add(tads);
						tadList = null;
						tads=null;
					}
					else if ("adlist".equals(parser.getName()) && tads!=null) {
						tadlists.add(tads);
						tads = null;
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
		return tadlists;
	}

}
