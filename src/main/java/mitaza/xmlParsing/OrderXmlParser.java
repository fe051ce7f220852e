/*
 * Parses an order list response into Orders objects, each with a Hotel, a Room, a contact
 * GuestInfo and a list of guest GuestInfo records. An order start tag opens a new Orders, Hotel
 * and Room, and child tags fill them by name. The order end tag links the hotel and room into the
 * order and appends it to the list. Date-time texts pass through getDate to keep the date, the
 * time, or both. Parse or read errors return null.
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
import mitaza.entity.Hotel;
import mitaza.entity.Orders;
import mitaza.entity.Room;
import mitaza.tools.UiUtils;

public class OrderXmlParser {

	private Orders order;
	private List<Orders> orderList;
	private Hotel hotel;
	private Room room;
	/**
	 * guest holds the contact person from the contact element, and guestInfo holds the current
	 * entry of the guests list; each is null outside its element so that name tags can be routed.
	 */
	private GuestInfo guest;
	private List<GuestInfo> guestList;
	private GuestInfo guestInfo;

	public List<Orders> getOrderList(InputStream in) {
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(in, "UTF-8");
			int event = xmlParser.getEventType();

			while (event!=XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					orderList = new ArrayList<Orders>();
					break;
				case XmlPullParser.START_TAG:

					if ("order".equals(xmlParser.getName())) {
						order = new Orders();
						hotel = new Hotel();
						room = new Room();
					}
					if ("orderId".equals(xmlParser.getName())) {
						order.orderId = xmlParser.nextText();

					}
					if ("hotelId".equals(xmlParser.getName())) {

						hotel.hotelId = xmlParser.nextText();

					}
					if ("hotelName".equals(xmlParser.getName())) {
						hotel.hotelName = xmlParser.nextText();

					}
					if ("hotelAddress".equals(xmlParser.getName())) {
						hotel.addressDes = xmlParser.nextText();

					}
					if ("orderStatus".equals(xmlParser.getName())) {
						order.orderState = xmlParser.nextText();

					}
					if ("bookTime".equals(xmlParser.getName())) {

						order.orderDate = xmlParser.nextText();

					}
					if ("inDate".equals(xmlParser.getName())) {

						// Type 1 keeps only the part before T; inTime below keeps the part after
						// it.
						order.checkinDate = getDate(xmlParser.nextText(), 1);

					}
					if ("outDate".equals(xmlParser.getName())) {

						order.checkoutDate = getDate(xmlParser.nextText(), 1);

					}
					if ("inTime".equals(xmlParser.getName())) {
						order.inTime = getDate(xmlParser.nextText(), 2);

					}
					if ("roomType".equals(xmlParser.getName())) {
						room.roomStyle = xmlParser.nextText();

					}
					if ("roomCount".equals(xmlParser.getName())) {

						order.roomCount = UiUtils.str2int(xmlParser.nextText());

					}
					if ("ratePlanName".equals(xmlParser.getName())) {
						room.ratePlanName = xmlParser.nextText();
					}
					if ("orderPrice".equals(xmlParser.getName())) {
						order.totalPrice = xmlParser.nextText();

					}
				
					if ("isDef".equals(xmlParser.getName())) {
						order.isDef =UiUtils.str2int(xmlParser.nextText());
					}
					if ("isHasVouchRule".equals(xmlParser.getName())) {
						order.isHasVouchRule =UiUtils.str2int(xmlParser.nextText());
					}
					if ("lastCanelTime".equals(xmlParser.getName())) {
						order.cancelDeadline = getDate(xmlParser.nextText(), 3);

					}
					if ("guests".equals(xmlParser.getName())) {
						guestList = new ArrayList<GuestInfo>();

					}
					if ("guest".equals(xmlParser.getName())) {
						guestInfo = new GuestInfo();
					}
					if ("mobile".equals(xmlParser.getName())) {
						guestInfo.guestPhone = xmlParser.nextText();
					}
					if ("contact".equals(xmlParser.getName())) {
						guest = new GuestInfo();
					}
					// A name goes to the open guest entry first, then to the contact; a name
					// outside both is not read.
					if ("name".equals(xmlParser.getName())) {
						if (guestInfo != null) {
							guestInfo.guestName = xmlParser.nextText();
						} else if (guest != null) {
							guest.guestName = xmlParser.nextText();
						}
					}
					if ("phone".equals(xmlParser.getName()) && guest != null) {
						guest.guestPhone = xmlParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("guest".equals(xmlParser.getName())) {
						// The entry is added on each guest end tag, then cleared so that a later
						// name goes to the contact instead.
						guestList.add(guestInfo);
						guestInfo = null;
					}
					if ("guests".equals(xmlParser.getName())) {
						// The list is assigned but the field is not cleared; the next guests
						// element starts a new list.
						order.guestList = guestList;

					}
					if ("contact".equals(xmlParser.getName())) {
						order.guest = guest;
						guest = null;
					}
					// Hotel and room are linked to the order only here, at its end tag, so their
					// child tags can come in any order within the order element.
					if ("order".equals(xmlParser.getName())) {
						order.hotel = hotel;
						hotel = null;
						order.room = room;
						room = null;
						orderList.add(order);
						order = null;
					}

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
		return orderList;
	}

	// 将datetime格式转化为date。type:1为inDate，2为inTime，3为cancelDeadline
	private String getDate(String dateTime, int type) {

		// Splits at T: for the text aTb, type 1 gives a, type 2 gives b, and type 3 gives a b.
		// Text with no T, or with T only at the first character, returns null, as does any other
		// type.
		if (dateTime.indexOf('T') > 0) {
			String[] parts = dateTime.split("T");

			if (type == 1) {
				return parts[0];

			} else if (type == 2) {

				return parts[1];
			} else if (type == 3) {

				return parts[0]+" "+parts[1];
			}
		}

		return null;
	}
}
