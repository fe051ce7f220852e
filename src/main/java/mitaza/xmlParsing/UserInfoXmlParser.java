/*
 * Reads one user record from an XML stream into a UserInfo object. Only start tags are handled. A
 * user tag creates the object, and every other recognised tag copies its text into a field,
 * converting credit, taobaocredit and complete with UiUtils.str2int. Tags seen while user is null
 * are ignored. Parse or read errors return null, and the stream is closed in finally.
 */
package mitaza.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Picture;
import mitaza.entity.UserInfo;
import mitaza.tools.UiUtils;

public class UserInfoXmlParser {

	/**
	 * There is no reset at document start, so this keeps its value across calls. A document with
	 * no user tag returns the object from an earlier call, or null on the first call.
	 */
	private UserInfo user;
	public UserInfoXmlParser() {
		
	}
	
	public UserInfo getUserInfo(InputStream inStream){		
		
		// This logs at error level each time parsing starts.
		Log.e("User","read xml....");
		XmlPullParser parser = Xml.newPullParser();
		try { 
            parser.setInput(inStream, "UTF-8"); 
            int type = parser.getEventType(); 
            
            while (type != XmlPullParser.END_DOCUMENT ) {
               switch (type) 
               { 
                   case XmlPullParser.START_TAG: 
                       // If the stream holds several user elements, each one replaces the last.
                       // Only the final one is returned, carrying the fields set after its own
                       // start tag.
                       if ("user".equals(parser.getName())) { 
                           user = new UserInfo(); 
                       } 
                       else if ("username".equals(parser.getName()) && user !=null ) {
                    	   // new String gives a separate String object holding the same characters
                    	   // as the parsed text.
                    	   user.username =  new String(parser.nextText()); 
                       } 
                       else if ("nickname".equals(parser.getName()) && user !=null ) {
                    	   user.nickname =  new String(parser.nextText()); 
                       }                        
                       else if ("mobile".equals(parser.getName()) && user !=null) {
                    	   user.mobile =  new String(parser.nextText()); 
                       } 
                       else if ("gender".equals(parser.getName()) && user !=null) {
                    	   user.gender =  new String(parser.nextText()); 
                       } 
                       else if ("birthday".equals(parser.getName()) && user !=null) {
                    	   user.birthday =  new String(parser.nextText()); 
                       } 
                       else if ("city".equals(parser.getName()) && user !=null) {
                    	   user.city =  new String(parser.nextText()); 
                       } 
                       else if ("credit".equals(parser.getName()) && user !=null) {
                    	   // credit, taobaocredit and complete are stored as ints via
                    	   // UiUtils.str2int. The other numeric-looking fields, such as id, score
                    	   // and level, stay as strings.
                    	   user.credit = UiUtils.str2int(parser.nextText()); 
                       } 
                       else if ("taobaocredit".equals(parser.getName()) && user !=null) {
                    	   user.taobaocredit = UiUtils.str2int(parser.nextText()); 
                       } 
                       else if ("email".equals(parser.getName()) && user !=null) {
                    	   user.email =  new String(parser.nextText()); 
                       } 
                       else if ("note".equals(parser.getName()) && user !=null) {
                    	   user.note =  new String(parser.nextText());
                       } 
                       else if ("password".equals(parser.getName()) && user !=null) {
                    	   user.password = parser.nextText(); 
                       } 
                       else if ("id".equals(parser.getName()) && user !=null) {
                    	   user.id = parser.nextText(); 
                       } 
                       else if ("score".equals(parser.getName()) && user !=null) {
                    	   user.score = parser.nextText(); 
                       } 
                       else if ("level".equals(parser.getName()) && user !=null) {
                    	   user.level = parser.nextText(); 
                       } 
                       else if ("faith".equals(parser.getName()) && user !=null) {
                    	   user.faith = parser.nextText(); 
                       } 
                       else if ("complete".equals(parser.getName()) && user !=null) {
                    	   user.complete = UiUtils.str2int(parser.nextText()); 
                       } 
                       else if ("lianghao".equals(parser.getName()) && user !=null) {
                    	   user.lianghao = parser.nextText(); 
                       } 
                       else if ("city".equals(parser.getName()) && user !=null) {
                    	   user.setCity(parser.nextText()); 
                       } 
                       else if ("avatarId".equals(parser.getName()) && user !=null) {
                    	   // The avatar link is built with mode 1, unlike the mode 0 used for
                    	   // other pictures in these parsers.
                    	   String picUrl = UiUtils.buildPicLink(parser.nextText(), 1);
                    	   // The avatar is set only when the link is non-null and longer than one
                    	   // character. For example, a result of length 0 or 1 leaves the existing
                    	   // avatar unchanged.
                    	   if(!(picUrl==null||picUrl.length()<=1))
                    	   	   user.setAvatar(new Picture(picUrl,null));
                       } 
                       else if ("regdate".equals(parser.getName()) && user !=null) {
                    	   user.regdate = parser.nextText(); 
                       } 
                       // The switch has no other cases, so every event type other than START_TAG
                       // falls through to parser.next().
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
		return user;
	}
	
	}
