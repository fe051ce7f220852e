/*
 * Reads a UTF-8 XML stream of contact records into a list of GuestInfo objects using a pull
 * parser, one record per contactManInfo element. The list is created at the document start. A
 * record is opened on each contactManInfo start tag, filled from its id, contactman and mobile
 * children, and added to the list on the matching end tag. The stream is closed whether parsing
 * succeeds or fails.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.GuestInfo;

public class GuestInfoXmlParser {

    /**
     * Created anew at START_DOCUMENT on each call, so a list already returned is not changed by
     * later calls.
     */
    private List<GuestInfo> infoList;  
    /**
     * Record being filled, set back to null once its contactManInfo element closes.
     */
    private GuestInfo info;
    
    public List<GuestInfo> getGuestInfo(InputStream in) {		
    	XmlPullParser xmlParser = Xml.newPullParser();  
        try {  
            xmlParser.setInput(in, "UTF-8");  
            int event = xmlParser.getEventType();  
            
            while (event!=XmlPullParser.END_DOCUMENT) {  
                switch(event) {  
                    case XmlPullParser.START_DOCUMENT:  
                        infoList = new ArrayList<GuestInfo>();  
                        break;  
                    case XmlPullParser.START_TAG:  
                    	if("contactManInfo".equals(xmlParser.getName())) {  
                    		info = new GuestInfo();               		
                        }
                    	if ("id".equals(xmlParser.getName())) {  
                    		// nextText reads the element's text and leaves the parser on its end
                    		// tag, so the next() at the bottom of the loop moves past it.
                    		info.id=xmlParser.nextText();  
                        }    
                    	if ("contactman".equals(xmlParser.getName())) {  
                    		info.guestName=(xmlParser.nextText());  
                        }  
                    	if ("mobile".equals(xmlParser.getName())) {  
                    		info.guestPhone=xmlParser.nextText();  
                        }  
                    	break;
                    case XmlPullParser.END_TAG:  
                        if("contactManInfo".equals(xmlParser.getName())) {  
                            infoList.add(info);  
                            // Cleared once the record is stored in the list.
                            info = null;  
                        }  

                        break;  
                    default:  
                        break;  
                }  
                event = xmlParser.next();  
            }  
        } catch (XmlPullParserException e) {  
            e.printStackTrace();  
            // A malformed or unreadable stream returns null, so callers must tell null apart from
            // an empty list, which means no contactManInfo elements were found.
            return null;
        } catch (IOException e) {  
            e.printStackTrace();  
            return null;
        }  
        finally{
        	try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return infoList;
    }


}
