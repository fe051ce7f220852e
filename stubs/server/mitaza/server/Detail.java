// The small working replacement for the app's server: hotel detail, rooms, pictures, reviews, favourites and the destination search.
package mitaza.server;

import static mitaza.server.Request.tag;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Detail {
	/** The image service's types of the pictures' sizes: imgType 1 large, 2 small, 3 medium. */
	private static final String[] SIZES = {"2", "4", "5"};

	interface HotelRoute {
		void handle(Request req, String[] hotel) throws IOException;
	}

	static void register(Server server) {
		for (String[] r : server.data.all("hotelreview")) {
			server.reviews.add(review(server.reviews, r[1], r[2], r[3], r[4], r[5], r[6]));
		}
		Map<String, byte[]> pictures = new ConcurrentHashMap<>();
		route(server, "/hotel/hotel/getRoom.html", (req, h) -> rooms(server, req, h));
		route(server, "/hotel/hotel/getHotelDetail.html", (req, h) -> {
			StringBuilder xml = new StringBuilder("<hotel>").append(tag("hotelId", h[1])).append(tag("name", h[2]))
					.append(tag("sowntown", h[8])).append(tag("lat", h[6])).append(tag("lon", h[7])).append(tag("price", h[5]))
					.append(tag("score", h[10])).append(tag("star", h[4])).append("<items>");
			item(xml, "酒店地址", h[9]);
			item(xml, "所在商圈", h[8]);
			item(xml, "酒店星级", h[4] + "星级");
			if (!"-".equals(h[11])) {
				item(xml, "优惠信息", h[11]);
			}
			for (String[] intro : server.data.all("hotelintro")) {
				item(xml, intro[1], intro[2]);
			}
			req.reply(xml.append("</items></hotel>").toString());
		});
		route(server, "/hotel/hotel/getHotelImage.html", (req, h) -> {
			StringBuilder xml = new StringBuilder("<list>");
			List<String[]> titles = server.data.all("hotelpicture");
			for (int i = 0; i < titles.size(); i++) {
				for (int size = 0; size < SIZES.length; size++) {
					String id = SIZES[size] + "_" + h[1] + i;
					xml.append("<images>").append(tag("imgId", id)).append(tag("title", titles.get(i)[1])).append(tag("imgType", size + 1))
							.append(tag("image", Common.picture(req, id))).append("</images>");
				}
			}
			req.reply(xml.append("</list>").toString());
		});
		route(server, "/hotel/hotel/getComment.html", (req, h) -> {
			long minId = req.param("minId") == null ? Long.MAX_VALUE : Long.parseLong(req.param("minId"));
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> r : server.reviews) {
				if (h[1].equals(r.get("hotelId")) && Long.parseLong(r.get("commentId")) < minId) {
					found.add(r);
				}
			}
			found.sort(Comparator.comparingLong(r -> -Long.parseLong(r.get("commentId"))));
			StringBuilder xml = new StringBuilder("<list>");
			for (Map<String, String> r : found.subList(0, Math.min(found.size(), Integer.parseInt(req.param("onePage"))))) {
				xml.append(reviewXml(server, r));
			}
			req.reply(xml.append("</list>").toString());
		});
		route(server, "/hotel/hotel/postComment.html", (req, h) -> {
			Map<String, String> r = review(server.reviews, h[1], req.param("username"), String.valueOf(System.currentTimeMillis() / 1000),
					req.param("title"), req.param("content"), req.param("impression"));
			if (req.body.length > 0) {
				pictures.put(r.get("commentId"), req.body);
				r.put("imageId", req.url("/hotel/hotel/getCommentImage.html?id=" + r.get("commentId")));
			}
			server.reviews.add(r);
			req.reply(reviewXml(server, r));
		});
		server.route("/hotel/hotel/getCommentImage.html", req -> {
			byte[] picture = pictures.getOrDefault(String.valueOf(req.param("id")), new byte[0]);
			String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(picture));
			req.reply(picture.length > 0 ? 200 : 404, type == null ? "application/octet-stream" : type, picture);
		});
		route(server, "/hotel/user/addCollection.html", (req, h) -> {
			Map<String, String> favourite = null;
			for (Map<String, String> f : server.favourites) {
				if (h[1].equals(f.get("hotelId")) && f.get("username").equals(req.param("username"))) {
					favourite = f;
				}
			}
			if (favourite == null) {
				favourite = new LinkedHashMap<>();
				favourite.put("favorId", String.valueOf(nextId(server.favourites, "favorId")));
				favourite.put("hotelId", h[1]);
				favourite.put("name", h[2]);
				favourite.put("username", req.param("username"));
				server.favourites.add(favourite);
			}
			req.reply("<favorInfo>" + tag("favorId", favourite.get("favorId")) + tag("hotelId", h[1]) + tag("name", h[2]) + "</favorInfo>");
		});
	}

	/** Answers 404 for a hotel that the data doesn't hold. */
	private static void route(Server server, String path, HotelRoute route) {
		server.route(path, req -> {
			String[] hotel = hotel(server, req.param("hotelId"));
			if (hotel == null) {
				req.reply(404, "text/plain", new byte[0]);
			} else {
				route.handle(req, hotel);
			}
		});
	}

	static String[] hotel(Server server, String id) {
		for (String[] h : server.data.all("hotel")) {
			if (h[1].equals(id)) {
				return h;
			}
		}
		return null;
	}

	static String[] city(Server server, String name) {
		for (String[] c : server.data.all("city")) {
			if (c[1].equals(name)) {
				return c;
			}
		}
		return null;
	}

	private static void item(StringBuilder xml, String title, String text) {
		xml.append("<item>").append(tag("name", title)).append(tag("value", text)).append("</item>");
	}

	/** Each room type of the hotel for the stay; it is full when the orders of any night of the stay take all its rooms. */
	private static void rooms(Server server, Request req, String[] h) throws IOException {
		LocalDate in = LocalDate.parse(req.param("startDate")), out = LocalDate.parse(req.param("endDate"));
		StringBuilder xml = new StringBuilder("<list>");
		for (String[] type : server.data.all("roomtype")) {
			int price = Integer.parseInt(h[5]) * Integer.parseInt(type[3]) / 100;
			boolean full = false;
			for (LocalDate night = in; night.isBefore(out); night = night.plusDays(1)) {
				int booked = 0;
				for (Map<String, String> o : server.orders) {
					if (h[1].equals(o.get("hotelId")) && type[2].equals(o.get("roomType")) && !"已取消".equals(o.get("orderStatus"))
							&& !night.isBefore(date(o.get("inDate"))) && night.isBefore(date(o.get("outDate")))) {
						booked += Integer.parseInt(o.get("roomCount"));
					}
				}
				full |= booked >= Integer.parseInt(type[4]);
			}
			xml.append("<roomInfo>").append(tag("roomTypeId", type[1])).append(tag("roomTitle", type[2])).append(tag("price", price))
					.append(tag("total", price * ChronoUnit.DAYS.between(in, out))).append(tag("des", type[5]))
					.append(tag("roomAmount", full ? 1 : 0)).append(tag("ratePlanId", type[6])).append(tag("ratePlanName", type[7])).append("</roomInfo>");
		}
		req.reply(xml.append("</list>").toString());
	}

	private static LocalDate date(String text) {
		return LocalDate.parse(text.substring(0, 10));
	}

	/** The destination search: the places of the city whose names hold the keyword. */
	static String places(Server server, Request req) {
		String[] city = city(server, req.param("city"));
		if (city == null) {
			return "<list/>";
		}
		StringBuilder xml = new StringBuilder("<list lat=\"" + city[3] + "\" lon=\"" + city[4] + "\">");
		for (String[] place : server.data.all("place")) {
			if (place[1].equals(city[2]) && place[2].contains(String.valueOf(req.param("addressKey")))) {
				xml.append("<hotel>").append(tag("address", place[2])).append(tag("lat", place[3])).append(tag("lon", place[4])).append("</hotel>");
			}
		}
		return xml.append("</list>").toString();
	}

	private static int nextId(List<Map<String, String>> store, String key) {
		return store.stream().mapToInt(r -> Integer.parseInt(r.get(key))).max().orElse(0) + 1;
	}

	private static Map<String, String> review(List<Map<String, String>> store, String hotelId, String username, String created,
			String title, String content, String score) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("commentId", String.valueOf(nextId(store, "commentId")));
		r.put("hotelId", hotelId);
		r.put("username", username);
		r.put("created", created);
		r.put("title", title);
		r.put("content", content);
		r.put("score", score);
		return r;
	}

	/** A stored review as CommentXmlParser reads it: its entries as tags, then the user, the hotel and the place. */
	static String reviewXml(Server server, Map<String, String> r) {
		StringBuilder xml = new StringBuilder("<commentInfo>");
		r.forEach((key, value) -> {
			if (!key.equals("hotelId")) {
				xml.append(tag(key, value));
			}
		});
		String[] h = hotel(server, r.get("hotelId"));
		return xml.append("<userInfo>").append(tag("username", r.get("username"))).append("</userInfo><hotel>").append(tag("name", h[2]))
				.append(tag("hotelId", h[1])).append(tag("star", h[4])).append(tag("score", h[10])).append(tag("lat", h[6]))
				.append(tag("lon", h[7])).append("</hotel><geoInfo>").append(tag("specific", server.deviceCity[0]))
				.append(tag("city", server.deviceCity[0])).append("</geoInfo></commentInfo>").toString();
	}
}
