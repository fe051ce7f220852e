// The small working replacement for the app's server: orders, contacts, the guarantee rule and the car service.
package mitaza.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Booking {
	private final Server server;
	/** Contacts of every user: id, username, contactman, mobile. */
	private final List<Map<String, String>> contacts = new ArrayList<>();
	private int lastContactId, lastOrderId = 20000;

	private Booking(Server server) {
		this.server = server;
	}

	static void register(Server server) {
		Booking booking = new Booking(server);
		server.route("/hotel/hotel/isVouch.html", booking::vouch);
		server.route("/hotel/user/getContactList.html", booking::contactList);
		server.route("/hotel/user/addContact.html", booking::addContact);
		server.route("/hotel/user/editContact.html", booking::editContact);
		server.route("/hotel/user/delContact.html", booking::delContact);
		server.route("/hotel/hotel/postOrder.html", booking::order);
		server.route("/hotel/hotel/orderYidao.html", booking::car);
		// An agreement id that the app echoes from its cache gets an empty answer, so the cached text stays.
		server.route("/hotel/hotel/getYidaoServe.html", req -> {
			String[] info = server.data.first("yidao");
			if (info[1].equals(req.param("id"))) {
				req.reply(200, "text/xml", new byte[0]);
			} else {
				req.reply("<yidao>" + Request.tag("id", info[1]) + Request.tag("content", info[2]) + "</yidao>");
			}
		});
		// The cities go out whole whatever ts is echoed: the booking form decides its car row only from an answer.
		server.route("/hotel/hotel/getYidaoCity.html", req -> {
			StringBuilder xml = new StringBuilder("<cities>");
			for (String[] city : server.data.all("yidaocity")) {
				xml.append("<city>").append(Request.tag("cityName", city[1])).append(Request.tag("ts", city[2])).append("</city>");
			}
			req.reply(xml.append("</cities>").toString());
		});
	}

	/** The first rule whose hotel, room type, nights, and arrival hour or room count apply asks for a card. */
	private void vouch(Request req) throws IOException {
		String start = String.valueOf(req.param("startDate")), end = String.valueOf(req.param("endDate"));
		int hour = (int) Search.number(String.valueOf(req.param("inTime")).split(":")[0]);
		int rooms = (int) Search.number(req.param("roomNum"));
		for (String[] rule : server.data.all("vouch")) {
			if (matches(rule[1], req.param("hotelId")) && matches(rule[2], req.param("RoomTypeId"))
					&& ("*".equals(rule[3]) || start.compareTo(rule[4]) <= 0 && end.compareTo(rule[3]) > 0)
					&& (hour >= Search.number(rule[5]) || rooms >= Search.number(rule[6]))) {
				req.reply("<vouch><isVouch>1</isVouch>" + Request.tag("vouchType", rule[7]) + Request.tag("lastCancelTime", start + "T18:00:00")
						+ Request.tag("description", rule[8]) + "</vouch>");
				return;
			}
		}
		req.reply("<vouch><isVouch>0</isVouch><vouchType>0</vouchType></vouch>");
	}

	private static boolean matches(String rule, String value) {
		return "*".equals(rule) || rule.equals(value);
	}

	private synchronized void contactList(Request req) throws IOException {
		StringBuilder xml = new StringBuilder("<contactManInfoList>");
		for (Map<String, String> contact : contacts) {
			if (contact.get("username").equals(req.param("username"))) {
				xml.append("<contactManInfo>").append(Request.tag("id", contact.get("id")))
						.append(Request.tag("contactman", contact.get("contactman"))).append(Request.tag("mobile", contact.get("mobile")))
						.append("</contactManInfo>");
			}
		}
		req.reply(xml.append("</contactManInfoList>").toString());
	}

	private synchronized void addContact(Request req) throws IOException {
		Map<String, String> contact = new LinkedHashMap<>();
		contact.put("id", String.valueOf(lastContactId + 1));
		contact.put("username", String.valueOf(req.param("username")));
		if (save(contact, req)) {
			lastContactId++;
			contacts.add(contact);
		}
	}

	private synchronized void editContact(Request req) throws IOException {
		Map<String, String> contact = contact(req);
		if (contact != null) {
			save(contact, req);
		}
	}

	private static boolean save(Map<String, String> contact, Request req) throws IOException {
		String name = req.param("contactman");
		if (name == null || name.isEmpty()) {
			req.refuse("请输入联系人姓名");
			return false;
		}
		contact.put("contactman", name);
		contact.put("mobile", req.param("mobile") == null ? "" : req.param("mobile"));
		req.reply("<result>ok</result>");
		return true;
	}

	private synchronized void delContact(Request req) throws IOException {
		Map<String, String> contact = contact(req);
		if (contact != null) {
			contacts.remove(contact);
			req.reply("<result>ok</result>");
		}
	}

	/** The contact that the request's id names; refuses an unknown id. */
	private Map<String, String> contact(Request req) throws IOException {
		for (Map<String, String> contact : contacts) {
			if (contact.get("id").equals(req.param("id"))) {
				return contact;
			}
		}
		req.refuse("联系人不存在");
		return null;
	}

	/** Stores the posted order under the keys OrderXmlParser reads; guests and contact hold their inner XML. */
	private void order(Request req) throws IOException {
		Element order;
		try {
			order = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(req.body)).getDocumentElement();
		} catch (Exception e) {
			req.refuse("订单格式有误");
			return;
		}
		String hotelId = text(order, "hotelId"), inDate = text(order, "inDate");
		String[] hotel = Detail.hotel(server, hotelId);
		Element card = (Element) order.getElementsByTagName("creditCard").item(0);
		Calendar now = Calendar.getInstance();
		int month = card == null ? 1 : (int) Search.number(text(card, "validMonth"));
		int year = card == null ? 9999 : (int) Search.number(text(card, "validYear"));
		if (hotel == null || req.param("username") == null) {
			req.refuse("酒店不存在");
			return;
		}
		if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
			req.refuse("信用卡有效期有误");
			return;
		}
		StringBuilder guests = new StringBuilder();
		NodeList names = order.getElementsByTagName("guest");
		for (int i = 0; i < names.getLength(); i++) {
			guests.append("<guest>").append(Request.tag("name", text((Element) names.item(i), "name"))).append("</guest>");
		}
		Element contact = (Element) order.getElementsByTagName("contact").item(0);
		Map<String, String> record = new LinkedHashMap<>();
		synchronized (this) {
			record.put("orderId", String.valueOf(++lastOrderId));
		}
		record.put("username", req.param("username"));
		record.put("hotelId", hotelId);
		record.put("hotelName", hotel[2]);
		record.put("hotelAddress", hotel[9]);
		record.put("orderStatus", "已提交");
		record.put("bookTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		record.put("inDate", inDate + "T00:00:00");
		record.put("outDate", text(order, "outDate") + "T00:00:00");
		record.put("inTime", inDate + "T" + text(order, "inTime"));
		record.put("roomType", text(order, "roomTitle"));
		record.put("roomCount", text(order, "roomCount"));
		record.put("orderPrice", text(order, "totalPrice"));
		record.put("isDef", "0");
		record.put("isHasVouchRule", card == null ? "0" : "1");
		if (card != null) {
			record.put("lastCanelTime", inDate + "T18:00:00");
			String number = text(card, "number");
			record.put("creditCard", number.substring(Math.max(0, number.length() - 4)) + " " + month + "/" + year);
		}
		record.put("guests", guests.toString());
		record.put("contact", contact == null ? "" : Request.tag("name", text(contact, "name")) + Request.tag("phone", text(contact, "phone")));
		server.orders.add(record);
		req.reply("<result>" + Request.tag("orderId", record.get("orderId")) + "</result>");
	}

	private static String text(Element parent, String tag) {
		NodeList found = parent.getElementsByTagName(tag);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent();
	}

	/** Stores a car order: the guest's phone, the car type (0-2) and the ext the app builds. */
	private void car(Request req) throws IOException {
		int type = (int) Search.number(req.param("type"));
		if (req.param("username") == null || req.param("cellphone") == null || req.param("cellphone").isEmpty()
				|| type < 0 || type > 2) {
			req.refuse("用车信息有误");
			return;
		}
		Map<String, String> car = new LinkedHashMap<>();
		car.put("username", req.param("username"));
		car.put("cellphone", req.param("cellphone"));
		car.put("type", String.valueOf(type));
		car.put("ext", req.param("ext"));
		server.cars.add(car);
		req.reply("<result>ok</result>");
	}
}
