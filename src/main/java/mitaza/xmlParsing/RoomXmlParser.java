/*
 * Reads roomInfo elements from an XML stream into Room objects and returns them ordered by
 * fullness inside each list element. Rooms are first sorted into two holding lists by isfull. When
 * a list element closes, the holding lists are copied into roomList, isfull 0 rooms first, and
 * then emptied. The first event, START_DOCUMENT, creates all three lists on every call. Parse or
 * read errors return null, and the stream is closed in finally.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Room;
import mitaza.tools.UiUtils;

public class RoomXmlParser {
	private List<Room> roomList;
	private Room room;
	private List<Room> hasRoomList;//isfull为0的房间列表
	private List<Room> noHasRoomList;//isfull为1的房间列表
	
	public RoomXmlParser() {

	}

	public List<Room> getRoom(InputStream inStream) {
		 XmlPullParser parser = Xml.newPullParser(); 
		 try {
		  parser.setInput(inStream, "UTF-8"); 
		  int type = parser.getEventType();
		  while (type != XmlPullParser.END_DOCUMENT ) {
			switch (type) {
		    case XmlPullParser.START_DOCUMENT: 
		            roomList = new ArrayList<Room>(); 
		            hasRoomList = new ArrayList<Room>(); 
		            noHasRoomList = new ArrayList<Room>();
		            break; 
		           
		        case XmlPullParser.START_TAG: 
		            if ("roomInfo".equals(parser.getName())) { 
		            	room = new Room(); 
		            } 
		            else if ("roomTypeId".equals(parser.getName())) { 
		            	room.roomTypeId = parser.nextText(); 
		            } 
		            else if ("roomTitle".equals(parser.getName())) {
		            	room.roomStyle = parser.nextText();
		            } 
		            else if ("price".equals(parser.getName()) ) { 
		            	room.price = parser.nextText(); 
		            } 
		            else if ("total".equals(parser.getName())) {
		            	room.totalPrice= parser.nextText();
		            } 
		            else if ("des".equals(parser.getName()) ) {
		            	room.roomInfo = parser.nextText(); 
		            } 
		            else if ("roomAmount".equals(parser.getName()) ) {
		            	// isfull takes the roomAmount text as converted by UiUtils.str2int.
		            	// Bucketing at the roomInfo end tag depends on this value being exactly 0
		            	// or 1.
		            	room.isfull= UiUtils.str2int(parser.nextText());
		            } 
		            else if ("ratePlanId".equals(parser.getName()) ) {
		            	room.ratePlanId=parser.nextText();
		            } 
		            else if ("ratePlanName".equals(parser.getName()) ) {
		             	room.ratePlanName= parser.nextText();
		            } 
		            
					break;
					
				case XmlPullParser.END_TAG: 
					if ("roomInfo".equals(parser.getName())) {
						// For example, rooms A (0), B (1) and C (2) in one list: A goes to
						// hasRoomList, B goes to noHasRoomList, and C matches neither branch, so
						// it is dropped.
						if(room.isfull==0)
							hasRoomList.add(room);
						else if(room.isfull==1)
							noHasRoomList.add(room);
						room = null;
					}
					// Rooms only reach roomList when a closing list tag follows them. Rooms still
					// held in the buckets when the document ends are not returned.
					if ("list".equals(parser.getName())) {						
						// For example, A (0), B (1) and C (0) yield A, C, B. Each group keeps its
						// document order.
						roomList.addAll(hasRoomList);//有房间的加入到listshuju
						roomList.addAll(noHasRoomList);
						// Clearing after the copy means the next list element starts with empty
						// buckets. Without it, earlier rooms would be added again when the next
						// list closes.
						hasRoomList.clear();
						noHasRoomList.clear();						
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
		return roomList;
	}

}
