/*
 * Builds a list of PriceTrend objects from an XML stream by walking pull-parser events. The fields
 * mList and price carry state between events: the document start creates the list, each trendList
 * start tag creates a new PriceTrend, its child tags fill it, and the matching end tag appends it.
 * Any parse or read error returns null, and the finally block closes the stream on every path.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.PriceTrend;

public class PriceTrendXmlParser {
	private List<PriceTrend> mList;
	private PriceTrend price;
	
	public PriceTrendXmlParser() {

	}

	public List<PriceTrend> getPriceTrend(InputStream inStream) {
		 XmlPullParser parser = Xml.newPullParser(); 
		 try {
		  parser.setInput(inStream, "UTF-8"); 
		  int type = parser.getEventType(); 
		  
		  while (type != XmlPullParser.END_DOCUMENT ) {
			switch (type) 
		    { 
		     case XmlPullParser.START_DOCUMENT: 
		            mList = new ArrayList<PriceTrend>(); 
		            break; 
		           
		        case XmlPullParser.START_TAG: 
		            if ("trendList".equals(parser.getName())) { 
		            	price = new PriceTrend(); 
		            } 
		            else if ("number".equals(parser.getName())) { 
		            	// nextText reads the element's text and leaves the parser on that
		            	// element's end tag, so the loop never sees the END_TAG of child fields;
		            	// only trendList end tags reach the END_TAG branch.
		            	price.num = parser.nextText(); 
		            } 
		            else if ("priceinterval".equals(parser.getName())) {
		            	price.priceinterval = parser.nextText();
		            } 
		            else if ("srarchprice".equals(parser.getName())) { 
		            	price.srarchprice = parser.nextText();
		            } 
					break;
					
				case XmlPullParser.END_TAG: 
					if ("trendList".equals(parser.getName())) {
						// Appending and then clearing price ensures each trendList becomes exactly
						// one list entry. Field tags that come after this and before the next
						// trendList find price null.
						mList.add(price);
						price = null;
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
		return mList;
	}
}
